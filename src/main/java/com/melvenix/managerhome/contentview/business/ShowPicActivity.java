/*
 * Shows the contract photos passed in as picPaths in a grid whose last cell is an add tile, and
 * hands the edited path list back to the caller. The add tile offers either camera capture
 * (request 2), which writes into folder and keeps the Uri in imgUri, or a gallery pick (request
 * 1), which is resolved to a file path through the MediaStore DATA column. Camera results are not
 * read in onActivityResult; instead onResume calls getCurrentPic, which adds the path once the
 * file decodes. Tapping a photo opens a zoom dialog that can remove it. The done button, the
 * return bar and the back key all return paths through transfePic.
 */
package com.melvenix.managerhome.contentview.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvenix.managerhome.R;
import com.melvenix.managerhome.utils.DialogSizeUtli;
import com.melvenix.managerhome.utils.FileUtil;
import com.melvenix.managerhome.utils.SetDrawableUtli;
import com.melvenix.managerhome.view.ZoomImageView;

import java.util.ArrayList;

/**
 * @Description 显示图片类
 */
public class ShowPicActivity extends Activity {

	RelativeLayout show_photo_return;
	private GridView take_photo_gView;
	private Button take_photo_compelete;
	/**
	 * paths holds file-system paths, and its size decides which grid cell is the add tile.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * imgUri is set by takePic and cleared once that photo has been added, so each capture is
	 * added only once.
	 */
	private Uri imgUri;
	GridViewAdapter adapter;
	/**
	 * The camera writes into this folder; SubmitToDealActivity passes the same path to
	 * FileUtil.DeleteFile when it is destroyed.
	 */
	@SuppressLint("SdCardPath") String folder="/sdcard/contractPhoto/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pic);
		// The incoming list is copied into this activity's own paths, so removals here edit the
		// copy that transfePic sends back.
		paths.addAll(getIntent().getStringArrayListExtra("picPaths"));//传递过来时要重新加进去
		init();
	}

	@Override
	protected void onResume() {
		// This runs on every resume, including the first one; it only acts after a capture has set
		// imgUri.
		getCurrentPic();
		super.onResume();
	}

	private void init() {

		show_photo_return = (RelativeLayout) findViewById(R.id.show_photo_return);
		take_photo_gView = (GridView) findViewById(R.id.take_photo_gView);
		take_photo_compelete = (Button) findViewById(R.id.take_photo_compelete);
		
		adapter = new GridViewAdapter(this);
		take_photo_gView.setAdapter(adapter);
		take_photo_gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v,final int position, long arg3) {
				// The position equal to paths.size() is the extra cell from getCount. With 3
				// photos, cells 0 to 2 open a photo and cell 3 opens the source chooser.
				if (position == paths.size()) {
					showChoosePicDialog();
				}else{
					showPic(position);
				}
			}
		});

		take_photo_compelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				transfePic();
			}
		});

		show_photo_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				transfePic();
			}
		});
	}

	public void showPic(final int position) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog2);
		View v = View.inflate(this, R.layout.show_image, null);
		Button photo_cancel = (Button) v.findViewById(R.id.photo_cancel);
		Button photo_delete = (Button) v.findViewById(R.id.photo_delete);
		ZoomImageView imageView = (ZoomImageView) v.findViewById(R.id.imageView);
		dialog.setContentView(v);
		dialog.show();
		DialogSizeUtli.dialogSize(dialog, 1.0, 1.0);
		
		// The full-screen view requests a bitmap bounded by 480 by 800 dp converted to pixels, ten
		// times the grid thumbnail bounds.
		Bitmap bitmap = FileUtil.decodeSampledBitmapFromFd(paths.get(position), 
				SetDrawableUtli.dip2px(this, 480.0F),
				SetDrawableUtli.dip2px(this, 800.0F));
		imageView.setImage(bitmap);
		
		photo_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		photo_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The photo is removed by the position captured when the dialog opened; the
				// refresh then shifts later photos down one cell.
				paths.remove(position);//删除paths中存储的path
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
	}

	/**
	 * @Description 点击后弹出选择来源的对话框
	 */
	public void showChoosePicDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog2);
		View v = View.inflate(this, R.layout.get_pic_dialog, null);
		Button takePic = (Button) v.findViewById(R.id.takePic);
		Button getPic = (Button) v.findViewById(R.id.getPic);
		dialog.setContentView(v);
		dialog.show();
		DialogSizeUtli.dialogSize(dialog,0.9,"width");

		takePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				takePic();
				dialog.dismiss();
			}
		});

		getPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getPic();
				dialog.dismiss();
			}
		});
	}

	/**
	 * @Description 发出拍照的intent，传一个Uri过去
	 */
	public void takePic() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The Uri is kept in a field because the camera result intent is never read; getCurrentPic
		// uses it on the next resume.
		imgUri = FileUtil.getOutputMediaFile(folder);// 暂时保存到SD卡上的路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);// 传一个Uri标识图片的保存路径
		// Request code 2 has no case in onActivityResult, so a capture is picked up only through
		// onResume.
		startActivityForResult(intent, 2);// 跳转到系统拍照应用
	}

	/**
	 * @Description 获取当前拍摄的图片，并显示出来，不想完成二次摄影，所以将path放在了paths中
	 * 			 这样每次向intent中传入的时候就是paths，而不是path和paths了
	 */
	public void getCurrentPic() {
		// If no bitmap can be obtained, imgUri is kept and later resumes try again.
		if (imgUri != null) {
			Bitmap bitmap = FileUtil.getBitmapFromUri(this, imgUri);
			if (bitmap != null) {
				paths.add(imgUri.getPath());//正真添加到paths中的是暂存文件夹里面的uri
				adapter.notifyDataSetChanged();
				imgUri = null;//置位
			}
		}
	}

	/**
	 * @Description 开启图库，并提供数据
	 */
	public void getPic() {
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1 is the gallery case handled in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing data intent adds nothing.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:
				// 没有直接截列表中文件的权限，所以通过ContentResolver对象来获取其中的文件，返回Cursor对象
				Uri selectedImage = data.getData();
				// The DATA column yields a file path, which is the form that paths and the bitmap
				// decoders work with.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				
				// 光标移动到第一条记录，才能读出它的数据
				if (cursor != null && cursor.moveToFirst()) {
					// 获取这个文件的路径
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					
					paths.add(picturePath);
				}
				if (cursor != null) {
					cursor.close();
				}
				adapter.notifyDataSetChanged();//通知数据改变了
				
				break;
			}
		}
	}

	/**
	 * @Description 回传，通过intent传递paths
	 */
	public void transfePic() {
		// The class named here plays no part in delivery; setResult hands this intent as result
		// data to whichever activity started this one for a result.
		Intent intent = new Intent(this, SubmitToDealActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("picPaths", paths);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	class GridViewAdapter extends BaseAdapter{
		Context context;
		
		public GridViewAdapter(Context context){
			this.context=context;
		}

		@Override
		public int getCount() {
			// One more than the photo count, for the trailing add tile; with no photos the grid
			// shows only that tile.
			return paths.size()+1;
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

			// A new item view is inflated on every call, so each thumbnail is decoded again
			// whenever its cell is drawn.
			View v=View.inflate(context, R.layout.gridviewitem, null);
			ImageView photo_iv=(ImageView) v.findViewById(R.id.photo_iv);
			
			if (position < paths.size()) {
				//通过path得到该文件,对文件处理后得到一个用户浏览的小图，这个图一般精度很低并且缩放的倍数很大，
				//否则一次性用户table页面可能打开很多图片，会出现OOM异常
					Bitmap bitmap = FileUtil.decodeSampledBitmapFromFd(paths.get(position), 
							SetDrawableUtli.dip2px(context, 48.0F), 
							SetDrawableUtli.dip2px(context, 80.0F));
					photo_iv.setImageBitmap(bitmap);
			}else{
				photo_iv.setImageResource(R.drawable.talk_pic);//通过一张占位图来标示添加一张新的图片
			}
			return v;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key hands paths back through transfePic, the same way the done button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			transfePic();
			
		}
		return super.onKeyDown(keyCode, event);
	}
}
