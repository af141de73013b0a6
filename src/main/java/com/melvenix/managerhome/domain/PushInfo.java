/*
 * Holds one push message's id, phone, content and push time; toString omits pi_pushtime.
 */
package com.melvenix.managerhome.domain;

public class PushInfo {
 
	public int pi_id;// 推送id
	public String up_Phone;// 接收人电话
	public String pi_content;// 推送内容
	public String pi_pushtime;
	
	@Override
	public String toString() {
		return "PushInfo [pi_id=" + pi_id + ", up_Phone=" + up_Phone
				+ ", pi_content=" + pi_content + "]";
	}
	 
	 
}
