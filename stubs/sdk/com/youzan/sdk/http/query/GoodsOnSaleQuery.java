// Stand-in for the Youzan shop SDK's GoodsOnSaleQuery: the shop's server can't be had, so the
// goods on sale are asked of the backend stand-in named by the system property "misavex.server":
// a form POST of the query's parameters (page_no, page_size) to <server>/youzan/GoodsOnSale, whose
// reply {"code":"1","msg":"","total_results":N,"items":[...]} becomes a GoodsListModel. Without
// that setting, or on any failure, the query reports onFailed. Answers come on the main thread.
package com.youzan.sdk.http.query;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youzan.sdk.http.engine.OnQuery;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.model.goods.GoodsListModel;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GoodsOnSaleQuery {
	private static OkHttpClient client;

	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public GoodsOnSaleQuery put(String key, int value) {
		params.put(key, String.valueOf(value));
		return this;
	}

	public void post(final OnQuery<GoodsListModel> onQuery) {
		String server = System.getProperty("misavex.server");
		if (server == null || server.length() == 0) {
			failed(onQuery, "商城服务不可用");
			return;
		}
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			body.add(e.getKey(), e.getValue());
		}
		Request request;
		try {
			request = new Request.Builder().url(server + "/youzan/GoodsOnSale").post(body.build()).build();
		} catch (IllegalArgumentException e) {
			failed(onQuery, "商城服务地址有误");
			return;
		}
		Call call = getClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				failed(onQuery, "网络请求失败");
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String text = response.body().string();
				final GoodsListModel data;
				try {
					JSONObject reply = JSON.parseObject(text);
					if (!"1".equals(reply.getString("code"))) {
						String msg = reply.getString("msg");
						failed(onQuery, msg == null || msg.length() == 0 ? "获取商品失败" : msg);
						return;
					}
					data = reply.toJavaObject(GoodsListModel.class);
				} catch (RuntimeException e) {
					failed(onQuery, "获取商品失败");
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						onQuery.onSuccess(data);
					}
				});
			}
		});
	}

	private void failed(final OnQuery<GoodsListModel> onQuery, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onQuery.onFailed(new QueryError(msg));
			}
		});
	}

	private static synchronized OkHttpClient getClient() {
		if (client == null) {
			client = new OkHttpClient();
		}
		return client;
	}
}
