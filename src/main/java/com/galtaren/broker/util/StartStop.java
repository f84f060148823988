/*
 * Lifecycle contract with one start and one stop method.
 */
package com.galtaren.broker.util;

public interface StartStop {

	public void start ();
	
	public void stop ();
}
