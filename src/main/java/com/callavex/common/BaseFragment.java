/*
 * Base class for fragments hosted by a BaseActivity. onAttach keeps the host as a BaseActivity,
 * and onCreateView returns a view that the subclass has already built in rootView instead of
 * inflating one.
 */
package com.callavex.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	protected BaseActivity mActivity;
	public View rootView = null;
	
	@Override
	public void onAttach(Activity activity) {
		// This cast throws ClassCastException if the host activity is not a BaseActivity.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}


    public abstract int getID();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView must be assigned before this runs. It is made visible on every call.
		rootView.setVisibility(View.VISIBLE);
		return rootView;
	}

	public void setLLTimeGone() {
		
	}
	public void setForbidLoadMore() {
		
	}

    public abstract void clear();
}
