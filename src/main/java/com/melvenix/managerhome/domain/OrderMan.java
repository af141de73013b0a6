/*
 * Holds one order summary in Serializable public fields, all strings apart from the int residue
 * and protect.
 */
package com.melvenix.managerhome.domain;

import java.io.Serializable;

public class OrderMan implements Serializable {
	public String order_Id;
	/**
	 * These are ints, so they read 0 until set.
	 */
	public int residue;
	public int protect;
	public String record;
	public   String usernumber ;	 
	public String username ;//	string 	 		成交信息推荐人姓名	
	public String paystate;
	public String clientname ;//	string 	 		客户姓名	
	public String clientpho ;//	string 	 		客户号码
	public String house;
	public String store;//	string 	 		归属代办处	
	
	public String ordertime ;//	string 	 		下单时间	
	public String phone ;//	string 	 		手机号码	
	
	@Override
	public String toString() {
		// Prints every field except usernumber and house, starting with username rather than
		// following declaration order.
		return "OrderMan [username=" + username + ", paystate=" + paystate
				+ ", clientname=" + clientname + ", clientpho=" + clientpho
				+ ", store=" + store + ", ordertime=" + ordertime + ", phone="
				+ phone + ", record=" + record + ", order_Id=" + order_Id
				+ ", protect=" + protect + ", residue=" + residue + "]";
	}


	
}
