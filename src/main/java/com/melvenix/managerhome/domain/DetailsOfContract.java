/*
 * Holds a contract's full details in one Serializable object of public fields: the two ids are
 * ints and the rest are strings, including the price, commission and prize amounts and a json
 * field. Callers read and write the fields directly, and any amount must be parsed before
 * arithmetic.
 */
package com.melvenix.managerhome.domain;

import java.io.Serializable;

public class DetailsOfContract implements Serializable {
	/**
	 * Both ids are ints and read 0 until set, unlike the string fields, which start null.
	 */
	public int con_id;
	public int order_id;
	public String distributionCompany;
	public String house;// 商品服务
	public String zhuchangname;// 主产
	public String zhuchangnumber;// 主产数量
	public String company;// 机构
	public String  username;
	public String  yewuyuannumber;
	
	public String manager;//主产或过程人
	public String managername ;
	public String managerCompany;
	public String json;
	public String clientfrom ;
	public String receipt;
	public String totalprice;
	public String  serverprice;
	public String AREA;
	public String address;
	public String TYPE;
	public String paytype;
	public String suretime;
	public String paytime;
	public String moneytomanager;
	
	
	public String cash_prize1;
	public String commission2;
	public String cash_prize2;
	

	@Override
	public String toString() {
		// Leaves out order_id, yewuyuannumber and managerCompany, so those never show in printed
		// output.
		return "DetailsOfContract [con_id=" + con_id + ", distributionCompany="
				+ distributionCompany + ", house=" + house + ", zhuchangname="
				+ zhuchangname + ", zhuchangnumber=" + zhuchangnumber
				+ ", company=" + company + ", username=" + username
				+ ", manager=" + manager + ", managername=" + managername
				+ ", json=" + json + ", clientfrom=" + clientfrom
				+ ", receipt=" + receipt + ", totalprice=" + totalprice
				+ ", serverprice=" + serverprice + ", AREA=" + AREA
				+ ", address=" + address + ", TYPE=" + TYPE + ", paytype="
				+ paytype + ", suretime=" + suretime + ", paytime=" + paytime
				+ ", moneytomanager=" + moneytomanager + ", cash_prize1="
				+ cash_prize1 + ", commission2=" + commission2
				+ ", cash_prize2=" + cash_prize2 + "]";
	}

	 
	
	
}
