/*
 * Shows one pending report passed in by intent and lets the user act on it. onCreate must read the
 * order and house before init, because init fills the views from the order, starts a request for
 * the client's report count, and turns the order's record string into list rows. The copy button
 * fetches the visit time, then shows an editable summary that can be copied to the clipboard. The
 * success and duplicate buttons each ask for confirmation, then call getDateFromServer. On a
 * server answer that method sends a push to the order's phone and closes the screen.
 */
package com.melvenix.managerhome.contentview.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.asa.pushpush.utils.PushUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.domain.OrderMan;
import com.melvenix.managerhome.utils.DialogSizeUtli;
import com.melvenix.managerhome.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Detail screen for one report awaiting confirmation. It expects the "house" and "transactions"
 * extras, and init reads the order's fields straight away.
 */
public class BusinessWaitreportActivity extends Activity {
	/**
	 * Site name from the "house" extra, used in the confirmation texts and the push messages; if
	 * the extra is absent, string concatenation prints it as "null".
	 */
	private String house;
	OrderMan order;
	TextView salesman;
	TextView name_phone;
	ListView operation_record;
	Button contact_broker;
	Button report_success;
	Button report_repeat;
	TextView state;
	TextView address;
	TextView count;
	TextView copyBus;
	Button take_confirm ;
	/**
	 * Set once in onCreate before init writes it to the state view; nothing else in this class
	 * changes it.
	 */
	String status = "";
	/**
	 * Both ids are filled in only inside the success callback, just before the push: the target is
	 * the order's phone, the sender is the phone stored in preferences.
	 */
	private String push_user_id="";
	private String this_user_id="";
	/**
	 * Push endpoint passed to PushUtils.pushInfom after each status change the server accepts.
	 */
	private  String urlpush = "https://server.example/nhpush/servlet/AddServlet";
    RelativeLayout dd_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent(); 
		house = intent.getStringExtra("house");//案场名称
		// This must be a non-null OrderMan. Its store and record fields must also be non-null,
		// because init calls methods on them.
		order =(OrderMan)intent.getSerializableExtra("transactions");
		// The layout must be set before init, since every findViewById there looks up views in
		// this layout.
		setContentView(R.layout.detail_report);
		status = "待报备";
		init();
		
	}


	private void init() {
		salesman=(TextView)findViewById(R.id.salesman);
		name_phone=(TextView)findViewById(R.id.name_phone);
		operation_record=(ListView)findViewById(R.id.operation_record);
		contact_broker=(Button)findViewById(R.id.report_contact_broker);
		report_success=(Button)findViewById(R.id.report_success);
		report_repeat=(Button)findViewById(R.id.report_repeat);
		address=(TextView)findViewById(R.id.address);
		state=(TextView)findViewById(R.id.state);
		copyBus = (TextView)findViewById(R.id.copyBus );
		count=(TextView)findViewById(R.id.count2);
		// The request is asynchronous, and its callback writes to count, which is assigned on the
		// line above, so the view exists by the time a response arrives.
		getDateFromServer2(order.clientpho);
		name_phone.setText(order.clientname+"/"+order.clientpho);
		
		// An empty store or the placeholder value shows a fixed notice instead of a store name.
		if(order.store.equals("") ||order.store.equals("无") ){
			address.setText("该业务员暂未确定门店");
		}else{
			address.setText(order.store);
		}
		salesman.setText(order.username);
		state.setText(status);
       dd_return = (RelativeLayout)findViewById(R.id.dd_return);
       
       copyBus.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Copying takes two steps: post the order id to fetch its visit time, then build the
			// dialog from the response text.
			HttpUtils utils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("order_id", order.order_Id);
			utils.send(HttpMethod.POST, "https://server.example/newHouse/servlet/FindVisitTimeServlet", params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					arg0.printStackTrace();
					Toast.makeText(BusinessWaitreportActivity.this, "网络异常！！", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					if(!info.result.equals(null)){
						String s = info.result;
					  copyDialog(s);
					}
				}
			});
		}

		private void copyDialog(String s) {
			String company =  PrefUtils.getString(BusinessWaitreportActivity.this, "company", "");
			// The summary is the company name from preferences (empty if unset), then one line
			// each for salesman, salesman phone, staff number, client, client phone, and the
			// fetched visit time s.
			String sstr = company+"\n"+"业务员："+order.username+"\n"+"电话："+order.phone+"\n"+"工号："+order.usernumber+"\n"+"客户："+order.clientname+"\n"+"电话： "+order.clientpho+"\n"+"到访时间："+s;
			
			final Dialog dialog = new Dialog(BusinessWaitreportActivity.this, R.style.MyDialog2);
			View view = View.inflate(BusinessWaitreportActivity.this, R.layout.dialog_details, null);
			// The text is editable, and the copy button reads the field's current text rather than
			// sstr, so user edits are what reaches the clipboard.
			final EditText suggestet = (EditText) view.findViewById(R.id.casue);
			Button send_massegebtn = (Button) view.findViewById(R.id.send_massege);
			Button escbtn = (Button) view.findViewById(R.id.esc);
			suggestet.setText(sstr);

			dialog.setContentView(view);
			DialogSizeUtli.dialogSize(dialog, 0.8, "width");
			escbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			send_massegebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						// The system clipboard service receives the field's text as plain text;
						// the dialog closes after the toast.
						ClipboardManager cmb = (ClipboardManager) BusinessWaitreportActivity.this.getSystemService(Context.CLIPBOARD_SERVICE); 
						cmb.setText(suggestet.getText().toString());
					Toast.makeText(BusinessWaitreportActivity.this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	});
       
       //返回按钮
       dd_return.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			finish();
		}
	});


		ArrayAdapter<String>adapter=new ArrayAdapter<String>(this,R.layout.item, R.id.item_tv);  
		// record holds comma-separated history entries, one list row each. For example "A,B" gives
		// two rows, and an empty record gives one empty row, because splitting "" yields a single
		// empty element.
		String[]arr=order.record.split(",");
		for(int i=0;i<arr.length;i++){         
			adapter.add(arr[i]);
			}  
		operation_record.setAdapter(adapter); 
		
		
		
		report_success.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(BusinessWaitreportActivity.this,R.style.MyDialog2);  
				dialog.setContentView(R.layout.my_dialog);
				dialog.show();
				DialogSizeUtli.dialogSize(dialog, 0.8, "width");
				TextView message=(TextView)dialog.findViewById(R.id.message);
				message.setText("确认客户"+order.clientname+"("+order.clientpho+")"+house+"报备成功吗？");
				dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
					//改变状态
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the request, and the activity itself only
						// finishes in the request callback.
						dialog.dismiss();
						// paystate "0" marks success and ordertime is now. The new record is the
						// old one plus a comma and a success entry with time and username, so "A"
						// becomes two rows on the next view. getTime is called twice, so the two
						// stamps can differ if a second boundary passes. protect becomes a string
						// through concatenation with "".
						getDateFromServer("https://server.example/newHouse/servlet/UpdateOrderById","0", getTime(), order.order_Id, order.record+","+"报备成功 "+getTime()+" "+PrefUtils.getString(BusinessWaitreportActivity.this, "username", ""),order.protect+"");
				
					}
				
				});
			}
		});
		
		report_repeat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(BusinessWaitreportActivity.this,R.style.MyDialog2);  
				dialog.setContentView(R.layout.my_dialog);
				dialog.show();
				DialogSizeUtli.dialogSize(dialog, 0.8, "width");
				TextView message=(TextView)dialog.findViewById(R.id.message);
				message.setText("确认客户"+order.clientname+"("+order.clientpho+")"+house+"报备重复吗？");
				dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Only the order id carries a value here; passing "" as paystate makes the
						// callback take the duplicate branch of its messages.
						getDateFromServer("https://server.example/newHouse/servlet/DeleteOrderServlet","", "", order.order_Id,"","");
					}
				
				});
			}
		});
		//联系经纪人
		contact_broker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog shows the salesman's name, phone and store from the order; tapping
				// the call row opens the dialer with the salesman's phone.
				final Dialog dialog3 = new Dialog(BusinessWaitreportActivity.this, R.style.MyDialog2);
				View view3 = View.inflate(BusinessWaitreportActivity.this, R.layout.my_dialog2, null);
				Button cancaltv = (Button)view3.findViewById(R.id.cancal_dialog_btn);
				TextView username_dialogtv = (TextView) view3.findViewById(R.id.username_dialog);
				TextView phone_dialogtv = (TextView) view3.findViewById(R.id.phone_dialog);
				TextView company_dialogtv = (TextView) view3.findViewById(R.id.company_dialog);
				LinearLayout call_userlayout = (LinearLayout) view3.findViewById(R.id.call_user);
				dialog3.setContentView(view3);
				dialog3.show();
				DialogSizeUtli.dialogSize(dialog3, 0.8, "width");
				DialogSizeUtli.dialogLocation(dialog3, Gravity.BOTTOM, 0, 40);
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
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call, so no call permission is needed.
						Intent intent_call = new Intent();
						//指定intent的动作是呼叫
						intent_call.setAction(Intent.ACTION_DIAL);
						//设置intent的data，号码
						Uri data = Uri.parse("tel:" + order.phone);
						intent_call.setData(data);
						//传递给系统
						startActivity(intent_call);
					}
				});
			}
		});

	}



	/*
	 * 报备状态改变。由服务器获取数据
	 */ 
	protected void getDateFromServer(String url,final String paystate, String ordertime, String order_id, String record,String protect) {
		// The url picks the server operation and paystate picks which push and toast text follow.
		// All five values are posted as body fields even when empty.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("paystate", paystate);
		params.addBodyParameter("ordertime", ordertime);//成交时间
		params.addBodyParameter("record", record);//报备记录
		params.addBodyParameter("id", order_id);
		params.addBodyParameter("protect", protect);

		utils.send(HttpMethod.POST,url, params,
				new RequestCallBack<String>() {//响应信息结果。

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				Toast.makeText(BusinessWaitreportActivity.this, "网络异常！！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {

				//联系人的电话

				push_user_id = order.phone;
				// Falls back to an empty string when no phone is stored.
				this_user_id = PrefUtils.getString(BusinessWaitreportActivity.this, "phone", "");
				// The success action passes "0"; the duplicate action passes "", which selects the
				// else branch.
				if(paystate=="0"){
					PushUtils.pushInfom(BusinessWaitreportActivity.this,urlpush,push_user_id,this_user_id,"案场："+PrefUtils.getString(BusinessWaitreportActivity.this, "username", "")+"@"+house
							+","+"客户："+order.clientname+","+"报备成功");

				}else
					PushUtils.pushInfom(BusinessWaitreportActivity.this,urlpush,push_user_id,this_user_id,"案场："+PrefUtils.getString(BusinessWaitreportActivity.this, "username", "")+"@"+house
							+"报备重复，"+"客户："+order.clientname);
				// The screen closes only once the server has answered, and the list must be pulled
				// to refresh.
				Toast.makeText(BusinessWaitreportActivity.this, paystate=="0"?"报备成功，请下拉刷新！！！":"报备重复，请下拉刷新！！！", Toast.LENGTH_LONG).show();
				finish();
			}});

	}

	@SuppressLint("SimpleDateFormat")
	public String getTime(){
		// Formats the device's current local time as 24-hour, zero-padded date and time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date data = new Date();
		String time = format.format(data);
		return time;
	}

	/**
	 * 获取报备次数
	 */
	protected void getDateFromServer2(String phonenumber) {
		// Posts the client phone; the response body is taken as the number of reports for that
		// phone.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phonenumber", phonenumber);
		utils.send(HttpMethod.POST, "https://server.example/newHouse/servlet/FindCountByPhone", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				Toast.makeText(BusinessWaitreportActivity.this, "网络异常！！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// The raw response is inserted inside a font tag so Html.fromHtml renders the
				// number in red; an empty response leaves the count view as the layout set it.
				String count1 = "报备次数：<font  color='#d62b33'>" + info.result + "</font>次";
				if(!info.result.equals("")){
					count.setText(Html.fromHtml(count1));
				}
			}
		});
	}

}
