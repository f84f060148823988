package com.galtaren.message;

import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;

import java.util.Collection;

public interface EntityReference extends Dependent, ObjectReference {


    /**
     * Returns true if this reference is an object reference only.  This
     * means that when the object is serialized, that only this reference
     * will be serialized and not the whole object.
     */
    boolean isReferenceOnly();

    /**
     * Sets whether or not this reference is a reference only.  If true,
     * sets the transient reference to null to prevent it from being
     * serialized.
     */
    void setReferenceOnly( boolean flag );

    /**
     * Provides access to a potentially serializable object.  This method should be used when
     * getting entity objects that are serialized with the message.  If the entity reference
     * is reference only, this method will return null even though the actual entity is assigned
     * via the setEntity() method.
     */
    Object getSerializable();

    /**
     * Gets the entity, looking it up if it has not been resolved yet.
     */
    Entity getEntity();

    /** Sets the entity object in the reference.  Also, sets the object id, guid,
     * and reference type fields for this reference.  If the passed in reference
     * only is set to true, the entity will be serialized as null, but getObjectId(),
     * getGuid(), and getEntityClass() will always return actual values.
     *
     * @param e is the entity
     */
    void setEntity( Entity e );

    /**
     * Gets whether to create entity if not found on dereference.
     */
    boolean isCreateIfNotFound();

    /**
     * Sets whether to create entity if not found on dereference.
     */
    void setCreateIfNotFound( boolean flag );

    /**
     * Gets the entity object if it can be serialized.
     */
    Entity getSerializableEntity();

    /**
     * Sets the serializable entity to e.
    * @param e
    */
    void setSerializableEntity( Entity e );


    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#setObject(java.lang.Object)
     */
    void setObject( Object object );

    Class getEntityClass( );

    Object getObject();

    String getGuid();

    void setGuid( String guid );

    long getObjectId();

    void setObjectId( long id );

    long getObjectID();
    
    /**
     * Same as setObjectId(long): an id of zero is ignored, and a changed id drops the guid, short
     * name and resolved entity.
     */
    void setObjectID( long id );

    /**
     * A different class name drops the resolved entity and cached class so that the next lookup
     * uses the new type.
     */
    void setClassName( String name );

    String getClassName();

    void setShortName( String name );

    String getShortName();

    void setLongName( String name );

    String getLongName();

    Namespace getNamespace();
    
    void setNamespace(Namespace ns);    
    
    String getNamespacePath();
    
    void setNamespacePath(String nsPath);
    
    /**
     * Returns the reference that holds the namespace, or null if no namespace or namespace path
     * has ever been set.
     */
    ObjectReference getNamespaceReference();
    
    Collection getExternalSystemIds();
    
    void addExternalSystemId(ExternalSystemId eid);
    
    /**
     * When no status has been set explicitly, the status comes from the resolved entity, or 'A' if
     * none resolves.
     */
    char getStatus();

    void setStatus( char value );
    
    String getReferenceId();
    
    /**
     * An id starting with 'G' is taken as a guid; anything else is parsed as a numeric object id.
     */
    void setReferenceId(String id);    
    
    String getShortNamePath();
    
    /**
     * Splits on the last '.': the tail becomes the short name and the head, if non-empty, becomes
     * the namespace path.
     */
    void setShortNamePath(String path);

}
