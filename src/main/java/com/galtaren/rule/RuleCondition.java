package com.galtaren.rule;

import com.galtaren.persistence.Entity;

import org.apache.commons.collections.Predicate;

/**
 * Conditions are entities usable as commons-collections Predicates and are ordered by sort order.
 */
public interface RuleCondition extends Entity, Predicate, Comparable
{
	/**
	 * Operator names recognized by getOperatorString in RuleConditionC; AND and OR are not among
	 * them.
	 */
	public static final String AND = "AND";
	public static final String OR = "OR";
	public static final String EQ = "EQ";
	public static final String LT = "LT";
	public static final String GE = "GE";
	public static final String GT = "GT";
	public static final String LE = "LE";
	/**
	 * Sentinel objects compared by identity, since each is a distinct instance.
	 */
	public static final Object WILDCARD = new Object();
	public static final Object NONE = new Object();

	/**
	 * Returns the name of this condition.
	 *
	 * @return The name of this condition.
	 */
	public String getName();

	/**
	 * Sets the name of this condition.
	 *
	 * @param name The name of this condition.
	 */
	public void setName( String name);
	
	/**
	 * Used to determine if this condition is true when evaluated with
	 * the given object and the property called for in this condition.
	 * @param obj Object upon which the condition acts.
	 * @return True if the condition is true or false if it is not true
	 * for the given object.
	 */
	public boolean isMatch( Object obj);

    /**
     * Used by the rule engine when indexing rule conditions. Returns the 
     * value of the desired property.
     * 
     * @param propertyName Path to property desired - generally named using a pathway
     * from the root.
     * @return Value of desired property
     */
	public Object getIndexProperty( String propertyName);

	/**
	 * Used by the rule engine when indexing rule conditions. Returns the 
	 * name of the method used to retrieve a given property value.
	 * 
	 * @param propertyName Path to desired property value
	 * @return Method name used by condition to retrieve the desired property value
	 */
	public String getIndexMethod( String propertyName);
	
	/**
	 * Free-text comment kept with the condition.
	 */
	public String getComment();
	
	public void setComment( String newComment);
	
	/**
	 * Used by rule engine to sort rule conditions. Without further order 
	 * semantics, rule conditions with a smaller sort order are considered before
	 * those with a larger sort order.
	 * @return The sort value to consider in the ordering
	 */
	public int getSortOrder();

	/**
	 * Used by rule engine to sort rule conditions. Without further order 
	 * semantics, rule conditions with a smaller sort order are considered before
	 * those with a larger sort order.
	 * @param newSortOrder The new sort value to consider in the ordering
	 */
	public void setSortOrder( int newSortOrder);
	
	/**
	 * Optional hierarchical classification of the condition, held in a value holder.
	 */
	public RuleConditionClassification getRuleConditionClassification ();
	    
	public void setRuleConditionClassification (RuleConditionClassification ruleConditionClassification);
}
