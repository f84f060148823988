/*
 * Wraps an entity and its workflow message into a JMS object message for a named destination,
 * together with the delivery mode, priority and time-to-live the sender should use. The
 * constructor creates the empty ObjectMessage through the JMS manager up front. getJMSMessage
 * later fills it: it attaches the entity to the workflow message, stores that as the payload, adds
 * entity identity properties to the caller's map and copies every map entry onto the message as a
 * string property. Broker, topic, queue, sub-topic and Destination are all returned as null, so
 * only the JNDI name identifies the target.
 */
package com.galtaren.persistence.ejb;

import com.galtaren.jmsx.IJMSManager;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.jmsx.MessageDescriptor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Builds the JMS object message that carries a workflow message for an entity.
 */
class EntityMessageDescriptor implements MessageDescriptor {
    protected Log log = LogFactory.getLog(this.getClass());
    WorkflowMessage _wfMsg;
    Entity _entity;
    Map _jmsProperties;
    int deliveryMode = 1;
    int priority = 4;
    long timeToLive = 0L;
    String _jndiDestination;
    IJMSManager _jmsManager;
    ObjectMessage _msg;

    public EntityMessageDescriptor(WorkflowMessage wfMsg, Entity entity, Map jmsProperties, String jndiDestination, int delivery, int aPriority, long ttl) throws JMSException {
        _wfMsg = wfMsg;
        _entity = entity;
        _jmsProperties = jmsProperties;
        _jndiDestination = jndiDestination;
        deliveryMode = delivery;
        priority = aPriority;
        timeToLive = ttl;
        _jmsManager = JMSManagerFactory.getJMSManager();
        // A JMSException from message creation propagates out of the constructor, so no descriptor
        // is built.
        _msg = _jmsManager.createObjectMessage(_jndiDestination);
        // A null map is replaced so that getJMSMessage can always add its standard properties; a
        // non-null map is the caller's own and gets those entries written into it.
        if (_jmsProperties==null)
            _jmsProperties = new HashMap();
    }

    public Message getJMSMessage() {
        try {
            if (log.isDebugEnabled())
                log.debug("EntityMessageDescriptor.getJMSMessage: objectId=" + _entity.getObjectID());
            // The same ObjectMessage and map are reused on every call, so the standard keys
            // written below overwrite any caller values under the same names.
            _wfMsg.setObject(_entity);
            _msg.setObject(_wfMsg);

            // Add a few standard properties
            _jmsProperties.put("EntityObjectId", Long.toString(_entity.getObjectID()));
            // The namespace property is added only when the entity has a namespace; otherwise the
            // key is absent unless the caller supplied it.
            if (_entity.getNamespace() != null)
                _jmsProperties.put("EntityNamespace", _entity.getNamespace().getShortName());
            _jmsProperties.put("EntityVersionId", Long.toString(_entity.getVersion()));
            _jmsProperties.put("EntityClassname", _entity.getClass().getName());

            Set keySet = _jmsProperties.keySet();
            Iterator it = keySet.iterator();
            while (it.hasNext()) {
                // Each key and value is cast to String, so callers must put only String entries in
                // the map.
                String key = (String) it.next();
                String value = (String) _jmsProperties.get(key);
                _msg.setStringProperty(key, value);
                if (log.isDebugEnabled()) {
                    log.debug("EntityMessageDescriptor.getJMSMessage: Setting JMS property: "+key+'='+value);
                }
            }
            // Set after the map loop, so this type marker wins even if the map holds the same key.
            _msg.setStringProperty("__MSG_TYPE__", "BE");
            return _msg;
        } catch (JMSException e) {
            log.error("Exception: ", e);
        }
        // On JMSException the error is logged and null is returned, so callers must handle a null
        // message.
        return null;
    }

    public String getJndiDestination() {
        return _jndiDestination;
    }

    public String getBrokerId() {
        return null;
    }

    public String getTopic() {
        return null;
    }

    public String getQueue() {
        return null;
    }

    public String getSubTopic() {
        return null;
    }

    public void handleError(Exception e) {
        log.error("EntityMessageDescriptor.handleError: ", e);
    }

    public int getDeliveryMode() {
        return deliveryMode;
    }

    public int getPriority() {
        return priority;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public Destination getDestination() {
        return null;
    }
}
