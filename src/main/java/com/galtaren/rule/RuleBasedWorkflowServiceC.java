/*
 * Runs a rule set directly against a workflow message, using either the rule set passed in or the
 * inherited one, and builds workflow messages from an object, a topic and an event. The engine
 * field is taken from RuleEngineFactory when the instance is constructed and is cast to
 * RuleEngineC.
 */
package com.galtaren.rule;

import com.galtaren.exception.IdcException;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;

/**
 * Partial implementation of RuleBasedWorkflowService. Implements process methods using
 * specified rule set.
 *
 *
 * @see RuleEngine
 *
 */
public class RuleBasedWorkflowServiceC
                extends RuleBasedServiceC {

    /** RuleEngine - the rule engine instance */
    protected transient RuleEngineC ruleEngine =
                    (RuleEngineC)RuleEngineFactory.getRuleEngine();

    protected RuleEngineC getRuleEngine() {
    	return ruleEngine;
    }

    public WorkflowMessage process(WorkflowMessage msg)
                                throws IdcException {
        return process(msg, null);
    }

    /**
     * A null rs falls back to getRuleSet(); if that is also null, the message is returned
     * unchanged. Unlike the inherited execute, nothing here catches exceptions from rs.execute, so
     * they reach the caller.
     */
    public WorkflowMessage process(WorkflowMessage msg, RuleSet rs)
                                throws IdcException {
        if (rs == null) {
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

    protected WorkflowMessage getWorkflowMessage(Object object, String topic, MessageEvent event, String note) {
        WorkflowMessage msg = MessageFactory.newWorkflowMessage();
        msg.setObject(object);
        msg.setTopic(topic);
        msg.setEventName(event.getName());
        msg.setNote(note);
        return msg;
    }

}
