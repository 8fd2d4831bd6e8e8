package com.galmedex.mkl.tingshu.vo;

/**
 * The device row (always id "1"): device id and the last login name.
 */
public class Mobile {
	/**
	 * Fields start as "", so getters return null only if a setter was given null.
	 */
	private String id = "";
	private String sbid = "";
	private String userid = "";
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSbid() {
		return sbid;
	}
	public void setSbid(String sbid) {
		this.sbid = sbid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
