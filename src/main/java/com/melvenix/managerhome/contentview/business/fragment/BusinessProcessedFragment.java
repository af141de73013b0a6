/*
 * Lists in-progress orders for the house and city of the hosting BusinessActivity, using the same
 * two-stage loading as the deals tab. The first POST sends house, city and state "1", and its raw
 * reply is forwarded as "json" to a second server. That second reply is parsed into orderManList,
 * sorted by ordertime with the newest first, and shown through MyAdpter, which may start per-row
 * count requests. Network failures stop the spinner without showing a message. Any parse failure
 * is caught and printed, and the displayed adapter is left in place.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.contentview.business.BusinessActivity;
import com.melvenix.managerhome.contentview.business.BusinessProcessedDetailActivity;
import com.melvenix.managerhome.contentview.business.adapter.MyAdpter;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.domain.OrderMan;
import com.melvenix.managerhome.utils.ViewUtils;
import com.melvenix.managerhome.view.RefreshListView;

import java.util.ArrayList;

public class BusinessProcessedFragment extends Fragment {

	View view;
	Context context;
	private RefreshListView listView;
	TextView tv_bug;
	private ArrayList<OrderMan> arrayList;
	/**
	 * First-stage endpoint; its reply is never parsed here and is only passed on.
	 */
	String url="https://app.housing.example/newHouse/servlet/FindOrderManServlet";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The context is kept for building MyAdpter; the request parameters are read through
		// getActivity, so the host must be BusinessActivity in both places.
		context = getActivity();
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.business3, null);
			init();
		} else {
			ViewUtils.removeParent(view);
		}
		return view;
	}
	
	private void init() {
		listView = (RefreshListView) view.findViewById(R.id.lv_list);
		getDateFromServer();
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getDateFromServer();
			}
			
			@Override
			public void onLoadMore() {
				listView.onRefreshComplete(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same guard as the deals tab: positions -1 and size+1, and taps made while the
				// list is refreshing, do nothing.
				if (position == -1 || position == arrayList.size() + 1 || listView.getmCurrentState() == RefreshListView.STATE_REFRESHING) {
					
				} else {
					Intent intent = new Intent(getActivity(), BusinessProcessedDetailActivity.class);
					Bundle bundle = new Bundle();
					// The house name travels beside the selected OrderMan, because the item alone
					// is what goes under "transactions".
					bundle.putString("house", ((BusinessActivity)context).house);
					bundle.putSerializable("transactions", arrayList.get(position));
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the cached view forces a fresh inflate and fetch when the fragment is
		// recreated.
		view = null;
	}
	/**
	 * 从服务器获取数据
	 */
	private void getDateFromServer() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("house", ((BusinessActivity)getActivity()).house);
		params.addBodyParameter("city", ((BusinessActivity)getActivity()).city);
		// The state filter is fixed at "1" for this tab.
		params.addBodyParameter("state", "1");
		httpUtils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				listView.onRefreshComplete(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				getDateFromServer2(arg0.result);
				// The spinner stops as soon as the second request starts, not when its data
				// arrives.
				listView.onRefreshComplete(false);
			}
		});
	}
	private void getDateFromServer2(String json) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("json", json);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://agent.service.example/agenthouse/agent/findAgentByid.action",params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				listView.onRefreshComplete(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				listView.onRefreshComplete(false);
				System.out.println(arg0.result + "==============");
				parseDate(arg0.result);
			}
		});
	}
	/**
	 * 解析数据
	 */
	protected void parseDate(String result) {
		try {
			Gson gson = new Gson();
			InfoList list = gson.fromJson(result, InfoList.class);
			// A reply without orderManList returns early, leaving the previous arrayList and
			// adapter as they were.
			if (list.orderManList == null) {
				return;
			}
			arrayList = list.orderManList;
			// Same descending exchange sort on the ordertime strings, e.g. "A","C","B" becomes
			// "C","B","A".
			for (int i = 0; i < arrayList.size(); i++) {
				for (int j = i + 1; j < arrayList.size(); j++) {
					if (arrayList.get(i).ordertime.compareTo(arrayList.get(j).ordertime) < 0) {
						OrderMan o = arrayList.get(i);
						arrayList.set(i, arrayList.get(j));
						arrayList.set(j, o);
					}
				}
			}
			// Rows with paystate "00" make MyAdpter send one count request each time they are
			// bound.
			MyAdpter mAdpter = new MyAdpter(context, arrayList, R.layout.listviewitem2);
			listView.setAdapter(mAdpter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
