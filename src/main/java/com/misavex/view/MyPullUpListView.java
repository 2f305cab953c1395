/*
 * Adds a fixed footer whose text reflects the isMore string. It watches its own scrolling and
 * calls scrollBottomState once each time the list first reaches its bottom while isMore is "yes".
 * Callers load data in that callback and then update the footer and flag through setIsMore.
 */
package com.misavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavex.R;

/**
 * 底部带“加载更多”的列表：内容超出一屏并滑到底部时，若还有更多（isMore为"yes"）则回调scrollBottomState()
 */
public class MyPullUpListView extends ListView implements AbsListView.OnScrollListener {
	private MyPullUpListViewCallBack myPullUpListViewCallBack;
	/**
	 * Only "yes" is checked for. Any other value, including null, means there is no more data.
	 */
	private String isMore = "yes";
	private TextView footerText;
	private boolean isBottom;

	public MyPullUpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.listview_pullup_bottom, this, false);
		footerText = (TextView) footer.findViewById(R.id.listview_pullup_bottom_tv);
		// The footer cannot be selected and it counts in totalItemCount, so reaching the bottom
		// means the footer itself is fully visible.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	/** "yes"：还可以加载更多；"no"：没有更多数据了 */
	public void setIsMore(String isMore) {
		this.isMore = isMore;
		// The footer reads "pull up to load more" for "yes" and "no more" for any other value.
		footerText.setText("yes".equals(isMore) ? "上拉加载更多" : "没有更多了");
	}

	public void setMyPullUpListViewCallBack(MyPullUpListViewCallBack callBack) {
		this.myPullUpListViewCallBack = callBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (getChildCount() == 0) {
			return;
		}
		boolean top = firstVisibleItem == 0 && getChildAt(0).getTop() >= getPaddingTop();
		boolean bottom = firstVisibleItem + visibleItemCount >= totalItemCount
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
		// 一屏放得下全部内容时不算滑到底部；到达底部时只回调一次
		if (bottom && !top && !isBottom && "yes".equals(isMore) && myPullUpListViewCallBack != null) {
			myPullUpListViewCallBack.scrollBottomState();
		}
		// Updated even when the callback is skipped. So after isMore turns back to "yes", the user
		// must leave the bottom and return to trigger it again.
		isBottom = bottom;
	}

	public interface MyPullUpListViewCallBack {
		void scrollBottomState();
	}
}
