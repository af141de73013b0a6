/*
 * Models a reply with an int retcode and a TabDetail payload, which carries a title, a more string
 * and a products list of TabHousesData. Both nested classes are non-static inner classes, so each
 * instance needs an enclosing House.
 */
package com.melvenix.managerhome.domain;

import java.util.ArrayList;

public class House {
	public int retcode;
	public TabDetail data;

	@Override
	public String toString() {
		return "House [retcode=" + retcode + ", data=" + data + "]";
	}

	public class TabDetail {
		public String title;
		public String more;
		public ArrayList<TabHousesData> products;

		@Override
		public String toString() {
			// Prints products under the label houses.
			return "TabDetail [title=" + title + ", more=" + more
					+ ", houses=" + products + "]";
		}

	}

	public class TabHousesData {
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

		@Override
		public String toString() {
			// Labels price as levelprice and pnum as phonenumber, and leaves out commision and
			// customer.
			return "TabHousesData [id=" + id + ", name=" + name
					+ ", levelprice=" + price + ", state=" + state + ", area="
					+ area + ", category=" + category + ", detailurl="
					+ detailurl + ", imgurl=" + imgurl + ", phonenumber=" + pnum
					+ "]";
		}

	}
}
