/*
 * Pairs a receipt string with an image url and an int img_id, each reached through a getter and
 * setter, and toString prints all three.
 */
package com.melvenix.managerhome.domain;

public class ContractPhoto {
	
	private String receipt;
	private String url;
	private int img_id;
	public int getImg_id() {
		return img_id;
	}
	public void setImg_id(int img_id) {
		this.img_id = img_id;
	}
	public String getReceipt() {
		return receipt;
	}
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	@Override
	public String toString() {
		return "ContractPhoto [receipt=" + receipt + ", url=" + url
				+ ", img_id=" + img_id + "]";
	}
	
	
	
	
}
