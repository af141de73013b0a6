/*
 * Bundles an order's fields with its contract's fields in one Serializable object. Eight fields
 * are public and read directly, and the other twenty-one are private and reached through getters
 * and setters. Amounts, area and times are kept as strings, so callers must parse them before any
 * arithmetic or comparison. toString prints every private field except paytype twice over, and
 * prints none of the public ones.
 */
package com.melvenix.managerhome.domain;

import java.io.Serializable;

public class OrderAndContract implements Serializable {
	/** username  	true		string 	 	 	主产姓名
// phone	  	true		string 	 		主产手机
// fullcompany  true		string 	 	 	主产机构全称
// company	  	true		string 	 	 	主产机构简称**/
	public String order_Id;
	/**
	 * These are ints, so an unset residue or protect reads as 0 rather than null like the string
	 * fields around them.
	 */
	public int residue;
	public int protect;
	public String record;
	
	public String house;
	public String ordertime;
	public String usernumber;
	public String store;
	/**
	 * From here on every field is private, and each has a getter and setter below that outside
	 * code must use instead of field access.
	 */
	private String fullcompany;
	private String company;
	private String username;
	
	private int con_id;               //合同编号
    /**
     * This is not the field order_Id above: the names differ only in case, this one is an int, and
     * getOrder_id and setOrder_id reach only this one, so setting one never updates the other.
     */
    private int order_id;            //订单编号
    
	private String paystate;
	 //交易中介费
	private String money;
	private String clientname;  //客户姓名
	
	/**
	 * The client's number is clientpho; phone is a separate field that toString prints next to
	 * username, fullcompany and company.
	 */
	private String clientpho;   //客户电话
	private String phone;
	/**
	 * Stored as a string like the other amounts below, and nothing here checks that it is numeric.
	 */
	private String totalprice; //总价
	
	private String AREA;		//面积
	private String address;		//地址
	private String TYPE;         //房屋类型
	private String suretime;     //确定时间
	private String paytime;
	private String paytype;      //支付方式
	
	
	private String moneytomanager;   //服务费
    private String cash_prize1;      //现金奖励1
    private String commission2;      //推荐佣金
    private String cash_prize2;      //现金奖励2
	/**
	 * paytype is the one private field that toString leaves out, so it never shows in printed
	 * output.
	 */
	public String getPaytype() {
		return paytype;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	public int getCon_id() {
		return con_id;
	}
	public void setCon_id(int con_id) {
		this.con_id = con_id;
	}
	public int getOrder_id() {
		return order_id;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
	public String getPaystate() {
		return paystate;
	}
	public void setPaystate(String paystate) {
		this.paystate = paystate;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getClientname() {
		return clientname;
	}
	public void setClientname(String clientname) {
		this.clientname = clientname;
	}
	public String getClientpho() {
		return clientpho;
	}
	public void setClientpho(String clientpho) {
		this.clientpho = clientpho;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}
	public String getAREA() {
		return AREA;
	}
	/**
	 * The parameter aREA differs from AREA only in case, so the bare name on the left is the
	 * field; setTYPE follows the same pattern.
	 */
	public void setAREA(String aREA) {
		AREA = aREA;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}
	public String getSuretime() {
		return suretime;
	}
	public void setSuretime(String suretime) {
		this.suretime = suretime;
	}
	public String getPaytime() {
		return paytime;
	}
	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}
	public String getMoneytomanager() {
		return moneytomanager;
	}
	public void setMoneytomanager(String moneytomanager) {
		this.moneytomanager = moneytomanager;
	}
	public String getCash_prize1() {
		return cash_prize1;
	}
	public void setCash_prize1(String cash_prize1) {
		this.cash_prize1 = cash_prize1;
	}
	public String getCommission2() {
		return commission2;
	}
	public void setCommission2(String commission2) {
		this.commission2 = commission2;
	}
	public String getCash_prize2() {
		return cash_prize2;
	}
	public void setCash_prize2(String cash_prize2) {
		this.cash_prize2 = cash_prize2;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getFullcompany() {
		return fullcompany;
	}
	public void setFullcompany(String fullcompany) {
		this.fullcompany = fullcompany;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	/**
	 * Prints the private fields directly, then again through their getters, then getClass,
	 * hashCode and super.toString. This class overrides neither hashCode nor equals, so both come
	 * from Object, and two objects with equal fields typically print different hashes.
	 * super.toString is Object's version, not a call back into this method.
	 */
	@Override
	public String toString() {
		return "OrderAndContract [con_id=" + con_id + ", order_id=" + order_id
				+ ", paystate=" + paystate + ", money=" + money
				+ ", clientname=" + clientname + ", clientpho=" + clientpho
				+ ", totalprice=" + totalprice + ", AREA=" + AREA
				+ ", address=" + address + ", TYPE=" + TYPE + ", suretime="
				+ suretime + ", paytime=" + paytime + ", moneytomanager="
				+ moneytomanager + ", cash_prize1=" + cash_prize1
				+ ", commission2=" + commission2 + ", cash_prize2="
				+ cash_prize2 + ", username=" + username + ", phone=" + phone
				+ ", fullcompany=" + fullcompany + ", company=" + company
				+ ", getCon_id()=" + getCon_id() + ", getOrder_id()="
				+ getOrder_id() + ", getPaystate()=" + getPaystate()
				+ ", getMoney()=" + getMoney() + ", getClientname()="
				+ getClientname() + ", getClientpho()=" + getClientpho()
				+ ", getTotalprice()=" + getTotalprice() + ", getAREA()="
				+ getAREA() + ", getAddress()=" + getAddress() + ", getTYPE()="
				+ getTYPE() + ", getSuretime()=" + getSuretime()
				+ ", getPaytime()=" + getPaytime() + ", getMoneytomanager()="
				+ getMoneytomanager() + ", getCash_prize1()="
				+ getCash_prize1() + ", getCommission2()=" + getCommission2()
				+ ", getCash_prize2()=" + getCash_prize2() + ", getUsername()="
				+ getUsername() + ", getPhone()=" + getPhone()
				+ ", getFullcompany()=" + getFullcompany() + ", getCompany()="
				+ getCompany() + ", getClass()=" + getClass() + ", hashCode()="
				+ hashCode() + ", toString()=" + super.toString() + "]";
	}
}
