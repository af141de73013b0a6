// Stand-in for the push library's Content: one push message as the server lists it (read by Gson).
package com.asa.pushpush.domain;

import com.asa.pushpush.utils.PushFields;
import com.google.gson.annotations.SerializedName;

public class Content {
	@SerializedName(PushFields.C_ID)
	private int c_id;
	@SerializedName(PushFields.C_CONTENT)
	private String c_Content;
	@SerializedName(PushFields.C_TIME)
	private String c_time;

	public int getC_id() {
		return c_id;
	}

	public String getC_Content() {
		return c_Content;
	}
}
