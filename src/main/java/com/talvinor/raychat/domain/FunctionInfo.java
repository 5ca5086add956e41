/*
 * Plain data holder for one workbench function entry, with separate id and funid fields and a sort
 * value.
 */
package com.talvinor.raychat.domain;

/**
 * 工作台功能,isuse 1显示 2隐藏
 */
public class FunctionInfo {
	private int id;
	private String name;
	private String icon;
	/**
	 * Left unset, this int reads 0, which is neither of the two documented values.
	 */
	private int isuse;
	private int funid;
	/**
	 * Nothing in this class orders entries by this value.
	 */
	private int sort;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getIsuse() {
		return isuse;
	}

	public void setIsuse(int isuse) {
		this.isuse = isuse;
	}

	public int getFunid() {
		return funid;
	}

	public void setFunid(int funid) {
		this.funid = funid;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
