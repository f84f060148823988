/*
 * Management bean on IdcXMLMBean that passes null and the Deployment interface name to its
 * superclass constructor.
 */
package com.galtaren.rtdata.deployment;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.IdcXMLMBean;

public class DeploymentManagerXMLMBean extends IdcXMLMBean{
	/**
	 * Default log.
	 */
	protected Log log = LogFactory.getLog(this.getClass());
	
	public DeploymentManagerXMLMBean() {
		super(null, "com.galtaren.rtdata.Deployment");
	}
	
}
