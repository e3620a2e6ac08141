/*
 * An address book friend: an SnsFriend that also carries a contact photo bitmap, which
 * FriendItemView shows instead of loading an icon.
 */
package com.callavex.common.addfriend;

import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ContactFriend extends SnsFriend{
	private Bitmap headImage;

	public ContactFriend(SHARE_MEDIA sns){
		super(sns);
	}
	
	public Bitmap getHeadImage() {
		return headImage;
	}

	public void setHeadImage(Bitmap headImage) {
		this.headImage = headImage;
	}

}
