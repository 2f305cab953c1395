/*
 * Turns a list of news items into pages of two, each inflated from a layout with a label and a
 * title for each item. It cycles through the pages with a slide-up animation. addData rebuilds the
 * pages and stops any running timer. startScroll then schedules a Runnable that reposts itself,
 * and detaching from the window removes it.
 */
package com.misavex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.misavex.R;
import com.misavex.bean.MainBannerBean;

import java.util.List;

/**
 * 首页资讯滚动条：每页两条资讯（类别名+标题，widget_anim_view），定时向上翻页
 */
public class SwitchViewGroup extends ViewAnimator {
	private static final int INTERVAL = 3000;

	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			// ViewAnimator wraps from the last child back to the first, so the pages cycle without
			// end.
			showNext();
			postDelayed(this, INTERVAL);
		}
	};

	public SwitchViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The new page enters from one view height below while the old one leaves one height
		// upward, both over 500 ms.
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	private Animation slide(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(500);
		return animation;
	}

	/** 用新的资讯列表替换当前内容 */
	public void addData(List<MainBannerBean.Items.InformationTypeList> list) {
		// The timer is stopped before the children are replaced, so callers must call startScroll
		// again afterwards.
		removeCallbacks(nextPage);
		removeAllViews();
		if (list == null) {
			return;
		}
		// Steps by two. For example, 5 items make 3 pages, and the last page holds only item 5
		// with its second row hidden.
		for (int i = 0; i < list.size(); i += 2) {
			View page = LayoutInflater.from(getContext()).inflate(R.layout.widget_anim_view, this, false);
			setItem(page, R.id.anim_first_label_TV, R.id.anim_first_content_TV, list.get(i));
			if (i + 1 < list.size()) {
				setItem(page, R.id.anim_second_label_TV, R.id.anim_second_content_TV, list.get(i + 1));
			} else {
				page.findViewById(R.id.anim_second_label_TV).setVisibility(View.GONE);
				page.findViewById(R.id.anim_second_content_TV).setVisibility(View.GONE);
			}
			addView(page);
		}
	}

	private void setItem(View page, int labelId, int contentId, MainBannerBean.Items.InformationTypeList item) {
		TextView label = (TextView) page.findViewById(labelId);
		label.setText(item.getTypeName());
		// An empty or null type name hides the label and leaves only the title.
		label.setVisibility(TextUtils.isEmpty(item.getTypeName()) ? View.GONE : View.VISIBLE);
		((TextView) page.findViewById(contentId)).setText(item.getTitle());
	}

	/** 多于一页时开始定时翻页 */
	public void startScroll() {
		removeCallbacks(nextPage);
		// With one page or none there is nothing to flip to, so no timer is posted.
		if (getChildCount() > 1) {
			postDelayed(nextPage, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextPage);
		super.onDetachedFromWindow();
	}
}
