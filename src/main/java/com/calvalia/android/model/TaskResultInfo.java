/*
 * Describes a task outcome: a status flag, one main message, a map of further messages keyed by
 * string, and the task class it belongs to.
 */
package com.calvalia.android.model;

import java.util.HashMap;
import java.util.Map;

public class TaskResultInfo {
	public static final String STATUS = "status";
	public static final String MESSAGE = "message";
	public static final String RESULT = "result";

	private boolean mStatus;
	private String mMainMessage;
	private Map<String, String> mMessages;
	private Class mTaskClass;

	public TaskResultInfo() {
		mMessages = new HashMap<String, String>();
	}

	public String getMainMessage() {
		return mMainMessage;
	}

	/**
	 * Uses HashMap.put, so a second message under the same key replaces the first; the map starts
	 * empty in the constructor.
	 */
	public void addMessage(String key, String message) {
		mMessages.put(key, message);
	}

	public void setMainMessage(String message) {
		this.mMainMessage = message;
	}

	public boolean getStatus() {
		return mStatus;
	}

	public void setStatus(boolean status) {
		this.mStatus = status;
	}

	public Map<String, String> getMessages() {
		return mMessages;
	}

	/**
	 * Replaces the whole map, so later addMessage calls write into the map passed here.
	 */
	public void setMessages(Map<String, String> messages) {
		this.mMessages = messages;
	}

	public Class getTaskClass() {
		return mTaskClass;
	}

	public void setTaskClass(Class taskClass) {
		this.mTaskClass = taskClass;
	}

}
