/*
 * One downloaded book, the parent of its Voice rows: TranslateUtil builds one with only the id
 * set, to ask DbUtil.getAreadyDown for that book's chapters. mnum is an int, so a book with no
 * finished chapter reads 0.
 */
package com.galmedex.mkl.tingshu.vo;

/**
 * A downloaded book; mnum is the number of its finished chapters.
 */
public class Voicetype {
	private String id;
	private String name;
	private String picurl;
	private String zz;
	private String by;
	private int mnum;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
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
	public int getMnum() {
		return mnum;
	}
	public void setMnum(int mnum) {
		this.mnum = mnum;
	}
}
