/*
 * Builds the house list for the phone number saved in preferences. The list is a RefreshListView
 * inside an inflated layout that the owner fetches with getBusinessDetail. Loading starts in the
 * constructor and runs again on pull to refresh; each reply replaces arrayList and the adapter.
 * Each bound row fires two further requests for its house: state "0" fills tv_todo and state ""
 * fills tv_summer. The "city/name" tag on tv_home lets a late reply for a row that now shows
 * another house be dropped. A row click opens BusinessActivity with that house's fields.
 */
package com.melvenix.managerhome.contentview.business;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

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
import com.melvenix.managerhome.utils.CommonAdapter;
import com.melvenix.managerhome.utils.PrefUtils;
import com.melvenix.managerhome.utils.ViewHolder;
import com.melvenix.managerhome.view.RefreshListView;
import com.melvenix.managerhome.view.RefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 业务主页面，listview设置
 * 
 * 
 */
public class BusinessDetail {
	private RefreshListView listView;
	private ArrayList<AllHouse> arrayList;
	/**
	 * Takes the phone number and returns the house list parsed as InfoList.
	 */
	String url1 = "https://app.housing.example/newHouse/servlet/FindCaseByphoneServlet";
	/**
	 * Takes state, house and city and returns plain text written straight into a row.
	 */
	String url2 = "https://app.housing.example/newHouse/servlet/FindOrdersByHouse";
	private String state = "0";
	Context context;
	View businessDetail;

	public BusinessDetail(Context context) {
		this.context = context;
		businessDetail = View.inflate(context, R.layout.businesshouse, null);
		init();
	}

	public View getBusinessDetail() {
		return businessDetail;
	}

	private void init() {
		listView = (RefreshListView) businessDetail.findViewById(R.id.lv_list);
		// Falls back to "" when no phone is stored, and that empty value is still sent.
		String phone = PrefUtils.getString(context, "phone", "");
		getDateFromServer(phone);
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				getDateFromServer(PrefUtils.getString(context, "phone", ""));

			}

			@Override
			public void onLoadMore() {
				// There is no paging, so load-more only shows the last-page notice and ends the
				// footer state at once.
				Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete(false);
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks at position -1 or arrayList.size() + 1 are ignored, as are all clicks
				// while the list is refreshing. Other positions index arrayList directly.
				if (position != -1 && position != arrayList.size() + 1
						&& listView.getmCurrentState() != RefreshListView.STATE_REFRESHING) {
					Intent intent = new Intent(context, BusinessActivity.class);
					intent.putExtra("city", arrayList.get(position).city);
					intent.putExtra("name", arrayList.get(position).name);
					intent.putExtra("acid", arrayList.get(position).ac_id);
					intent.putExtra("state", arrayList.get(position).state);
					intent.putExtra("houseid", arrayList.get(position).id);
					context.startActivity(intent);
				}

			}

		});

	}

	/**
	 * Both outcomes end the refresh state; on failure the current rows stay as they were.
	 */
	private void getDateFromServer(String phone) {
		// 开始连接
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		// 发送请求
		httpUtils.send(HttpRequest.HttpMethod.POST, url1, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
						e.printStackTrace();
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
						listView.onRefreshComplete(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// 开始解析数据
						parseDate(response.result);
						// On success the refresh indicator is ended after the list has been rebuilt.
						listView.onRefreshComplete(false);
					}

				});
	}

	protected void parseDate(String resultStr) {
		// 解析json
		Gson gson = new Gson();

		InfoList list = gson.fromJson(resultStr, InfoList.class);
		// When the parsed list is null no new adapter is set, so the list keeps showing the
		// previous rows.
		arrayList = list.getAllHouseList();

		if (arrayList != null) {
			// 适配器

			MyAdapter adapter = new MyAdapter(context, arrayList,
					R.layout.listviewitem);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Fetches one count for a row and writes it into that row's holder, unless the holder has since
	 * been bound to another house. The state argument shadows the field and selects the target
	 * view: "0" goes to tv_todo, "" goes to tv_summer.
	 */
	private void getDateFromServer(final ViewHolder holder, String city,
			String house, String state) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("state", state);
		params.addBodyParameter("house", house);
		params.addBodyParameter("city", city);

		// 发送请求
		httpUtils.send(HttpRequest.HttpMethod.POST, url2, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
						e.printStackTrace();
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// The tag holds the house the row shows now. If a row bound to "X/A" is
						// rebound to "X/B", a late reply for A finds "X/B" and is discarded.
						if (!(city + "/" + house).equals(holder.getView(R.id.tv_home).getTag())) {
							return;
						}
						if (state.equals("0")) {
							holder.setText(R.id.tv_todo, response.result);
						} else {
							if (state.equals("")) {
								holder.setText(R.id.tv_summer, response.result);
							}
						}
					}

				});

	}

	// 适配器
	class MyAdapter extends CommonAdapter<AllHouse> {

		public MyAdapter(Context context, List<AllHouse> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, AllHouse t) {
			holder.setText(R.id.tv_home, t.name)
					.setText(R.id.tv_address, t.city + "/" + t.area)
					.setText(R.id.agencyCompany, t.ac_short);
			// Set before the requests go out, so their replies can be checked against the row's
			// current house.
			holder.getView(R.id.tv_home).setTag(t.city + "/" + t.name);
			// Each convert call sends both requests again, so rebinding a row refetches its two
			// values.
			getDateFromServer(holder, t.city, t.name, "0");
			getDateFromServer(holder, t.city, t.name, "");

		}

	}

}
