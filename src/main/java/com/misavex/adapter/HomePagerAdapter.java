/*
 * Feeds a banner ViewPager. Each page is a new center-cropped ImageView that Picasso loads from
 * the item's image URL, and it is added to the container; destroyItem removes it again. The page
 * view itself is the key object, which isViewFromObject checks by identity. Taps go to an optional
 * listener that can be set after construction.
 */
package com.misavex.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misavex.bean.MainBannerBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 首页广告轮播：每个广告一张图片，点击回调链接地址和标题。
 */
public class HomePagerAdapter extends PagerAdapter {

	private List<MainBannerBean.Items.DvertisementList> list;
	/**
	 * May stay null, and clicks are then ignored. It is read at click time, so setting it after
	 * pages exist still takes effect.
	 */
	private ItemClickListener onItemClickListener;

	public HomePagerAdapter(List<MainBannerBean.Items.DvertisementList> list) {
		this.list = list;
	}

	public void setOnItemClickListener(ItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Declared final so the click listener below captures this page's own item.
		final MainBannerBean.Items.DvertisementList item = list.get(position);
		ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Picasso refuses an empty path, so a banner without an image stays blank.
		if (!TextUtils.isEmpty(item.getImgUrl())) {
			Picasso.with(container.getContext()).load(item.getImgUrl()).into(imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// A missing link is passed on as an empty string, but the title is passed as
					// it is and may be null.
					onItemClickListener.onItemClick(item.getLinkUrl() == null ? "" : item.getLinkUrl(), item.getTitle());
				}
			}
		});
		// The pager expects instantiateItem to add the view itself; destroyItem undoes this.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public interface ItemClickListener {
		/**
		 * @param url   链接地址
		 * @param title 标题
		 */
		void onItemClick(String url, String title);
	}
}
