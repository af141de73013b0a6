/*
 * Holds one transaction record in Serializable public fields; amounts and times are strings, while
 * id, user_id, protect and residue are ints.
 */
package com.melvenix.managerhome.domain;

import java.io.Serializable;

public class Transactions implements Serializable {
	public int id;
	public int user_id;
	
	public String house;
	public String clientname;
	public String clientpho;
	public String paystate;
	public String record;
	public String ordertime;
	public String cash;
	public String commission;// 物业佣金
	public String commission2;
	public String cash_prize2;
	/**
	 * These are ints that read 0 until set, so an unset value can't be told apart from a real
	 * zero.
	 */
	public   int  protect;
	public   int  residue;// 保护期剩余
	
	public String money;
	
	public String pnum;// 物业电话
	
	@Override
	public String toString() {
		// Leaves out id, commission2, cash_prize2, protect and residue.
		return "Transactions [house=" + house + ", paystate=" + paystate
				+ ", commission=" + commission + ", ordertime=" + ordertime
				+ ", cash=" + cash + ", record=" + record + ", money=" + money
				+ ", clientname=" + clientname + ", clientpho=" + clientpho
				+ ", pnum=" + pnum + ", user_id=" + user_id + "]";
	}
	
	

}
