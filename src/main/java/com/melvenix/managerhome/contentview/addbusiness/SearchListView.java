/*
 * Lists houses matching a search and hands the picked one to AddBusinessDetailActivty. onCreate
 * runs one search with whatever text the box holds at creation. The search button runs it again
 * with the current text. Each search posts the query, the stored "acid" preference and the
 * launching intent's "city" extra. Gson parses the reply into InfoList. Its house list replaces
 * arrayList and feeds a new ListViewAdapter together with the empty flag. Row clicks index
 * arrayList by position, which works because the adapter is built from that same list.
 */
package com.melvenix.managerhome.contentview.addbusiness;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.domain.AllHouse;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.utils.PrefUtils;

import java.util.ArrayList;

/**
 * 
 * 搜索
 * 
 *
 */
@SuppressWarnings("unused")
public class SearchListView extends Activity{
	ArrayList<AllHouse> arrayList;
	private ListViewAdapter adapter;
	private ListView lv;
	private Button backbtn,search_btn;
	/**
	 * Endpoint for every search; getDateFromServer sends the query, acid and city to it as POST
	 * body parameters.
	 */
	private String url ="https://app.housing.example/newHouse/servlet/ByHouseNameServlet";
	private EditText searchet;
	/**
	 * Whether the query of the last response was blank, handed to each new ListViewAdapter.
	 */
	boolean empty = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list_view);
		lv = (ListView) findViewById(R.id.lv);
		searchet = (EditText) findViewById(R.id.search);
		backbtn = (Button) findViewById(R.id.back3);
		search_btn = (Button) findViewById(R.id.search_btn);
		//左边放大镜的位置
		Resources r = this.getResources(); 
		Drawable drawable = r.getDrawable(R.drawable.nav_search); 
		// setCompoundDrawables draws at the drawable's bounds rather than its intrinsic size, so
		// the bounds must be set first; (1,1,40,40) gives a 39 by 39 pixel icon.
		drawable.setBounds(1, 1, 40, 40); 
		searchet.setCompoundDrawables(drawable, null, null, null);
		//返回
		backbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//开始获取数据
		getDateFromServer(searchet.getText().toString().trim(),PrefUtils.getInt(this, "acid", -1));
	
		// 监听点击事件,进入新项目填写
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(SearchListView.this,
						AddBusinessDetailActivty.class);
				// Every extra comes from the AllHouse at the clicked position, so arrayList must
				// still be the list the adapter was built from.
				intent.putExtra("url", arrayList.get(position).detailurl);
				intent.putExtra("phone", arrayList.get(position).pnum);
				intent.putExtra("housename", arrayList.get(position).name);
				intent.putExtra("city", arrayList.get(position).city);
				intent.putExtra("imgurl", arrayList.get(position).imgurl);
				intent.putExtra("pro_id", arrayList.get(position).id);
				startActivity(intent);
				// Finishing here removes the search screen from the back stack, so going back from
				// the detail screen skips it.
				finish();
			}
		});
		//edit点击搜索，获取数据
		search_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the trimmed text, so a query of only spaces is sent as an empty string and
				// the response marks empty as true.
				getDateFromServer(searchet.getText().toString().trim(),PrefUtils.getInt(SearchListView.this, "acid", -1));
				
			}
		});
	}
	/**
	 * query is final so the success callback can read it later and set empty from this request's
	 * own text, not from the box.
	 */
	private void getDateFromServer(final String query,int acid) {
		// 开始连接
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("query",query );
		// The int is sent as text; with no stored "acid" the default -1 goes out as "-1".
		params.addBodyParameter("acid",acid+"" );
		// Read from the launching intent on every call, so every search is limited to the same
		// city extra.
		params.addBodyParameter("city", getIntent().getStringExtra("city"));
		// 发送请求
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
						e.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
					// Set from this response's own query, so the adapter gets its blank/non-blank state.
						empty =TextUtils.isEmpty(query);
					//开始解析数据
						parseDate(response.result);
						
					}

				});
	}
	
	/**
	 * Each call replaces arrayList and builds a fresh adapter, so whichever response arrives last
	 * decides what the list shows.
	 */
	protected void parseDate(String resultStr) {
        // 解析json
        Gson gson = new Gson();
       
        InfoList list = gson.fromJson(resultStr, InfoList.class);
       
        arrayList = list.getAllHouseList();
        // 适配器
        adapter = new ListViewAdapter(this, arrayList,empty);
		lv.setAdapter(adapter);  
		
	}
  
}
