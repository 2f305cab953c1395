/*
 * Shows shopping cart lines in a RecyclerView, with plus and minus controls that edit each
 * ShopInfo's quantity string in place. Both controls share one click listener and find their row
 * from the position stored in their tag during binding. After every click the handler from
 * MaintainActivity receives a what 0 message carrying the changed item. Removing a line also
 * schedules a delayed what 4.
 */
package com.misavex.adapter;

import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.activity.MaintainActivity;
import com.misavex.bean.ShopInfo;
import com.misavex.utils.AppUtil;

import java.util.List;

public class ShopCarAdapter extends RecyclerView.Adapter<ShopCarAdapter.ShopCarHolder> implements View.OnClickListener {

	private List<ShopInfo> carBeans;
	private MaintainActivity.ShopCarHanlder shopCarHandler;

	public ShopCarAdapter(List<ShopInfo> carBeans, MaintainActivity.ShopCarHanlder shopCarHandler) {
		this.carBeans = carBeans;
		this.shopCarHandler = shopCarHandler;
	}

	@Override
	public void onClick(View v) {
		// The tag is the adapter position set in onBindViewHolder, so it stays correct only as
		// long as rows are rebound after each change.
		int position = (Integer) v.getTag();
		int number = AppUtil.stringConversionInt(carBeans.get(position).quantity);
		// Captured before any removal, so the message sent after the switch still carries this
		// item.
		ShopInfo shopInfo = carBeans.get(position);
		switch (v.getId()) {
			case R.id.xm_shopcar_item_jia:
				// Quantity is stored as a string; for example, "2" becomes "3".
				carBeans.get(position).quantity = (++number) + "";
				this.notifyDataSetChanged();
				break;
			case R.id.xm_shopcar_item_jian:
				// Going below 1 removes the row. Quantity is set to "0" on the object first, so
				// the handler sees 0 in the item it receives. The rows below are bound again so
				// their tags hold their new positions. A separate what 4 follows 550 ms after the
				// removal notice.
				if (number == 1) {
					carBeans.get(position).quantity = "0";
					carBeans.remove(position);
					notifyItemRemoved(position);
					notifyItemRangeChanged(position, carBeans.size() - position);
					shopCarHandler.sendEmptyMessageDelayed(4, 550);
					break;
				}
				// Example: "3" becomes "2". At 1, the branch above removes the row instead.
				carBeans.get(position).quantity = (--number) + "";
				this.notifyDataSetChanged();
				break;
		}
		// Reached after both buttons, including the removal path, because that case ends with
		// break rather than return.
		Message message = new Message();
		message.obj = shopInfo;
		message.what = 0;
		shopCarHandler.sendMessage(message);
	}

	@Override
	public int getItemCount() {
		return carBeans.size();
	}

	@Override
	public void onBindViewHolder(final ShopCarHolder viewHolder, final int position) {
		viewHolder.mShopCarJia.setOnClickListener(this);
		viewHolder.mShopCarJian.setOnClickListener(this);

		viewHolder.mShopCarJia.setTag(position);
		viewHolder.mShopCarJian.setTag(position);
		// A quantity of 0 or less hides the minus button and the count, leaving only plus.
		if (AppUtil.stringConversionInt(carBeans.get(position).quantity) <= 0) {
			viewHolder.mShopCarJian.setVisibility(View.INVISIBLE);
			viewHolder.mShopCarNumber.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.mShopCarJian.setVisibility(View.VISIBLE);
			viewHolder.mShopCarNumber.setVisibility(View.VISIBLE);
		}

		viewHolder.mShopCarNumber.setText(carBeans.get(position).quantity);
		viewHolder.mShopCarPrise.setText(carBeans.get(position).currentPrice);
		viewHolder.mShopName.setText(carBeans.get(position).productName);

	}

	@Override
	public ShopCarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with attachToRoot false, so the row gets the parent's layout params and the
		// RecyclerView adds it itself.
		return new ShopCarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xm_shopcar_item, parent, false));
	}

	class ShopCarHolder extends RecyclerView.ViewHolder {
		public ImageView mShopCarJia;
		public TextView mShopCarNumber;
		public TextView mShopCarPrise;
		public ImageView mShopCarJian;
		private TextView mShopName;

		public ShopCarHolder(View itemView) {
			super(itemView);
			mShopCarJia = (ImageView) itemView.findViewById(R.id.xm_shopcar_item_jia);
			mShopCarNumber = (TextView) itemView.findViewById(R.id.xm_shopcar_item_number);
			mShopCarPrise = (TextView) itemView.findViewById(R.id.xm_shopcar_item_prise);
			mShopCarJian = (ImageView) itemView.findViewById(R.id.xm_shopcar_item_jian);
			mShopName = (TextView) itemView.findViewById(R.id.xm_shopcar_product_name);
		}

	}
}
