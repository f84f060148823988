/*
 * Base for every message type, holding shared metadata: creation time, location, source, trace
 * level, type and user fields, each with a plain getter and setter. Expanding the text is left to
 * subclasses, and toString delegates to that expansion.
 */
package com.galtaren.system.message;

import java.io.Serializable;
import java.util.Date;
import java.util.ListIterator;

/**
 * Implements the {@link Message} interface.
 */
public abstract class MessageC implements Message, Serializable {
	protected Date date;
	protected String location;
	protected String source;
	protected int traceLevel;
	protected MessageType userMessageType;
	protected String userData;
	protected String userName;
	
	/**
	 * Stamps the current time; new messages start at trace level 50 with type INFO, and source
	 * stays null.
	 */
	protected MessageC() {
		date = new Date();
		location = null;
		traceLevel = 50;
		userMessageType = MessageType.INFO;
		userData = null;
		userName = null;
	}
	
	public Date getDate() {
		return date;
	}

	/**
	 * Null marks a simple message; CompositeMessageC recurses only into children whose iterator is
	 * non-null.
	 */
	public ListIterator getIterator() {
		return null;
	}

	public String getLocation() {
		return location;
	}

	public String getSource() {
		return source;
	}

	public int getTraceLevel() {
		return traceLevel;
	}

	public MessageType getType() {
		return userMessageType;
	}

	public String getUserData() {
		return userData;
	}

	public String getUserName() {
		return userName;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setLocation(String loc) {
		location = loc;
	}

	public void setSource(String src) {
		source = src;
	}

	public void setTraceLevel(int level) {
		traceLevel = level;
	}

	public void setType(MessageType type) {
		userMessageType = type;
	}

	public void setUserData(String data) {
		userData = data;
	}

	public void setUserName(String name) {
		userName = name;
	}

	/**
	 * Expands messages using the default locale. 
	 * 
	 * @return String		messageString
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Expands in the default locale on every call, so subclass expansion runs each time.
		return expandMessage();
	}
}
