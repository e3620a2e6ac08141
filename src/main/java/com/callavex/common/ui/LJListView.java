/*
 * Wraps a ListView in a LinearLayout and adds pull-down refresh and pull-up or tap-to-load-more.
 * InnerListView's onTouchEvent turns finger movement into header height or footer bottom margin.
 * On release it decides whether to start a refresh or a load, then springs the view back with a
 * Scroller driven by scrollBackStep. The pullRefreshing and pullLoading flags block a second start
 * until the caller ends the work with stopRefresh or stopLoadMore. An internal scroll listener
 * records the item count and forwards events to the listener set through setOnScrollListener.
 */
package com.callavex.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.callavex.R;

/**
 * 可下拉刷新、上拉（或点击底部）加载更多的列表，内部是一个普通ListView。
 * The pull header and the load-more footer are header and footer views of that ListView, so
 * item positions handed to listeners count the header as position 0.
 */
public class LJListView extends LinearLayout {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	/**
	 * Spring-back duration in milliseconds for Scroller.startScroll.
	 */
	private static final int SCROLL_DURATION = 400;
	/** 上拉超过此距离（dp）松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 手指移动与头、尾伸出的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	private final InnerListView listView;
	private final Header header;
	private final Footer footer;
	private final Scroller scroller;
	/**
	 * 60dp in pixels (120 px at density 2): the header's open height while refreshing and the pull
	 * distance a release must exceed to start a refresh.
	 */
	private final int headerHeight;
	/**
	 * Footer margin, in pixels, a release must exceed to start a load; 100 px at density 2.
	 */
	private final int loadMoreDelta;

	private IXListViewListener listener;
	private AbsListView.OnScrollListener scrollListener;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;
	/**
	 * Includes the header and footer views, so position totalItemCount - 1 is the footer.
	 */
	private int totalItemCount;
	/**
	 * Tells scrollBackStep which view to move; one Scroller serves both, so a new spring replaces
	 * any running one.
	 */
	private int scrollBack;
	/**
	 * -1 means no gesture position is known yet; reset on every release or cancel.
	 */
	private float lastY = -1;

	public LJListView(Context context) {
		this(context, null);
	}

	public LJListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);
		loadMoreDelta = (int) (PULL_LOAD_MORE_DELTA * density);
		scroller = new Scroller(context);

		listView = new InnerListView(context);
		listView.setCacheColorHint(0);
		header = new Header(context);
		footer = new Footer(context);
		// Header and footer are added here, before any setAdapter call, which older ListView
		// versions require.
		listView.addHeaderView(header, null, false);
		listView.addFooterView(footer, null, false);
		// Hidden at start because enablePullLoad starts false.
		footer.hide();
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int total) {
				// Stored so the touch handler can tell when the footer is the last visible row.
				totalItemCount = total;
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, total);
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// ------------------------------------------------------------------ 对外接口

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// INVISIBLE keeps the layout slot; disabling also collapses the header and clears a
		// running refresh without calling the listener.
		header.content.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			pullRefreshing = false;
			header.setVisibleHeight(0);
		}
	}

	/**
	 * 是否允许加载更多
	 *
	 * @param text 不允许时底部显示的文字，空串表示隐藏底部
	 */
	public void setPullLoadEnable(boolean enable, String text) {
		enablePullLoad = enable;
		// Any call ends a running load, so the footer returns to its normal state.
		pullLoading = false;
		if (enable) {
			footer.show();
			footer.setState(Footer.STATE_NORMAL);
			footer.setClickable(true);
		} else if (text == null || text.length() == 0) {
			footer.hide();
			footer.setClickable(false);
		} else {
			footer.show();
			footer.setState(Footer.STATE_NORMAL);
			footer.hint.setText(text);
			footer.setClickable(false);
		}
	}

	/**
	 * 列表项出现时是否淡入
	 */
	public void setIsAnimation(boolean isAnimation) {
		if (isAnimation) {
			AlphaAnimation animation = new AlphaAnimation(0f, 1f);
			animation.setDuration(300);
			// Each item starts its fade 0.1 of 300 ms, that is 30 ms, after the one before it.
			listView.setLayoutAnimation(new LayoutAnimationController(animation, 0.1f));
		} else {
			listView.setLayoutAnimation(null);
		}
	}

	/**
	 * 主动开始刷新：展开头部并回调onRefresh
	 */
	public void onFresh() {
		// Does nothing while refresh is disabled or running; unlike a pull, it opens the header at
		// once without animation.
		if (!enablePullRefresh || pullRefreshing) {
			return;
		}
		pullRefreshing = true;
		header.setVisibleHeight(headerHeight);
		header.setState(Header.STATE_REFRESHING);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		// Cleared before resetHeaderHeight so the header springs to 0 rather than stopping at
		// headerHeight.
		pullRefreshing = false;
		header.setState(Header.STATE_NORMAL);
		resetHeaderHeight();
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		// Only a running load is reset; enablePullLoad is left as it is.
		if (pullLoading) {
			pullLoading = false;
			footer.setState(Footer.STATE_NORMAL);
		}
	}

	/**
	 * 头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		header.time.setText(time);
	}

	/**
	 * 隐藏头部的刷新时间一行
	 */
	public void setLLTimeGone() {
		header.timeLayout.setVisibility(View.GONE);
	}

	/**
	 * 重新显示头部的刷新时间一行
	 */
	public void resetLLTime() {
		header.timeLayout.setVisibility(View.VISIBLE);
	}

	public Header getHeader() {
		return header;
	}

	public Footer getFooter() {
		return footer;
	}

	/** 头部提示文字 */
	public TextView getHeadText() {
		return header.hint;
	}

	/** 头部“最近更新”标签 */
	public TextView getHeadTimeText() {
		return header.timeLabel;
	}

	/** 头部的刷新时间 */
	public TextView getHeadTime2Text() {
		return header.time;
	}

	public ListView getListView() {
		return listView;
	}

	public ListView getSourcelistview() {
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setDivider(Drawable divider) {
		listView.setDivider(divider);
	}

	public void setDividerHeight(int height) {
		listView.setDividerHeight(height);
	}

	public void setSelection(int position) {
		listView.setSelection(position);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		listView.setOnItemClickListener(l);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
		listView.setOnItemLongClickListener(l);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Fed by the internal listener; replacing that one directly on the inner ListView would
		// leave totalItemCount stale.
		scrollListener = l;
	}

	// ------------------------------------------------------------------ 拉动处理

	private void updateHeaderHeight(float delta) {
		// Delta already divided by OFFSET_RADIO: a 90 px finger move grows the header by 50 px.
		header.setVisibleHeight((int) delta + header.getVisibleHeight());
		if (!pullRefreshing) {
			// Shows READY once taller than headerHeight; during a refresh the REFRESHING state is
			// kept.
			header.setState(header.getVisibleHeight() > headerHeight ? Header.STATE_READY
					: Header.STATE_NORMAL);
		}
		// Keeps the list at its top while the header grows, so the header stays in view.
		listView.setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = header.getVisibleHeight();
		// No animation when already closed, or when refreshing at or below full height. Example
		// with headerHeight 120: refreshing at 200 px springs to 120, not refreshing springs to 0.
		if (height == 0 || (pullRefreshing && height <= headerHeight)) {
			if (!pullRefreshing) {
				header.setVisibleHeight(0);
			}
			return;
		}
		int finalHeight = pullRefreshing ? headerHeight : 0;
		scrollBack = SCROLL_BACK_HEADER;
		// Scrolls from the current height by finalHeight - height, such as 200 to 120 with dy -80.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		startScrollBack();
	}

	private void updateFooterHeight(float delta) {
		int height = footer.getBottomMargin() + (int) delta;
		// Ready or normal text only while loading is enabled and idle.
		if (enablePullLoad && !pullLoading) {
			footer.setState(height > loadMoreDelta ? Footer.STATE_READY : Footer.STATE_NORMAL);
		}
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			startScrollBack();
		}
	}

	/**
	 * 头部或底部弹回的动画，每帧按scroller的位置设置一次高度
	 */
	private final Runnable scrollBackStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset advances the Scroller by elapsed time; steps repost every 16 ms
			// until it finishes.
			if (scroller.computeScrollOffset()) {
				if (scrollBack == SCROLL_BACK_HEADER) {
					header.setVisibleHeight(scroller.getCurrY());
				} else {
					footer.setBottomMargin(scroller.getCurrY());
				}
				if (!scroller.isFinished()) {
					postDelayed(this, 16);
				}
			}
		}
	};

	private void startScrollBack() {
		// Removing a pending step first keeps a single chain running, so two springs never move
		// the view together.
		removeCallbacks(scrollBackStep);
		post(scrollBackStep);
	}

	private void startLoadMore() {
		if (!enablePullLoad || pullLoading) {
			return;
		}
		// Set before the callback so taps or releases during onLoadMore are ignored.
		pullLoading = true;
		footer.setState(Footer.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/**
	 * 处理拉动手势的ListView
	 */
	private class InnerListView extends ListView {

		InnerListView(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Covers a gesture whose ACTION_DOWN never arrived here, so the first MOVE does not
			// jump.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The header wins when the top row is visible and the header is open or the finger
				// moves down; moving back up shrinks it to 0.
				if (enablePullRefresh && getFirstVisiblePosition() == 0
						&& (header.getVisibleHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (enablePullLoad && getLastVisiblePosition() == totalItemCount - 1
						&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			// Covers UP, CANCEL and any other action: the gesture ends and the release decisions
			// below run.
			default:
				lastY = -1;
				if (getFirstVisiblePosition() == 0) {
					if (enablePullRefresh && !pullRefreshing
							&& header.getVisibleHeight() > headerHeight) {
						pullRefreshing = true;
						header.setState(Header.STATE_REFRESHING);
						if (listener != null) {
							listener.onRefresh();
						}
					}
					resetHeaderHeight();
				}
				if (getLastVisiblePosition() == totalItemCount - 1) {
					// A load starts only if the footer was stretched past loadMoreDelta when
					// released.
					if (enablePullLoad && footer.getBottomMargin() > loadMoreDelta) {
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
			}
			// Always handed to ListView so normal scrolling and clicks keep working.
			return super.onTouchEvent(ev);
		}

	}

	/**
	 * 下拉刷新的头部
	 */
	public static class Header extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_REFRESHING = 2;

		private final LinearLayout container;
		private final View content;
		private final ProgressBar progressBar;
		private final TextView hint;
		private final View timeLayout;
		private final TextView timeLabel;
		private final TextView time;
		private int state = STATE_NORMAL;

		Header(Context context) {
			super(context);
			container = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.lj_listview_header, this, false);
			// Starts at height 0, so the header is collapsed; the container's height is the
			// visible part.
			addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
			content = container.findViewById(R.id.lj_header_content);
			progressBar = (ProgressBar) container.findViewById(R.id.lj_header_progress);
			hint = (TextView) container.findViewById(R.id.lj_header_hint);
			timeLayout = container.findViewById(R.id.lj_header_time_ll);
			timeLabel = (TextView) container.findViewById(R.id.lj_header_time_label);
			time = (TextView) container.findViewById(R.id.lj_header_time);
		}

		/**
		 * 随拉动改变高度的部分
		 */
		public LinearLayout getContainer() {
			return container;
		}

		void setState(int state) {
			// Skipping repeats avoids resetting the hint on every move of a drag.
			if (state == this.state) {
				return;
			}
			progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
			switch (state) {
			case STATE_READY:
				hint.setText(R.string.ljlistview_header_hint_ready);
				break;
			case STATE_REFRESHING:
				hint.setText(R.string.ljlistview_header_hint_loading);
				break;
			default:
				hint.setText(R.string.ljlistview_header_hint_normal);
				break;
			}
			this.state = state;
		}

		void setVisibleHeight(int height) {
			LayoutParams lp = (LayoutParams) container.getLayoutParams();
			// Clamped at 0 so an upward drag cannot give a negative height.
			lp.height = Math.max(0, height);
			container.setLayoutParams(lp);
		}

		int getVisibleHeight() {
			// Reads the height last set in LayoutParams, not the measured height.
			return container.getLayoutParams().height;
		}
	}

	/**
	 * 加载更多的底部
	 */
	public static class Footer extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_LOADING = 2;

		private final View root;
		private final RelativeLayout contentView;
		private final ProgressBar progressBar;
		private final TextView hint;

		Footer(Context context) {
			super(context);
			root = LayoutInflater.from(context).inflate(R.layout.lj_listview_footer, this, false);
			addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			contentView = (RelativeLayout) root.findViewById(R.id.lj_footer_content);
			progressBar = (ProgressBar) root.findViewById(R.id.lj_footer_progress);
			hint = (TextView) root.findViewById(R.id.lj_footer_hint);
		}

		/**
		 * 底部的内容区域
		 */
		public RelativeLayout getContentView() {
			return contentView;
		}

		void setState(int state) {
			// Unlike Header.setState, there is no same-state check, so the text is set on every
			// call.
			progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
			hint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
			hint.setText(state == STATE_READY ? R.string.ljlistview_footer_hint_ready
					: R.string.ljlistview_footer_hint_normal);
		}

		/**
		 * A larger bottom margin stretches the footer while it is pulled up; clamped at 0.
		 */
		void setBottomMargin(int height) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
			lp.bottomMargin = Math.max(0, height);
			contentView.setLayoutParams(lp);
		}

		int getBottomMargin() {
			return ((ViewGroup.MarginLayoutParams) contentView.getLayoutParams()).bottomMargin;
		}

		void hide() {
			ViewGroup.LayoutParams lp = root.getLayoutParams();
			// Height 0 plus GONE content makes the footer take no space while it stays attached as
			// the footer view.
			lp.height = 0;
			root.setLayoutParams(lp);
			contentView.setVisibility(View.GONE);
		}

		void show() {
			ViewGroup.LayoutParams lp = root.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			root.setLayoutParams(lp);
			contentView.setVisibility(View.VISIBLE);
		}
	}
}
