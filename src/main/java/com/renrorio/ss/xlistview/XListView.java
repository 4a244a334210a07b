/*
 * A ListView whose pull-down header and load-more footer are built in code. The header's inner
 * container has a layout height equal to how much of the header is shown. onTouchEvent grows and
 * shrinks that height while the list is at the top. On release it starts a refresh, holds the
 * header open, or collapses it. The listener gets onRefresh and onLoadMore calls, and callers end
 * each one with stopRefresh or stopLoadMore; these clear the flags that block repeat requests.
 */
package com.renrorio.ss.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击加载更多的ListView。
 * 头部是第0行（适配器的第i项在第i+1行）；在顶部下拉超过头部高度后松开即刷新。
 * setPullLoadEnable(true)后显示底部"查看更多"，点击加载更多。
 */
public class XListView extends ListView {

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 头部内容高度，单位dp **/
	private static final int HEADER_HEIGHT_DP = 60;
	/** 手指移动距离与头部拉开距离之比 **/
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * May be null; in that case both callbacks are skipped but the flags and hints still change.
	 */
	private IXListViewListener mListener;

	private LinearLayout mHeaderView;// 头部
	private LinearLayout mHeaderContainer;// 头部内容（高度随下拉变化）
	private TextView mHeaderHint;// 下拉刷新/松开刷新/正在刷新...
	private TextView mHeaderTime;// 最后更新时间
	/**
	 * Header content height in pixels, and also the pull distance that must be exceeded to trigger
	 * a refresh on release. For example, 60 dp at density 3 gives 180 px; the cast truncates.
	 */
	private int mHeaderHeight;
	/**
	 * While true, a release keeps the header at full height and dragging leaves the hint text
	 * alone.
	 */
	private boolean mRefreshing = false;

	private TextView mFooterView;// 查看更多/正在加载...
	/**
	 * Keeps setPullLoadEnable(true) from adding the footer view a second time.
	 */
	private boolean mFooterAdded = false;
	private boolean mPullLoading = false;
	private boolean mEnablePullLoad = false;

	/**
	 * -1 means no gesture is being tracked. It is set on up or cancel, so a MOVE with no recorded
	 * DOWN starts from its own position and gives a delta of 0.
	 */
	private float mLastY = -1;
	private boolean mPulling = false;// 这次手势在拉头部，不算点击

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * density);

		// 头部：ListView 不按 0 高度测量头部，所以外层包住内容，内容的高度从0到mHeaderHeight以上，内容贴底
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// The container starts at height 0, which keeps the header collapsed until a pull.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderHint.setTextColor(Color.GRAY);
		mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		content.addView(mHeaderHint);
		content.addView(mHeaderTime);
		mHeaderContainer.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Passed as not selectable, so the header row at position 0 takes no item clicks.
		addHeaderView(mHeaderView, null, false);

		// 底部
		mFooterView = new TextView(context);
		mFooterView.setText("查看更多");
		mFooterView.setTextColor(Color.GRAY);
		mFooterView.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		mFooterView.setPadding(0, pad, 0, pad);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/**
	 * 是否显示底部"查看更多"
	 */
	public void setPullLoadEnable(boolean enable) {
		// Disabling only hides the footer; the footer stays attached, and startLoadMore returns
		// early.
		mEnablePullLoad = enable;
		if (enable) {
			if (!mFooterAdded) {
				addFooterView(mFooterView, null, false);
				mFooterAdded = true;
			}
			// Re-enabling clears any load still marked in progress, so the next footer tap is
			// accepted.
			mPullLoading = false;
			mFooterView.setText("查看更多");
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示最后更新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setVisibleHeight(0);
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("查看更多");
	}

	private void startLoadMore() {
		// A second tap while a load is running does nothing, until stopLoadMore clears
		// mPullLoading.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getVisibleHeight() {
		// Reads the assigned layout height, not the measured one, so the value is current right
		// after setVisibleHeight, even before layout.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		// Pushing back past fully closed stops at 0 instead of giving a negative layout height.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Acts only when the header row is on screen, and either the header is already open
			// (so upward moves close it) or the finger moves down.
			if (getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉（或收回已拉开的头部）
				mPulling = true;
				// The header grows by the finger movement divided by 1.8. For example, a 90 px
				// drag adds 50 px; int truncation drops fractions, so each small step may add a
				// little less.
				setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
				if (!mRefreshing) {
					mHeaderHint.setText(getVisibleHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新");
				}
				// Keeps the header row pinned at the top while its height changes.
				setSelection(0);
				// Consuming the move without calling super stops the list from scrolling along
				// with the pull.
				return true;
			}
			break;
		default:
			// ACTION_UP / ACTION_CANCEL
			mLastY = -1;
			// A release with the header scrolled off the top leaves its height as it was.
			if (getFirstVisiblePosition() == 0) {
				// Three outcomes: pulled past the threshold starts a refresh and snaps to full
				// height; during a refresh the header snaps back to full height; otherwise it
				// collapses.
				if (!mRefreshing && getVisibleHeight() > mHeaderHeight) {
					mRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setVisibleHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else if (mRefreshing) {
					setVisibleHeight(mHeaderHeight);
				} else {
					setVisibleHeight(0);
				}
			}
			if (mPulling) {
				// 拉头部的手势以取消交给列表，松开时不点中行
				mPulling = false;
				// Gives the list a CANCEL copy instead of the UP, so the pressed row is released
				// without firing an item click. The copy comes from obtain, so it is recycled.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		// Taps, normal scrolling, and releases that were not pulls fall through to ListView.
		return super.onTouchEvent(ev);
	}
}
