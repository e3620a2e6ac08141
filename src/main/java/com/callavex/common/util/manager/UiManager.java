/*
 * Keeps one app-wide record of which BaseFragment fills R.id.contentview and switches to another
 * one by class. Instances are reused through the fragment manager's tags or
 * FragmentFactory.CACHE_MAP, and are built only when neither has one. After each real switch it
 * notifies observers with the new fragment's getID(), which is how TitleManager.update learns
 * which title to show. Other classes read the previous, current and target fragments through the
 * getters, so these fields are shared state.
 */
package com.callavex.common.util.manager;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.BaseFragment;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.view.find.FindFragment;
import com.callavex.view.mine.MineFragment;
import com.callavex.view.rank.RankFragment;
import com.callavex.view.topic.TopicFragment;

import java.util.Observable;

/**
 * 控制Fragment替换
 */
public class UiManager extends Observable {
	private static String TAG = UiManager.class.getSimpleName();
	private BaseFragment previousFragment = null;
	private BaseFragment currentFragment = null;
	private BaseFragment targetFragment = null;
	private Boolean isAdd = false;
	private FragmentManager mFragmentManager;
	private BaseActivity mActivity;
	private MyProgress myProgress;

	// 单例模式
	public static class SingletonHolder {
		private static UiManager instance = new UiManager();
	}

	private UiManager() {
	}

	public static UiManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 获取当前页面
	 * 
	 * @return
	 */
	public BaseFragment getCurrentFragment() {
		return currentFragment;
	}

	/**
	 * 获取上一个页面
	 * 
	 * @return
	 */
	public BaseFragment getPreviousFragment() {
		return previousFragment;
	}
	
	/**
	 * 获取目标页面
	 * 
	 * @return
	 */
	public BaseFragment getTargetFragment() {
		return targetFragment;
	}

	/**
	 * 获取fragment管理器
	 * 
	 * @return
	 */
	public FragmentManager getFragmentManager() {
		// Null until changeFragment has run once; afterwards it is the manager from the latest
		// call.
		if (mFragmentManager == null) {
			return null;
		}else {
			return mFragmentManager;
		}
	}

	/**
	 * 碎片切换主方法
	 * 
	 * @param targetClazz
	 *            显示的Fragment的Clazz对象
	 * @param fragmentManager
	 *            Fragment管理者
	 * @param mBundle
	 *            界面更新所带的数据
	 * 
	 */
	public void changeFragment(Class<? extends BaseFragment> targetClazz, FragmentManager fragmentManager, Bundle mBundle) {
		mFragmentManager = fragmentManager;
		mActivity = GloablParams.ACTIVITY;
		// While "firstOpen" is true (its default), the history fields are reset on every call, so
		// each switch takes the first-switch path.
		if (PreferencesUtils.getBoolean(mActivity, "firstOpen", true)) {
			previousFragment = null;
			currentFragment = null;
			targetFragment = null;
			isAdd = false;
		}

		// Asking again for the shown class does not switch: ids 1 and 2 scroll to top and refresh,
		// and 3 detaches and reattaches to rebuild the view. Observers are not notified on this
		// path.
		if (currentFragment != null && currentFragment.getClass() == targetClazz) {
			// 如果当前的fragment是要切换的fragment, 界面不进行切换，只刷新当前页面
			switch (currentFragment.getID()) {
			case 1:
				((FindFragment) currentFragment).gotoTopAndRefresh();
				break;
			case 2:
				((RankFragment) currentFragment).gotoTopAndRefresh();
				break;
			case 3:
				fragmentManager.beginTransaction().detach(currentFragment).attach(currentFragment).commitAllowingStateLoss();
				break;
			}
		} else {
			String target = targetClazz.getSimpleName();
			// A tag hit means the manager already holds the fragment, so isAdd is true; a cache
			// hit still needs adding.
			if (fragmentManager.findFragmentByTag(target) != null) {
				targetFragment = (BaseFragment) fragmentManager.findFragmentByTag(target);
				isAdd = true;
			} else {
				targetFragment = FragmentFactory.CACHE_MAP.get(target);
				isAdd = false;
			}
			// Only the four known simple names create an instance. The new one is cached and
			// marked as not yet added.
			if (targetFragment == null) {
				// 根据不同的标签,创建不同的界面
				if ("FindFragment".equals(target)) {
					targetFragment = new FindFragment();
				}
				if ("RankFragment".equals(target)) {
					targetFragment = new RankFragment();
				}
				if ("TopicFragment".equals(target)) {
					targetFragment = new TopicFragment();
				}
				if ("MineFragment".equals(target)) {
					targetFragment = new MineFragment();
				}
				isAdd = false;
				FragmentFactory.CACHE_MAP.put(target, targetFragment);
			}

			if (mBundle != null && targetFragment != null && targetFragment instanceof TopicFragment) {
				targetFragment.setArguments(mBundle); // 传递Bundle对象
			}

			// MineFragment always gets a freshly started MyProgress, and receives mBundle even
			// when it is null.
			if ((targetFragment != null && targetFragment instanceof MineFragment)) {
				myProgress = new MyProgress(mActivity);
				myProgress.start();
				((MineFragment) targetFragment).setMyProgress(myProgress);
				targetFragment.setArguments(mBundle);
			}
			// Mine and Topic shown from Find, Rank or an empty start are added without a tag, so
			// they are later found only through the cache. Example, Rank to Topic: Rank is
			// detached and Topic added; Topic back to Rank: Rank is found by tag, Topic is removed
			// and Rank reattached.
			if ((targetFragment instanceof MineFragment || targetFragment instanceof TopicFragment) && (currentFragment instanceof FindFragment || currentFragment instanceof RankFragment || currentFragment == null)) {
				if (currentFragment != null) {
					fragmentManager.beginTransaction().detach(currentFragment).add(R.id.contentview, targetFragment, null).commitAllowingStateLoss();
				} else {
					fragmentManager.beginTransaction().replace(R.id.contentview, targetFragment, null).commitAllowingStateLoss();
				}
			} else {
				if (!isAdd) {
					fragmentManager.beginTransaction().add(R.id.contentview, targetFragment, target).commitAllowingStateLoss();
				}
				if (currentFragment != null && (currentFragment instanceof MineFragment || currentFragment instanceof TopicFragment)) {
					fragmentManager.beginTransaction().remove(currentFragment).attach(targetFragment).commitAllowingStateLoss();
				} else if (currentFragment != null && !(currentFragment instanceof MineFragment) && !(currentFragment instanceof TopicFragment)) {
					fragmentManager.beginTransaction().detach(currentFragment).attach(targetFragment).commitAllowingStateLoss();
				}
			}
			// Must run before currentFragment is overwritten, or the previous one would be lost.
			previousFragment = currentFragment;
			// 赋值
			currentFragment = targetFragment;
			// 转换首页底部按钮
			changeBottomBar();

		}
	}

	/**
	 * 通知所有的观察者更换按钮
	 */

	private void changeBottomBar() {
		// java.util.Observable ignores notifyObservers unless setChanged was called first.
		setChanged();
		notifyObservers(currentFragment.getID());// 给观察者发去消息通知并传递数据
	}

	/**
	 * 将当前Fragment设置为空
	 */
	public void setCurrentFragmentEmpty() {
		// With no current fragment, the next changeFragment to Mine or Topic uses replace instead
		// of detach and add.
		if (currentFragment != null) {
			currentFragment = null;
		}
	}
}
