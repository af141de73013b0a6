/*
 * Builds the "my" page view from its layout and fills the company, store and city texts from the
 * preferences saved at login. It then routes clicks on four rows either to screens or to sign-out.
 * The hosting fragment takes the view through getMyPage after construction. The texts are read
 * once in the constructor, so a later change to those preferences shows only when a new MyPage is
 * made.
 */
package com.melvenix.managerhome.contentview.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.melvenix.managerhome.LoginActivity;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.factory.FragmentFactory;
import com.melvenix.managerhome.service.GetInfoService;
import com.melvenix.managerhome.utils.PrefUtils;

/**
 * 我的页面：登录时保存的公司、门店、城市；我的消息、修改密码、关于、退出登录
 */
public class MyPage implements OnClickListener {
	Context context;
	View myPage;

	public MyPage(Context context) {
		this.context = context;
		// Inflated without a parent, because the fragment that hosts the page attaches it.
		myPage = View.inflate(context, R.layout.my, null);
		((TextView) myPage.findViewById(R.id.my_company)).setText(PrefUtils
				.getString(context, "company", ""));
		((TextView) myPage.findViewById(R.id.my_facade)).setText(PrefUtils
				.getString(context, "store1", ""));
		((TextView) myPage.findViewById(R.id.my_address)).setText(PrefUtils
				.getString(context, "city", ""));
		// One listener serves all four rows, and onClick tells them apart by view id.
		myPage.findViewById(R.id.my_message).setOnClickListener(this);
		myPage.findViewById(R.id.lose_password).setOnClickListener(this);
		myPage.findViewById(R.id.about).setOnClickListener(this);
		myPage.findViewById(R.id.exit).setOnClickListener(this);
	}

	public View getMyPage() {
		return myPage;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_message:
			context.startActivity(new Intent(context, MyMessage.class));
			break;
		case R.id.lose_password:
			context.startActivity(new Intent(context, LosePassWordActivity.class));
			break;
		case R.id.about:
			context.startActivity(new Intent(context, AboutCompany.class));
			break;
		case R.id.exit:
			// 同MainActivity里重新登录的处理
			PrefUtils.setString(context, "username", "");
			context.stopService(new Intent(context, GetInfoService.class));
			FragmentFactory.mFragments.clear();
			Intent intent = new Intent(context, LoginActivity.class);
			// CLEAR_TASK combined with NEW_TASK drops every activity in the task, so Back from the
			// login screen cannot return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		}
	}
}
