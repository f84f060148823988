/*
 * Eager singleton that builds one RuleEngineC when the class loads and hands that same engine to
 * every caller of getRuleEngine.
 */
package com.galtaren.rule;

public class RuleEngineFactory
{
	private static RuleEngineFactory instance = new RuleEngineFactory();
	private RuleEngine ruleEngine = null;
	
	private RuleEngineFactory()
	{
		ruleEngine = new RuleEngineC();
	}
	
	public static RuleEngine getRuleEngine()
	{
		return instance.ruleEngine;
	}

}
