/*
 * Binds building entries to list rows showing an image, name, sale state, price per square metre,
 * city and area, commission and cash reward. When built with the three-argument constructor and
 * isnull true, it shows at most the first five entries. Images load through BitmapUtils, which
 * shows a default drawable while loading.
 */
package com.melvenix.managerhome.contentview.addbusiness;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.melvenix.managerhome.R;
import com.melvenix.managerhome.domain.AllHouse;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
	private List<AllHouse> blist;
	private Context context;
	BitmapUtils utils;
	boolean isnull;
    /**
     * The two-argument form leaves isnull false, so every entry is shown.
     */
    public ListViewAdapter(Context context, List<AllHouse> blist) {
    	utils=new BitmapUtils(context);
    	utils.configDefaultLoadingImage(R.drawable.zfwdefalt);
		this.context = context;
		this.blist = blist;
	}
   
    public ListViewAdapter(Context context, List<AllHouse> blist,boolean isnull) {
	    utils=new BitmapUtils(context);
	    utils.configDefaultLoadingImage(R.drawable.zfwdefalt);
		this.context = context;
		this.blist = blist;
		this.isnull=isnull;
	}
    
	public int getCount() {
		if(isnull){
			// Caps the count at five, so 8 entries give 5 rows and 3 entries give 3.
			return blist.size()<5?blist.size():5;
		}else{
			return blist.size();
		}
	}

	/**
	 * getItem returns null and getItemId returns 0, so callers must read entries from their own
	 * list by position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are looked up only when a row is first inflated and kept in a Holder tag. Every
		// field is set below, so a recycled row never keeps the previous entry's text.
		if (convertView == null) {
			/* 加载楼盘条目布局 */
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_news_item, null);
			holder = new Holder();
			holder.l_ivtv = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.l_mingchengtv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.l_shoumaitv = (TextView) convertView.findViewById(R.id.tv_state);
			holder.l_junjiatv = (TextView) convertView.findViewById(R.id.tv_price);
			holder.l_fenyongtv = (TextView) convertView.findViewById(R.id.sub);
			holder.l_weizhitv = (TextView) convertView.findViewById(R.id.address);
			holder.l_yixiangkehutv = (TextView) convertView.findViewById(R.id.person);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
			AllHouse ah = blist.get(position);
			/* 设置当前楼盘的信息 */
			utils.display(holder.l_ivtv, "https://app.estate.example/newHouse"+ah.imgurl);
			holder.l_mingchengtv.setText(ah.name);
			holder.l_shoumaitv.setText(ah.state);
			holder.l_junjiatv.setText(ah.price+"/㎡");
			holder.l_weizhitv.setText(ah.city+" "+ah.area);
			// Commission appears in red only when it is non-blank. Otherwise the text is cleared,
			// so a recycled row does not show an old value.
			if(ah.commision!=null&&!ah.commision.trim().equals("")){
				String s="佣金："+"<font color='red'>"+ah.commision+"</font>";
				holder.l_fenyongtv.setText(Html.fromHtml(s));
			}else{
				holder.l_fenyongtv.setText("");
			}
			String s="现金奖："+"<font color='red'>"+ah.customer+"</font>";
			holder.l_yixiangkehutv.setText(Html.fromHtml(s));
		return convertView;
	}

	class Holder {
		ImageView l_ivtv;
		TextView l_mingchengtv;
		TextView l_shoumaitv;
		TextView l_junjiatv;
		TextView l_fenyongtv;
		TextView l_weizhitv;
		TextView l_yixiangkehutv;
	}

}
