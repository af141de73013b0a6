/*
 * Holds one record in flat public fields: the same id-to-customer fields as House.TabHousesData,
 * plus city and the three ac_ fields.
 */
package com.melvenix.managerhome.domain;

public class AllHouse {
	public int ac_id;
	public String ac_name;
	public String ac_short;

	public int id;
	public String name;
	public int price;
	public String state;
	public String area;
	public String category;
	public String detailurl;
	public String imgurl;
	public String pnum;
	public String commision;
	public String customer;
	public String city;

	@Override
	public String toString() {
		// Prints every field, but the ac_ fields come last even though they are declared first.
		return "AllHouse [id=" + id + ", name=" + name + ", price=" + price
				+ ", state=" + state + ", area=" + area + ", category="
				+ category + ", detailurl=" + detailurl + ", imgurl=" + imgurl
				+ ", pnum=" + pnum + ", commision=" + commision + ", customer="
				+ customer + ", city=" + city + ", ac_id=" + ac_id
				+ ", ac_name=" + ac_name + ", ac_short=" + ac_short + "]";
	}

}
