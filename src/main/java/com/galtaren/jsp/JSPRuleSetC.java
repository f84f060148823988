/*
 * Rule set whose constructor switches on the inherited first-rule-only flag.
 */
package com.galtaren.jsp;

import com.galtaren.rule.RuleSetC;

/**
 * Implementation class for JSPRuleSet.
 */
public class JSPRuleSetC
extends RuleSetC
{
    public JSPRuleSetC()
    {
        super();
        this.setFirstRuleOnly(true);
    }
}
