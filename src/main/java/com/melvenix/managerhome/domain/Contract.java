/*
 * Holds one contract in public fields that are all strings except the int id, so prices, area and
 * times must be parsed before any arithmetic or comparison.
 */
package com.melvenix.managerhome.domain;

public class Contract {
	public int id;
	public String clientname;
	public String clientnumber;
	public String clientfrom ;
	public String certificatetype;
	public String certificatenumber;
	public String receipt;
	public String manager;
	public String totalprice;
	public String serverprice;
	public String AREA;
	public String address;
	public String TYPE;
	public String paytype;
	public String suretime;
	public String paytime;
	public String moneytomanager;
	@Override
	public String toString() {
		// Lists every field in declaration order.
		return "Contract [id=" + id + ", clientname=" + clientname
				+ ", clientnumber=" + clientnumber + ", clientfrom="
				+ clientfrom + ", certificatetype=" + certificatetype
				+ ", certificatenumber=" + certificatenumber + ", receipt="
				+ receipt + ", manager=" + manager + ", totalprice="
				+ totalprice + ", serverprice=" + serverprice + ", AREA="
				+ AREA + ", address=" + address + ", TYPE=" + TYPE
				+ ", paytype=" + paytype + ", suretime=" + suretime
				+ ", paytime=" + paytime + ", moneytomanager=" + moneytomanager
				+ "]";
	}
	/**
	 * Leaves every field at its default, so strings start null and id starts 0. If another
	 * constructor is ever added, this one must stay or new Contract() stops compiling.
	 */
	public Contract(){}
	
}
