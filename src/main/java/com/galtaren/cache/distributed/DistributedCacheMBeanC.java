/*
 * Fixed configuration that always names the same topic for distributed cache messages.
 */
package com.galtaren.cache.distributed;

public class DistributedCacheMBeanC implements DistributedCacheMBean{

	/* (non-Javadoc)
	 * @see com.galtaren.cache.distributed.DistributedCacheMBean#getJndiName()
	 */
	public String getJndiName() {
		return "TOPIC.DISTRIBUTED.CACHE";
	}

}
