/*
 * Shows a bitmap fitted to the view and lets two-finger pinches scale it around the pinch point.
 * The first pinch switches the view to a matrix. A static helper downloads and decodes an image
 * from a URL for callers to pass to setImage.
 */
package com.melvenix.managerhome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 显示图片，双指缩放
 */
public class ZoomImageView extends ImageView {
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector detector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						// 第一次缩放时从居中显示的矩阵开始
						if (getScaleType() != ScaleType.MATRIX) {
							// Copying the current image matrix keeps the fitted position, so the
							// first pinch does not make the image jump.
							matrix.set(getImageMatrix());
							setScaleType(ScaleType.MATRIX);
						}
						// Scale factors multiply, so two pinches of 1.5 give 2.25 times. No upper
						// or lower bound is applied.
						matrix.postScale(d.getScaleFactor(), d.getScaleFactor(),
								d.getFocusX(), d.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	public void setImage(Bitmap bitmap) {
		// Resetting to FIT_CENTER drops any earlier zoom, so the next pinch starts again from the
		// fitted matrix.
		setScaleType(ScaleType.FIT_CENTER);
		setImageBitmap(bitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// Returning true claims every touch, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/** 下载并解码图片，不要在主线程调用 */
	public static Bitmap getBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		try {
			// decodeStream returns null for data that is not an image. The finally closes the
			// stream and the connection either way.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
