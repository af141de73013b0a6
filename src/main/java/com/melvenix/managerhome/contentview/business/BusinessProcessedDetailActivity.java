/*
 * Shows one processed order from the launching Intent, lets the user contact its salesman, confirm
 * a viewing on the server, or move on to recording a deal. onCreate reads the "house" string and
 * the OrderMan under "transactions" before init(), because init() fills the header views from the
 * order right away and every listener reads order later. init() also turns the order's record into
 * list rows and attaches the click handlers. Confirming a viewing goes through getDateFromServer,
 * and getTime supplies its timestamp. The "record a deal" button forwards the same order to
 * SubmitToDealActivity.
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
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.domain.OrderMan;
import com.melvenix.managerhome.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BusinessProcessedDetailActivity extends Activity {
	TextView salesman;
	TextView name_phone;
	ListView operation_record;
	Button contact_broker;
	Button take_confirm;
	TextView address;
	Button entry_transaction;
	RelativeLayout dd_return;
	/**
	 * These three window fields are shared by both dialogs, overwritten each time either one
	 * opens, and only describe the most recently opened dialog.
	 */
	Display display;
	WindowManager.LayoutParams windowParams;
	WindowManager windowManager;
	private String house;
	TextView state;
	OrderMan order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_processed);
		Intent intent = getIntent();
		house = intent.getStringExtra("house");
		// init() runs right after this and dereferences order, store and record, so the extra must
		// be present and those fields non-null.
		order = (OrderMan) intent.getSerializableExtra("transactions");
		init();
	}

	private void init() {
		salesman = (TextView) findViewById(R.id.salesman);
		name_phone = (TextView) findViewById(R.id.name_phone);
		operation_record = (ListView) findViewById(R.id.operation_record);
		contact_broker = (Button) findViewById(R.id.process_contact_broker);
		take_confirm = (Button) findViewById(R.id.take_confirm);
		address = (TextView) findViewById(R.id.address);
		entry_transaction = (Button) findViewById(R.id.entry_transaction);
		dd_return = (RelativeLayout) findViewById(R.id.dd_return);
		state = (TextView) findViewById(R.id.state);
		// The remaining-days value is simply concatenated, so a residue of 3 is shown as "3天后过期".
		state.setText(order.residue + "天后过期");
		name_phone.setText(order.clientname + "/" + order.clientpho);
		salesman.setText(order.username);
		// An empty store and the placeholder "无" both count as no store and show the fallback
		// text; equals() requires store itself to be non-null.
		if (order.store.equals("") || order.store.equals("无")) {
			address.setText("该业务员暂未确定门店");
		} else {
			address.setText(order.store);
		}
		dd_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				finish();
			}
		});
		// structure the ArrayAdpter inputting String Array
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item, R.id.item_tv);
		// The record is a comma-separated history and each piece becomes one list row: "a,b" gives
		// two rows, while an empty record still gives one empty row because splitting "" returns
		// [""].
		String[] arr = order.record.split(",");
		for (int i = 0; i < arr.length; i++) {
			adapter.add(arr[i]);
		}
		operation_record.setAdapter(adapter);
		contact_broker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap, so its views and listeners never carry over
				// between openings.
				final Dialog dialog3 = new Dialog(BusinessProcessedDetailActivity.this, R.style.MyDialog2);
				View dialog3_view = View.inflate(BusinessProcessedDetailActivity.this, R.layout.my_dialog2, null);
				Button cancaltv = (Button) dialog3_view.findViewById(R.id.cancal_dialog_btn);
				TextView username_dialogtv = (TextView) dialog3_view.findViewById(R.id.username_dialog);
				TextView phone_dialogtv = (TextView) dialog3_view.findViewById(R.id.phone_dialog);
				TextView company_dialogtv = (TextView) dialog3_view.findViewById(R.id.company_dialog);
				LinearLayout call_userlayout = (LinearLayout) dialog3_view
						.findViewById(R.id.call_user);
				dialog3.setContentView(dialog3_view);
				dialog3.show();
				windowManager = dialog3.getWindow().getWindowManager();
				display = windowManager.getDefaultDisplay();
				windowParams = dialog3.getWindow().getAttributes();
				// The dialog is sized after show(): 80% of the display width, so a 1080-pixel-wide
				// display gives an 864-pixel dialog.
				windowParams.width = (int) (display.getWidth() * 0.8);
				dialog3.getWindow().setGravity(Gravity.BOTTOM);
				// With bottom gravity, y lifts the dialog 40 pixels above the bottom edge.
				windowParams.y = 40;
				dialog3.getWindow().setAttributes(windowParams);
				username_dialogtv.setText(order.username);
				phone_dialogtv.setText(order.phone);
				company_dialogtv.setText(order.store);
				cancaltv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog3.dismiss();
					}
				});
				call_userlayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/**
						 * 用intent启动拨打电话
						 */
						Intent intent = new Intent();
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						intent.setAction(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + order.phone);
						intent.setData(data);
						startActivity(intent);
					}
				});
			}
		});
		/**
		 * 确认带看 弹出对话框
		 * */
		take_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Dialog dialog = new Dialog(
						BusinessProcessedDetailActivity.this, R.style.MyDialog2);
				dialog.setContentView(R.layout.my_dialog);
				dialog.show();
				windowManager = dialog.getWindow().getWindowManager();
				display = windowManager.getDefaultDisplay();
				windowParams = dialog.getWindow().getAttributes();
				// Same 80% width as the contact dialog, but no gravity is set, so this dialog
				// keeps the window's default position.
				windowParams.width = (int) (display.getWidth() * 0.8);
				dialog.getWindow().setAttributes(windowParams);

				TextView message = (TextView) dialog.findViewById(R.id.message);
				message.setText("确认客户" + order.clientname + "("
						+ order.clientpho + ")" + house + "已带看吗？");
				dialog.findViewById(R.id.dialog_button_cancel)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.findViewById(R.id.dialog_button_ok)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								
								// The dialog closes before the request starts, so it is gone
								// whatever the outcome.
								dialog.dismiss();
								// Sends paystate "1" and the current time. The new record is the
								// old one plus ",带看确认 <time> <username>", so after a reload it
								// shows up as one more list row. The username comes from
								// preferences, defaulting to "". protect is turned into a string
								// by concatenation.
								getDateFromServer(
										"https://app.realty.example/newHouse/servlet/UpdateOrderById", "1",
										getTime(),order.order_Id,
										order.record+",带看确认 "+getTime()+" "+PrefUtils.getString(BusinessProcessedDetailActivity.this, 
											"username", ""),order.protect+"");
							}
						});
			}
		});
		/**
		 * 录成交
		 * */
		entry_transaction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						BusinessProcessedDetailActivity.this,
						SubmitToDealActivity.class);
				Bundle bundle = new Bundle();
				// The deal screen receives the order under "OrderMan", not the "transactions" key
				// this screen reads.
				bundle.putSerializable("OrderMan", order);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts the order update as form fields; the response body is not read. Only a reply confirms
	 * the viewing and closes the screen; a failure toasts "网络异常" and leaves it open.
	 */
	protected void getDateFromServer(String url, String paystate, String ordertime,String order_id,String record,String protect) {

		// A new HttpUtils is created on each call, and the request runs asynchronously; the
		// outcome arrives only through the callback below.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("paystate", paystate);
		params.addBodyParameter("ordertime", ordertime);
		params.addBodyParameter("record", record);
		params.addBodyParameter("id", order_id);
		params.addBodyParameter("protect", protect);
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						exception.printStackTrace();
						Toast.makeText(BusinessProcessedDetailActivity.this, "网络异常！！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The toast asks the user to pull to refresh, because this screen changes
						// no list itself before finishing.
						Toast.makeText(BusinessProcessedDetailActivity.this, "带看确认成功，请下拉刷新！！！", Toast.LENGTH_LONG).show();
						finish();
					}
				});
	}
	public String getTime() {
		SimpleDateFormat matter1;
		// The device's current time is formatted as "yyyy-MM-dd HH:mm:ss" in the default time
		// zone, with a fresh formatter built on each call.
		matter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();// 直接new 就是现在的系统时间
		String datatime = matter1.format(now);
		return datatime;
	}
}
