/*
 * Ties each row view to a holder stored in its tag, so a recycled row brings back its cached child
 * lookups. get builds a new holder, and with it a new row, only when the list offers no view to
 * reuse.
 */
package com.melvenix.managerhome.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用ViewHolder：缓存一行中的控件，随convertView复用
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Passing the parent with attachToRoot false applies the layout's params without adding
		// the row to the list.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 复用convertView中的ViewHolder，没有则新建
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过id找控件，找过的缓存起来
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// Lookups are cached per id. A null for an id the row lacks is stored too, but because
			// it reads back as null, the id is searched again on the next call.
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails at the caller's
		// assignment, not here.
		return (T) view;
	}

	/**
	 * 给TextView设置文字，返回自身，可以链式调用
	 */
	public ViewHolder setText(int viewId, CharSequence text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}
}
