package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.IdcDate;

/**
 * This is an adapter implementation of a SettlementDateRule.
 */
public abstract class SettlementDateRuleC extends CalculatorC implements SettlementDateRule {


/**
 * Concrete rules must provide the Object version; the Trade and Instrument versions are given
 * here.
 */
public SettlementDateRuleC() {
    super();
}
/**
 * Return the settlement date for the specified object given the trade date.
 * @return com.galtaren.time.IdcDate
 * @param aSettlementObject java.lang.Object
 * @param aTradeDate com.galtaren.time.IdcDate
 */
public abstract IdcDate getSettlementDate(Object aSettlementObject, IdcDate aTradeDate);
/**
 * Get the settlement date for the specified trade object based on the settlement business calendar associated with the trade, if 
 * any.  If no calendar has been specified, this will return the trade date.
 */
public IdcDate getSettlementDate(Trade aTrade, IdcDate aTradeDate) {

    // Trades use their settlement business calendar.
    BusinessCalendar cal = aTrade.getSettlementBusinessCalendar();

    // With no calendar the trade date itself is the settlement date.
    return ((cal != null) ? cal.settlementDateFor(aTradeDate) : aTradeDate);
}
/**
 * Get the settlement date for the specified instrument based on the business calendar associated with the instrument, if 
 * any.  If no calendar has been specified, this will return the trade date.
 */
public IdcDate getSettlementDate(Instrument anInstrument, IdcDate aTradeDate) {

    // Instruments use their general business calendar rather than a settlement one.
    BusinessCalendar cal = anInstrument.getBusinessCalendar();

    // With no calendar the trade date itself is the settlement date.
    return ((cal != null) ? cal.settlementDateFor(aTradeDate) : aTradeDate);
}
}
