package com.melvenix.managerhome.domain;

import java.io.Serializable;

public class Users implements Serializable {
	public int id;
	public String username ;//	string 	不为空		
	public String password ;
	public String usernumber ;//	string 	不为空	员工编号
	public String phone ;//	string 	不为空	经理的联系方式
	public String city ;
	public String role ;//	string 	不为空	职位	根据职位获取资料 
	public String company ;//	string 	不为空	公司全称
	public String store ;//	string 	不为空	代办处
	/**
	 * Prints the password label but never its value. The non-empty notes above are not enforced
	 * here.
	 */
	@Override
	public String toString() {
		return "Users [id=" + id + ", username=" + username + ", password="
				+ ", usernumber=" + usernumber + ", phone=" + phone + ", city=" + city
				+ ", role=" + role + ", company=" + company + ", store=" + store
				+ "]";
	}
	
	

}
