/*
 * Carries one int event code, which reads 0 until setEventType runs.
 */
package com.talvinor.raychat.domain;

/**
 * EventBus消息,eventType区分事件
 */
public class EventModel {
	private int eventType;

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
}
