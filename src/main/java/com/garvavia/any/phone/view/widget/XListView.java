/*
 * Extends ListView with a header that grows as the user drags down from the top. Released past a
 * threshold, the header triggers onRefresh. An optional footer triggers onLoadMore when tapped, or
 * on release after an upward pull at the end of the list. onTouchEvent turns the vertical movement
 * between events into header height, and release events decide whether to refresh. The refreshing
 * and loading flags block repeat callbacks until the owner calls stopRefresh or stopLoadMore, so
 * each callback must be answered with the matching stop call.
 */
package com.garvavia.any.phone.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvavia.any.phone.R;

/**
 * 带下拉刷新头和"查看更多"尾的ListView
 * 头部占第0行, 所以条目点击的position要减1
 */
public class XListView extends ListView {
	private static final int PULL_READY = 60; // 下拉超过此高度松开即刷新(dp)

	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private View footerView;
	private TextView footerHint;
	private ProgressBar footerProgress;

	/**
	 * Pull-to-refresh is on by default; load-more stays off until setPullLoadEnable(true) adds the
	 * footer.
	 */
	private boolean pullRefresh = true;
	private boolean pullLoad = false;
	/**
	 * refreshing and loading stay true from their start until stopRefresh or stopLoadMore,
	 * blocking further triggers.
	 */
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean footerAdded = false;
	/**
	 * -1 means no baseline yet; it is set on ACTION_DOWN and reset by any action other than a
	 * move.
	 */
	private float lastY = -1;
	private int readyHeight;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Converts the threshold from dp to pixels, e.g. 60 dp at density 1.5 gives 90 px, which
		// the header height is later compared against.
		readyHeight = (int) (PULL_READY * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout header = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The header starts collapsed, so nothing shows until the user pulls.
		setHeaderHeight(0);
		// Added as a non-selectable row during construction, before any adapter can be set.
		addHeaderView(header, null, false);

		footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		// A tap on the footer goes through the same guards as a pull.
		footerView.findViewById(R.id.xlistview_footer_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	/**
	 * Negative heights are clamped to 0, and a height of 0 or less also hides the content so no
	 * gap remains.
	 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
		headerContent.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/**
	 * Adds or removes the footer only when its state changes, tracked by footerAdded, so repeated
	 * calls never add it twice. Every call also resets the loading flag and the footer hint.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		if (enable && !footerAdded) {
			addFooterView(footerView, null, false);
			footerAdded = true;
		} else if (!enable && footerAdded) {
			removeFooterView(footerView);
			footerAdded = false;
		}
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerProgress.setVisibility(View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** 刷新结束, 收起头部 */
	public void stopRefresh() {
		// Restores the arrow and hint that startRefresh replaced with the progress bar.
		refreshing = false;
		setHeaderHeight(0);
		headerProgress.setVisibility(View.GONE);
		headerArrow.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
	}

	/** 加载更多结束, 恢复尾部 */
	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	/** 设置上次刷新时间 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void startRefresh() {
		// Ignored while a refresh runs or when pull-to-refresh is off, so onRefresh fires once per
		// refresh.
		if (refreshing || !pullRefresh) {
			return;
		}
		refreshing = true;
		// Holds the header at the threshold height while refreshing, however far it was pulled.
		setHeaderHeight(readyHeight);
		headerArrow.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (loading || !pullLoad) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y of this event; each move takes its delta from the previous event.
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// If no ACTION_DOWN set a baseline, the first move only sets it, giving a dy of 0.
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Applies only at the top of the list with no refresh running; once the header is
			// open, upward moves (dy < 0) shrink it as well.
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (dy > 0 || getHeaderHeight() > 0)) {
				// The header grows by half the finger movement, e.g. a 40 px drag adds 20 px, so a
				// 90 px threshold needs 180 px of drag.
				int h = getHeaderHeight() + (int) (dy / 2);
				setHeaderHeight(h);
				headerHint.setText(h > readyHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Consuming the move keeps the list from scrolling while the header is resized.
				return true;
			}
			// Pulling up with the last row visible arms load-more by setting the footer's ready
			// hint, which the release branch checks later.
			if (pullLoad && !loading && dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				footerHint.setText(R.string.xlistview_footer_hint_ready);
			}
			break;
		// Handles ACTION_UP, ACTION_CANCEL and every other action value, including multi-touch
		// pointer actions, in the same way.
		default:
			lastY = -1;
			// On release with the header open, a height past the threshold starts a refresh;
			// anything less snaps the header closed.
			if (!refreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > readyHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
				// 下拉结束, 不当作条目点击
				MotionEvent cancel = MotionEvent.obtain(ev);
				// A copy of the event with its action set to cancel goes to the ListView, and the
				// copy is recycled afterwards.
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			} else if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& getCount() > 1 + (footerAdded ? 1 : 0)) {
				// Load-more starts only if an upward pull set the ready hint and the list has more
				// rows than the header and footer. For example, a count of 2 with the footer added
				// means no data rows, so nothing happens.
				if (footerHint.getText().toString().equals(getContext().getString(R.string.xlistview_footer_hint_ready))) {
					startLoadMore();
				}
			}
			break;
		}
		// Any path not returned above, including load-more, also gets normal ListView scrolling
		// and click handling.
		return super.onTouchEvent(ev);
	}

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		/**
		 * Called on the UI thread from a touch release; the owner must later call stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called from a footer tap or a release at the end of the list; the owner must later call
		 * stopLoadMore.
		 */
		public void onLoadMore();
	}
}
