package com.melvenix.managerhome.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 设置图片大小
 * 
 */
public class SetDrawableUtli {
	/**
	 * TextView设置size
	 * @param context 上下文
	 * @param width 宽度
	 * @param height 高度
	 * @param drawableId 图片资源
	 * @param button 设置的空间
	 * @param gravity 方向入:l 左, t 上, r, 右 ,b 下
	 */
	public static void setTextViewDrawables(Context context, int width, int height, int drawableId , TextView button, String gravity) {
		// setCompoundDrawables draws nothing unless bounds are set, so setBounds must run first.
		// The bounds start at 1, so the drawn area is one pixel smaller than the dp size on each
		// axis.
		Drawable  drawable = context.getResources().getDrawable(drawableId);  
        drawable.setBounds(1, 1, dip2px(context, width), dip2px(context, height));
        // Only "l", "t", "r" and "b" are handled. Any other value leaves the view unchanged, and a
        // null gravity throws. The chosen side replaces all four drawables, which clears the other
        // three.
        if (gravity.equals("l")) {
        	button.setCompoundDrawables(drawable, null, null, null);
		} else if (gravity.equals("t")) {
			button.setCompoundDrawables(null, drawable, null, null);
		} else if (gravity.equals("r")) {
			button.setCompoundDrawables(null, null, drawable, null);
		} else if (gravity.equals("b")) {
			button.setCompoundDrawables(null, null, null, drawable);
		}
	}
	/**
	 * RadioButton 设置size
	 * @param context 上下文
	 * @param width 宽度
	 * @param height 高度
	 * @param drawableId 图片资源
	 * @param button 设置的空间
	 * @param gravity 方向入:l 左, t 上, r, 右 ,b 下
	 */
	public static void setRadioButtonDrawables(Context context, int width, int height, int drawableId , RadioButton button, String gravity) {
		// Same steps as setTextViewDrawables. RadioButton, EditText and Button all extend
		// TextView.
		Drawable  drawable = context.getResources().getDrawable(drawableId);  
        drawable.setBounds(1, 1, dip2px(context, width), dip2px(context, height));//左上右下
        if (gravity.equals("l")) {
        	button.setCompoundDrawables(drawable, null, null, null);
		} else if (gravity.equals("t")) {
			button.setCompoundDrawables(null, drawable, null, null);
		} else if (gravity.equals("r")) {
			button.setCompoundDrawables(null, null, drawable, null);
		} else if (gravity.equals("b")) {
			button.setCompoundDrawables(null, null, null, drawable);
		}
	}	
	/**
	 * EditText设置size
	 * @param context 上下文
	 * @param width 宽度
	 * @param height 高度
	 * @param drawableId 图片资源
	 * @param button 设置的空间
	 * @param gravity 方向入:l 左, t 上, r, 右 ,b 下
	 */
	public static void setEditTextDrawables(Context context, int width, int height, int drawableId , EditText button, String gravity) {
		Drawable  drawable = context.getResources().getDrawable(drawableId);  
        drawable.setBounds(1, 1, dip2px(context, width), dip2px(context, height));//左上右下
        if (gravity.equals("l")) {
        	button.setCompoundDrawables(drawable, null, null, null);
		} else if (gravity.equals("t")) {
			button.setCompoundDrawables(null, drawable, null, null);
		} else if (gravity.equals("r")) {
			button.setCompoundDrawables(null, null, drawable, null);
		} else if (gravity.equals("b")) {
			button.setCompoundDrawables(null, null, null, drawable);
		}
	}
	/**
	 * Button设置size
	 * @param context 上下文
	 * @param width 宽度
	 * @param height 高度
	 * @param drawableId 图片资源
	 * @param button 设置的空间
	 * @param gravity 方向入:l 左, t 上, r, 右 ,b 下
	 */
	public static void setButtonDrawables(Context context, int width, int height, int drawableId , Button button, String gravity) {
		Drawable  drawable = context.getResources().getDrawable(drawableId);  
        drawable.setBounds(1, 1, dip2px(context, width), dip2px(context, height));//左上右下
        if (gravity.equals("l")) {
        	button.setCompoundDrawables(drawable, null, null, null);
		} else if (gravity.equals("t")) {
			button.setCompoundDrawables(null, drawable, null, null);
		} else if (gravity.equals("r")) {
			button.setCompoundDrawables(null, null, drawable, null);
		} else if (gravity.equals("b")) {
			button.setCompoundDrawables(null, null, null, drawable);
		}
	}
	/**
	 * 把dp像素转换成px像素
	 */
	public static int dip2px(Context context, float dpValue) {

		final float scale = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 before the cast rounds positive values to nearest: 11dp at density 1.5 is
		// 16.5, giving 17px. Negative inputs truncate toward zero instead.
		return (int) (dpValue * scale + 0.5f);

	}
	/**
	 * 把px像素转换成dp像素
	 */
	public static int px2dip(Context context, float pxValue) {

		final float scale = context.getResources().getDisplayMetrics().density;

		// Inverse of dip2px with the same rounding: 17px at density 1.5 is 11.33, giving 11dp.
		return (int) (pxValue / scale + 0.5f);

	}
}
