/*
 * Builds the form parameter map for each backend call. Every public method goes through params,
 * which pairs up its varargs into a new HashMap, so each call returns a separate map the caller
 * can change. Both address builders share one field set through address. The class keeps no state,
 * so one instance can build any number of requests.
 */
package com.misavex.http;

import java.util.HashMap;
import java.util.Map;

import com.misavex.bean.MyAddressModel;

/**
 * 各接口的请求参数。每个方法把参数按名放进一个Map，OKHttpUtils把每一项作为表单字段发送，
 * 再加上字段jsonData（整个Map的JSON）。键名与后台读取的字段名一致；null按空串发送。
 */
public class RequestParams {

	/**
	 * There are no fields to set; an instance exists only to call the builders.
	 */
	public RequestParams() {
	}

	/** 按“键, 值, 键, 值…”的顺序组成参数表 */
	private Map<String, String> params(String... keyValues) {
		// HashMap, so iterating the fields does not follow the order the keys were given in.
		Map<String, String> map = new HashMap<String, String>();
		// Arguments are read two at a time, and i + 1 < length stops before a trailing key that
		// has no value, so an odd count drops the last key. Example: ("a", "1", "b") gives {a=1}.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			// A repeated key keeps the later value, and a null key is stored as the HashMap null
			// key.
			map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		return map;
	}

	/** 地址的各字段 */
	private Map<String, String> address(String uid, String token, MyAddressModel model) {
		// Every value comes straight from a model getter, so a null model throws
		// NullPointerException here; getters that return null become empty strings through params.
		return params("uid", uid, "token", token, "csid", model.getCsid(), "linkman", model.getLinkman(),
				"linkphone", model.getLinkphone(), "provinceName", model.getProvinceName(),
				"cityName", model.getCityName(), "districtName", model.getDistrictName(),
				"detail", model.getDetail(), "addressabb", model.getAddressabb(),
				"longitude", model.getLongitude(), "latitude", model.getLatitude(),
				"isDefault", model.getIsDefault());
	}

	/** 检查版本更新 */
	public Map<String, String> checkVersion() {
		// An empty vararg array skips the loop and gives an empty map.
		return params();
	}

	/** 获取验证码（注册、找回密码） */
	public Map<String, String> getCode(String phone) {
		return params("phone", phone);
	}

	/** 校验找回密码的验证码 */
	public Map<String, String> checkCode(String phone, String captcha) {
		return params("phone", phone, "captcha", captcha);
	}

	/** 找回密码：设置新密码 */
	public Map<String, String> forgetPass(String phone, String password, String againPassword) {
		return params("phone", phone, "password", password, "againPassword", againPassword);
	}

	/** 登录 */
	public Map<String, String> login(String phone, String password, String ip, String udid) {
		return params("phone", phone, "password", password, "ip", ip, "udid", udid);
	}

	/** 注册 */
	public Map<String, String> register(String phone, String inviteCode, String password, String udid, String ip,
			String captcha) {
		// udid comes before ip in this call but after it in the parameter list; only the pairing
		// of key and value matters in a map.
		return params("phone", phone, "inviteCode", inviteCode, "password", password, "udid", udid, "ip", ip,
				"captcha", captcha);
	}

	/** 退出登录 */
	public Map<String, String> loginOut(String uid, String token) {
		return params("uid", uid, "token", token);
	}

	/** 修改密码 */
	public Map<String, String> changePass(String uid, String token, String newPassword, String againPassword,
			String oldPassword) {
		return params("uid", uid, "token", token, "newPassword", newPassword, "againPassword", againPassword,
				"oldPassword", oldPassword);
	}

	/** 个人信息 */
	public Map<String, String> userDetail(String uid, String token) {
		return params("uid", uid, "token", token);
	}

	/** 邀请码 */
	public Map<String, String> inviteCode(String uid, String token) {
		return params("uid", uid, "token", token);
	}

	/** 意见反馈 */
	public Map<String, String> suggest(String uid, String token, String content) {
		return params("uid", uid, "token", token, "content", content);
	}

	/** 我要保险 */
	public Map<String, String> addInsurance(String uid, String token, String name, String phone, String model,
			String year, String machineNumber, String remark) {
		return params("uid", uid, "token", token, "name", name, "phone", phone, "model", model, "year", year,
				"machineNumber", machineNumber, "remark", remark);
	}

	/** 首页热门商品 */
	public Map<String, String> commodityPromotion(String page, String pageSize) {
		// page and pageSize are sent exactly as passed; no defaults are applied here.
		return params("page", page, "pageSize", pageSize);
	}

	/** 资讯分享内容 */
	public Map<String, String> getShare(String id) {
		return params("id", id);
	}

	/** 领取积分，type：3每日登录，7分享 */
	public Map<String, String> userGetIntegral(String uid, String token, String type) {
		return params("uid", uid, "token", token, "type", type);
	}

	/** 签到 */
	public Map<String, String> getIntegral(String uid, String token) {
		return params("uid", uid, "token", token);
	}

	/** 积分明细，type：0获取，1消费，其他为全部 */
	public Map<String, String> integralDetails(String uid, String token, String type, String page, String pageSize) {
		// type is passed through unchanged, so a value outside the listed ones still reaches the
		// request.
		return params("uid", uid, "token", token, "type", type, "page", page, "pageSize", pageSize);
	}

	/** 积分兑换商品，orderType：0按积分，1按人气；sort：0升序，1降序 */
	public Map<String, String> getIntegralList(String uid, String token, String orderType, String sort, String page,
			String pageSize) {
		return params("uid", uid, "token", token, "orderType", orderType, "sort", sort, "page", page,
				"pageSize", pageSize);
	}

	/** 我的兑换 */
	public Map<String, String> getMyExchange(String uid, String token, String page, String pageSize) {
		return params("uid", uid, "token", token, "page", page, "pageSize", pageSize);
	}

	/** 选择设备：我的设备 */
	public Map<String, String> getEquipment(String uid, String token) {
		return params("uid", uid, "token", token);
	}

	/** 我的设备列表 */
	public Map<String, String> getDeviceList(String uid, String token) {
		return params("uid", uid, "token", token);
	}

	/** 添加设备 */
	public Map<String, String> addDevice(String uid, String type, String token, String typeId, String brandId,
			String modelId, String vinno) {
		// type is the second parameter here, between uid and token, unlike the usual uid and token
		// lead-in.
		return params("uid", uid, "type", type, "token", token, "typeId", typeId, "brandId", brandId,
				"modelId", modelId, "vinno", vinno);
	}

	/** 删除设备 */
	public Map<String, String> deleteDevice(String uid, String token, String deviceId) {
		return params("uid", uid, "token", token, "deviceId", deviceId);
	}

	/** 故障描述标签 */
	public Map<String, String> bugDes(String uid, String token) {
		return params("uid", uid, "token", token);
	}

	/** 订单列表，orderType：1保养，2维修 */
	public Map<String, String> getOrderList(String uid, String token, String orderType, String page, String pageSize) {
		return params("uid", uid, "token", token, "orderType", orderType, "page", page, "pageSize", pageSize);
	}

	/** 订单详情 */
	public Map<String, String> orderDetail(String uid, String token, String orderId) {
		return params("uid", uid, "token", token, "orderId", orderId);
	}

	/** 取消订单 */
	public Map<String, String> cancelOrder(String uid, String token, String orderId) {
		return params("uid", uid, "token", token, "orderId", orderId);
	}

	/** 确认服务 */
	public Map<String, String> sureService(String uid, String token, String orderId) {
		return params("uid", uid, "token", token, "orderId", orderId);
	}

	/** 支付（微信、支付宝、现场支付共用） */
	public Map<String, String> wxPay(String uid, String token, String orderId) {
		// The same three fields are used for every payment channel; the channel itself is not one
		// of the parameters.
		return params("uid", uid, "token", token, "orderId", orderId);
	}

	/** 评价标签 */
	public Map<String, String> serverLable(String uid, String token) {
		return params("uid", uid, "token", token);
	}

	/** 评价订单，slids为逗号分隔的标签id */
	public Map<String, String> commentOrder(String uid, String token, String orderId, String grade, String evaluate,
			String slids) {
		return params("uid", uid, "token", token, "orderId", orderId, "grade", grade, "evaluate", evaluate,
				"slids", slids);
	}

	/** 默认服务地址 */
	public Map<String, String> userAddressDefault(String uid, String token) {
		return params("uid", uid, "token", token);
	}

	/** 地址列表 */
	public Map<String, String> getAddressList(String uid, String token, String page, String pageSize) {
		return params("uid", uid, "token", token, "page", page, "pageSize", pageSize);
	}

	/** 添加地址 */
	public Map<String, String> addAddress(String uid, String token, MyAddressModel model) {
		// Same fields as the edit request, but without type.
		return address(uid, token, model);
	}

	/** 修改地址，type为"3" */
	public Map<String, String> editAddress(String uid, String token, MyAddressModel model, String type) {
		// address returns a new HashMap, so adding type here leaves every other request untouched.
		Map<String, String> map = address(uid, token, model);
		// put bypasses params, so the null-to-empty rule is applied again here by hand.
		map.put("type", type == null ? "" : type);
		return map;
	}

	/** 删除地址（type"2"）或设为默认地址（type"1"） */
	public Map<String, String> deleteAddress(String uid, String token, String csid, String type) {
		// Only the address id is sent here, not the full field set that the add and edit requests
		// send.
		return params("uid", uid, "token", token, "csid", csid, "type", type);
	}

	/** 省市区数据 */
	public Map<String, String> getBaseAddress(String uid, String token) {
		return params("uid", uid, "token", token);
	}
}
