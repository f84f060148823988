/*
 * Settlement rule that asks a BusinessCalendar for the settlement date of a trade date.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.time.IdcDate;

public class BusinessCalendarSettlementDateRuleC extends SettlementDateRuleC implements BusinessCalendarSettlementDateRule {

	
	private BusinessCalendar calendar;

	
	public BusinessCalendarSettlementDateRuleC() {
		super();
		// A factory calendar is installed here, so getSettlementDate has a calendar even before
		// setBusinessCalendar is called.
		calendar = BusinessCalendarFactory.newBusinessCalendar();
	}

	
	/** 
	 * @see com.galtaren.finance.dateGeneration.BusinessCalendarSettlementDateRule#getBusinessCalendar()
	 */
	public BusinessCalendar getBusinessCalendar() {
		return this.calendar;
	}

	
	/** 
	 * @see com.galtaren.finance.dateGeneration.BusinessCalendarSettlementDateRule#setBusinessCalendar(com.galtaren.finance.businessCalendar.BusinessCalendar)
	 */
	public void setBusinessCalendar(BusinessCalendar aBusinessCalendar) {
		this.calendar = aBusinessCalendar;
	}
	
		
	/** 
	 * @see com.galtaren.finance.dateGeneration.SettlementDateRule#getSettlementDate(java.lang.Object, IdcDate)
	 */	
	public IdcDate getSettlementDate(Object trade, IdcDate tradeDate) {
		// Only tradeDate and the current calendar affect the result; the trade argument is not
		// read.
		return this.getBusinessCalendar().settlementDateFor(tradeDate);
	}
}
