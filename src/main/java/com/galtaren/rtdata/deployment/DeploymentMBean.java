/*
 * Management interface over IdcMBean for reporting in/out handler events on messages and
 * per-controller processing-time figures.
 */
package com.galtaren.rtdata.deployment;

import com.galtaren.rtdata.RTMessage;
import com.galtaren.system.configuration.IdcMBean;

public interface DeploymentMBean extends IdcMBean {

	/**
	 * The event codes passed as setHandlerEvent's first argument.
	 */
	public static final char IN_EVENT = 'I';
	public static final char OUT_EVENT = 'O';

	public void setHandlerEvent(char inEvent, RTMessage message);
	public void getAverageProcessingTime(String controllerName);
	public void setProcessingTimeThreshhold(String controllerName, long milis);    
}
