package com.galtaren.finance.aggregationRule;

import com.galtaren.finance.pricing.PricingSession;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.util.IdcUtilC;

import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * AggregationRuleC implements an AggregationRule as a collection of
 * AggregationAttributeRules.  AggregationAttributeRules define the 
 * attributes of FinancialEvents which are used to relate and analyze Priceables.
 */
public class AggregationRuleC extends NamedEntityC implements AggregationRule {
	/**
	 * Rules are kept in insertion order in a Vector inside a value holder, so persistence can load
	 * them lazily.
	 */
	private ValueHolderInterface aggregationAttributeRules = new ValueHolder(new Vector());

/**
 * Adds the supplied AggregationAttributeRule to the current set of 
 * AggregationAttributeRules.  If already in the set, returns false,
 * otherwise returns true.
 */
public boolean addAttribute(AggregationAttributeRule aRule) {
	// Duplicates are detected with equals, so an equal rule is never added twice.
	if (contains(aRule) == false) {
		((Vector) getAggregationAttributeRulesHolder().getValue()).addElement(aRule);
		return true;
	}
	return false;
}
/**
 *	Each aggregation attribute rule in getAggregationAttributeRules gets
 *	a chance to add its part of the aggregation to the returned
 *	aggregation identifier.
 */
public AggregationBucketIdentifier constructAggregationBucketIdentifier(Aggregatable anAggregatable, PricingSession aPricingSession) throws NoAggregationBucketException {
	// A fresh identifier is used on every call, so results are not shared between events.
	AggregationBucketIdentifier aBucket = AggregationRuleFactory.newAggregationBucketIdentifier();
	ListIterator allRules = getAggregationAttributeRules();
	while (allRules.hasNext()) {
		((AggregationAttributeRule)allRules.next()).constructAggregationBucketIdentifier(anAggregatable, aPricingSession,aBucket);
	}
	// With no rules, the identifier has every attribute null and, through includes, matches all
	// buckets.
	return aBucket;
}
public boolean contains(AggregationAttributeRule anAggregationAttributeRule) {
	ListIterator currentRules = getAggregationAttributeRules();
	while (currentRules.hasNext()) {
		if (((AggregationAttributeRule) currentRules.next()).equals(anAggregationAttributeRule)) {
			return true;
		}
	}
	return false;
}
public ListIterator getAggregationAttributeRules() {
	return IdcUtilC.getListIteratorFromJUVector((Vector) getAggregationAttributeRulesHolder().getValue());
}
public ValueHolderInterface getAggregationAttributeRulesHolder() {return aggregationAttributeRules;}
public boolean removeAttribute(AggregationAttributeRule aRule) {
	Vector rules = (Vector)getAggregationAttributeRulesHolder().getValue();
	// Removes only the first equal rule and returns false if none matched.
	return rules.removeElement(aRule);
}
public void setAggregationAttributeRulesHolder(ValueHolderInterface newValue) {this.aggregationAttributeRules = newValue;}
}
