package com.galtaren.finance.dealing;

import com.galtaren.rule.RuleBasedServiceC;
import com.galtaren.rule.RuleBasedWorkflowServiceC;

/**
 * DealingServiceFactory holds the singleton dealing and rule service instances.
 */
public class DealingServiceFactory
{
	/** The singleton instance */
	private static DealingServiceFactory instance = new DealingServiceFactory();
	private RuleBasedServiceC ruleService;
	private RuleBasedWorkflowServiceC ruleWorkflowService;
	private DealingService dealService;

	/**
	 * Constructs a new instance of DealingServiceFactory
	 */
	private DealingServiceFactory() {
		// The single instance is created when the class is initialized, so these three services
		// are built once and every getter returns the same object.
		ruleService = new RuleBasedServiceC();
		ruleWorkflowService = new RuleBasedWorkflowServiceC();
		// This is a separate object from ruleWorkflowService, even though DealingServiceC extends
		// RuleBasedWorkflowServiceC.
		dealService = new DealingServiceC();
	}

	/**
	 * Returns the dealing service
	 * @return the DealingService instance
	 */
	public static DealingService getDealingService() {
		return instance.dealService;
	}
   /**
	* Returns the rule based service
	*
	* @return RuleBasedService instance
	*/
  public static RuleBasedServiceC getRuleBasedService() {
	  return instance.ruleService;
  }
   /**
	* Returns the rule based workflow service
	*
	* @return RuleBasedWorkflowService instance
	*/
  public static RuleBasedWorkflowServiceC getRuleBasedWorkflowService() {
	  return instance.ruleWorkflowService;
  }

}
