/*
 * Holds one notice item with its id, level, title, number, image, content, link address, time,
 * sender and image size. It implements Serializable, so an instance can be written with standard
 * Java object serialization. All text fields are null until set, and no setter checks or converts
 * its value.
 */
package com.talvinor.raychat.domain;

import java.io.Serializable;

/**
 * 通知栏目,取自moments的条目
 */
public class TongZhiEntity implements Serializable {
	/**
	 * The id is kept as a string; no numeric check is made.
	 */
	private String ID;
	private String leve;
	private String title;
	private String number;
	private String tuxiang;
	private String content;
	private String herfAddress;
	private String timenew;
	private String sendNotice;
	/**
	 * width and height read as 0 until set, so a reader cannot tell an unset size from a real
	 * zero.
	 */
	private int width;
	private int height;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getLeve() {
		return leve;
	}

	public void setLeve(String leve) {
		this.leve = leve;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTuxiang() {
		return tuxiang;
	}

	public void setTuxiang(String tuxiang) {
		this.tuxiang = tuxiang;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHerfAddress() {
		return herfAddress;
	}

	public void setHerfAddress(String herfAddress) {
		this.herfAddress = herfAddress;
	}

	public String getTimenew() {
		return timenew;
	}

	public void setTimenew(String timenew) {
		this.timenew = timenew;
	}

	public String getSendNotice() {
		return sendNotice;
	}

	public void setSendNotice(String sendNotice) {
		this.sendNotice = sendNotice;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
