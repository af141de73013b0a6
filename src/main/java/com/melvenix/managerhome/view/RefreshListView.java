/*
 * Extends ListView with a hidden header that appears when the user pulls down at the top, and a
 * hidden footer that appears when scrolling stops on the last row. Touch handling moves the header
 * through three states and calls onRefresh when the user releases past its full height. The scroll
 * listener calls onLoadMore. Both stay open until the caller invokes onRefreshComplete, which
 * resets whichever is active. The header and footer count as list items in getCount and in
 * positions.
 */
package com.melvenix.managerhome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenix.managerhome.R;

/**
 * 下拉刷新、滑到底部加载更多的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	public static final int STATE_PULL_REFRESH = 0;// 下拉刷新
	public static final int STATE_RELEASE_REFRESH = 1;// 松开刷新
	public static final int STATE_REFRESHING = 2;// 正在刷新

	private View mHeaderView;
	private View mFooterView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private ImageView ivArrow;
	private ProgressBar pbProgress;
	private TextView tvTitle;

	/**
	 * -1 means no gesture start is known. ACTION_MOVE then takes its own position as the start,
	 * covering a gesture whose DOWN this method did not see.
	 */
	private int startY = -1;
	/**
	 * Set while a pull is tracked, so that ACTION_UP knows to settle the header and cancel the
	 * click.
	 */
	private boolean isPulling;
	private int mCurrentState = STATE_PULL_REFRESH;
	/**
	 * Blocks a second load while one is showing. Only onRefreshComplete clears it.
	 */
	private boolean isLoadingMore;
	private OnRefreshListener mListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 头布局，用负的paddingTop藏起来；不可点击
		mHeaderView = View.inflate(context, R.layout.refresh_head, null);
		ivArrow = (ImageView) mHeaderView.findViewById(R.id.iv_arr);
		pbProgress = (ProgressBar) mHeaderView.findViewById(R.id.pb_progress);
		tvTitle = (TextView) mHeaderView.findViewById(R.id.tv_title);
		// measure(0, 0) asks for the natural size with no constraints, because the view is not
		// laid out yet. The height is needed for the negative padding that hides it.
		mHeaderView.measure(0, 0);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
		addHeaderView(mHeaderView, null, false);
		// 脚布局，同样藏起来
		mFooterView = View.inflate(context, R.layout.refresh_listview_footer, null);
		mFooterView.measure(0, 0);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		addFooterView(mFooterView, null, false);
		setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY == -1) {
				startY = (int) ev.getRawY();
			}
			// While a refresh runs, moves fall through to normal scrolling and the header stays
			// where it is.
			if (mCurrentState == STATE_REFRESHING) {
				break;
			}
			int dy = (int) ev.getRawY() - startY;
			// Only a downward drag made while the first item is visible counts as a pull. Upward
			// drags, or drags from mid-list, scroll the list instead.
			if (dy > 0 && getFirstVisiblePosition() == 0) {
				isPulling = true;
				// The padding follows the finger less the header height. With a 120-pixel header,
				// an 80-pixel drag gives -40, still partly hidden, in pull state. A 150-pixel drag
				// gives 30, which flips the state to release.
				int padding = dy - mHeaderViewHeight;
				mHeaderView.setPadding(0, padding, 0, 0);
				int state = padding > 0 ? STATE_RELEASE_REFRESH : STATE_PULL_REFRESH;
				// The label and arrow change only when the state changes, not on every move.
				if (state != mCurrentState) {
					mCurrentState = state;
					refreshState();
				}
				// Consuming the move stops the list from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			startY = -1;
			if (isPulling) {
				isPulling = false;
				if (mCurrentState == STATE_RELEASE_REFRESH) {
					mCurrentState = STATE_REFRESHING;
					// Zero padding keeps the whole header showing while the refresh runs.
					mHeaderView.setPadding(0, 0, 0, 0);
					refreshState();
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					// Released short of the threshold: the header hides again and no refresh is
					// requested.
					mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
				}
				// 拉过之后松手不算点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void refreshState() {
		switch (mCurrentState) {
		// Pull state also hides the spinner and shows the arrow again, which undoes the refreshing
		// state when onRefreshComplete returns here.
		case STATE_PULL_REFRESH:
			tvTitle.setText("下拉刷新");
			ivArrow.setRotation(0);
			ivArrow.setVisibility(View.VISIBLE);
			pbProgress.setVisibility(View.INVISIBLE);
			break;
		case STATE_RELEASE_REFRESH:
			tvTitle.setText("松开刷新");
			ivArrow.setRotation(180);
			break;
		case STATE_REFRESHING:
			tvTitle.setText("正在刷新...");
			ivArrow.setVisibility(View.INVISIBLE);
			pbProgress.setVisibility(View.VISIBLE);
			break;
		}
	}

	/** 收起头布局和脚布局；调用方都传false，不区分成功与否 */
	public void onRefreshComplete(boolean success) {
		// Each part resets only if it is open, so one call can end a pull refresh, a load, or
		// both.
		if (isLoadingMore) {
			isLoadingMore = false;
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		}
		if (mCurrentState == STATE_REFRESHING) {
			mCurrentState = STATE_PULL_REFRESH;
			refreshState();
			mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
		}
	}

	public int getmCurrentState() {
		return mCurrentState;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 调用方拿到的position去掉了头布局 */
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting the header count makes the first data row position 0 for callers.
				// With only the pull header, a tap at list position 3 reaches the listener as 2.
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停下来时最后一条可见，加载更多
		if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer, so the check above passes once the footer
			// row is reached. The flag set here blocks repeat loads until completion.
			isLoadingMore = true;
			mFooterView.setPadding(0, 0, 0, 0);
			// Selecting the last item scrolls the footer, now given its full height, into view.
			setSelection(getCount() - 1);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
