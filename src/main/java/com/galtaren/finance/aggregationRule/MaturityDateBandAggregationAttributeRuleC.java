package com.galtaren.finance.aggregationRule;

import com.galtaren.finance.maturityBand.DateRange;
import com.galtaren.finance.maturityBand.MaturityBand;
import com.galtaren.finance.maturityBand.MaturityBandDefinitionSet;
import com.galtaren.finance.pricing.PricingSession;
import com.galtaren.time.IdcDate;

import java.util.HashMap;

/**
 *	Aggregates by the maturity date range which the maturity date falls into,
 *	using the bands of a MaturityBandDefinitionSet.
 */
public class MaturityDateBandAggregationAttributeRuleC
		extends NamedEntityAggregationAttributeRuleC implements NamedEntityAggregationAttributeRule {
	/**
	 * Cache of bands keyed by valuation date; it is transient, so it is rebuilt empty after
	 * deserialization and never evicted.
	 */
	transient private HashMap maturityBands = new HashMap();
public MaturityDateBandAggregationAttributeRuleC() {
	super();
}
/**
 * Returns a DateRange for the MaturityBand whose bands
 * are collected from the getNamedEntity() and the valuation
 * date of the supplied PricingSession.
 */
protected Object getAggregationObject(Aggregatable anAggregatable, PricingSession aPricingSession) {
	IdcDate maturityDate = anAggregatable.getAggregationMaturityDate();
	// Bands are anchored on the valuation date, so one maturity date can fall into different
	// ranges in different sessions.
	MaturityBand aMaturityBand = getMaturityBand(aPricingSession.getValuationDate());
	//	Each PricingSession could have quite a different date range as bands
	return aMaturityBand.getDateRange(maturityDate);
}
/**
 * This returns a MaturityBand based on the supplied start date.
 * The MaturityBand is cached in a HashMap in order to
 * reduce the number of MaturityBand instances created.
 */
protected MaturityBand getMaturityBand(IdcDate startDate) {
	// Keys rely on IdcDate equality, so equal dates with distinct instances still hit the cache.
	if (getMaturityBands().containsKey(startDate)) {
		return (MaturityBand) getMaturityBands().get(startDate);
	} else {
		MaturityBand aMaturityBand =
			getMaturityDateBandDefinitionSet().constructMaturityBand(startDate);
		getMaturityBands().put(startDate, aMaturityBand);
		return aMaturityBand;
	}
}
protected HashMap getMaturityBands() {
	if (maturityBands == null) {
		maturityBands = new HashMap();
	}
	return maturityBands;
}
public MaturityBandDefinitionSet getMaturityDateBandDefinitionSet() {
	// The named entity must be a MaturityBandDefinitionSet or this cast fails.
	return (MaturityBandDefinitionSet) getNamedEntity();
}
public Object getRelatedAggregationBucketIdentifierAttribute(AggregationBucketIdentifier anAggregationBucketIdentifier) {
	return anAggregationBucketIdentifier.getMaturityDateRange();
}
public String getRelatedAggregationBucketIdentifierAttributeName() {
	return "maturityDateRange";
}
public void setMaturityBandDefinitionSet(MaturityBandDefinitionSet aMaturityBandDefintionSet) {
	setNamedEntity(aMaturityBandDefintionSet);
}
/**
 * Set the maturity date range of the supplied AggregationBucketIdentifier to
 * *value*.
 */
public void setRelatedAggregationBucketIdentifierAttribute
		(AggregationBucketIdentifier anAggregationBucketIdentifier, Object value) {
	anAggregationBucketIdentifier.setMaturityDateRange((DateRange) value);
}
}
