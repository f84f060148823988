/*
 * At startup, registers TradeAllocationValidatorC with CalculatorFactory under its NAME for Trade
 * objects, then returns this task's own class name.
 */
package com.galtaren.finance.trade.validation;

import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

public class TradeValidatorRegisterationC implements StartupTask {
	public String startup(String aName, Hashtable args) {
		CalculatorFactory.putCalculator(TradeAllocationValidatorC.NAME,
				Trade.class, TradeAllocationValidatorC.class);
		return "TradeValidatorRegisterationC";
	}

}
