package com.galtaren.persistence;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;
import com.galtaren.workflow.NamedWorkflowState;
import com.galtaren.workflow.WorkflowStateMap;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public interface Entity {

  /**
   * Status codes returned by getStatus and accepted by setStatus; the constants below give the
   * value set these files define, and isActive and isPassive test for the first two.
   */
  static final char ACTIVE_STATUS = 'A';
  static final char PASSIVE_STATUS = 'P';
  static final char DELETED_STATUS = 'D';
  static final char NEW_STATUS = 'N';
  static final char WARMUP_STATUS = 'W';

  /**
   * Attribute name of the object id; EntityFactory passes it to the clone builder so a clone does
   * not copy the original's id.
   */
  static final String ObjectID = "objectID";

  static final String Status = "status";
  
  /**
   * Attribute name of the namespace; EntityFactory skips it on clone when the caller asks for the
   * namespace to be reset.
   */
  static final String Namespace = "namespace";

  /**
   * Add an external system ID to the entity.
   * 
   * @param extSysId The external system id.
   */
  void addExternalSystemId(ExternalSystemId extSysId);
  
  /**
   * Shortcut for adding an id by external system and id string rather than by an ExternalSystemId
   * object.
   */
  void addExternalSystemId(ExternalSystem externalSystem, String externalSystemId); 

	/**
	 * Reset the external system list
	 */
	void clearExternalSystemIds();
	
	/**
   * @return Returns the entityKey.
   */
  EntityKey getEntityKey();
	
	/**
	 * Lookup by name; EntityFactory treats a null result as meaning the id was not carried over to
	 * a clone.
	 */
	ExternalSystemId getExternalSystemId(String name);
	
  /**
   * May return null; EntityFactory checks for null before reading the size.
   */
  Collection getExternalSystemIds();

  /**
   * @return Returns the namespace.
   */
  Namespace getNamespace();
  
  /**
   * @return Returns the objectID.
   */
  long getObjectID();
  
  /**
   * @return Returns the objectID.
   */
  long getObjectId();

  /**
   * @return Returns the globally unique ID
   */
  String getGUID();

  /**
   * @param guid The guid to set.
   */
  void setGUID(String guid);

  /**
   * Assign a unique ID to this entity
   */
  void resetGUID();

  /**
   * @return Returns the objectID encrypted.
   */
  String getEncryptedObjectID();
  
  /**
   * @return Returns the objectID encrypted.
   */
  String getEncryptedObjectId();
  
  /**
   * @return Returns the status.
   */
  char getStatus();

  /**
   * Returns true if the entity is active
   * @return Returns the active status.
   */
  boolean isActive();

  /**
   * Returns true if the entity is passive
   * @return Returns the passive status.
   */
  boolean isPassive();

  /**
   * Return true if the specified object has the same GUID as this entity.
   * 
   * @param object The other object to be compared with.
   * @return True if the specified object is physically same with this object.
   */
  boolean isSameAs(Object object); 
  
  /**
   * Remove an external system ID from the entity.
   * 
   * @param extSysId The external system id.
   * @throws IllegalArgumentException if the specified external system id
   * is not found.
   */
  void removeExternalSystemId(ExternalSystemId extSysId) throws IllegalArgumentException;
  
  /**
   * @param isActive The status to set.
   */
  void setActive(boolean isActive);

	/**
	 * Replaces the whole external system id collection in one call, unlike the add and remove
	 * methods.
	 */
	void setExternalSystemIds(Collection externalSysIdList);
	
  /**
   * @param name The external system name.
   * @param extSysId The external system id to set for that name.
   */
  void setExternalSystemId(String name, ExternalSystemId extSysId);
  
  /**
   * Makes a new ExternalSystemId without adding it to this entity.
   */
  ExternalSystemId newExternalSystemId();
  
  /**
   * @param namespace The namespace to set.
   */
  void setNamespace(Namespace namespace);
  
  /**
   * @param objectID The objectID to set.
   */
  void setObjectID(long objectID);
  
  /**
   * @param objectId The objectID to set.
   */
  void setObjectId(long objectId);

  /**
   * @param status The status to set.
   */
  void setStatus(char status);
  
  /**
   * Returns the last datetime that the status changed
   * @return
   */
  IdcDateTime getStatusLastDateTimeModified();

  /**
   * Same moment as getStatusLastDateTimeModified, as a java.util.Date.
   */
  Date getStatusLastDateModified();

  /**
   * Map keyed by custom field key; EntityFactory copies its key set before changing entries
   * because it removes keys while walking it.
   */
  Map getCustomFields();
  CustomField newCustomField(String name, Object value);
  void setCustomFields(Map customFields) throws IllegalArgumentException;
  /**
   * Typed overloads for primitive values; each may throw UnsupportedOperationException if custom
   * fields are not supported.
   */
  void putCustomField(String key, int value) throws UnsupportedOperationException;
  void putCustomField(String key, long value) throws UnsupportedOperationException;
  void putCustomField(String key, double value) throws UnsupportedOperationException;
  void putCustomField(String key, boolean value) throws UnsupportedOperationException;
  void putCustomField(String key, char value) throws UnsupportedOperationException;
  /**
   * Object overload; it may also throw IllegalArgumentException when the value is not accepted.
   */
  void putCustomField(String key, Object value) throws IllegalArgumentException, UnsupportedOperationException;
  CustomField getCustomField(String key) throws UnsupportedOperationException;
  Object getCustomFieldValue(String key) throws UnsupportedOperationException;
  boolean containsCustomFieldKey(String key) throws UnsupportedOperationException;
  Set customFieldKeySet() throws UnsupportedOperationException;
  Collection customFieldValues() throws UnsupportedOperationException;
  CustomField removeCustomField(String key) throws UnsupportedOperationException;
  void clearCustomFields() throws UnsupportedOperationException;


  /**
   * Owner link; isOwnedBy tests a candidate owner against it.
   */
  void setOwner(Entity theOwner);
  boolean isOwnedBy(Entity theOwner);
  Entity getOwner();
  
  /**
	 * Get the primary unique persistent key for the 'name' field.
	 * 
	 * @return The primary unique persistent key.
	 */
	String getDisplayKey();
	
	/**
	 * Set the primary unique persistent key for the 'name' field.
	 * 
	 * @param displayKey The primary unique persistent key.
	 */
	void setDisplayKey(String displayKey);
	
	/**
	 * Get the WorkflowStateMap that retains the states of the object.
	 * 
	 * @return The WorkflowStateMap.
	 */
	WorkflowStateMap getWorkflowStateMap();
	
	/**
	 * Set the WorkflowStateMap that retains the states of the object.
	 * 
	 * @param workflowStateMap The WorkflowStateMap
	 */
	void setWorkflowStateMap(WorkflowStateMap workflowStateMap);
	
	/**
	 * Set the workflow state for the specified workflow state name.
	 * 
	 * @param name The state name.
	 * @param workflowState The workflow state.
	 */
	void setWorkflowState(String name, NamedWorkflowState workflowState);
	
	/**
	 * Get the workflow state for the specified workflow state name.
	 * 
	 * @param name The state name.
	 */
	NamedWorkflowState getWorkflowState(String name);
	
  /**
   * The registered copy of this entity in a unit of work, as opposed to this instance.
   */
  Entity getRegisteredObject();

  /**
   * Persistent version number of this entity.
   */
  long getVersion();
  
  /**
   * @return Returns the createdDateTime.
   */
  IdcDateTime getCreatedDateTime();

  /**
   * Get the database 'created' date time timestamp.
   * 
   * @return The database timestamp.
   */
  Timestamp getCreatedTimestamp();

  /**
   * Set the database 'created' date time timestamp.
   * 
   * @param createdTimestamp The database timestamp.
   */
  void setCreatedTimestamp(Timestamp createdTimestamp);

  /**
   * @return Returns the createdDate.
   */
  Date getCreatedDate();

  /**
   * @return Returns the modifiedDateTime.
   */
  IdcDateTime getModifiedDateTime();

  /**
   * @return Returns the modifiedDate.
   */
  Date getModifiedDate();

  /**
   * Get the application 'user' who acted as the "last modified by" for this entity.
   * 
   * @return The 'last modified by' user.
   */
  User getLastModifiedBy();

  /**
   * Set the application 'user' who acted as the "last modified by" for this entity.
   * 
   * @param lastModifiedBy The 'last modified by' user.
   */
  void setLastModifiedBy(User lastModifiedBy);

  /**
   * @param modifiedDate The modifiedDate to set.
   */
  void setModifiedDate(Date modifiedDate);

  /**
   * This method update the contents of this Entity if it has previously been modified
   * and persisted.
   */
  void update();

  /**
   * 
   * @param calculatorTag
   * @return Calculator
   */
  Calculator getCalculator(String calculatorTag);

  /**
   * Add an Entity update observer
   * 
   * @param observer
   *          The observer to add.
   */
  void addUpdateObserver(EntityObserver observer);

  /**
   * Get the default facade for this Entity.
   * @param tag
   *          The facade key.
   */
  EntityFacade getFacade(String tag);

  /**
   * Get a service from the remote context.
   * 
   * @param serviceTag
   *          The service tag.
   */
  Object getService(String serviceTag);
  
  /**
   * Get the unique, descriptive reference id
   * 
   * @return
   */
  String getReferenceId();

  /**
   * The category to use for retrieving matching EventTime records. 
   * The event time category name is usually the class name but may be overridden.
   * 
   * @return the category name to use when retrieving event time records
   */
  String getEventTimeCategoryName();

  /**
   * Called to reset facade objects that are not serializable
   * Facade objects are generally defined with the "transient" attribute.
   * Call this method in the SDK code to reset the associated field values to the
   * smallest possible object footprint before returning an object to the client.
   * Resetting the value of an object field sets the value to null, thereby resetting
   * the memory footprint of the field.
   */
  void resetFacadeTransients();

  /**
   * Transient properties; resetTransientProperties clears them.
   */
  Object getProperty(String name);
  void setProperty(String name, Object value);
  void removeProperty(String name);
  void resetTransientProperties();
  
  /**
   * Sticky properties form a second store, kept apart from the transient ones and cleared only by
   * resetStickyProperties.
   */
  Object getStickyProperty(String name);
  void setStickyProperty(String name, Object value);
  void removeStickyProperty(String name);
  void resetStickyProperties();

  /**
   * Called to initialize object fields that are not serializable.
   */
  void initTransients();
}
