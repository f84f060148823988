package com.galtaren.cache.distributed;

/**
 * By default nothing is vetoed and nothing happens after a remove.
 */
public abstract class RemoveHandler {

		//Return value false will indicate that the remove should be ignored by the receiving virtual server
	public boolean preRemove(RemoveMessage remove){
		return true;
	}
	
	public void onRemove(RemoveMessage remove){
		
	}
}
