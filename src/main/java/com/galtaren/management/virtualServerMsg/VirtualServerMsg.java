/*
 * Contract for a control message: an ID used to drop duplicates, a type, and settable details of
 * where the message was initiated.
 */
package com.galtaren.management.virtualServerMsg;

public interface VirtualServerMsg {
	long getMessageID();

	String getType();

	void setInitiatingIPAddress(String initiatingIPAddress);

	String getInitiatingIPAddress();

	void setInitiatingVS(String intiatingVS);

	String getInitiatingVS();

	void setInitiatedByGM(boolean isGMOperation);

	boolean isInitiatedByGM();
}
