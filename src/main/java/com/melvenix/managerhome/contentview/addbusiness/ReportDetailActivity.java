/*
 * Lists the current user's reported projects filtered by review state, which is chosen with three
 * radio buttons. Each selection posts a state code with the stored phone. The state field
 * remembers the latest request, so only that request's response replaces the list. The screen
 * opens on the pending state.
 */
package com.melvenix.managerhome.contentview.addbusiness;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.domain.BusinessBean;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.utils.PrefUtils;

import java.util.ArrayList;

/**
 * 经纪人报备项目详情页面
 */
public class ReportDetailActivity extends Activity {

	/**报备项目中展示的一个ListView*/
	ListView lv;
	/** 报备界面返回按钮 */
	RelativeLayout report_btn_back;
	/** 选择框 已通过、审批中、未通过 */
	private RadioGroup rgGroup;
	RadioButton rb_pass, rb_ing, rb_refuse;
	/**
	 * Replaced by the parsed bbList on every accepted response; the initial empty list is never
	 * displayed.
	 */
	private ArrayList<BusinessBean> list = new ArrayList<BusinessBean>();
	/** 最后一次查询的审核状态，只显示它的结果 */
	private String state;

	/**
	 * 界面加载时回调
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_detail);
		init();
	}

	private void init() {
		lv = (ListView) findViewById(R.id.iv);// 经纪人报备项目时展示的集合
		rgGroup = (RadioGroup) findViewById(R.id.rg_group);// 查询项目的审核，有已通过，未通过，审核中三种
		report_btn_back = (RelativeLayout) findViewById(R.id.report_btn_back);// 点击返回
		report_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The button is checked before the listener is attached, so it triggers no request. The
		// explicit call at the end of init loads the pending list instead.
		rgGroup.check(R.id.rb_ing);
		// 单选监听事件，一共选中三种项目，1.已通过，2.未通过，3.审核中
		rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// State codes sent to the server are -1 for refused, 0 for pending and 1 for
				// passed.
				switch (checkedId) {
				case R.id.rb_refuse:// 未通过
					getDateFromServer("-1");
					break;
				case R.id.rb_ing:// 审批中
					getDateFromServer("0");
					break;
				case R.id.rb_pass:// 已通过
					getDateFromServer("1");
					break;
				default:
					break;
				}
			}

		});

		getDateFromServer("0");

	}

	private void getDateFromServer(final String state) {
		// Recorded before sending, so the callback can tell whether a newer selection has been
		// made since.
		this.state = state;
		HttpUtils utils = new HttpUtils(); // 实例化xUtils对象
		String url = "https://app.estate.example/newHouse/servlet/FindProductByState";
		// 第一个参数 参数是跟服务器那边对好的
		// 第二个参数 参数值
		RequestParams params = new RequestParams();
		params.addBodyParameter("state", state);
		params.addBodyParameter("phone", PrefUtils.getString(ReportDetailActivity.this, "phone", ""));
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				System.out.println(arg0.result);
				// Drops stale answers. If the user taps passed and then refused, state becomes
				// "-1". A late reply for "1" then fails this check and is ignored, so the list
				// always matches the checked button.
				if (state.equals(ReportDetailActivity.this.state)) {
					parseDate(arg0.result); // Json数据解析
				}
			}

		});
	}

	/**
	 * Json数据的解析
	 * @param result 完整的Json字符串
	 */
	protected void parseDate(String result) {
		Gson gson = new Gson();
		InfoList infoList = gson.fromJson(result, InfoList.class);
		// Each accepted response replaces list and installs a new adapter, which resets the list
		// view.
		list = infoList.bbList;
		MyAdapter adapter = new MyAdapter(this, list);
		lv.setAdapter(adapter);
	}

	/**
	 * Adapter over the report list. Each getView call inflates a fresh row and fills project name,
	 * ac_short and project city.
	 */
	class MyAdapter extends BaseAdapter {

		Context context;
		private ArrayList<BusinessBean> list;

		public MyAdapter(Context context, ArrayList<BusinessBean> list) {
			super();
			this.context = context;
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem returns null and getItemId returns 0, so any lookup must go through list by
			// position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			View view1 = View.inflate(context, R.layout.listviewitem4, null);
			TextView loupanName = (TextView) view1.findViewById(R.id.loupanName);
			TextView loupanCompany = (TextView) view1.findViewById(R.id.loupanCompany);
			TextView loupanaddress = (TextView) view1.findViewById(R.id.loupanaddress);
			loupanName.setText(list.get(position).pro_name);
			loupanCompany.setText(list.get(position).ac_short);
			loupanaddress.setText(list.get(position).pro_city);
			return view1;
		}
	}

}
