/*
 * Orders FX market data elements with the newest effective date first. When either date is null or
 * both are the same, it orders by tenor, reversing the natural Tenor order. A failure during
 * comparison is logged and reported as the first element sorting before the second.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.IdcDateTime;

import java.util.Comparator;

public class FXMarketDataElementComparator implements Comparator<FXMarketDataElement> {
	
	private static Log log = LogFactory.getLog(FXMarketDataElementComparator.class);
	
	public int compare(FXMarketDataElement mde1, FXMarketDataElement mde2) {
		try{

			IdcDateTime effDateTime1 = mde1.getEffectiveDateTime();
			IdcDateTime effDateTime2 = mde2.getEffectiveDateTime();
			
			if((effDateTime1 == null) || (effDateTime2 == null) || effDateTime1.isSameAs(effDateTime2)){
				Tenor tenor1 = mde1.getTenor();
				Tenor tenor2 = mde2.getTenor();
				if ((tenor1 != null) && (tenor2 != null)){
					return tenor2.compareTo(tenor1);
				} else {
					// Two null tenors compare as equal; otherwise the element with the null tenor
					// sorts first.
					return (tenor1 == null)? ((tenor2 == null)? 0 : -1) : 1;
				}
			} else {
				// Differing dates never compare as equal: when mde1 is later the result is -1, and
				// when it is earlier the result is 1.
				return effDateTime1.isLaterThan(effDateTime2)? -1 : 1;
			}
		} catch(Exception e){
			log.error("FMEC.compare : Exception while comparing market data elements. mde1=" + mde1 + ",mde2=" + mde2,e);
			return -1;
		}
	}
}
