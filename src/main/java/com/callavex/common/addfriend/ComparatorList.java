/*
 * Sorts friends by ascending invite value: follow (0), then invite (1), then followed (2).
 */
package com.callavex.common.addfriend;

import java.util.Comparator;

public class ComparatorList implements Comparator<SnsFriend> {

	@Override
	public int compare(SnsFriend sf1, SnsFriend sf2) {
		//升序
		return sf1.getInvite() > sf2.getInvite() ? 1 : sf1.getInvite() < sf2.getInvite() ? -1 : 0; 
	}

}
