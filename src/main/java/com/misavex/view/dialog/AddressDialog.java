/*
 * Lets the user pick a province, city and district from three wheels and reports the choice as one
 * hyphen-joined string. The wheels start from hard-coded lists. Picking a province refills the
 * city and district lists and resets both wheels, while the city and district wheels only record
 * their item. The selected strings are shared between the wheel listeners and the save handler,
 * which posts them to the caller's Handler and dismisses. A network request, answered through the
 * ResultCallBack methods, can replace the province names with names from the server.
 */
package com.misavex.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.bean.BaseAddress;
import com.misavex.bean.CityAddress;
import com.misavex.bean.DistrictAddress;
import com.misavex.bean.ProvinAddress;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.view.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class AddressDialog extends Dialog implements View.OnClickListener, ResultCallBack {
	private Activity context;
	private Handler handler;
	private List<String> prinList = new ArrayList<String>();
	private List<String> cityList = new ArrayList<String>();
	private List<String> arreaList = new ArrayList<String>();
	private String prinStr;
	private String cityStr;
	private String areaStr;
	/**
	 * Message.what value posted on save; the receiving Handler should test for it before reading
	 * msg.obj as the address string.
	 */
	public static final int SELECT_ADDRESS = 31;
	/**
	 * Filled from a successful response in onSuccess; the wheels show the String lists, not these
	 * objects.
	 */
	private List<ProvinAddress> prinsList = new ArrayList<ProvinAddress>();
	private List<CityAddress> citysList = new ArrayList<CityAddress>();
	private List<DistrictAddress> districsList = new ArrayList<DistrictAddress>();
	private String CityName;
	private String DistrictName;
	private int CityId;
	private int DistrictId;
	private String Detail;
	private int ProvinceId;
	private String ProvinceName;

	public AddressDialog(Activity context) {
		super(context);
	}

	/**
	 * Only this constructor stores the Activity and Handler, which onCreate needs for inflation
	 * and the save button needs for posting.
	 */
	public AddressDialog(Activity context, int theme, Handler handler) {
		super(context, theme);
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View addressView = LayoutInflater.from(context).inflate(R.layout.activity_select_address_dialog, null);
		WheelView prinWv = (WheelView) addressView.findViewById(R.id.activity_select_address_dialog_prin_wv);
		WheelView cityWv = (WheelView) addressView.findViewById(R.id.activity_select_address_dialog_city_wv);
		WheelView areaWv = (WheelView) addressView.findViewById(R.id.activity_select_address_dialog_area_wv);
		Button saveBtn = (Button) addressView.findViewById(R.id.activity_select_address_dialog_save_btn);
		saveBtn.setOnClickListener(this);
		prinList.add("广东");
		prinList.add("湖北");
		prinList.add("湖南");
		prinList.add("广西");

		cityList.add("广州");
		cityList.add("中山");
		cityList.add("珠海");
		cityList.add("东莞");
		cityList.add("佛山");
		cityList.add("深圳");
		arreaList.add("天河区");
		arreaList.add("黄浦区");
		arreaList.add("海珠区");
		arreaList.add("越秀区");

		prinWv.setItems(prinList);
		cityWv.setItems(cityList);
		areaWv.setItems(arreaList);

		// Each wheel starts on its first item and the three strings mirror that, so saving without
		// scrolling yields 广东-广州-天河区.
		prinWv.setSeletion(0);
		cityWv.setSeletion(0);
		areaWv.setSeletion(0);

		prinStr = prinList.get(0);
		cityStr = cityList.get(0);
		areaStr = arreaList.get(0);

		prinWv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, String item) {
				super.onSelected(selectedIndex, item);
				Log.e("address", "selectedIndex:" + selectedIndex + ",item:" + item);
				// Both lists are cleared before refilling so entries from the previous province
				// never linger. The district list depends only on the province: choosing 湖南 leaves
				// cities 长沙 and 岳阳 and the single district 岳麓区.
				cityList.clear();
				arreaList.clear();
				if (item.equals("湖北")) {
					cityList.add("武汉");
					cityList.add("荆州");
					cityList.add("黄石");
					cityList.add("黄冈");
					cityList.add("鄂州");
					cityList.add("孝感");

					arreaList.add("洪山区");
					arreaList.add("汉阳区");
					arreaList.add("江夏区");
					arreaList.add("四新");
				} else if (item.equals("湖南")) {
					cityList.add("长沙");
					cityList.add("岳阳");
					arreaList.add("岳麓区");
				} else if (item.equals("广东")) {
					cityList.add("广州");
					cityList.add("中山");
					cityList.add("珠海");
					cityList.add("东莞");
					cityList.add("佛山");
					cityList.add("深圳");

					arreaList.add("天河区");
					arreaList.add("黄浦区");
					arreaList.add("海珠区");
					arreaList.add("越秀区");
				} else if (item.equals("广西")) {
					cityList.add("南宁");
					cityList.add("柳州");
					cityList.add("桂林");
					cityList.add("梧州");
					cityList.add("北海");
					cityList.add("玉林");

					arreaList.add("青秀区");
					arreaList.add("兴宁区");
					arreaList.add("江南区");
					arreaList.add("西乡塘区");
				}
				cityWv.setItems(cityList);
				areaWv.setItems(arreaList);

				cityWv.setSeletion(0);
				areaWv.setSeletion(0);

				// Earlier city and district picks belong to the old province, so they are reset to
				// the first entries to match the wheels just reset to index 0.
				cityStr = cityList.get(0);
				areaStr = arreaList.get(0);

				prinStr = item;
			}
		});

		cityWv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, String item) {
				super.onSelected(selectedIndex, item);
				// Only the chosen name is stored; the district wheel is not refilled when the city
				// changes.
				cityStr = item;

			}
		});

		areaWv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, String item) {
				super.onSelected(selectedIndex, item);
				areaStr = item;

			}
		});

		setContentView(addressView);
	}

	/**
	 * Posts the stored token as both parameters asynchronously, with this dialog as callback and
	 * request flag 1, which onSuccess matches.
	 */
	private void getAddressList() {
		RequestParams  requestParams = new RequestParams();
		Map<String, String> params = requestParams.getBaseAddress(BaseSharedPreferences.getInstance(context).getToken(), BaseSharedPreferences.getInstance(context).getToken());
		OKHttpUtils.postAsync(context, "https://api.service.example/exm_api2.0/appUser/serverUser!GetAddressData.action", params, this, true, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_select_address_dialog_save_btn:
			Message msg = new Message();
			msg.what = SELECT_ADDRESS;
			// Joins the three picks with hyphens, so 湖北, 武汉 and 洪山区 become 湖北-武汉-洪山区; the dialog
			// dismisses after handing the string to the Handler.
			String addressStr = prinStr + "-" + cityStr + "-" + areaStr;
			msg.obj = addressStr;
			handler.sendMessage(msg);
			this.dismiss();
			break;

		default:
			break;
		}

	}

	@Override
	public void onSuccess(String result, int requestFlag) {
		switch (requestFlag) {
		case 1:
			BaseAddress addressModel = JSON.parseObject(result, BaseAddress.class);
			// Only a code of "0" is handled. Province names replace the current list only when the
			// response holds at least one province; otherwise the existing names stay.
			if (addressModel.getCode().equals("0")) {
				prinsList = addressModel.getProvinceList();
				if (prinsList != null && prinsList.size() > 0) {
					prinList.clear();
					for (int i = 0; i < prinsList.size(); i++) {
						prinList.add(prinsList.get(i).getProvinceName());
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(Request request, Exception exception, int requestFlag) {
	}
}
