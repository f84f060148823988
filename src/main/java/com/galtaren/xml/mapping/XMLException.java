package com.galtaren.xml.mapping;

import com.galtaren.exception.IdcException;

/**
 * Message id exceptions: the first String is a message identifier, and the following Strings are
 * substituted parameters.
 */
public class XMLException extends IdcException {
  /**
   * Creates a new XMLException instance.
   */
  public XMLException() {
	  super();
  }

	/**
	 * Creates a new XMLException instance
	 *
	 * @param   exception  	the root of the stack trace.
	 */
	public XMLException(Exception exception) {
	  super(exception);
	}

	/**
	 * Creates a new XMLException instance
	 *
	 * @param	messageId		an identifier describing the error condition that occurred.
	 * @param   exception   the root exception.
	 */
	public XMLException(String messageId, Exception exception) {
	  // Unlike the single-argument form, the message id is kept and the exception is attached as
	  // nested.
	  super(messageId);
	  setNestedException(exception);
	}

  /**
	 * Creates a new XMLException instance
	 *
	 * @param   messageId   an error code
	 * @param   parameter1  the first parameter
	 */
  public XMLException(String messageId, String parameter1) {
	  super(messageId);

    // A single parameter is wrapped in an array so it is passed as one parameter.
    Object [] messageParameters = { parameter1 };
	  setMessageParameters(messageParameters);
	}

  /**
	 * Creates a new XMLException instance
	 *
	 * @param   messageId   an error code
	 * @param   parameter1  the first parameter
	 * @param   exception   the root exception.
	 */
  public XMLException(String messageId, String parameter1, Exception exception) {
	  super(messageId);

    Object [] messageParameters = { parameter1 };
	  setMessageParameters(messageParameters);
	  setNestedException(exception);
	}

	/**
	 * Creates a new XMLException instance
	 *
	 * @param   messageId   an error code
	 * @param   parameter1  the first parameter
	 * @param   parameter2  the second parameter
	 */
	public XMLException(String messageId, String parameter1, String parameter2) {
	  super(messageId);

		// Two or three parameters go through the varargs setter.
		setMessageParameters(parameter1, parameter2);
	}

	/**
	 * Creates a new XMLException instance
	 *
	 * @param   messageId   an error code
	 * @param   parameter1  the first parameter
	 * @param   parameter2  the second parameter
	 * @param   exception   the root exception.
	 */
	public XMLException(String messageId, String parameter1, String parameter2, Exception exception) {
	  super(messageId);

		setMessageParameters(parameter1, parameter2);
	  setNestedException(exception);
	}
		
	/**
	 * Creates a new XMLException instance
	 *
	 * @param   messageId   an error code
	 * @param   parameter1  the first parameter
	 * @param   parameter2  the second parameter
	 * @param   parameter3  the third parameter
	 */
	public XMLException(String messageId, String parameter1, String parameter2, String parameter3) {
	  super(messageId);
	  setMessageParameters(parameter1, parameter2, parameter3);
	}
		
	/**
	 * Creates a new XMLException instance
	 *
	 * @param   messageId   an error code
	 * @param   parameter1  the first parameter
	 * @param   parameter2  the second parameter
	 * @param   parameter3  the third parameter
	 * @param   exception   the root exception.
	 */
	public XMLException(String messageId, String parameter1, String parameter2, String parameter3, Exception exception) {
	  super(messageId);
	  setMessageParameters(parameter1, parameter2, parameter3);
	  setNestedException(exception);
	}
		
}
