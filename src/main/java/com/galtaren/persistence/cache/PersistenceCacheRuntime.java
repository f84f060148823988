/*
 * Runtime MBean for one cached class. It reports the class name and the number of instances of
 * that class in the current shortname index.
 */
package com.galtaren.persistence.cache;

import com.galtaren.system.runtime.IdcRuntimeMBeanC;

public class PersistenceCacheRuntime extends IdcRuntimeMBeanC implements PersistenceCacheRuntimeMBean {
	private String clzName;
	private Class clz;
	
	public PersistenceCacheRuntime(String name) {
		clzName = name;
		try {
			// If the class cannot be loaded, clz stays null and the failure is not reported.
			clz = Class.forName(clzName);
		}
		catch (Exception e) {
			;
		}
	}
	
	/**
	 * @see com.galtaren.system.runtime.IdcRuntimeMBeanC#getMBeanName()
	 */
	public String getMBeanName() {	
		// Dots become underscores, so "a.b.C" yields "persistence_cache_a_b_C".
		String name = "persistence_cache_" + clzName.replace('.', '_');
		return name;
	}
	
	/**
	 * @see com.galtaren.system.runtime.IdcRuntimeMBeanC#getMBeanDescription()
	 */
	public String getMBeanDescription() {	
		return "Integral5 Persistence Runtime MBean for cached class " + clzName;
	}
	
	/**
	 * @see com.galtaren.system.runtime.IdcRuntimeMBeanC#getMBeanType()
	 */
	public String getMBeanType() {	
		return "PersistenceCacheRuntime";
		}

	public String getClassName(){
		return clzName;
	}
	
	public long getNumberOfCachedInstances(){
    	long num = ShortnameIndex.current.getNumberOfInstances(clz);	
    	return num;
    }
}
