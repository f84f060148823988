package com.galtaren.rule;

/**
 * RuleExecutionState The rule states used in saving debug state The state hierarchy looks like this
 * <ul>
 * <li>RuleSet : Execute</li>
 * <ul>
 * <li>Rule : Before Condition</li>
 * <li>Rule : After Condition</li>
 * <ul>
 * <li>Action : Before Execute</li>
 * <ul>
 * <li>Rule : Execute</li>
 * </ul>
 * <li>Action : After Execute</li>
 * </ul>
 * </ul>
 * </ul>
 *
 */
public interface RuleExecutionState {

	/**
	 * Phase codes for setState; 0 is the default in RuleExecutionStateC and means no phase has
	 * been set.
	 */
	public static final int BEFORE_CONDITION = 1;
	public static final int AFTER_CONDITION = 2;
	public static final int BEFORE_ACTION = 3;
	public static final int AFTER_ACTION = 4;

	int getState();

	void setState(int state);

	RuleSet getRuleSet();

	void setRuleSet(RuleSet ruleSet);

	Rule getRule();

	void setRule(Rule rule);

	RuleAction getAction();

	void setAction(RuleAction action);

	/**
	 * Wall-clock milliseconds when the state was created; pop subtracts it from the current time
	 * to get the elapsed time.
	 */
	long getTimestamp();

	String printState();

	String printState(boolean printTimestamp);
}
