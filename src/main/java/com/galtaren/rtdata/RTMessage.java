package com.galtaren.rtdata;

import java.util.List;

/**
 * A message pushed between handlers, rules and outside systems.
 *
 *
 */
public interface RTMessage
extends Cloneable
{
	/**
	 * Controllers with copy on write enabled call this, so implementations must not throw in that
	 * case.
	 */
	Object clone() throws CloneNotSupportedException;

	String getName();

	/**
	 * Get a data object associated with this message.
	 */
	Object getObject();

	/**
	 * Set a data object associated with this message.
	 */
	void setObject(Object anObject);

	/**
	 * Get a property associated with this message.
	 */
	Object getProperty(String aName);

	/**
	 * Set a property associated with this message.
	 */
	void setProperty(String aName, Object anObject);

	/**
	 * Return the List of java.lang.Exception objects. Only present if the
	 * underlying rulebase throws exceptions.
	 */
	List getExceptions();

	/**
	 * Continue message processing.
	 */
	void setContinue();

	/**
	 * Has a call been made to continue processing this message.
	 */
	boolean isContinue();

	/**
	 * Abort all further message processing.
	 */
	void setAbort();

	/**
	 * Has a call been made to abort any further message processing.
	 */
	boolean isAbort();

	/**
	 * ThreadId associated with this message. If set when the message is processed
	 * the controller uses this thread it's handling the message.
	 */
	void setThreadId(String aThreadId);
	/**
	 * When set, this chooses which thread the controller uses to handle the message.
	 */
	String getThreadId();
	String getDataSourceName();

	/**
	 * Add a footprint variable to the message indicating through which origin(agent) this message has passed
	 */
	void addFootprint(String aFootprint);

	/**
	 * get the footprint of the message as a comma separated list of agents through which this message has passed
	 */
	String getFootprint();

	/**
	 * get the status of the message as a expired message
	 */
	boolean getIsExpired();

	/**
	 * sets the status of the message as expired
	 */
	void setIsExpired(boolean aIsExpired);

}
