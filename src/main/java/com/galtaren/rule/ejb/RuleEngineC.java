package com.galtaren.rule.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.rule.RuleEngineFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetAction;
import com.galtaren.session.ejb.IdcSessionC;

import java.rmi.RemoteException;

/**
 * Stateless session bean implementing rule engine service.
 *
 *
 * @see RuleEngine
 *
 */
public class RuleEngineC
	extends IdcSessionC {
	
	/**
	 * Every call is delegated to the engine supplied by the factory, which is resolved when the
	 * bean instance is built.
	 */
	com.galtaren.rule.RuleEngine service = RuleEngineFactory.getRuleEngine();

	/**
	 * Perform execution for the specified subject
	 * from the list of rule set.
	 *
	 * @param ruleSetName a name (identifier) of rule set
	 * @param subject a context object
	 */
	public void execute(String ruleSetName, Object subject)
		 throws IdcException, RemoteException {
		 service.execute(ruleSetName, subject);
	}

	/**
	 * Perform execution for the specified subject
	 * from the list of rule set.
	 *
	 * @param ruleSet a rule set instance
	 * @param subject a context object
	 */
	public void execute(RuleSet ruleSet, Object subject) throws IdcException {
		service.execute(ruleSet, subject);
	}

	/**
	 * Perform execution for the specified subject
	 * from the list of rule set.
	 *
	 * @param ruleSetAction a rule set action instance
	 * @param subject a context object
	 */
	public void execute(RuleSetAction ruleSetAction, Object subject) throws IdcException {
		service.execute(ruleSetAction, subject);
	}
	

	/**
	 * Looks up the rule set by short name in the reference data cache with status 'A'.
	 */
	protected RuleSet findRuleSet(String ruleSetName) throws IdcNoSuchObjectException, RemoteException {
		return (RuleSet)ReferenceDataCacheC.getInstance().getEntityByShortName(
			ruleSetName, RuleSet.class, null, 'A');
	}
	

}
