// The field names shared by the push library stand-in and the stand-in push server (plain Java, no Android).
package com.asa.pushpush.utils;

public final class PushFields {
	/** AddServlet: who gets the message, who sends it, and its text. */
	public static final String TO_USER_ID = "toUserId";
	public static final String FROM_USER_ID = "fromUserId";
	public static final String CONTENT = "content";

	/** AddUser, FindTilteByUserId (answers the count of undelivered messages as text),
	 *  FindContentByUserId (answers a JSON array of Content) and DeleteServlet: whose messages. */
	public static final String USER_ID = "userId";

	/** DeleteServlet: the c_id values of the delivered messages, joined by IDS_SEPARATOR. */
	public static final String IDS = "ids";
	public static final String IDS_SEPARATOR = ",";

	/** The JSON names of a Content object. */
	public static final String C_ID = "c_id";
	public static final String C_CONTENT = "c_Content";
	public static final String C_TIME = "c_time";

	private PushFields() {
	}
}
