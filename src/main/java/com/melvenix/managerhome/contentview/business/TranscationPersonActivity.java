/*
 * Shows a pickable list of users for the current city and one fixed role, then hands the chosen
 * user's phone back to the activity that opened this screen. onCreate wires the list and the back
 * button and starts an asynchronous POST. The success callback passes the body to parseDate, which
 * fills the list field with InfoList.userList and builds one text row per user. A row tap puts
 * that user's phone into the result intent, sets RESULT_OK and finishes; the back button finishes
 * with no result set.
 */
package com.melvenix.managerhome.contentview.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.domain.Users;
import com.melvenix.managerhome.utils.GlobalContants;

import java.util.ArrayList;

public class TranscationPersonActivity extends Activity {

	RelativeLayout returnbtn;
	/**
	 * Endpoint that returns the user list for the city and role sent as body parameters.
	 */
	String url="https://app.housing.example/newHouse/servlet/ByCityAndRoleServlet";
	ListView lv;
	/**
	 * Stays unset until parseDate runs; its index order matches the adapter rows, so a row
	 * position can be used directly as a list index.
	 */
	private ArrayList<Users> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transcation_person_changetodeal);
		returnbtn = (RelativeLayout) findViewById(R.id.btn_back);
		lv = (ListView) findViewById(R.id.lv);
		
		// The request is asynchronous, so the list is filled later, on the network callback, not
		// before the listeners below are set.
		getDateFromServer();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TranscationPersonActivity.this,SubmitToDealActivity.class);
				// The extra is keyed "username" but holds the phone number, e.g. tapping row 2
				// returns list.get(2).phone.
				intent.putExtra("username", list.get(position).phone);
				// The result must be set before finish so the caller's onActivityResult receives
				// RESULT_OK together with this intent.
				TranscationPersonActivity.this.setResult(RESULT_OK, intent);
				TranscationPersonActivity.this.finish();
			}
		});
		
		
		returnbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TranscationPersonActivity.this.finish();
			}
		});
	}
	/**
	 * 从服务器获取数据
	 */
	protected void getDateFromServer() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("city", GlobalContants.city);
		// The role filter is a fixed value, so only users holding that role in GlobalContants.city
		// are returned.
		params.addBodyParameter("role", "业务总经理");
		httpUtils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				Toast.makeText(TranscationPersonActivity.this,"网络异常！！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				parseDate(arg0.result);
			}
		});
		
	}
	/**
	 * 解析数据
	 * @param result
	 */
	protected void parseDate(String result) {
		Gson gson = new Gson();
		InfoList infoList = gson.fromJson(result, InfoList.class);
		list = infoList.userList;
		// Rows use layout item2 with their text in item_tv2.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item2, R.id.item_tv2);
		// Rows are added in list order, so for a user with username "A" and phone "P" row i reads
		// "A (P)" and maps back to list index i in the click handler.
		for (int i = 0; i < list.size(); i++) {
			arrayAdapter.add(list.get(i).username+" ("+list.get(i).phone+")");
		}
		lv.setAdapter(arrayAdapter);
	}
}
