/*
 * Callback that receives a finished data request's code, error code, result and caller's extras.
 */
package com.callavex.view.mine.fragment.draft.callback;

import android.os.Bundle;

/**
 * 数据接口回调
 */
public interface IDataCallBack {      
	public void handleServiceResult(int requestCode, int errCode, Object data, Bundle extras);                            
}
