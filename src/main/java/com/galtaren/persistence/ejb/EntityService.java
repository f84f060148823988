package com.galtaren.persistence.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.MetaData;
import com.galtaren.persistence.Namespace;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroup;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * A remote interface to provide Persistence Services.
 *
 */
public interface EntityService extends EJBObject
{
    /**
     * The name under which this bean is looked up in JNDI.
     */
    public static final String JNDI_NAME = "EntityService";

    public Object createObject(String factoryClass, String method) throws IdcException, RemoteException;

    public void insertObject(Entity anEntity) throws IdcException, RemoteException;

    public void updateObject(Entity anEntity) throws IdcException, RemoteException;

    public Object readObject(Class anEntityType, long anOid) throws IdcException, RemoteException;

    public Object readObject(Class anEntityType, String aShortName) throws IdcException, RemoteException;

    /**
     * Sets the given status on every entity in the list.
     */
    public void setStatus(Collection aList, Character status) throws IdcException, RemoteException;

    public void deleteObject(Entity anEntity) throws IdcException, RemoteException;

    public void deleteObject(Class anEntityType, long anOid) throws IdcException, RemoteException;

    public void deleteObject(Class anEntityType, String aShortName) throws IdcException, RemoteException;

    public void deleteObjects(Collection aList) throws IdcException, RemoteException;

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
    public Entity cloneObject( Entity from ) throws IdcException, RemoteException;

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
    public Entity cloneObject( Entity from, boolean register ) throws IdcException, RemoteException;

    /**
     * Boxed overloads of the primitive-flag methods, so callers can pass wrapper objects over the
     * remote interface.
     */
    public Entity cloneObject( Entity from, Boolean register ) throws IdcException, RemoteException;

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
    public Entity cloneObject( Entity from, boolean register, boolean resetNamespace ) throws IdcException, RemoteException;

    public Entity cloneObject( Entity from, Boolean register, Boolean resetNamespace ) throws IdcException, RemoteException;

    /**
     * Clones into the given namespace instead of resetting the namespace or keeping the default
     * one.
     */
    public Entity cloneObject( Entity from, boolean register, Namespace newNamespace ) throws IdcException, RemoteException;

    public Entity cloneObject( Entity from, Boolean register, Namespace newNamespace ) throws IdcException, RemoteException;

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
    public Entity cloneObjectNewSession( Entity from ) throws IdcException, RemoteException;

    /**
     * Clones into a new isolated session, optionally resetting the namespace of the clone.
     */
    public Entity cloneObjectNewSession( Entity from, boolean resetNamespace ) throws IdcException, RemoteException;

    public Entity cloneObjectNewSession( Entity from, Boolean resetNamespace ) throws IdcException, RemoteException;

    /**
     * Clones into a new isolated session and places the clone in the given namespace.
     */
    public Entity cloneObjectNewSession( Entity from, Namespace newNamespace ) throws IdcException, RemoteException;

    /**
     * Looks up persistence metadata for an entity instance or for an entity class.
     */
    public MetaData findMetaData( Entity anEntity ) throws IdcException, RemoteException;

    public MetaData findMetaData( Class anEntityClass ) throws IdcException, RemoteException;

    /**
     * Sends a workflow update for the entity on the given channel and transaction, naming the
     * property that holds the workflow state.
     */
    public void update( String channel, String transactionId, Entity anEntity, String workflowStateProperty, User aUser, WorkGroup aWorkGroup ) throws IdcException, RemoteException;

    /**
     * Same as the shorter update, with extra workflow parameters and JMS properties for the
     * outgoing message.
     */
    public void update( String channel, String transactionId, Entity anEntity, String workflowStateProperty, User aUser, WorkGroup aWorkGroup, Map wfParams, Map jmsProps ) throws IdcException, RemoteException;

    /**
     * Sends an already built workflow message together with the given JMS properties.
     */
    public void update( WorkflowMessage wfMsg, Map jmsProperties ) throws IdcException, RemoteException;

    /**
     * Subscribes the message handler to updates for the given entity.
     */
    public ServiceSubscription createServiceSubscription( Entity anEntity, MessageHandler aMessageHandler ) throws RemoteException;
}
