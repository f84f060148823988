package com.galtaren.finance.trade;

import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;

import java.util.Collection;

/**
 *	This interface extends FinancialEventBuilder.  Whereas the super-interface's createFinancialEvents() method
 * allows a parameter of type FinancialEventProducer, the createFinancialEvents() method for this
 * interface takes a TradeLeg as a parameter.
 */		
public interface TradeLegFinancialEventBuilder extends
		FinancialEventBuilder {

	/* ======================================================================================
	 *	Interface methods
	 * ==================================================================================== */
	public Collection createFinancialEvents(TradeLeg tradeLeg);

}
