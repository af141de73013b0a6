/*
 * Groups file and bitmap helpers: recursive deletion, two-pass sampled decoding of large images,
 * timestamped image file URIs, and reading a bitmap through a content URI.
 */
package com.melvenix.managerhome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件和图片工具类
 */
public class FileUtil {

	/**
	 * 删除文件或文件夹（连同里面的文件），不存在时什么都不做
	 */
	public static void DeleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		// listFiles returns null for a plain file, so a file skips the loop and is deleted
		// directly. A folder is emptied first because a folder with contents cannot be deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				DeleteFile(f);
			}
		}
		file.delete();
	}

	/**
	 * 按需要的宽高采样解码图片，避免OOM
	 */
	public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into outWidth and outHeight and allocates no
		// pixels. The second decode then uses the chosen sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 计算采样率：取不小于要求宽高的最大2的幂
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubling goes on only while both halved sides stay at or above the request. For example,
		// 2000 by 3000 against 480 by 800: halving once gives 1000 by 1500, which fits, so the
		// size becomes 2. Halving again gives 750 in height, which falls below 800, so the result
		// is 2.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 在folder中生成一个新的图片文件（以时间命名），返回它的Uri
	 */
	public static Uri getOutputMediaFile(String folder) {
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Millisecond precision keeps two calls within the same second from naming the same file.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		File file = new File(dir, "IMG_" + timeStamp + ".jpg");
		// Only the path is built; this method creates the folder but not the image file itself.
		return Uri.fromFile(file);
	}

	/**
	 * 读取uri指向的图片，没有图片时返回null
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// A failure to open or decode, or a null stream from the resolver, lands in the catch
			// and yields null.
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
