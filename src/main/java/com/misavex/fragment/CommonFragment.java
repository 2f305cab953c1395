/*
 * Shows a two-pane product picker: a parent list of categories and a child list of the selected
 * category's products. maintinType picks one of two lists cached on XMApplication (1 for the
 * maintain list, anything else for the independent one), and it is also the request flag, so
 * onSuccess tag 1 or 2 decides which cache a response fills. initData reuses the cache only when
 * the activity's suId matches MaintainActivity.maintintSuId and isBrandModel is set; otherwise
 * loadProductData fetches the list. Adapters are rebuilt from the cache in initAdapter, and
 * changes in the child list are reported through the callback given to the constructor.
 */
package com.misavex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.activity.ConfirmOrderActivity;
import com.misavex.activity.MaintainActivity;
import com.misavex.activity.MaintinEngineerActivity;
import com.misavex.activity.application.XMApplication;
import com.misavex.adapter.MaintinChildAdapter;
import com.misavex.adapter.MaintinParentAdapter;
import com.misavex.bean.ProductDataBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.imp.OnDataChangeCallBack;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.view.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

@SuppressLint("ValidFragment")
public class CommonFragment extends Fragment implements AdapterView.OnItemClickListener, ResultCallBack {
	private View mCommonFragment;
	private ListView mCommonParentListView;
	private ListView mCommonChildListView;
	private LoadingDialog loadingDialog;
	private String suid;
	private OnDataChangeCallBack dataChangeCallBack;
	private int maintinType;
	private MaintinParentAdapter parentAdapter;
	private MaintinChildAdapter maintinChildAdapter;
   @SuppressLint("ValidFragment")
   public CommonFragment(int maintinType,OnDataChangeCallBack dataChangeCallBack) {
	this.dataChangeCallBack=dataChangeCallBack;
	this.maintinType=maintinType;
}
public CommonFragment() {
	
}
@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 获取Activity传递过来的
		suid = getActivity().getIntent().getStringExtra("suId");
		mCommonFragment = inflater.inflate(R.layout.xm_product_models, container, false);
		loadingDialog = new LoadingDialog(getActivity());
		initView();
		// initView must run first because initData can reach setlistData, which uses both list
		// views.
		initData();
		return mCommonFragment;
	}
	private void initData() {
		// 判断是否手动选择了品牌型号
		if (suid.equals(MaintainActivity.maintintSuId)) {
			if (MaintainActivity.isBrandModel) {
				// Even with a matching suId and a manual brand choice, an empty cache for this
				// list kind still forces a request.
				if ((maintinType == 1 ? XMApplication.getMaintinParentItems() : XMApplication.getIndependentParentItems()).isEmpty()) {
					loadProductData();
				} else {
					if (maintinType == 1) {
						initAdapter(XMApplication.getMaintinParentItems());
					} else {
						initAdapter(XMApplication.getIndependentParentItems());
					}
				}
			} else {
				loadProductData();
			}
		} else {
			loadProductData();
		}
	}
   //获取产品列表数据
	private void loadProductData() {
		// The dialog shown here is dismissed in onSuccess or onFailure.
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("categoryId", "");
		params.put("provinceId", getActivity().getIntent().getStringExtra("Province"));
		params.put("deviceModel", BaseSharedPreferences.getInstance(getActivity())
				.getSP().getString("DeviceModel", ""));
		// categoryType and the request flag both carry maintinType, so the response is routed back
		// by list kind.
		params.put("categoryType",maintinType+"");
		params.put("areaCode",MaintinEngineerActivity.areaCode);
		OKHttpUtils.postAsync(getActivity(), "https://api.repair.example/exm_api2.0/SEVALOAPI.svc/Json/ProductList", params, this,
				false, maintinType);
	}

	private void initView() {
		mCommonParentListView = (ListView) mCommonFragment.findViewById(R.id.xm_product_parent_list);
		mCommonChildListView = (ListView) mCommonFragment.findViewById(R.id.xm_product_child_list);
		mCommonParentListView.setOnItemClickListener(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.xm_product_parent_list:
			// Marks the tapped category and swaps the child list to that category's products, read
			// from the same cache the parent adapter was built from.
			parentAdapter.setSelectPositon(position);
			parentAdapter.notifyDataSetChanged();
			if (maintinType==1) {
				maintinChildAdapter
				.setProductLists(XMApplication.getMaintinParentItems().get(position).productList);
			}else {
				maintinChildAdapter
				.setProductLists(XMApplication.getIndependentParentItems().get(position).productList);
			}
			
			break;
        default:
	    break;
      }
	}
	/**
	 * 提交订单后，重新加载产品列表
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Only the fragment whose maintinType is not 1 clears isCommit, so a type-1 fragment that
		// resumes first reloads and still leaves the flag set for the other.
		if (ConfirmOrderActivity.isCommit) {
			loadProductData();
			if (maintinType!=1) {
				ConfirmOrderActivity.isCommit=false;
			}
		}
	}
	
	/**
	 * Sets defaultNum on every cached product whose productId equals id and refreshes the child
	 * list for each match; with no match nothing changes.
	 */
	public void updataListData(String id, String number) {
		List<ProductDataBean.Item> mItems = null;
		if (maintinType == 1) {
			mItems=  XMApplication.getMaintinParentItems();
		}else {
			mItems=  XMApplication.getIndependentParentItems();
		}
		for (int i = 0; i < mItems.size(); i++) {
			for (int j = 0; j < mItems.get(i).productList.size(); j++) {
				// 匹配到了要更新的产品gai变数量
				if (id.equals(mItems.get(i).productList.get(j).productId)) {
					
					mItems.get(i).productList.get(j).defaultNum = number;
					maintinChildAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onSuccess(String response, int tag) {
		// Only a type-2 fragment records the suId here, and initData later compares it to decide
		// whether the cache can be reused.
		if (maintinType == 2) {
			MaintainActivity.maintintSuId=suid;
		}
		switch (tag) {
		case 1:
			System.out.println("产品列表" + maintinType + response.toString());
			ProductDataBean maintinProductBean = JSON.parseObject(response, ProductDataBean.class);
			// An empty items list leaves the previous cache and adapters as they were.
			if (!maintinProductBean.items.isEmpty() && maintinProductBean.items.size() != 0) {
				XMApplication.setMaintinParentItems(maintinProductBean.items);
				initAdapter(XMApplication.getMaintinParentItems());
			}
			break;
         case 2:
        	 System.out.println("产品列表" + maintinType + response.toString());
			ProductDataBean independentProductBean = JSON.parseObject(response, ProductDataBean.class);
			if (!independentProductBean.items.isEmpty() && independentProductBean.items.size() != 0) {
				XMApplication.setIndependentParentItems(independentProductBean.items);
				initAdapter(XMApplication.getIndependentParentItems());
			}
	    break;
       }
		// The dialog is dismissed whatever the tag.
		loadingDialog.dismiss();
	}

	@Override
	public void onFailure(Request request, Exception e, int tag) {
		// Clearing the recorded suId makes the next initData request fresh data instead of reusing
		// the cache.
		MaintainActivity.maintintSuId="";
		System.out.println(e.toString());
		loadingDialog.dismiss();
	}

	/**
	 * 初始化适配器
	 * 
	 * @param mItems
	 */
	private void initAdapter(List<ProductDataBean.Item> mItems) {
	    // The child list starts with the first category's products, so mItems must not be empty;
	    // both callers check this first.
	    maintinChildAdapter = new MaintinChildAdapter(mItems.get(0).productList);
	    parentAdapter = new MaintinParentAdapter(mItems);
		setlistData();
		
	}

	

	/**
	 * 设置适配器
	 */
	private void setlistData() {
		mCommonParentListView.setAdapter(parentAdapter);
		mCommonChildListView.setAdapter(maintinChildAdapter);
		// The change callback is attached after each rebuild because initAdapter creates a new
		// child adapter every time.
		maintinChildAdapter.setOnDataChangeListener(dataChangeCallBack);
	}
}
