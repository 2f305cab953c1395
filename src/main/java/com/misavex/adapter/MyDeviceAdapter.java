/*
 * Lists the user's devices, one row per entry showing brand plus model and engine number, with a
 * delete area on each row. Tapping delete opens a confirmation dialog, and only confirming it
 * posts a DEVICE_DELETE message carrying that row's DeviceItem to the Handler given at
 * construction, which does the actual removal. The adapter also keeps a page counter that callers
 * read and advance for paged loading. newsList swaps in a new list, while clean empties the
 * current list object in place.
 */
package com.misavex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.activity.person.MyDeviceActivity;
import com.misavex.bean.MyDeviceModel;
import com.misavex.view.dialog.OrderCancelDialog;

import java.util.List;

public class MyDeviceAdapter extends BaseAdapter{

	/**
	 * Page counter for paged loading, starting at 1; nextPage pre-increments, so its first call
	 * returns 2 and resetPage returns it to 1.
	 */
	private int page = 1;
	private Context context;
	private List<MyDeviceModel.DeviceItem> list;
	private Handler handler;

	public MyDeviceAdapter(Context context,
						   List<MyDeviceModel.DeviceItem> list,
						   Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the DeviceItem, so callers must read the item
		// from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no text or listener
		// carries over from a reused row.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_mydevice_list_item, null);
		TextView deviceTv = (TextView)view.findViewById(R.id.activity_mydevice_list_item_device_tv);
		TextView numTv = (TextView)view.findViewById(R.id.activity_mydevice_list_item_num_tv);
		LinearLayout deleteLayout = (LinearLayout)view.findViewById(R.id.activity_mydevice_list_item_delete_layout);
		// Brand and model are joined with no separator, e.g. "Foo" and "X1" give "FooX1".
		deviceTv.setText(new StringBuilder().append(list.get(position).brandName).append(list.get(position).modelName).toString());
		numTv.setText(list.get(position).engineNumber);
		// This row's item is captured by the listener below, so the dialog deletes the device this
		// row showed when it was drawn.
		MyDeviceModel.DeviceItem deviceModel = list.get(position);
		deleteLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				createCancelDialog(deviceModel);
				
			}});
		return view;
	}
	
	private void createCancelDialog(final MyDeviceModel.DeviceItem deviceModel) {
		final OrderCancelDialog cancelDialog = new OrderCancelDialog(context, R.style.order_dialog,"delete_device");
		Window window = cancelDialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		cancelDialog.setCanceledOnTouchOutside(true);
		cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener(){
			@Override
			public void think() {
				cancelDialog.dismiss();
			}
			@Override
			public void sure() {
				cancelDialog.dismiss();
				//最后在触发
				Message msg = new Message();
				msg.what = MyDeviceActivity.DEVICE_DELETE;
				msg.obj = deviceModel;
				// The message reaches the Handler's thread with obj holding the DeviceItem, and
				// the dialog is already dismissed when this is sent.
				handler.sendMessage(msg);
			}
		});
		cancelDialog.show();
	}

	//刷新页面
	public void newsList(List<MyDeviceModel.DeviceItem> list){
		// Only the reference is replaced, so a later clean() empties the caller's new list object
		// in place.
		this.list = list;
		notifyDataSetChanged();
	}
	//清空
	public void clean(){
		// Clearing in place also empties the caller's list, because the adapter holds that same
		// object.
		if(list.size() > 0){
			list.clear();
		}
		notifyDataSetChanged();

	}
	
	public int nextPage(){
		return ++page;
	}
	public void resetPage(){
		page = 1;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}

}
