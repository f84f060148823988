/*
 * Orders credit rating levels by ascending sort order, breaking ties by comparing short names, so
 * levels sharing a sort order still get a stable order.
 */
package com.galtaren.finance.creditRating;

import java.io.Serializable;
import java.util.Comparator;

public class CreditLevelComparatorC implements Comparator, Serializable {

	public int compare(Object o1, Object o2) {
		CreditRatingLevel c1 = (CreditRatingLevel)o1;
		CreditRatingLevel c2 = (CreditRatingLevel)o2;
		int so1 = c1.getSortOrder();
		int so2 = c2.getSortOrder();
		int sortOrderValue = so1 == so2 ? 0 : so1 > so2 ? 1 : -1;
		return sortOrderValue == 0 ? c1.getShortName().compareTo(c2.getShortName()): sortOrderValue ;
	}

}
