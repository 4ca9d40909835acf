/*
 * Touch handling grows a header above item 0, or the bottom margin of the footer's content, with
 * the finger; on release it starts a refresh or a load, or snaps back. pullRefreshing and
 * pullLoading block a second start until the matching stop call. The header is a wrapper whose
 * inner view's height is the visible pull, and the footer joins the list at the first setAdapter.
 */
package com.torvetor.fxynapp.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvetor.fxynapp.R;

/**
 * A ListView with pull to refresh and load more. Pulling down at the top past the header's height
 * and letting go calls onRefresh; pulling up at the end, or tapping the footer, calls onLoadMore.
 * The owner ends either with stopRefresh / stopLoadMore. The header is the list's position 0.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The finger moves this many times farther than the header or footer grows. */
	private static final float OFFSET_RADIO = 1.8f;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * -1 marks no gesture in progress; it is set back to -1 on any action other than down or move.
	 */
	private float lastY = -1;

	private OnScrollListener scrollListener;

	private IXListViewListener listener;

	private LinearLayout header;
	private View headerView;
	private View headerContent;
	private TextView headerHint;
	private View headerArrow;
	private ProgressBar headerProgress;
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private View footer;
	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	/**
	 * Half the header's full height: pulling the footer content up past this arms a load.
	 */
	private int loadMoreDelta;
	private boolean enablePullLoad;
	private boolean pullLoading;
	/**
	 * addFooterView runs only once, however often setAdapter is called.
	 */
	private boolean footerAdded;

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
		super.setOnScrollListener(this);
		headerView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		// The content's layout height is the pull distance that arms a refresh; the header itself
		// starts at height 0.
		headerHeight = headerContent.getLayoutParams().height;
		// The header shows as much of its content, from the bottom up, as it is pulled down.
		((LinearLayout) headerView).setGravity(Gravity.BOTTOM);
		header = new LinearLayout(context);
		// Height 0, so nothing shows until setHeaderHeight grows it.
		header.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header);

		footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		loadMoreDelta = headerHeight / 2;
		// Footer content stays hidden until setPullLoadEnable(true).
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// Only the content is hidden; the flag is what blocks the pull branch in onTouchEvent.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Enabling clears any unfinished load, so a later stopLoadMore for that load has no
			// effect.
			pullLoading = false;
			setFooterState(STATE_NORMAL);
			footerContent.setVisibility(View.VISIBLE);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			footerContent.setVisibility(View.GONE);
			footer.setOnClickListener(null);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		// Acts only while a refresh runs; otherwise the header is left as it is.
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private int headerVisibleHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// Negative heights from an upward drag are clamped to 0.
		lp.height = Math.max(0, height);
		headerView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private int footerPull() {
		return ((MarginLayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		MarginLayoutParams lp = (MarginLayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, pull);
		footerContent.setLayoutParams(lp);
		// Every pull update re-labels the footer, which is why onTouchEvent restores the loading
		// look after snapping back.
		setFooterState(pull > loadMoreDelta ? STATE_READY : STATE_NORMAL);
	}

	private void startLoadMore() {
		// Keeps a tap and a pull from each firing onLoadMore before stopLoadMore.
		if (!pullLoading) {
			pullLoading = true;
			setFooterState(STATE_LOADING);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down was seen since the last release, the first event seeds lastY, so its own
		// delta is 0.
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
			// Pulls the header while item 0 is visible and the header is already open or the
			// finger moves down; a 90 px move down grows it by 50 px.
			if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (headerVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (headerVisibleHeight() + deltaY / OFFSET_RADIO));
				setHeaderState(headerVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
			} else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull() > 0 || deltaY < 0)) {
				// Moving up gives a negative deltaY, so subtracting grows the margin: 36 px up
				// adds 20 px.
				setFooterPull((int) (footerPull() - deltaY / OFFSET_RADIO));
			}
			break;
		default:
			// Any other action, including up, cancel and pointer changes, ends the pull.
			lastY = -1;
			if (headerVisibleHeight() > 0) {
				if (enablePullRefresh && !pullRefreshing && headerVisibleHeight() > headerHeight) {
					pullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				// A running refresh keeps the header at its full height; otherwise it closes.
				setHeaderHeight(pullRefreshing ? headerHeight : 0);
			}
			if (footerPull() > 0) {
				// startLoadMore's guard means a release can start a load only when none is
				// running.
				if (enablePullLoad && footerPull() > loadMoreDelta) {
					startLoadMore();
				}
				setFooterPull(0);
				// setFooterPull(0) just set the normal label, so a running load gets its loading
				// look back.
				if (pullLoading) {
					setFooterState(STATE_LOADING);
				}
			}
			break;
		}
		// Always passed on, so normal scrolling still runs after the pull handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the caller's listener instead of replacing this view's own, which init
		// registered, and both callbacks are forwarded to it.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
