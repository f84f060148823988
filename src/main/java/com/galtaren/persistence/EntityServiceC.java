package com.galtaren.persistence;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.jmsx.MessageDescriptor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.configuration.EntityServiceConfigurationFactory;
import com.galtaren.persistence.configuration.EntityServiceConfigurationMBean;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.session.ServiceSubscriptionC;
import com.galtaren.user.User;
import com.galtaren.workflow.NamedWorkflowState;
import com.galtaren.workflow.WorkflowStateMap;
import com.galtaren.workgroup.WorkGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;

public class EntityServiceC implements EntityService {
    
    public static final String USER_OBJECTID = "UserObjectId";
    public static final String USER_GUID = "UserGuid";
    public static final String USER_ORG_ID = "UserOrganizationId";
    
    public static final String ENTITY_OBJECT_ID = "EntityObjectId";
    public static final String ENTITY_GUID = "EntityGuid";
    public static final String ENTITY_NAMESPACE = "EntityNamespace";
    public static final String ENTITY_CLASS_NAME = "EntityClassname";
    public static final String ENTITY_VERSION_ID = "EntityVersionId";
    
    public static final String WORKFLOW_STATE_PROPERTY = "WorkflowStateProperty";
    public static final String WORKFLOW_STATE_STATE = "WorkflowStateState";
    public static final String WORKFLOW_STATE_LAST_STATE = "WorkflowStateLastState";
    
    public static final String WORKGROUP_ID = "WorkgroupId";
    
    public static final String TOPIC = "topic";
    public static final String EVENT = "event";
    
    public static final String REFERENCE_DATA_UPDATE_NOTIFIER_THREAD = "RefDataUpdateNotifierThread";
    
    protected Log log = LogFactory.getLog (getClass ());
    protected static Log slog = LogFactory.getLog(EntityServiceC.class);   
    protected static EntityServiceConfigurationMBean entityServiceConfig = EntityServiceConfigurationFactory.getEntityServiceConfigurationMBean();
  
    protected transient Boolean commitToDB = null;
    
    protected static List<EntityUpdateHandler> entityUpdateHandlers = new ArrayList<EntityUpdateHandler>();
    protected static final ConcurrentMap<Class, Collection<EntityUpdateHandler>> entityUpdateHandlerMap = new ConcurrentHashMap<Class, Collection<EntityUpdateHandler>>();
    protected static ReferenceDataEntityUpdateNotificationTaskC referenceDataUpdateNotificationTask;
    private static Thread referenceDataUpdateNotificationThread = null;
    private static boolean referenceDataUpdateNotificationInitialized = false;
    
    /** Creates a new instance of EntityServiceC */
    public EntityServiceC () {}
    
    /**
     *
     * @param factoryClass a <code>String</code> containing the name of the
     * Class for the factory from which to request the new instance.
     * @param method a <code>String</code> containing the name of the
     * factory method to invoke to create the new instance
     *
     * @return The newly constructed object.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     */
    public Object createObject (String factoryClass, String method)
    throws IdcException {
        if (log.isDebugEnabled ()) {
            log.debug ("EntityService: createObject(" +
            factoryClass +
            ',' +
            method +
            ')');
        }
        
        try{
            Class cls = Class.forName (factoryClass);
            Method m = cls.getMethod (method);
            
            Object result = m.invoke (null);
            return result;
        }
        catch (ClassNotFoundException cnfe) {
            throw new IdcIllegalArgumentException ("EntityService.createObject(): error when creating entity using the factory class " +
            factoryClass + " and factory method " + method +
            " - class not found: " + cnfe);
        }
        catch (NoSuchMethodException mnfe) {
            throw new IdcIllegalArgumentException ("EntityService.createObject(): error when creating entity using the factory class "+
            factoryClass + " and factory method " + method +
            " - method not found: " + mnfe);
        }
        catch (IllegalAccessException iae) {
            throw new IdcIllegalArgumentException ("EntityService.createObject(): error when creating entity using the factory class "+
            factoryClass + " and factory method " + method +
            " - cannot access class or method: " + iae);
        }
        catch (InvocationTargetException ie) {
            throw new IdcIllegalArgumentException ("EntityService.createObject(): error when creating entity using the factory class "+
            factoryClass + " and factory method " + method + " - error when invoking method: " + ie);
        }
    }
    
    /**
     * Asks the UnitOfWork of the current transaction to register the given entity
     * as a New Entity. This is only used for new Entities. If no transaction is
     * active, a new one is started and committed.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity The Entity that is being associated with the UnitOfWork.
     */
    public void insertObject (Entity entity)
    throws IdcException {
        if (log.isDebugEnabled ()) {
            log.debug ("EntityService: insertObject(" + entity + ')');
        }
        
        // An object ID of 0 marks a new entity; any other ID is rejected so that inserts and
        // updates never mix.
        if (entity.getObjectID() != 0) {
            throw new IdcIllegalArgumentException (
            "EntityService.registerNewObject(): entity is not new" + " - objectID = " + entity.getObjectID());
        }
        
        IdcTransaction xact = IdcSessionManager.getInstance ().getTransaction ();
        
        // The pattern shared by the write methods: use the caller's transaction when there is one,
        // and commit only a transaction opened here. The caller's transaction is left for the
        // caller to commit.
        boolean newXact = xact == null;
        if (newXact) {
            xact = IdcSessionManager.getInstance ().newTransaction ();
        }
        
        // Dependent entities are not registered with the unit of work; they are written through
        // their owning entity. For them, with no open transaction, the transaction opened here
        // commits nothing of theirs.
        if(!(entity instanceof Dependent)){
            xact.getUOW ().registerObject (entity);
        }
        
        if (newXact) {
            xact.commit();
        }
    }
    
    /**
     * Asks the UnitOfWork of the current transaction to register the given entity
     * as a Dirty Entity, one that has been modified. This is only used for existing
     * Entities. If no transaction is active, a new one is started and committed.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity The Entity that is being associated with the UnitOfWork.
     */
    public void updateObject (Entity entity)
    throws IdcException {
        if (log.isDebugEnabled ()) {
            log.debug ("EntityService: updateObject(" + entity + ')');
        }
        
        // The opposite rule to insertObject: an ID of 0 means the entity was never stored and
        // cannot be registered as modified.
        if (entity.getObjectID() == 0) {
            throw new IdcIllegalArgumentException (
            "EntityService.registerObject(): entity is new" + " - objectID = " + entity.getObjectID());
        }
        
        IdcTransaction xact = IdcSessionManager.getInstance ().getTransaction ();
        
        boolean newXact = xact == null;
        if (newXact) {
            xact = IdcSessionManager.getInstance ().newTransaction ();
        }
        
        if(!(entity instanceof Dependent)){
            xact.getUOW ().registerObject (entity);
        }
        
        if (newXact) {
            xact.commit();
        }
    }
    
    /**
     * Reads a an Entity of the given class and oid.
     *
     * @param aClass The class used to identify the Entity.
     * @param oid An identifier for the object.
     */
    public Object readObject (Class aClass, long oid)
    throws IdcException {
        if (log.isDebugEnabled ()) {
            log.debug ("EntityService: readObject(" +
            aClass.getName () +
            ',' + oid +
            ')');
        }
        
        // Find the entity by its oid
        Object result = null;
        // Every failure, not only a missing object, turns into a null return, so null does not
        // tell "not found" apart from a query error.
        try{
            result = QueryFactory.getQueryService().find (aClass, oid);
        }
        catch(IdcNoSuchObjectException e){
            // do nothing, null will be returned
        }
        catch(Exception ex){
            // do nothing, null will be returned
        }
        return result;
    }
    
    /**
     * Reads a an Entity of the given class and shortname.
     *
     * @param aClass The class used to identify the Entity.
     * @param shortName The short name of the object.
     */
    public Object readObject (Class aClass, String shortName)
    throws IdcException {
        if (log.isDebugEnabled ()) {
            log.debug ("EntityService: readObject(" +
            aClass.getName () +
            ',' + shortName +
            ')');
        }
        
        // Find the entity by its short name
        Object result = null;
        try{
            result = QueryFactory.getQueryService().find (aClass, shortName);
        }
        catch(IdcNoSuchObjectException e){
            // do nothing, null will be returned
        }
        catch(Exception ex){
            // do nothing, null will be returned
        }
        return result;
    }
    
    /**
     * Deletes Entity of the given class and oid.
     *
     * @param aClass The class used to identify the Entity.
     * @param oid An identifier for the object.
     */
    public void deleteObject (Class aClass, long oid)
    throws IdcException {
        if (log.isDebugEnabled ()) {
            log.debug ("EntityService: readObject(" +
            aClass.getName () +
            ',' + oid +
            ')');
        }
        
        // Lookup and delete errors, including errors from deleteObject(Entity) such as a
        // failed commit, are passed to the caller.
        try{
            // Find the entity by its oid
            Entity result = QueryFactory.getQueryService().find (aClass, oid);
            if(result != null){
                // Found so delete it
                deleteObject(result);
            }
        } 
        catch(IdcNoSuchObjectException e){
            // do nothing - trying to delete an entity that does not exist is not an error.
        }
        catch(IdcException ex){
            throw ex;
        }
        catch(Exception ex){
            throw new IdcException(ex);
        }
    }
    
    /**
     * Deletes Entity of the given class and shortname.
     *
     * @param aClass The class used to identify the Entity.
     * @param shortName The short name of the object.
     */
    public void deleteObject (Class aClass, String shortName)
    throws IdcException {
        if (log.isDebugEnabled ()) {
            log.debug ("EntityService: readObject(" +
            aClass.getName () +
            ',' + shortName +
            ')');
        }
        
        try{
            // Find the entity by its short name
            Entity result = (Entity)QueryFactory.getQueryService().find (aClass, shortName);
            if(result != null){
                // Found so delete it
                deleteObject(result);
            }
        } 
        catch(IdcNoSuchObjectException e){
            // do nothing - trying to delete an entity that does not exist is not an error.
        }
        catch(IdcException ex){
            throw ex;
        }
        catch(Exception ex){
            throw new IdcException(ex);
        }
    }
    
    /**
     * Registers the object against the unit of work and will then cause the object to be deleted upon
     * transaction commit.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity the Entity to delete
     */
    public void deleteObject (Entity entity)
    throws IdcException {
        if (log.isDebugEnabled ()) {
            log.debug ("EntityService: deleteObject(" + entity + ')');
        }
        
        IdcTransaction xact = IdcSessionManager.getInstance ().getTransaction ();
        
        boolean newXact = xact == null;
        if (newXact) {
            xact = IdcSessionManager.getInstance ().newTransaction ();
        }
        
        // Register the given object as to be deleted upon commit
        xact.getUOW ().deleteObject (entity);
        
        if (newXact) {
            xact.commit();
        }
    }
    
    /**
     * Registers the objects against the unit of work and will then cause the objects to be deleted upon
     * transaction commit.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entities java.util.Collection
     */
    public void deleteObjects (Collection entities)
    throws IdcException {
        if (log.isDebugEnabled ()) {
            log.debug ("EntityService: deleteObjects(" + entities + ')');
        }
        
        IdcTransaction xact = IdcSessionManager.getInstance ().getTransaction ();
        
        boolean newXact = xact == null;
        if (newXact) {
            xact = IdcSessionManager.getInstance ().newTransaction ();
        }
        
        // Register the given collection of objects as objects to be deleted upon commit
        xact.getUOW ().deleteAllObjects (new Vector (entities));
        
        if (newXact) {
            xact.commit();
        }
    }
    
    /**
     * Sets the status for the given entities.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entities a <code>Collection</code> of Entities whose status will be set.
     * @param status a <code>Character</code> of the new status to be set.
     */
    public void setStatus (Collection entities, Character status)
    throws IdcException {
        if (log.isDebugEnabled ()) {
            log.debug ("EntityService: setStatus(" + status + ')');
        }
        
        IdcTransaction xact = IdcSessionManager.getInstance ().getTransaction ();
        
        boolean newXact = xact == null;
        if (newXact) {
            xact = IdcSessionManager.getInstance ().newTransaction ();
        }
        
        // Status is set on the registered working copy, not on the caller's object, so the
        // caller's instance keeps its old status unless it is a Dependent. A missing object ends
        // the loop early: entities already handled keep the new status and later ones are skipped,
        // yet the commit still runs.
        try {
            Entity entity;
            Entity registeredEntity;
            Iterator iterator = entities.iterator ();
            while (iterator.hasNext ()) {
                entity = ((Entity) iterator.next ());
                
                // Dependents are not registered with the unit of work; their status is set directly.
                registeredEntity = (entity instanceof Dependent)
                ? entity
                : (Entity) xact.getUOW ().registerObject (entity);
                
                registeredEntity.setStatus (status);
            }
        }
        catch (IdcNoSuchObjectException exc) {
            // ignored
        }
        
        if (newXact) {
            xact.commit();
        }
    }
    
    /**
     * Sets the status for the given Entity.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity the Entity whose status will be set.
     * @param status a <code>Character</code> of the new status to be set.
     */
    public void setStatus (Entity entity, Character status)
    throws IdcException {
        if (log.isDebugEnabled ()) {
            log.debug ("EntityService: setStatus(" + status + ')');
        }
        
        IdcTransaction xact = IdcSessionManager.getInstance ().getTransaction ();
        
        boolean newXact = xact == null;
        if (newXact) {
            xact = IdcSessionManager.getInstance ().newTransaction ();
        }
        
        try {
            // Dependents are not registered with the unit of work; their status is set directly.
            Entity registeredEntity = (entity instanceof Dependent)
            ? entity
            : (Entity) xact.getUOW ().registerObject (entity);
            
            registeredEntity.setStatus (status);
        }
        catch (IdcNoSuchObjectException exc) {
            // ignored
        }
        
        if (newXact) {
            xact.commit();
        }
    }
    
    /**
     * Creates a clone from the given entity.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity a <code>Entity</code> that will be cloned.
     */
    public Entity cloneObject (Entity entity)
    throws IdcException {
        return cloneObject (entity, false, false);
    }
    
    /**
     * Creates a clone from the given entity using the Unit Of Work of the current transaction.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity a <code>Entity</code> that will be cloned.
     * @param doRegister flag to indicate whether to register the clone with the UnitOfWork
     * or not
     */
    public Entity cloneObject (Entity entity, boolean doRegister)
    throws IdcException {
        // Clone the given Entity without resetting its Namespace.
        return EntityFactory.newEntity (getTransaction ().getUOW (), entity, doRegister, false);
    }
    
    /**
     * Creates a clone from the given entity using the Unit Of Work of the current transaction.
     * A null flag is treated as false.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity a <code>Entity</code> that will be cloned.
     * @param doRegister flag to indicate whether to register the clone with the UnitOfWork
     * or not
     */
    public Entity cloneObject (Entity entity, Boolean doRegister)
    throws IdcException {
        return cloneObject (entity, doRegister == null ? false : doRegister.booleanValue ());
    }
    
    /**
     * Creates a clone from the given Entity using the Unit Of Work of the current transaction,
     * optionally resetting all Namespaces to the default.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity a <code>Entity</code> that will be cloned.
     * @param doRegister flag to indicate whether to register the clone with the UnitOfWork
     * or not
     * @param resetNamespace flag to indicate whether to reset all Namespaces or not.
     */
    public Entity cloneObject (Entity entity, boolean doRegister, boolean resetNamespace)
    throws IdcException {
        return EntityFactory.newEntity (getTransaction ().getUOW (), entity, doRegister, resetNamespace);
    }
    
    /**
     * Creates a clone from the given Entity using the Unit Of Work of the current transaction,
     * optionally resetting all Namespaces to the default. Null flags are treated as false.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity a <code>Entity</code> that will be cloned.
     * @param doRegister flag to indicate whether to register the clone with the UnitOfWork
     * or not
     * @param resetNamespace flag to indicate whether to reset all Namespaces or not.
     */
    public Entity cloneObject (Entity entity, Boolean doRegister, Boolean resetNamespace)
    throws IdcException {
        return cloneObject (
        entity,
        doRegister == null ? false : doRegister.booleanValue (),
        resetNamespace == null ? false : resetNamespace.booleanValue ());
    }
    
    /**
     * Creates a clone from the given Entity using the Unit Of Work of the current transaction,
     * with the provided Namespace.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity a <code>Entity</code> that will be cloned.
     * @param doRegister flag to indicate whether to register the clone with the UnitOfWork or not
     * @param newNamespace the Namespace to set on the clone.
     */
    public Entity cloneObject (Entity entity, boolean doRegister, Namespace newNamespace)
    throws IdcException {
        return EntityFactory.newEntity (getTransaction ().getUOW (), entity, doRegister, newNamespace);
    }

    /**
     * Creates a clone from the given Entity using the Unit Of Work of the current transaction,
     * with the provided Namespace. A null flag is treated as false.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity a <code>Entity</code> that will be cloned.
     * @param doRegister flag to indicate whether to register the clone with the UnitOfWork or not
     * @param newNamespace the Namespace to set on the clone.
     */
    public Entity cloneObject (Entity entity, Boolean doRegister, Namespace newNamespace)
    throws IdcException {
        return cloneObject (entity, doRegister == null ? false : doRegister.booleanValue (), newNamespace);
    }

    /**
     * Creates a clone from the given entity.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity a <code>Entity</code> that will be cloned.
     */
    public Entity cloneObjectNewSession (Entity entity)
    throws IdcException {
        
        // The NewSession variants build the clone without a unit of work from the current
        // transaction.
        return EntityFactory.newEntity (entity);
        
    }
    
    /**
     * Creates a clone from the given entity, optionally resetting all Namespaces to the default.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity a <code>Entity</code> that will be cloned.
     * @param resetNamespace flag to indicate whether to reset all Namespaces or not.
     */
    public Entity cloneObjectNewSession (Entity entity, boolean resetNamespace)
    throws IdcException {
        return EntityFactory.newEntity (entity, resetNamespace);
    }
    
    /**
     * Creates a clone from the given Entity, optionally resetting all Namespaces to the default.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity a <code>Entity</code> that will be cloned.
     * @param resetNamespace flag to indicate whether to reset all Namespaces or not.
     */
    public Entity cloneObjectNewSession (Entity entity, Boolean resetNamespace)
    throws IdcException {
        // Unlike the other Boolean overloads, a null flag here is not mapped to false and unboxing
        // throws NullPointerException.
        return EntityFactory.newEntity (entity, resetNamespace.booleanValue ());
    }
    
    /**
     * Creates a clone from the given Entity with the provided Namespace.
     *
     * @exception com.galtaren.exception.IdcIllegalArgumentException
     *
     * @param entity a <code>Entity</code> that will be cloned.
     * @param newNamespace the Namespace to set on the clone.
     */
    public Entity cloneObjectNewSession (Entity entity, Namespace newNamespace)
    throws IdcException {
        return EntityFactory.newEntity (entity, newNamespace);
    }
    
    /**
     * Returns the MetaData object associated with the given Entity
     *
     * @param entity the Entity to look up
     * @return the MetaData found, or null
     */
    public MetaData findMetaData (Entity entity)
    throws IdcException {
        return findMetaData (entity.getClass ());
    }
    
    /**
     * Returns the MetaData object associated with the given Entity class
     *
     * @param entityClass the class to look up
     * @return the MetaData found, or null
     */
    public MetaData findMetaData (Class entityClass)
    throws IdcException {
        // Walks up the type hierarchy until a MetaData row matches a type name, and returns null
        // when the walk runs out. For a concrete class the first declared interface is used as the
        // key, not the class name, so the declaration order of interfaces decides the lookup.
        MetaData result = null;
        
        while (entityClass != null) {
            // Check to see if the class implements interfaces. If it does,
            // the 1st one is expected to be the interface defining the
            // entity. Use that when looking up the meta data.
            String interfaceName;
            if (entityClass.isInterface ()) {
                interfaceName = entityClass.getName ();
            }
            else if (entityClass.getInterfaces ().length > 0) {
                // The 1st interface is taken as a convention.
                interfaceName = entityClass.getInterfaces ()[0].getName ();
            }
            else {
                interfaceName = entityClass.getName ();
            }
            
            if (log.isDebugEnabled ()) {
                log.debug ("EntityService: search for meta data for interface name: " + interfaceName);
            }
            
            ReadObjectQuery aQuery = new ReadObjectQuery ();
            aQuery.setReferenceClass (MetaData.class);
            
            ExpressionBuilder eb = new ExpressionBuilder ();
            Expression expr = eb.get ("interfaceName").equal (interfaceName);
            aQuery.setSelectionCriteria (expr);
            
            //If a meta-data does not exist for this class, go to the super cls.
            try {
                // A successful find ends the walk; only IdcNoSuchObjectException moves it on, so
                // any other exception from the query service reaches the caller.
                result = (MetaData)QueryFactory.getQueryService().find (aQuery, 'A');
                break;
            }
            catch (IdcNoSuchObjectException ex) {
                if (log.isDebugEnabled ()) {
                    log.debug ("EntityService: No meta data found for " + entityClass);
                }
                
                // If the entity class is not an interface, go to the super cls.
                if (!entityClass.isInterface ()) {
                    // For a class the walk goes to the superclass, which becomes null above Object
                    // and ends the loop. A matched interface at this level is not retried with the
                    // superclass name.
                    entityClass = entityClass.getSuperclass ();
                }
                // If the entity class is an interface, check to see if there are super interfaces
                else if (entityClass.getInterfaces ().length > 0) {
                    // Interfaces are followed through their first super-interface only, so
                    // metadata keyed on a second parent interface is never found.
                    entityClass = entityClass.getInterfaces ()[0];
                }
                else {
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Method returns a ServiceSubscription object that can be used to
     * receive business events for the given Entity, selected by its GUID.
     *
     * @param entity the filter for the subscription.
     * @param responseHandler the handler to handle responses in the
     * receiving thread.
     *
     * @return ServiceSubscription
     */
    public ServiceSubscription createServiceSubscription (Entity entity, MessageHandler responseHandler) {
        // The JMS selector matches on the entity GUID property. For a GUID of G1 it reads
        // EntityGuid='G1'.
        String selectorString =
        new StringBuilder (50).append (ENTITY_GUID).append ("='").append (entity.getGUID ()).append ('\'').toString ();
        
        ServiceSubscription subscr = new ServiceSubscriptionC (getJMSDestination (), selectorString, responseHandler);
        
        return subscr;
    }
    
    /**
     * Sends the given business event associated with an Entity.
     *
     * @param wfMsg the business event containing the Entity and defining
     * what workflow event has occurred.
     * @param jmsProperties the properties to be sent along with the business event.
     *
     */
    public void update (WorkflowMessage wfMsg, Map jmsProperties)
    throws IdcException {
        try {
            if (jmsProperties == null) {
                jmsProperties = new HashMap ();
            }
            
            String topic = wfMsg.getTopic ();
            String event = wfMsg.getEventName ();
            
            // Topic and event from the message fill only keys the caller left unset, so
            // caller-supplied values win. A caller-supplied map is modified in place.
            if (topic != null && !jmsProperties.containsKey (TOPIC)) {
                jmsProperties.put (TOPIC, topic);
            }
            
            if (event != null && !jmsProperties.containsKey (EVENT)) {
                jmsProperties.put (EVENT, event);
            }
            
            BusinessEventsManager.getInstance ().update (
            getJMSDestination (),
            wfMsg,
            jmsProperties,
            2,
            null,
            null);
        }
        catch (Exception e) {
            log.error ("EntityService: exception during update", e);
            throw new IdcException (e);
        }
    }
    
    /**
     * Method sends a business event message.
     *
     * @param topic a <code>String</code> that is the topic of the business event.
     * @param event a <code>String</code> that is the event name of the business event.
     * @param entity the Entity associated with the business event.
     * @param workflowStateProp the <code>String</code> that is the name of the property
     * holding the workflow state of the Entity. Workflow properties will only be set if
     * the value of the workflow state property is not null.
     * @param user the User that is associated with the business event.
     * @param workgroup the workgroup related to the entity and the user
     * @param workflowParams a <code>Map</code> of additional parameters to be set
     * in the business event.
     * @param jmsProps a <code>Map</code> of additional JMS properties.
     */
    public void update (
        String topic,
        String event,
        Entity entity,
        String workflowStateProp,
        User user,
        WorkGroup workgroup,
        Map workflowParams,
        Map jmsProps)
        throws IdcException {
        if (log.isDebugEnabled ()) {
            log.debug (
                "EntityService: update: topic=" +
                topic +
                " event=" +
                event +
                " entity=" +
                entity +
                " wkflwStateProp=" +
                workflowStateProp);
        }
        
        try {
            if (jmsProps == null) {
                jmsProps = new HashMap ();
            }
            
            if (workflowParams == null) {
                workflowParams = new HashMap ();
            }
            
            // A fresh map is built rather than reusing jmsProps, so the caller's map is never
            // modified. Caller entries are copied after the builder's entries and overwrite them,
            // including topic and event.
            HashMap jmsProperties = new HashMap ();
            
            MessageDescriptor md;
            WorkflowMessage wkflwMsg =
                _buildWorkflowMessage (entity, user, workgroup, jmsProperties, topic, event, workflowStateProp);
            
            Set keySet = workflowParams.keySet ();
            Iterator it = keySet.iterator ();
            String key;
            String value;
            Object objValue;
            while (it.hasNext ()) {
                key = (String) it.next ();
                // Extra workflow parameters are set after the builder's parameters, so a key such
                // as WorkflowStateState replaces the computed value in the message, though not in
                // the JMS properties.
                objValue = workflowParams.get (key);
                wkflwMsg.setParameterValue (key, objValue);
            }
            
            keySet = jmsProps.keySet ();
            it = keySet.iterator ();
            while (it.hasNext ()) {
                key = (String) it.next ();
                // Every jmsProps value is cast to String, so a value of any other type fails the
                // whole send with an IdcException.
                value = (String) jmsProps.get (key);
                jmsProperties.put (key, value);
            }
            
            md =
                new EntityMessageDescriptorC (
                    wkflwMsg,
                    entity,
                    jmsProperties,
                    getJMSDestination (),
                    -1,
                    -1,
                    -1L);
            
            BusinessEventsManager.getInstance ().update (md);
        }
        catch (Exception e) {
            log.error ("EntityService: exception during update", e);
            throw new IdcException (e);
        }
    }
    
    /**
     * Method sends a business event message.
     *
     * @param topic a <code>String</code> that is the topic of the business event.
     * @param event a <code>String</code> that is the event name of the business event.
     * @param entity the Entity associated with the business event.
     * @param workflowStateProp the <code>String</code> that is the name of the property
     * holding the workflow state of the Entity. Workflow properties will only be set if
     * the value of the workflow state property is not null.
     * @param user the User that is associated with the business event.
     * @param workgroup the workgroup related to the entity and the user
     */
    public void update (String topic, String event, Entity entity, String workflowStateProp, User user, WorkGroup workgroup)
    throws IdcException {
        try {
            if (log.isDebugEnabled ()) {
                log.debug (
                    "EntityServiceC: update: topic=" +
                    topic +
                    " event=" +
                    event +
                    " entity=" +
                    entity +
                    " wkflwStateProp=" +
                    workflowStateProp);
            }
            
            MessageDescriptor md;
            HashMap jmsProperties = new HashMap ();
            WorkflowMessage wkflwMsg =
                _buildWorkflowMessage (entity, user, workgroup, jmsProperties, topic, event, workflowStateProp);
            
            md =
                new EntityMessageDescriptorC (
                    wkflwMsg,
                    entity,
                    jmsProperties,
                    getJMSDestination (),
                    -1,
                    -1,
                    -1L);
            
            BusinessEventsManager.getInstance ().update (md);
        }
        catch (Exception e) {
            log.error ("EntityService: exception during update", e);
            throw new IdcException (e);
        }
    }

    /**
     * Builds the workflow message for a business event and fills the given JMS properties
     * with user, entity, workflow state and workgroup information.
     */
    private WorkflowMessage _buildWorkflowMessage (
        Entity entity,
        User user,
        WorkGroup workgroup,
        HashMap jmsProperties,
        String topic,
        String event,
        String workflowStateProp) {
        String prop;
        String workflow_state;
        String workflow_lastState;
        NamedWorkflowState state;
        WorkflowMessage wkflwMsg = MessageFactory.newWorkflowMessage ();
        
        wkflwMsg.setObject (entity);
        
        wkflwMsg.setEntity ("entity", entity);
        
        wkflwMsg.setEntity ("user", user);
        wkflwMsg.setSender (user);

        // -1 stands for "no workgroup", and the WorkgroupId property is then left out; a workgroup
        // whose object ID really is -1 is treated the same.
        long workgroupId = -1;
        
        if (workgroup != null) {
            workgroupId = workgroup.getObjectID();
        }
        
        // Add User information
        if (user != null) {
            jmsProperties.put (USER_OBJECTID, Long.toString (user.getObjectID ()));
            jmsProperties.put (USER_GUID, user.getGUID ());
            // Fails with NullPointerException if the user has no organization; the caller receives
            // that wrapped as an IdcException.
            jmsProperties.put (USER_ORG_ID, Long.toString (user.getOrganization().getObjectID ()));
        }
        
        // Add entity information
        if (entity != null) {
            jmsProperties.put (ENTITY_OBJECT_ID, Long.toString (entity.getObjectID ()));
            if (entity.getNamespace () != null) {
                jmsProperties.put (ENTITY_NAMESPACE, entity.getNamespace ().getShortName ());
            }
            jmsProperties.put (ENTITY_VERSION_ID, Long.toString (entity.getVersion ()));
            jmsProperties.put (ENTITY_CLASS_NAME, entity.getClass ().getName ());
        }
        
        wkflwMsg.setTopic (topic);
        wkflwMsg.setEventName (event);
        
        if (workflowStateProp != null) {
            // Set Workflow Message workflow state information
            // Get workflow state property values
            prop = null;
            try {
                // The workflow state property is read by bean property name and must hold a
                // String. A read error or a non-String value is swallowed, prop stays null, and no
                // workflow state is sent, so a wrong property name shows up only as missing
                // properties.
                Object p = PropertyUtils.getProperty (entity, workflowStateProp);
                
                if (p != null) {
                    prop = (String) p;
                }
                
                if (log.isDebugEnabled ()) {
                    log.debug ("EntityService: buildWorkflowMessage: workflowStateProp value is: " + prop);
                }
            }
            catch (Exception ex) {}
            
            if (prop != null) {
                WorkflowStateMap wkflowStateMap = entity.getWorkflowStateMap ();
                
                // Assumes the map always returns a state for a non-null property value; a null
                // here throws and fails the send.
                state = wkflowStateMap.getWorkflowState (prop);
                
                workflow_lastState = null;
                workflow_state = null;
                
                if (state.getState () != null) {
                    workflow_state = state.getState ().getShortName ();
                }
                
                if (state.getLastState () != null) {
                    workflow_lastState = state.getLastState ().getShortName ();
                }
                
                wkflwMsg.setParameterValue (WORKFLOW_STATE_PROPERTY, prop);
                jmsProperties.put (WORKFLOW_STATE_PROPERTY, prop);
                
                if (workflow_state != null) {
                    wkflwMsg.setParameterValue (WORKFLOW_STATE_STATE, workflow_state);
                    jmsProperties.put (WORKFLOW_STATE_STATE, workflow_state);
                }
                
                if (workflow_lastState != null) {
                    wkflwMsg.setParameterValue (WORKFLOW_STATE_LAST_STATE, workflow_lastState);
                    jmsProperties.put (WORKFLOW_STATE_LAST_STATE, workflow_lastState);
                }
            }
        }
        
        // Put last so these always reflect the given topic and event, even when null. HashMap
        // accepts null values, and the send path decides what happens to them.
        jmsProperties.put (EVENT, event);
        jmsProperties.put (TOPIC, topic);
        if (workgroupId != -1)
        {
        	jmsProperties.put (WORKGROUP_ID, Long.toString(workgroupId));
        	wkflwMsg.setParameterValue(WORKGROUP_ID, Long.toString(workgroupId));
        }
        return wkflwMsg;
    }
    
    @Override
    public void subscribeReferenceDataUpdates(EntityUpdateHandler handler) 
    {
        // When reference data entity updates are disabled the handler is silently not registered.
        if (entityServiceConfig.isReferenceDataEntityUpdateEnabled())
        {
            log.warn("EntityServiceC.subscribeReferenceDataUpdates.INFO : registered handler for reference data updates="+handler);

            // The handler is kept in the static list even when no task exists yet, so a handler
            // subscribed before initialization is still reachable through the list.
            synchronized (entityUpdateHandlers)
            {
                entityUpdateHandlers.add(handler);
            }

            // If the task already exists it also receives the handler directly; a handler
            // subscribed before the task was created is only added to the static list here.
            if(referenceDataUpdateNotificationTask != null)
            {
                referenceDataUpdateNotificationTask.addEntityUpdateHandler(handler);
            }
        }
    }

    @Override
    public void subscribeReferenceDataUpdates(Class entityClass, EntityUpdateHandler handler) 
    {
        if (entityServiceConfig.isReferenceDataEntityUpdateEnabled())
        {
            // Writers lock the map so two subscribers for the same class cannot both read the old
            // collection and lose one handler. Readers in onReferenceDataEntityUpdate never take
            // this lock.
            synchronized (entityUpdateHandlerMap)
            {
                Collection<EntityUpdateHandler> handlers = entityUpdateHandlerMap.get(entityClass);

                // A first handler for a class gets a fresh list, and a later one gets a copied
                // list, so a collection already put in the map is never modified after it is
                // published.
                if (handlers == null) 
                {
                    handlers = new ArrayList<EntityUpdateHandler>();
                    handlers.add(handler);
                    entityUpdateHandlerMap.put(entityClass, handlers);
                }
                else
                {
                    // Copy on write so readers iterating the old collection are not affected
                    Collection<EntityUpdateHandler> newHandlers = new ArrayList<EntityUpdateHandler>(handlers);
                    newHandlers.add(handler);
                    entityUpdateHandlerMap.put(entityClass, newHandlers);
                }
                log.warn(new StringBuilder(200).append("EntityServiceC.subscribeReferenceDataUpdates.INFO : registered handler for reference data updates=").append(handler).append(",entityClass=").append(entityClass).toString());
            }
        }
    }

    protected boolean getCommitToDatabase() {
        return entityServiceConfig.isDatabaseCommitEnabled ();
    }
    
    protected boolean getJMSSendMessage ()
    {
        return entityServiceConfig.isJMSMessageSendEnabled ();
    }

    protected int getJMSPriority ()
    {
        return entityServiceConfig.getJMSMessagePriority ();
    }

    protected long getJMSTimeToLive ()
    {
        return entityServiceConfig.getJMSMessageTimeToLive ();
    }

    protected int getJMSDeliveryMode ()
    {
        return entityServiceConfig.getJMSMessageDeliveryMode ();
    }

    protected String getJMSDestination ()
    {
        return entityServiceConfig.getJMSMessageDestination ();
    }

    protected IdcTransaction getTransaction () {
        return IdcSessionManager.getInstance ().getTransaction ();
    }

    /**
     * Fans one entity update out to handlers; runs only when the entity is non-null and both
     * reference data update flags are on. Any exception from a handler is logged and swallowed, so
     * one failing handler stops the rest of that pass but never reaches the caller.
     */
    void onReferenceDataEntityUpdate(Entity entity) 
    {
        try 
        {
            if (entity != null && 
                entityServiceConfig.isReferenceDataEntityUpdateEnabled() && 
                entityServiceConfig.isReferenceDataUpdateNotificationEnabled()) 
            {
                if(log.isDebugEnabled()) 
                {
                    log.debug("EntityServiceC.onReferenceDataEntityUpdate.DEBUG : Received update on entity=" + entity);
                }

                // In periodic mode the entity is only queued on the notification task; global
                // handlers are not called inline here. Before the task has been initialized the
                // update is dropped for global handlers, with no queue and no error.
                if (entityServiceConfig.isReferenceDataPeriodicUpdateNotificationEnabled()) 
                {
                    // This flag is written under the class lock but read here without it and is
                    // not volatile, so another thread may see it late; until then updates are
                    // skipped.
                    if (referenceDataUpdateNotificationInitialized) 
                    {
                        referenceDataUpdateNotificationTask.addEntity(entity);
                    }
                }
                else 
                {
                    // The global handler list is an ArrayList guarded by its own monitor;
                    // iterating outside this lock could throw ConcurrentModificationException
                    // while a subscriber adds a handler. Handlers run while the lock is held, so a
                    // slow handler blocks new subscriptions.
                    synchronized (entityUpdateHandlers) 
                    {
                        for (EntityUpdateHandler entityUpdateHandler : entityUpdateHandlers) 
                        {
                          entityUpdateHandler.handleUpdate(entity);
                        }
                    }
                }

                // Per-class handlers are looked up by the exact runtime class, so a handler
                // registered for an interface or superclass is not called. They are read without
                // the lock, which relies on subscribers replacing the collection rather than
                // changing it in place.
                Collection<EntityUpdateHandler> handlers = entityUpdateHandlerMap.get(entity.getClass());

                if (handlers != null) 
                {
                    for (EntityUpdateHandler handler : handlers) 
                    {
                        handler.handleUpdate(entity);
                    }
                }

            }
        }
        catch (Exception e) 
        {
            log.error("EntityServiceC.onReferenceDataEntityUpdate.ERROR : Error handling update on entity=" + entity, e);
        }

    }
    
    /**
     * Static and synchronized on the class so that at most one notifier task and thread are
     * created however many callers race. The initialized flag is set only after the thread starts,
     * so a failure here leaves it false and a later call can try again.
     */
    public static synchronized void initializeReferenceDataUpdateNotificationTask() 
    {
        try 
        {
            if (entityServiceConfig.isReferenceDataEntityUpdateEnabled()) 
            {
                if (!referenceDataUpdateNotificationInitialized) 
                {
                    referenceDataUpdateNotificationTask = new ReferenceDataEntityUpdateNotificationTaskC();

                    referenceDataUpdateNotificationThread = new Thread(referenceDataUpdateNotificationTask, REFERENCE_DATA_UPDATE_NOTIFIER_THREAD);
                    // Daemon thread, so the notifier never keeps the JVM alive on shutdown.
                    referenceDataUpdateNotificationThread.setDaemon(true);
                    referenceDataUpdateNotificationThread.start();                
                    referenceDataUpdateNotificationInitialized = true;
                }
                else 
                {
                    slog.warn("EntityServiceC.initializeReferenceDataUpdateNotificationTask.INFO : notification task is already initialized.");
                }
            }
        }
        catch (Exception e) 
        {
            slog.error("EntityServiceC.initializeReferenceDataUpdateNotificationTask.ERROR : Error initializing the notification task",e);
        }
    }
}
