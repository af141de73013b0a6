/*
 * Shows one order that is waiting for a viewing and lets the user phone the salesman or confirm
 * the viewing on the server. onCreate reads the "house" string and the OrderMan from the Intent.
 * It then sets the fixed status text and calls init(), which binds the views, fills the record
 * list and wires the back, contact and confirm buttons. Confirming posts through
 * getDateFromServer, which closes the screen only when the request succeeds. getTime provides the
 * timestamp for both the ordertime field and the new record entry.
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
import android.widget.ImageView;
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

public class BusinessWaitlookActivity extends Activity {
	TextView salesman;
	TextView name_phone;
	ListView operation_record;
	Button contact_broker;
	Button take_confirm;
	Button report_repeat;
	Button report_success;
	TextView address;
	RelativeLayout dd_return;
	Display display;
	WindowManager.LayoutParams windowParams;
	/**
	 * These window fields are reused by both dialogs and hold only the state of whichever dialog
	 * opened last.
	 */
	WindowManager windowManager;
	private String house;
	TextView state;
	OrderMan order;
	ImageView copybtn;
	String statusText= "";
	private String push_user_id = "";

	private String this_user_id = "";
	private String urlpush = "https://app.realty.example/nhpush/servlet/AddServlet";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_pending);
		Intent intent = getIntent();
		house = intent.getStringExtra("house");
		// The keys "house" and "transactions" must match the launching screen; init()
		// dereferences order, store and record, so none may be null.
		order = (OrderMan) intent.getSerializableExtra("transactions");

		// Must be set before init(), which copies it into the state view.
		statusText = "待带看";
		init();

	}

	private void init() {
		salesman = (TextView) findViewById(R.id.salesman);
		name_phone = (TextView) findViewById(R.id.name_phone);
		operation_record = (ListView) findViewById(R.id.operation_record);
		contact_broker = (Button) findViewById(R.id.pending_contact_broker);
		take_confirm = (Button) findViewById(R.id.take_confirm);
		address = (TextView) findViewById(R.id.address);
		state = (TextView) findViewById(R.id.state);
		// Both "" and "无" mean no store is assigned and trigger the fallback text; store must not
		// be null for equals() to run.
		if(order.store.equals("")||order.store.equals("无")){
			address.setText("该业务员暂未确定门店");
		}else{
			address.setText(order.store);
		}

		salesman.setText(order.username);
		name_phone.setText(order.clientname + "/" + order.clientpho);
		// Unlike the processed screen, the status here is fixed text rather than a count of
		// remaining days.
		state.setText(statusText);
		dd_return = (RelativeLayout) findViewById(R.id.dd_return);
		dd_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				finish();
			}
		});
		// structure the ArrayAdpter inputting String Array
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.item, R.id.item_tv);
		// Each comma-separated entry of the record becomes one row, for example "x,y,z" gives
		// three rows; an empty record yields one blank row.
		String[] arr = order.record.split(",");
		for (int i = 0; i < arr.length; i++) {
			adapter1.add(arr[i]);
		}
		operation_record.setAdapter(adapter1);
		contact_broker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh dialog is created on every tap, so no earlier dialog's views or
				// listeners are reused.
				final Dialog dialog3 = new Dialog(BusinessWaitlookActivity.this,
						R.style.MyDialog2);
				View dialog3_view = View.inflate(BusinessWaitlookActivity.this, R.layout.my_dialog2, null);
				Button cancaltv = (Button) dialog3_view
						.findViewById(R.id.cancal_dialog_btn);
				TextView username_dialogtv = (TextView) dialog3_view
						.findViewById(R.id.username_dialog);
				TextView phone_dialogtv = (TextView) dialog3_view
						.findViewById(R.id.phone_dialog);
				TextView company_dialogtv = (TextView) dialog3_view
						.findViewById(R.id.company_dialog);
				// 给这个联系经纪人的对话框  添加点击事件，用来拨打电话的
				LinearLayout call_userlayout = (LinearLayout) dialog3_view
						.findViewById(R.id.call_user);
				dialog3.setContentView(dialog3_view);
				dialog3.show();
				windowManager = dialog3.getWindow().getWindowManager();
				display = windowManager.getDefaultDisplay();
				windowParams = dialog3.getWindow().getAttributes();
				// Width is set after show() to 80% of the display width, so a 720-pixel display
				// gives 576 pixels; bottom gravity with y = 40 places the dialog 40 pixels above
				// the screen's bottom edge.
				windowParams.width = (int) (display.getWidth() * 0.8);
				dialog3.getWindow().setGravity(Gravity.BOTTOM);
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
						intent.setAction(Intent.ACTION_DIAL);
						// The phone number shown in the dialog is also the one handed to the
						// dialer, and ACTION_DIAL leaves placing the call to the user.
						Uri data = Uri.parse("tel:" + order.phone);
						intent.setData(data);
						startActivity(intent);
					}
				});
			}
		});
		/**
		 *确认带看 弹出对话框
		 * */
		take_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Dialog dialog = new Dialog(BusinessWaitlookActivity.this,
						R.style.MyDialog2);
				dialog.setContentView(R.layout.my_dialog);
				dialog.show();
				windowManager = dialog.getWindow().getWindowManager();
				display = windowManager.getDefaultDisplay();
				windowParams = dialog.getWindow().getAttributes();
				windowParams.width = (int) (display.getWidth() * 0.8);
				// This confirmation dialog gets the same 80% width but keeps the window's default
				// placement.
				dialog.getWindow().setAttributes(windowParams);

				TextView message = (TextView) dialog.findViewById(R.id.message);
				// The question combines the client's name and phone with the house string from the
				// Intent.
				message.setText("确认客户" + order.clientname + "("
						+ order.clientpho + ")待带看" + house + "吗?");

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
								// The dialog is dismissed before posting, so a failed request
								// leaves only the toast on this screen.
								dialog.dismiss();
								// The posted record is the existing record with ",带看确认 <time>
								// <username>" appended. That adds one row to the comma-split
								// history, and the username falls back to "" when none is stored.
								getDateFromServer("https://app.realty.example/newHouse/servlet/UpdateOrderById", "1", getTime(),order.order_Id,
										order.record + ",带看确认 " + getTime() + " " + PrefUtils.getString(BusinessWaitlookActivity.this, "username", ""), order.protect + "");
							}
						});
			}
		});

	}

	/**
	 * Posts the update as form fields. A successful response confirms the viewing and closes the
	 * screen; a failure toasts "网络异常" and leaves it open. The response body is not read.
	 */
	protected void getDateFromServer(String url, String paystate, String ordertime, String order_id, String record, String protect) {

		// Each call builds its own client and parameter set, so nothing is shared between
		// requests.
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
						Toast.makeText(BusinessWaitlookActivity.this, "网络异常！！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The toast asks for a pull-to-refresh because this screen does not update
						// the list it came from.
						Toast.makeText(BusinessWaitlookActivity.this, "带看确认成功，请下拉刷新！！！", Toast.LENGTH_LONG).show();
						finish();
					}

				});
	}

	public String getTime() {
		SimpleDateFormat matter1;
		// The current device time is formatted as "yyyy-MM-dd HH:mm:ss" in the default time zone,
		// and each call makes a new formatter.
		matter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();// 直接new 就是现在的系统时间
		String datatime = matter1.format(now);
		return datatime;
	}
}
