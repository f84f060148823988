package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.IdcDate;

/**
 * Is executed to find the settlement IdcDate for a given object.  It makes use of the settlement calendar of the
 * specified object to find the date.
 */
public interface SettlementDateRule extends Calculator {
/**
 * Return the settlement IdcDate for the object instanced as aSettlementObject given the specified trade date.
 */
public IdcDate getSettlementDate(Object aSettlementObject,IdcDate aTradeDate);
/**
 * Return the settlement IdcDate for the Trade instanced as aTrade given the specified trade date.
 */
public IdcDate getSettlementDate(Trade aTrade,IdcDate aTradeDate);
/**
 * Return the settlement IdcDate for the Instrument instanced as anInstrument given the specified trade date.
 */
public IdcDate getSettlementDate(Instrument anInstrument,IdcDate aTradeDate);
}
