/*
 * Inflates an item layout once, tags its root view with the holder, and caches child lookups by
 * id, so list adapters reuse both the row view and the children already found in it.
 */
package com.misavex.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/*******************************
 * 作用：通用ViewHolder，加载条目布局并缓存其中的控件
 ********************************/
public class CommonViewHolder {
	private SparseArray<View> mViews;
	private View mConvertView;

	/**
	 * 总是加载新的条目布局
	 */
	public CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
		mViews = new SparseArray<View>();
		// attachToRoot is false: the parent only supplies layout params, and the list adds the row
		// itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * convertView为空时新建，否则复用它保存的ViewHolder
	 */
	public static CommonViewHolder getViewHolder(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A convertView whose tag is not a CommonViewHolder, including a null tag, is treated like
		// no convertView, so a fresh layout is inflated and the passed view is not reused.
		if (convertView == null || !(convertView.getTag() instanceof CommonViewHolder)) {
			return new CommonViewHolder(context, parent, layoutId);
		}
		return (CommonViewHolder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// The first lookup per id walks the view tree and later calls hit the SparseArray. An id
		// that is not found stores null, so it is searched again on the next call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// Unchecked cast; a wrong T fails with ClassCastException where the caller assigns the
		// result.
		return (T) view;
	}

	public View getMConvertView() {
		return mConvertView;
	}
}
