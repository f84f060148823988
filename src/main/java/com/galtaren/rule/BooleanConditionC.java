package com.galtaren.rule;

/**
 * This is currently only here for initialization of a Ruleset
 * when you need a ruleCondition in the RuleSet  with "true"
 * or "false" (boolan) but no matter what.
 */
public class BooleanConditionC extends RuleConditionC implements RuleCondition {

    /**
     * Must be set before isMatch, which unboxes it and throws if it is null.
     */
    private Boolean value;

    public Boolean getValue() {
        return value;
    }

    public void setValue(Boolean bool) {
        value = bool;
    }

    /**
     * Returns value.
     */
    public boolean isMatch(Object subject) {
        return value.booleanValue();
    }

    /* (non-Javadoc)
     * @see com.galtaren.rule.RuleCondition#getIndexProperty(java.lang.String)
     */
    public Object getIndexProperty(String property) {
        // Indexes as matching any value, because the result does not depend on the subject.
        return RuleCondition.WILDCARD;
    }

}
