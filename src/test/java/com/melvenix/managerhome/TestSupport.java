/*
 * Holds the helpers the tests share. waitFor pumps Robolectric's main looper until a condition
 * holds. post sends form-encoded requests straight to the test server, while reset and fail set
 * that server's state. login drives LoginActivity and returns the Intent it starts. Tests call
 * reset first, so the server's data and the fragment cache are the same every time.
 */
package com.melvenix.managerhome;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melvenix.managerhome.factory.FragmentFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: waiting for the app's requests, the stand-in server's store, logging in. */
public final class TestSupport {
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";

	/** Runs the main looper until done holds (the app's requests answer on it), for at most 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first lets callbacks already posted by the app's requests run before the
			// condition is read; without it, answers delivered on the main looper would never be
			// seen.
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that turns true on the last pass still
			// succeeds; after 10 s this fails the test.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				// The short sleep gives the request threads time to post their answers.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Posts fields (name, value, ...) to the stand-in server and returns its answer. */
	public static String post(String url, String... fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		// fields must alternate name and value (even length). Each part is URL-encoded as UTF-8
		// and the pairs are joined with &; for example (a, b c) gives a=b+c.
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reading the input stream completes the request and returns the whole body; an error
		// status makes getInputStream throw, which fails the caller.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The stand-in server's store as seeded, and no pages cached from an earlier test. */
	public static void reset() throws Exception {
		post("https://app.example/admin/reset");
		FragmentFactory.mFragments.clear();
	}

	/** Makes an endpoint of the stand-in server fail, or answer the one text given, until the next reset. */
	public static void fail(String endpoint, String... text) throws Exception {
		post("https://app.example/admin/fail",
				text.length == 0 ? new String[] { "name", endpoint } : new String[] { "name", endpoint, "text", text[0] });
	}

	/** Logs in through the login screen and returns the Intent it starts (MainActivity). */
	public static Intent login(String phone, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et1)).setText(phone);
		((EditText) login.findViewById(R.id.et2)).setText(password);
		login.findViewById(R.id.login).performClick();
		// A one-element array lets the lambda keep the Intent, as captured locals must be
		// effectively final; getNextStartedActivity consumes it, so it is kept the first time it
		// appears.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}
}
