/*
 * Matches a subject against a list of condition attributes plus an optional nested condition
 * calculator. The two are combined by the stored method, which setMethod keeps to "AND" or "OR".
 * isMatch calls isAttributeMatch and isExtraMatch, and in OR mode falls back to isCustomMatch, a
 * hook that subclasses may override. getIndexProperty gathers per-key index values from the same
 * attributes and extra condition. The attribute list is wrapped lazily in an owned collection, and
 * resetTransients discards that wrapper.
 */
package com.galtaren.rule;

import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation of {@link AttributeRuleCondition }.
 */
public class AttributeRuleConditionC extends RuleConditionC
        implements AttributeRuleCondition {

 
    /**
     * Owned-collection view over the list held in attributes, built on first use by getAttributes;
     * it is transient so it can be rebuilt after resetTransients.
     */
    private transient OwnedEntityCollectionC attrs;
    
    
    protected ValueHolderInterface attributes = null;
    /**
     * isAnd and isOr read only the first character, so the value must be non-empty; setMethod
     * stores exactly "AND" or "OR".
     */
    protected String method = "AND";
    protected ValueHolderInterface extraCondition;


    public AttributeRuleConditionC() {
        super();
        this.attributes = new ValueHolder(new ArrayList());
        this.extraCondition = new ValueHolder();
        this.method = "AND";
    }

    public void resetTransients() {
        super.resetTransients();
        attrs = null;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Anything other than a case-insensitive "OR", including null, becomes "AND"; for example "or"
     * gives "OR" and "xor" gives "AND".
     */
    public void setMethod(String andOr) {

        if ("OR".equalsIgnoreCase(andOr)) {
            this.method = "OR";
        } else {
            this.method = "AND";
        }
    }


    /**
     * Edits the existing owned collection in place rather than replacing the value holder, so a
     * null argument simply empties it.
     */
    public void setAttributes(Collection newAttributes) {
        getAttributes().clear();
        if (newAttributes != null)
            getAttributes().addAll(newAttributes);
    }

    public void addAttribute(ConditionAttribute cf) {
        getAttributes().add(cf);
    }

    public Collection getAttributes() {
        if (attrs == null)
            attrs = new OwnedEntityCollectionC(this,
                    (Collection) attributes.getValue());
        return attrs;
    }



    /** @see com.galtaren.rule.RuleCondition#isMatch(java.lang.Object) 
     * should this be a template method to be rewritten by custom implementations?*/
    public boolean isMatch(Object subject) {

        // In AND mode both parts must hold; isExtraMatch returns true when no extra condition is
        // set, so then only the attributes decide.
        if (isAnd()) {

            // logic can be done without extra braces but this is better to
            // understand

            boolean result = isAttributeMatch(subject) && isExtraMatch(subject);
            logDebug("Attribute and Extra are {0}", new Object[]{result ? Boolean.TRUE : Boolean.FALSE});
            return result;
        }  else {
            // In OR mode the first part that holds wins; with no extra condition, isExtraMatch and
            // isCustomMatch both return false, so only the attributes decide.
            if (isAttributeMatch(subject)) {
                logDebug("AttributeMatch is true",new Object[0]);                
                return true;
            }
            if (isExtraMatch(subject)) {
                logDebug("ExtraMatch is true",new Object[0]);                
                return true;
            } 
            boolean result = isCustomMatch(subject);
            logDebug("CustomMatch is {0}",new Object[]{result ? Boolean.TRUE : Boolean.FALSE});
            return result;
        }
    }

    /**
     * Default hook: true under AND and false under OR, so it changes nothing unless a subclass
     * overrides it.
     */
    protected boolean isCustomMatch(Object subject) {
        return isAnd();
    }

    /**
     * An absent extra condition yields the neutral value for the current mode: true for AND, false
     * for OR.
     */
    private boolean isExtraMatch(Object subject) {
        // Can have nested excution using RuleExcutionMonitor
        if (getExtraCondition() != null) {
            logDebug("Match extra condition {0}",new Object[]{getExtraCondition()});
            return RuleExecutionMonitor.executeCondition(getExtraCondition(),
                    subject);
        }
        return isAnd();

    }

    public void setExtraCondition(ConditionCalculator c) {
        extraCondition.setValue(c);
    }

    public ConditionCalculator getExtraCondition() {
        return (ConditionCalculator) extraCondition.getValue();
    }

    private boolean isAnd() {
        return 'A' == this.method.charAt(0);
    }

    private boolean isOr() {
        return 'O' == this.method.charAt(0);
    }

    /**
     * Short-circuits: under AND the first failing attribute returns false, and under OR the first
     * matching one returns true; an empty list gives true for AND and false for OR.
     */
    private boolean isAttributeMatch(Object subject) {
        logDebug("Match attributes using {0}",new Object[]{(isAnd() ? "AND" : "OR")});
        boolean result = isAnd();        
        Iterator it = getAttributes().iterator();
        while (it.hasNext()) {
            ConditionAttribute c = (ConditionAttribute) it.next();
            if (isAnd()) {
                // logic can be done without extra braces but this is better to understand
                if (!c.isMatch(subject)) {                    
                    return false;
                }
            } else {
                if (c.isMatch(subject)) {
                    return true;
                }
            }
        }
        // AND: every attribute matched; OR: none matched
        return result;
    }

    /**
     * Under AND the first attribute with this key answers alone; under OR the value of every
     * attribute with this key is collected into an array.
     */
    public Object getIndexProperty(String key) {
        
        Iterator it = getAttributes().iterator();
        Collection props = new ArrayList();
        while (it.hasNext()) {
            ConditionAttribute c = (ConditionAttribute) it.next();
            if (c.getKey().equals(key)) {
                if (isAnd()) {
                    return c.getIndexProperty(key);
                }
                props.add(c.getIndexProperty(key));
            }
        }
        
        // Under AND the extra condition's answer is returned directly; under OR its value, or each
        // element if it is an array, is appended to the collected values.
        if (getExtraCondition() != null) {
            if (!isOr()) {
                return getExtraCondition().getIndexProperty(key);
            }
            Object eProps = getExtraCondition().getIndexProperty(key);
            if (eProps.getClass().isArray())
                props.addAll(Arrays.asList((Object[])eProps));
            else
                props.add(eProps);
        }
        
        // With nothing collected, AND yields WILDCARD and OR yields NONE; the method string is
        // compared by identity with the literal "AND", which setMethod and the constructor assign.
        if (props.isEmpty()) {
            if (getIndexMethod(key) == "AND")
                return RuleCondition.WILDCARD;
            else
                return RuleCondition.NONE;
        }
        
        return props.toArray();
    }
        
    
    public String getIndexMethod(String propName) {
        return getMethod();
    }
    

}
