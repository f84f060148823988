/*
 * Supplies the JNDI name of the destination the distributed cache uses.
 */
package com.galtaren.cache.distributed;

public interface DistributedCacheMBean  {

	public String getJndiName();
	
}
