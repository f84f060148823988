/*
 * Publishes the Entity carried by each RTMessage as a workflow business event. handle extracts the
 * entity, and publish wraps it in a WorkflowMessage with the configured topic, event and workflow
 * parameters. It then passes that message to BusinessEventsManager.update together with the JMS
 * destination, JMS properties, XML mapping and stylesheet. Settings are read from the delegate's
 * custom fields on the first publish and cached until initialize clears the flag. The message is
 * returned unchanged so the controller chain continues.
 */
package com.galtaren.rtdata.handler;

import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.BusinessEventsManager;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.rtdata.RTMessage;
import com.galtaren.util.StopWatchC;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BusinessEventPublisherC
    extends DataHandlerDelegateC {

    /**
     * False forces publish to reread the custom fields; initialize sets it back to false.
     */
    protected transient boolean initialized = false;
    protected transient String destination;
    protected transient String mapping;
    protected transient String stylesheet;
    protected transient String topic;
    protected transient String event;
    protected transient Map jmsProperties = new HashMap();
    /**
     * Both maps are rebuilt from scratch on each reread, so entries from an earlier configuration
     * do not survive.
     */
    protected transient Map wfProperties = new HashMap();

    public void initialize() {
        this.initialized = false;

        this.destination = null;
        this.mapping = null;
        this.stylesheet = null;
        this.topic = null;
        this.event = null;
    }

    public RTMessage handle(RTMessage rtmsg) {
        // The message object must be an Entity; any other type fails the cast.
        Entity entity = (Entity) rtmsg.getObject();
        this.publish(entity, rtmsg.getThreadId());
        return rtmsg;
    }

    protected void publish(Entity entity, String threadId) {
        StopWatchC watch = null;
        // When a setting has no custom field, its field keeps whatever value it had, such as one
        // given to setDestination after initialize.
        if (!this.initialized) {
            this.jmsProperties = new HashMap();
            this.wfProperties = new HashMap();

            Map map = super.getCustomFields();
            Iterator keyIt = map.keySet().iterator();
            while (keyIt.hasNext()) {
                String key = (String) keyIt.next();
                Object value = super.getCustomFieldValue(key);

                // Exact keys are tested before the prefixes, so "jms.destination" sets the
                // destination and never becomes a JMS property.
                if (key.equals("jms.destination")) {
                    this.destination = (String) value;
                } else if (key.equals("xml.mapping")) {
                    this.mapping = (String) value;
                } else if (key.equals("xml.stylesheet")) {
                    this.stylesheet = (String) value;
                } else if (key.equals("workflow.topic")) {
                    this.topic = (String) value;
                } else if (key.equals("workflow.event")) {
                    this.event = (String) value;
                } else if (key.startsWith("jms.")) {
                    // Drops the four-character "jms." prefix: "jms.priority" becomes the JMS
                    // property "priority".
                    this.jmsProperties.put(key.substring(4), value);
                } else if (key.startsWith("workflow.")) {
                    // Drops the nine-character "workflow." prefix: "workflow.owner" becomes the
                    // workflow parameter "owner"; keys matching neither prefix are ignored.
                    this.wfProperties.put(key.substring(9), value);
                }
            }
            this.initialized = true;
        }

        WorkflowMessage wfMsg = MessageFactory.newWorkflowMessage();

        wfMsg.setObject(entity);
        wfMsg.setTopic(this.topic);
        wfMsg.setEventName(this.event);
        EntityReference eRef = (EntityReference) wfMsg.getObjectReference();
        eRef.setReferenceOnly(false);
        _setWorkflowParams(this.wfProperties, wfMsg);

        try {
            if (this.getLog().isDebugEnabled()) {
                this.getLog().debug(
                    this.getFQName() + ": Invoking BusiinessEventsManager: "
                        + this.destination + " : " + entity + " : " + this.topic
                        + " : " + this.event);
            }

            // A failure here is logged and swallowed, so handle still returns the message and the
            // timing line below is written.
            BusinessEventsManager.getInstance().update(
                this.destination,
                wfMsg,
                this.jmsProperties,
                4,
                this.mapping,
                this.stylesheet);
        } catch (Exception e) {
            this.log.error("Exception: ", e);
        }

        // The info line records the thread id and the output time in milliseconds for each
        // published message, whether or not update succeeded.
        this.log.info("Processing.Rate.Workflow." + threadId + ".OUT "
            + System.currentTimeMillis());
    }

    private void _setWorkflowParams(Map workflowParams, WorkflowMessage wfMsg) {
        if (workflowParams == null) {
            return;
        }
        Set keySet = workflowParams.keySet();
        Iterator it = keySet.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object value = workflowParams.get(key);
            // Each entry becomes a parameter of the same name and value on the message.
            wfMsg.setParameterValue(key, value);
        }
    }

    /**
     * Getter for property initialized.
     * 
     * @return Value of property initialized.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Setter for property initialized.
     * 
     * @param initialized New value of property initialized.
     */
    public void setInitialized(boolean initialized) {
        // Setting true skips the custom field reread, so values from the setters and the existing
        // maps are used as they are.
        this.initialized = initialized;
    }

    /**
     * Getter for property destination.
     * 
     * @return Value of property destination.
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Setter for property destination.
     * 
     * @param destination New value of property destination.
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Getter for property mapping.
     * 
     * @return Value of property mapping.
     */
    public String getMapping() {
        return mapping;
    }

    /**
     * Setter for property mapping.
     * 
     * @param mapping New value of property mapping.
     */
    public void setMapping(String mapping) {
        this.mapping = mapping;
    }

    /**
     * Getter for property stylesheet.
     * 
     * @return Value of property stylesheet.
     */
    public String getStylesheet() {
        return stylesheet;
    }

    /**
     * Setter for property stylesheet.
     * 
     * @param stylesheet New value of property stylesheet.
     */
    public void setStylesheet(String stylesheet) {
        this.stylesheet = stylesheet;
    }

    /**
     * @return the Namespace of the parent handler's HandlerController
     */
    public Namespace getNamespace() {
        // Resolves through the weakly held parent handler; getHandlerController returns null when
        // that parent is gone.
        return super.getHandlerController().getNamespace();
    }
}
