/*
 * Lets a user change a password by phone number. It checks the form locally, then posts phone, old
 * password, a fixed role and the new password to the server. The back area closes the screen, and
 * the server's reply decides whether the screen closes or shows an error.
 */
package com.melvenix.managerhome.contentview.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;

public class LosePassWordActivity extends Activity {
	EditText username,oldpassword,newpassword,newpassword1;
	Button modify;
	RelativeLayout password_btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lose_pass_word);
		init();
	}

	private void init() {
		username = (EditText) findViewById(R.id.et1);
		oldpassword = (EditText) findViewById(R.id.et2);
		newpassword = (EditText) findViewById(R.id.et3);
		newpassword1 = (EditText) findViewById(R.id.et4);
		
		
		password_btn_back = (RelativeLayout) findViewById(R.id.password_btn_back);
		modify = (Button) findViewById(R.id.modify);
		password_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 返回到上个界面
				LosePassWordActivity.this.finish();
			}
		});
		/**
		 * 点击修改按钮，判断有 无其他输入，两次新密码是否一致，然后post方式请求
		 */
		modify.setOnClickListener(new View.OnClickListener() {

			// Checks run in order. An empty phone gets a prompt. A non-empty new password equal to
			// its repeat sends the request. Anything else gets the mismatch message, and the old
			// password is not checked here.
			@Override
			public void onClick(View arg0) {
				// 如果电话号码未输入，提示输入
				if (TextUtils.isEmpty(username.getText().toString())) {
					Toast.makeText(LosePassWordActivity.this, "请输入电话号码", Toast.LENGTH_SHORT)
							.show();
					// 如果两次新密码相同，发请求到服务器
				} else if (!TextUtils.isEmpty(newpassword.getText().toString())
						&& newpassword.getText().toString()
								.equals(newpassword1.getText().toString())) {
					
					// The comparison above uses the raw text, but the values sent are trimmed. So
					// "abc " against "abc" is a mismatch, while a matching "abc " pair is sent as
					// "abc".
					String url="https://app.house-platform.example/newHouse/servlet/UpdatePassWordByPhone";
					// 获取电话号码，旧密码，新密码，身份，然后post方式请求
					String phone = username.getText().toString().trim();
					String password = oldpassword.getText().toString().trim();
					// The same fixed role string goes with every request from this screen.
					String role = "业务经理";
					String newpassword_last = newpassword.getText().toString()
							.trim();
					getDateFromServer(url,phone, password, role, newpassword_last);
					// 如果两次输入新密码不相同，提示重新输入
				} else {
					// This branch also catches an empty new password, so that case shows the
					// mismatch message, not an empty-field one.
					Toast.makeText(LosePassWordActivity.this, "两次输入的新密码不相同，重新输入", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	/**
	 * 通过post方法，将电话号码，旧密码，新密码，身份传给服务器
	 */
	protected void getDateFromServer(String url,String phone, String password, String role,
			String newpassword) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 将电话号码，旧密码，新密码，身份传给服务器
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("role", role);
		params.addBodyParameter("newpassword", newpassword);
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a network failure the screen stays open with the input intact, so the
						// user can press modify again.
						arg0.printStackTrace();
						Toast.makeText(LosePassWordActivity.this, "网络异常！！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only a body of exactly "false" counts as a wrong old password and keeps
						// the screen open. Any other body is shown as a toast verbatim, and the
						// activity finishes.
						if (arg0.result.equals("false")) {
							Toast.makeText(LosePassWordActivity.this,
									"初始密码错误！！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(LosePassWordActivity.this,
									arg0.result, Toast.LENGTH_SHORT).show();
							
							LosePassWordActivity.this.finish();
						}
					}
				});
	}

}
