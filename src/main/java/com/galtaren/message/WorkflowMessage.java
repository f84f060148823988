package com.galtaren.message;

import com.galtaren.persistence.Entity;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.IdcTransaction;

import java.util.Collection;
import java.util.Map;

/**
 * An interface for representing the workflow message. The rule sets associated with the message
 * are executed to operate upon an object, both of which are associated with the message.
 * Also, the workflow message must execute itself (possibly using it's containing transaction message)
 * and track any results or errors.
 * @see EntityReference
 * @see TransactionMessage
 */
public interface WorkflowMessage extends Message
{
    /**
     * The object the rule sets operate upon.
     */
    public Object getObject();
    public void setObject(Object o);

    public RuleSet getRuleSet();
    public void setRuleSet(RuleSet ruleSet);

    public RuleSet getRuleSetDefinition();
    public void setRuleSetDefinition(RuleSet ruleSet);
    
    public String getRuleSetResource();
    public void setRuleSetResource(String ruleSetResource);

    public TransactionMessage getTransactionMessage();
    public void setTransactionMessage(TransactionMessage transactionMessage);

	/**
	 * Executes the associated rule set, an explicit one, or one named by resource; results and
	 * errors are tracked on the message.
	 */
	public void execute();
	public void execute(RuleSet ruleSet);
	public void execute(String resource);
    public IdcTransaction getTransaction();
	/**
	 * Returns the transaction-registered copy of an object, whose changes are committed with the
	 * transaction.
	 */
	public Object getRegisteredObject(Object o);
    public Object getRegisteredObject();

    public ObjectReference getObjectReference();
    public void setObjectReference(ObjectReference objectRef);
    public void performTransaction();

    /**
     * Named entities carried alongside the main object, also available as references.
     */
    public Entity getEntity(String name);
    public void setEntity(String name, Entity e);

    public EntityReference getEntityReference(String name);
	public Collection getEntityReferences();

    /**
     * Marks the message for asynchronous execution.
     */
    public boolean isAsynchronous();
	public void setAsynchronous(boolean value);

	/**
	 * Free-form named parameters for rules to read and update.
	 */
	public Collection getParameters();
    public void setParameterValue(String name, Object value);
    public Object getParameterValue(String name);
    public void removeParameterValue(String name);
    public void setParametersMap( Map map);

    public void addError(String error);
}
