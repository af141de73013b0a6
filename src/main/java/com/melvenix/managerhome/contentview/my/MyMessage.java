/*
 * Shows the push messages stored for the phone number saved in preferences, newest-first by
 * reversing the server's order, and opens a full-screen dialog for a tapped message. One POST
 * fetches the messages, and parseDate turns the reply into list, which the adapter and the click
 * handler both read by position. Each message's pi_content holds a title and body separated by
 * "@". The list and the dialog split it the same way, and both show pi_pushtime.
 */
package com.melvenix.managerhome.contentview.my;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.asa.pushpush.domain.Content;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.domain.PushInfo;
import com.melvenix.managerhome.utils.DialogSizeUtli;
import com.melvenix.managerhome.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyMessage extends Activity {

	RelativeLayout message_return;
	ListView my_message_list;// 消息列表
	ArrayList<PushInfo> list;

	List<Content> infolist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		// 将用户名传给服务器
		getDateFromServer(PrefUtils.getString(this, "phone", ""));

		// The request was sent above, but its reply is handled in a callback after send returns,
		// and it uses my_message_list, which is assigned here.
		message_return = (RelativeLayout) findViewById(R.id.message_return);
		my_message_list = (ListView) findViewById(R.id.my_message_list);

		// 返回所选择的内容上一层
		message_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 返回到上个界面
				MyMessage.this.finish();
			}
		});
		// 设置监听的方法
		my_message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// A new dialog and view are built on every tap; only the return area inside it
			// dismisses it.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 创建自定义style的dialog
				final Dialog dialog = new Dialog(MyMessage.this, R.style.MyDialog2);
				// 填充内容到dialog中
				View view1 = View.inflate(MyMessage.this,
						R.layout.my_message_dialog, null);
				//消息里面的返回按钮
				RelativeLayout myMessageDialogReturn = (RelativeLayout) view1
						.findViewById(R.id.myMessageDialogReturn);
				//当前选择的消息里面的内容
				TextView item_tv_dialog = (TextView) view1
						.findViewById(R.id.item_tv_dialog);
				TextView message_time_dialog = (TextView) view1
						.findViewById(R.id.message_time_dialog);
				TextView message_name_dialog = (TextView) view1
						.findViewById(R.id.message_name_dialog);

				// 获取ListView数据分割重要内容（消息标题和消息的详细内容）
				// pi_content holds title and body split at "@". "Notice@Body" shows "Notice" and
				// "Body", content without "@" shows whole, and text after a second "@" is not shown.
				String[] parts = list.get(position).pi_content.split("@");
				message_name_dialog.setText(parts[0]);
				item_tv_dialog.setText(parts[parts.length > 1 ? 1 : 0]);
				// 设置当前消息的发送时间
				message_time_dialog.setText(list.get(position).pi_pushtime);

				// The content view is set before show(), and DialogSizeUtli.dialogSize is applied
				// after show() with 1.0 for both of its ratios.
				dialog.setContentView(view1);
				dialog.show();
				// 调用工具类设置dialog屏占比
				DialogSizeUtli.dialogSize(dialog, 1.0, 1.0);
				myMessageDialogReturn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 点击取消，消失dialog
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * 从服务器获取json数据
	 */
	private void getDateFromServer(String userName) {

		// The phone is the value saved under "phone" in preferences; an empty string is sent when
		// none is saved.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 将电话号码传给服务器
		params.addBodyParameter("phone", userName);

		String url = "https://app.house-platform.example/nhpush/servlet/FindPushInfoByPhone";
		// 发送
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						// On failure no adapter is set, so the list stays empty and only a toast
						// appears.
						Toast.makeText(MyMessage.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result; // 返回来的是json数据
						System.out.println(arg0.result+"+++++++++++++++++");
						parseDate(result);
					}
				});
	}

	/**
	 * 解析jSON
	 * 
	 * @param result
	 */
	protected void parseDate(String result) {
		Gson gson = new Gson();
		// The reply is read as an InfoList, and only its pushInfos field is kept.
		InfoList infolist = gson.fromJson(result, InfoList.class);
		list = infolist.pushInfos;
		System.out.println(list);
		// The list is reversed in place. A server order [A, B, C] is shown as C, B, A, and click
		// positions index this same reversed list, so row and dialog match.
		Collections.reverse(list);

		MyMessageAdapter adapter = new MyMessageAdapter(); // 创建adapter
		my_message_list.setAdapter(adapter);// 设置adapter
	}

	/**
	 * Reads the outer list on every call, so the list must be assigned before setAdapter.
	 */
	public class MyMessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row inflates item3 and fills its name, body and time from the same entry of
			// list.
			View view = View.inflate(MyMessage.this, R.layout.item3, null);
			TextView item_tv = (TextView) view.findViewById(R.id.item_tv);
			TextView message_time = (TextView) view
					.findViewById(R.id.message_time);
			TextView message_name = (TextView) view
					.findViewById(R.id.message_name);
			// Uses the same "@" split as the dialog.
			String[] parts = list.get(position).pi_content.split("@");
			message_name.setText(parts[0]);
			item_tv.setText(parts[parts.length > 1 ? 1 : 0]);
			// The push time is shown as received, with no formatting.
			message_time.setText(list.get(position).pi_pushtime);
			return view;
		}

	}
}
