/*
 * Lists saved delivery addresses with contact name, phone and the combined province, city and
 * detail text. Setting an address as default, and confirming a deletion, are not done here: each
 * sends a Message carrying the MyAddressModel to the Handler supplied by the owner. Editing starts
 * EditAddressActivity directly. The tag given at construction decides whether the edit, delete and
 * done controls appear. The adapter also holds a page counter that the owner drives with nextPage,
 * resetPage and the accessors while loading more addresses.
 */
package com.misavex.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.activity.person.EditAddressActivity;
import com.misavex.activity.person.MyAddressActivity;
import com.misavex.bean.MyAddressModel;
import com.misavex.utils.ToastUtils;
import com.misavex.view.dialog.OrderCancelDialog;

import java.util.List;

public class MyAddressAdapter extends BaseAdapter{

	private Context context;
	private List<MyAddressModel> list;
	private Handler handler;
	private String tag;
	/**
	 * One-based page counter; getView never reads it, only the paging methods below.
	 */
	private int page=1;
	public MyAddressAdapter(Context context,List<MyAddressModel> list,Handler handler,String tag)
	{
		this.context=context;
		this.list=list;
		this.handler=handler;
		this.tag=tag;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the address model.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so no row keeps
		// listeners or state from an earlier position.
		View view=LayoutInflater.from(context).inflate(R.layout.activity_myaddress_list_item, null);
		
		TextView nameTv=(TextView) view.findViewById(R.id.activity_address_list_item_name_tv);
		final TextView phoneTv=(TextView) view.findViewById(R.id.activity_address_list_item_phone_tv);
		TextView addressTv=(TextView) view.findViewById(R.id.activity_address_list_item_address_tv);
		
		LinearLayout setLayout=(LinearLayout) view.findViewById(R.id.activity_address_list_item_set_layout);
		LinearLayout editLayout=(LinearLayout) view.findViewById(R.id.activity_address_list_item_edit_layout);
		ImageView setImag=(ImageView) view.findViewById(R.id.activity_address_list_item_set_imag);
		TextView setTv=(TextView) view.findViewById(R.id.activity_address_list_item_set_tv);
		
		LinearLayout deleteLayout=(LinearLayout) view.findViewById(R.id.activity_address_list_item_delete_layout);
		final TextView devideTv=(TextView) view.findViewById(R.id.activity_address_list_item_devide_tv);
		LinearLayout doneLayout=(LinearLayout)view.findViewById(R.id.activity_address_list_item_done_layout);
		
		final MyAddressModel addressModel=list.get(position);
		nameTv.setText(addressModel.getLinkman());
		phoneTv.setText(addressModel.getLinkphone());
		addressTv.setText(addressModel.getProvinceName()+addressModel.getCityName()+addressModel.getDetail());
		// Mode "add" shows the edit, delete, divider and done controls; any other tag hides them
		// and leaves only the set-default control active.
		if(tag.equals("add"))
		{
			editLayout.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.VISIBLE);
			devideTv.setVisibility(View.VISIBLE);
			doneLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			editLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.GONE);
			devideTv.setVisibility(View.GONE);
			doneLayout.setVisibility(View.GONE);
		}
		editLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent editIntent=new Intent(context,EditAddressActivity.class);
				// The model is put into the intent as an extra, which requires MyAddressModel to
				// be Serializable or Parcelable. The editor also receives the same mode tag.
				editIntent.putExtra("address",addressModel);
				editIntent.putExtra("tag", tag);
				context.startActivity(editIntent);
			}
		});
		setLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An address whose isDefault is "1" only shows a toast. Otherwise an ADDRESS_SET
				// message carrying the model goes to the handler, which performs the actual
				// change.
				if(addressModel.getIsDefault().equals("1"))
				{
					ToastUtils.getInstance().makeText(context, "当前地址已是默认地址");
				}
				else
				{
					Message msg=new Message();
					msg.what=MyAddressActivity.ADDRESS_SET;
					msg.obj=addressModel;
					handler.sendMessage(msg);
				}
			}
		});
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createDeleteDialog("delete_address", addressModel);
				
			}
		});
		// The current default is marked with the selected image and yellow text; every other
		// address gets the unselected image and black text.
		if(addressModel.getIsDefault().equals("1"))
		{
			setImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_select_imag));
			setTv.setTextColor(context.getResources().getColor(R.color.xm_yellow));
		}
		else
		{
			setImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			setTv.setTextColor(context.getResources().getColor(R.color.xm_black));
		}
		return view;
	}
	/**
	 * 生成删除弹出框
	 */
	private void createDeleteDialog(final String tag, final MyAddressModel addressModel)
    {
       
        // The tag parameter hides the field of the same name, so it is the dialog's action tag
        // that steers sure() below, not the list mode.
        final OrderCancelDialog cancelDialog = new OrderCancelDialog(context, R.style.order_dialog,tag);
        Window window = cancelDialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        //设置触摸外面时dialog消失
        cancelDialog.setCanceledOnTouchOutside(true);

        // think() only closes the dialog. sure() sends DELETE_ADDRESS for "delete_address" and
        // ADDRESS_SET for any other tag, and then dismisses the dialog.
        cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener()
        {
            @Override
            public void think()
            {
                cancelDialog.dismiss();
            }

            @Override
            public void sure()
            {
            	if(tag.equals("delete_address"))
            	{
            		Message msg=new Message();
            		msg.what=MyAddressActivity.DELETE_ADDRESS;
            		msg.obj=addressModel;
            		handler.sendMessage(msg);
            	}
            	else
            	{
            		// 设置为默认地址
					Message msg = new Message();
					msg.what = MyAddressActivity.ADDRESS_SET;
					msg.obj = addressModel;
					handler.sendMessage(msg);
            	}
                cancelDialog.dismiss();
            }
        });
        cancelDialog.show();
    }
	
	/**
	 * 获取当前最新的地址
	 */
	public void newsList(List<MyAddressModel> newsList)
	{
		// Only the reference is swapped, so a later clean() empties this new list in place.
		list = newsList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 清空数据
	 */
	public void clean()
	{
		// Clears the held list itself, which is the same list the owner passed in, then refreshes.
		if (list.size() > 0)
			list.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * 获取下一页页数
	 */
	public int nextPage()
	{
		// Pre-increment, so from page 1 the first call stores 2 and returns 2, which is the next
		// page to request.
		return ++page;
	}

	/**
	 * 初始化页数
	 */
	public void resetPage()
	{
		// Returns the counter to the first page, for example before a full reload that follows
		// clean().
		page = 1;
	}

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

}
