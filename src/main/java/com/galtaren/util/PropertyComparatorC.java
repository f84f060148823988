package com.galtaren.util;

import java.util.Comparator;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * A simple comparator class for sorting beans by property
 */
public class PropertyComparatorC implements Comparator {
    private String sortingProperty;

    private boolean isAscending;

    public PropertyComparatorC(String sortingProperty) {
        this.sortingProperty = sortingProperty;
        this.isAscending = true;
    }

    public PropertyComparatorC(String sortingProperty, boolean isAscending) {
        this.sortingProperty = sortingProperty;
        this.isAscending = isAscending;
    }

    public int compare(Object object1, Object object2) {
        int result = 0;
        try {
            Object property1 = null;
            Object property2 = null;
            try {
                property1 = PropertyUtils.getProperty(object1, sortingProperty);
            } catch (Exception e1) {
            	// an unreadable property is treated as null
            	property1 = null;
            }
            try {
                property2 = PropertyUtils.getProperty(object2, sortingProperty);
            } catch (Exception e2) {
            	// an unreadable property is treated as null
            	property2 = null;
            }

            // null values are ordered after non-null ones in ascending order
            if(property1 == null || property2 == null){
            	// Nulls go last when ascending and first when descending; because of the return
            	// here, the final multiplication by -1 is never applied to this result.
            	return (property1 == null) ? (property2 == null) ? 0 : (isAscending) ? 1 : -1 : (isAscending) ? -1 : 1; 
            }            

            // Non-Comparable values compare as equal, and a compareTo failure also gives 0.
            if (property1 instanceof Comparable) {
                result = ((Comparable) property1).compareTo(property2);

            }
        } catch (Exception e) {
        }

        return result * (isAscending ? 1 : -1);
    }
}
