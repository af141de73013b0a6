// Stand-in for the push library's PushUtils: posts a message for another user to the push server.
package com.asa.pushpush.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PushUtils {

	/** Sends the message on a background thread; the answer is not used. */
	public static void pushInfom(Context context, final String url, final String toUserId, final String fromUserId,
			final String content) {
		new Thread(() -> {
			try {
				post(url, PushFields.TO_USER_ID, toUserId, PushFields.FROM_USER_ID, fromUserId,
						PushFields.CONTENT, content);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
	}

	/** POSTs the name/value pairs as a UTF-8 form and returns the answer's text. */
	public static String post(String url, String... namesAndValues) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(namesAndValues[i], StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (conn.getResponseCode() >= 300) {
			throw new IOException(conn.getResponseCode() + " " + conn.getResponseMessage());
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
