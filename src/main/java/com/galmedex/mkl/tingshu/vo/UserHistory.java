/*
 * A plain holder for one history row, filled field by field by the code that reads the row. Unlike
 * Page and User, its String fields start as null and its int fields at 0, so text shown from a
 * fresh entry should go through WebTools.show, which turns null into "".
 */
package com.galmedex.mkl.tingshu.vo;

/**
 * A listening-history entry; id increases, so "id desc" lists the newest first.
 */
public class UserHistory {
	private int id;
	private String titleid;
	private String title;
	private String typeid;
	private String name;
	private String zz;
	private String by;
	private String js;
	private String upadtetime;
	private String viewtime;
	private String zt;
	private String picurl;
	private String state;
	/**
	 * An int, so an entry whose position was never set reads 0.
	 */
	private int lastposition;
	private String lasttime;
	public String getTitleid() {
		return titleid;
	}
	public void setTitleid(String titleid) {
		this.titleid = titleid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTypeid() {
		return typeid;
	}
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getZz() {
		return zz;
	}
	public void setZz(String zz) {
		this.zz = zz;
	}
	public String getBy() {
		return by;
	}
	public void setBy(String by) {
		this.by = by;
	}
	public String getJs() {
		return js;
	}
	public void setJs(String js) {
		this.js = js;
	}
	public String getUpadtetime() {
		return upadtetime;
	}
	public void setUpadtetime(String upadtetime) {
		this.upadtetime = upadtetime;
	}
	public String getViewtime() {
		return viewtime;
	}
	public void setViewtime(String viewtime) {
		this.viewtime = viewtime;
	}
	public String getZt() {
		return zt;
	}
	public void setZt(String zt) {
		this.zt = zt;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public int getLastposition() {
		return lastposition;
	}
	public void setLastposition(int lastposition) {
		this.lastposition = lastposition;
	}
	public String getLasttime() {
		return lasttime;
	}
	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}
}
