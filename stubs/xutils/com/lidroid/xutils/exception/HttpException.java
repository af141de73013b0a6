// Stand-in for xUtils' HttpException: why a request failed.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	/**
	 * No status code is kept, unlike xUtils' getExceptionCode.
	 */
	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
