/*
 * ListView with a pull-down header that triggers a refresh and a footer that triggers loading
 * more. onTouchEvent tracks vertical drags and grows the header through its top padding. On
 * release it either holds the header at full height and calls onRefresh, or collapses it. A tap on
 * the footer, or the list coming to rest at the footer, calls onLoadMore. The refreshing and
 * loading flags block repeat calls until the owner calls stopRefresh or stopLoadMore, and the
 * footer is attached on the first setAdapter.
 */
package com.norvonor.mytaxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonor.mytaxi.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class XListV extends ListView {

	/**
	 * The owner must call stopRefresh or stopLoadMore when its work ends; until then no further
	 * callback of that kind is made.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View headerView, headerArrow, headerProgress;
	private TextView headerHint;
	private View footerView, footerContent, footerProgress;
	private TextView footerHint;
	private int headerHeight;// 头部完整高度,拉过它松手即刷新
	private int visibleHeight;// 头部当前露出的高度
	/**
	 * -1 means no touch is being tracked; it is reset on every release.
	 */
	private float lastY = -1;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean footerAdded = false;

	public XListV(Context context) {
		super(context);
		init(context);
	}

	public XListV(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListV(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.xlistview_header, null);
		headerArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		// The full height is read from the layout params, so the header content view must declare
		// an exact height rather than wrap or match.
		headerHeight = headerView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// Starts fully hidden, with a top padding of minus headerHeight.
		setVisibleHeight(0);
		// Added as not selectable, so taps on the header produce no item click.
		addHeaderView(headerView, null, false);

		footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		// 滑到底部停下时加载更多
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the footer, the last child, in view and the
				// first row scrolled off. A list short enough to show everything therefore never
				// loads more on its own.
				if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
						&& getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag stops the footer from being added a second time when the adapter is replaced.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Only the footer content is hidden; the footer view itself stays in the list.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.pull_to_refresh);
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		// Collapses the header at once, with no animation.
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText("查看更多");
		footerProgress.setVisibility(View.GONE);
	}

	private void startLoadMore() {
		// Ignores requests while loading is disabled or while a load is already in progress.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footerHint.setText("正在加载...");
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	// 用顶部padding控制头部露出的高度
	private void setVisibleHeight(int height) {
		// Clamped at 0, so the padding never goes below minus headerHeight, the fully hidden
		// position.
		visibleHeight = Math.max(height, 0);
		headerView.setPadding(0, visibleHeight - headerHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds lastY from the first event seen when no down event has been recorded.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header follows the finger only at the top of the list, and only while it is
			// already showing or being pulled down, so an upward drag shrinks a showing header. dy
			// is halved for resistance: a 100 px pull reveals 50 px.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (visibleHeight > 0 || dy > 0)) {
				setVisibleHeight(visibleHeight + (int) (dy / 2));
				headerHint.setText(visibleHeight > headerHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
			}
			break;
		default:// 松手
			lastY = -1;
			// A release past full height starts a refresh and holds the header at exactly
			// headerHeight; a shorter pull snaps it closed. With headerHeight 60, a release at 70
			// refreshes and a release at 50 hides the header.
			if (!refreshing && visibleHeight > 0) {
				if (visibleHeight > headerHeight) {
					refreshing = true;
					headerHint.setText(R.string.refreshing);
					headerArrow.setVisibility(View.GONE);
					headerProgress.setVisibility(View.VISIBLE);
					setVisibleHeight(headerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		// The event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}
}
