/*
 * Shows a project's detail page in a WebView and lets the user apply to manage that project. On
 * creation it fetches the users who hold a fixed role in the stored city. That list drives two
 * things: the call dialog, which dials any of them, and the push notices sent after an application
 * succeeds. The Intent extras url, housename, imgurl and pro_id are read once in init and reused
 * when the application is posted. A font dialog sets the WebView's text size and remembers the
 * last confirmed choice between openings.
 */
package com.melvenix.managerhome.contentview.addbusiness;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.domain.Users;
import com.melvenix.managerhome.utils.DialogSizeUtli;
import com.melvenix.managerhome.utils.PrefUtils;

import java.util.ArrayList;

/**
 * 项目申请详情页面
 */
public class AddBusinessDetailActivty extends Activity implements
		View.OnClickListener {

	private ImageButton btnSize;
	private ImageButton btnShare;
	/** 字体选择框的当前选中的item的位置 */
	private int mCurrentChooseItem;
	/**
	 * web view
	 */
	private WebView mWebView;
	/**
	 * 字体大小对话框的当前选中的位置
	 */
	private int mCurrentItem = 2;// 默认选中正常
	/**
	 * 返回
	 */
	private RelativeLayout btnBack;
	private Button bt_submit;
	private Button bt_call;
	private TextView house_name1;
	/**
	 * housename, pro_id and imgurl come from the Intent in init and are sent back unchanged in the
	 * application request.
	 */
	private String housename;
	private int pro_id;
	private String imgurl;
	private Dialog callDialog;
	Display display;
	WindowManager.LayoutParams layoutParams;
	WindowManager windowManager;
	/**
	 * Holds the url Intent extra, posted as pro_url. The page actually loaded is built separately
	 * in init.
	 */
	String url;
	/**
	 * Users returned by the city-and-role query. It stays null until that request succeeds and
	 * parses, and it is shared by the call dialog and the push loop.
	 */
	private ArrayList<Users> list;
	/**
	 * Layout that parseDate makes visible once a user list has arrived.
	 */
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		init();
	}

	private void init() {
		// The request is asynchronous. Its result lands in list and ll through parseDate, so both
		// are empty or unset until the server answers.
		getDateFromServer();
		// 定义widget
		mWebView = (WebView) findViewById(R.id.wv_web);
		btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		btnSize = (ImageButton) findViewById(R.id.btn_size);
		btnShare = (ImageButton) findViewById(R.id.btn_share);
		// 显示申请项目名
		house_name1 = (TextView) findViewById(R.id.house_name1);
		ll = (LinearLayout) findViewById(R.id.ll);
		// 拨打
		bt_call = (Button) findViewById(R.id.bt_call);
		// 提交申请
		bt_submit = (Button) findViewById(R.id.bt_submit);

		// 拨打
		bt_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap. Its rows follow list by position, so the
				// clicked position indexes straight back into list for the phone number.
				callDialog = new Dialog(AddBusinessDetailActivty.this,
						R.style.MyDialog2);// 创建自定义样式dialog
				callDialog.setContentView(R.layout.list_dialog_changetodeal2);
				DialogSizeUtli.dialogSize(callDialog, 0.8, "width");
				DialogSizeUtli.dialogLocation(callDialog, Gravity.BOTTOM, 0, 40);
				ListView lv_call = (ListView) callDialog
						.findViewById(R.id.dialogn_list);
				TextView tv_c = (TextView) callDialog
						.findViewById(R.id.cancel);
				lv_call.setAdapter(new MyAdpter(list));
				lv_call.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						/* 跳转拨打电话页面 */
						// 1.打开拨号器
						final Intent intent_call = new Intent();
						// The DIAL action only opens the dialer with the number filled in; it does
						// not place the call itself.
						intent_call.setAction("android.intent.action.DIAL");
						// 2.设置拨打电话号码
						final Uri data = Uri
								.parse("tel:"+list.get(position).phone);
						intent_call.setData(data);
						// 跳转到拨号器页面
						startActivity(intent_call);	
					}
				});

				tv_c.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						callDialog.dismiss();
					}
				});
				callDialog.show();
			}
		});

		// 项目申请提交
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A confirmation dialog naming the project; only its OK button sends the
				// application.
				final Dialog dialog = new Dialog(
						AddBusinessDetailActivty.this, R.style.MyDialog2);
				dialog.setContentView(R.layout.my_dialog);
				TextView textView = (TextView) dialog.findViewById(R.id.message);
				textView.setText("你确定要申请" + housename + "项目吗？");
				dialog.findViewById(R.id.dialog_button_cancel)
						.setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
									}
								});
				dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The POST is asynchronous, so the dialog closes and the activity
								// finishes at once. The outcome is reported later only by a toast
								// from the request callback.
								getDateFromServer1();
								dialog.dismiss();
								finish();
							}

						});
				dialog.show();
				windowManager = dialog.getWindow().getWindowManager();
				display = windowManager.getDefaultDisplay();
				layoutParams = dialog.getWindow().getAttributes();
				// The width is 80% of the default display width, so a 1080-pixel display gives
				// 864. It is set after show() on the dialog's window attributes.
				layoutParams.width = (int) (display.getWidth() * 0.8);
				dialog.getWindow().setAttributes(layoutParams);
			}
		});

		// 设置监听
		btnBack.setOnClickListener(this);
		btnSize.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		// Stores the extra in the field. The local url declared a few lines below shadows it, so
		// this field keeps the Intent value that getDateFromServer1 posts.
		url = getIntent().getStringExtra("url");
		housename = getIntent().getStringExtra("housename");
		imgurl = getIntent().getStringExtra("imgurl");
		// pro_id defaults to 0 when the extra is absent and is posted as a decimal string.
		pro_id = getIntent().getIntExtra("pro_id", 0);
		house_name1.setText(housename);
		WebSettings settings = mWebView.getSettings();
		String city = getIntent().getStringExtra("city");// 城市
		// The page address joins housename, the city extra and the stored acid, which is -1 when
		// no acid is stored.
		String url = "https://app.estate.example/newHouse/servlet/FindPageDataToPhone2?housename="+housename+"&city="+city+"&acid="
				+PrefUtils.getInt(AddBusinessDetailActivty.this, "acid", -1);
		// JavaScript is enabled for the page. Single-column layout with overview mode fits the
		// content to the screen width.
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The WebView loads the link itself and returns true, so every link stays inside
				// this WebView.
				view.loadUrl(url);
				// 返回True,说明点击链接在当前Webview显示
				return true;
			}
		});

		// Both overrides only call super, so this client behaves like the default one.
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});
		mWebView.loadUrl(url);
	}
	
	/**
	 * 服务器请求数据
	 * 提交申请
	 */
	private void getDateFromServer1() {
		// Posts the application. Project fields come from the Intent extras; the applicant's acid,
		// city, name and phone come from PrefUtils. The acid defaults to 0 here, but to -1 in the
		// page address.
		String url = "https://app.estate.example/newHouse/servlet/AddBussinesServlet"; // 服务器地址
		final HttpUtils utils = new HttpUtils(); // 实例化xUtils对象
		RequestParams params = new RequestParams();
		params.addBodyParameter("pro_url", this.url);
		params.addBodyParameter("pro_name", housename);
		params.addBodyParameter("pro_imageurl", imgurl);
		params.addBodyParameter("pro_id", pro_id + "");
		params.addBodyParameter("acid", PrefUtils.getInt(
				AddBusinessDetailActivty.this, "acid", 0) + "");
		params.addBodyParameter("pro_city", PrefUtils.getString(AddBusinessDetailActivty.this, "cityName", "")); // 城市
		params.addBodyParameter("man_name", PrefUtils.getString(AddBusinessDetailActivty.this, "username", ""));
		params.addBodyParameter("man_phone", PrefUtils.getString(AddBusinessDetailActivty.this, "phone", ""));

		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			// 访问网络失败调用此方法;
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				// On failure the user is told that the named project was not submitted; nothing is
				// retried.
				Toast.makeText(AddBusinessDetailActivty.this, "网络异常，你申请的"+housename+"项目未提交", Toast.LENGTH_SHORT).show();
			}

			// 访问网络成功调用此方法;
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String push_user_id,this_user_id,urlpush;
				 //推送消息
				for (int i = 0; i < list.size(); i++) {
					push_user_id = list.get(i).phone;
					this_user_id = PrefUtils.getString(AddBusinessDetailActivty.this, "phone", "");					
					urlpush = "https://app.estate.example/nhpush/servlet/AddServlet";
					PushUtils.pushInfom(AddBusinessDetailActivty.this, urlpush, push_user_id,
							this_user_id, PrefUtils.getString(AddBusinessDetailActivty.this, "company", "") +
							PrefUtils.getString(AddBusinessDetailActivty.this, "username", "") + "@" +
										"正在申请" +housename + "项目的管理,请尽快查看审核");
					}				
				Toast.makeText(AddBusinessDetailActivty.this, "你申请的"+housename+"项目已提交，请等待审核", Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 捕获返回事件按钮 函数
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity as soon as the key goes down; every key is still passed on to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 添加监听事件
	 */
	@Override
	public void onClick(View arg0) {
		// Back finishes the activity and the size button opens the font dialog; any other id is
		// ignored.
		switch (arg0.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_size:
			showChooseDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示字体设置对话框
	 */
	private void showChooseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] items = new String[] { "超大号字体", "大号字体", "正常字体",
				"小号字体", "超小号字体" };
		builder.setTitle("字体设置");
		// 未重新选择时保持当前字体
		mCurrentChooseItem = mCurrentItem;
		builder.setSingleChoiceItems(items, mCurrentItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCurrentChooseItem = which;
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				WebSettings settings = mWebView.getSettings();
				// The index follows the order of items. For example, if the current item is 2 and
				// the user picks 0 and presses OK, the text becomes LARGEST and mCurrentItem
				// becomes 0. Cancelling leaves mCurrentItem at 2 and the size unchanged.
				switch (mCurrentChooseItem) {
				case 0:
					// 超大号字体
					settings.setTextSize(WebSettings.TextSize.LARGEST);
					break;
				case 1:
					// 大号字体
					settings.setTextSize(WebSettings.TextSize.LARGER);
					break;
				case 2:
					// 正常字体
					settings.setTextSize(WebSettings.TextSize.NORMAL);
					break;
				case 3:
					// 小号字体
					settings.setTextSize(WebSettings.TextSize.SMALLER);
					break;
				case 4:
					// 超小号字体
					settings.setTextSize(WebSettings.TextSize.SMALLEST);
					break;
				}
				// Only a confirmed choice is remembered, so the next dialog opens with it checked.
				mCurrentItem = mCurrentChooseItem;
			}
		});

		// A null listener means Cancel just closes the dialog and applies nothing.
		builder.setNegativeButton("取消", null);

		builder.show();
	}

	/**
	 * 服务器数据的加载
	 */
	private void getDateFromServer() {
		// Queries users with a fixed role for the stored city name. A failure is only logged,
		// which leaves list null and ll unchanged.
		String url = "https://app.estate.example/newHouse/servlet/ByCityAndRoleServlet"; // 服务器地址
		HttpUtils utils = new HttpUtils(); // 实例化xUtils对象
		RequestParams params = new RequestParams();
		params.addBodyParameter("city",PrefUtils.getString(this, "cityName", ""));
		params.addBodyParameter("role","业务总经理");
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			// 访问网络失败调用此方法;
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
			}

			// 访问网络成功调用此方法;
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				parseDate(arg0.result); // Json数据解析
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
		// userList is null when the JSON lacks it, and then ll stays as it was. An empty list
		// still counts as present and shows ll.
		list = infoList.userList;	
		if (list!=null) {
			ll.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Adapter for the call dialog. Each getView call inflates a fresh row, hides the generic
	 * tv_list_item text and shows the user's name, phone and company instead.
	 */
	class MyAdpter extends BaseAdapter{
		ArrayList<Users> list;
		public MyAdpter(ArrayList<Users> list){
			this.list = list;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(AddBusinessDetailActivty.this, R.layout.dialog_list_item_changetodeal, null);
			
			TextView tv_username_dialog1 = (TextView) view.findViewById(R.id.username_dialog1);
			TextView tv_phone_dialog1 = (TextView) view.findViewById(R.id.phone_dialog1);
			TextView tv_company_dialog1 = (TextView) view.findViewById(R.id.company_dialog1);
			TextView tv_list_item = (TextView) view.findViewById(R.id.tv_list_item);
			tv_list_item.setVisibility(View.GONE);
			tv_username_dialog1.setVisibility(View.VISIBLE);
			tv_phone_dialog1.setVisibility(View.VISIBLE);
			tv_company_dialog1.setVisibility(View.VISIBLE);
			tv_username_dialog1.setText(list.get(position).username);
			tv_phone_dialog1.setText(list.get(position).phone);
			tv_company_dialog1.setText(list.get(position).company);
			
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			
			// The row id is simply the position, matching how clicks index back into list.
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			
			return list.get(position);
		}
		
		@Override
		public int getCount() {
			
			return list.size();
		}
		
	}
	
	}
