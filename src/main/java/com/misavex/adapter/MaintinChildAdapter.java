/*
 * Shows the products of one category as rows with a name, a quantity, a struck-through cost price
 * and a current price, plus minus and plus buttons. Quantities live in each entry's defaultNum
 * string and are changed in place by onClick. After every change the adapter redraws and reports a
 * ShopInfo snapshot of that product to the registered OnDataChangeCallBack.
 * setOnDataChangeListener must therefore be called before any button can be tapped.
 */
package com.misavex.adapter;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.bean.ProductDataBean;
import com.misavex.bean.ShopInfo;
import com.misavex.holder.CommonViewHolder;
import com.misavex.imp.OnDataChangeCallBack;

import java.util.List;

public class MaintinChildAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Entries are shared with whoever supplied the list; onClick writes the new quantities
	 * straight into them as decimal strings.
	 */
	private List<ProductDataBean.Item.ProductList> productLists;
	private OnDataChangeCallBack dataChangeCallBack;

	public MaintinChildAdapter(List<ProductDataBean.Item.ProductList> productLists) {

		this.productLists = productLists;

	}

	@Override
	public int getCount() {
		return getProductLists().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommonViewHolder commonViewHolder = CommonViewHolder.getViewHolder(parent.getContext(), convertView, parent, R.layout.xm_maintin_child_item);

		ImageView mChildJian = commonViewHolder.getView(R.id.xm_maintin_child_item_jian);
		ImageView mChildJia = commonViewHolder.getView(R.id.xm_maintin_child_item_jia);
		TextView mChildNumber = commonViewHolder.getView(R.id.xm_maintin_child_number);
		TextView mNewPrise = commonViewHolder.getView(R.id.xm_maintin_child_item_old_prise);
		TextView mOldPrise = commonViewHolder.getView(R.id.xm_maintin_child_item_new_prise);
		TextView mItemName = commonViewHolder.getView(R.id.xm_maintin_child_item_name);

		// A quantity of zero hides both the minus button and the count, so only the plus button
		// shows until something is added. defaultNum must parse as an integer or binding throws.
		if (Integer.parseInt(productLists.get(position).defaultNum) == 0) {
			mChildJian.setVisibility(View.GONE);
			mChildNumber.setVisibility(View.GONE);
		} else {
			mChildJian.setVisibility(View.VISIBLE);
			mChildNumber.setVisibility(View.VISIBLE);
		}

		mItemName.setText(getProductLists().get(position).productName);
		mChildNumber.setText(getProductLists().get(position).defaultNum);

		// The cost price is drawn with a strike-through as the former price, next to the current
		// price.
		mOldPrise.setText("￥" + getProductLists().get(position).costPrice);
		mOldPrise.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		mNewPrise.setText("￥" + getProductLists().get(position).currentPrice);

		mChildJian.setOnClickListener(this);
		mChildJia.setOnClickListener(this);
		// Both buttons carry their row position as a tag, because the single onClick shared by all
		// rows has no other way to know which product was tapped.
		mChildJian.setTag(position);
		mChildJia.setTag(position);
		return commonViewHolder.getMConvertView();
	}

	@Override
	public void onClick(View v) {

		ShopInfo shopInfo;
		int position = (Integer) v.getTag();
		int number = Integer.parseInt(productLists.get(position).defaultNum);
		switch (v.getId()) {

		case R.id.xm_maintin_child_item_jian:
			// Minus acts only above zero, so a quantity never goes negative; for example "1"
			// becomes "0", and the following redraw hides the minus button.
			if (number > 0) {
				productLists.get(position).defaultNum = (number - 1) + "";
				notifyDataSetChanged();
				shopInfo = new ShopInfo();
				shopInfo.productId = productLists.get(position).productId;
				shopInfo.quantity = productLists.get(position).defaultNum;
				shopInfo.productName = productLists.get(position).productName;
				shopInfo.currentPrice = productLists.get(position).currentPrice;
				shopInfo.categoryId = productLists.get(position).categoryId;
				shopInfo.categoryName = productLists.get(position).categoryName;
				// The callback is invoked without a null check, so a listener must already be set.
				dataChangeCallBack.dataChangeCallBack(shopInfo, position);
			}
			break;
		case R.id.xm_maintin_child_item_jia:
			// Plus has no upper bound; for example "2" becomes "3", and the ShopInfo passed on
			// carries quantity "3" with the same position.
			productLists.get(position).defaultNum = number + 1 + "";
			notifyDataSetChanged();
			shopInfo = new ShopInfo();
			shopInfo.productId = productLists.get(position).productId;
			shopInfo.quantity = productLists.get(position).defaultNum;
			shopInfo.productName = productLists.get(position).productName;
			shopInfo.currentPrice = productLists.get(position).currentPrice;
			shopInfo.categoryId = productLists.get(position).categoryId;
			shopInfo.categoryName = productLists.get(position).categoryName;

			dataChangeCallBack.dataChangeCallBack(shopInfo, position);
			break;
		default:
			break;
		}

	}

	public void setOnDataChangeListener(OnDataChangeCallBack dataChangeCallBack) {
		this.dataChangeCallBack = dataChangeCallBack;
	}

	public List<ProductDataBean.Item.ProductList> getProductLists() {
		return productLists;
	}

	/**
	 * Replacing the list also redraws the rows.
	 */
	public void setProductLists(List<ProductDataBean.Item.ProductList> productLists) {
		this.productLists = productLists;
		this.notifyDataSetChanged();
	}

}
