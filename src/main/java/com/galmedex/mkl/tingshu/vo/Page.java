/*
 * Carries one list request's paging and filters to the fragments and ListThread. pageNum starts at
 * 1 and totalpage at 0. Every String field starts as "", so these getters hand out "" rather than
 * null until a setter runs.
 */
package com.galmedex.mkl.tingshu.vo;

/**
 * Paging and filter state of a list request (kept in memory).
 */
public class Page {
	private int pageNum = 1;
	private int totalpage;
	private String typeId = "";
	private String title = "";
	/**
	 * Holds a column name such as "updatetime" for list requests, but TranslateUtil also parses it
	 * as the what of its reply message; text that is not a number, such as "updatetime", gives 0
	 * there.
	 */
	private String ordercolumn = "";
	private String keyword = "";
	private String categoryId = "";
	private String categoryName = "";
	private String conditionName = "";
	private String conditionValue = "";
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	public int getTotalpage() {
		return totalpage;
	}
	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getOrdercolumn() {
		return ordercolumn;
	}
	public void setOrdercolumn(String ordercolumn) {
		this.ordercolumn = ordercolumn;
	}
	public String getKeyword() {
		return keyword;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getConditionName() {
		return conditionName;
	}
	public String getConditionValue() {
		return conditionValue;
	}
}
