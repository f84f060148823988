/*
 * Runs a rule set against a workflow message, using the explicit set or, when that is null, the
 * one the parent class resolves. It also assembles workflow messages from an object, a topic and
 * the name of a message event.
 */
package com.galtaren.rule.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.rule.RuleSet;

/**
 * Partial implementation of RuleBasedWorkflowService EJB. Implements process methods using
 * specified rule set.
 *
 *
 * @see RuleEngine
 *
 */
public class RuleBasedWorkflowServiceC
                extends RuleBasedServiceC {

    /** RuleEngine - the rule engine instance */
    protected transient RuleEngineC ruleEngine;

    /**
     * The engine is created on the first call and reused afterwards. Because the field is
     * transient, it is null again after deserialization and is recreated here.
     */
    protected RuleEngineC getRuleEngine() {
        if (ruleEngine == null)
            ruleEngine = new RuleEngineC();
        return ruleEngine;
    }

    public WorkflowMessage process(WorkflowMessage msg)
                                throws IdcException {
        return process(msg, null);
    }

    public WorkflowMessage process(WorkflowMessage msg, RuleSet rs)
                                throws IdcException {

        if (rs == null) {
            // The parent's getRuleSet() loads and caches the rule set from the resource named by
            // its context variable, or failing that from the persistent store.
            rs = getRuleSet();
        }
        if (rs != null) {
            rs.execute(msg);
        }
        return msg;

    }

    protected WorkflowMessage getWorkflowMessage(Object object, String topic, MessageEvent event) {
    	return getWorkflowMessage(object, topic, event, null);
    }

    /**
     * event must be non-null because its name is read; note may be null.
     */
    protected WorkflowMessage getWorkflowMessage(Object object, String topic, MessageEvent event, String note) {
        WorkflowMessage msg = MessageFactory.newWorkflowMessage();
        msg.setObject(object);
        msg.setTopic(topic);
        msg.setEventName(event.getName());
        msg.setNote(note);
        return msg;
    }



}
