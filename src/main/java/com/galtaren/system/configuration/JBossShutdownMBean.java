package com.galtaren.system.configuration;

/**
 * Management interface of the JBoss service that runs the shutdown hook classes defined.
 *
 */

public interface JBossShutdownMBean {
	/**
	 * Lifecycle methods called by the JBoss service container. The implementation does its work in
	 * create.
	 */
	public void create() throws java.lang.Exception;
	public void start() throws java.lang.Exception;
	public void stop();
}
