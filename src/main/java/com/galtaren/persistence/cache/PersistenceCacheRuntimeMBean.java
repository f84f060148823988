/*
 * Management interface that exposes a cached class's name and its cached instance count.
 */
package com.galtaren.persistence.cache;

import com.galtaren.system.runtime.IdcRuntimeMBean;

public interface PersistenceCacheRuntimeMBean extends IdcRuntimeMBean {
	String getClassName();
	long getNumberOfCachedInstances();
}
