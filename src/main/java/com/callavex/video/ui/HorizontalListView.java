package com.callavex.video.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表: an AdapterView that lays out one child per adapter item from left to right and scrolls
 * sideways by drag and fling. Child i stands for adapter position i. A tap on a child reports an
 * item click (the child's own click listener, if any, runs as well). Scrolling to the right end
 * asks the IItemVisibleListener for more items once, until stopLoadMore().
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * 加载更多: called when the user scrolls to the end of the list.
     */
    public interface IItemVisibleListener {
        void loadMore();
    }

    private ListAdapter mAdapter;
    private IItemVisibleListener mScrollListener;
    private boolean mLoadingMore = false;
    private boolean mDragging = false;
    private int mContentWidth = 0;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mDragging && Math.abs(distanceX) < Math.abs(distanceY)) {
                    return false;
                }
                mDragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scrollToX(getScrollX() + (int) distanceX, distanceX > 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                clickChildAt((int) e.getX() + getScrollX(), (int) e.getY() + getScrollY());
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        fillChildren();
    }

    /**
     * Sets the listener that is told when the end of the list is reached.
     */
    public void setOnScrollListener(IItemVisibleListener listener) {
        mScrollListener = listener;
    }

    /**
     * 加载结束: the requested items are in, the next scroll to the end may ask again.
     */
    public void stopLoadMore() {
        mLoadingMore = false;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Builds one child per item, handing each position its old child as the view to reuse.
     */
    private void fillChildren() {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    /**
     * The width spec a child is measured with; children keep their own width by default.
     */
    protected int getChildWidthSpec(View child, int availableWidth) {
        return getChildMeasureSpec(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.UNSPECIFIED),
                0, child.getLayoutParams().width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int availableWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int parentHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - verticalPadding),
                        heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(getChildWidthSpec(child, availableWidth),
                    getChildMeasureSpec(parentHeightSpec, 0, child.getLayoutParams().height));
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(heightSize, maxChildHeight + verticalPadding);
        } else {
            height = maxChildHeight + verticalPadding;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, top, x + w, top + child.getMeasuredHeight());
            x += w;
        }
        mContentWidth = x - getPaddingLeft();
        // The list may have become shorter
        scrollToX(getScrollX(), false);
    }

    private int maxScrollX() {
        return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    /**
     * Scrolls within the content; reaching the right end while moving towards it asks for more.
     */
    private void scrollToX(int x, boolean forward) {
        int max = maxScrollX();
        int target = Math.max(0, Math.min(x, max));
        if (target != getScrollX()) {
            scrollTo(target, 0);
        }
        if (forward && target == max && mScrollListener != null && !mLoadingMore
                && mAdapter != null && mAdapter.getCount() > 0) {
            mLoadingMore = true;
            mScrollListener.loadMore();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            scrollToX(x, x > getScrollX());
            postInvalidate();
        }
    }

    private void clickChildAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDragging = false;
        }
        mGesture.onTouchEvent(ev);
        // Children still get the event, unless a drag has begun (see onInterceptTouchEvent)
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
