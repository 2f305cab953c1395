package com.misavex.activity.person;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.utils.ExitManager;

/**
 * 关于我们：显示当前版本号，点击"关于小鹿"打开关于页面
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		ExitManager.getInstance().addActivity(this);
	}

	private void initView() {
		findViewById(R.id.xm_common_back).setOnClickListener(this);
		((TextView) findViewById(R.id.xm_common_title_tv)).setText("关于我们");
		findViewById(R.id.activity_about_use_layout).setOnClickListener(this);
		TextView versionTv = (TextView) findViewById(R.id.activity_about_version_tv);
		// The value starts empty so that a failed lookup leaves the label as just the prefix and
		// "V", with no null in it.
		String versionName = "";
		try {
			// Flag 0 asks for no extra package details, since only versionName is read.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionTv.setText("当前版本：V" + versionName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_about_use_layout: // 关于小鹿
			Intent intent = new Intent(this, NegotiateActivity.class);
			intent.putExtra("tag", "about");
			startActivity(intent);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
}
