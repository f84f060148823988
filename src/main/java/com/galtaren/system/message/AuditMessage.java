package com.galtaren.system.message;

/**
 * Extends {@link Message} to describe an Audit message.
 * Concrete implementations of this interface are generally localized.
 * 
 * Concrete {@link Message} instances are produced through a {@link MessageFactory}.
 */
public interface AuditMessage extends Message {
	/**
	 * Set the namespace
	 * 
	 * @param OID	unique ID of a namespace
	 * @param name	name of the namespace
	 */
	public void setNamespace(Long OID, String name);
	
    /**
     * Get the namespace unique ID
     * 
     * @return			namespace unique ID
     */
	public Long getNamespaceID();
	
    /**
     * Get the namespace name
     * 
     * @return			namespace name
     */
	public String getNamespaceName();

	/**
	 * Set the user
	 * 
	 * @param OID	unique ID of a user
	 * @param name	name of the user
	 */
	public void setUser(Long OID, String name);
	
    /**
     * Get the user unique ID
     * 
     * @return			user unique ID
     */
	public Long getUserID();
	
    /**
     * Get the user name
     * 
     * @return			user name
     */
	public String getUserName();

	/**
	 * Set the entity for the message
	 * 
	 * @param OID		unique ID of an entity
	 * @param name		name of the entity
	 * @param version	version string of the entity
	 * @param type		type name of the entity
	 * @param tradeType	trade type name of the entity
	 */
	public void setEntity(Long OID, String name, String version, String type, String tradeType);
	
    /**
     * Get the unique ID
     * 
     * @return			unique ID
     */
	public Long getEntityID();
	
    /**
     * Get the name
     * 
     * @return			name
     */
	public String getEntityName();
	
    /**
     * Get the version
     * 
     * @return			version
     */
	public String getEntityVersion();
	
    /**
     * Get the type
     * 
     * @return			type
     */
	public String getEntityType();
	
    /**
     * Get the trade type
     * 
     * @return			trade type
     */
	public String getEntityTradeType();
}
