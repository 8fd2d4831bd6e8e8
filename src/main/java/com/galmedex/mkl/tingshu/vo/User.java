/*
 * Holds the account's login name, password, state and finishtime. Every field starts as "", so a
 * guest's getUserid() returns "", which the login test checks after each refused attempt.
 */
package com.galmedex.mkl.tingshu.vo;

/**
 * The signed-in user (kept in MyApplication); state "1" is VIP.
 */
public class User {
	private String userid = "";
	private String userpwd = "";
	private String state = "";
	private String finishtime = "";
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUserpwd() {
		return userpwd;
	}
	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getFinishtime() {
		return finishtime;
	}
	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}
}
