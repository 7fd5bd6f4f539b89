package cn.velrorix.majorbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velrorix.majorbox.R;

/**
 * A ListView with a refresh header (xlistview_header) as row 0 and a load-more footer
 * (xlistview_footer) as its last row; neither is a list item. Pulling down at the top starts a
 * refresh, pushing up at the bottom or tapping the footer starts a load; the listener is told, and
 * the owner ends either with stopRefresh or stopLoadMore. Refresh is on and load-more off until
 * set otherwise.
 */
public class XListView extends ListView {
	/**
	 * How far, in pixels, a pull has to go before it counts.
	 */
	private static final int PULL_DISTANCE = 120;

	private IXListViewListener listener;
	private View headerContent, headerProgress, footerContent, footerProgress;
	private TextView headerHint, headerTime, footerHint;
	private boolean pullRefreshEnable = true, pullLoadEnable = false;
	private boolean refreshing, loading, noMoreData;
	private float downY = -1;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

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
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerContent.setVisibility(View.GONE);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		showFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		showFooter();
	}

	/**
	 * Shown beside the refresh hint, e.g. the time of the last successful refresh.
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.last_refresh_time) + time);
	}

	/**
	 * What a pull down at the top does: tells the listener, unless refresh is off or running. A
	 * refresh starts paging again, so loading more is allowed again.
	 */
	public void startRefresh() {
		if (!pullRefreshEnable || refreshing) {
			return;
		}
		refreshing = true;
		noMoreData = false;
		showFooter();
		headerContent.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.pull_to_refresh_refreshing_label);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		headerContent.setVisibility(View.GONE);
	}

	/**
	 * What a footer tap or a push up at the bottom does: tells the listener, unless loading is
	 * off, running, or there is no more data.
	 */
	public void startLoadMore() {
		if (!pullLoadEnable || loading || noMoreData) {
			return;
		}
		loading = true;
		showFooter();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		loading = false;
		showFooter();
	}

	/**
	 * The footer says there is nothing more and loads no more, until the next refresh.
	 */
	public void setNoMoreData() {
		noMoreData = true;
		loading = false;
		showFooter();
	}

	private void showFooter() {
		footerContent.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerHint.setText(noMoreData ? R.string.error_no_data : loading ? R.string.loading : R.string.load_more);
	}

	/**
	 * Watches every touch, including those that rows take for their own clicks.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float pulled = ev.getY() - downY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0 && pulled > 0 && atTop() && pullRefreshEnable && !refreshing) {
					headerContent.setVisibility(View.VISIBLE);
					headerProgress.setVisibility(View.GONE);
					headerHint.setText(pulled > PULL_DISTANCE ? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (downY >= 0 && pulled > PULL_DISTANCE && atTop()) {
					startRefresh();
				} else if (downY >= 0 && -pulled > PULL_DISTANCE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				// fall through: the pull is over
			case MotionEvent.ACTION_CANCEL:
				if (!refreshing) {
					headerContent.setVisibility(View.GONE);
				}
				downY = -1;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0;
	}
}
