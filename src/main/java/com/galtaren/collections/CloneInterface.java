/*
 * Makes clone public so that CloneC can call it through a cast.
 */
package com.galtaren.collections;

public interface CloneInterface {
	public Object clone();	
}
