/*
 * Measures itself to the full height of all its rows, so an enclosing scroll container does all
 * the scrolling.
 */
package com.melvenix.managerhome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView，所有条目全高显示，自己不滚动
 */
public class UnMoveListView extends ListView {

	public UnMoveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This is the largest size that fits MeasureSpec's size bits. With AT_MOST, ListView
		// measures every row and sums their heights.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
