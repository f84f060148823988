/*
 * Rule condition that matches every subject and gives the wildcard for any index property.
 */
package com.galtaren.rule;

public class TrueConditionC extends RuleConditionC implements RuleCondition {

    public TrueConditionC() {
        setComment("True condition");
    }

    public boolean isMatch(Object subject) {
        return true;
    }

    public Object getIndexProperty(String name) {
        return WILDCARD;
    }

}
