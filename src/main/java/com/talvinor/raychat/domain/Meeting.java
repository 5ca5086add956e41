/*
 * Serializable description of a phone or video meeting with its list of members. Scalar fields are
 * plain strings set through setters, and members grow through addMember. isVideoMeeting decides
 * the kind from cateGory alone.
 */
package com.talvinor.raychat.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 电话会议(cateGory "1")或视频会议(cateGory "2"),成员列表不为null
 */
public class Meeting implements Serializable {
	private String id;
	private String name;
	private String desc;
	private String type;
	private String typeName;
	private String password;
	private String expectTime;
	private String updateTime;
	private String startTime;
	private String endTime;
	private String createTime;
	private String creater;
	private String status;
	private String meetingNo;
	private String cateGory;
	/**
	 * Set when the object is created and never reassigned here, so getMembers does not return
	 * null.
	 */
	private List<MeetingMember> members = new ArrayList<MeetingMember>();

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getExpectTime() {
		return expectTime;
	}

	public void setExpectTime(String expectTime) {
		this.expectTime = expectTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMeetingNo() {
		return meetingNo;
	}

	public void setMeetingNo(String meetingNo) {
		this.meetingNo = meetingNo;
	}

	public void setCateGory(String cateGory) {
		this.cateGory = cateGory;
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers show up in this Meeting.
	 */
	public List<MeetingMember> getMembers() {
		return members;
	}

	/**
	 * Appends without checking for null or duplicates, so adding the same member twice lists it
	 * twice.
	 */
	public void addMember(MeetingMember member) {
		members.add(member);
	}

	/**
	 * Null-safe: with cateGory unset (null) or "1" this returns false, and only the exact string
	 * "2" gives true.
	 */
	public boolean isVideoMeeting() {
		return "2".equals(cateGory);
	}
}
