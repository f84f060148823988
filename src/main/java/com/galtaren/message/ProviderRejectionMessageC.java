package com.galtaren.message;

/**
 * Implement provider rejection message interface.
 */
public class ProviderRejectionMessageC extends RejectionMessageC implements ProviderRejectionMessage {
	/**
	 * Package-private fields with no synchronization; access goes through the getters and setters.
	 */
	StandardRejectionMessage standardRejectionMessage;
	/**
	 * An int with no range check, defaulting to zero until set.
	 */
	int searchAttribute;

	/**
	 * @return Returns the standardRejectionMessage.
	 */
	public StandardRejectionMessage getStandardRejectionMessage() {
		return standardRejectionMessage;
	}
	
	/**
	 * @param standardRejectionMessage The standardRejectionMessage to set.
	 */
	public void setStandardRejectionMessage(StandardRejectionMessage standardRejectionMessage) {
		this.standardRejectionMessage = standardRejectionMessage;
	}
	
	/**
	 * @return Returns the searchAttribute.
	 */
	public int getSearchAttribute() {
		return searchAttribute;
	}
	
	/**
	 * @param searchAttribute The searchAttribute to set.
	 */
	public void setSearchAttribute(int searchAttribute) {
		this.searchAttribute = searchAttribute;
	}
}
