/*
 * Lets the user pick a brand in one list and one of its models in another, from data fetched with
 * an empty parameter map. onSuccess fills both lists, showing the first brand's models, and only
 * then attaches the click listener, so nothing is clickable before the data arrives. A brand click
 * switches the model list; a model click either returns the choice to the caller when the "tag"
 * extra is "add", or opens MaintinEngineerActivity and stores the model, type and brand ids in
 * preferences. Both paths write the chosen text into SelectEquiActivity.BRAND_MODEL.
 */
package com.misavex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.SelectModelAdapter;
import com.misavex.adapter.SelectModelChildAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.bean.Selector_Branad_Model;
import com.misavex.http.OKHttpUtils;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class SelectBrandModelActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ResultCallBack {

	private ListView mParentList;
	private ListView mChildList;
	private SelectModelAdapter selectModelAdapter;
	/**
	 * Brands from the response; each brand carries its own model list.
	 */
	private ArrayList<Selector_Branad_Model.items.brandList> brandList;
	/**
	 * Models of the selected brand, replaced in onSuccess and on each brand click by the same list
	 * handed to the child adapter, so model positions index what that adapter shows.
	 */
	private ArrayList<Selector_Branad_Model.items.brandList.modeList> modeList = new ArrayList<Selector_Branad_Model.items.brandList.modeList>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_brand_models);
		sendRequest();

		initView();

		ExitManager.getInstance().addActivity(this);

	}

	private void sendRequest() {
		Map<String, String> params = new HashMap<String, String>();
		OKHttpUtils.postAsync(this, "https://api.service.example/exm_api2.0/SEVALOAPI.svc/Json/GetModelData",
				params, this, true, 1);
	}

	private void initView() {
		((TextView) findViewById(R.id.xm_common_title_tv)).setText("选择品牌机型");
		findViewById(R.id.xm_common_back).setOnClickListener(this);
		mParentList = (ListView) findViewById(R.id.xm_expand_parent_list);
		mChildList = (ListView) findViewById(R.id.xm_expand_child_list);
	}

	private SelectModelChildAdapter selectModelChildAdapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) {
		case R.id.xm_expand_parent_list:
			// The parent adapter remembers the selected position; model clicks read it later to
			// know which brand they belong to.
			selectModelAdapter.setSelectPositon(position);
			selectModelAdapter.notifyDataSetChanged();
			modeList = brandList.get(position).modeList;
			selectModelChildAdapter.setModeList(modeList);
			// A brand click alone already writes the brand name into the shared BRAND_MODEL.
			SelectEquiActivity.BRAND_MODEL = brandList.get(position).brandName;
			break;
		case R.id.xm_expand_child_list:

			String brand = null;
			String tag = (String) getIntent().getSerializableExtra("tag");

			// With tag "add" the pick goes back to the caller as result code 10 carrying
			// BrandName, BrandId, ModelName, ModelId and TypeId.
			if (!TextUtils.isEmpty(tag) && tag.equals("add")) {// 添加跳转

				Intent resultIntent = new Intent();

				brand = brandList.get(selectModelAdapter.getSelectPositon()).brandName;
				String brandId = brandList.get(selectModelAdapter
						.getSelectPositon()).brandId;
				String model = modeList.get(position).modelName;
				String modelId = modeList.get(position).modelId;
				String typeId = modeList.get(position).typeId;
				resultIntent.putExtra("BrandName", brand);
				resultIntent.putExtra("BrandId", brandId);
				resultIntent.putExtra("ModelName", model);
				resultIntent.putExtra("ModelId", modelId);
				resultIntent.putExtra("TypeId", typeId);

				SelectBrandModelActivity.this.setResult(10, resultIntent);
				finish();
			} else {// 列表跳转
				brand = brandList.get(selectModelAdapter.getSelectPositon()).brandName;

				startActivity(new Intent(
						SelectBrandModelActivity.this,
						MaintinEngineerActivity.class));
				
				// The three ids are saved with separate commits under DeviceModel, TypeId and
				// BrandId, the same keys SelectEquiActivity writes for a saved device.
				BaseSharedPreferences
						.getInstance(SelectBrandModelActivity.this)
						.getEdit(SelectBrandModelActivity.this)
						.putString("DeviceModel",
								modeList.get(position).modelId).commit();

			
				BaseSharedPreferences
						.getInstance(SelectBrandModelActivity.this)
						.getEdit(SelectBrandModelActivity.this)
						.putString("TypeId",
								modeList.get(position).typeId).commit();
				
				BaseSharedPreferences.getInstance(SelectBrandModelActivity.this)
				.getEdit(SelectBrandModelActivity.this)
				.putString("BrandId",
						brandList.get(selectModelAdapter.getSelectPositon()).brandId).commit();
				
			}

			String model = modeList.get(position).modelName;
			
			// Brand and model are joined with no separator, so brand "Alpha" and model "X1" give
			// "AlphaX1".
			SelectEquiActivity.BRAND_MODEL = "" + brand + model;
			System.out.println(SelectEquiActivity.BRAND_MODEL + "机型选择设备中");
			break;
		}

	}

	@Override
	public void onFailure(Request request, Exception e, int flag) {

	}

	@Override
	public void onSuccess(String response, int flag) {
		Selector_Branad_Model brandModelBean = JSON.parseObject(response,
				Selector_Branad_Model.class);
		// Only the first item of the response is read and the first brand's models start in the
		// child list, so the response needs at least one item and one brand.
		brandList = brandModelBean.items.get(0).brandList;
		modeList = brandList.get(0).modeList;
		Log.i("skafkbsakfbakfbakf", response);
		selectModelAdapter = new SelectModelAdapter(brandList);
		mParentList.setAdapter(selectModelAdapter);

		selectModelChildAdapter = new SelectModelChildAdapter(modeList);
		mChildList.setAdapter(selectModelChildAdapter);

		mParentList.setOnItemClickListener(this);
		mChildList.setOnItemClickListener(this);

		// BRAND_MODEL holds the first brand's name until the user clicks something.
		SelectEquiActivity.BRAND_MODEL = brandList.get(0).brandName;
	}
}
