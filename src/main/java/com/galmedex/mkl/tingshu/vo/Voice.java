/*
 * One chapter row as the download code passes it around; DbUtil.getAreadyDown takes a Voicetype
 * holding a book id and returns that book's rows. String fields start as null and int fields at 0,
 * so a new row has no state until one of "0", "1" or "2" is set.
 */
package com.galmedex.mkl.tingshu.vo;

/**
 * A queued or downloaded chapter; state "0" queued, "1" downloading, "2" done.
 */
public class Voice {
	private String id;
	private String typeid;
	private String name;
	private String title;
	private String downurl;
	private String state;
	/**
	 * Both counters are ints that start at 0 until a setter runs.
	 */
	private int compeleteSize;
	private int progress;
	private int zj;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDownurl() {
		return downurl;
	}
	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public int getCompeleteSize() {
		return compeleteSize;
	}
	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public int getZj() {
		return zj;
	}
	public void setZj(int zj) {
		this.zj = zj;
	}
}
