/*
 * Publishes workflow messages over JMS and turns incoming JMS messages back into WorkflowMessage
 * objects. On the send path, an entity is wrapped in a WorkflowMessage and its parameters are
 * copied in. It is then sent either as a serialized object or as XML text, with properties that
 * mark it as a business event and carry the mapping, stylesheet and, for XML, a guid. On the
 * receive path, processMessage accepts only messages carrying that marker. Object messages are
 * unwrapped directly. Text messages are first looked up by guid in an LRU cache that the sender
 * fills when caching is enabled, and are parsed from XML otherwise. A single eagerly created
 * instance holds that cache.
 */
package com.galtaren.persistence;

import com.galtaren.jmsx.IJMSManager;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.jmsx.MessageDescriptor;
import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.XMLTransactionMessage;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.util.IdcUtilC;
import com.galtaren.xml.binding.JavaXMLBinderFactory;
import com.galtaren.xml.mapping.XMLException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.commons.collections.LRUMap;

public class BusinessEventsManager {
    protected Log log = LogFactory.getLog(getClass());
    /**
     * Read once at class load and used as the prefix of every XML message guid.
     */
    static String SOURCEVM = ConfigurationFactory.getServerMBean().getSourceVMID();


    /**
     * Only SERIALIZE_AS_BINARY and SERIALIZE_AS_XML have a branch in update. Any other value,
     * SERIALIZE_AS_DOM included, reaches the default branch and throws IllegalArgumentException.
     */
    public static final int SERIALIZE_AS_BINARY = 2; // when WorkflowMessage is
                                                        // passed as message for JMS. The reference object
                                                        // is Binary serialized
    public static final int SERIALIZE_AS_DOM = 3;
    public static final int SERIALIZE_AS_XML = 4; // when using an xml binding, then message is xml.


    /**
     * Created when the class loads, so the cache-size setting is read only once per class loader.
     */
    private static BusinessEventsManager _singleton = new BusinessEventsManager();
    // used to identify whether an incoming document is xml'ed/serialized Message.
    public static final String SERIALIZATION_TYPE_KEY = "__SERIALIZATION_TYPE__";
    // used to identify that a plain vanilla DOM is marshalled here
    public static final String DOM_PREFIX = "__DOM__";
    // used to identify that a plain xml string whose root document element is
    // stored as the value
    public static final String XML_PREFIX = "__XML__";
    // used to identify object that was serialized
    public static final String OBJECT_PREFIX = "__OBJECT__";

    public static final String MSG_TYPE_KEY = "__MSG_TYPE__";
    public static final String BUSINESS_EVENT_MSG_TYPE = "BE";  // Business Event message type

    // used to stuff the realtime object
    public static final String GUID_KEY = "__guid__";
    public static final String MAPPING_KEY = "__MPNG__";
    public static final String STYLE_KEY = "__STYLE__";
    
    /**
     * cacheSize only decides whether the map exists. It is not passed as the LRUMap capacity, so
     * the map uses its default limit.
     */
    private int cacheSize = 0;
    
    /**
     * Stays null when caching is off. Both the XML send path and processMessage then skip the
     * cache.
     */
    private LRUMap _lruMap = null;
    
    public static BusinessEventsManager getInstance() {
        return _singleton;
    }

    private BusinessEventsManager() {
        cacheSize = PersistenceFactory.getPersistenceMBean().getBusinessEventsManagerCacheSize();
        if(cacheSize > 0) {
            _lruMap = new LRUMap();
        }
    }

    /**
     * Warm-up descriptors are handed to the high-performance manager's warmup instead of being
     * sent. That cast requires JMSManager.getInstance() to return a HiPerfJMSManager, and any
     * failure there is only logged.
     */
    public void update(MessageDescriptor descriptor) {
    	if (IdcUtilC.isWarmUpObject(descriptor)) {
			try {
				HiPerfJMSManager he = (HiPerfJMSManager) JMSManager.getInstance();
				he.warmup(
					descriptor.getBrokerId(),
					descriptor.getDestination(),
					null);
			} catch (Exception e) {
				log.error("BusinessEventManager.update(MessageDescriptor) :: Exception " + e);
			}
		}  else {
    		IJMSManager jmsMgr = JMSManagerFactory.getJMSManager();
    		jmsMgr.sendMessage(descriptor);
    	}
    }

    /**
     * Same as the full overload, with the entity sent as a plain reference.
     */
    public void update(String jmsDestination,
                       Entity pEntity,
                       String topicKey,
                       String eventKey,
                       Map workflowParams,
                       Map props,
                       int serializationType,
                       String mapping,
                       String stylesheet)
            throws JMSException, IOException {
    	update(jmsDestination, pEntity, topicKey, eventKey, workflowParams, props, serializationType, mapping, stylesheet, false);
    }

    public void update(String jmsDestination,
                       Entity pEntity,
                       String topicKey,
                       String eventKey,
                       Map workflowParams,
                       Map props,
                       int serializationType,
                       String mapping,
                       String stylesheet,
                       boolean isRealTimeObject) throws JMSException, IOException {
        // Get the WorkflowMessage instance
        WorkflowMessage wfMsg = MessageFactory.newWorkflowMessage();

        if (log.isDebugEnabled())
            log.debug("BusinessEventsManager: update, wfMsg entity is " + pEntity);

        wfMsg.setObject(pEntity);
        wfMsg.setTopic(topicKey);
        wfMsg.setEventName(eventKey);
        // For real-time objects the reference is marked not reference-only. The cast requires
        // getObjectReference to return an EntityReference once setObject has run.
        if(isRealTimeObject) {
        	EntityReference eRef = (EntityReference)wfMsg.getObjectReference();
            eRef.setReferenceOnly(false);
        }
        _setWorkflowParams(workflowParams, wfMsg);
        update(jmsDestination, wfMsg, props, serializationType, mapping, stylesheet);
    }

    /**
     * The caller's props map is changed in place: the type marker and, when given, the mapping,
     * stylesheet and guid keys are added to it.
     */
    public void update(String jmsDestination,
                       WorkflowMessage wfMsg,
                       Map props,
                       int serializationType,
                       String mapping,
                       String stylesheet)
            throws JMSException, IOException {
        if (props == null) {
            props = new HashMap(5);
        }

        // A null mapping defaults to "Integral" for XML binding but is not written to props.
        // processMessage falls back to the same name when MAPPING_KEY is absent, so both sides
        // agree.
        if (mapping == null) {
            mapping = "Integral";
        } else {
            props.put(MAPPING_KEY, mapping);
        }

        if (stylesheet != null) {
            props.put(STYLE_KEY, stylesheet);
        }
        
        // isBusinessEvent checks this marker on receipt. Without it, processMessage returns null
        // for the message.
        props.put(MSG_TYPE_KEY, BUSINESS_EVENT_MSG_TYPE);

        IJMSManager jmsManager = JMSManagerFactory.getJMSManager();
        switch (serializationType) {
        case SERIALIZE_AS_BINARY: {
            Serializable s = wfMsg;
            if (log.isDebugEnabled())
                log.debug("BusinessEventsManager: SERIALIZE_AS_BINARY, wfmsg is " + s);
            // A message is only warmed up, not sent, when it is a warm-up object or the whole
            // server is still warming up.
            if (IdcUtilC.isWarmUpObject(wfMsg) || RuntimeFactory.getServerRuntimeMBean().isServerWarmingUp()) {
            	HiPerfJMSManager he = (HiPerfJMSManager) JMSManager.getInstance();
            	he.warmup(jmsDestination);
			} else {
            jmsManager.sendMessage(jmsDestination, s, props, -1, -1, -1);
			}
            break;
        }
        case SERIALIZE_AS_XML: {
            // The guid concatenates the VM id, the message hash and the current millis with no
            // separators. For example, VM id "A", hash 42 and millis 1000 give "A421000".
            StringBuilder guid = new StringBuilder(70).append(SOURCEVM);
            guid.append(wfMsg.hashCode()).append(System.currentTimeMillis());
            props.put(GUID_KEY, guid.toString());
            try {
            	StringWriter swri = new StringWriter();// will grow as needed
            	BufferedWriter bwri = new BufferedWriter(swri);

                if (stylesheet == null) {
                    JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(bwri, wfMsg, mapping);

                } else {
                    JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(bwri, wfMsg, mapping, stylesheet);
                }
            	swri.flush();
                // put in cache for local receiver
                if(_lruMap != null) {
	                synchronized (_lruMap) {
	                    _lruMap.put(guid.toString(), wfMsg);
	                } 
                }
	             if (log.isDebugEnabled())
	                 log.debug("BusinessEventsManager: sending xml message <<<" + swri.getBuffer() + ">>>");
	             // Unlike the binary branch, this branch checks only the warm-up object flag, not
	             // the server warm-up state.
	             if (IdcUtilC.isWarmUpObject(wfMsg)) {
		             HiPerfJMSManager he = (HiPerfJMSManager) JMSManager.getInstance();
		             he.warmup(jmsDestination);
	             } else {
	            jmsManager.sendMessage(jmsDestination, swri.getBuffer().toString(), props, -1, -1, -1);
	             }
	             swri.close();
			}
			catch (Exception e) {
				log.error("BusinessEventsManager: error when creating and sending XML message", e);
			}
            break;
        }
        
        default: {
            throw new IllegalArgumentException("Unknown serializationType passed to updateEntity - " + serializationType);
        }
        } // switch ends
    }

    /**
     * Returns true only when the message-type property equals "BE". A JMSException while reading
     * it is logged and treated as not a business event.
     */
    public boolean isBusinessEvent(Message msg) {
        try {
        	String msgType = msg.getStringProperty(MSG_TYPE_KEY);
            return msgType != null && msgType.equals(BUSINESS_EVENT_MSG_TYPE);
        }
        catch (JMSException  e) {
            log.error("Exception: ", e);
            return false;
        }
    }
    
    /**
     * Returns null for non-business events, for message kinds other than ObjectMessage and
     * TextMessage, and whenever anything inside the try throws, since all such exceptions are
     * logged here and not rethrown.
     */
    public WorkflowMessage processMessage(Message msg) throws XMLException, RemoteException {
        if (log.isDebugEnabled()) {
            log.debug("BusinessEventsManager.processMessage: type-->" + msg.getClass().toString());
        }

        try {
            if (!isBusinessEvent(msg)) {
                return null;
            }
            WorkflowMessage wfMsg = null;
            if (msg instanceof ObjectMessage) {
                ObjectMessage oMsg = (ObjectMessage) msg;
                wfMsg = (WorkflowMessage) oMsg.getObject();

                if (log.isDebugEnabled()) {
                    log.debug("BusinessEventsManager.processMessage: Retrieved WorkflowMessage: " + wfMsg.toString());
                }
            }
            else if (msg instanceof TextMessage) {
                // Get the right wfMsg from cache
                TextMessage txtMsg = (TextMessage) msg;
                
                // A cache hit returns the very instance that was sent, which works only when the
                // sender and the receiver share this singleton's map.
                String guid = txtMsg.getStringProperty(GUID_KEY);
                
                if(_lruMap != null && guid != null) {
                	synchronized(_lruMap) {
	                	wfMsg = (WorkflowMessage)_lruMap.get(guid);
                	}
                	if (log.isDebugEnabled()) {
                		if (wfMsg != null) 
                			log.debug("BusinessEventsManager.processMessage: Retrived WorkflowMessage from LRU for guid: "+guid);
                		else
                			log.debug("BusinessEventsManager.processMessage: Couldnot retried WorkflowMessage from LRU - will try XmlConverter for guid"+guid);
                	} 
                }
                
                if(wfMsg == null) {
	                String wfMsgStr = txtMsg.getText();
	                
	                ArrayList removedXMLList = new ArrayList(2);
	                String mapping = txtMsg.getStringProperty(MAPPING_KEY);
	                String stylesheet = txtMsg.getStringProperty(STYLE_KEY);
	                 
	                if(mapping == null) {
	                    mapping = "Integral";
	                }
	                
	                // Elements named "transaction" are stripped before binding, and the stripped
	                // XML is collected in removedXMLList.
	                String prunedXML = JavaXMLBinderFactory.newJavaXMLBinder().removeElements(wfMsgStr, "transaction", false, removedXMLList);
	                
	                StringReader strReader = new StringReader(prunedXML);
	                // Collects conversion errors from the binder. The result here is judged only
	                // by the type of the returned object.
	                com.galtaren.message.Message errorMessageHolder = MessageFactory.newMessage();

					Object o = null;

	                if (log.isDebugEnabled()) {
	                    log.debug("BusinessEventsManager.processMessage: Converted from Xml to Object using mapping="+mapping+" stylesheet="+stylesheet);
	                }
	                if(stylesheet == null) { 
	                    o = JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(strReader, mapping, errorMessageHolder);
	                }else {
	                    o = JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(strReader, stylesheet, mapping, errorMessageHolder);
	                }
	                if (o instanceof WorkflowMessage) {
	                    wfMsg = (WorkflowMessage)o;
	                    // Only the first stripped transaction element is reattached, wrapped as an
	                    // XMLTransactionMessage with the same mapping name.
	                    if(removedXMLList.size() > 0) {
	                		XMLTransactionMessage transactionMsg = MessageFactory.newXMLTransactionMessage();
	                        transactionMsg.setContent((String)removedXMLList.get(0));
	                        transactionMsg.setMappingName(mapping);
	                        wfMsg.setTransactionMessage(transactionMsg);
                    	}
					}
                     else {
                        // Any result that is not a WorkflowMessage is logged, and wfMsg stays
                        // null, so null is returned.
                        log.error("WorkflowHandler.processMessage: expected WorkflowMessage, but received a "+(o == null ? " NULL" : o.getClass().getName()));
	                }
                } 
            }

            return wfMsg;
        }
        catch (Exception e) {
            log.error("Exception: ", e);
            return null;
        }
    }

    /**
     * A null map is a no-op. Each key must be a String, or the cast throws ClassCastException out
     * of update.
     */
    private void _setWorkflowParams(Map workflowParams,
                                    WorkflowMessage wfMsg) {
        if (workflowParams == null) {
            return;
        }

        Set keySet = workflowParams.keySet();
        for (Iterator it = keySet.iterator(); it.hasNext(); ) {
            String key = (String)it.next();
            Object value = workflowParams.get(key);

            wfMsg.setParameterValue(key, value);
        }
    }
    
    /**
     * Exposes the shared map. Callers that touch it should synchronize on it, as this class does.
     */
    public LRUMap get_lruMap() {
        return _lruMap;
    }
}
