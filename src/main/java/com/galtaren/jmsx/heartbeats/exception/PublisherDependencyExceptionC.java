/*
 * Checked exception that can wrap another exception, copying its message and keeping it for
 * getNestedException().
 */
package com.galtaren.jmsx.heartbeats.exception;

public class PublisherDependencyExceptionC extends Exception {

	
	/**
	 * Stays null unless the wrapping constructor set it.
	 */
	Exception e = null;
	
	public PublisherDependencyExceptionC() {
		super();
	}
	public PublisherDependencyExceptionC(String message) {
		super(message);
	}
	
	public PublisherDependencyExceptionC(Exception erx) {
		super(erx.getMessage());
		e = erx;
	}
	
	public Exception getNestedException()
	{
		return e;
	}
}
