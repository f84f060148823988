/*
 * Keeps the map from a container class to its FinancialEventBuilder class and creates builders and
 * building contexts. Every public static method passes the call to the shared instance in current,
 * which calls a protected instance method with a leading underscore. Builder registrations are
 * stored in CalculatorFactory, not in this object. Creating any instance, including the one held
 * in current, runs setDefaultBuilders, so the default mappings are in place once this class is
 * initialized.
 */
package com.galtaren.finance.financialEventBuilder;

import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXLegFinancialEventBuilderC;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeFinancialEventBuilderC;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.finance.trade.TradeLegFinancialEventBuilderC;
import com.galtaren.util.Factory;

/**
 * Static helper class to easily create FinancialEvents. Uses CalculatorFactory to allow plugging in
 * appropriate builders.
 * 
 * @see CalculatorFactory
 */
public class FinancialEventBuilderFactory extends Factory {

	// shared instance used by the static methods
	protected static FinancialEventBuilderFactory current = new FinancialEventBuilderFactory();

	/**
	 * Registering the defaults in the constructor means that building the static current instance
	 * registers them as part of class loading.
	 */
	public FinancialEventBuilderFactory() {
		this.setDefaultBuilders();
	}

	/**
	 * Allows you to configure FinancialBuilders and FinancialBuildingContexts based on the type of
	 * FinancialEventContainer passed to newFinancialEventBuilder.
	 */
	public static void setFinancialEventBuilder(Class clazz, Class calculator) {
		// Every builder mapping uses the FinancialEventBuilder interface name as its key, so all
		// builders share one group in CalculatorFactory and differ by the class given here.
		CalculatorFactory.putCalculator(FinancialEventBuilder.class.getName(), clazz, calculator);
	}

	/**
	 * How obj is matched to a registered class is up to CalculatorFactory.getCalculator; this
	 * method only casts what it returns.
	 */
	public static FinancialEventBuilder newFinancialEventBuilder(Object obj) {
		return current._newFinancialEventBuilder(obj);
	}

	protected FinancialEventBuilder _newFinancialEventBuilder(Object obj) {
		return (FinancialEventBuilder) CalculatorFactory.getCalculator(FinancialEventBuilder.class
				.getName(), obj);
	}

	/**
	 * Each context is a new mutable object, so no two callers share a context.
	 */
	protected FinancialEventBuildingContext _newFinancialEventBuildingContext() {
		return new FinancialEventBuildingContextC();
	}

	protected FinancialEventBuildingContext _newFinancialEventBuildingContext(Instrument anInstrument) {
		return new FinancialEventBuildingContextC(anInstrument);
	}

	protected FinancialEventBuildingContext _newFinancialEventBuildingContext(Trade aTrade) {
		return new FinancialEventBuildingContextC(aTrade);
	}

	protected FinancialEventBuildingContext _newFinancialEventBuildingContext(TradeLeg aTradeLeg) {
		return new FinancialEventBuildingContextC(aTradeLeg);
	}

	public static FinancialEventBuildingContext newFinancialEventBuildingContext() {
		return current._newFinancialEventBuildingContext();
	}

	public static FinancialEventBuildingContext newFinancialEventBuildingContext(
			Instrument anInstrument) {
		return current._newFinancialEventBuildingContext(anInstrument);
	}

	public static FinancialEventBuildingContext newFinancialEventBuildingContext(Trade aTrade) {
		return current._newFinancialEventBuildingContext(aTrade);
	}

	public static FinancialEventBuildingContext newFinancialEventBuildingContext(TradeLeg aTradeLeg) {
		return current._newFinancialEventBuildingContext(aTradeLeg);
	}

	/**
	 * Assign any severable builders here
	 */
	protected void setDefaultBuilders() {

		// Maps Trade, TradeLeg and FXLeg to their builder classes through the static setter, so
		// the mappings go into CalculatorFactory and not into this object.
		FinancialEventBuilderFactory.setFinancialEventBuilder(Trade.class,
				TradeFinancialEventBuilderC.class);
		FinancialEventBuilderFactory.setFinancialEventBuilder(TradeLeg.class,
				TradeLegFinancialEventBuilderC.class);
		FinancialEventBuilderFactory.setFinancialEventBuilder(FXLeg.class,
				FXLegFinancialEventBuilderC.class);
	}

}
