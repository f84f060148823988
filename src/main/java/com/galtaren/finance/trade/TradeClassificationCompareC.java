/*
 * Orders trade classifications by ascending sort order, so sorting with it puts the lowest sort
 * order first.
 */
package com.galtaren.finance.trade;

import java.util.Comparator;

/**
 * Implements Comparator; compare and doCompare run the same logic.
 */
public class TradeClassificationCompareC implements Comparator 
{

	public int doCompare(Object o1, Object o2) {
		// Arguments that are not TradeClassification instances throw ClassCastException here.
		TradeClassification trdClassification1 = (TradeClassification)o1;
		TradeClassification trdClassification2 = (TradeClassification)o2;
		// Equal sort orders return 0 and count as a tie; sort orders 2 and 5 give -1.
		if (trdClassification1.getSortOrder() == trdClassification2.getSortOrder())
		{
			return 0;
		}
		else if ( trdClassification1.getSortOrder() < trdClassification2.getSortOrder())
		{
			return -1;
		}
		else
		{
			return 1;
		}
	}

	public int compare(Object o1, Object o2) {
		return doCompare(o1, o2);
	}

}
