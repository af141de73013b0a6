/*
 * Creates one PageFragment per main-tab position and caches it in a static map, so switching tabs
 * returns the same instance. Each fragment builds its page view on its first onCreateView and
 * keeps it. Later calls detach the kept view from its old parent before handing it back. The map
 * is static, so it outlives any single activity.
 */
package com.melvenix.managerhome.factory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.managerhome.contentview.addbusiness.AddBusiness;
import com.melvenix.managerhome.contentview.business.BusinessDetail;
import com.melvenix.managerhome.contentview.my.MyPage;
import com.melvenix.managerhome.utils.ViewUtils;

import java.util.HashMap;

/**
 * 主页面三个tab的fragment，按位置缓存；MainActivity退出或重新登录时清空
 */
public class FragmentFactory {
	public static HashMap<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();

	public static Fragment createFragment(int position) {
		Fragment fragment = mFragments.get(position);
		if (fragment == null) {
			fragment = new PageFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			// The position goes into the arguments so the fragment can still read it if the system
			// re-creates it.
			mFragments.put(position, fragment);
		}
		return fragment;
	}

	/**
	 * 只显示对应的页面：0 首页，1 业务，2 我的
	 */
	public static class PageFragment extends Fragment {
		View view;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (view == null) {
				switch (getArguments().getInt("position")) {
				case 0:
					view = new AddBusiness(getActivity()).getAddBusiness();
					break;
				case 1:
					view = new BusinessDetail(getActivity()).getBusinessDetail();
					break;
				default:
					view = new MyPage(getActivity()).getMyPage();
					break;
				}
			} else {
				// The kept view may still be attached to the container from an earlier pass.
				// Adding a view that already has a parent throws, so it is removed first.
				ViewUtils.removeParent(view);
			}
			return view;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Dropping the view here means the next onCreateView on this cached instance builds a
			// new page.
			view = null;
		}
	}
}
