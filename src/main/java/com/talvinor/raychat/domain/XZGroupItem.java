/*
 * Holds one group with its name, creator, numeric-string groupid, member list and a selection
 * flag. It implements Serializable, so an instance can be written with standard Java object
 * serialization.
 */
package com.talvinor.raychat.domain;

import com.hyphenate.easeui.domain.XZGroupMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预置群组或自建群组,groupid为数字串
 */
public class XZGroupItem implements Serializable {
	private Integer id;
	private String name;
	private String remark;
	private String updateTime;
	private String creater;
	private String groupid;
	/**
	 * Starts as an empty list, so getMembers returns a non-null list unless setMembers is given
	 * null.
	 */
	private List<XZGroupMember> members = new ArrayList<XZGroupMember>();
	private boolean select;

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/**
	 * Returns the item's own list, not a copy; adding to or clearing it changes this group's
	 * members.
	 */
	public List<XZGroupMember> getMembers() {
		return members;
	}

	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show up
	 * here.
	 */
	public void setMembers(List<XZGroupMember> members) {
		this.members = members;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
