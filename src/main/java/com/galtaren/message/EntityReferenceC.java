package com.galtaren.message;

import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.CacheException;
import com.galtaren.persistence.CacheFactory;
import com.galtaren.persistence.DependentC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * Holds enough identity (oid, guid, class, short name, namespace or external ids) to find an
 * entity again after the transient entity is lost in serialization.
 */
public class EntityReferenceC extends DependentC implements EntityReference {
    private String guid = null;
    private long oid = 0;
    private String className = null;
    private String shortName = null;
    private String longName = null;
    /**
     * Defaults to true, so by default only the identifying fields travel and the entity must be
     * looked up again on the other side.
     */
    private boolean referenceOnly = true;

    private NamespaceReferenceC namespace;

    private boolean createIfNotFound = false;

    private Character status = null;

    private transient Entity entity = null;
    private transient Class entityClass;
    private static Log log = null;
    
    private transient Collection externalSystemIds;
    
    private transient String shortNamePath;
    
    /**
     * Maps an entity class to the ExternalSystemId subclass used to query its external ids; shared
     * by all instances and filled once.
     */
    static HashMap extSysIdClassMap = new HashMap();
    static boolean extSysIdClassMapInitialized = false;


    public EntityReferenceC() {
    }



    /* (non-Javadoc)
     * @see com.galtaren.persistence.DependentC#resetTransients()
     */
    public void resetTransients() {
        // Transient state is cleared so that everything here is rebuilt lazily from the persistent
        // identifying fields.
        super.resetTransients();
        entity = null;
        entityClass = null;
        externalSystemIds = null;
        status = null;
        shortNamePath = null;
    }

    private void initializeExtSysIdClassMap() {
        // Double-checked initialization: the unsynchronized test skips the lock once the map is
        // built, and the second test inside the lock stops two threads from both loading it.
        if(extSysIdClassMapInitialized)
            return;
        synchronized(extSysIdClassMap) {
            if(extSysIdClassMapInitialized)
                return;
            
            Properties properties = new Properties();
            String resourceName = "/com/galtaren/message/"
                + "EntityToExtSysIdMap.properties";
            try

            {
                properties.load(getClass().getResourceAsStream( resourceName ));
            }

            catch( Exception ex ) {
                getLog().error( "Could not load property file - " + resourceName );
                // The flag stays false on a load failure, so every later call tries again to load
                // the file.
                return;
            }

            for( Enumeration keyEnum = properties.keys();
                keyEnum.hasMoreElements(); ) {
                String entityClzStr = (String)keyEnum.nextElement();
    
                String extSysIdClzStr = (String)properties.get( entityClzStr );

                Class entityClz = null;
                Class extSysIdClz = null;
                try {
                    entityClz = Class.forName(entityClzStr);
                    extSysIdClz = Class.forName(extSysIdClzStr);
                }
                catch (ClassNotFoundException cnfe) {
                    getLog().error( "Cannot find class - " + cnfe.toString());
                    // A pair whose class cannot be loaded is skipped; the rest of the file is
                    // still mapped.
                    continue;
                }
                if ( null != entityClz && null != extSysIdClz) {
                    extSysIdClassMap.put(entityClz, extSysIdClz);
                }
            }
            extSysIdClassMapInitialized = true;
            getLog().info("Entity to ExternalSystemId map is " + extSysIdClassMap);
        }
    }
   
    /**
     * Returns the ExternalSystemId class mapped to the referenced entity class,
     * or ExternalSystemIdC if there is no mapping.
     */
    private Class getExternalSystemIdClass() {
        if (getClassName() == null || getClassName().length() == 0)
            return ExternalSystemIdC.class;
        Class clz;
        try {
            clz = Class.forName(getClassName());
        }
        catch (ClassNotFoundException cnfe) {
            return ExternalSystemIdC.class;
        }
        initializeExtSysIdClassMap();
        // The first key that is a superclass or interface of the referenced class wins, so with
        // overlapping keys the result depends on HashMap iteration order.
        for ( Iterator iter = extSysIdClassMap.keySet().iterator(); iter.hasNext(); ) {         
            Class keyClz = (Class)iter.next();
            if (keyClz.isAssignableFrom(clz)) {
                return (Class)extSysIdClassMap.get(keyClz);               
            }
        }
        return ExternalSystemIdC.class;
    }
    
    /**
     * Returns true if this reference is an object reference only.  This
     * means that when the object is serialized, that only this reference
     * will be serialized and not the whole object.
     */
    public boolean isReferenceOnly() {
        return referenceOnly;
    }

    /**
     * Sets whether or not this reference is a reference only.  If true,
     * sets the transient reference to null to prevent it from being
     * serialized.
     */
    public void setReferenceOnly( boolean flag ) {
        referenceOnly = flag;
        if (flag) {
            // Only the entity is cleared; the id, guid and names stay, so the entity can be found
            // again later.
            entity = null;
        }
    }

    /**
     * Provides access to a potentially serializable object.  This method should be used when
     * getting entity objects that are serialized with the message.  If the entity reference
     * is reference only, this method will return null even though the actual entity is assigned
     * via the setEntity() method.
     */
    public Object getSerializable() {
        if (isReferenceOnly())
            return null;
        // getObject() may run a lookup when the entity is not yet resolved.
        return getObject();
    }

    /**
     * Gets the entity, looking it up if it has not been resolved yet.
     */
    public Entity getEntity() {
        return (Entity)getObject();
    }

    /** Sets the entity object in the reference.  Also, sets the object id, guid,
     * and reference type fields for this reference.  If the passed in reference
     * only is set to true, the entity will be serialized as null, but getObjectId(),
     * getGuid(), and getEntityClass() will always return actual values.
     *
     * @param e is the entity
     */
    public void setEntity( Entity e ) {
        setObject(e);
    }

    /**
    * Gets whether to create entity if not found on dereference.
    */
    public boolean isCreateIfNotFound() {
        return createIfNotFound;
    }

    /**
    * Sets whether to create entity if not found on dereference.
    */
    public void setCreateIfNotFound( boolean flag ) {
        createIfNotFound = flag;
    }

    /**
     * Gets the entity object if it can be serialized.
     */
    public Entity getSerializableEntity() {
        return (Entity)getSerializable();
    }

    /**
     * Sets the serializable entity to e.
    * @param e
    */
    public void setSerializableEntity( Entity e ) {
        setEntity( e );
    }



    public char getStatus() {
        if (status == null) {
            if (getEntity() == null) {
                // With no explicit status and no entity found, the default is 'A'.
                return 'A';
            }
            return getEntity().getStatus();
        }
        return status.charValue();
    }

    public void setStatus(char value) {
        status = new Character( value );
    }


    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#setObject(java.lang.Object)
     */
    
    public void setObject( Object object ) {
        // Clearing leaves className and the namespace unchanged, so the type of the reference
        // survives.
        if (object == null) {
            entity = null;
            shortName = null;
            longName = null;
            oid = 0;
            guid = null;
            return;
        }
        entity = (Entity)object;
        className = entity.getClass().getName();
        entityClass = entity.getClass();
        oid = entity.getObjectID();
        guid = entity.getGUID();
        // Any status set explicitly earlier is dropped, so that getStatus() reads it from the new
        // entity.
        status = null;
        if (entity instanceof NamedEntity) {
          shortName = ((NamedEntity)entity).getShortName();
          longName = ((NamedEntity)entity).getLongName();
        }
        // This also resolves or creates the namespace reference, so getNamespacePath() matches the
        // entity.
        setNamespace(  entity.getNamespace() );
        
        shortNamePath = null;
        
    }



    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#getEntityClass()
     */
   
    public Class getEntityClass( ) {
        if (entityClass != null) {
            return entityClass;
        }
        if (entity != null) {
            entityClass = entity.getClass();
        }
        else if (className != null && className.length() > 0) {
            try {
                entityClass = Class.forName(className);
            }
            catch (ClassNotFoundException cnfe) {
                // The class is not cached on failure, so each call tries Class.forName again.
                return null;
            }
        }
        return entityClass;
    }



    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#getObject()
     */
    
    public Object getObject() {
        
        if (entity == null) {
            // Look up the entity; if none is found and createIfNotFound
            // is set, create a new empty entity of the referenced class.
            entity = findEntity();
            if ((entity == null) && (isCreateIfNotFound())
                && (getEntityClass() != null) ) {
                entity = createEntity();
            }
            if (entity != null) {
                // setObject copies the id, guid, names and namespace from the found entity into
                // this reference.
                setObject( entity );
            }
        }
        return entity;
    }


    protected Entity createEntity() {
        Entity e = null;
        try {
            // Requires a public no-argument constructor; on any failure the error is logged and
            // null is returned.
            e = (Entity)getEntityClass().newInstance();
            if (e instanceof NamedEntity) {
                NamedEntity ne = (NamedEntity)e;
                ne.setShortName( shortName );
                ne.setLongName( longName );
            }
        }
        catch (Exception ex) {
            getLog().error("Cannot create instance of " +getEntityClass(),ex);
        }
        return e;
    }


    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#getGuid()
     */
    
    public String getGuid() {
        if (guid == null && entity != null)
            guid = entity.getGUID();
        return guid;
    }



    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#setGuid(java.lang.String)
     */
    
    public void setGuid( String guid ) {
        if (guid == null)
            return;
        // Only a real change clears the other keys; for example, setting the same guid twice keeps
        // the oid and entity.
        if (!guid.equals( getGuid() )) {
            this.guid = guid;
            // The oid and short name are cleared because findEntity tries oid first, then guid,
            // then short name, so leftover values would win over the new guid.
            this.oid = 0;
            this.shortName = null;
            this.entity = null;
        }
    }

    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#getObjectId()
     */
    
    public long getObjectId() {
        // Zero means "no id"; the value is filled in from the entity when one is held.
        if (oid == 0 && entity != null)
            oid = entity.getObjectID();
         return oid;
    }



    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#setObjectId(long)
     */
    
    public void setObjectId( long id ) {
        // Zero is the "no id" value, so it cannot be used to clear an id; setObject(null) does
        // that.
        if (id == 0)
            return;
        if (getObjectId() != id) {
            oid = id;
            guid = null;
            shortName = null;
            entity = null;
        }
    }

    /**
     * Same as getObjectId().
     */
    
    public long getObjectID() {
        return getObjectId();
    }

    /**
     * Same as setObjectId(long).
     */
    
    public void setObjectID( long id ) {
        setObjectId( id );
    }

    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#setClassName(java.lang.String)
     */
    
    public void setClassName( String name ) {
        if (name == null)
            return;
        if (!name.equals( getClassName() )) {
            className = name;
            entity = null;
            entityClass = null;
        }
    }



    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#getClassName()
     */
    
    public String getClassName() {
        if (className == null && entity != null)
            className = entity.getClass().getName();
        return className;
    }



    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#setShortName(java.lang.String)
     */
    
    public void setShortName( String name ) {
        if (name == null)
            return;
        if (!name.equals( getShortName() )) {
            shortName = name;
            // The oid and guid are cleared so that findEntity, which tries them first, falls
            // through to the short-name lookup.
            oid = 0;
            guid = null;
            entity = null;
        }
    }



    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#getShortName()
     */
    
    public String getShortName() {
        if ((shortName == null) && (entity != null)
            && (entity instanceof NamedEntity)) {
          shortName = ((NamedEntity)entity).getShortName();
        }
        return shortName;
    }



    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#setLongName(java.lang.String)
     */
    
    public void setLongName( String name ) {
        // Unlike the other setters, this leaves the entity and the keys unchanged; findEntity does
        // not use the long name.
        longName = name;
    }



    /* (non-Javadoc)
     * @see com.galtaren.message.ObjectReference#getLongName()
     */
    
    public String getLongName() {
        if ((longName == null) && (entity != null)
          && (entity instanceof NamedEntity)) {
          longName =  ((NamedEntity)entity).getLongName();
        }
        return longName;
    }
    

    public Namespace getNamespace() {
      return (namespace == null) ? null : (Namespace)namespace.getObject();
    }
    
    public void setNamespace(Namespace ns) {
        if ( namespace == null )
            namespace = (NamespaceReferenceC)MessageFactory.newNamespaceReference();
        namespace.setObject(ns);
    }
    
    public String getNamespacePath() {
        return (namespace == null) ? null : namespace.getNamespacePath();
    }
    
    public void setNamespacePath(String nsPath) {
        if ( namespace == null )
            namespace = (NamespaceReferenceC)MessageFactory.newNamespaceReference();
        namespace.setNamespacePath(nsPath);
    }
    
    /**
     * Returns the namespace path and short name joined by '.', or just the
     * short name if there is no namespace path.
     */
    public String getShortNamePath() {
        // The result is cached and never reset when the names change later, except by setObject
        // and resetTransients.
        if ( shortNamePath == null && getShortName() != null ) {
            StringBuilder sb = new StringBuilder(32);
            if ( getNamespacePath() != null ) {
                sb.append(getNamespacePath());
                sb.append('.');
                sb.append(getShortName());
                shortNamePath = sb.toString();
            } 
            else shortNamePath = getShortName();
        } 
        
        return shortNamePath;
    }
    
    /**
    * @param path
    */
    public void setShortNamePath(String path) {
        // For example "A.B.fx" gives short name "fx" and namespace path "A.B"; "fx" gives
        // lastPeriod -1 and only a short name.
        int lastPeriod = path.lastIndexOf('.');
        setShortName( path.substring(lastPeriod + 1) );
        // A leading '.' (lastPeriod 0) sets only the short name and leaves the namespace path
        // alone.
        if ( lastPeriod > 0 )
            setNamespacePath(path.substring(0, lastPeriod) );
    }
    
    
    
    public ObjectReference getNamespaceReference() {
        return namespace;        
    }






    protected Entity findEntity() {
        if (getLog().isDebugEnabled()) {
            getLog().debug( "EntityReferenceC.findEntity()" );
            getLog().debug( "\toid = " + oid );
            getLog().debug( "\tguid = " + guid );
            getLog().debug( "\tclassName = " + className );
            getLog().debug( "\tshortName = " + shortName );
            getLog().debug( "\tnamespace = " + (namespace==null?"NULL":namespace.getNamespacePath()) );
            getLog().debug( "\tentity = " + entity );
            getLog().debug( "\tentityClass = " + entityClass );
            getLog().debug( "\tstatus = " + (status==null?"NULL":status.toString()) );
        }

        Entity result = null;

        // Without a class name no lookup is possible, even if an oid or guid is present.
        if (className == null ) {
            return null;
        }

        try {
            Session session = PersistenceFactory.newSession();
            // Keys are tried in priority order oid, guid, short name, external ids; only the first
            // key present is used, even if it finds nothing.
            if ( oid > 0 ) {
                result = ReferenceDataCacheC.getInstance()
                  .getEntityByObjectId( oid, getEntityClass() );
            } else if ( guid != null ) {
              // This uses the static field directly, so it relies on getLog() having already set
              // it, which the debug check above does.
              log.debug(" check by guid (entity cache lookup)");
              // The general cache is checked first; the reference-data cache is the fallback.
              result = getCacheEntityByGuid(guid);
              if (null == result) {
                result = ReferenceDataCacheC.getInstance()
                  .getEntityByGuid( guid, getEntityClass() );
              }
            } else if ( shortName != null && shortName.length() > 0) {
                result = ReferenceDataCacheC.getInstance().getEntityByShortName( shortName,
                    getEntityClass(),
                    getNamespace(),
                    status );
            } else if ( null != externalSystemIds && 
                externalSystemIds.size() > 0) {
                //1. Use the first ext sys id that is passed through the entity ref message to find the entity.
                //2. Find the externalSystemId object from the database based on the ext sys id in the message.
                //3. Find the entity which owns the ext sys id found in the previous step.
               
                ExternalSystem extSys = null;
                Iterator iter = externalSystemIds.iterator();
                if (iter.hasNext()) {
                    ExternalSystemId extSysId = (ExternalSystemId)iter.next();                    
                    extSys = extSysId.getExternalSystem();
                    // Only the first external id is used, and only when its external system has a
                    // persisted id above zero.
                    if (extSys != null && extSys.getObjectID() > 0 ) {
                        getLog().debug(" check by ext sys id");
                        ExpressionBuilder eb = new ExpressionBuilder();
     
                        Expression expr1 = eb.get( "name" ).equal( extSysId.getName() );
                        Expression expr2 = eb.get("externalSystem").equal(
                                                             extSysId.getExternalSystem() );
                        ReadAllQuery raq = new ReadAllQuery();
                        raq.setReferenceClass( getExternalSystemIdClass() );
                        raq.setSelectionCriteria( expr1.and( expr2 ) );                        
                        log.debug("EntityReferenceC.findEntity start ext sys id query");
                        Vector entities = (Vector)session.executeQuery( raq );
                        log.debug("EntityReferenceC.findEntity stop  ext sys id query");
                        if ( entities.size() > 0 ) {
                            // If several ids match, the first row returned is used.
                            extSysId = (ExternalSystemId)entities.elementAt( 0 );
                            result = extSysId.getOwner();
                        }
                    }                       
                }                
            }    
        } catch (Exception ex) {
            // Any lookup failure is logged and treated as "not found", so getObject() may then
            // create an entity if createIfNotFound is set.
            if (getLog().isInfoEnabled())
            getLog().info("EntityReferenceC.findEntity(): exception when retrieving entity: "+ex,ex);
        }
        if (getLog().isDebugEnabled())
            getLog().debug("EntityReferenceC.findEntity(): result = "+result);
        return result;
    }



    /**
     * Returns the logger, created lazily.
     */
    protected Log getLog() {
        if (log == null)
            log = LogFactory.getLog( getClass() );
        return log;
    }


    /* (non-Javadoc)
     * @see com.galtaren.message.EntityReference#getExternalSystemIds()
     */
    
    public Collection getExternalSystemIds() {
       // Once an entity resolves, its own ids are returned instead of any added here, and this
       // call may run a lookup.
       if (getEntity() != null)
         return getEntity().getExternalSystemIds();
       return externalSystemIds;
    }


    /* (non-Javadoc)
     * @see com.galtaren.message.EntityReference#addExternalSystemId(com.galtaren.persistence.ExternalSystemId)
     */
    
    public void addExternalSystemId(ExternalSystemId eid) {
        if (externalSystemIds == null)
            externalSystemIds = new ArrayList(2);
        externalSystemIds.add(eid);
    }

    /**
     * Returns the object id as a string, or the guid if there is no object id.
     */
    public String getReferenceId() {
        if ( getObjectId() == 0 )
            return getGuid();
        return Long.toString( getObjectId() );
    }

    /**
     * Sets the guid if the id starts with 'G', otherwise parses it as an object id.
     */
    public void setReferenceId(String id) {
        if ( id != null ) {
            // An empty string throws StringIndexOutOfBoundsException here rather than being
            // ignored.
            if ( id.charAt(0) == 'G' )
                setGuid(id);
            else try {
                setObjectId( Long.parseLong(id) );
            } catch ( NumberFormatException ne ) {
                getLog().error("EntityReference -- invalid objectId: " + id );
            }
        }
    }
    
    protected Entity getCacheEntityByGuid(String guid) {
      try {
        // DealingPrice objects are looked up in their own cache, not the general cache manager.
        if(DealingPrice.class.getName().equals(getClassName())) {
          return CacheFactory.getDealingPrice(guid);
        }
        Object obj = CacheFactory.getCacheManager().get(guid);
        // A cache entry under this guid that is not an Entity is treated as a miss.
        if (!(obj instanceof Entity)) return null;
        return (Entity) obj;
      }
      catch (CacheException ce) {
        return null;
      }
    }
}
