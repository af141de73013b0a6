/*
 * Shows an about screen: the installed app's version name, plus three service contact text views
 * drawn underlined. The back area closes the screen, and tapping the service phone text opens the
 * system dialer with that text as the number.
 */
package com.melvenix.managerhome.contentview.my;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.managerhome.R;

public class AboutCompany extends Activity {

	TextView current_version, phone, web_address;
	RelativeLayout btn_back;
	private TextView serviceTel;
	private TextView serviceEmail;
	private TextView serviceWechat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_company);
		current_version = (TextView) findViewById(R.id.current_version);
		phone = (TextView) findViewById(R.id.phone);
		web_address = (TextView) findViewById(R.id.web_address);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		serviceTel = (TextView) findViewById(R.id.serviceTel);
		serviceEmail = (TextView) findViewById(R.id.serviceEmail);
		serviceWechat = (TextView) findViewById(R.id.serviceWechat);
		// 下划线
		serviceTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Paint.setFlags replaces every paint flag with underline alone, so anti-aliasing is
		// switched back on right after. The same pair of calls follows for each contact view.
		serviceTel.getPaint().setAntiAlias(true);// 抗锯齿

		serviceEmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		serviceEmail.getPaint().setAntiAlias(true);// 抗锯齿

		serviceWechat.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		serviceWechat.getPaint().setAntiAlias(true);// 抗锯齿
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 返回到上个界面
				AboutCompany.this.finish();
			}
		});

		// 设置当前版本号
		current_version.setText(getVersionName());
		
		// The number is taken from the text serviceTel shows, placed after "tel:". ACTION_DIAL
		// only opens the dialer with it filled in and does not place the call.
		serviceTel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 获取客服电话号码
				String phoneNum = serviceTel.getText().toString();
				
				Intent intent_call = new Intent();
				
				intent_call.setAction("android.intent.action.DIAL");
				
				Uri data = Uri.parse("tel:" + phoneNum);
				
				intent_call.setData(data);
				
				startActivity(intent_call);
				
			}
		});
		
	}

	/**
	 * Looks up this app's own package through PackageManager and returns its versionName. If the
	 * lookup throws NameNotFoundException, an empty string is returned and shown.
	 */
	private String getVersionName() {
		PackageManager pm = this.getPackageManager();
		String version = "";

		try {
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}
}
