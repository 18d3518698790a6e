/*
 * Tracks each finger drag in onTouchEvent against the start position held in mDownY. A downward
 * drag at the top of the list shows the header line, sized to the drag. Releasing at or past
 * mThreshold sets mRefreshing and calls the listener, and the header stays until stopRefresh
 * clears it. One footer click handler serves both a tap and a pull-up at the bottom, and
 * stopLoadMore restores the footer's label. Every event is still passed to ListView, so normal
 * scrolling continues.
 */
package util.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more. It adds one header of its own before any
 * caller's header (so list positions are one past the caller's rows): a line that shows while the
 * list is pulled down at its top; released far enough, it calls onRefresh() and stays until
 * stopRefresh(). With setPullLoadEnable(true) a "加载更多" footer calls onLoadMore() when tapped, or
 * when the list, scrolled to that footer, is pulled up far enough.
 */
public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mHeaderText, mFooter;
	private String mTime = "";
	/**
	 * Raw Y of the current gesture's start; -1 means no gesture is being tracked.
	 */
	private float mDownY = -1;
	/**
	 * mPullLoad records whether the footer is attached, so setPullLoadEnable adds or removes it
	 * only once.
	 */
	private boolean mRefreshing, mPullLoad;
	/**
	 * Drag distance that triggers refresh or load-more: 60dp in pixels, 120px at density 2.0.
	 */
	private int mThreshold;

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
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setVisibility(GONE);
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Added in init, before any caller can add headers, so it always sits at position 0 and
		// cannot be selected.
		addHeaderView(header, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
		mFooter.setText("加载更多");
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing and the label stays.
				if (mListener != null) {
					mFooter.setText("正在加载...");
					mListener.onLoadMore();
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable && !mPullLoad) {
			addFooterView(mFooter, null, false);
		} else if (!enable && mPullLoad) {
			removeFooterView(mFooter);
		}
		mPullLoad = enable;
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderText.setVisibility(GONE);
	}

	public void stopLoadMore() {
		mFooter.setText("加载更多");
	}

	public void setRefreshTime(String time) {
		mTime = time;
	}

	private void showHeader(String state, int pad) {
		mHeaderText.setText(mTime.length() == 0 ? state : state + "\n最近更新: " + mTime);
		// The top padding grows with the drag, so the line slides down with the finger.
		mHeaderText.setPadding(0, pad, 0, mThreshold / 4);
		mHeaderText.setVisibility(VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no tracked down, as when a child view took the down event, starts the
			// gesture here.
			if (mDownY == -1) {
				mDownY = y;
			}
			if (!mRefreshing && getFirstVisiblePosition() == 0 && y > mDownY) {
				// The padding is half the drag, capped at mThreshold. With 120px as the threshold,
				// a 200px drag pads min(200, 240) / 2 = 100px.
				showHeader(y - mDownY >= mThreshold ? "松开刷新数据" : "下拉刷新", (int) Math.min(y - mDownY, 2 * mThreshold) / 2);
			}
			break;
		default:
			// While refreshing, a release leaves the header showing until stopRefresh.
			if (!mRefreshing) {
				if (ev.getAction() == MotionEvent.ACTION_UP && mDownY != -1 && y - mDownY >= mThreshold
						&& getFirstVisiblePosition() == 0 && mListener != null) {
					mRefreshing = true;
					showHeader("正在刷新...", mThreshold / 4);
					mListener.onRefresh();
				} else {
					mHeaderText.setVisibility(GONE);
				}
			}
			// An upward drag of at least the threshold, while the last row (the footer) is
			// visible, takes the same path as a tap on the footer.
			if (ev.getAction() == MotionEvent.ACTION_UP && mPullLoad && mDownY != -1 && mDownY - y >= mThreshold
					&& getLastVisiblePosition() == getCount() - 1) {
				mFooter.performClick();
			}
			// Cleared so the next move without a down starts a new gesture.
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
