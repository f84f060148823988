package com.galtaren.rule;

/**
 * An exception thrown by a rule to indicate that no further rules
 * should be executed.  This is a cleaner way to break out of 
 * rules processing if the normal condition/action rules apply.
 * 
 */
public class BreakRuleExecutionException extends RuleExecutionException {

    public BreakRuleExecutionException() {
        super();
    }

    /**
     * @param s
     */
    public BreakRuleExecutionException(String s) {
        super(s);
    }

    /**
     * @param e
     */
    public BreakRuleExecutionException(Exception e) {
        super(e);
    }

    /**
     * @param e
     * @param exRuleSet
     * @param exRule
     * @param exSubject
     */
    public BreakRuleExecutionException(
        Exception e,
        RuleSet exRuleSet,
        RuleAction exRule,
        Object exSubject) {
        super(e, exRuleSet, exRule, exSubject);
    }

    /**
     * @param e
     * @param exRule
     * @param action
     * @param exSubject
     */
    public BreakRuleExecutionException(
        Exception e,
        Rule exRule,
        RuleAction action,
        Object exSubject) {
        super(e, exRule, action, exSubject);
    }

    /**
     * @param e
     * @param exRule
     * @param cond
     * @param exSubject
     */
    public BreakRuleExecutionException(
        Exception e,
        Rule exRule,
        RuleCondition cond,
        Object exSubject) {
        super(e, exRule, cond, exSubject);
    }

    /**
     * @param e
     * @param exRule
     * @param exSubject
     */
    public BreakRuleExecutionException(
        Exception e,
        Rule exRule,
        Object exSubject) {
        super(e, exRule, exSubject);
    }

    /**
     * Does not log, as this is used for control logic.
     */
    public void logError(String msg, Exception e) {

    }
}
