/*
 * Orders beans by a list of property names read through PropertyUtils, using each later property
 * only to break ties on the earlier ones. The names are copied into an array at construction, so
 * later changes to the list do not affect comparison. The final result is negated for descending
 * order.
 */
package com.galtaren.util;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * A simple comparator class for sorting beans by property
 */
public class MultiPropertyComparatorC implements Comparator
{
	private List sortingPropertyList;
    private boolean isAscending;
    int listOfProps=0;
    private Object[] propertyArray=null;

// constructor sorting in ascending order
  	public MultiPropertyComparatorC(List sortingPropertyList)
    {
		this.sortingPropertyList = sortingPropertyList;
        this.isAscending = true;
        this.listOfProps=sortingPropertyList.size();
        fillPropertyArray(sortingPropertyList);
    }

// constructor with explicit sort order
 public MultiPropertyComparatorC(List sortingPropertyList,boolean isAscending)
  {
     this.sortingPropertyList = sortingPropertyList;
     this.isAscending = isAscending;
     this.listOfProps=sortingPropertyList.size();
     fillPropertyArray(sortingPropertyList);
  }

    public int compare(Object object1, Object object2)
    {
      int result = 0;
      for(int i=0;i<listOfProps;i++)
      {
         try
         {
           String sortingProperty = propertyArray[i].toString();
           Object property1 = PropertyUtils.getProperty(object1, sortingProperty);
           Object property2 = PropertyUtils.getProperty(object2, sortingProperty);
         
          // A property that cannot be read, a non-Comparable value or a failing compareTo leaves
          // result at 0, so the next property decides.
          if (property1 instanceof Comparable) 
           {
           result = ((Comparable) property1).compareTo(property2);
           }
           if (result!=0)
             break;
         }
         catch (Exception e)
         {}
       }  
              
        // Only the sign changes, so beans that are equal on every property stay at 0 in both
        // orders.
        return result * (isAscending ? 1 : -1);
    }
   
   private void fillPropertyArray(List list)
    {
      propertyArray = new Object[list.size()];
      list.toArray(propertyArray);     
    
    } 
}
