package com.galtaren.rule;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcRuntimeException;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class RuleSetActionC
        extends RuleActionC
        implements RuleSetAction 
{

    /**
     * Both holders start empty and hold null. getRuleSet() checks the owned set before the shared
     * one, so an owned RuleSet hides a shared one.
     */
    private ValueHolderInterface sharedRuleSet = new ValueHolder();

    private ValueHolderInterface ownedRuleSet = new ValueHolder();

    // Name of the subject property whose value the RuleSet is executed against.
    private String propertyName;

    /**
     * If this is set, its result is the subject object to execute the RuleSet against.
     */
    private ValueHolderInterface methodAction = new ValueHolder();

    // If not empty, then the RuleSet is loaded from this resource.
    private String ruleSetResourceName;

    private String ruleSetProperty;

    @Override
    public String getRuleSetProperty() {
        return this.ruleSetProperty;
    }

    @Override
    public void setRuleSetProperty(String name) {
        this.ruleSetProperty = name;
    }

    /**
     * @return String
     */
    @Override
    public String getRuleSetResourceName() {
        return this.ruleSetResourceName;
    }

    /**
     * @param ruleSetResourceName
     */
    @Override
    public void setRuleSetResourceName(String ruleSetResourceName) {
        this.ruleSetResourceName = ruleSetResourceName;

    }

    /**
     * @return RuleSet
     */
    @Override
    public RuleSet getSharedRuleSet() {
        return (RuleSet) sharedRuleSet.getValue();
    }

    /**
     * Set the shared rule set.
     * @param rs 
     */
    @Override
    public void setSharedRuleSet(RuleSet rs) {
        sharedRuleSet.setValue(rs);
    }

    /**
     * @return RuleSet
     */
    @Override
    public RuleSet getOwnedRuleSet() {
        return (RuleSet) ownedRuleSet.getValue();
    }

    /**
     * @param rs
     */
    @Override
    public void setOwnedRuleSet(RuleSet rs) {
        this.ownedRuleSet.setValue(rs);
    }


    /**
     * Source order is owned, shared, resource name, then a property of the subject. An empty
     * resource name or property counts as unset. With none set it throws IdcRuntimeException;
     * execute() wraps that in RuleExecutionException.
     */
    @Override
    public RuleSet getRuleSet(Object subject) {
        if (this.getOwnedRuleSet() != null)
            return this.getOwnedRuleSet();

        if (this.getSharedRuleSet() != null)
            return this.getSharedRuleSet();

        if (this.getRuleSetResourceName() != null
              && this.getRuleSetResourceName().length() > 0)
            return RuleFactory.getRuleSetResource(this.getRuleSetResourceName());

        if (this.getRuleSetProperty() != null
              && this.getRuleSetProperty().length() > 0)
            return (RuleSet)this.getParameter(subject, getRuleSetProperty());

        throw new IdcRuntimeException("No RuleSet in RuleSetAction");
    }

    /**
     * Obtain the MethodAction value from the holder.
     * @return MethodAction or null
     */
    @Override
    public MethodAction getMethodAction() {
        return (MethodAction) this.methodAction.getValue();
    }

    /**
     * Set a method action to be used in the execute() to get the subject for 
     * the RuleSet to be executed.
     * @param methodAction
     */
    @Override
    public void setMethodAction(MethodAction methodAction) {
        this.methodAction.setValue(methodAction);
    }

    /**
     * @return String
     */
    @Override
    public String getPropertyName() {
        return this.propertyName;
    }

    /**
     * @param propertyName
     * @see #getPropertyName()
     */
    @Override
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }


    /**
     * Execute the RuleSet either with the subject lifted by the {@link #propertyName}
     * of the subject, or with the result of an optional MethodAction.
     * @param subject The input subject object.
     * @throws IdcException if the RuleSet cannot be obtained or executed
     */
    @Override
    public void execute(Object subject)
            throws IdcException
    {
        Object ruleSubject = null;

        // A non-empty propertyName takes precedence, and the MethodAction is then ignored. With
        // neither set, the rules run against the subject itself.
        if (propertyName != null && propertyName.length() > 0) {
            ruleSubject = getParameter(subject, this.propertyName);
        }
        else if (this.getMethodAction() != null) {
            ruleSubject = this.getMethodAction().executeWithReturn(subject);
        }
        else
            ruleSubject = subject;

        RuleSet rs;
        try {
            // The RuleSet is resolved from the original subject even when the rules run against a
            // property or method result. ruleSubject is computed first so the error below can
            // report it.
            rs = this.getRuleSet(subject); 
        }
        catch (Exception anye) {
            log.error("RuleSetAction", anye);
            throw new RuleExecutionException(anye, this.getRule(), this, ruleSubject);
        }

        // rs may be null when it came from a subject property whose value is null; that case is
        // passed through here unchecked.
        RuleExecutionMonitor.executeRuleSet(rs, ruleSubject);
    }

}
