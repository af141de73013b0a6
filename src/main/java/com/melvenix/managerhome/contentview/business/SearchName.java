/*
 * Lets the user pick a salesperson for the report screen. onCreate sends a POST for all users of
 * the city saved in preferences with the fixed salesperson role, and parseDate stores the reply in
 * list. The search button filters list into an ArrayAdapter of labels and into listcopy at the
 * same positions. A tapped row therefore maps straight to its Users, which goes back to the caller
 * with RESULT_OK under the "result" extra.
 */
package com.melvenix.managerhome.contentview.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import com.melvenix.managerhome.utils.PrefUtils;

import java.util.ArrayList;

public class SearchName extends Activity implements View.OnClickListener {

	RelativeLayout back3btn;
	Button search_namebtn;
	ArrayAdapter<String> adapter;
	EditText searchet;
	ListView lv;

	/**
	 * listcopy is kept index-for-index with the adapter rows, so onItemClick can look up the
	 * tapped Users by position.
	 */
	private ArrayList<Users> listcopy = new ArrayList<Users>();
	/**
	 * It starts empty, so a search pressed before the download finishes lists nothing.
	 */
	private ArrayList<Users> list=new ArrayList<Users>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_name);
		// The request is only started here; its result arrives later through the callback.
		getDateFromServer(PrefUtils.getString(this, "city", ""));
		init();
	}

	

	private void init() {
		back3btn = (RelativeLayout) findViewById(R.id.back3);
		search_namebtn = (Button) findViewById(R.id.search_name);
		searchet = (EditText) findViewById(R.id.search);
		lv = (ListView) findViewById(R.id.lv);
		
		search_namebtn.setOnClickListener(this);
		back3btn.setOnClickListener(this);

		Drawable drawable = getResources().getDrawable(R.drawable.nav_search);
		// The bounds 1 to 40 make the search icon 39 by 39 pixels, drawn to the left of the text.
		drawable.setBounds(1, 1, 40, 40);
		searchet.setCompoundDrawables(drawable, null, null, null);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Users result = listcopy.get(arg2);
				Intent intent = new Intent(SearchName.this, NewReportActivity.class);
				// The Users object travels as a Serializable extra and is read back with
				// getSerializableExtra in NewReportActivity.
				intent.putExtra("result", result);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getDateFromServer(String city) {
		HttpUtils utils = new HttpUtils();
		String url = "https://app.housing.example/newHouse/servlet/ByCityAndRoleServlet";
		RequestParams params = new RequestParams();
		params.addBodyParameter("city", city);
		params.addBodyParameter("role", "业务员");
		utils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure only the stack trace is printed; list stays empty and
						// searches show no rows.
						arg0.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						parseDate(arg0.result);
					}
				});
	}
	
	protected void parseDate(String result) {
		Gson gson = new Gson();
		// The whole reply is parsed as InfoList, and its userList replaces list.
		InfoList infoList = gson.fromJson(result, InfoList.class);
		list = infoList.userList;
		System.out.println(list);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back3:
			finish();
			break;
		case R.id.search_name:
			listcopy.clear();//防止数据累加
			// A fresh adapter on each search drops the rows of the previous search.
			adapter = new ArrayAdapter<String>(this, R.layout.item,R.id.item_tv);
			for (int i=0;i<list.size();i++) {
				// Matching is a substring test on phone followed by username: phone 10012345678
				// with name ab gives "10012345678ab", so "5678a" matches. An empty query matches
				// every user.
				if((list.get(i).phone+list.get(i).username).contains(searchet.getText().toString().trim())){
					// This label puts a space before the parenthesis, unlike the label
					// NewReportActivity builds.
					adapter.add(list.get(i).phone+" ("+list.get(i).username+")");	
					listcopy.add(list.get(i));
				}
			   }
			lv.setAdapter(adapter);
			break;
		}
	}

}
