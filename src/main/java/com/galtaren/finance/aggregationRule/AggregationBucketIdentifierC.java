/*
 * Holds the currency, trade classification and maturity date range that together name one
 * aggregation bucket; the attribute rules fill these in. Currency and classification sit in value
 * holders, while the date range is a plain field. Equality compares currency and classification by
 * identity and the date range by equals. includes treats any null attribute on this bucket as a
 * wildcard.
 */
package com.galtaren.finance.aggregationRule;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.maturityBand.DateRange;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 *	AggregationBuckets define the attributes by which financial
 *	positions (i.e. trade exposures) are aggregated.
 */
public class AggregationBucketIdentifierC extends EntityC implements AggregationBucketIdentifier {
	private  int bucketNumber;
	/**
	 * Both references live in value holders, so every read and write goes through getValue and
	 * setValue rather than the field itself.
	 */
	private  ValueHolderInterface currency = new ValueHolder();
	private  ValueHolderInterface tradeClassification = new ValueHolder();
	private  DateRange maturityDateRange;
	
public AggregationBucketIdentifierC() {
	super();
}
/**
 * Equality comes from isSameAs: currency and classification must be the same instances and the
 * date ranges must be equal. bucketNumber is ignored.
 */
public boolean equals(Object anObject) {
    return ((anObject != null                   ) &&
	       ((anObject instanceof AggregationBucketIdentifier)) &&
           (this.isSameAs((AggregationBucketIdentifier)anObject)));
}
public int getBucketNumber() {
	return bucketNumber;
}
public Currency getCurrency() {
	return (Currency)currency.getValue();
}
public DateRange getMaturityDateRange() {
	return maturityDateRange;
}
public TradeClassification getTradeClassification() {
	return (TradeClassification) tradeClassification.getValue();
}
/**
 * The currency and classification hashes are each shifted left 16 bits before the XOR, so the low
 * 16 bits come only from the date range. Null attributes add nothing, so an all-null bucket hashes
 * to 0.
 */
public int hashCode() {
	int hashcode = 0;
	if (getCurrency() != null) {
		hashcode = getCurrency().hashCode() << 16;
	}
	if (getTradeClassification() != null) {
		hashcode = hashcode ^ (getTradeClassification().hashCode() << 16);
	}
	if (maturityDateRange != null) {
		hashcode = hashcode ^ maturityDateRange.hashCode();
	}
	return hashcode;
}
/**
 *	Returns true if all of the currently specified values are 
 *	also specified as part of this BucketIdentifier.
 */
public boolean includes(AggregationBucketIdentifier aBucketIdentifier) {
	// Example: a bucket with only its currency set includes any bucket with an equal currency,
	// whatever that bucket's classification or range. An all-null bucket includes every bucket.
	return (getCurrency() == null
				|| getCurrency().equals(aBucketIdentifier.getCurrency()))
		&& (getTradeClassification() == null
				|| getTradeClassification().equals(aBucketIdentifier.getTradeClassification()))
		&& (getMaturityDateRange() == null
				|| getMaturityDateRange().equals(aBucketIdentifier.getMaturityDateRange()));
}
public boolean isSameAs(AggregationBucketIdentifier anAggregationBucketIdentifier) {
    // Uses == for currency and classification, where includes uses equals. Two null date ranges
    // match through the identity test.
    return ((this.getCurrency() == anAggregationBucketIdentifier.getCurrency()) &&
		(getTradeClassification() == anAggregationBucketIdentifier.getTradeClassification()) &&
		((maturityDateRange == anAggregationBucketIdentifier.getMaturityDateRange()) ||
			((maturityDateRange != null)
				&& (maturityDateRange.equals(anAggregationBucketIdentifier.getMaturityDateRange())))));
}
public void setBucketNumber(int newValue) {
	bucketNumber = newValue;
}
public void setCurrency(Currency newValue) {currency.setValue(newValue);}
public void setMaturityDateRange(DateRange newValue) {
	maturityDateRange = newValue;
}
public void setTradeClassification(TradeClassification newValue) {tradeClassification.setValue(newValue);}
/**
 *	Returns the class name followed by the set attributes in the order of the properties
 *	(i.e. currency, tradeClassification, etc..).  Only non-null properties
 *	add to the final string.
 */
public String toString() {
	String myString = "";
	myString = myString + this.getClass().getName();
	myString = myString + "\n";
	if (getCurrency() != null) {
		myString = myString + "Currency = "
		 	+ getCurrency().getShortName() + '\n';
	}
	if (getTradeClassification() != null) {
		myString = myString + "TradeClassification = "
		 	+ getTradeClassification().getShortName() + '\n';
	}
	// Unlike the other two lines, the date range line ends without a newline.
	if (getMaturityDateRange() != null) {
		myString = myString + "Maturity Date Range = "
		 	+ getMaturityDateRange().toString();
	}
	return myString;
}
}
