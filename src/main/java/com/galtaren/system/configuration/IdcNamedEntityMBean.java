package com.galtaren.system.configuration;

/**
 * IdcNamedEntityMBean defines the interface to a named entity's MBean. This is the super interface
 * for all named entity MBeans.
 *
 */
public interface IdcNamedEntityMBean extends IdcEntityMBean {

	/**
	 * Accessor for short name.
	 *
	 * @return short name.
	 *
	 * @see com.galtaren.persistence.NamedEntity#getShortName() for details.
	 */
	public String getShortName();

	/**
	 * Accessor for short name.
	 *
	 * @param aShortName is the new name.
	 *
	 * @see com.galtaren.persistence.NamedEntity#getShortName() for details.
	 */
	public void setShortName(String aShortName);

	/**
	 * Accessor for long name.
	 *
	 * @return long name.
	 *
	 * @see com.galtaren.persistence.NamedEntity#getLongName() for details.
	 */
	public String getLongName();

	/**
	 * Accessor for long name.
	 *
	 * @param aLongName is name to set to.
	 *
	 * @see com.galtaren.persistence.NamedEntity#getLongName() for details.
	 */
	public void setLongName(String aLongName);

	/**
	 * Accessor for description.
	 *
	 * @return description.
	 *
	 * @see com.galtaren.persistence.NamedEntity#getDescription() for details.
	 */
	public String getDescription();

	/**
	 * Accessor for description.
	 *
	 * @param aDescription is the new description.
	 *
	 * @see com.galtaren.persistence.NamedEntity#getDescription() for details.
	 */
	public void setDescription(String aDescription);
}
