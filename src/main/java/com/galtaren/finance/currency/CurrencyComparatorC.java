package com.galtaren.finance.currency;

import java.io.Serializable;
import java.util.Comparator;

/**
 * The implementation the <code>Comparator</code> used to sort Currency
 * objects. The method returns -1,0 or 1 depending on the relationship
 * between the Objects which are compared.
 */
public class CurrencyComparatorC implements Comparator, Serializable {
	/**
         * Implements Comparator interface. Compares the two Currency objects.
	 * @return -1,0 or 1 depending if the first Currency is less, equal or 
	 * more than the second
         */
	public int compare(Object o1, Object o2) {
		Currency c1 = (Currency) o1;
		Currency c2 = (Currency) o2;

		// Get the sort order for the two Currencies
		int so1 = c1.getSortOrder();
		// Lower sort order first, with ties broken by shortName. For example (1,"USD") comes
		// before (2,"AUD"), and (1,"EUR") before (1,"USD").
		int so2 = c2.getSortOrder();

		// First lets see if sort order returns the comparison
		int sortOrderValue = 
			so1 == so2 ? 0 :
				so1 > so2 ? 1 : -1;
				// If the sort is equal, we'll compare the names
                return ((sortOrderValue == 0) ?
                		c1.getShortName().compareTo(c2.getShortName()) : sortOrderValue);

	};	
}
