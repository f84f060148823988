package com.galtaren.rule;

import com.galtaren.persistence.CustomField;

/**
 * Extended CustomField that contains refers to a rule condition(PropertyCondition level) logic.
 *  call it 'condtion', but can call it some other name as per the logic.<br>
 * For Instance, The value is something and method is matched to something. like matching the comments.
 * comment 'startswith' S or if i want 2-letter comments then its matching length. Logic behind executing the rule.
 * This is second part of flexible rule. First part is complex attribute and matching with array of condition.
 * (It will be a CustomFieldC(persistent))<Br>
 * the Object value of the CF entity can be used while using methodName other than equal.<br>
 * default methodName value is equal.</p>
 * 
 * 
 */

/**
 * Transient method is null for now.Which can have custom 'method'.
 * Entity ,DependentC is not required here.Because expessions and conditions are 
 * saved only in the set. And all get wire into same persist operation. codition 
 * has been modifed.</p>
 */

public interface ConditionAttribute  extends CustomField {
    
	
	/**
	 * When true, the match result is negated, except after an exception, which always gives false.
	 */
	public boolean isInvertCondition();
	
	public void setInvertCondition(boolean invertCondition);

    /**
     * The attribute is the key <br>
     * Value will be the 'value' , CustomFieldC.getValue();</p> <br>
     * A third term 'method' is considered here.Which will have String of method
     * like 'equals' or 'startswith' like that.</p>
     * @return method which will be executed on match.(from base property value
     *          to attribute.getValue)
     * 
     */
    public String getMethodName();

    /**
     * A null name or "equals" means a null-safe equality test. Any other name is called on the
     * subject property with the value and must return Boolean.
     */
    public void setMethodName(String methodName);


    /**
     * @return PropertyName
     * @return same as getKey();
     */
    String getPropertyName();

    /***
     * Upon excution of above method will  be calculated or returned.
     * @return boolean - true or false
     */
    public boolean isMatch(Object subject);

    /* (non-Javadoc)
     * @see com.galtaren.rule.RuleCondition#getIndexProperty(java.lang.String)
     */
    public Object getIndexProperty(String key);

}
