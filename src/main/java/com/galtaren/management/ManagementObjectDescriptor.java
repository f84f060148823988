/*
 * Builds, by reflection, maps from property names to the public methods of a class, inherited ones
 * included. Getters come from methods starting with get or is, setters from methods starting with
 * set, and each is keyed by its name without the prefix. The constructor fills both maps once
 * through init, and the accessors return the live maps.
 */
package com.galtaren.management;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ManagementObjectDescriptor {

	protected String name;

	protected Map getters;

	protected Map setters;
	
	protected static Log log = LogFactory.getLog("com.galtaren.management.util.ManagementObjectDescriptor");

	public ManagementObjectDescriptor(Class clazz) {
		name = clazz.getName();
		getters = new HashMap();
		setters = new HashMap();
		init(clazz);
	}

	protected void init(Class clazz) {

		extractGetters(clazz);
		extractSetters(clazz);

	}

	public String getName() {
		return name;
	}

	public Map getGetters() {
		return getters;
	}

	public Map getSetters() {
		return setters;
	}

	/**
	 * Only the name is matched, so every public method starting with set is kept whatever its
	 * parameters; setMonitorDate gives the key MonitorDate.
	 */
	protected void extractSetters(Class clazz) {

		Method[] methodArray = clazz.getMethods();
		
		for (int i = 0;i<methodArray.length;i++) {
			Method method = methodArray[i];

			String methodName = method.getName();
			if (methodName.startsWith("set")) {
				if(log.isDebugEnabled()) {
					log.debug("ManagementObjectDescriptor : " + name + " Setter: " + methodName);
				}
				setters.put(methodName.substring(3), method);
			}
		}
	}

	/**
	 * getName gives the key Name and isWarmup gives Warmup; Object's getClass also lands under
	 * Class. When several methods share a name, as overloads do, the one seen last in getMethods
	 * order, which the platform leaves unspecified, keeps the key.
	 */
	protected void extractGetters(Class clazz) {

		Method[] methodArray = clazz.getMethods();
		for (int i = 0;i<methodArray.length;i++) {
			Method method = methodArray[i];
			
			String methodName = method.getName();
			if (methodName.startsWith("get")) {
				if(log.isDebugEnabled()) {
					log.debug("ManagementObjectDescriptor : " + name + " Getter: " + methodName);
				}
				getters.put(methodName.substring(3), method);
			} else if (methodName.startsWith("is")) {
				if(log.isDebugEnabled()) {
					log.debug("ManagementObjectDescriptor : " + name + " Getter: " + methodName);
				}
				getters.put(methodName.substring(2), method);
			} 
		}
	}

}
