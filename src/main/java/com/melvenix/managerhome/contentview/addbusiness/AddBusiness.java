/*
 * Builds a scrolling list of property projects filtered by one city and one agency company, along
 * with dialogs for changing either filter. At construction a chain of POST requests starts. The
 * default agency arrives first and triggers the agency-name list and the default city. The default
 * city then triggers the full city list and the first project query. The chosen city id and agency
 * id are stored through PrefUtils under "city_id" and "acid". Each selection or pull-to-refresh
 * reads those two ids back and reruns the project query. The adapter builds each row's address
 * from the shared list, cityItems and GlobalContants.citypostion.
 */
package com.melvenix.managerhome.contentview.addbusiness;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.domain.Agency;
import com.melvenix.managerhome.domain.AllCity;
import com.melvenix.managerhome.domain.House;
import com.melvenix.managerhome.domain.InfoList;
import com.melvenix.managerhome.utils.DialogSizeUtli;
import com.melvenix.managerhome.utils.GlobalContants;
import com.melvenix.managerhome.utils.PrefUtils;
import com.melvenix.managerhome.utils.SetDrawableUtli;
import com.melvenix.managerhome.view.RefreshListView;
import com.melvenix.managerhome.view.RefreshListView.OnRefreshListener;

import java.util.ArrayList;

// 加盟项目
public class AddBusiness {
	/**
	 * Endpoint used by getDateFromServer; it receives the city and acid form fields and answers
	 * with JSON parsed as House.
	 */
	String url="https://app.housing.example/newHouse/servlet/ByCityServlet";
	View addBusiness;
	TextView add;
	RelativeLayout search;
	TextView btn_find;
	TextView loupanCount;
	private RelativeLayout acIdLayout;
	private TextView acId;
    private TextView choseecity;// 城市选择
	private ProgressBar progressBar;// 刷新时信息加载框
    Context context;
	RefreshListView lv;
	/**
	 * Products from the latest House response. The list is replaced wholesale on each successful
	 * parse and stays null until the first one; the adapter and the row click handler both read
	 * it.
	 */
	private ArrayList<House.TabHousesData> list;
	MyAdapter myAdapter;
	/**
	 * Runs parallel to acList: dialog row i shows agencyCompany[i] and selects acList.get(i),
	 * because both are filled in one loop in parseDateAgency.
	 */
	private String[] agencyCompany;// 代理公司数组
	private ArrayList<Agency> acList = new ArrayList<Agency>();// 代理公司列表

	/**
	 * Runs parallel to cityList in the same way. It stays null until parseDateAllCity runs, which
	 * keeps the city dialog closed until then.
	 */
	private String cityItems[];// 定义一组String数组用来装城市
	private ArrayList<AllCity> cityList = new ArrayList<AllCity>();// 城市列表
	/**
	 * Inflates the root layout and wires everything through init; the caller then takes the
	 * inflated view from getAddBusiness.
	 */
	public AddBusiness(Context context){
		this.context=context;
		addBusiness=View.inflate(context, R.layout.addbusiness, null);
		init();
	}
	public View getAddBusiness() {
		return addBusiness;
	}
	private void init(){
		// 向服务器发送请求 获得默认的代理公司
        getDateFromDefaultHouseServer();
		progressBar = (ProgressBar) addBusiness.findViewById(R.id.progressBar);
		loupanCount = (TextView) addBusiness.findViewById(R.id.loupanCount);
		// 代理公司
		acIdLayout = (RelativeLayout)addBusiness.findViewById(R.id.acIdLayout);
		acId = (TextView) addBusiness.findViewById(R.id.acId);
		// 设置icon
		SetDrawableUtli.setTextViewDrawables(context, 20, 20,
				R.drawable.manage_26, acId, "r");
		// 城市选择
		choseecity = (TextView)addBusiness.findViewById(R.id.choseecity);
		// 设置icon
		SetDrawableUtli.setTextViewDrawables(context, 20, 20,
				R.drawable.nav_last, choseecity, "r");

		// 设置搜索的Icon
		btn_find = (TextView)addBusiness.findViewById(R.id.btn_find);
		SetDrawableUtli.setTextViewDrawables(context, 20, 20,
				R.drawable.nav_search, btn_find, "r");
		// 设置城市选择事件
		choseecity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示城市，城市列表到了才有
				if (cityItems != null) {
					showCityChooseDialog();
				}
			}
		});
		// 搜索布局
		search = (RelativeLayout) addBusiness.findViewById(R.id.search);
		// 添加
		add = (TextView) addBusiness.findViewById(R.id.add);
		SetDrawableUtli.setTextViewDrawables(context, 20, 20,
				R.drawable.nav_last, add, "r");
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the report screen with no extras.
				Intent intent = new Intent(context,
						ReportDetailActivity.class);
				context.startActivity(intent);
			}
		});
		// 点击搜索
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,
						SearchListView.class);
				// Passes the city label currently displayed, not the city id.
				intent.putExtra("city", choseecity.getText().toString());
				context.startActivity(intent);
			}
		});

		// The refresh list reports its own state, which the click handler checks so taps made
		// during a refresh are ignored.
		lv = (RefreshListView) addBusiness.findViewById(R.id.lv);
		// listView条目点击事件 进入下一页
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Positions -1 and list.size() + 1 are excluded, as is any click while refreshing.
			// Every other position indexes list directly.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 需要告知 详情的业务方法 条目的id
				if (position != -1 && position != list.size() + 1
						&& lv.getmCurrentState() != RefreshListView.STATE_REFRESHING) {
					// The detail screen receives the tapped project's url, phone, name, image path
					// and id, plus the current city label.
					Intent intent = new Intent();
					intent.setClass(context, AddBusinessDetailActivty.class);
					intent.putExtra("url", list.get(position).detailurl);
					intent.putExtra("phone", list.get(position).pnum);
					intent.putExtra("housename", list.get(position).name);
					intent.putExtra("imgurl", list.get(position).imgurl);
					intent.putExtra("pro_id", list.get(position).id);
					intent.putExtra("city", choseecity.getText().toString());
					context.startActivity(intent);
				}
			}
		});

		// 设置listView在下拉刷新 和加载更多时候的 监听
		lv.setOnRefreshListener(new OnRefreshListener() {
			// 下拉刷新
			@Override
			public void onRefresh() {
				// Reruns the project query with the stored selection; parseDate hides the spinner
				// on success, and onFailure hides it on failure.
				progressBar.setVisibility(View.VISIBLE);
				getDateFromServer(PrefUtils.getInt(context, "city_id", -1),
								   PrefUtils.getInt(context, "acid", 0));
			}

			// 上拉加载更多
			@Override
			public void onLoadMore() {
				// Load-more ends at once, because every query returns the full list with no
				// paging.
				lv.onRefreshComplete(false);
			}
		});
	}
	// 去服务器获取数据
	private void getDateFromServer(int cityid , int acid) {
        
		// A new HttpUtils is made per call. The ids travel as strings, so city 12 is sent as "12".
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 请求到代理公司的id，和城市的id
		// 当前代理公司的id 
		params.addBodyParameter("city", cityid+"");
		params.addBodyParameter("acid", acid+"");
		utils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					// Parsing comes before closing the refresh header, so the new adapter is in
					// place when the header collapses.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 解析gson
						parseDate(responseInfo.result);
                         // 关闭下拉刷新控件
						lv.onRefreshComplete(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the header and spinner are both reset, so neither stays
						// stuck, and the existing list is left unchanged.
						error.printStackTrace();
						lv.onRefreshComplete(false);
						progressBar.setVisibility(View.GONE);
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
						System.out.println("根据代理公司和城市查找楼盘网络异?");
					}

				});
	}

	// 解析gson数据方法
	protected void parseDate(String result) {
		Gson gson = new Gson();
		// The whole response maps onto House, and data.products becomes the new list. A fresh
		// adapter is set instead of calling notify, so the new list reference is picked up.
		House h = gson.fromJson(result, House.class);

		// 得到新的数据集合
		list = h.data.products;
		// listView适配器
		myAdapter = new MyAdapter();
		lv.setAdapter(myAdapter);
		// The count label reflects the new list, e.g. 8 products give "共有8个楼盘".
		loupanCount.setText("共有" + list.size() + "个楼盘");
		// 结束之后数据加载框消失
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Opened by the acIdLayout listener, which parseDateAgency attaches only after agencyCompany
	 * is filled.
	 */
	public void showAgencyChooseDialog() {
		final Dialog dialog = new Dialog(context, R.style.MyDialog2);
		View contentView = View
				.inflate(context, R.layout.list_dialog_home, null);
		TextView citytv = (TextView) contentView.findViewById(R.id.tv1);
		ListView dialogn_listlv = (ListView) contentView
				.findViewById(R.id.dialogn_list);
		Button cancelbtn = (Button) contentView.findViewById(R.id.cancel);

		dialog.setContentView(contentView);
		// The dialog is shown first and then resized to 0.8 of the width by DialogSizeUtli.
		dialog.show();
		// 动态设置
		DialogSizeUtli.dialogSize(dialog, 0.8, "width");
		// 给TextView设置的内容
		citytv.setText("代理公司");
		// 设置listView适配器
		dialogn_listlv.setAdapter(new ArrayAdapter<String>(context,
				R.layout.item4, R.id.item_tv, agencyCompany));
		// listView条目点击事件
		dialogn_listlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 就是选中的条目的位置

				// 告知 顶部的textView当前选中的公司名字
				acId.setText(agencyCompany[position]);
				// The chosen company's id is saved first, then read back for the query together
				// with the stored city id.
				PrefUtils.setInt(context, "acid", acList.get(position).getAc_id());
				// 用户点击了条目之后 发送请求 从服务器查询数据
				progressBar.setVisibility(View.VISIBLE);
				getDateFromServer(PrefUtils.getInt(context, "city_id", -1), PrefUtils.getInt(context, "acid", -1));
				// 关闭 dialog
				dialog.dismiss();
			}
		});
		// 给取消按钮设置点击事件
		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Opened from the city label once cityItems exists; it mirrors the agency dialog but writes
	 * the city keys.
	 */
	private void showCityChooseDialog() {

		final Dialog dialog = new Dialog(context, R.style.MyDialog2);
		View contentView = View
				.inflate(context, R.layout.list_dialog_home, null);
		TextView citytv = (TextView) contentView.findViewById(R.id.tv1);
		ListView dialogn_listlv = (ListView) contentView
				.findViewById(R.id.dialogn_list);
		Button cancelbtn = (Button) contentView.findViewById(R.id.cancel);

		dialog.setContentView(contentView);
		dialog.show();
		// 动态设置
		DialogSizeUtli.dialogSize(dialog, 0.8, "width");
		// 给TextView设置的内容
		citytv.setText("城市选择");
		// 设置点击事件 取消
		cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 关闭 dialog
				dialog.dismiss();
			}
		});
		// 设置listView适配器
		dialogn_listlv.setAdapter(new ArrayAdapter<String>(context,
				R.layout.item4, R.id.item_tv, cityItems));
		// listView条目点击事件
		dialogn_listlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 就是选中的条目的位置
				// 记录选中城市的位置
				GlobalContants.citypostion = position;

				// 告知 顶部的textView当前选中的城市名字
				choseecity.setText(cityItems[position]);
				// 存储城市id
				PrefUtils.setInt(context, "city_id",
						cityList.get(position).getCity_id());
				// 存储城市名称
				PrefUtils.setString(context, "cityName", cityList.get(position).getC_city());
				// 用户点击了条目之后 发送请求 从服务器查询数据
				progressBar.setVisibility(View.VISIBLE);
				getDateFromServer(PrefUtils.getInt(context, "city_id", -1), PrefUtils.getInt(context, "acid", -1));
				// 隐藏（取消） dialog
				dialog.dismiss();
			}
		});
	}

	// 获取代理公司的信息
	private void getDateAgencyFromServer() {
		// Fetches the agency list with no parameters. The raw JSON is also cached under "Agency"
		// before parsing.
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST,
				"https://app.housing.example/newHouse/servlet/FindAgencyServlet", null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
				        System.out.println("从服务器获取代理公司?");
				        // 关闭下拉刷新控件
						lv.onRefreshComplete(false);
						PrefUtils.setString(context, "Agency", responseInfo.result);
						// 解析数据
						parseDateAgency(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						lv.onRefreshComplete(false);
						Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
					}

				});

	}

	// 解析gson数据方法(代理公司)
	protected void parseDateAgency(String result) {
		Gson gson = new Gson();
		// The response's acList replaces the field, and the name array is rebuilt to the same
		// length, e.g. 3 agencies give 3 names.
		InfoList infoList = gson.fromJson(result, InfoList.class);
		// 根据代理公司json id 显示
		acList = infoList.acList;
		// 创建String类型数组
		agencyCompany = new String[acList.size()];
		// 存储shortName
		for (int i = 0; i < acList.size(); i++) {
			agencyCompany[i] = acList.get(i).getAc_short();
		}

		// The listener is attached only here, so tapping the agency area before the names arrive
		// does nothing.
		acIdLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 显示公司
				showAgencyChooseDialog();
			}
		});
	}

	// 向服务器发送请求 获得默认的代理公司
	private void getDateFromDefaultHouseServer() {

		// First request of the startup chain. Its failure toast is the only visible sign that the
		// screen got no data.
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST,
	    "https://app.housing.example/newHouse/DefaultHouse.json", null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
		                 System.out.println("从服务器获取默认代理公司");
		             // 解析gson
						PrefUtils.setString(context, "DefaultHouse", responseInfo.result);
						Gson gson = new Gson();
						// The default agency's id is stored under "acid" before the default-city
						// request fires. That way the first project query, issued from that
						// request's callback, already sees it.
						Agency agency = gson.fromJson(responseInfo.result,
								Agency.class);
						// 得到默认的 AcId
						PrefUtils.setInt(context, "acid", agency.getAc_id());
						// 显示给用户
						acId.setText(agency.getAc_short());
						// 获取代理公司的name
						getDateAgencyFromServer();
						// The agency-list and default-city requests are sent back to back and may
						// complete in either order; neither reads the other's result.
						getDateDefaultCityFromServer();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						// On failure nothing further in the startup chain runs.
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}

				});

	}

	// 获取默认城市 信息
	private void getDateDefaultCityFromServer() {

		// Fetches the default city, caches the raw JSON under "DefaultCity", then stores its id
		// and name before starting the next two requests.
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST,
				"https://app.housing.example/newHouse/servlet/FindDefaultCity", null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
				        // 关闭下拉刷新控件
						lv.onRefreshComplete(false);
						 System.out.println("从服务器获取默认城市");
						PrefUtils.setString(context, "DefaultCity", responseInfo.result);
						Gson gson = new Gson();
						AllCity allCity = gson.fromJson(
								responseInfo.result, AllCity.class);
						// 显示默认城市
						choseecity.setText(allCity.getC_city());
						// 城市id 存储起来
						PrefUtils.setInt(context, "city_id", allCity.getCity_id());
						// 城市名称 存储起来
						PrefUtils.setString(context, "cityName", allCity.getC_city());
						// 获取城市的信息
						getDateAllCityFromServer();
						// The project query and the all-city request run at the same time. If
						// projects arrive first, rows are drawn without a city prefix until
						// parseDateAllCity calls notify.
						getDateFromServer(PrefUtils.getInt(context, "city_id", -1),
								PrefUtils.getInt(context, "acid", -1));
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						lv.onRefreshComplete(false);
					}

				});

	}

	// 获取所有的城市
	private void getDateAllCityFromServer() {

		// Fetches every city; parsing fills cityList and cityItems, which enables the city dialog.
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST,
				"https://app.housing.example/newHouse/servlet/FindAllCityServlet", null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("从服务器获取\ufffd?有城\ufffd?");
				        // 关闭下拉刷新控件
						lv.onRefreshComplete(false);
                       // 解析数据
						parseDateAllCity(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						lv.onRefreshComplete(false);
					}

				});

	}
	// 解析gson数据方法(所有城市)
    public void parseDateAllCity(String result){
		// Rebuilds the city names and finds where the stored city sits in the new list.
		Gson g = new Gson();
		InfoList infoList = g.fromJson(result, InfoList.class);
		cityList = infoList.cityList;
		// 创建String类型数组
		cityItems = new String[cityList.size()];
		// 存储城市名
		for (int i = 0; i < cityList.size(); i++) {
			cityItems[i] = cityList.get(i).getC_city();
			// 当前城市在列表中的位置，行地址的前缀
			if (cityList.get(i).getCity_id() == PrefUtils.getInt(context, "city_id", -1)) {
				// For example, if the stored city_id is 5 and the ids are [3, 5, 7], citypostion
				// becomes 1.
				GlobalContants.citypostion = i;
			}
			// 尚无城市时 以id为3的城市为准
			if (PrefUtils.getInt(context, "city_id", -1) == -1) {
				if (cityList.get(i).getCity_id()==3) {
					PrefUtils.setInt(context, "city_id", i);
				}
			}
		}
		// 楼盘列表先到时，重新显示行地址
		if (myAdapter != null) {
			// Existing rows are redrawn so their addresses gain the city prefix. When projects
			// have not arrived yet, parseDate's new adapter picks the prefix up instead.
			myAdapter.notifyDataSetChanged();
		}

    }
	/**
	 * Binds each product in list to a recycled row. A new instance, with its own BitmapUtils, is
	 * made on every parseDate.
	 */
	class MyAdapter extends BaseAdapter {

		private BitmapUtils utils;

		public MyAdapter() {
			utils = new BitmapUtils(context);
		}

		@Override
		public int getCount() {
			// list is non-null here because parseDate assigns it before creating the adapter.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated once and its child views cached in a ViewHolder tag, so
			// recycled rows skip the lookups.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.list_news_item,
						null);
				holder = new ViewHolder();
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.address);
				holder.tv_sub = (TextView) convertView.findViewById(R.id.sub);
				holder.tv_person = (TextView) convertView
						.findViewById(R.id.person);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 给控件指定内容
			try {
				// cityItems is null until the city list arrives, and citypostion may be out of
				// range. Any exception here is swallowed, and the address keeps whatever text the
				// view already held until parseDateAllCity rebinds the rows.
				holder.tv_address.setText(cityItems[GlobalContants.citypostion]
						+ " " + list.get(position).area);
			} catch (Exception e) {
			}
			holder.tv_name.setText(list.get(position).name);
			holder.tv_state.setText(list.get(position).state);
			// The price gains a per-square-metre suffix, e.g. "12000" shows as "12000/m²".
			holder.tv_price.setText(list.get(position).price + "/m\u00b2");
			// A blank or missing commission clears tv_sub, which a recycled row may still hold.
			if (list.get(position).commision != null
					&& !list.get(position).commision.trim().equals("")) {
				holder.tv_sub.setText(Html.fromHtml("佣金：<font color='red'>"
						+ list.get(position).commision + "</font>"));
			} else {
				holder.tv_sub.setText("");
			}
			// The cash reward is wrapped in a red font tag and rendered through Html.fromHtml.
			holder.tv_person.setText(Html.fromHtml("现金奖：<font color='red'>"
					+ list.get(position).customer + "</font>"));
			// imgurl is treated as a path relative to the server's newHouse root; BitmapUtils
			// loads it into the row's image.
			utils.display(holder.ivPic, "https://app.housing.example/newHouse" + list.get(position).imgurl);
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so getView can refill them without further lookups.
	 */
	static class ViewHolder {
		public ImageView ivPic;
		public TextView tv_name;
		public TextView tv_state;
		public TextView tv_price;
		public TextView tv_address;
		public TextView tv_sub;
		public TextView tv_person;
	}
}
