/*
 * Screen whose only content is the no-network dialog from DialogUtils.showNoNetWork, raised on
 * creation.
 */
package com.callavex.common.util;

import android.app.Activity;
import android.os.Bundle;

/**
 * 无网络提示页：只显示DialogUtils.showNoNetWork的对话框，对话框关闭时随之关闭。
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogUtils.showNoNetWork(this);
	}
}
