/*
 * Builds the work screen for one house inside a BusinessActivity. The screen has a title with the
 * house name, a back area, a report button, a phone icon, a ViewPager of fragments and a bottom
 * RadioGroup. The context must be a BusinessActivity with its fields already set, because the
 * constructor and the report handler cast it and read house, city, acid, houseid and state. Pages
 * come from BusinessFragmentFactory by position, and their count is the length of the business
 * string array. Checking a radio button jumps straight to page 0 to 3; nothing here updates the
 * checked button when the page changes.
 */
package com.melvenix.managerhome.contentview.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.managerhome.R;
import com.melvenix.managerhome.contentview.business.factory.BusinessFragmentFactory;
import com.melvenix.managerhome.utils.GetArrayStringUtils;

/**
 * 
 * @hide 工作页面详情页面,fragment 处理
 * 
 *
 */
@SuppressWarnings("deprecation")
public class BusinessDetailDetail {
	private ViewPager viewPager;
	private RadioGroup rgGroup;
	private String[] titles;
	Context context;
	FragmentManager supportFragmentManager;
	View businessDetail;
	RelativeLayout business_return;
	TextView house_nametv;
	RelativeLayout report;
	ImageView phone;

	public BusinessDetailDetail(Context context,
			FragmentManager supportFragmentManager) {
		this.context = context;
		this.supportFragmentManager = supportFragmentManager;
		businessDetail = View
				.inflate(context, R.layout.activity_business, null);
		business_return = (RelativeLayout) businessDetail
				.findViewById(R.id.business_return);
		house_nametv = (TextView) businessDetail.findViewById(R.id.house_name);
		report = (RelativeLayout) businessDetail.findViewById(R.id.imageView1);
		phone = (ImageView) businessDetail.findViewById(R.id.imageView2);
		//取出楼盘名字
		String house = ((BusinessActivity) context).house;
		// The house name comes from the host activity's field, cast from context, so any other
		// context type fails here.
		house_nametv.setText(house);
		// 返回键点击
		business_return.setOnClickListener(new OnClickListener() {
			// 退出当前页面
			@Override
			public void onClick(View v) {
				((Activity) (context)).finish();
			}
		});

		// 报备按钮
		report.setOnClickListener(new OnClickListener() {
			// 进入报备的activity
			@Override
			public void onClick(View v) {
				// The extras are read from the activity when clicked, so they reflect its fields
				// at that moment.
				Intent intent = new Intent(context, NewReportActivity.class);
				intent.putExtra("house", ((BusinessActivity) context).house);
				intent.putExtra("city", ((BusinessActivity) context).city);
				intent.putExtra("acid", ((BusinessActivity) context).acid);
				intent.putExtra("houseid", ((BusinessActivity) context).houseid);
				intent.putExtra("state", ((BusinessActivity) context).state);
				context.startActivity(intent);
			}
		});

		// 电话按钮
		phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Runs after the header views are wired, building the pager and the radio group.
		init();
	}

	public View getBusinessDetail() {

		return businessDetail;
	}

	private void init() {
		viewPager = (ViewPager) businessDetail.findViewById(R.id.vp);
		rgGroup = (RadioGroup) businessDetail.findViewById(R.id.rg_group);
		viewPager.setAdapter(new MyViewPagerAdapter(supportFragmentManager));
		//获取底部radiogroup的标题
		titles = GetArrayStringUtils.getStringArray(R.array.business);
		initDate();

	}

	/**
	 * 
	 * ViewPager的适配器 提供FragmentStatePagerAdapter这样的适配器,可以在切换到其他界面时销毁当前界面; 这样可以节省内存；
	 * 需要重写适配器里面的两个方法；
	 * 
	 * 
	 */
	class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		// 专用于管理ViewPager的fragment管理者,参数：管理者对象
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/*
		 * getItem(int index):去拿到对应的Fragment对象
		 * 
		 * 该方法的返回值就是对应的Fragment对象
		 */
		@Override
		public Fragment getItem(int position) {
			// Each position from 0 to getCount()-1 is turned into a page by the factory.
			return BusinessFragmentFactory.createFragment(position);
		}

		/*
		 * getCount()方法用于得到Fragment的个数
		 */
		@Override
		public int getCount() {
			return titles.length;
		}

	}

	/**
	 * 2.1对RadioGroup的每个RadioButton的选中事件进行监听,我们是要跳到对应的界面的
	 * 
	 * 2.2 得到每个条目对应的在界面的位置
	 * 
	 * 2.3 RadioGroup的默认选中条目应该是对应第一个界面的"主页"条目的
	 */

	private void initDate() {
		// Checked before the listener is attached, so this first check does not call
		// setCurrentItem and the pager stays on its default first page.
		rgGroup.check(R.id.rb_home);
		rgGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button maps to a fixed page index; an id not listed falls to default and
				// leaves the page unchanged.
				switch (checkedId) {
				case R.id.rb_home:
					viewPager.setCurrentItem(0, false);// false是不要切换动画
					break;
				case R.id.rb_news:
					viewPager.setCurrentItem(1, false);// false是不要切换动画
					break;
				case R.id.rb_smart:
					viewPager.setCurrentItem(2, false);// false是不要切换动画
					break;
				case R.id.rb_setting:
					viewPager.setCurrentItem(3, false);// false是不要切换动画
					break;

				default:
					break;
				}
			}
		});
	}

}
