package com.galtaren.persistence;

import com.galtaren.message.ObjectReference;

import java.util.Collection;

/**
 * This is a generic means for storing a reference to a specific instance
 * of a persistent entity. An EntityKey may be composed of the following:
 * <DL>
 * <dt>class name
 * <dd>typically this is the fully qualified java class name associated
 * with a persistent entity.
 * 
 * <dt>object id
 * <dd>order integer identifying specific instance of entity contained in table.
 * 
 * <dt>short name
 * <dd>immutable short name for entity instance. This is the primary display key
 * but is not necessarily the primary database key
 * 
 * <dt>long name
 * <dd>long name for an entity
 * 
 * <dt>namespace name
 * <dd> nested namespace(s) in which this entity resides
 * 
 * <dt>local only
 * <dd>true if this entity instance should not be continued to be persistent
 * To use triangular relationship, set only the class name and guid
 * </DL>
 * 
 * Usage: Create the instance and populate class name and GUID at a minimum
 * Set a reference to a populated entity , if convenient, to store any additional
 * field values and to facilitate easy propagation of referenced object into cache.
 */
public interface EntityKey extends Dependent, ObjectReference
{
	/**
   * @return Returns the referenceOnly.
   */
  boolean isReferenceOnly();

  /**
	 * If set, then indicates that no entity lookup should be created in the cache.
   * @param referenceOnly The referenceOnly to set.
   */
  void setReferenceOnly(boolean referenceOnly);

  /**
   * Covariant override from ObjectReference.
   */
  @Override
  Object getSerializable();

  /**
   * @return Returns the referenced entity.
   */
  Entity getEntity();

  /**
   * @param entity The referenced entity to set.
   */
  void setEntity(Entity entity);

  /**
   * On a cache miss, if true then create a new entity instance and initialize it
   * with the values contained in the entity key instance
   * @return Returns the createIfNotFound.
   */
  boolean isCreateIfNotFound();

  /**
   * On a cache miss, if true then create a new entity instance and initialize it
   * with the values contained in the entity key instance
   * @param createIfNotFound The createIfNotFound to set.
   */
  void setCreateIfNotFound(boolean createIfNotFound);

  /**
   * @return Returns the severPersistentReference.
   */
  Entity getSerializableEntity();

  /**
   * @param sererPersistentReference The severPersistentReference to set.
   */
  void setSerializableEntity(Entity sererPersistentReference);

  /**
   * Set the in-memory only object representation.
   * 
   * @param object The in-memory only object representation.
   */
  void setObject(Object object);
    
  /**
   * @return Returns the entityClass.
   */
  Class getEntityClass();

  /**
   * @return Returns the entity or entity group.
   */
  Object getObject();
  
  /**
   * @return Returns the guid.
   */
  String getGuid();

  /**
   * @param guid The guid to set.
   */
  void setGuid(String guid);

  /**
   * @return Returns the objectId.
   */
  public long getObjectId();
  
  /**
   * @return Returns the objectId.
   */
  long getObjectID();

  /**
   * @param objectID The objectId to set.
   */
  void setObjectID(long objectID);

	/**
	 * @param className The class name to set.
	 */
	void setClassName(String className);

  /**
   * @param objectId The objectId to set.
   */
  void setObjectId(long objectId);

	/**
	 * @return Returns the class name.
	 */
	String getClassName();

	/**
	 * @param shortName The shortName to set.
	 */
	void setShortName(String shortName);

	/**
   * @return Returns the shortName.
   */
  String getShortName();

	/**
   * @param longName The long name to set.
   */
  void setLongName(String longName);

	/**
   * @return Returns the long name.
   */
  String getLongName();
	
  /**
	 * @param namespace The namespace to set.
	 */
	void setNamespace(Namespace namespace);

	/**
	 * @return Returns the namespace.
	 */
	Namespace getNamespace();

	/**
	 * 
	 * @return String
	 */
	String getNamespacePath();

	/**
	 * 
	 * @param namespacePath
	 */
	void setNamespacePath(String namespacePath);

	/**
   * @return Returns the namespaceReference.
   */
  com.galtaren.message.ObjectReference getNamespaceReference();
	
	/**
	 * External system ids carried with the key.
	 */
	Collection getExternalSystemIds();

	/**
	 * Add external system id to the entity key.
	 * 
	 * @param externalId The external system id.
	 */
	public void addExternalSystemId(ExternalSystemId externalId);

	/**
	 * Get the entity status
	 */
	char getStatus();
	
	/**
	 * Status char; the codes in Entity list the values.
	 */
	void setStatus(char status);
  
}
