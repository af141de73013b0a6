/*
 * Lets a user sign in by posting phone, password and a fixed role to the login servlet. If a
 * username is already stored, it opens MainActivity straight away. The reply is either the literal
 * text "null" for rejected credentials or a Users JSON object. parseDate saves that object's
 * fields to preferences, with the password run through AESEncryptor, and then opens MainActivity.
 * MainActivity later reads the stored phone and password back to check the login again.
 */
package com.melvenix.managerhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.domain.Users;
import com.melvenix.managerhome.utils.AESEncryptor;
import com.melvenix.managerhome.utils.PrefUtils;
import com.melvenix.managerhome.utils.SetDrawableUtli;

public class LoginActivity extends Activity {
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// A non-empty stored username means an earlier login reached parseDate, so the form is
		// skipped.
		String name = PrefUtils.getString(this, "username", "");
		if (!TextUtils.isEmpty(name)) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}
		phone = (EditText) findViewById(R.id.et1);
		password = (EditText) findViewById(R.id.et2);
		login = (Button) findViewById(R.id.login);
		login_back = (RelativeLayout) findViewById(R.id.login_back);
		SetDrawableUtli.setEditTextDrawables(this, 22, 22, R.drawable.login_3,
				phone, "l");
		SetDrawableUtli.setEditTextDrawables(this, 22, 22, R.drawable.login_4,
				password, "l");
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are trimmed, so spaces typed before or after them are never sent to
				// the server.
				getDateFromServer("https://app.example/newHouse/servlet/LoginServlet",
						phone.getText().toString().trim(),
						password.getText().toString().trim());
			}
		});
		login_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	EditText phone;
	EditText password;
	String name;
	private Button login;
	private RelativeLayout login_back;

	/**
	 * Sends the same three body parameters that MainActivity.getDateFromServer sends, so both
	 * screens are checked against the same account rule.
	 */
	protected void getDateFromServer(String url, String phone, String password) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("role", "业务经理");
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
						e.printStackTrace();
						Toast.makeText(LoginActivity.this, "网络异常！！", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// The server signals a wrong phone, password or role with the exact text
						// "null". Any other body goes to parseDate as JSON.
						if (response.result.equals("null")) {
							Toast.makeText(LoginActivity.this, "账号密码不正确！！", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						parseDate(response.result);
					}
				});
	}

	/**
	 * Each Users field is stored under its own key, and the store field goes under "store1".
	 * MainActivity reads "phone" and "password" back to log in again on each launch.
	 */
	protected void parseDate(String result) {
		Gson gson = new Gson();
		Users u = gson.fromJson(result, Users.class);
		System.out.println(u.toString());
		PrefUtils.setString(this, "username", u.username);
		PrefUtils.setString(this, "usernumber", u.usernumber);
		PrefUtils.setInt(this, "user_id", u.id);
		PrefUtils.setString(this, "phone", u.phone);
		PrefUtils.setString(this, "city", u.city);
		PrefUtils.setString(this, "company", u.company);
		PrefUtils.setString(this, "store1", u.store);
		// If encryption throws, the plain password is stored instead, so "password" is always
		// written. MainActivity's decrypt then fails, and it uses the stored text as it is.
		try {
			pwd=AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", u.password);
		} catch (Exception e) {
			pwd=u.password;
		}
		PrefUtils.setString(this, "password",pwd);
		// Finishing this screen takes the login form off the back stack, so Back from MainActivity
		// does not return to it.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();

	}

}
