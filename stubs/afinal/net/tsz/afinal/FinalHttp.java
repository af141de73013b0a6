// Stand-in for afinal's FinalHttp: downloads a file on a background thread and reports progress,
// success or failure to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	/**
	 * Unlike afinal's download, which first calls onStart and returns an HttpHandler able to stop
	 * the transfer, this returns nothing and the transfer cannot be stopped.
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			int code = 0;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn.getResponseCode() >= 300) {
					code = conn.getResponseCode();
					throw new IOException(code + " " + conn.getResponseMessage());
				}
				long count = conn.getContentLengthLong();
				long current = 0;
				long last = System.nanoTime() - 1_000_000_000L;
				byte[] buf = new byte[8192];
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						current += n;
						long now = System.nanoTime();
						if (current == count || now - last >= 1_000_000_000L) { // the first chunk, then at most once a second, and the end
							last = now;
							long done = current;
							main.post(() -> callBack.onLoading(count, done));
						}
					}
				}
				main.post(() -> callBack.onSuccess(new File(target)));
			} catch (Exception e) {
				int errorNo = code;
				main.post(() -> callBack.onFailure(e, errorNo, e.getMessage()));
			}
		}).start();
	}
}
