package com.galtaren.exception;

public class IncompleteTradeDataException extends IdcUnexpectedObjectException {
	
	/**
	 * used to indicate that trade data is preventing the processing of the method.
	 * @param description description of the problem. For end-user use, use as a complete sentence, capitalize and use punctuation.<br>
		Begin with a lower case letter for field descriptions and code modifiable statements.
	 */
	public IncompleteTradeDataException(String description) {
		// No cause is attached; the description is the only message parameter.
		super();
		setMessageParameter(description);
	}
	
	public IncompleteTradeDataException(String description, Exception e) {
		// The cause is kept, and the description becomes the message parameter.
		super(e);
		setMessageParameter(description);
	}

}
