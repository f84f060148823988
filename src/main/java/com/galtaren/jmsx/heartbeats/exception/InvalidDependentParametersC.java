/*
 * Checked exception with an optional message; it adds no state of its own.
 */
package com.galtaren.jmsx.heartbeats.exception;

public class InvalidDependentParametersC extends Exception {

	public InvalidDependentParametersC() {
		super();
	}
	public InvalidDependentParametersC(String message) {
		super(message);
	}
}
