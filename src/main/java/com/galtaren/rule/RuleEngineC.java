package com.galtaren.rule;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.QueryFactory;

/**
 * Default engine: sets up per-thread monitor state around each run and restores it afterwards.
 */
public class RuleEngineC implements RuleEngine
{
	protected Log log = LogFactory.getLog( this.getClass());

	/**
	 * This method executes the RuleSet identified by the supplied RuleSet name on the subject.
	 * If the RuleSet resource cannot be found, the method just logs an error but does not
	 * throw an exception.
	 * 
	 * @param ruleSetName The Name of the Rule Set to Execute
	 * @param subject The objects effected by the Rule Set. 
	 */
	public void execute( String ruleSetName, Object subject) throws IdcException {
	      RuleSet ruleSet = RuleFactory.getRuleSetResource(ruleSetName);
         // A missing rule set is logged and skipped instead of raised.
         if (ruleSet == null) {
            log.error("Cannot find ruleset resource: " + ruleSetName);
            return;
         }
        execute(ruleSet, subject);
	}
	
	/**
	 * This method executes the supplied RuleSet on the subject. 
	 * 
	 * @param ruleSet The Rule Set to Execute
	 * @param subject The objects effected by the Rule Set. 
	 */
	public void execute( RuleSet ruleSet, Object subject) throws IdcException {
		// Saves the previous thread state so nested engine calls can restore it.
		Object oldState = RuleExecutionMonitor.initThread();
		// subject must be non-null, or a NullPointerException is thrown here.
		RuleExecutionMonitor.setClassLoader(subject.getClass().getClassLoader());
        try {
            RuleExecutionMonitor.executeRuleSet(ruleSet, subject);
            // State is restored only on success or on RuleExecutionException; any other exception
            // leaves the monitor state in place.
            RuleExecutionMonitor.restoreThread(oldState);
        }catch (RuleExecutionException e) {
            RuleExecutionMonitor.restoreThread(oldState);
            throw e;
        }
	}
	/**
	 * This method executes the RuleSetAction supplied.
	 * 
	 * @param ruleSetAction The RuleSet Action to Execute (an Action "on" RuleSet)
	 * @param subject The objects effected by the Rule Set. 
	 */
	public void execute( RuleSetAction ruleSetAction, Object subject) throws IdcException {
		Object oldState = RuleExecutionMonitor.initThread();
		RuleExecutionMonitor.setClassLoader(subject.getClass().getClassLoader());
		try {
			RuleExecutionMonitor.executeAction(ruleSetAction, subject);
			RuleExecutionMonitor.restoreThread(oldState);
		}catch (RuleExecutionException e) {
			RuleExecutionMonitor.restoreThread(oldState);
			throw e;
		}
	}


    protected RuleSet findRuleSet(String ruleSetName) throws IdcNoSuchObjectException {
        return (RuleSet) QueryFactory.getQueryService().find(RuleSet.class, ruleSetName);
    }


}
