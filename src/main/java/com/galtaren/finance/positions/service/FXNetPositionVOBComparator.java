/*
 * Orders FX net position records by up to three group-by column names, comparing the next column
 * only when the earlier ones tie. The currency pair column is read directly from the record. The
 * trade date and settlement date columns are fetched as bean properties through the name mapping
 * in PositionSubscriptionHelperC. Any other column is fetched the same way and compared by its
 * entity's short name. If any lookup or cast fails, the pair counts as equal.
 */
package com.galtaren.finance.positions.service;

import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.util.PositionSubscriptionHelperC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamedEntity;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public  class FXNetPositionVOBComparator implements Comparator{
	   String col1 =null;
	   String col2 =null;
	   String col3 =null;
	   protected static Log log = LogFactory
				.getLog(FXNetPositionVOBComparator.class);
	   /**
	    * Holds the running result across the column steps of one compare call; because it is an
	    * instance field, one comparator should be used by one thread at a time.
	    */
	   int result;
       /**
        * groupBy must hold at least one name, since get(0) on an empty list throws
        * IndexOutOfBoundsException; names after the third are ignored.
        */
       public FXNetPositionVOBComparator(List<String> groupBy ){
		      col1= groupBy.get(0);
		      if (groupBy.size()>1)
		            col2=groupBy.get(1);
		      if (groupBy.size() > 2)
			        col3= groupBy.get(2);
	   }
	   public int compare(Object o1,Object o2){
		   FXNetPositionVOB vob1 = (FXNetPositionVOB) o1;
		   FXNetPositionVOB vob2 = (FXNetPositionVOB) o2;

		try {
			   // With groupBy [org, pair], two records of the same organization tie on the first
			   // step and are then ordered by currency pair.
			   result = getValue(vob1, col1).compareTo(getValue(vob2, col1));
		    if (0==result && col2 !=null){
			   result = getValue(vob1, col2).compareTo(getValue(vob2, col2));
		    }
		    if (0 ==result && col3 !=null){
			   result = getValue(vob1, col3).compareTo(getValue(vob2, col3));
		    }
        }catch (Exception e){
        	// Any failure resets the result to 0, even when an earlier column had already found a
        	// difference.
        	result = 0;
        	if (log.isDebugEnabled()) log.debug("Property invocation failed vob= "+ vob1 + " , vob2 is "+vob2 + ", groupBy is "+ col1 + col2 + col3);
        }
		   return result;
		  }

		   private Comparable getValue(FXNetPositionVOB vob, String col) throws Exception{
			   if (col.equals(PositionSubscriptionHelperC.getCurrencyPairColName())) return vob.getCurrencyPair();
			   else if (col.equals(PositionSubscriptionHelperC.getTradeDateColName()) ||
					    col.equals(PositionSubscriptionHelperC.getSettlementDateColName())) return (Comparable) PropertyUtils
			   .getProperty(vob, PositionSubscriptionHelperC.getBeanMethodName(col));
			   // Columns other than pair and the dates must resolve to a NamedEntity; a null
			   // property or a different type throws and ends in the catch above.
			   return ((NamedEntity) PropertyUtils
					    .getProperty(vob, PositionSubscriptionHelperC.getBeanMethodName(col))).getShortName();
		   }
}
