/*
 * Settlement date rule that also exposes a BusinessCalendar through a getter and setter.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.businessCalendar.BusinessCalendar;

public interface BusinessCalendarSettlementDateRule extends SettlementDateRule {


	public BusinessCalendar getBusinessCalendar();
	public void setBusinessCalendar(BusinessCalendar aBusinessCalendar);

}
