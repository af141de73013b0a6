/*
 * Gathers lists of domain records into one object, one ArrayList field per record type. Seven
 * lists start null until a setter or a direct assignment fills them; the other five start empty,
 * so only those can be appended to straight away.
 */
package com.melvenix.managerhome.domain;

import java.util.ArrayList;

public class InfoList {
	public   ArrayList<Transactions> orderList;
	public   ArrayList<AllHouse> AllHouseList;
	public   ArrayList<Client> clientList;
	public   ArrayList<OrderMan> orderManList;
	public   ArrayList<Users> userList;//  同事
	public   ArrayList<BusinessBean> bbList;// 店面
	public   ArrayList<ClientSubmit> csList;// 推荐交易客户
	public   ArrayList<PushInfo> pushInfos= new ArrayList<PushInfo>() ;// 推送
	public   ArrayList<ContractPhoto> cilist = new ArrayList<ContractPhoto>();
	public   ArrayList<OrderAndContract> oacList= new ArrayList<OrderAndContract>();
	
	public   ArrayList<Agency> acList= new ArrayList<Agency>();//代办部
	public   ArrayList<AllCity> cityList = new ArrayList<AllCity>();// 城市列表
	/**
	 * Getters return the stored list itself, so any change a caller makes is seen through this
	 * object too.
	 */
	public ArrayList<Transactions> getOrderList() {
		return orderList;
	}

	public void setOrderList(ArrayList<Transactions> orderList) {
		this.orderList = orderList;
	}

	public ArrayList<AllHouse> getAllHouseList() {
		return AllHouseList;
	}

	public void setAllHouseList(ArrayList<AllHouse> allHouseList) {
		AllHouseList = allHouseList;
	}

	public ArrayList<Client> getClientList() {
		return clientList;
	}

	public void setClientList(ArrayList<Client> clientList) {
		this.clientList = clientList;
	}

	@Override
	public String toString() {
		// Prints only four of the twelve lists.
		return "InfoList [orderList=" + orderList + ", AllHouseList="
				+ AllHouseList + ", clientList=" + clientList
				+ ", orderManList=" + orderManList + "]";
	}

}
