/*
 * Lists the devices saved for the logged-in user, loaded with the stored uid and token, and lets
 * the user pick one or add one through SelectBrandModelActivity. Picking a row opens
 * MaintinEngineerActivity, saves that device's model, type and brand ids to preferences and puts
 * the row text into BRAND_MODEL. An empty device list swaps the list for an empty-state layout.
 */
package com.misavex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.SelectAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.bean.ModelBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.view.ListViewToBottom;

import java.util.Map;

import okhttp3.Request;

public class SelectEquiActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ResultCallBack {

	/**
	 * Shared text of the chosen brand and model, written here and by SelectBrandModelActivity;
	 * being static, it outlives either screen.
	 */
	public static String BRAND_MODEL = "";
	private ListViewToBottom mSelectListView;
	private String uid;
	private String token;
	/**
	 * Parsed response whose items back the rows; it is set before the adapter exists, so it is
	 * present whenever a row can be clicked.
	 */
	private ModelBean modelBean;
	private LinearLayout linearNull;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_select_equi);
		uid = BaseSharedPreferences.getInstance(this).getsUid();
		token = BaseSharedPreferences.getInstance(this).getToken();
		sendRequest();
		initView();

		ExitManager.getInstance().addActivity(this);
	}

	private void sendRequest() {
		RequestParams requestParams = new RequestParams();
		Map<String, String> params = requestParams.getEquipment(uid, token);
		OKHttpUtils.postAsync(this,
				"https://api.service.example/exm_api2.0/SEVALOAPI.svc/Json/UserModelList",

		params, this, true, 1);
	}

	private void initView() {
		mSelectListView = (ListViewToBottom) findViewById(R.id.xm_select_listview);
		linearNull = (LinearLayout) findViewById(R.id.ll_devices_null);
		((TextView) findViewById(R.id.xm_common_title_tv)).setText("选择设备");
		mSelectListView.setOnItemClickListener(this);
		findViewById(R.id.xm_select_equi_bt).setOnClickListener(this);
		findViewById(R.id.xm_common_back).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		startActivity(new Intent(this, MaintinEngineerActivity.class));

		// The position indexes items directly, matching the adapter built from the same list.
		BaseSharedPreferences.getInstance(this).getEdit(this)
				.putString("DeviceModel", modelBean.items.get(position).modelId)
				.commit();
		BaseSharedPreferences.getInstance(this).getEdit(this)
				.putString("TypeId", modelBean.items.get(position).typeId)
				.commit();
		BaseSharedPreferences.getInstance(this).getEdit(this)
				.putString("BrandId", modelBean.items.get(position).brandId)
				.commit();

		// The label is read from the row view, so it is whatever text the adapter put there.
		SelectEquiActivity.BRAND_MODEL = ((TextView) view
				.findViewById(R.id.xm_select_equi_text)).getText().toString();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.xm_select_equi_bt:
			// Opened without the "tag" extra, so a model picked there goes on to
			// MaintinEngineerActivity instead of returning here.
			startActivity(new Intent(this, SelectBrandModelActivity.class));
			break;
		}
	}

	@Override
	public void onFailure(Request request, Exception e, int flag) {
	}

	@Override
	public void onSuccess(String response, int flag) {
		modelBean = JSON.parseObject(response, ModelBean.class);
		// Only code "1" fills the list; any other code leaves the screen unchanged.
		if (modelBean.getCode().equals("1")) {
			mSelectListView.setAdapter(new SelectAdapter(modelBean.items));
			if (modelBean.items.size()==0) {
				mSelectListView.setVisibility(View.GONE);
				linearNull.setVisibility(View.VISIBLE);
			}else {
				mSelectListView.setVisibility(View.VISIBLE);
				linearNull.setVisibility(View.GONE);
			}
		}
	}
}
