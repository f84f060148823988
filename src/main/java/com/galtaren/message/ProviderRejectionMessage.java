package com.galtaren.message;

/**
 * The message sent by the rejecting party for a rejected quote. 
 */
public interface ProviderRejectionMessage extends RejectionMessage {

	/**
	 * @return Returns the searchAttribute.
	 */
	public int getSearchAttribute();
	/**
	 * @param searchAttribute The searchAttribute to set.
	 */
	public void setSearchAttribute(int searchAttribute);
	/**
	 * @return Returns the standardRejectionMessage.
	 */
	public StandardRejectionMessage getStandardRejectionMessage();
	/**
	 * @param standardRejectionMessage The standardRejectionMessage to set.
	 */
	public void setStandardRejectionMessage(StandardRejectionMessage standardRejectionMessage);
}
