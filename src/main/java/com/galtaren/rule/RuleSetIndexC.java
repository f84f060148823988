/*
 * Indexes a rule set's rules by one bean property, so candidate rules for a parameter come from a
 * lookup instead of testing every condition. Each rule's condition reports the value or values it
 * expects for that property and whether it combines them as AND or OR, and the rule is filed in
 * the matching map. A lookup reads the property from the parameter with commons-beanutils and
 * returns the wildcard rules plus the rules keyed on that value. The maps are transient, filled by
 * the owning rule set and cleared by reset.
 */
package com.galtaren.rule;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class RuleSetIndexC extends EntityC implements RuleSetIndex {

    private String propertyName = null;
    private ValueHolderInterface ruleSet;
    private transient IndexRuleMap orMap = new IndexRuleMap();
    private transient IndexRuleMap andMap = new IndexRuleMap();

    /**
     * Maps property values to rules, with a separate set for wildcard rules that match any value;
     * both are created lazily and dropped by reset.
     */
    private class IndexRuleMap {

        private Map ruleMap;
        private Collection wildcardRules;

        protected Collection getWildcardRules() {
            if (wildcardRules == null) {
                wildcardRules = new HashSet(8);
            }
            return wildcardRules;
        }

        protected Map getRuleMap() {
            if (ruleMap == null) {
                // Sized by the owning rule set's rule count, so the rule set must be set before
                // the first rule is added or looked up.
                ruleMap = new HashMap(getRuleSet().getRules().size());
            }
            return ruleMap;
        }

        public void reset() {
            wildcardRules = null;
            ruleMap = null;
        }

        protected void addRule(Object prop, Rule rule) {
            // The WILDCARD and NONE sentinels are compared by identity.
            if (prop == RuleCondition.WILDCARD) {
                getWildcardRules().add(rule);
                return;
            }

            Object[] props;
            // An array value files the rule under each element, so {"X", NONE, "Y"} stores it
            // under X and Y; a wildcard anywhere in the array makes it a wildcard rule only.
            if (!prop.getClass().isArray()) {
                props = new Object[]{prop};
            } else {
                props = ((Object[]) prop);
            }

            for (int i = 0; i < props.length; i++) {
                if (props[i] == RuleCondition.WILDCARD) {
                    getWildcardRules().add(rule);
                    return;
                }
            }

            for (int i = 0; i < props.length; i++) {
                if (props[i] != RuleCondition.NONE) {
                    Collection set = (Collection) getRuleMap().get(props[i]);
                    if (set == null) {
                        set = new HashSet(8);
                        getRuleMap().put(props[i], set);
                    }
                    set.add(rule);
                }
            }
        }

        protected Collection getMatchingRules(Object param) {
            // Starts with the wildcard rules; if the property can't be read from the parameter,
            // only those are returned.
            Collection result = new ArrayList(getWildcardRules());
            try {
                param = PropertyUtils.getProperty(param, getPropertyName());
            } catch (Exception e) {
                return result;
            }
            // The lookup uses the property value's equals and hashCode against the stored keys.
            Collection indexRules = (Collection) getRuleMap().get(param);
            if (indexRules != null) {
                result.addAll(indexRules);
            }
            return result;
        }
    }

    public RuleSetIndexC() {
        super();
        ruleSet = new ValueHolder();
    }

    public RuleSet getRuleSet() {
        return (RuleSet) ruleSet.getValue();
    }

    public void setRuleSet(RuleSet ruleSet) {
        this.ruleSet.setValue(ruleSet);
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String name) {
        propertyName = name;
    }

    public void reset() {
        orMap.reset();
        andMap.reset();
    }

    /**
     * Returns true only when the condition's method is the literal "AND" or "OR", compared by
     * reference; otherwise, or on NONE, the rule set treats the rule as non-indexed for this
     * index.
     */
    public boolean addRule(Rule rule) {
        Object prop = rule.getCondition().getIndexProperty(getPropertyName());
        String method = rule.getCondition().getIndexMethod(getPropertyName());
        if (prop == RuleCondition.NONE) {
            return false;
        }
        if (method == "AND") {
            andMap.addRule(prop, rule);
            return true;
        } else if (method == "OR") {
            orMap.addRule(prop, rule);
            return true;
        }
        return false;
    }

    public Collection getMatchingAndRules(Object param) {
        return andMap.getMatchingRules(param);
    }

    public Collection getMatchingOrRules(Object param) {
        return orMap.getMatchingRules(param);
    }

    /**
     * The owner is also stored as the rule set, so the owner must be a RuleSet, and getOwner
     * returns it.
     */
    public void setOwner(Entity e) {
        super.setOwner(e);
        setRuleSet((RuleSet) e);
    }

    public Entity getOwner() {
        return getRuleSet();
    }
}
