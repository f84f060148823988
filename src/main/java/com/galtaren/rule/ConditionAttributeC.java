/*
 * Evaluates one key/value condition against a subject: the key names a bean property, the value is
 * the operand, and an optional method name picks the test. isMatch reads the property through
 * PropertyUtils and then either compares it for equality or calls the named method reflectively.
 * It then XORs in the invert flag. getIndexProperty exposes the value only for plain, non-inverted
 * equality. Debug output is routed through the owning rule condition.
 */
package com.galtaren.rule;

import com.galtaren.persistence.CustomFieldC;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Extends CustomFieldC to add the method call.
 * 
 *  
 */
public class ConditionAttributeC extends CustomFieldC implements ConditionAttribute {

    
    
    // the method name which is checked against the property
    private  String methodName;
    
    /**
     * XORed into the result, so true turns a match into a miss and a miss into a match.
     */
    private boolean invertCondition;
    
    

    //-------------------------- ctor
    public ConditionAttributeC() {
        super();
        this.methodName = null;
        this.invertCondition = false;
    }
    
    
    public ConditionAttributeC(String aKey, Object aValue) {
        super(aKey, aValue);
        this.methodName = null;
        this.invertCondition = false;
    }
    

  
    //-------------------------- properties
    
    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    
    public boolean isInvertCondition() {
        return invertCondition;
    }
    
    public void setInvertCondition(boolean flag) {
        this.invertCondition = flag;
    }
    
    
    public boolean isMatch(Object subject) {
        boolean result = false;
        try {
            // The key is resolved by PropertyUtils, so it may be a nested or indexed property
            // expression.
            Object property = PropertyUtils.getProperty(subject, getKey());
            if (getMethodName() == null || getMethodName().equals("equals")) {
                // A null property with a null value counts as equal, while exactly one null is a
                // miss.
                if (property == null && getValue() == null) {
                    logDebug("Property and value are null, result is true",new Object[0]);
                    result = true;
                } else if (property == null || getValue() == null) {
                    logDebug("Property or value is null, result is false",new Object[0]);
                    result = false;
                } else {
                    result = property.equals(getValue());    
                    logDebug("Property {0} equals {1} is {2}",new Object[]{property, getValue(), (result ? Boolean.TRUE : Boolean.FALSE)});
                }
            } else {            
                if (property == null) {
                    logDebug("Property is null, result is false",new Object[0]);
                    result = false;
                } else {
                    logDebug("Evaluate {0} on {1} with {2}",new Object[]{getMethodName(),property,getValue()});
                    // Calls the named method on the property with the value as its single argument
                    // through invokeExactMethod, which needs parameter types that match the
                    // argument's class exactly, and casts the result to Boolean; for example,
                    // "startsWith" with property "ABC" and value "A" gives true.
                    result = ((Boolean) MethodUtils.invokeExactMethod(property, getMethodName(), getValue()))
                            .booleanValue();
                    logDebug("Result is {0}",new Object[]{(result ? Boolean.TRUE : Boolean.FALSE)});
                }            
            }
        } catch (Exception e) {
            // Any failure, such as a missing property or method or a non-Boolean return, is logged
            // and yields false before the invert flag is applied, so an inverted attribute also
            // answers false here.
            log.error("ConditionAttribute", e);
            return false;
        }
        // XOR operator
        result = isInvertCondition() ^ result;
        logDebug("Result is {0}, invert is {1}",
                new Object[]{
                        (result ? Boolean.TRUE : Boolean.FALSE),
                        (isInvertCondition() ? Boolean.TRUE : Boolean.FALSE)
                });
        return result;
    }

    public String getPropertyName() {
        return getKey();
    }

    public boolean evaluate(Object subject) {
        return isMatch(subject);
    }

    /* (non-Javadoc)
     * @see com.galtaren.rule.RuleCondition#getIndexProperty(java.lang.String)
     */
    public Object getIndexProperty(String key) {
        // For equality without inversion the value can index the rule; any other test on this key
        // could match many values and gives WILDCARD, while a different key gives NONE.
        if (key.equals(getKey()))
            if (getMethodName() == null && !isInvertCondition())
                return getValue();
            else 
                return RuleCondition.WILDCARD;
            else
                return RuleCondition.NONE;        
    }
    
    /**
     * Assumes that the owner set by the owned collection is a RuleConditionC; otherwise the cast
     * throws.
     */
    protected void logDebug(String format, Object[] args){
        ((RuleConditionC)getOwner()).logDebug(format, args);
    }


}
