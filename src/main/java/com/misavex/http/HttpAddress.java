/*
 * Holds the app's fixed server addresses and shared constant values in one place. Most endpoints
 * are formed by appending a service path to LOGIN_IP, while a few are written out in full or name
 * other hosts. The rest are the SharedPreferences file name and key names, version strings, fixed
 * request values such as the form content type, and one mutable flag. Every member except
 * IS_REFRESH is a static final String set from a constant expression, so the compiler folds it
 * into the classes that use it, and those classes keep the folded text until they are recompiled.
 */
package com.misavex.http;

/**
 * Only static members; it is used through the class name and holds no per-instance state.
 */
public class HttpAddress {

    /**
     * Base prefix ending in a slash; every constant formed as LOGIN_IP plus a path follows any
     * change made here.
     */
    public static final String LOGIN_IP = "https://api.backend.example/app_api2.0/";

    /**
     * 关于我们
     */
    public static final String EX_DETAIL = "https://api.backend.example/app_api2.0/information/exDetail";
    /**
     * 分享
     */
    public static final String GET_SHARE = "https://api.backend.example/app_api2.0/information/getShare";

    /**
     * 资讯
     */
    public static final String INFORMATION_LIST = "https://api.backend.example/app_api2.0/AppPage/informationList.jsp";

    /**
     * 保险跳转网页
     */
    public static final String ADD_INSURANCE = "http://insurance.partner.example/gxbweixinouter/horse/html/my/turnTo.html";

    /**
     * 获取验证码
     */
    public static final String GET_CODE = LOGIN_IP + "SEVALOAPI.svc/Json/RegisterVerify";

    /**
     * 登陆
     */
    public static final String USER_LOGIN = LOGIN_IP + "SEVALOAPI.svc/Json/UserLogging";
    /**
     * 用户退出
     */
    public static final String LOGIN_OUT = HttpAddress.LOGIN_IP + "SEVALOAPI.svc/Json/UserLoginOut";


    /**
     * 注册
     */
    public static final String GET_REGISTER = LOGIN_IP + "SEVALOAPI.svc/Json/RegisterSubmit";

    /**
     * 获取验证码校验
     */
    public static final String CHECK_CAPTCHA = LOGIN_IP + "SEVALOAPI.svc/Json/CheckCode";
    /**
     * 忘记密码
     */
    public static final String PASS_FORGET = LOGIN_IP + "SEVALOAPI.svc/Json/ResetPassword";

    /**
     * 获取验证码
     */
    public static final String PASS_FORGET_CODE = LOGIN_IP + "SEVALOAPI.svc/Json/RetrievePassword";

    /**
     * Formed like its neighbours: LOGIN_IP, then the service segment, then the operation name.
     */
    public static final String BUG_DES = LOGIN_IP + "SEVALOAPI.svc/Json/GetFaultTagList";

    /**
     * 车型选择
     */
    public static final String SELECTOR_BRAND = LOGIN_IP + "SEVALOAPI.svc/Json/GetModelData";

    /**
     * 产品集合展示
     */
    public static final String PRUDUCTLIST = LOGIN_IP + "SEVALOAPI.svc/Json/ProductList";
    /**
     * 产品详情H5
     */
    public static final String PROEUCT_DETAIL = LOGIN_IP + "AppPage/productdetails.html";
    /**
     * 选购产品
     */

    public static final String COMMODITY_PROMOTION = LOGIN_IP + "SEVALOAPI.svc/Json/CommodityPromotion";
    /**
     * 返回推广屏幕数据
     **/
    public static final String INXDEA_DVERTISEMENT = LOGIN_IP + "SEVALOAPI.svc/Json/InxdeaDvertisement";
    /**
     * 检测版本
     **/
    public static final String CHECK_VERSION = LOGIN_IP + "SEVALOAPI.svc/Json/GetSoftwareUpgrading";
    /**
     * 设备列表
     **/
    public static final String USER_EQUIPMENT = LOGIN_IP + "SEVALOAPI.svc/Json/UserModelList";
    /**
     * 添加设备
     **/
    public static final String ADD_DEVICE = LOGIN_IP + "SEVALOAPI.svc/Json/UserAddModel";
    /**
     * 个人信息
     **/
    public static final String USER_DETAIL = LOGIN_IP + "SEVALOAPI.svc/Json/GetUserData";
    /**
     * 提交订单
     **/
    public static final String COMMIT_ORDER = LOGIN_IP + "SEVALOAPI.svc/Json/CommodityPromotion";
    /**
     * 个人信息修改
     **/
    public static final String USER_UPDATE = LOGIN_IP + "SEVALOAPI.svc/Json/UpLoadFilesConsumerUserHeadImg";
    /**
     * 提交修修单号
     **/
    public static final String COMMITMAINTINORDER = LOGIN_IP + "SEVALOAPI.svc/Json/SubmitMaintenance";
    /**
     * 公共字段的SharedPreferences
     */
    public static final String SP_NAME = "MISAVEX";

    /**
     * Token
     */
    public static final String TOKEN = "TOKEN";

    /**
     * A preference key name, like TOKEN and S_UID; it names an entry and holds no value of its
     * own.
     */
    public static final String IS_FIRST_LOGIN = "IS_FIRST_LOGIN";

    /**
     * 用户ID
     */
    public static final String S_UID = "S_UID";
    /**
     * 合作伙伴
     */
    public static final String PARTNERSHIP = LOGIN_IP + "SEVALOAPI.svc/Json/ServiceStaffList";

    /**
     * 获取维修类型标签
     */
    public static final String SERVER_LABLE = LOGIN_IP + "SEVALOAPI.svc/Json/GetServerLabelLsit";

    /**
     * 用户地址接口
     */
    public static final String ADDRESS_BASE = "https://api.backend.example/app_api2.0/appUser/serverUser!GetAddressData.action";

    /**
     * 默认地址
     */
    public static final String USER_ADDRESS_DEFAULT = LOGIN_IP + "SEVALOAPI.svc/Json/UserAddressDefault";

    /**
     * 修改密码
     */
    public static final String CHANGE_PASS = LOGIN_IP + "SEVALOAPI.svc/Json/UserUpdatePassword";
    /**
     * 默认产品
     */
    public static final String DEFAULT_PACKGE = LOGIN_IP + "SEVALOAPI.svc/Json/ProductDefault";

    /**
     * 订单列表
     */
    public static final String ORDER_LIST = LOGIN_IP + "SEVALOAPI.svc/Json/GetOrderList";

    /**
     * 订单详情
     */
    public static final String ORDER_DETAIL = LOGIN_IP + "SEVALOAPI.svc/Json/OrderDetails";

    /**
     * 工程师详情
     */
    public static final String ENGNEERDETAILS = LOGIN_IP + "SEVALOAPI.svc/Json/ServiceDetail";

    /**
     * 取消订单
     */
    public static final String ORDER_CANCEL = LOGIN_IP + "SEVALOAPI.svc/Json/CancelOrder";

    /**
     * 确认订单
     */
    public static final String ORDER_SURE = LOGIN_IP + "SEVALOAPI.svc/Json/VerifyOrder";
    /**
     * 订单评价
     */
    public static final String ORDER_COMMENT = LOGIN_IP + "SEVALOAPI.svc/Json/OrderEvaluate";
    /**
     * Both payment notification paths are joined onto LOGIN_IP, so they move with the base prefix.
     */
    public static final String WX_PAY = LOGIN_IP + "SEVALOAPI.svc/Json/WeixinPayNotify";
    public static final String ZF_PAY = LOGIN_IP + "/SEVALOAPI.svc/Json/AliPayNotify";

    /**
     * Address endpoints are full addresses ready to post to and need no further path.
     */
    public static final String ADDRESS_ADD = LOGIN_IP + "SEVALOAPI.svc/Json/UserAddAddress";
    /**
     * Formed like ADDRESS_ADD, from LOGIN_IP and a service path.
     */
    public static final String ADDRESS_DELETE = LOGIN_IP + "SEVALOAPI.svc/Json/UserUpAddress";

    /**
     * Listing endpoint for addresses, joined onto the same base as the add and update paths.
     */
    public static final String ADDRESS_LIST = LOGIN_IP + "SEVALOAPI.svc/Json/UserAddressList";
    /**
     * Same path as USER_EQUIPMENT, so both constants reach one endpoint.
     */
    public static final String DEVICE_LIST = LOGIN_IP + "SEVALOAPI.svc/Json/UserModelList";

    /**
     * Formed from LOGIN_IP like DEVICE_LIST, so both change together with the base.
     */
    public static final String DELETE_DEVICE = LOGIN_IP + "SEVALOAPI.svc/Json/UserDeleteModel";

    /**
     * Another notification path joined onto LOGIN_IP.
     */
    public static final String SCENE_PAY = LOGIN_IP + "SEVALOAPI.svc/Json/OffinePayNotify";

    /**
     * Joined onto LOGIN_IP like the other service calls.
     */
    public static final String INVITE_CODE = LOGIN_IP + "SEVALOAPI.svc/Json/GetUserInviteCode";

    /**
     * 建议
     */
    public static final String SUGGEST = LOGIN_IP + "SEVALOAPI.svc/Json/ComplainCommit";

    /**
     * Written out in full rather than formed from LOGIN_IP, as are EX_DETAIL, GET_SHARE,
     * INFORMATION_LIST and ADDRESS_BASE, so a change to LOGIN_IP does not reach these.
     */
    public static final String INTEGRALEXPLAN = "https://api.backend.example/app_api2.0/html5/pointDesc.jsp";

    /**
     * 积分兑换
     */
    public static final String GET_INTEGRAL_LISR = LOGIN_IP + "SEVALOAPI.svc/Json/getActivityItemsList";

    /**
     * 验证车辆
     */
    public static final String VERIFYCAR = LOGIN_IP + "SEVALOAPI.svc/Json/VerifyCart";
    /**
     * 积分签到
     */
    public static final String INTEGRAL_SIGN = LOGIN_IP + "SEVALOAPI.svc/Json/UserSign";
    /**
     * 积分
     */
    public static final String USER_GETINTEGRAL = LOGIN_IP + "SEVALOAPI.svc/Json/UserGetIntegral";
    /**
     * 获取积分详情
     */
    public static final String GET_INTEGRAL_DETAILS = LOGIN_IP + "SEVALOAPI.svc/Json/getIntegralDetail";
    /**
     * 获取积分兑换
     */
    public static final String GETINTEGRALEXCHANGE = LOGIN_IP + "SEVALOAPI.svc/Json/GetActivityItemsList";
    /**
     * 评论
     */
    public static final String GETCOMMENTS = LOGIN_IP + "SEVALOAPI.svc/Json/GetServerEvaluate";
    /**
     * 兑换详情
     */
    public static final String MYEXCHANGE = LOGIN_IP + "SEVALOAPI.svc/Json/getItemList";

    /**
     * 获取服务类型
     */
    public static final String GETSERVICETYPE = LOGIN_IP + "SEVALOAPI.svc/Json/GetMolesList";


    /**
     * 图片服务地址
     */
    public static final String IMG_SERVICE_URL = "";

    /**
     * Formed from LOGIN_IP, unlike NEED_CERTIFICATES below.
     */
    public static final String NEED_INSURANCE = LOGIN_IP + "SEVALOAPI.svc/Json/AddInsurance";
    /**
     * Root of a separate host, not derived from LOGIN_IP.
     */
    public static final String NEED_CERTIFICATES = "http://certificates.partner.example";


    /**
     * 内部版本号
     */
    public static final String INNER_VERSION = "1.0.1";

    /**
     * 版本号
     */
    public static final String VERSION = "1.0";

    /**
     * Fixed text, not read from the device at runtime, so anything that uses it sends the same
     * value on every install.
     */
    public static final String PHONE_AGENT = "en-en/ZTEX850/android2.1/320X480/11111111111111";


    /**
     * A constant, not a measured network state.
     */
    public static final String NET_MODE = "WIFI";

    /**
     * Declares a form-encoded body in UTF-8; under it, non-ASCII values such as Chinese text are
     * sent as percent-encoded UTF-8 bytes.
     */
    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded;charset=utf-8";


    /**
     * Fixed value built into the app rather than read from the device.
     */
    public static final String MSISDN = "447700900123";
    /**
     * The only non-final member: a static int that any class can change, shared by the whole
     * process and set back to 100 only when the class is loaded again.
     */
    public static int IS_REFRESH = 100;

}
