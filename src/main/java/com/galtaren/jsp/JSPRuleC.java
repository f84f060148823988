package com.galtaren.jsp;

import com.galtaren.message.Message;
import com.galtaren.message.MessageStatus;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleExecutionException;
import com.galtaren.rule.RuleExecutionMonitor;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetAction;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implements the Rule that chooses a JSP to handle the message.
 */
public class JSPRuleC
    extends RuleC
    implements Rule
{
    private ValueHolderInterface validationRuleSet = new ValueHolder();
    private ValueHolderInterface validationRuleSetAction = new ValueHolder();
    private boolean validate = true;

    /**
     * Returns the validation RuleSet used to validate the JSPRequest for
     * this JSPRule.
     * @return RuleSet the validation RuleSet used for this JSPRule
     */
    public RuleSet getValidationRuleSet()
    {
        return (RuleSet)validationRuleSet.getValue();
    }

    /**
     * Sets the validation RuleSet used to validate the JSPRequest for
     * this JSPRule.
     */
    public void setValidationRuleSet(RuleSet ruleSet)
    {
        validationRuleSet.setValue(ruleSet);
    }

    /**
     * Returns the validation RuleSetAction used to validate the JSPRequest for
     * this JSPRule.
     * @return RuleSetAction the validation RuleSetAction used for this JSPRule
     */
    public RuleSetAction getValidationRuleSetAction()
    {
        return (RuleSetAction)validationRuleSetAction.getValue();
    }

    /**
     * Sets the validation RuleSetAction used to validate the JSPRequest for
     * this JSPRule.
     * @param ruleSetAction the validation RuleSetAction used for this JSPRule
     */
    public void setValidationRuleSetAction(RuleSetAction ruleSetAction)
    {
        validationRuleSetAction.setValue(ruleSetAction);
    }

    /**
     * Returns whether request should be validated for this JSPRule.
     * @return boolean the validate flag for this JSPRule
     */
    public boolean isValidate()
    {
        return validate;
    }

    /**
     * Sets whether request should be validated for this JSPRule.
     * @param flag the validate flag for this JSPRule
     */
    public void setValidate(boolean flag)
    {
        this.validate = flag;
    }

    /**
     * Returns JSPForwardRules contained in this JSPRule.
     * @return Collection the JSPForwardRules for this JSPRule
     */
    public Collection getJSPForwardRules()
    {
        return getChildrenRules();
    }

    /**
     * Sets JSPForwardRules contained in this JSPRule.
     * @param ruleSet the JSPForwardRules contained in this JSPRule
     */
    public void setJSPForwardRules(Collection ruleSet)
    {
        setChildrenRules(ruleSet);
    }

    /**
     * Executes this JSPRule.
     * @param subject the message to be processed
     * @throws RuleExecutionException if an error occurs during the execution
     * of this JSPRule
     */
    public void execute(Object subject)
        throws RuleExecutionException
    {
        logDebug("Enter JSPRule", subject, this, null, null);
        Message msg = (Message)subject;

        // Validation runs only when the flag is on and at least one validator is set; otherwise
        // the request goes straight to normal rule execution.
        if (isValidate() && (getValidationRuleSet() != null || getValidationRuleSetAction() != null))
        {
            try
            {
                logDebug("Call Validation Rule Set", subject, this, null, null);
                // When both are set, the rule set takes priority and the rule set action is
                // skipped.
                if (getValidationRuleSet() != null)
                    RuleExecutionMonitor.executeRuleSet(getValidationRuleSet(), subject);
                else
                    getValidationRuleSetAction().execute(subject);
            }
            catch (Exception e)
            {
                // The message is marked as failed before rethrowing, so callers see the failure
                // status even when an exception reaches them.
                msg.setStatus(MessageStatus.FAILURE);
                log.error("ValidationRuleSet", e);
                // Exceptions of other types are wrapped so that callers only ever get
                // RuleExecutionException.
                if (!(e instanceof RuleExecutionException))
                    throw new RuleExecutionException(e, this, subject);
                throw (RuleExecutionException)e;
            }

            // Names are compared rather than the objects, so a status with the same name as
            // FAILURE also counts as a failure.
            if (MessageStatus.FAILURE.getName().equals(msg.getStatus().getName()))
            {
                logDebug("ValidationFailed", subject, this, null, null);
                // sent validation failed message back to user
                executeChildRules(subject);
                // After a validation failure, the child rules run here and super.execute is
                // skipped.
                return;
            }
            else
                logDebug("Validation OK", subject, this, null, null);
        }

        logDebug("Leave JSPRule", subject, this, null, null);
        super.execute(subject);
    }

    /**
     * Clears any earlier forward, then runs only the first child rule whose condition holds; if
     * none holds, no forward is set.
     */
    public void executeChildRules(Object subject)
        throws RuleExecutionException
    {
        ((Message)subject).setProperty("jspActionForward", null);
        Iterator it = getChildrenRules().iterator();
        while (it.hasNext())
        {
            Rule r = (Rule)it.next();
            if (RuleExecutionMonitor.executeCondition(r, subject))
            {
                executeChildRule(r, subject);
                return;
            }
        }
    }
}
