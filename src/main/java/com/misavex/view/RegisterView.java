/*
 * Builds the registration form by inflating a layout in initView and routing its clicks back to
 * this object, which is also the ResultCallBack for both network requests. The code button starts
 * a 60-second TimeCount and posts a code request tagged 1. The register button checks phone, code,
 * password and agreement before posting a register request tagged 2. onSuccess and onFailure
 * branch on that tag: tag 1 reports the sent code or resets the button, and tag 2 stores the
 * returned token, uid and credentials, sets a JPush alias and opens MyMainActivity.
 */
package com.misavex.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.misavex.MyMainActivity;
import com.misavex.R;
import com.misavex.activity.person.NegotiateActivity;
import com.misavex.bean.GetCodeBean;
import com.misavex.bean.RegisterBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ToastUtils;

import java.util.Map;
import java.util.Set;

import okhttp3.Request;

/**
 * 注册视图
 * */
public class RegisterView extends LinearLayout implements View.OnClickListener, ResultCallBack
{

	private EditText phoneEt;
	private TextView tipTv;
	private RelativeLayout codeLayout;
	private EditText codeEt;
	private Button codeBtn;
	private EditText passEt;
	private TextView invivationTv;
	private EditText invivationEt;
	private LinearLayout agreementLayout;
	private CheckBox agreementCheck;
	private Button registerBtn;
	// 协商
	private TextView agreementTv;
	/**
	 * Held as an Activity rather than a plain Context because onClick calls startActivity on it
	 * directly.
	 */
	private Activity context;
	private View registerView;
	// 手机号
	private String phoneStr;
	// 验证码
	private String codeStr;
	// 密码
	private String passStr;
	// 设备唯一标识符udid
	private String udidStr;
	/**
	 * A new timer is created on each valid code click before sendCodeRequest runs, so the tag-1
	 * callbacks find it already set.
	 */
	private TimeCount count;
	// 用户协议勾选值{ 1 同意实行，0不同意不实行}
	private String isAgree;

	public RegisterView(Activity context)
	{
		super(context);
		this.context = context;
		initView();
	}

	/** 获取视图 */
	public View getRegisterView()
	{
		return registerView;
	}

	private void initView()
	{
		// Inflated with a null root, so the form is not a child of this LinearLayout and the XML
		// root's layout_* attributes are dropped; callers must add the view from getRegisterView
		// to their own layout.
		registerView = LayoutInflater.from(context).inflate(R.layout.activity_login_include_register, null);
		// 电话
		phoneEt = (EditText) registerView.findViewById(R.id.actvity_login_register_phone_et);
		// 验证码 提示
		tipTv = (TextView) registerView.findViewById(R.id.actvity_login_register_code_tip_tv);
		codeLayout = (RelativeLayout) registerView.findViewById(R.id.actvity_login_register_code_layout);
		// 验证码
		codeEt = (EditText) registerView.findViewById(R.id.actvity_login_register_code_et);
		codeBtn = (Button) registerView.findViewById(R.id.actvity_login_register_code_btn);
		codeBtn.setOnClickListener(this);
		// 密码
		passEt = (EditText) registerView.findViewById(R.id.actvity_login_register_pass_et);
		// 邀请码 提示
		invivationTv = (TextView) registerView.findViewById(R.id.actvity_login_register_invivation_tv);
		// 邀请码
		invivationEt = (EditText) registerView.findViewById(R.id.actvity_login_register_invivation_et);
		// 用户协议
		agreementLayout = (LinearLayout) registerView.findViewById(R.id.actvity_login_register_agreement_layout);
		agreementCheck = (CheckBox) registerView.findViewById(R.id.actvity_login_register_agreement_check);
		registerBtn = (Button) registerView.findViewById(R.id.actvity_login_register_register_btn);
		agreementTv = (TextView) registerView.findViewById(R.id.actvity_login_register_agreement_tv);
		agreementTv.setOnClickListener(this);

		registerBtn.setOnClickListener(this);

		// Keeps isAgree as "1" or "0" in step with the checkbox after setup.
		agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					isAgree = "1";
				}
				else
				{
					isAgree = "0";
				}
			}
		});

		// The listener fires only on later changes, so the starting state is read here; without
		// this isAgree would stay null and isAgree.equals in onClick would throw.
		if (agreementCheck.isChecked())
		{
			isAgree = "1";
		}
		else
		{
			isAgree = "0";
		}
		// 设备号加随机数生成udid
		udidStr = AppUtil.getDeviceId(context) + AppUtil.nextInt(1, 10000);
	}

	@Override
	public void onClick(View v)
	{
		// Read on every click, including the agreement text, so phoneStr holds the number from the
		// most recent click; onSuccess later saves that value.
		phoneStr = phoneEt.getText().toString();

		switch (v.getId())
		{
		case R.id.actvity_login_register_code_btn:
			// 获取验证码
			if (AppUtil.isEmpty(phoneStr))
			{
				ToastUtils.getInstance().makeText(context, "电话号码不能为空");
			}
			else
			{
				if (!AppUtil.checkOutIsPhoneNumber(phoneStr))
				{
					ToastUtils.getInstance().makeText(context, "电话号码格式不对");
				}
				else
				{
					// 60000 ms with 1000 ms ticks: each onTick disables the button and shows the
					// remaining whole seconds until onFinish re-enables it.
					count = new TimeCount(60000, 1000, codeBtn);
					count.start();
					sendCodeRequest(phoneStr);

				}
			}

			break;
		case R.id.actvity_login_register_agreement_tv:
			// 协商
			Intent intent = new Intent(context, NegotiateActivity.class);
			intent.putExtra("tag", "register");
			context.startActivity(intent);
			break;
		case R.id.actvity_login_register_register_btn:
			// 注册
			String inputCode = codeEt.getText().toString();
			passStr = passEt.getText().toString();
			String vicodeStr = invivationEt.getText().toString();

			if (AppUtil.isEmpty(phoneStr))
			{
				ToastUtils.getInstance().makeText(context, "电话号码不能为空");
			}
			else
			{
				if (!AppUtil.checkOutIsPhoneNumber(phoneStr))
				{
					ToastUtils.getInstance().makeText(context, "电话号码格式不对");
				}
				else
				{
					if (AppUtil.isEmpty(inputCode))
					{
						ToastUtils.getInstance().makeText(context, "验证码不能为空");
					}
					else
					{
						if (AppUtil.isEmpty(passStr))
						{
							ToastUtils.getInstance().makeText(context, "密码不能为空");
						}
						else
						{
							// Passwords must be 6 to 18 characters, pass AppUtil.check and contain
							// no Chinese; for example "abc12" fails the length test with 5
							// characters.
							if (passStr.length() < 6 || passStr.length() > 18 || !AppUtil.check(passStr)
									|| AppUtil.isContainsChinese(passStr))
							{
								ToastUtils.getInstance().makeText(context, "密码只能由6-18位的数字和字母组成");
							}
							else
							{
								// 邀请码不做校验
								if (isAgree.equals("0"))
								{
									ToastUtils.getInstance().makeText(context, "请先勾选用户协议");
								}
								else
								{
									// 注册
									sendRegisterRequest(phoneStr, vicodeStr, passStr, udidStr,
											AppUtil.getLocalIpAddress(context), inputCode);
								}

							}
						}
					}
				}
			}

			break;

		default:
			break;
		}
	}

	/** 注册接口 */
	private void sendRegisterRequest(String phoneStr, String inviteCode, String password, String udid, String ipStr,
			String captcha)
	{
		RequestParams reqParams = new RequestParams();
		// The final argument 2 is the tag that comes back as way in onSuccess and onFailure, so
		// the register response is told apart from the code response.
		Map<String, String> loginParams = reqParams.register(phoneStr, inviteCode, password, udid, ipStr, captcha);
		OKHttpUtils.getInstance().postAsync(context,
				"https://api.service.example/app_api2.0/SEVALOAPI.svc/Json/RegisterSubmit", loginParams, this, true, 2);
	}

	/** 获取验证码接口 */
	private void sendCodeRequest(String phoneStr)
	{
		RequestParams reqParams = new RequestParams();
		Map<String, String> loginParams = reqParams.getCode(phoneStr);
		// Tagged 1 so the response reaches the code branch of onSuccess and the reset in
		// onFailure.
		OKHttpUtils.getInstance().postAsync(context,
				"https://api.service.example/app_api2.0/SEVALOAPI.svc/Json/RegisterVerify", loginParams, this, true, 1);
	}

	@Override
	public void onFailure(Request request, Exception exception, int way)
	{
		// Only code-request failures are handled: cancel stops the ticks, and calling onFinish
		// restores the button text and re-enables it. Register failures give no feedback here.
		if (way == 1)
		{
			count.cancel();
			count.onFinish();
		}
	}

	@Override
	public void onSuccess(String result, int way)
	{
		switch (way)
		{
		// 获取验证码
		case 1:
			GetCodeBean getCodeBean = JSON.parseObject(result, GetCodeBean.class);
			// A code of "1" means the server sent the code. Any other value stops the countdown so
			// the user can ask again at once.
			if (getCodeBean.code.equals("1"))
			{
				ToastUtils.getInstance().makeText(context, "验证码已成功发送，请注意查收");
				// Keeps the captcha from the first returned item.
				codeStr = getCodeBean.items.get(0).captcha;
			}
			else
			{
				// Same reset as TimeCount.onFinish, done by hand after cancel.
				count.cancel();
				codeBtn.setText("获取验证码");
				codeBtn.setEnabled(true);
				codeBtn.setClickable(true);
			}
			break;
		// 注册
		case 2:
			RegisterBean registerBean = JSON.parseObject(result, RegisterBean.class);
			// The app moves on only when the code is "1" and at least one item came back;
			// otherwise nothing is shown.
			if (registerBean.code.equals("1"))
			{
				if (registerBean.items.size() > 0)
				{
					// 注册成功，保存用户信息
					BaseSharedPreferences.getInstance(context).setToken(registerBean.items.get(0).getToken());
					BaseSharedPreferences.getInstance(context).setUid(registerBean.items.get(0).getUid());
					BaseSharedPreferences.getInstance(context).setPhoneNumber(phoneStr);
					BaseSharedPreferences.getInstance(context).setPassword(passStr);
					BaseSharedPreferences.getInstance(context).setIsLogin(true);
					// Reads the login flag back only to log it.
					boolean isLogin = BaseSharedPreferences.getInstance(context).getIsLogin();
					Log.e("login---->view", "isLogin:" + isLogin);
					// 极光推送
					JPushInterface.init(context);
					// 有赞接口
					initYouzanUser(registerBean.items.get(0));
					// 设置极光标识
					JPushInterface.setAlias(context, udidStr, new TagAliasCallback()
					{
						@Override
						public void gotResult(int arg0, String arg1, Set<String> arg2)
						{
							// Only logs the alias result code and alias; a failed alias does not
							// stop the move to MyMainActivity.
							Log.e("Jpush---->applica", "arg0:" + arg0 + ",arg1:" + arg1);
						}
					});

					// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
					// MyMainActivity in the task. getContext() is the Activity passed to the
					// constructor.
					Intent loginIntent = new Intent(getContext(), MyMainActivity.class);
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(loginIntent);
				}
			}
			break;

		default:
			break;
		}
	}

	// 初始化有赞用户
	public void initYouzanUser(RegisterBean.RegisterItem registerItem)
	{
		// Stores the whole RegisterItem as a fastjson JSON string through setYouZanUser.
		Log.e("registerItem", "registerItem saved");
		// 保存注册成功的用户信息-保存用户信息
		BaseSharedPreferences.getInstance(getContext()).setYouZanUser(JSON.toJSONString(registerItem));
	}
}
