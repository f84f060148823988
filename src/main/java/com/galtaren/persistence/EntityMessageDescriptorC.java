package com.galtaren.persistence;

import com.galtaren.jmsx.IJMSManager;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.jmsx.MessageDescriptor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Used to send persistence entity to different queue rather than default queue.
 *
 */
class EntityMessageDescriptorC implements MessageDescriptor
{
    /**
     * Sends a persistence entity as an object message to a named JNDI destination instead of the
     * default queue.
     */
    protected Log log = LogFactory.getLog(getClass());
	WorkflowMessage _wfMsg;
	Entity _entity;
	Map _jmsProperties;
    /**
     * By default messages are non-persistent, with JMS default priority and time to live. The
     * constructor always overrides all three values.
     */
    int deliveryMode = javax.jms.DeliveryMode.NON_PERSISTENT;
    int priority = javax.jms.Message.DEFAULT_PRIORITY;
    long timeToLive = javax.jms.Message.DEFAULT_TIME_TO_LIVE;
	String _jndiDestination;
	IJMSManager _jmsManager;
	ObjectMessage _msg;
	
	/**
	 * create an Entity message descriptor.
	 * The destination used to send message is described by the _jndiDestination
	 * @param wfMsg - the workflow message
	 * @param entity - the entity
	 * @param jmsProperties - the jms properties to add
	 * @param jndiDestination - the destination to send the entity to
	 * @param delivery - delivery mode
	 * @param aPriority - priority mode
	 * @param ttl - time to live
	 * @throws JMSException
	 */
	public EntityMessageDescriptorC(WorkflowMessage wfMsg, Entity entity, Map jmsProperties, String jndiDestination, int delivery, int aPriority, long ttl) throws JMSException
	{
		_wfMsg = wfMsg;
		_entity = entity;
		_jmsProperties = jmsProperties;
		_jndiDestination = jndiDestination;
	    deliveryMode = delivery;
	    priority = aPriority;
	    timeToLive = ttl;
		// The message is created once, at construction time, so getJMSMessage fills in and returns
		// the same instance each time.
		_jmsManager = JMSManagerFactory.getJMSManager();
        _msg = _jmsManager.createObjectMessage(_jndiDestination);
		// A null property map is replaced with an empty one, so the entity properties below can
		// always be added.
		if(_jmsProperties == null)
		{
			_jmsProperties = new HashMap();
		}
	}

	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.MessageDescriptor#getJMSMessage()
	 */
	public Message getJMSMessage()
	{

		try
		{
		    if(log.isDebugEnabled())
		    {
		    	log.debug("EntityMessageDescriptor.getJMSMessage: objectId=" + _entity.getObjectID());
		    }
	
	        // The entity is attached to the workflow message, and the workflow message becomes the
	        // JMS payload.
	        _wfMsg.setObject(_entity);

	        _msg.setObject(_wfMsg);

	        // These keys overwrite any caller-supplied properties of the same name. Note that the
	        // caller's map itself is modified.
	        _jmsProperties.put("EntityObjectId", Long.toString(_entity.getObjectID()));
	        _jmsProperties.put("EntityGuid", _entity.getGUID());
            // The namespace property is left out when the entity has no namespace.
            if (_entity.getNamespace() != null)
            {
		        _jmsProperties.put("EntityNamespace", _entity.getNamespace().getShortName());
            }
	        _jmsProperties.put("EntityVersionId", Long.toString(_entity.getVersion()));
	        _jmsProperties.put("EntityClassname", _entity.getClass().getName());
	
	        // Every value in the map must be a String, otherwise the cast throws
	        // ClassCastException, which is not caught here.
	        Set keySet = _jmsProperties.keySet();
	        Iterator it = keySet.iterator();
	        while(it.hasNext())
	        {
	            String key = (String) it.next();
	            String value = (String) _jmsProperties.get(key);
	            _msg.setStringProperty(key, value);
	            
	            if(log.isDebugEnabled())
	            {
	                log.debug("EntityMessageDescriptor.getJMSMessage: Setting JMS property: " + key + '=' + value);
	            }
	        }
	        
	        // message is of type business entity type
	        _msg.setStringProperty("__MSG_TYPE__", "BE");
	
	        return _msg;
		}
		catch(JMSException e)
		{
			// On a JMS failure this returns null instead of throwing.
			log.error("Exception: ", e);
		}
		return null;
	}
	
	/**
	 * Destination is named by JNDI only, so broker, topic, queue and destination all return null.
	 */
	public String getJndiDestination()
	{
		return _jndiDestination;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.MessageDescriptor#getBrokerId()
	 */
	public String getBrokerId()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.MessageDescriptor#getTopic()
	 */
	public String getTopic()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.MessageDescriptor#getQueue()
	 */
	public String getQueue()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.MessageDescriptor#getSubTopic()
	 */
	public String getSubTopic()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.MessageDescriptor#handleError(java.lang.Exception)
	 */
	public void handleError(Exception e)
	{
		log.error("EntityMessageDescriptor.handleError: ", e);
	}

    /* (non-Javadoc)
     * @see com.galtaren.jmsx.MessageDescriptor#getDestination()
     */
    public Destination getDestination() {
        // the JNDI destination is used instead
        return null;
    }


	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.MessageDescriptor#getDeliveryMode()
	 */
    public int getDeliveryMode()
    {
        return deliveryMode;
    }

	/* (non-Javadoc)
	 * @see com.galtaren.jmsx.MessageDescriptor#getPriority()
	 */
    public int getPriority()
    {
        return priority;
    }

    /* (non-Javadoc)
     * @see com.galtaren.jmsx.MessageDescriptor#getTimeToLive()
     */
    public long getTimeToLive()
    {
        return timeToLive;
    }

}
