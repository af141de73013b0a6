/*
 * Lists closed deals for the house, city and acid held by the hosting BusinessActivity. Loading is
 * a chain of two POSTs. The first fetches order and contract data from one server, and its raw
 * body is forwarded as the "json" parameter to a second server. The second reply is parsed into
 * InfoList.oacList, sorted by paytime with the newest first, and bound through DealAdapter.
 * Pull-to-refresh reruns the whole chain, and load-more only stops the spinner. Tapping a row
 * opens the detail screen with that record. The inflated view is cached across onCreateView calls
 * until onDestroy clears it.
 */
package com.melvenix.managerhome.contentview.business.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.contentview.business.BusinessActivity;
import com.melvenix.managerhome.contentview.business.BusinessDealDetilActivity;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.domain.OrderAndContract;
import com.melvenix.managerhome.utils.CommonAdapter;
import com.melvenix.managerhome.utils.ViewHolder;
import com.melvenix.managerhome.utils.ViewUtils;
import com.melvenix.managerhome.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BusinessDealFragment extends Fragment {

	View view;
	Context context;
	private RefreshListView listView;
	TextView tv_bug;
	DealAdapter adapter;
	ArrayList<OrderAndContract> oacList;
	private OrderAndContract oac;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The context is stored because getDateFromServer casts it to BusinessActivity, so this
		// fragment must be hosted by that activity.
		context = getActivity();
		// Inflation, listener setup and the first fetch happen only once; later calls reuse the
		// cached view, after passing it through ViewUtils.removeParent, without fetching again.
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.business4, null);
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
				// There is no paging, so load-more ends at once.
				listView.onRefreshComplete(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps at position -1 or at size+1, and any tap while the list is in
				// STATE_REFRESHING, are ignored; any other position is used directly as an index
				// into oacList.
				if (position == -1 || position == oacList.size() + 1 || listView.getmCurrentState() == RefreshListView.STATE_REFRESHING) {
					
				} else {
					Intent intent = new Intent(getActivity(), BusinessDealDetilActivity.class);
					Bundle bundle = new Bundle();
					// The whole OrderAndContract goes to the detail activity as a Serializable
					// under the key "transactions".
					bundle.putSerializable("transactions", oacList.get(position));
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the cached view makes a recreated fragment inflate again and load fresh data.
		view = null;
	}
	private void getDateFromServer() {
		HttpUtils httpUtils = new HttpUtils();
		String url = "https://app.housing.example/newHouse/servlet/FindOrderAndContract2";
		RequestParams params = new RequestParams();
		// All three filters are read from fields of the hosting activity; acid is turned into a
		// string by concatenating it with "".
		params.addBodyParameter("houseName", ((BusinessActivity)context).house);
		params.addBodyParameter("houseCity", ((BusinessActivity)context).city);
		params.addBodyParameter("acid", ((BusinessActivity)context).acid+"");
		httpUtils.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				listView.onRefreshComplete(false);
				Toast.makeText(context,"网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The spinner stops here, before the second request finishes; the second callback
				// stops it again.
				listView.onRefreshComplete(false);
				// The first response is forwarded unparsed; only the second server's reply is
				// decoded.
				getDateFromServer2(arg0.result);
				
				System.out.println(arg0.result);
			}
		});
	}
	private void getDateFromServer2(String json) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("json", json);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://agent.service.example/agenthouse/agent/machinecontract.action",params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				listView.onRefreshComplete(false);
				Toast.makeText(context,"网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Parsing runs before the spinner is stopped, so the new adapter is already in
				// place when the refresh ends.
				parseDate(arg0.result);
				listView.onRefreshComplete(false);
				System.out.println(arg0.result);
			}
		});
	}

	/**
	 * Inner row binder that formats money figures as red HTML text for each OrderAndContract.
	 */
	public class DealAdapter extends CommonAdapter<OrderAndContract> {

		Context context;
		public DealAdapter(Context context, List<OrderAndContract> datas, int layoutId) {
			super(context, datas, layoutId);
			this.context = context;
		}
		@Override
		public void convert(ViewHolder holder, OrderAndContract t) {
			// The commission is the integer sum of two string fields, e.g. "3000" and "500" show
			// 3500; a null or non-integer value makes Integer.parseInt throw
			// NumberFormatException.
			String commissionDeal = "佣金：<font color='#d62b33'>" + (Integer.parseInt(t.getMoneytomanager()) + Integer.parseInt(t.getCommission2()))+"</font>元";
			String totalpriceDeal = "成交总价：<font color='#d62b33'>" + t.getTotalprice() +"</font>元";
			// The cash prize is summed the same way from its two fields, with the same parse
			// rules.
			String cashPrizeDeal = "现金奖：<font color='#d62b33'>" + (Integer.parseInt(t.getCash_prize1()) + Integer.parseInt(t.getCash_prize2())) +"</font>元";
			holder.setText(R.id.name_company_deal, t.getUsername() + "/" + t.getCompany())
				.setText(R.id.client_name_deal, t.getClientname())
				.setText(R.id.paytype_deal, t.getPaytype())
				.setText(R.id.totalprice_deal,Html.fromHtml(totalpriceDeal))
				.setText(R.id.type_deal, t.getTYPE())
				.setText(R.id.commission_deal,Html.fromHtml(commissionDeal))
				.setText(R.id.cash_prize_deal, Html.fromHtml(cashPrizeDeal))
				.setText(R.id.address_deal, t.getAddress())
				.setText(R.id.paytime_deal, t.getPaytime());
			String pro = "";
			// Only codes "2", "22" and "222" get a label; any other paystate leaves it blank.
			if (t.getPaystate().equals("2")) {
				pro = "已成交";
			} else if (t.getPaystate().equals("22")) {
				pro = "上数待审核";
			} else if (t.getPaystate().equals("222")) {
				pro = "合同修改待审核";
			}
			holder.setText(R.id.inf_deal, pro);
		}
		
	}
	protected void parseDate(String result) {
		Gson gson = new Gson();
		InfoList infoList = gson.fromJson(result, InfoList.class);
		oacList = infoList.oacList;
		// Exchange sort with descending string order on paytime, e.g. "B","A","C" becomes
		// "C","B","A"; this follows time order only if every paytime uses one fixed-width format.
		for (int i = 0; i < oacList.size(); i++) {
			for (int j = i + 1; j < oacList.size(); j++) {
				if (oacList.get(i).getPaytime().compareTo(
						oacList.get(j).getPaytime()) < 0) {
					// The oac field is used only as the swap temporary.
					oac = oacList.get(i);
					oacList.set(i, oacList.get(j));
					oacList.set(j, oac);
				}
			}
		}
		// Each load builds a new adapter that replaces the previous one, and the click handler
		// indexes the same oacList.
		adapter = new DealAdapter(context, oacList, R.layout.listviewitem3);
		listView.setAdapter(adapter);
	}

}
