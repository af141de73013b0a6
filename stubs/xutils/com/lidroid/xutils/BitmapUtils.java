// Stand-in for xUtils' BitmapUtils: shows the loading image, downloads the picture on a background
// thread and sets it on the main thread (only if the view still waits for that url).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private final Map<ImageView, String> wanted = new WeakHashMap<>();
	private int loadingImage;

	/**
	 * The context is ignored and nothing is cached, unlike xUtils, which keeps memory and disk
	 * bitmap caches.
	 */
	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void display(final ImageView view, final String url) {
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		wanted.put(view, url);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			Bitmap bitmap;
			try (InputStream in = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				return;
			}
			main.post(() -> {
				if (bitmap != null && url.equals(wanted.get(view))) {
					view.setImageBitmap(bitmap);
				}
			});
		}).start();
	}
}
