// Stand-in for afinal's AjaxCallBack: called on the main thread; each method does nothing by default.
package net.tsz.afinal.http;

/**
 * afinal's AjaxCallBack also has onStart, called before a request starts; this stub lacks it, so
 * it is never called.
 */
public abstract class AjaxCallBack<T> {
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
