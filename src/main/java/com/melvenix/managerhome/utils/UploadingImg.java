/*
 * Uploads a photo by POST, with the bitmap turned into a string by BitmapCompressUtil plus a
 * receipt value, then deletes the local file at the given path once the server answers
 * successfully.
 */
package com.melvenix.managerhome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class UploadingImg {
	
	/**
	 * The constructor only stores a context here; reg uses its own cont argument instead.
	 */
	static Context context;
	public UploadingImg(Context context) {
		UploadingImg.context = context;
	}
	
	/**
	 * 上传图片
	 * @param cont 上下文
	 * @param photodata 图片
	 * @param receipt 收据
	 * @param paths 图片地址
	 */
	public static void reg(Context cont, Bitmap photodata, String receipt,String paths) {
		try {
			//压缩图片
			String photo = BitmapCompressUtil.bitmapToString(photodata);
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			//上传流
			params.addBodyParameter("photo", photo);
			params.addBodyParameter("receipt", receipt);
			String url = GlobalContants.SERVER_URL + "/servlet/UploadingImgServlet";
			// The send is asynchronous, so reg returns before either callback runs. On failure a
			// toast is shown through cont and the file is kept.
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				//错误
				@Override
				public void onFailure(HttpException arg0, String arg1) {
                    System.out.println("网络异常");
					Toast.makeText(cont, "图片上传失败", Toast.LENGTH_SHORT).show();
				}
				//成功
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					//删除
					File delfile = new File(paths);
					delfile.delete();
				}

			});
		} catch (Exception e) {
			// Errors raised before the request is sent, such as during bitmap conversion, are only
			// printed, and no upload happens.
			e.printStackTrace();
		}
	}
}
