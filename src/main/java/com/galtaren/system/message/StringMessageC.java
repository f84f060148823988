/*
 * Message whose text is fixed once at construction: a plain string, or a template or MessageFormat
 * applied to the arguments, so expansion ignores any locale.
 */
package com.galtaren.system.message;

import java.text.MessageFormat;
import java.util.Locale;

public class StringMessageC extends MessageC implements Message {

	protected String message = null;

	/**
	 * Protected constructor.
	 */
	protected StringMessageC(String messageString) {
		message = messageString;
	}

	protected StringMessageC(String template, Object[] msgArgs) {
		// A malformed template makes MessageFormat throw IllegalArgumentException here, at
		// construction, not later on expansion.
		message = MessageFormat.format(template, msgArgs);
	}

	protected StringMessageC(MessageFormat messageFormat, Object[] msgArgs) {
		message = messageFormat.format(msgArgs);
	}

	/**
	 * @see com.galtaren.system.message.Message#expandMessage()
	 */
	public String expandMessage() {
		return message;
	}

	/**
	 * @see com.galtaren.system.message.Message#expandMessage(Locale)
	 */
	public String expandMessage(Locale locale) {
		return message;
	}

}
