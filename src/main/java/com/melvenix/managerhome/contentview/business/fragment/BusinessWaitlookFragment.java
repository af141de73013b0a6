/*
 * Lists the orders in one state for the house held by the hosting BusinessActivity, and opens a
 * detail screen when one is tapped. Loading takes two chained POSTs. The first sends house, city
 * and state "0", and its raw reply body is forwarded as the "json" parameter of a second request.
 * parseDate turns the second reply into arrayList: it keeps entries whose paystate is "0", sorts
 * them largest ordertime first and installs a new adapter. The inflated view is kept across
 * onCreateView calls until onDestroy, and the click handler reads the arrayList that parsing
 * fills.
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
import com.melvenix.managerhome.contentview.business.BusinessWaitlookActivity;
import com.melvenix.managerhome.contentview.business.adapter.MyAdpter;
import com.melvenix.managerhome.contentview.business.domain.TabData;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.domain.OrderMan;
import com.melvenix.managerhome.utils.ViewUtils;
import com.melvenix.managerhome.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BusinessWaitlookFragment extends Fragment {
	Context context;
	String url = "https://app.house-platform.example/newHouse/servlet/FindOrderManServlet";
	View view;
	RefreshListView listView;
	List<TabData.TabNewsData> list;
	private ArrayList<OrderMan> arrayList = new ArrayList<OrderMan>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// The layout is inflated and wired only once. A View can sit in only one parent, so the
		// reused view goes through ViewUtils.removeParent before it is returned again.
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.business2, null);
			init();
		} else {
			ViewUtils.removeParent(view);
		}
		return view;
	}

	private void init() {
		listView = (RefreshListView) view.findViewById(R.id.lv_list);
		// Each call starts a fresh two-request chain. Pull-to-refresh below calls it again, and
		// its result replaces arrayList rather than adding to it.
		getDateFromServer();
		// 设置监听
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getDateFromServer();
			}

			@Override
			public void onLoadMore() {
				// Load-more ends the loading state at once, because all orders come from the
				// single refresh chain.
				listView.onRefreshComplete(false);
			}
		});

		// 设置item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps at position -1 or at arrayList.size() + 1 are ignored, so with three orders
				// a tap at 4 does nothing. Taps while the list is refreshing are dropped too.
				// Otherwise the position itself indexes arrayList.
				if (position != -1 && position != (arrayList.size() + 1)) {

					if (listView.getmCurrentState() != RefreshListView.STATE_REFRESHING) {
						Intent intent = new Intent(getActivity(),
								BusinessWaitlookActivity.class);
						Bundle bundle = new Bundle();
						// The detail screen gets the host's house plus the tapped OrderMan as a
						// Serializable extra under "transactions".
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
		// getActivity() is cast to BusinessActivity here and in the click handler, so any other
		// host activity throws ClassCastException.
		params.addBodyParameter("house", house);
		String city = ((BusinessActivity) getActivity()).city;
		params.addBodyParameter("city", city);
		// 0，待认看
		params.addBodyParameter("state", "0");

		// 发送
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						// A failure ends the refresh state so the user can pull again, and the
						// orders and adapter already shown stay as they were.
						listView.onRefreshComplete(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 隐藏下拉刷新
						listView.onRefreshComplete(false);
						String result = arg0.result; // 返回来的是json数据

						// The refresh indicator was already ended on the line above, so progress
						// stops showing while this second request is still pending.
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
		// The first reply is passed on unchanged. Nothing is parsed until the second reply
		// arrives.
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
					}
				});
	}

	/**
	 * 解析json数据
	 */
	protected void parseDate(String result) {
		// gson解析
		Gson gson = new Gson();
		// Gson returns null for an empty body and a missing orderManList leaves a null field; such a
		// reply leaves the list as it is. A missing paystate still throws below.
		InfoList list = gson.fromJson(result, InfoList.class);
		if (list == null || list.orderManList == null) {
			return;
		}
		// Clearing before filling makes each successful parse replace the previous orders.
		arrayList.clear();
		for (int i = 0; i < list.orderManList.size(); i++) {
			// Only an exact "0" passes; values such as "00" are dropped here.
			if (list.orderManList.get(i).paystate.equals("0")) {
				arrayList.add(list.orderManList.get(i));
			}
		}

		// For each i, any later entry whose ordertime compares greater is swapped into slot i, so
		// the largest ends first. With ["1","3","2"], i=0 swaps in "3", giving ["3","1","2"]; then
		// i=1 swaps in "2", giving ["3","2","1"].
		for (int i = 0; i < arrayList.size(); i++) {
			for (int j = i + 1; j < arrayList.size(); j++) {
				if (arrayList.get(i).ordertime
						.compareTo(arrayList.get(j).ordertime) < 0) {
					OrderMan o = arrayList.get(i);
					arrayList.set(i, arrayList.get(j));
					arrayList.set(j, o);
				}
			}
		}

		// 设置适配器
		MyAdpter mAdpter = new MyAdpter(context, arrayList,
				R.layout.listviewitem2);
		// A new adapter is made on every parse over the same arrayList instance that the click
		// handler indexes.
		listView.setAdapter(mAdpter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the cached view makes the next onCreateView inflate the layout and call init
		// again.
		view = null;
	}
}
