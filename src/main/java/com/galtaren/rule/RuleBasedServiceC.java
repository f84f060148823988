/*
 * Holds a rule set given through the setter and runs it against a subject, using the engine that
 * RuleEngineFactory returns. Execution is best-effort: a missing rule set is logged as a warning
 * and any exception from the engine is logged, so execute never passes a failure back to its
 * caller.
 */
package com.galtaren.rule;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * Partial implementation of RuleBasedService interface. Implements execute method using specified
 * rule set.
 *
 *
 * @see RuleEngine
 *
 */
public class RuleBasedServiceC {
	protected Log log = LogFactory.getLog(getClass());

    protected static String RULE_SET_RESOURCE = "RuleSetResource";

    protected static String RULE_SET_NAME = "RuleSetName";


    /** RuleSet - the rule set instance */
    protected transient RuleSet ruleSet;

    public RuleSet getRuleSet() {
        return ruleSet;
    }

    public void setRuleSet(RuleSet rs) {
        ruleSet = rs;
    }

    protected void execute(Object subject) {
        RuleSet rs = getRuleSet();
        if (rs == null) {
        	log.warn("RuleBasedServiceC: no rule set specified");
            return;
        }
        RuleEngine re = RuleEngineFactory.getRuleEngine();
        try {
            re.execute(rs, subject);
        } catch (Exception e) {
        	log.error("RuleBasedServiceC error in rule execution: ", e);
        }
    }

}
