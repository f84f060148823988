package com.galtaren.system.configuration;

import com.galtaren.system.runtime.IdcRuntimeMBean;

/**
 * IdcEntityMBean defines the interface to an entity's MBean.
 *
 */
public interface IdcEntityMBean extends IdcRuntimeMBean {

	/**
	 * Accessor for status.
	 *
	 * @return character representing current status.
	 */
	public char getStatus();

	/**
	 * This method is a way for a management console to update an entity's status. The change is
	 * made on a transaction clone and must be committed.
	 *
	 * @param aStatus The new status of the entity.
	 */
	public void setStatus(char aStatus);

	/**
	 * This CRITICAL method is needed to commit entity updates made through this MBean.
	 */
	public void commit();
}
