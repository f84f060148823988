/*
 * Wraps another rule action held in a value holder and forwards execute to it, logging the wrapped
 * action at debug level before running it on the same subject.
 */
package com.galtaren.rule;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class NamedRuleActionC extends RuleActionC implements NamedRuleAction
{

    protected ValueHolderInterface action = new ValueHolder();

    /**
     * Do nothing -- for TopLink
     */
    public NamedRuleActionC()
    {
        super();
    }

    /**
     * @see com.galtaren.rule.NamedRuleAction#getAction()
     */
    public RuleAction getAction()
    {
        return (RuleAction) action.getValue();
    }

    /**
     * @see com.galtaren.rule.NamedRuleAction#setAction(com.galtaren.rule.RuleAction)
     */
    public void setAction(RuleAction anAction)
    {
        this.action.setValue(anAction);
    }

    public void execute(Object subject) throws Exception
    {
        if (log.isDebugEnabled())
            logDebug("Execute Action {0}", new Object[]{getAction()});
        // Requires the action to be set first; with an empty holder getAction returns null and
        // this call throws NullPointerException.
        getAction().execute(subject);
    }

}
