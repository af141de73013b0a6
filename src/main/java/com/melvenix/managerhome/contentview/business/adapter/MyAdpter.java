/*
 * Binds OrderMan records into list rows: the salesperson name, client name and phone, a store line
 * with fallback text, the order time and a status label chosen from paystate. The client phone is
 * stored as the tag of the count view at bind time. Only rows whose paystate is "00" start a POST
 * that fetches a count for that phone. When the response arrives it is drawn into the same holder,
 * and only if the tag still matches the phone, so a late reply for a row that has since been
 * rebound is dropped.
 */
package com.melvenix.managerhome.contentview.business.adapter;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.domain.OrderMan;
import com.melvenix.managerhome.utils.CommonAdapter;
import com.melvenix.managerhome.utils.ViewHolder;

import java.util.List;

public class MyAdpter extends CommonAdapter<OrderMan> {
	Context context;
	public MyAdpter(Context context, List<OrderMan> datas, int layoutId) {
		super(context, datas, layoutId);
		this.context =context;
	}

	@Override
	public void convert(ViewHolder holder, OrderMan t) {
		// The client phone is both shown in the row and used as the key for the count lookup.
		String phone = t.clientpho;
		String t_store = null;
		// A null store, an empty store and the value "无" all produce the same fallback text.
		if (t.store != null) {
			if (t.store.equals("") || t.store.equals("无")) {
				t_store = "该业务员暂未确定门店";
			} else {
				t_store = t.store;
			}
		} else {
			t_store = "该业务员暂未确定门店";
		}
		holder.setText(R.id.name, t.username)
		.setText(R.id.nameAndPho, t.clientname+"/"+phone)
		.setText(R.id.store, t_store)
		.setText(R.id.time, t.ordertime);
		// The tag has to be written before getDateFromServer2 starts, because its callback
		// compares against it.
		holder.getView(R.id.count).setTag(phone);
		String inf = "";
		// Any paystate outside the listed codes leaves the label empty; "1" builds the label from
		// residue, e.g. residue 5 gives "5天后过期".
		if (t.paystate.equals("00")) {
			inf = "待报备";
			getDateFromServer2(phone, holder);
		} else if (t.paystate.equals("0")) {
			inf = "待带看";
		} else if (t.paystate.equals("1")) {
			inf = t.residue + "天后过期";
		} else if (t.paystate.equals("2")) {
			inf = "已成交";
		} else if (t.paystate.equals("3")) {
			inf = "已过期";
		} else if (t.paystate.equals("22")) {
			inf = "上数待审核";
		} else if (t.paystate.equals("222")) {
			inf = "合同修改待审核";
		}
		holder.setText(R.id.inf, inf);
		
	}
	/**
	 * The callback writes into the holder captured at bind time, and only while that holder is
	 * still bound to the same client phone.
	 */
	protected void getDateFromServer2(final String phonenumber, final ViewHolder holder) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phonenumber", phonenumber);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.housing.example/newHouse/servlet/FindCountByPhone",params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				Toast.makeText(context,"网络异常！！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (!phonenumber.equals(holder.getView(R.id.count).getTag())) {
					return;
				}
				// An empty body clears the count text; otherwise a result of "3" renders as
				// "报备次数：3次" with the number in red, through Html.fromHtml.
				if (!arg0.result.equals("")) {
					String count = "报备次数：<font  color='#db3030'>" + arg0.result + "</font>次";
					holder.setText(R.id.count, Html.fromHtml(count));
				} else {
					holder.setText(R.id.count, "");
				}
				
			}
		});
		
	}

}
