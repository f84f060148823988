/*
 * Signals that no aggregation bucket could be formed, for example when an attribute rule gets a
 * null value. Each constructor sets a message parameter, either the default text or the supplied
 * message.
 */
package com.galtaren.finance.aggregationRule;

import com.galtaren.exception.IdcException;

public class NoAggregationBucketException extends IdcException {
public NoAggregationBucketException() {
	super();
	setMessageParameter ("Exception creating Aggregation Buckets");
}
public NoAggregationBucketException(Exception arg1) {
   super (arg1);
   setMessageParameter ("Exception creating Aggregation Buckets");
}
public NoAggregationBucketException(String aMessage) {
   setMessageParameter (aMessage);
}
public NoAggregationBucketException(String aMessage, Exception anException) {
   this(anException);
   setMessageParameter (aMessage);
}
}
