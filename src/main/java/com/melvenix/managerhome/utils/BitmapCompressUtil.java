/*
 * Shrinks an image for upload in two steps. getSmallBitmap decodes a sampled-down bitmap, and
 * bitmapToString turns a bitmap into one line of Base64 JPEG text.
 */
package com.melvenix.managerhome.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩：采样缩小后JPEG压缩，转成Base64文本上传
 */
public class BitmapCompressUtil {

	/**
	 * 按480*800采样读取图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		// Sampling only divides by powers of two, so the result keeps at least 480 by 800 when the
		// source is that large, rather than matching that size exactly.
		return FileUtil.decodeSampledBitmapFromFd(filePath, 480, 800);
	}

	/**
	 * 把bitmap按JPEG质量40压缩，转成Base64字符串（不换行）
	 */
	public static String bitmapToString(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}
}
