/*
 * Default hooks that allow every put and do nothing after it; subclasses override either one.
 */
package com.galtaren.cache.distributed;

public abstract class PutHandler {

	public boolean prePut(PutMessage put){
		return true;
	}

	public void onPut(PutMessage put){
		
	}

}
