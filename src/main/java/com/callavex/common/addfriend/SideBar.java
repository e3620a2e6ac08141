/*
 * Reuses the sortListView letter index bar in this package, passing the three standard view
 * constructors through so it can be inflated from layout XML.
 */
package com.callavex.common.addfriend;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 通讯录好友的字母索引条，与省份列表的索引条相同。
 */
public class SideBar extends com.callavex.common.util.manager.sortListView.SideBar {

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
