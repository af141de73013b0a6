// Stand-in for xUtils' RequestParams: the body parameters of a form POST.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestParams {
	private final StringBuilder form = new StringBuilder();

	/**
	 * Only text body parameters exist; xUtils also takes query parameters, headers and files.
	 */
	public void addBodyParameter(String name, String value) {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	/** The url-encoded form body (UTF-8), or null when no parameter was added. */
	public String toFormBody() {
		return form.length() == 0 ? null : form.toString();
	}
}
