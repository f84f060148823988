package com.galtaren.system.configuration;

import java.util.Collection;
import java.util.Date;
import java.util.Properties;

import javax.management.NotificationBroadcaster;

/**
 * This is the super interface for all mbeans.
 *
 */
public interface IdcMBean extends NotificationBroadcaster {

	/**
	 * This defines an identity used as the object name when this mbean is registered, and is used
	 * to specially identify this mbean instance.
	 *
	 * @return String mbean identifier.
	 */
	public String getMBeanIdentifier();

	/**
	 * This is a very abstract name, which could may be used by a cmd to determine what type of
	 * MBean is this.
	 *
	 * @return String mbean name.
	 */
	public String getMBeanName();

	/**
	 * This defines type of mbean. Standard types are :<br>
	 * <ul>
	 * <li>Business - application, etc
	 * <li>Data - entities
	 * <li>Policy - policy, user, server, etc
	 * <li>Runtime - any runtime class.
	 * </ul>
	 *
	 * @return String mbean type.
	 */
	public String getMBeanType();

	/**
	 * This defines any information necessary as a description of MBean.
	 *
	 * @return String mbean description.
	 */
	public String getMBeanDescription();

	/**
	 * Prints all properties owned by this object.
	 */
	public void printProperties();

	/**
	 * Return all properties with a key prefix.
	 *
	 * @param prefix what key prefix to match.
	 *
	 * @return Properties matching key prefix.
	 */
	public Properties getPropertiesWithPrefix(String prefix);

	/**
	 * Accessor for monitors responsible for notifications.
	 *
	 * @return Collection of monitors.
	 */
	public Collection getMonitors();

	/**
	 * Accessor for listeners responsible for notifications received.
	 *
	 * @return Collection of listener class names.
	 */
	public Collection getListeners();

	/**
	 * Returns true if a property with this key exists.
	 */
	public void initialize();

	/** Internal method called to read and set properties in this object. */
	public Properties readProperties();

	/** Internal method called to re-read updated properties from the database. */
	public void updateDatabasePropertiesInMBean();

	/**
	 * remove a property from a scope in MBeans.
	 *
	 * @param key
	 * @param scope
	 */
	public void removeProperty(String key, int scope);

	/** Accessor for the time this mbean was initialized. */
	public Date getTimeInitialized();

	/**
	 * return a property for a specific scope.
	 *
	 * @param key
	 * @param scope
	 */
	public String getPropertyForScope(String key, int scope);

	/**
	 * Returns true if a property with this key exists.
	 */
	public boolean containsProperty(String key);
}
