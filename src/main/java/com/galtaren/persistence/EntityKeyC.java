package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.NamespaceReferenceC;
import com.galtaren.message.ObjectReference;
import com.galtaren.persistence.cache.ReferenceDataCacheC;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Key that references an entity by objectId, guid or short name.
*    <p>
 * When using an entity key to reference an entity, if the system that assigned the
 * GUID for the entity is different than the system that is using the key (or the
 * entity referenced by the key), then the use of oid is not feasible since OIDs are
 * assigned by database systems and not unique globally.  Furthermore, even if the system
 * using the entity key and the entity instance are the same, if the recipient uses a
 * different database, then the oids will be different between the two systems.  Thus,
 * for cross system references, it is recommended that you never use the objectId.
 * In this case, the GUID should be used in place of the objectId and if the GUID is
 * not used, then the shortName or description attribute of the key should be used.
 * </p>
 */
public class EntityKeyC extends DependentC implements EntityKey {

    /**
     * The guid of the referenced entity
     */
    private String guid = null;

    /**
     * The objectId of the referenced entity
     */
    private long oid = 0;

    /**
     * The fully qualified class name of the referenced entity
     */
    private String className = null;

    /**
     * The short name of the referenced entity
     */
    private String shortName = null;

    /**
     * The long name of the referenced entity
     */
    private String longName = null;

    /**
     * Whether this entity key only has "pointer" information or has the actual serialized object
     */
    private boolean referenceOnly = true;

    /*
     * The namespace reference of the referenced entity and or class
     */
    private NamespaceReferenceC namespace;
    
    /**
     * When true, getObject builds a new instance of the entity class if no lookup finds the
     * entity, seeding it with the key's short and long names.
     */
    private boolean createIfNotFound = false;

    /**
     * Null means no explicit status; getStatus then falls back to the entity's status, or 'A' when
     * there is no entity.
     */
    private Character status = null;
    
    /**
     * The transient cache of the referenced entity or actual serialized object
     */
    private transient Entity entity = null;

    private transient Class entityClass;

    /**
     * Shared by all instances and set lazily by getLog with the class of the first instance to ask
     * for it.
     */
    private static Log log = null;

    public EntityKeyC() {
    }

    /**
     * clz must not be null; only its name is stored, and the class itself is resolved again later
     * by getEntityClass.
     */
    public EntityKeyC(long oid, Class clz) {
        this.oid = oid;
        className = clz.getName();
    }

    @Override
    public void resetTransients() {
        // Drops every cached value so the next access looks the entity up again from the stored
        // key fields.
        super.resetTransients();
        entity = null;
        entityClass = null;
        externalSystemIds = null;
        status = null;
    }

    @Override
    public boolean isReferenceOnly() {
        return referenceOnly;
    }

    @Override
    public void setReferenceOnly(boolean flag) {
        referenceOnly = flag;
        // A reference-only key keeps no entity, so the next getObject searches again instead of
        // returning a stale copy.
        if (flag) {
            entity = null;
        }
    }

    @Override
    public Object getSerializable() {
        // Reference-only keys serialize as pointers, so no object is returned here even if one is
        // cached.
        if (isReferenceOnly()) {
            return null;
        }
        return getObject();
    }

    @Override
    public Entity getEntity() {
        return (Entity) getObject();
    }

    @Override
    public void setEntity(Entity e) {
        setObject(e);
    }

    @Override
    public boolean isCreateIfNotFound() {
        return this.createIfNotFound;
    }

    @Override
    public void setCreateIfNotFound(boolean flag) {
        this.createIfNotFound = flag;
    }

    @Override
    public Entity getSerializableEntity() {
        return (Entity) getSerializable();
    }

    @Override
    public void setSerializableEntity(Entity e) {
        setEntity(e);
    }
 
    @Override
    public char getStatus() {
        // Order of precedence: explicit status, then the entity's own status, then 'A' when
        // neither exists.
        if (status == null) {
            if (getEntity() == null) {
                return 'A';
            } else {
                return getEntity().getStatus();
            }
        }
        return status.charValue();
    }

    @Override
    public void setStatus(char value) {
        status = new Character(value);
    }

    /**
     * Sets the transient entity for this key.  Logic is provided to set
     * all of the transient properties according to what is set in the entity
     * @param object The Entity object to be stored in the transient storage of
     * this key
     */
    @Override
    public void setObject(Object object) {
        // A null entity clears the identifying fields but keeps className, namespace and status.
        if (object == null) {
            entity = null;
            shortName = null;
            longName = null;
            oid = 0;
            guid = null;
            return;
        }
        entity = (Entity) object;
        className = entity.getClass().getName();
        entityClass = entity.getClass();
        oid = entity.getObjectID();
        guid = entity.getGUID();
        // Clearing status makes getStatus follow the new entity's status.
        status = null;
        if (entity instanceof NamedEntity) {
            shortName = ((NamedEntity) entity).getShortName();
            longName = ((NamedEntity) entity).getLongName();
        }
        // Called for every non-null entity, so this always creates the namespace reference if none
        // exists yet.
        setNamespace(entity.getNamespace());
    }

    @Override
    public Class getEntityClass() {
        // className is resolved once and cached; an unknown class name returns null and leaves the
        // cache empty, so the next call tries again.
        if (entityClass != null) return entityClass;
        else if (entity != null) {
            entityClass = entity.getClass();
        } else if (className != null && className.length() > 0) {
            try {
                entityClass = Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                return null;
            }
        }
        return entityClass;
    }

    /**
     * Returns the entity referenced by this key.
     * @return an Entity or the actual serialized object of the key
     */
    @Override
    public Object getObject() {
        // Lookup happens only while no entity is cached; once one is found or created, later calls
        // return it without searching.
        if (this.entity == null) {
            //try to locate the entity
            entity = findEntity();

            if (entity == null) {
                if (this.isCreateIfNotFound() && this.getEntityClass() != null) {
                    this.entity = createEntity();
                }
            }
            if (this.entity != null) {
                // Copies the identifying fields back from the found or created entity so the key
                // matches it.
                setObject(this.entity);
            }
        }
        return entity;
    }

        //We will create an instance of this entity if we cannot find it
    protected Entity createEntity() {
        Entity e = null;
        try {
            // Needs a public no-argument constructor; any failure, including a null class, is
            // logged and null is returned.
            e = (Entity) getEntityClass().newInstance();
            if (e instanceof NamedEntity) {
                NamedEntity ne = (NamedEntity) e;
                ne.setShortName(shortName);
                ne.setLongName(longName);
            }
        } catch (Exception ex) {
            getLog().error("Cannot create instance of " + getEntityClass(), ex);
        }
        return e;
    }

    /**
     * Returns the guid of the referenced entity
     * @return a String guid
     */
    @Override
    public String getGuid() {
        if (this.guid == null && entity != null) {
            guid = entity.getGUID();
        }
        return guid;
    }

    /**
     * Sets the guid for this entity key
     * @param guid The unique identifier for the referenced entity
     */
    @Override
    public void setGuid(String guid) {
        if (guid == null) {
            return;
        }
        // A new guid makes the old oid, short name and cached entity invalid, so they are cleared
        // to stop lookup by stale ids.
        if (!guid.equals(getGuid())) {
            this.guid = guid;
            this.oid = 0;
            this.shortName = null;
            this.entity = null;
        }
    }

    /**
     * Returns the objectId of the referenced entity
     * @return a long representing the objectId of the referenced entity
     */
    @Override
    public long getObjectId() {
        if (this.oid == 0L && this.entity != null) oid = entity.getObjectID();
        return this.oid;
    }

    /**
     * Sets the objectId for this entity key
     * @param id The objectId of the referenced entity
     */
    @Override
    public void setObjectId(long id) {
        // Zero means "no id" throughout this class, so it cannot be used to clear the oid.
        if (id == 0) {
            return;
        }
        if (this.getObjectId() != id) {
            oid = id;
            this.guid = null;
            this.shortName = null;
            this.entity = null;
        }
    }

    @Override
    public long getObjectID() {
        return getObjectId();
    }

    @Override
    public void setObjectID(long id) {
        setObjectId(id);
    }

    /**
     * Sets the fully qualified class name of the referenced entity or actual serialized object
     * @param name The fully qualified class name
     */
    @Override
    public void setClassName(String name) {
        if (name == null) {
            return;
        }
        // Changing the class drops the cached entity and class so the next lookup uses the new
        // type.
        if (!name.equals(this.getClassName())) {
            className = name;
            entity = null;
            entityClass = null;
        }
    }

    /**
     * Get the fully qualified class name of the referenced entity or actual serialized object
     * @return The fully qualified name of the referenced object
     */
    @Override
    public String getClassName() {
        if (className == null && entity != null) {
            className = entity.getClass().getName();
        }
        return className;
    }

    /**
     * Sets the short name of the referenced entity
     * @param name A unique identifier for the entity
     */
    @Override
    public void setShortName(String name) {
        if (name == null) {
            return;
        }
        // A new short name clears oid and guid, because findEntity checks those before the short
        // name.
        if (!name.equals(getShortName())) {
            shortName = name;
            oid = 0;
            guid = null;
            entity = null;
        }
    }

    /**
     * Gets the short name of the referenced entity
     * @return A unique identifier for the entity
     */
    @Override
    public String getShortName() {
        if (shortName == null && entity != null && entity instanceof NamedEntity) {
            shortName = ((NamedEntity) entity).getShortName();
        }
        return shortName;
    }

    /**
     * Sets the long name of the referenced entity
     * @param name A long description of the entity
     */
    @Override
    public void setLongName(String name) {
        // Unlike the other setters, this accepts null and does not reset the entity, since the
        // long name is never used for lookup.
        longName = name;
    }

    /**
     * Gets the long name of the referenced entity
     * @return A long description of the entity
     */
    @Override
    public String getLongName() {
        if (longName == null && entity != null && entity instanceof NamedEntity) {
            longName = ((NamedEntity) entity).getLongName();
        }
        return longName;
    }

    @Override
    public Namespace getNamespace() {
        if (namespace == null) return null;
        return (Namespace) namespace.getObject();
    }

    @Override
    public void setNamespace(Namespace ns) {
        // The reference is created on first use and kept, so the namespace and its path share one
        // holder.
        if (namespace == null) {
            namespace = (NamespaceReferenceC) MessageFactory.newNamespaceReference();
        }
        namespace.setObject(ns);
    }

    @Override
    public String getNamespacePath() {
        if (namespace == null) return null;
        return namespace.getNamespacePath();
    }

    @Override
    public void setNamespacePath(String nsPath) {
        if (namespace == null) {
            namespace = (NamespaceReferenceC) MessageFactory.newNamespaceReference();
        }
        namespace.setNamespacePath(nsPath);
    }

    @Override
    public ObjectReference getNamespaceReference() {
        return namespace;
    }

    /**
     * Finds the entity referenced by this key instance.  For performance reasons, the
     * key information will be checked in the following order:
     * 1)  objectId
     * 2)  global unique identifier (guid)
     * 3)  short name
     * @return an Entity or null if the entity cannot be located
     */
    protected Entity findEntity() {
        if (getLog().isDebugEnabled()) {
            getLog().debug("EntityKeyC.findEntity()");
            getLog().debug("\toid = " + oid);
            getLog().debug("\tguid = " + guid);
            getLog().debug("\tclassName = " + className);
            getLog().debug("\tshortName = " + shortName);
            getLog().debug("\tnamespace = " + namespace);
            getLog().debug("\tentity = " + entity);
            getLog().debug("\tentityClass = " + entityClass);
            getLog().debug("\tstatus = " + ((status == null) ? "NULL" : status.toString()));
        }

        Entity result = null;
        // Without a class name no typed lookup is possible.
        if (className == null) {
            return null;
        }
        try {
            PersistenceFactory.newSession();
            // Only the first usable key is tried: oid, then guid, then short name. An oid of 0 or
            // less counts as unset.
            if (oid > 0L) {
                result = ReferenceDataCacheC.getInstance().getEntityByObjectId(oid, getEntityClass());
            }
             else if (guid != null) {
                result = ReferenceDataCacheC.getInstance().getEntityByGuid(guid, getEntityClass());
            }  else if (shortName != null && shortName.length() > 0) {
                result = ReferenceDataCacheC.getInstance().getEntityByShortName(shortName, getEntityClass(), getNamespace(), status);  
            }
            try {
                // When a guid is set, a cache manager result replaces anything found above; a null
                // result keeps it.
                if (guid != null) {
                    Entity cached = (Entity) CacheFactory.getCacheManager().get(guid);
                    if (cached != null) {
                        result = cached;
                    }
                }
            } catch (CacheException ce) {
            }
        }
        catch (Exception ex) {
            // Lookup failures are swallowed and produce null, logged only at info level.
            if (getLog().isInfoEnabled()) {
                getLog().info("EntityKeyC.findEntity(): exception when retrieving entity: "+ ex, ex);
            }
        }
        if (getLog().isDebugEnabled()) {
            getLog().debug("EntityKeyC.findEntity(): result = " + result);
        }
        return result;
    }

    protected Log getLog() {
        if (log == null) {
            log = LogFactory.getLog(this.getClass());
        }
        return log;
    }

    @Override
    public Collection getExternalSystemIds() {
        // Ids come from the entity when one can be resolved; ids added here are only seen while no
        // entity is available.
        if (getEntity() != null) {
            return getEntity().getExternalSystemIds();
        } else {
            return externalSystemIds;
        }
    }

    @Override
    public void addExternalSystemId(ExternalSystemId eid) {
        if (externalSystemIds == null) {
            externalSystemIds = new ArrayList(2);
        }
        externalSystemIds.add(eid);
    }

    /**
     * Transient, so added ids are lost on serialization and also cleared by resetTransients.
     */
    private transient Collection externalSystemIds;
    
}
