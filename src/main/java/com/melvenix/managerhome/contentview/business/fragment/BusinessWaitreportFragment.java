/*
 * Shows, for the house and city of the hosting BusinessActivity, the orders whose paystate is
 * "00", and opens BusinessWaitreportActivity for a tapped one. getDateFromServer posts house, city
 * and state "0" to the first service. Its reply body is posted unchanged as "json" to a second
 * service, and parseDate filters that reply into arrayList, sorts it and sets a new adapter. The
 * layout view is cached until onDestroy, so returning to the fragment reuses it without another
 * load. Refresh, parsing and item clicks all share arrayList.
 */
package com.melvenix.managerhome.contentview.business.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.contentview.business.BusinessActivity;
import com.melvenix.managerhome.contentview.business.BusinessWaitreportActivity;
import com.melvenix.managerhome.contentview.business.adapter.MyAdpter;
import com.melvenix.managerhome.contentview.business.domain.TabData;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.domain.OrderMan;
import com.melvenix.managerhome.utils.ViewUtils;
import com.melvenix.managerhome.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BusinessWaitreportFragment extends Fragment {
	Context context;
	String url = "https://app.house-platform.example/newHouse/servlet/FindOrderManServlet";

	View view;
	RefreshListView listView;
	List<TabData.TabNewsData> list;
	private String client_count;
	private ArrayList<OrderMan> arrayList = new ArrayList<OrderMan>();
	ArrayList<String> countlist = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Inflation and init run only while view is null, and onDestroy clears it. The reused view
		// is handed to ViewUtils.removeParent first because a View can have only one parent.
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.business, null);
			init();
		} else {
			ViewUtils.removeParent(view);
		}
		return view;
	}

	private void init() {
		listView = (RefreshListView) view.findViewById(R.id.lv_list);
		// The initial load is started here; onRefresh below repeats the same chain.
		getDateFromServer();

		// 设置监听
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getDateFromServer();
			}

			@Override
			public void onLoadMore() {

				// No paging exists, so load-more just ends its loading state.
				listView.onRefreshComplete(false);

			}
		});

		// 设置item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions -1 and arrayList.size() + 1 are skipped; with two orders that means -1
				// and 3. Taps during a refresh are skipped as well.
				if (position != -1 && position != (arrayList.size() + 1)) {

					if (listView.getmCurrentState() != RefreshListView.STATE_REFRESHING) {
						Intent intent = new Intent(getActivity(),
								BusinessWaitreportActivity.class);
						Bundle bundle = new Bundle();
						// context is the host activity cast to BusinessActivity, so this fragment
						// needs that host. Its house goes to the detail screen with the tapped
						// OrderMan.
						String house = ((BusinessActivity) context).house;
						bundle.putString("house", house);
						bundle.putSerializable("transactions",
								arrayList.get(position));
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
					}

				}
			}
		});
	}

	/**
	 * 从服务器获取json数据
	 */
	private void getDateFromServer() {

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 将房产ID传给服务器
		String house = ((BusinessActivity) getActivity()).house;
		// house and city are read from the host activity at each request, so a refresh uses
		// whatever values it holds then.
		params.addBodyParameter("house", house);
		String city = ((BusinessActivity) getActivity()).city;
		params.addBodyParameter("city", city);
		params.addBodyParameter("state", "0");

		// 发送
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						// A failed first request ends the refresh and leaves the current list on
						// screen.
						listView.onRefreshComplete(false);
						System.out.println("=========================");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 隐藏下拉刷新
						listView.onRefreshComplete(false);
						String result = arg0.result; // 返回来的是json数据

						// The refresh state is already ended above, so the list looks idle while
						// this second request runs.
						getDateFromServer2(result);
					}
				});
	}

	/**
	 * 从服务器获取json数据
	 */
	private void getDateFromServer2(String result) {

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The second service receives the whole first reply as one "json" form field.
		params.addBodyParameter("json", result);
		String url = "https://agent-service.example/house/agent/findAgentByid.action";
		// 发送
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						listView.onRefreshComplete(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 隐藏下拉刷新
						listView.onRefreshComplete(false);
						String result = arg0.result; // 返回来的是json数据

						parseDate(result);
						System.out.println(arg0.result
								+ "=========================");
					}
				});
	}

	/**
	 * 解析json数据
	 */
	protected void parseDate(String result) {
		// gson解析
		Gson gson = new Gson();
		// A null result from Gson or a null orderManList leaves the list as it is; a null paystate
		// throws in the loop below.
		InfoList list = gson.fromJson(result, InfoList.class);
		if (list == null || list.orderManList == null) {
			return;
		}

		// Clearing first means each successful reply replaces the list rather than adding to it.
		arrayList.clear();
		for (int i = 0; i < list.orderManList.size(); i++) {
			// This screen keeps only an exact "00"; "0" and other values are dropped.
			if (list.orderManList.get(i).paystate.equals("00")) {
				arrayList.add(list.orderManList.get(i));
			}
		}
		
		// Pairwise swaps put the greatest ordertime (by compareTo) first. With ["b","a","c"], i=0
		// swaps with "c", giving ["c","a","b"]; then i=1 swaps with "b", giving ["c","b","a"].
		for (int i = 0; i < arrayList.size(); i++) {
			for (int j = i+1; j < arrayList.size(); j++) {
				if(arrayList.get(i).ordertime.compareTo(arrayList.get(j).ordertime)<0){
					OrderMan o = arrayList.get(i);
					arrayList.set(i, arrayList.get(j));
					arrayList.set(j, o);
				}
			}
		}

		// 设置适配器
		MyAdpter mAdpter = new MyAdpter(context, arrayList,
				R.layout.listviewitem2);
		// Each parse builds a fresh adapter over arrayList, which is also the list the click
		// handler indexes by position.
		listView.setAdapter(mAdpter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the cached view forces the next onCreateView to inflate and load again.
		view = null;
	}
}
