/*
 * Builds a form for entering a closed-deal contract for an order and sends it to the server. The
 * form has a growing list of client rows (name, phone, certificate type and number) plus deal
 * fields, filled by typing or through small picker dialogs. The constructor inflates the layout
 * and init wires every view, with onClick dispatching on view id. Submitting validates all
 * required fields in order, shows a read-only confirm dialog and snapshots the client list as
 * JSON; confirming POSTs everything, uploads photos and, on success, sends a push and closes the
 * host. ClientAdapter writes each row's edits straight back into the shared list, and
 * islinearlayoushow switches rows between editable and read-only layouts.
 */
package com.melvenix.managerhome.contentview.business.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.asa.pushpush.utils.PushUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.contentview.business.ShowPicActivity;
import com.melvenix.managerhome.contentview.business.SubmitToDealActivity;
import com.melvenix.managerhome.contentview.business.TranscationPersonActivity;
import com.melvenix.managerhome.domain.ClientSubmit;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.domain.OrderMan;
import com.melvenix.managerhome.utils.BitmapCompressUtil;
import com.melvenix.managerhome.utils.DateTimePickDialogUtil;
import com.melvenix.managerhome.utils.DialogSizeUtli;
import com.melvenix.managerhome.utils.PrefUtils;
import com.melvenix.managerhome.utils.UploadingImg;
import com.melvenix.managerhome.view.UnMoveListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Wraps an inflated view rather than being a View itself. The context passed in must be a
 * SubmitToDealActivity, because it is cast to that type to start child activities, read order and
 * picPaths, and finish.
 */
public class BusinessTransactionView implements OnClickListener{

	Context context;
	/**
	 * lv_client_submit shows the client rows inside the form. add_customer_list is bound when the
	 * confirm dialog opens and shares the same adapter.
	 */
	private UnMoveListView add_customer_list,lv_client_submit;
	/**
	 * Read by ClientAdapter.getView. When true, rows show the read-only layout. It is set when the
	 * confirm dialog opens and cleared when that dialog is cancelled or a row is deleted.
	 */
	private boolean islinearlayoushow;
	private View businesstransaction;
	private ClientAdapter clientAdapter;
	private Button btn_take_photo;
	EditText commission2,cash_prize1,cash_prize2;//提成2，奖金1，奖金2
	EditText receipt_number;//收据编号
	EditText transaction_money;//成交总价
	EditText group_money;//团购服务费
	EditText area;//楼房面积
	EditText commission;//佣金金额
	private RelativeLayout btn_back;//返回按钮
	LinearLayout source;//来源
	LinearLayout transaction;//成交确认人
	LinearLayout room_number;//房号
	LinearLayout house_type;//户型
	LinearLayout pay;//付款方式
	LinearLayout subscripbe_time;//认购日期
	LinearLayout sign_time;//签约日期
	public TextView show_client,add_client;
	
	Button btn_submit;
	public TextView sourcetv;//来源
	public TextView transactiontv;//成交确认人
	public TextView room_numbertv;//房号
	public TextView house_typetv;//户型
	public TextView paytv;//付款方式
	public TextView subscripbe_timetv;//认购日期
	public TextView sign_timetv;//签约日期
	
	/**
	 * Supplies the first client's name and phone in init and the salesperson phone sent with the
	 * contract.
	 */
	OrderMan orderMan;
	
	Bitmap bitmap;
	/**
	 * One entry per client row. ClientAdapter's TextWatchers keep it in step with the edit fields,
	 * and submit validation and the JSON payload both read it.
	 */
	private ArrayList<ClientSubmit> list;
	
	/**
	 * Evaluated while the object is built, so it holds the construction day in yyyy年MM月dd日 form.
	 * Both date pickers start from it.
	 */
	private String initStartDateTime = getTime2();
	private String initEndDateTime = null;
	/**
	 * Written only when the confirm dialog opens and read by getDateFromServer, so the request
	 * must follow that step.
	 */
	private String json;
	
	private String push_user_id="";//推送对象id
	private String this_user_id="";//本次用户id
	
	/**
	 * Server endpoint handed to PushUtils after a successful save.
	 */
	private String urlpush= "https://app.housing.example/nhpush/servlet/AddServlet";
	
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}

		};

	};
	
	/**
	 * init must run after the inflate, because it looks up every child through
	 * businesstransaction.
	 */
	public BusinessTransactionView(Context context, OrderMan orderMan) {
		this.context = context;
		this.orderMan = orderMan;
		businesstransaction = View.inflate(context, R.layout.businesstransaction_changetodeal, null);
		init();
	}
	
	/**
	 * Gives the host the root view to place on screen. All listeners are already attached by then.
	 */
	public View getBusinessTransaction() {
		return businesstransaction;
	}

	/**
	 * Looks up the form's views and attaches listeners. It also seeds the client list so it never
	 * starts empty.
	 */
	private void init() {
		lv_client_submit = (UnMoveListView) businesstransaction.findViewById(R.id.lv_client_submit);
		list = new ArrayList<ClientSubmit>();
		
		// The first row is prefilled from the order's client name and phone, so list.size() is 1
		// before the user adds anyone.
		ClientSubmit clientSubmit = new ClientSubmit();
		clientSubmit.name = orderMan.clientname;
		clientSubmit.phone = orderMan.clientpho;
		list.add(clientSubmit);
		clientAdapter = new ClientAdapter();
		lv_client_submit.setAdapter(clientAdapter);
		
		add_client=(TextView) businesstransaction.findViewById(R.id.add_client);
		add_client.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new ClientSubmit has null fields, so submit validation rejects it until name,
				// phone, certificate type and number are filled.
				list.add(new ClientSubmit());
				clientAdapter.notifyDataSetChanged();
			}
		});
		
		btn_submit=(Button) businesstransaction.findViewById(R.id.btn_submit);
		
		btn_take_photo=(Button)businesstransaction.findViewById(R.id.btn_take_photo);
		btn_back=(RelativeLayout) businesstransaction.findViewById(R.id.transaction_btn_back);
		receipt_number=(EditText) businesstransaction.findViewById(R.id.receipt_number);//收据编号
		transaction_money=(EditText) businesstransaction.findViewById(R.id.transaction_money);//成交总价
		cash_prize1=(EditText) businesstransaction.findViewById(R.id.cash_prize1);
		commission2=(EditText) businesstransaction.findViewById(R.id.commission2);
		cash_prize2=(EditText) businesstransaction.findViewById(R.id.cash_prize2);
		group_money=(EditText) businesstransaction.findViewById(R.id.group_money);//团购服务费
		area=(EditText) businesstransaction.findViewById(R.id.area);//楼房面积
		commission=(EditText) businesstransaction.findViewById(R.id.commission);//佣金金额
		source=(LinearLayout) businesstransaction.findViewById(R.id.source);//来源
		transaction=(LinearLayout) businesstransaction.findViewById(R.id.transaction);//成交确认人
		room_number=(LinearLayout) businesstransaction.findViewById(R.id.room_number);//房号
		
		pay=(LinearLayout) businesstransaction.findViewById(R.id.pay);//付款方式
		
		house_type=(LinearLayout) businesstransaction.findViewById(R.id.house_type);//户型
		subscripbe_time=(LinearLayout) businesstransaction.findViewById(R.id.subscripbe_time);//认购日期
		sign_time=(LinearLayout) businesstransaction.findViewById(R.id.sign_time);//签约日期
		
		
		sourcetv = (TextView) businesstransaction.findViewById(R.id.tv_source);//来源
		transactiontv = (TextView) businesstransaction.findViewById(R.id.tv_transaction);//成交确认人
		room_numbertv=(TextView) businesstransaction.findViewById(R.id.tv_room_number);//房号
		house_typetv=(TextView) businesstransaction.findViewById(R.id.tv_house_type);//户型
		paytv=(TextView) businesstransaction.findViewById(R.id.tv_pay);//付款方式
		subscripbe_timetv=(TextView) businesstransaction.findViewById(R.id.tv_subscripbe_time);//认购日期
		sign_timetv=(TextView) businesstransaction.findViewById(R.id.tv_sign_time);//签约日期
		
		// Each of these views routes to onClick below, which branches on the clicked view's id.
		source.setOnClickListener(this);
		transaction.setOnClickListener(this);
		room_number.setOnClickListener(this);
		house_type.setOnClickListener(this);
		pay.setOnClickListener(this);
		subscripbe_time.setOnClickListener(this);
		sign_time.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_take_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Shared by the back and submit branches. Each branch creates its own Dialog instance.
		Dialog dialog;
		Intent intent;
		switch (v.getId()) {
		// Picks the client source from a string-array resource in a list dialog. The chosen text
		// goes into sourcetv, which submit later requires to be non-empty.
		case R.id.source://来源
			final Dialog s_dialog = new Dialog(context,R.style.MyDialog2);
			View s_view = View.inflate(context, R.layout.list_dialog_changetodeal, null);
			final ListView s_dialogn_list=(ListView) s_view.findViewById(R.id.dialogn_list);
			TextView s_cancelTV=(TextView) s_view.findViewById(R.id.cancel);
			TextView s_tv=(TextView) s_view.findViewById(R.id.tv1);
			final String[] source=context.getResources().getStringArray(R.array.source);
			s_dialog.setContentView(s_view);
			DialogSizeUtli.dialogSize(s_dialog, 0.7, 0.8);
			s_tv.setText("客户来源");
			
			s_dialogn_list.setAdapter(new ArrayAdapter(context, R.layout.dialog_list_item_changetodeal, R.id.tv_list_item, source));
			
			s_dialogn_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position indexes the same array the adapter shows, so the chosen row's text
					// is copied exactly.
					sourcetv.setText(source[position]);
					s_dialog.dismiss();
				}
			});
			s_cancelTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					s_dialog.dismiss();
				}
			});
			s_dialog.show();
			break;
		// The person picker runs as a separate activity. Its result returns to the host
		// SubmitToDealActivity under request code 1.
		case R.id.transaction://成交确认人
			intent = new Intent(context, TranscationPersonActivity.class);
			((SubmitToDealActivity)context).startActivityForResult(intent, 1);
			break;
			
		// Collects building, unit, floor and room in separate fields and joins them into one
		// address string in room_numbertv.
		case R.id.room_number://房号
			final Dialog rm_dialog = new Dialog(context, R.style.MyDialog2);
			View rm_view = View.inflate(context, R.layout.dialog_room_number_changetodeal, null);
			final EditText banet=(EditText) rm_view.findViewById(R.id.et1);
			final EditText unitet=(EditText) rm_view.findViewById(R.id.et2);
			final EditText flooret=(EditText) rm_view.findViewById(R.id.et3);
			final EditText roomet=(EditText) rm_view.findViewById(R.id.et4);
			Button escbtn=(Button) rm_view.findViewById(R.id.esc);
			Button sruebtn=(Button) rm_view.findViewById(R.id.srue);
			rm_dialog.setContentView(rm_view);
			DialogSizeUtli.dialogSize(rm_dialog, 0.9, "width");
			sruebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Building, floor and room are required, while unit may be blank. With 3,
					// blank, 12 and 1201 this gives 3栋12层1201; with unit 2 it gives 3栋2单元12层1201.
					if(!TextUtils.isEmpty(banet.getText().toString())&&!TextUtils.isEmpty(flooret.getText().toString())&&!TextUtils.isEmpty(roomet.getText().toString())){
						if(TextUtils.isEmpty(unitet.getText().toString())){
							room_numbertv.setText(banet.getText().toString()+"栋"+flooret.getText().toString()+"层"+roomet.getText().toString());
							rm_dialog.dismiss();
						}else{
							room_numbertv.setText(banet.getText().toString()+"栋"+unitet.getText().toString()+"单元"+flooret.getText().toString()+"层"+roomet.getText().toString());
							rm_dialog.dismiss();
						}
					}else{
						Toast.makeText(context, "请输入正确的房号", Toast.LENGTH_SHORT).show();
					}
				}
			});
			escbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					rm_dialog.dismiss();
				}
			});
			rm_dialog.show();
			break;
		// Builds the layout text from three counts, all required. For example, 3, 2 and 1 become
		// 3室2厅1卫.
		case R.id.house_type://户型
			final Dialog ht_dialog = new Dialog(context, R.style.MyDialog2);
			View ht_view = View.inflate(context, R.layout.dialog_house_type_changetodeal, null);
			final EditText shiet=(EditText) ht_view.findViewById(R.id.et1);
			final EditText tinget=(EditText) ht_view.findViewById(R.id.et2);
			final EditText weiet=(EditText) ht_view.findViewById(R.id.et3);
			Button ht_escbtn=(Button) ht_view.findViewById(R.id.esc);
			Button ht_sruebtn=(Button) ht_view.findViewById(R.id.srue);
			ht_dialog.setContentView(ht_view);
			DialogSizeUtli.dialogSize(ht_dialog, 0.9, "width");
			ht_sruebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!TextUtils.isEmpty(shiet.getText().toString())&&!TextUtils.isEmpty(tinget.getText().toString())&&!TextUtils.isEmpty(weiet.getText().toString())){
						house_typetv.setText(shiet.getText().toString()+"室"+tinget.getText().toString()+"厅"+weiet.getText().toString()+"卫");
						ht_dialog.dismiss();
					}else{
						Toast.makeText(context, "请输入完整的户型", Toast.LENGTH_SHORT).show();
					}
				}
			});
			ht_escbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ht_dialog.dismiss();
				}
			});
			ht_dialog.show();
			break;
		case R.id.pay://付款方式
			// The two payment options are fixed here rather than read from resources.
			final String[] pay={"一次性付清","按揭"};
			final Dialog p_dialog = new Dialog(context,R.style.MyDialog2);
			View p_view = View.inflate(context, R.layout.list_dialog_changetodeal, null);
			final ListView p_dialogn_list=(ListView) p_view.findViewById(R.id.dialogn_list);
			TextView p_cancelTV=(TextView) p_view.findViewById(R.id.cancel);;
			TextView p_tv=(TextView) p_view.findViewById(R.id.tv1);
			p_dialog.setContentView(p_view);
			DialogSizeUtli.dialogSize(p_dialog, 0.7, "width");
			p_tv.setText("付款方式");

			p_dialogn_list.setAdapter(new ArrayAdapter(context, R.layout.dialog_list_item_changetodeal, R.id.tv_list_item, pay));
			p_dialogn_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					paytv.setText(pay[position]);
					p_dialog.dismiss();

				}
			});
			p_cancelTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					p_dialog.dismiss();

				}
			});
			p_dialog.show();
			break;
		// Both date fields open a picker seeded with the construction day. The picker writes the
		// chosen date into the given TextView.
		case R.id.subscripbe_time://认购日期
			DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(
					(Activity)context,initStartDateTime);
			dateTimePicKDialog.datePicKDialog(subscripbe_timetv);	
			break;	
		case R.id.sign_time://签约日期
			DateTimePickDialogUtil dateTimePicKDialog1=new DateTimePickDialogUtil(
					(Activity)context,initStartDateTime);
			dateTimePicKDialog1.datePicKDialog(sign_timetv);
			break;	
		// Asks for confirmation before leaving. Only the OK button finishes the host activity;
		// cancel just closes the dialog.
		case R.id.transaction_btn_back://返回
			dialog = new Dialog(context,R.style.MyDialog2);
			dialog.setContentView(R.layout.my_dialog);
			dialog.show();
			DialogSizeUtli.dialogSize(dialog, 0.8, "width");
			TextView message = (TextView) dialog.findViewById(R.id.message);
			message.setText("你确定要退出录入合同吗？");
			// The final copy lets the anonymous cancel listener reach the dialog created in this
			// branch.
			final Dialog dialog2 = dialog;
			dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog2.dismiss();
				}
			});
			dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					((SubmitToDealActivity)context).finish();
				}
			});
			break;
		// Hands the host's current photo path list to ShowPicActivity, with results returning
		// under request code 2. upLoadPhoto later reads the same host list.
		case R.id.btn_take_photo:
			intent=new Intent(context, ShowPicActivity.class);
			Bundle bundle=new Bundle();
			bundle.putStringArrayList("picPaths",((SubmitToDealActivity)context).picPaths);
			intent.putExtras(bundle);
			((SubmitToDealActivity)context).startActivityForResult(intent, 2);
			break;
			
		case R.id.btn_submit://签约确认
			// Name and certificate number count as missing when null or cleared to "", the
			// certificate type only when null. The phone must also match checkString, so an empty
			// phone fails.
			for (int i = 0; i < list.size(); i++) {
				// Checks stop at the first failure, in client order and then field order. The
				// toast numbers clients from 1, so list index 0 is 客户1.
				if(TextUtils.isEmpty(list.get(i).name)){
					Toast.makeText(context, "请填写客户"+(i+1)+"的姓名", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The null test must come first, because checkString calls matches on the string.
				// For example, 12345678901 passes (1, any digit, nine more), while a 10-digit
				// value fails.
				if (list.get(i).phone==null||!checkString(list.get(i).phone)){
					Toast.makeText(context, "请填写客户"+(i+1)+"正确的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(list.get(i).certificate==null){
					Toast.makeText(context, "请选择客户"+(i+1)+"的证件类型", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(TextUtils.isEmpty(list.get(i).certificate_number)){
					Toast.makeText(context, "请填写客户"+(i+1)+"的证件号码", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// The deal fields are checked in the order they appear. commission2, cash_prize1 and
			// cash_prize2 are not checked, so they may be sent empty.
			if(TextUtils.isEmpty(sourcetv.getText().toString())){
				Toast.makeText(context, "请选择客户来源", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(receipt_number.getText().toString())){
				Toast.makeText(context, "请填写收据编号", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(transactiontv.getText().toString())){
				Toast.makeText(context, "请选择成交确认人", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(transaction_money.getText().toString())){
				Toast.makeText(context, "请填写成交总价", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(TextUtils.isEmpty(group_money.getText().toString())){
				Toast.makeText(context, "请填写团购服务费", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(area.getText().toString())){
				Toast.makeText(context, "请填写楼房面积", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(room_numbertv.getText().toString())){
				Toast.makeText(context, "请填写房号", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(house_typetv.getText().toString())){
				Toast.makeText(context, "请填写户型", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(paytv.getText().toString())){
				Toast.makeText(context, "请选择付款方式", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(subscripbe_timetv.getText().toString())){
				Toast.makeText(context, "请填写认购日期", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(sign_timetv.getText().toString())){
				Toast.makeText(context, "请填写签约日期", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(commission.getText().toString())){
				Toast.makeText(context, "请填写佣金金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// Runs only after every check passed. It shows each entered value again in a read-only
			// dialog before anything is sent.
			dialog = new Dialog(context, R.style.MyDialog2);
			dialog.setContentView(R.layout.deal_contract_dialog);
			dialog.show();
			DialogSizeUtli.dialogSize(dialog, 0.8, 0.8);
			final Dialog dialog3 = dialog;
			((TextView)dialog.findViewById(R.id.tv_source1)).setText(sourcetv.getText().toString());//来源
			((TextView)dialog.findViewById(R.id.receipt_number1)).setText(receipt_number.getText().toString());//收据编号
			((TextView)dialog.findViewById(R.id.tv_transaction1)).setText(transactiontv.getText().toString());//成交人
			((TextView)dialog.findViewById(R.id.transaction_money1)).setText(transaction_money.getText().toString());//成交总价
			((TextView)dialog.findViewById(R.id.group_money1)).setText(group_money.getText().toString());//团购服务费
			((TextView)dialog.findViewById(R.id.area1)).setText(area.getText().toString());//楼房面积
			((TextView)dialog.findViewById(R.id.tv_room_number1)).setText(room_numbertv.getText().toString());//房号
			((TextView)dialog.findViewById(R.id.tv_house_type1)).setText(house_typetv.getText().toString());//户型
			((TextView)dialog.findViewById(R.id.tv_pay1)).setText(paytv.getText().toString());//付款方式
			((TextView)dialog.findViewById(R.id.tv_subscripbe_time1)).setText(subscripbe_timetv.getText().toString());//认购日期
			((TextView)dialog.findViewById(R.id.tv_sign_time1)).setText(sign_timetv.getText().toString());//签约日期
			((TextView)dialog.findViewById(R.id.commission1)).setText(commission.getText().toString());
			((TextView)dialog.findViewById(R.id.commission12)).setText(commission2.getText().toString());
			((TextView)dialog.findViewById(R.id.cash_prize11)).setText(cash_prize1.getText().toString());
			((TextView)dialog.findViewById(R.id.cash_prize12)).setText(cash_prize2.getText().toString());
			// The confirm dialog shares clientAdapter and its rows with the form. With the flag
			// set, getView shows the read-only layout; closing it with cancel, back or an outside
			// touch clears the flag so the form rows become editable again.
			add_customer_list = (UnMoveListView) dialog.findViewById(R.id.add_customer_list);
			islinearlayoushow = true;
			add_customer_list.setAdapter(clientAdapter);
			
			// The local list shadows the field, so this.list is used to fill csList.
			InfoList list = new InfoList();
			list.csList = this.list;
			Gson gson = new Gson();
			// Serialized when the dialog opens. Rows are read-only while it is shown, so the JSON
			// matches what the user sees.
			json = gson.toJson(list);
			
			dialog.findViewById(R.id.cancel_deal_contract_btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog3.dismiss();
					islinearlayoushow = false;
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					islinearlayoushow = false;
				}
			});
			
			// Starts the asynchronous contract POST and then begins photo uploads at once, without
			// waiting for the server reply. The confirm dialog stays open until the host finishes.
			dialog.findViewById(R.id.confirm_deal_contract_btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					getDateFromServer("https://app.housing.example/newHouse/servlet/AddContract2Servlet");
					upLoadPhoto();
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends every form value, trimmed, as POST body parameters. Client rows travel inside the json
	 * field, and the order id is sent under both order_id and id.
	 */
	protected void getDateFromServer(String url) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("json", json);
		params.addBodyParameter("order_id", ((SubmitToDealActivity)context).order.order_Id);//订单编号
		
		params.addBodyParameter("clientfrom", sourcetv.getText().toString().trim());
		params.addBodyParameter("receipt", receipt_number.getText().toString().trim());
		params.addBodyParameter("manager", transactiontv.getText().toString().trim());
		params.addBodyParameter("totalprice", transaction_money.getText().toString().trim());
		params.addBodyParameter("serverprice", group_money.getText().toString().trim());
		params.addBodyParameter("AREA", area.getText().toString().trim());
		params.addBodyParameter("address", room_numbertv.getText().toString().trim());
		params.addBodyParameter("TYPE", house_typetv.getText().toString().trim());
		params.addBodyParameter("paytype", paytv.getText().toString().trim());
		params.addBodyParameter("suretime", subscripbe_timetv.getText().toString().trim());
		params.addBodyParameter("paytime", sign_timetv.getText().toString().trim());
		
		params.addBodyParameter("moneytomanager", commission.getText().toString().trim());
		
		params.addBodyParameter("cash_prize1", cash_prize1.getText().toString().trim());
		params.addBodyParameter("commission2", commission2.getText().toString().trim());
		params.addBodyParameter("cash_prize2", cash_prize2.getText().toString().trim());
		
		// Manager name and phone come from stored preferences and default to empty strings when
		// absent.
		params.addBodyParameter("zhuchangname", PrefUtils.getString(context, "username", ""));//主场姓名
		params.addBodyParameter("zhuchangnumber", PrefUtils.getString(context, "phone", ""));
		params.addBodyParameter("yewuyuannumber", orderMan.phone);//业务员电话
		
		// Sent as a fixed value on every submission.
		params.addBodyParameter("paystate", "22");
		// Extends the order's existing record with a comma, 录入成功, the getTime timestamp and the
		// stored username, so earlier history is kept in front.
		params.addBodyParameter("record",((SubmitToDealActivity)context).order.record+",录入成功 "+getTime()+" "+PrefUtils.getString(context, "username", ""));//录入记录
		// The commission field is sent twice, under moneytomanager and under commission.
		params.addBodyParameter("commission", commission.getText().toString().trim());
		params.addBodyParameter("id", ((SubmitToDealActivity)context).order.order_Id);
		
		utils.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				e.printStackTrace();
				Toast.makeText(context, "网络异常！！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Whatever text the server returns is shown to the user.
				Toast.makeText(context, response.result, Toast.LENGTH_SHORT).show();
				// Only the exact reply 录入成功 counts as success. Any other text leaves the form
				// open.
				if(response.result.equals("录入成功")){
					// The confirmer's displayed text is used as the push target id, and the
					// manager's stored phone as the sender.
					push_user_id =transactiontv.getText().toString();
					this_user_id = PrefUtils.getString(context, "phone", "");
					PushUtils.pushInfom(context,urlpush,push_user_id,this_user_id,"案场："+PrefUtils.getString(context, "username", "")+"@"+"成交合同申请审核");
					((SubmitToDealActivity)context).finish();
				}
				
			}
		});
	}
	
	/**
	 * Timestamp in yyyy-MM-dd HH:mm:ss form, built fresh on each call and used in the record
	 * entry.
	 */
	public String getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date data = new Date();
		String time = formatter.format(data);
		return time;
	}
	
	/**
	 * Date-only text in yyyy年MM月dd日 form. It runs during field initialization to seed
	 * initStartDateTime.
	 */
	public String getTime2() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date data = new Date();
		String time = formatter.format(data);
		return time;
	}
	
	/**
	 * Accepts exactly 11 digits with a leading 1, because of the ^ and $ anchors. Spaces, a plus
	 * sign or a country prefix make it fail.
	 */
	private boolean checkString(String phone){
		String regEx1="^(1[0-9])\\d{9}$";
		return phone.matches(regEx1);
	}
	
	/**
	 * Renders list for both the form and the confirm dialog. It reads the outer list and
	 * islinearlayoushow directly, so changes to either show up after notifyDataSetChanged.
	 */
	private class ClientAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			System.out.println(list.size());
			// Tracks the live list size, so adding or deleting a client changes the row count on
			// the next refresh.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row on every call and ignores convertView. Each row therefore gets its
		 * own listeners bound to its own position, with no listeners left over from another row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.client_detailt_submit, null);
			LinearLayout et_customer_massage=(LinearLayout) view.findViewById(R.id.et_customer_massage);//填写客户信息
			LinearLayout tv_customer_massage=(LinearLayout) view.findViewById(R.id.tv_customer_massage);//查看客户信息
			
			final EditText customer_name=(EditText) view.findViewById(R.id.customer_name);//客户姓名
			final EditText customer_phone=(EditText) view.findViewById(R.id.customer_phone);//客户电话
			final EditText number=(EditText) view.findViewById(R.id.number);//证件号码
			final TextView tv_certificates = (TextView) view.findViewById(R.id.tv_certificates);//证件类型
			TextView client=(TextView) view.findViewById(R.id.client);
			// Both the editable and read-only layouts are filled with the same values. Only their
			// visibility differs.
			client.setText("客户"+(position+1));
			customer_name.setText(list.get(position).name);
			customer_phone.setText(list.get(position).phone);
			number.setText(list.get(position).certificate_number);
			// Values are set before the TextWatchers are attached, so filling the row does not
			// write back into list.
			tv_certificates.setText(list.get(position).certificate);
			
			final TextView deletebtn = (TextView) view.findViewById(R.id.tv_delete);

			final TextView customer_nametv=(TextView) view.findViewById(R.id.customer_name1);//客户姓名
			final TextView customer_phonetv=(TextView) view.findViewById(R.id.customer_phone1);//客户电话
			final TextView numbertv=(TextView) view.findViewById(R.id.number1);//证件号码
			final TextView certificatestv=(TextView) view.findViewById(R.id.tv_certificates1);//证件类型
			TextView clienttv=(TextView) view.findViewById(R.id.client1);
			clienttv.setText("客户"+(position+1));
			customer_nametv.setText(list.get(position).name);
			customer_phonetv.setText(list.get(position).phone);
			numbertv.setText(list.get(position).certificate_number);
			certificatestv.setText(list.get(position).certificate);
			
			// Only the switch to read-only is made here. When the flag is false, the row keeps its
			// inflated default layout.
			if(islinearlayoushow == true){
				et_customer_massage.setVisibility(View.GONE);
				tv_customer_massage.setVisibility(View.VISIBLE);
			}
			
			// With one client left, the delete control is hidden, so at least one row always
			// remains.
			if (list.size()<2) {
				deletebtn.setVisibility(View.GONE);
			}
			
			deletebtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing shifts later entries down by one. notifyDataSetChanged then redraws
					// every row, which rebinds their captured positions. For example, deleting 客户1
					// of three turns the old 客户2 into index 0.
					list.remove(position);
					// Clearing the flag means the redrawn rows use the editable layout.
					islinearlayoushow = false;
					if (list.size()<2) {
						deletebtn.setVisibility(View.GONE);
					}

					notifyDataSetChanged();
				}
			});
			
			customer_name.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable ed) {
					// Every keystroke writes the row's current text into its list entry. This is
					// how the name reaches validation and the JSON payload.
					list.get(position).name = ed.toString();
				}
			});
			
			customer_phone.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable ed) {
					list.get(position).phone = ed.toString();
				}
			});
			
			// Attached to a TextView, so it fires when the certificate picker calls setText,
			// storing the chosen type into list.
			tv_certificates.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable ed) {
					list.get(position).certificate = ed.toString();
				}
			});
			
			View certificates=view.findViewById(R.id.certificates);
			certificates.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog c_dialog = new Dialog(context,R.style.MyDialog2);
					View c_view = View.inflate(context, R.layout.list_dialog_changetodeal, null);
					final ListView c_dialogn_list=(ListView) c_view.findViewById(R.id.dialogn_list);
					TextView c_cancelTV=(TextView) c_view.findViewById(R.id.cancel);
					TextView c_tv=(TextView) c_view.findViewById(R.id.tv1);
					// The certificate type options come from a string-array resource.
					final String[] certificates=context.getResources().getStringArray(R.array.certificates);
					c_dialog.setContentView(c_view);
					DialogSizeUtli.dialogSize(c_dialog, 0.7, 0.5);
					c_tv.setText("证件类型");
					
					c_dialogn_list.setAdapter(new ArrayAdapter(context, R.layout.dialog_list_item_changetodeal, R.id.tv_list_item, certificates));
					
					c_dialogn_list.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Here position is the clicked picker item, shadowing the row
							// position. It indexes the certificates array, and the watcher above
							// copies the text into the row's entry.
							tv_certificates.setText(certificates[position]);
							c_dialog.dismiss();
						}
					});
					c_cancelTV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							c_dialog.dismiss();
						}
					});
					c_dialog.show();
				}
			});
			
			number.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable ed) {
					// Keeps certificate_number in list in step with the field, which submit
					// validation checks for emptiness.
					list.get(position).certificate_number = ed.toString();
				}
			});
			
			return view;
		}
	}

	/**
	 * Returns the absolute paths of the directory's entries sorted as plain strings. For example,
	 * .../10.jpg sorts before .../2.jpg.
	 */
	private ArrayList<String> imagePath(File dir){
		ArrayList<String> list = new ArrayList<String>();
		File[] files = dir.listFiles();
		for (final File f : files) {
			list.add(f.getAbsolutePath());
		}
		Collections.sort(list);
		return list;
	}
	/**
	 * Uploads each photo listed by the host, tagged with the trimmed receipt number. Nothing is
	 * sent when the list is empty.
	 */
	public void upLoadPhoto() {
		ArrayList<String> mlist = ((SubmitToDealActivity)context).picPaths;
		if(!mlist.isEmpty()){
			String id = receipt_number.getText().toString().trim();
			for (int i = 0; i <mlist.size(); i++) {
				// Each path is compressed before upload. The bitmap field is overwritten each
				// pass, so afterwards it holds only the last image.
				bitmap=BitmapCompressUtil.getSmallBitmap(mlist.get(i));
				UploadingImg.reg(context, bitmap, id, mlist.get(i));
			}
		}
	}
}
