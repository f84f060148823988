package com.galtaren.rule.ejb;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.util.EjbFactory;

/**
 * Partial implementation of RuleBasedService interface. Implements execute method using specified
 * rule set.
 *
 *
 * @see RuleEngine
 *
 */
public abstract class RuleBasedServiceC extends IdcSessionC {

    protected static String RULE_SET_RESOURCE = "RuleSetResource";

    protected static String RULE_SET_NAME = "RuleSetName";


    /** RuleSet - the rule set instance */
    protected transient RuleSet ruleSet;

    /**
     * Lazily resolves and caches the rule set, trying the resource first and the persistent store
     * second. A null result is not cached, so lookups repeat on every call until one succeeds.
     */
    protected RuleSet getRuleSet() {

        if (ruleSet == null) {
            ruleSet = getRuleSetResource(RULE_SET_RESOURCE);
        }
        if (ruleSet == null) {
            ruleSet = getRuleSetPersistent(RULE_SET_NAME);
        }

        return ruleSet;
    }

     /**
     * Return the rule set object from context (if exists) or from cache.
     * Rule set ID is specified in context JNDI variable.
     *
     * @param contextVariableName the name of JNDI variable containing rule set ID
     * @param target the target object
     * @return RuleSet instance
     */
    protected RuleSet getRuleSet(String contextVariableName, Object target) {
        // A name starting with '@' asks for the rule set to be read from the target object; an
        // empty name would throw here because charAt(0) is read unchecked.
        String ruleSetName = (String)getContextVariable(contextVariableName);
        if (ruleSetName != null && ruleSetName.charAt(0) == '@') {
            RuleSet rs = (RuleSet)getContextVariable(contextVariableName, target);
            if (rs != null) {
                return rs;
            }
        }
        // Falls back to the resource and persistent lookups when the '@' lookup yields nothing or
        // the name is plain.
        return getRuleSet(contextVariableName);
    }

    /**
     * Return the rule set object from a resource or, failing that, from the persistent store.
     * Rule set ID is specified in context JNDI variable.
     *
     * @param contextVariableName the name of JNDI variable containing rule set ID
     * @return RuleSet instance
     */
    protected RuleSet getRuleSet(String contextVariableName) {

        RuleSet ruleSet = getRuleSetResource(contextVariableName);
        if (ruleSet == null)
            ruleSet = getRuleSetPersistent(contextVariableName);

        return ruleSet;
    }

    /**
     * Return the rule set object loaded from the resource named in the context JNDI variable.
     *
     * @param contextVariableName the name of JNDI variable containing the rule set resource
     * @return RuleSet instance
     */
    protected RuleSet getRuleSetResource(String contextVariableName) {

        RuleSet ruleSet = null;
        try {
            // Any failure while reading the variable or loading the resource is logged and turned
            // into a null result.
            String ruleSetResource = (String)getContextVariable(contextVariableName);
            if (ruleSetResource != null) {
                ruleSet =
                    RuleFactory.getRuleSetResource(ruleSetResource, getClass().getClassLoader());
            }
        } catch (Exception e) {
        	log.error("RuleBasedServiceC: Exception ", e);
        }

        return ruleSet;
    }
    
    /**
     * Return the rule set object from the persistent store.
     * Rule set ID is specified in context JNDI variable.
     *
     * @param contextVariableName the name of JNDI variable containing rule set ID
     * @return RuleSet instance
     */
    protected RuleSet getRuleSetPersistent(String contextVariableName) {

        RuleSet ruleSet = null;
        String ruleSetName = (String)getContextVariable(contextVariableName);
        if (ruleSetName != null) {
            try {
                // Only a missing object is caught; other query failures propagate to the caller.
                ruleSet =
                    (RuleSet)QueryFactory.getQueryService().find(
                        RuleSet.class, ruleSetName);
            } catch (IdcNoSuchObjectException ne) {
                log.error("RuleBasedServiceC: Ruleset " + ruleSetName + " not found.");
            }
        }

        return ruleSet;
    }


    protected void execute(Object subject) {
        RuleSet rs = getRuleSet();
        if (rs == null) {
            log.warn("RuleBasedServiceC: no rule set specified");
            return;
        }
        // Unlike the non-EJB variant, the engine here is looked up by JNDI name on every call.
        RuleEngine re = (RuleEngine)EjbFactory.getObject(RuleEngine.JNDI_NAME);
        try {
            re.execute(rs, subject);
        } catch (Exception e) {
        	log.error("RuleBasedServiceC error in rule execution: ", e);
        }
    }

}
