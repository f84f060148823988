package com.galtaren.persistence.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.persistence.MetaData;
import com.galtaren.persistence.Namespace;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroup;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

/**
 * This is an implementation of EntityService for Session EJBs.
 *
 */
public class EntityServiceC extends IdcSessionC {
    /**
     * Names of JMS and workflow properties. ENTITY_OBJECT_ID, ENTITY_NAMESPACE, ENTITY_VERSION_ID
     * and ENTITY_CLASS_NAME must stay equal to the literals EntityMessageDescriptor writes.
     */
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
    /**
     * Transient, so this value is not kept when the bean is serialized.
     */
    protected transient Boolean commitToDB = null;
    /**
     * Every method below delegates unchanged to this local service, which is fetched once when the
     * bean is created.
     */
    protected com.galtaren.persistence.EntityService entityService = EntityServiceFactory.getEntityService();

    /**
     * Creates an object using the named factory class and method.
     */
    public Object createObject(String factoryClass, String method) throws IdcException {
        return entityService.createObject(factoryClass, method);
    }

    /**
     * Insert a new instance of an entity into persistence.
     */
    public void insertObject(Entity anEntity) throws IdcException, RemoteException {
        entityService.insertObject(anEntity);
    }

    /**
     * Update an instance of an entity in persistence
     */
    public void updateObject(Entity anEntity) throws IdcException, RemoteException {
        entityService.updateObject(anEntity);
    }

    /**
     * Read an instance of an entity from persistence
     */
    public Object readObject(Class anEntityType, long anOid) throws IdcException, RemoteException {
        return entityService.readObject(anEntityType, anOid);
    }

    /**
     * Read an instance of an entity from persistence
     */
    public Object readObject(Class anEntityType, String aShortName) throws IdcException, RemoteException {
        return entityService.readObject(anEntityType, aShortName);
    }

    /**
     * Delete an instance of an entity from persistence
     */
    public void deleteObject(Class anEntityType, long anOid) throws IdcException, RemoteException {
        entityService.deleteObject(anEntityType, anOid);
    }

    /**
     * Delete an instance of an entity from persistence
     */
    public void deleteObject(Class anEntityType, String aShortName) throws IdcException, RemoteException {
        entityService.deleteObject(anEntityType, aShortName);
    }

    /**
     * Delete an instance of an entity from persistence
     */
    public void deleteObject(Entity anEntity) throws IdcException, RemoteException {
        entityService.deleteObject(anEntity);
    }

    /**
     * Delete a list of instances from persistence
     */
    public void deleteObjects(Collection aList) throws IdcException, RemoteException {
        entityService.deleteObjects(aList);
    }

    /**
     * Set the status property of a list of instances in persistence
     */
    public void setStatus(Collection aList, Character status) throws IdcException, RemoteException {
        entityService.setStatus(aList, status);
    }

    /**
     * Convenience method to clone an entity using the default namespace and register
     * the clone.
     *
     * @param from
     *            the <code>Entity</code> to clone
     * @return The cloned <code>Entity</code>.
     * @throws IdcException
     * @throws RemoteException
     */
    public Entity cloneObject(Entity from) throws IdcException, RemoteException {
        return entityService.cloneObject(from);
    }

    /**
     * Clone the entity using the default namespace.
     *
     * @param from
     *            the <code>Entity</code> to clone
     * @param register
     *            if <code>true</code>, register the clone with the <code>PersistenceSession</code> .
     * @return The cloned <code>Entity</code>.
     * @throws IdcException
     * @throws RemoteException
     */
    public Entity cloneObject(Entity from, boolean register) throws IdcException, RemoteException {
        return entityService.cloneObject(from, register);
    }

    /**
     * Boxed variant, delegated as is; what a null flag does is up to the underlying service.
     */
    public Entity cloneObject(Entity from, Boolean register) throws IdcException, RemoteException {
        return entityService.cloneObject(from, register);
    }

    /**
     * Clone the entity, optionally resetting the namespace of the clone.
     *
     * @param from
     *            the <code>Entity</code> to clone
     * @param register
     *            if <code>true</code>, register the clone with the <code>PersistenceSession</code> .
     * @param resetNamespace
     *            if <code>true</code>, reset the namespace of the clone.
     * @return The cloned <code>Entity</code>.
     * @throws IdcException
     * @throws RemoteException
     */
    public Entity cloneObject(Entity from, boolean register, boolean resetNamespace) throws IdcException, RemoteException {
        return entityService.cloneObject(from, register, resetNamespace);
    }

    /**
     * Boxed variant of the register and reset-namespace clone, passed through unchanged.
     */
    public Entity cloneObject(Entity from, Boolean register, Boolean resetNamespace) throws IdcException, RemoteException {
        return entityService.cloneObject(from, register, resetNamespace);
    }

    /**
     * Clones into the given namespace, registering the clone when register is true.
     */
    public Entity cloneObject(Entity from, boolean register, Namespace newNamespace) throws IdcException, RemoteException {
        return entityService.cloneObject(from, register, newNamespace);
    }

    public Entity cloneObject(Entity from, Boolean register, Namespace newNamespace) throws IdcException, RemoteException {
        return entityService.cloneObject(from, register, newNamespace);
    }

    /**
     * Clone the specified <code>Entity</code> (default namespace) into a new ( isolated ) <code>PersistenceSession</code>
     * .
     *
     * @param from
     *            The <code>Entity</code> to clone.
     * @return the cloned <code>Entity</code>
     * @throws IdcException
     * @throws RemoteException
     */
    public Entity cloneObjectNewSession(Entity from) throws IdcException, RemoteException {
        return entityService.cloneObjectNewSession(from);
    }

    /**
     * Clone into a new session, optionally resetting the namespace of the clone.
     */
    public Entity cloneObjectNewSession(Entity from, boolean resetNamespace) throws IdcException, RemoteException {
        return entityService.cloneObjectNewSession(from, resetNamespace);
    }

    public Entity cloneObjectNewSession(Entity from, Boolean resetNamespace) throws IdcException, RemoteException {
        return entityService.cloneObjectNewSession(from, resetNamespace);
    }

    public Entity cloneObjectNewSession(Entity from, Namespace newNamespace) throws IdcException, RemoteException {
        return entityService.cloneObjectNewSession(from, newNamespace);
    }

    public MetaData findMetaData(Entity anEntity) throws IdcException, RemoteException {
        return entityService.findMetaData(anEntity);
    }

    public MetaData findMetaData(Class anEntityClass) throws IdcException, RemoteException {
        return entityService.findMetaData(anEntityClass);
    }

    /**
     * Declared without RemoteException, unlike the other business methods.
     */
    public ServiceSubscription createServiceSubscription(Entity anEntity, MessageHandler aMessageHandler) {
        return entityService.createServiceSubscription(anEntity, aMessageHandler);
    }

    public void update(WorkflowMessage wfMsg, Map jmsProperties) throws IdcException {
        entityService.update(wfMsg, jmsProperties);
    }

    /**
     * The workflowPendingProperty parameter is passed where the interface expects
     * workflowStateProperty.
     */
    public void update(String channel, String transactionId, Entity e, String workflowPendingProperty, User user, WorkGroup wg, Map wfParams, Map jmsProperties) throws IdcException {
        entityService.update(channel, transactionId, e, workflowPendingProperty, user, wg, wfParams, jmsProperties);
    }

    public void update(String channel, String transactionId, Entity e, String workflowPendingProperty, User user, WorkGroup wg) throws IdcException {
        entityService.update(channel, transactionId, e, workflowPendingProperty, user, wg);
    }
}
