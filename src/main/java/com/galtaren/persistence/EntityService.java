package com.galtaren.persistence;

import com.galtaren.exception.IdcException;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroup;

import java.util.Collection;
import java.util.Map;

/**
 * A Stateless Service for providing persistence as a service.
 * <p>
 */
public interface EntityService
{
    /**
     * Creates an object for the given name and clause.
     */
    public Object createObject(String aName, String someClause) throws IdcException;

    public void insertObject(Entity anObject) throws IdcException ;

    public void updateObject(Entity anObject) throws IdcException ;

    public Object readObject(Class aType, long anObjectId) throws IdcException ;

    public Object readObject(Class aType, String aShortname) throws IdcException ;

    /**
     * Sets the status character on one entity.
     */
    public void setStatus(Entity anEntity, Character aStatus) throws IdcException ;

    /**
     * Sets the status character on every entity in the collection.
     */
    public void setStatus(Collection aCollection, Character aStatus) throws IdcException ;

    public void deleteObject(Entity anObject) throws IdcException ;

    public void deleteObject(Class aType, long anObjectId) throws IdcException ;

    public void deleteObject(Class aType, String shortName) throws IdcException ;

    public void deleteObjects(Collection aCollection) throws IdcException ;

    /**
     * Clone variants: useAlias and forceDeepClone control how the copy is made, and the Boolean
     * overloads take the same flags as objects.
     */
    public Entity cloneObject(Entity anObject) throws IdcException ;

    public Entity cloneObject(Entity anObject, boolean useAlias)  throws IdcException ;

    public Entity cloneObject(Entity anObject, Boolean useAlias) throws IdcException ;

    public Entity cloneObject(Entity anObject, boolean useAlias, boolean forceDeepClone) throws IdcException ;

    public Entity cloneObject(Entity anObject, Boolean useAlias, Boolean forceDeepClone) throws IdcException ;

    /**
     * These variants create the clone in the given namespace.
     */
    public Entity cloneObject(Entity anObject, boolean useAlias, Namespace newNamespace)  throws IdcException ;

    public Entity cloneObject(Entity anObject, Boolean useAlias, Namespace newNamespace)  throws IdcException ;

    /**
     * Clone variants that produce the copy in a new session.
     */
    public Entity cloneObjectNewSession(Entity anObject) throws IdcException ;

    public Entity cloneObjectNewSession(Entity anObject, boolean useAlias)  throws IdcException ;

    public Entity cloneObjectNewSession(Entity anObject, Boolean useAlias) throws IdcException ;

    public Entity cloneObjectNewSession(Entity anObject, Namespace newNamespace)  throws IdcException ;

    /**
     * Metadata can be looked up from an instance or from its class.
     */
    public MetaData findMetaData(Entity anObject) throws IdcException ;

    public MetaData findMetaData(Class aClass) throws IdcException ;

    /**
     * Publishes an entity change as an action and object type for a user and workgroup.
     */
    public void update (String anAction, String anObjectType, Entity anObject, String anXMLObject, User aUser, WorkGroup aWorkGroup) throws IdcException;
    /**
     * jmsProperties become JMS headers, and msgProperties travel with the message.
     */
    public void update (String action, String entityObjectType, Entity theEntityObject, String theEntityXMLObject, User theUserId, WorkGroup theWorkgroup, Map jmsProperties, Map aMsgProperties) throws IdcException;

    /**
     * Publishes a workflow message that has already been built.
     */
    public void update(WorkflowMessage msg, Map msgProperties) throws IdcException;

    /**
     * Create a subscription for a specific entity.
     * When entity is inserted, deleted or updated using any method within the EntityService,
     * then the handler passed will receive a notification with the entity as a parameter in the
     * {@link com.galtaren.message.MessageHandler#handle(com.galtaren.message.Message)} method. 
     * @param anEntity - the entity
     * @param aMsgHandler - the message handler that will be used to handle the subscription
     * @return ServiceSubscription - the resulting subscription
     */
    public ServiceSubscription createServiceSubscription(Entity anEntity, MessageHandler aMsgHandler);

    /**
     * Subscribe a {@link EntityUpdateHandler} to updates for any reference data {@link Entity}.
     * The {@link EntityUpdateHandler#handleUpdate(com.galtaren.persistence.Entity)} method will be called with the entity that was inserted/updated/deleted
     * @param theEntityUpdateHandler
     */
    public void subscribeReferenceDataUpdates(EntityUpdateHandler theEntityUpdateHandler);

    /**
     * Subscribe to reference data updates for a specific entity
     * The {@link EntityUpdateHandler#handleUpdate(com.galtaren.persistence.Entity)} method will be called with the entity that was inserted/updated/deleted
     * @param theEntityClassType - The entity type to subscribe to
     * @param theEntityUpdateHandler
     */
    public void subscribeReferenceDataUpdates(Class theEntityClassType, EntityUpdateHandler theEntityUpdateHandler);

  
}
