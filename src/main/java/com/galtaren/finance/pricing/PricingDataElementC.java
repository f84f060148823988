package com.galtaren.finance.pricing;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.DatePeriod;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Base for map entries; subclasses supply copying and both comparisons, and the owning map is kept
 * in a value holder.
 */
public abstract class PricingDataElementC extends EntityC implements PricingDataElement {
private ValueHolderInterface pricingDataMap;	//PricingDataMap

public PricingDataElementC() {
	super();
	pricingDataMap = new ValueHolder();
}
/**
*	Copy all attributes of aPricingDataElement into the receiver.
*/
protected abstract void copyAttributesFrom(PricingDataElement aPricingDataElement);
/**
*	Return the deep copy of the receiver.
*/
public abstract PricingDataElement deepCopy();
/**
*	Return true if object1 fields match.<br>
*/
protected boolean fieldsMatch(Object object1, Object object2) {
	// Two nulls count as equal; a null against a non-null is unequal.
	if (object1 == null && object2 == null) {
		return true;
	} else if (object1 == null && object2 != null) {
		// Only a null first argument is handled here, so a non-null first with a null second falls
		// through to equals, which returns false.
		return false;
	} else if (((object1 instanceof Entity) && (object2 instanceof Entity)) ) {

		// Entities are compared by isSameAs rather than equals, so equivalent but distinct
		// instances still match.
		Entity entity1 = (Entity)object1;
		Entity entity2 = (Entity)object2;
		return entity1.isSameAs(entity2);
	}
	else if (((object1 instanceof DatePeriod) && (object2 instanceof DatePeriod)) ) {
			// Date periods are also compared by isSameAs before falling back to equals.
			DatePeriod datePeriod1 = (DatePeriod)object1;
			DatePeriod datePeriod2 = (DatePeriod)object2;
			return datePeriod1.isSameAs(datePeriod2);
	}
	else
		return object1.equals(object2);
}
/**
*	Return the PricingDataMap containing the receiver.
*/
public PricingDataMap getPricingDataMap() {
	return (PricingDataMap)pricingDataMap.getValue();
}
/**
*	Return the value holder for my pricingDataMap
*/
public ValueHolderInterface getPricingDataMapHolder() {
	// The raw holder is exposed so persistence mapping can read or replace it.
	return pricingDataMap;
}
/**
*	Return true if aPricingDataElement is equivalent to the receiver.
*	Must meet functional requirements.
*/
public abstract boolean isSameAs(Object anObject);
/**
*	Return true if aPricingDataElement matches the receiver.
*	Need not meet functional requirements.
*/
public abstract boolean matches(Object anObject);
/**
*	Contain the receiver in aPricingDataMap.
*/
public void setPricingDataMap(PricingDataMap aPricingDataMap) {
	pricingDataMap.setValue(aPricingDataMap);
}
/**
*	Set the value holder for my pricingDataMap
*/
public void setPricingDataMapHolder(ValueHolderInterface aPricingDataMapHolder) {
	// Replacing the holder drops any map held in the previous one.
	pricingDataMap = aPricingDataMapHolder;
}
}
