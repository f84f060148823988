package com.galtaren.finance.creditRating;

import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation for CreditRatingLevel.
 *
 */
public class CreditRatingLevelC extends NamedEntityC implements CreditRatingLevel {

	private int sortOrder;
	private String rating;
	/**
	 * The agency back-reference starts as an empty holder, so it is null until set.
	 */
	private ValueHolderInterface creditRatingAgency = new ValueHolder();

/**
 * CreditRatingLevelC default constructor
 */
public CreditRatingLevelC() {
	super();
}

/**
 * Returns creditRatingAgency.
 * @return CreditRatingAgency
 */
public CreditRatingAgency getCreditRatingAgency() {
	return (CreditRatingAgency)creditRatingAgency.getValue();
}

/**
 * Returns creditRatingAgencyHolder.
 * @return ValueHolderInterface
 */
public ValueHolderInterface getCreditRatingAgencyHolder() {
	return creditRatingAgency;
}

/**
 * Returns ratingString.
 * @return String
 */
public String getRatingString() {
	return rating;
}

/**
 * Returns sortOrder.
 * @return int
 */
public int getSortOrder() {
	return sortOrder;
}

/**
 * Sets creditRatingAgency.
 * @param aCreditRatingAgency The creditRatingAgency to set
 */
public void setCreditRatingAgency(CreditRatingAgency aCreditRatingAgency) {
	creditRatingAgency.setValue(aCreditRatingAgency);
}

/**
 * Sets creditRatingAgencyHolder.
 * @param theCreditRatingAgency holder for the creditRatingAgency to set
 */
public void setCreditRatingAgencyHolder(ValueHolderInterface theCreditRatingAgency) {
	this.creditRatingAgency = theCreditRatingAgency;
}

/**
 * Sets ratingString.
 * @param aRatingString The ratingString to set
 */
public void setRatingString(String aRatingString) {
	this.rating = aRatingString;
}

/**
 * Sets sortOrder.
 * @param sortOrder The sortOrder to set
 */
public void setSortOrder(int sortOrder) {
	this.sortOrder = sortOrder;
}

/**
 * True when this level's sort order lies between the two bounds inclusive, e.g. 3 is in range for
 * bounds 2 and 5 and also for 3 and 3; a low bound above the high bound matches nothing. Null
 * bounds throw NullPointerException.
 */
public boolean isInRange(CreditRatingLevel lowBound, CreditRatingLevel highBound)
{
	return ((getSortOrder() <= highBound.getSortOrder()) && (getSortOrder() >= lowBound.getSortOrder()));
}

/**
 * Return the rating string.
 */
public String toString() {
	return rating;
}

}
