/*
 * Collects a customer report for one housing project and posts it to the server after a two-step
 * check. The launching intent supplies the house, state, city, acid and houseid extras. The
 * salesperson is picked in SearchName, which is started for result with request code 1; the Users
 * it returns sets user_id and the saleman label. Tapping editor first asks the server whether the
 * project accepts reports. Only a reply of exactly "true" leads on to local field checks and then
 * to getDateFromServer, which posts the order and closes the screen on success.
 */
package com.melvenix.managerhome.contentview.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.domain.Users;
import com.melvenix.managerhome.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewReportActivity extends Activity {
	EditText et_name, et_phone,visitTime;
	TextView house;
	TextView editor;
	TextView saleman;
	RelativeLayout nr_return;
	/**
	 * user_id holds the picked salesperson's id as text; it is assigned only in onActivityResult,
	 * so it stays null until a pick succeeds.
	 */
	String user_id, name, phone;
	private ArrayList<Users> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_report);
		init();
	}

	private void init() {
		house = (TextView) findViewById(R.id.house);
		editor = (TextView) findViewById(R.id.editor);
		et_name = (EditText) findViewById(R.id.name);
		et_phone = (EditText) findViewById(R.id.phone);
		visitTime = (EditText) findViewById(R.id.visitTime);
		saleman = (TextView) findViewById(R.id.saleman);
		nr_return = (RelativeLayout) findViewById(R.id.nr_return);
		// The same "house" extra shown here is later sent unchanged as the house form field of the
		// report.
		house.setText(getIntent().getStringExtra("house"));

		nr_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				NewReportActivity.this.finish();
			}
		});
		saleman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NewReportActivity.this,SearchName.class);
				// Request code 1 is what onActivityResult matches to accept the returned Users.
				startActivityForResult(intent, 1);
			}
		});
		editor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reporting proceeds only when the state extra equals the fixed on-sale text; any
				// other state shows the cannot-report toast without any network call.
				if(getIntent().getStringExtra("state").equals("在售")){
					System.out.println(getIntent().getIntExtra("acid", -1)+":::"+getIntent().getIntExtra("houseid", -1));
					// Missing acid or houseid extras fall back to -1 and are sent to the server as
					// "-1".
					getDateIsReportFromServer(getIntent().getIntExtra("acid", -1),getIntent().getIntExtra("houseid", -1));
				}else{
					Toast.makeText(NewReportActivity.this, "该楼盘暂时无法报备", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Posts the finished report as form fields; numbers go as decimal text, so acid 12 becomes
	 * "12". The record field joins a fixed submit prefix, ordertime and the username stored in
	 * preferences, which is empty if none was saved.
	 */
	private void getDateFromServer(String city, String user_id, String house,
			String clientpho, String clientname, String ordertime,
			String visitTime, int acid) {
		HttpUtils utils = new HttpUtils();
		String url = "https://app.housing.example/newHouse/servlet/AddOrder2Servlet";
		RequestParams params = new RequestParams();
		params.addBodyParameter("city", city);
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("house", house);
		params.addBodyParameter("clientpho", clientpho);
		params.addBodyParameter("clientname", clientname);
		params.addBodyParameter("visitTime", visitTime);
		params.addBodyParameter("ordertime", ordertime);
		params.addBodyParameter("acid", acid+"");
		params.addBodyParameter("record", "提交报备 "+ordertime+" "+PrefUtils.getString(this, "username", ""));
		utils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the stack trace is only printed; no toast appears and the screen
				// stays open, so the user can tap again.
				arg0.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Whatever text the server returns is shown as the toast, and then the screen
				// closes.
				Toast.makeText(NewReportActivity.this, arg0.result, Toast.LENGTH_SHORT).show();
				NewReportActivity.this.finish();
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	public String getTime(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date data=new Date();
		String s=format.format(data);
		return s;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the request-1 picker changes the selection; cancelling
		// leaves user_id and the label as they were.
		if (resultCode==RESULT_OK && requestCode==1) {
			Users result = (Users) data.getSerializableExtra("result");
			user_id = result.id+"";
			// The label becomes the phone with the username in parentheses; the later check
			// compares this label against the placeholder text to tell whether a pick was made.
			saleman.setText(result.phone+"("+result.username+")");
		}
	}
	
	private boolean checkString(String string) {
		// Accepts exactly 11 digits starting with 1: "10012345678" matches, while the 10-digit
		// "1001234567" or "20012345678" fail.
		return string.matches("^(1[0-9])\\d{9}$");
	}
	
	/**
	 * @param acid 活动id
	 * @param houseid 楼盘id
	 */
	private void getDateIsReportFromServer(final int acid,final int houseid) {
		// The availability check runs on every tap, before any field is validated, so empty fields
		// still cost one request.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("acid", acid+"");
		params.addBodyParameter("houseid", houseid+"");
		utils.send(HttpRequest.HttpMethod.POST, "https://app.housing.example/newHouse/servlet/CheckHouseIsReport", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						Toast.makeText(NewReportActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only the exact bodies "true" and "false" are handled; any other reply
						// gives the user no feedback.
						if(arg0.result.equals("true")){
							// Checks run in this order: name and phone non-empty, phone pattern,
							// name at least 2 characters, salesperson chosen, visit time present.
							// The first failure shows its toast and stops the submit.
							if (!TextUtils.isEmpty(et_name.getText().toString())
									&& !TextUtils.isEmpty(et_phone.getText().toString())) {
								if (!checkString(et_phone.getText().toString())) {
									Toast.makeText(NewReportActivity.this, "请输入正确的号码", Toast.LENGTH_SHORT).show();
								} else if (et_name.getText().toString().length() < 2) {
									Toast.makeText(NewReportActivity.this, "客户名错误", Toast.LENGTH_SHORT).show();
								} else if (saleman.getText().toString().trim()	.equals("请选择经济人")) {
									Toast.makeText(NewReportActivity.this, "请选择经济人...", Toast.LENGTH_SHORT).show();
								}else if(TextUtils.isEmpty(visitTime.getText().toString())){
									Toast.makeText(NewReportActivity.this, "请输入到访时间", Toast.LENGTH_SHORT).show();
								} else {
									// City, house and acid come from the launching intent, and
									// ordertime is taken from getTime at the moment of submitting.
									getDateFromServer(getIntent().getStringExtra("city"),user_id,getIntent().getStringExtra("house"), et_phone.getText().toString(),
											et_name.getText().toString(), getTime(), visitTime.getText().toString(),
											getIntent().getIntExtra("acid", -1));
							}
							}else{
								Toast.makeText(NewReportActivity.this, "名字和电话均不能为空", Toast.LENGTH_SHORT).show();
							}
					}else if(arg0.result.equals("false")){
						Toast.makeText(NewReportActivity.this, "该楼盘暂时无法报备", Toast.LENGTH_SHORT).show();
					}
				}
			});
	}
}
