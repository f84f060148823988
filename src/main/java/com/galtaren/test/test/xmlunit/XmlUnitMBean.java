package com.galtaren.test.test.xmlunit;

import com.galtaren.system.configuration.IdcMBean;

import java.util.List;

/**
 * Interface defining the management methods for the MBean that manages XMLUnit configuration.
 *  
 */
public interface XmlUnitMBean extends IdcMBean {

	/**
	 * @return the configured ignored fields.
	 */
	public List getIgnoredFields();
	
	/**
	 * @param fieldName
	 * @return true if the field starts with one of the ignored fields.
	 */
	public boolean isIgnoredField(String fieldName);
}
