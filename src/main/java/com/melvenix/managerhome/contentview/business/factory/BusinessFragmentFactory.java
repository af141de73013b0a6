/*
 * Maps a bottom-button position to a business-detail fragment and builds a new instance on every
 * call, so two calls never share a fragment.
 */
package com.melvenix.managerhome.contentview.business.factory;

import android.support.v4.app.Fragment;

import com.melvenix.managerhome.contentview.business.fragment.BusinessDealFragment;
import com.melvenix.managerhome.contentview.business.fragment.BusinessProcessedFragment;
import com.melvenix.managerhome.contentview.business.fragment.BusinessWaitlookFragment;
import com.melvenix.managerhome.contentview.business.fragment.BusinessWaitreportFragment;

/**
 * 业务详情的四个fragment，顺序同底部按钮。不缓存：fragment读取所在BusinessActivity的楼盘
 */
public class BusinessFragmentFactory {

	/**
	 * Positions 0 to 2 each pick their own fragment. Any other value, whether 3, negative or
	 * larger, falls through to the deal fragment.
	 */
	public static Fragment createFragment(int position) {
		switch (position) {
		case 0:
			return new BusinessWaitreportFragment();// 待报备
		case 1:
			return new BusinessWaitlookFragment();// 待带看
		case 2:
			return new BusinessProcessedFragment();// 已带看
		default:
			return new BusinessDealFragment();// 已成交
		}
	}
}
