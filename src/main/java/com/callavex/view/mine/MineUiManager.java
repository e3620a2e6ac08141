/*
 * Swaps the fragment shown in the R.id.mine_content container through one shared instance, reached
 * via getInstance. changeFragment refreshes the fragment already shown when its class is asked for
 * again. Otherwise it takes the target fragment from MineFragmentFactory.CACHE_MAP or builds and
 * caches it, replaces the container with it and records it as current. setCurrentFragmentEmpty
 * clears that record, so the next request for any class goes through replacement.
 */
package com.callavex.view.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.BaseFragment;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.util.MLog;
import com.callavex.common.util.manager.MineFragmentFactory;
import com.callavex.view.mine.fragment.CollectFragment;
import com.callavex.view.mine.fragment.TrendsFragment;
import com.callavex.view.mine.fragment.VideoFragment;
import com.callavex.view.mine.fragment.draft.DraftFragment;

public class MineUiManager {
    private static String TAG = MineUiManager.class.getSimpleName();
    /**
     * Null until the first replacement; changeFragment compares its class with the requested one
     * to choose between refreshing and replacing.
     */
    private BaseFragment mCurrentFragment = null;
    private BaseFragment mTargetFragment;
    private BaseActivity mActivity;

    private MineUiManager() {

    }

    public static MineUiManager getInstance() {
        return SingletonHolder.instance;
    }

    public void startSerializeTrends() {
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public BaseFragment getTargetFragment() {
        return mTargetFragment;
    }

    public void changeFragment(Class<? extends BaseFragment> targetClazz,
                               FragmentManager fragmentManager, Bundle bundle) {
        mActivity = GloablParams.ACTIVITY;
        if (mCurrentFragment != null
                && (mCurrentFragment.getClass() == targetClazz)) {
            // Same fragment requested again: refresh it by detaching and re-attaching
            switch (mCurrentFragment.getID()) {
                case 41:
                    // Detaching then attaching the same instance rebuilds its view without
                    // creating a new fragment; commitAllowingStateLoss still commits after the
                    // activity state is saved.
                    fragmentManager.beginTransaction().detach(mCurrentFragment).attach(mCurrentFragment).commitAllowingStateLoss();
                    break;
                case 42:
                    // A null bundle, or a missing or false toDraft flag, leaves the shown fragment
                    // as it is.
                    if (bundle != null && bundle.getBoolean("toDraft", false)) {
                        MLog.e("DraftFragment", "detach-->attach");
                        fragmentManager.beginTransaction().detach(mCurrentFragment).attach(mCurrentFragment).commitAllowingStateLoss();
                    }
                    break;
                case 44:
                    // Same rule as above, using the toTrend flag.
                    if (bundle != null && bundle.getBoolean("toTrend", false)) {
                        MLog.e("TrendFragment", "detach-->attach");
                        fragmentManager.beginTransaction().detach(mCurrentFragment).attach(mCurrentFragment).commitAllowingStateLoss();
                    }
                    break;
                default:
                    break;
            }

        } else {
            String target = targetClazz.getSimpleName();
            // The cache is keyed by simple class name, so a request for DraftFragment reuses the
            // instance stored under "DraftFragment" instead of building another.
            if (MineFragmentFactory.CACHE_MAP.containsKey(target)) {
                mTargetFragment = MineFragmentFactory.CACHE_MAP.get(target);
            } else {
                if ("VideoFragment".equals(target)) {
                    mTargetFragment = new VideoFragment();
                }

                if ("DraftFragment".equals(target)) {
                    mTargetFragment = new DraftFragment();
                }

                if ("CollectFragment".equals(target)) {
                    mTargetFragment = new CollectFragment();
                }

                if ("TrendsFragment".equals(target)) {
                    mTargetFragment = new TrendsFragment();
                }
                // Storing the new instance makes later requests for this class take the cached
                // path above.
                MineFragmentFactory.CACHE_MAP.put(target, mTargetFragment);
            }
            fragmentManager.beginTransaction()
                    .replace(R.id.mine_content, mTargetFragment).commitAllowingStateLoss();

            // Recording the target makes a repeated request for the same class take the refresh
            // branch instead of another replace.
            mCurrentFragment = mTargetFragment;
        }
    }

    public void setCurrentFragmentEmpty() {
        if (mCurrentFragment != null) {
            mCurrentFragment = null;
        }

    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is built
     * then, and class initialisation runs only once.
     */
    public static class SingletonHolder {
        private static MineUiManager instance = new MineUiManager();
    }

}
