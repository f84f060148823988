package com.galtaren.exception;

/**
 * this occurs when a pricing process is applied to an entity and cannot be completed.
*/
public class IncompletePricingDataException extends IdcUnexpectedObjectException {
	/**
	 * used to indicate that pricing data is preventing the processing of the method.
	 * @param description description of the problem. For end-user use, use as a complete sentence, capitalize and use punctuation.<br>
		Begin with a lower case letter for field descriptions and code modifiable statements.
	 */
	public IncompletePricingDataException(String description) {
		// No cause is attached; the description is the only message parameter.
		super();
		setMessageParameter(description);
	}
	
	public IncompletePricingDataException(String description, Exception e) {
		// The cause is kept, but the description, not the cause's text, becomes the message
		// parameter.
		super(e);
		setMessageParameter(description);
	}
}
