/*
 * Shows one settled deal that arrives as the OrderAndContract "transactions" extra. The screen
 * shows the pay-state text, client name and phone, store, salesman and an operation record list.
 * Meanwhile two chained POSTs fetch the contract. The order id goes to the first server. Any reply
 * other than "null" is forwarded unchanged as the "json" parameter to a second server. That second
 * reply is parsed into doc, and the contract link is made visible. The link opens
 * DetailContractActivity with doc and the pay state. A contact button opens a bottom dialog with
 * the salesman's details and a dial shortcut.
 */
package com.melvenix.managerhome.contentview.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.melvenix.managerhome.domain.DetailsOfContract;
import com.melvenix.managerhome.domain.OrderAndContract;
import com.melvenix.managerhome.utils.DialogSizeUtli;

/**
 * 
 * @hide 已结佣细节页面
 * 
 *
 */
@SuppressWarnings("deprecation")
public class BusinessDealDetilActivity extends Activity {
	Display d;

	WindowManager m;

	android.view.WindowManager.LayoutParams p;

	TextView state;
	TextView salesman;
	TextView name_phone;
	TextView address;
	ListView operation_record;
	TextView deal_contract;
	Button contact_broker;
	private DetailsOfContract doc;
	// 标题栏返回按钮（包含整体）
	RelativeLayout dd_return;

	TextView tv;

	OrderAndContract ts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detil_deal);
		ts = (OrderAndContract) getIntent()
				.getSerializableExtra("transactions");
		// ts must be read first because the request sends its order id.
		getDateFromServer();// 请求服务器，获取合同回执,数据在doc中
		init();
	}

	private void init() {
		salesman = (TextView) findViewById(R.id.salesman);
		name_phone = (TextView) findViewById(R.id.name_phone);
		operation_record = (ListView) findViewById(R.id.deal_operation_record);
		deal_contract = (TextView) findViewById(R.id.deal_contract);
		address = (TextView) findViewById(R.id.address);
		contact_broker = (Button) findViewById(R.id.deal_contact_broker);

		deal_contract.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// doc stays null until the second request succeeds; it also stays null when the
				// first reply is "null" or either request fails, so this one toast covers all
				// those cases.
				if (doc != null) {
					// 进入合同回执
					Intent intent = new Intent(BusinessDealDetilActivity.this,
							DetailContractActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("doc", doc);
					b.putString("state", ts.getPaystate());
					intent.putExtras(b);
					startActivity(intent);
				} else {
					Toast.makeText(BusinessDealDetilActivity.this, "此合同已作废",Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		// 标题栏返回按钮（包含整体）
		dd_return = (RelativeLayout) findViewById(R.id.dd_return);

		tv = (TextView) findViewById(R.id.tv);
		// Pay state "22", "222" and "2" each pick a status text; any other value leaves tv with
		// its layout text.
		if (ts.getPaystate().equals("22")) {
			tv.setText("上数待审核");
		} else if (ts.getPaystate().equals("222")) {
			tv.setText("合同修改待审核");
		} else if (ts.getPaystate().equals("2")) {
			tv.setText("已成交");
		}
		// Shown as "clientname/clientphone" in one view.
		name_phone.setText(ts.getClientname() + "/" + ts.getClientpho());
		System.out.println(ts.store);
		// An empty store or the placeholder "无" is replaced with a fixed message; any other value
		// is shown as is.
		if ((ts.store.equals("")) || (ts.store.equals("无"))) {
			address.setText("该业务员暂未确定门店");
		} else
			address.setText(ts.store);
		salesman.setText(ts.getUsername());

		dd_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BusinessDealDetilActivity.this.finish();
			}
		});

		// 操作记录列表
		ArrayAdapter<String> arr = new ArrayAdapter<String>(
				BusinessDealDetilActivity.this, R.layout.item, R.id.item_tv);
		// record is a comma-separated string and each piece becomes one row in order: "a,b,c"
		// gives three rows. split drops trailing empty pieces, so "a,b," gives two, while an empty
		// record still gives one empty row.
		String[] records = ts.record.split(",");
		for (int i = 0; i < records.length; i++) {

			arr.add(records[i]);
		}
		operation_record.setAdapter(arr);

		// 联系业务员点击事件
		contact_broker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a new dialog from my_dialog2, filled with the current ts values.
				final Dialog dialog3 = new Dialog(BusinessDealDetilActivity.this,R.style.MyDialog2);
				View view3 = View.inflate(BusinessDealDetilActivity.this,R.layout.my_dialog2, null);
				Button cancaltv=(Button) view3.findViewById(R.id.cancal_dialog_btn);
				TextView username_dialogtv=(TextView) view3.findViewById(R.id.username_dialog);
				TextView phone_dialogtv=(TextView) view3.findViewById(R.id.phone_dialog);
				TextView company_dialogtv=(TextView) view3.findViewById(R.id.company_dialog);
				LinearLayout call_userlayout =(LinearLayout) view3.findViewById(R.id.call_user);
				dialog3.setContentView(view3);
				// The size (0.9 of the width) and bottom placement with a 20 offset are applied
				// after the dialog is shown.
				dialog3.show();
				//弹窗属性设置：宽度占屏幕的比例，位置在底部
				DialogSizeUtli.dialogSize(dialog3, 0.9, "width");
				DialogSizeUtli.dialogLocation(dialog3, Gravity.BOTTOM,
						0, 20);
				//信息赋值
				username_dialogtv.setText(ts.getUsername());
				phone_dialogtv.setText(ts.getPhone());
				company_dialogtv.setText(ts.store);
				//取消按钮事件
				cancaltv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog3.dismiss();
					}
				});
				//号码布局点击事件
				call_userlayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//进入电话界面
						Intent intent_call = new Intent();
						// The dial action opens the dialer with the number filled in but does not
						// place the call.
						intent_call.setAction("android.intent.action.DIAL");
						Uri uri = Uri.parse("tel:" + ts.getPhone());
						intent_call.setData(uri);
						 startActivity(intent_call);
					}
				});
			}
		});

	}

	// 获取结佣信息中的合同信息
	private void getDateFromServer() {
		// 开始连接
		HttpUtils httpUtils = new HttpUtils();
		// First step of the contract lookup: the reply is either the literal text "null" or a
		// string handed unchanged to getDateFromServer2.
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", ts.order_Id);
		// 发送请求
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://app.housing.example/newHouse/servlet/FindContractByOrderId", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
						e.printStackTrace();
						Toast.makeText(BusinessDealDetilActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// The whole body is compared with "null", so only that exact text counts
						// as a void contract.
						if (response.result.equals("null")) {
							Toast.makeText(BusinessDealDetilActivity.this,
									"此合同已作废", Toast.LENGTH_SHORT).show();
						} else {

							getDateFromServer2(response.result);
						}

					}

				});
	}

	/**
	 * Second step: the first server's reply is posted verbatim as "json", and a successful reply
	 * goes to parseDate.
	 */
	private void getDateFromServer2(String string) {
		// 开始连接
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("json", string);
		// 发送请求
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://contracts.agency.example/jinbaohouse/agent/FindContractmachine.action",params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String msg) {
						e.printStackTrace();
						Toast.makeText(BusinessDealDetilActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						parseDate(response.result);
					}

				});
	}

	// 解析联网返回的Json信息
	protected void parseDate(String resultStr) {
		// 解析json
		Gson gson = new Gson();
		// doc is replaced before the link is shown, so a tap after it appears always finds the
		// parsed contract.
		doc = gson.fromJson(resultStr, DetailsOfContract.class);
		deal_contract.setVisibility(View.VISIBLE);
	}

}
