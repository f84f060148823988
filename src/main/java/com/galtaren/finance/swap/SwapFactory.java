/*
 * Central creation point for swaps, swap legs, the BE objectives, the cloner, the event builders
 * and the swap pricing model. Each public static method forwards to an instance method on the
 * object held in current, so placing a subclass instance there changes what every caller gets
 * without changing the callers. The creating instance methods return a new object on each call,
 * and the two objectives also receive their short names here.
 */
package com.galtaren.finance.swap;

import com.galtaren.exception.IdcUnimplementedMethodException;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.finance.trade.FixedInterestTradeLeg;
import com.galtaren.finance.trade.FixedInterestTradeLegC;
import com.galtaren.finance.trade.FloatingInterestTradeLeg;
import com.galtaren.finance.trade.FloatingInterestTradeLegC;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.util.Factory;

public class SwapFactory extends Factory {

	/**
	 * Shared instance that getInstance returns; because it is protected and non-final, a subclass
	 * or code in this package can replace it.
	 */
	protected static SwapFactory current = new SwapFactory();

	protected TradeClassification _fixedFloatInterestRateSwapTradeClassification() {
		throw new IdcUnimplementedMethodException();
	}

	protected PricingObjective _newBERateFixedLegObjective() {
		PricingObjective objective;
		objective = new BERateFixedLegObjectiveC();
		// The short name is set on each new objective, so two calls give equal names on distinct
		// instances.
		objective.setShortName("FixBE");
		return objective;
	}

	protected PricingObjective _newBESpreadFloatLegObjective() {
		PricingObjective objective;
		objective = new BESpreadFloatLegObjectiveC();
		objective.setShortName("FltBE");
		return objective;
	}

	protected CCFixedFixedSwap _newCCFixedFixedSwap() {
		return new CCFixedFixedSwapC();
	}
	
	protected CCFixedFloatSwap _newCCFixedFloatSwap() {
		return new CCFixedFloatSwapC();
	}
	
	protected CCFloatFloatSwap _newCCFloatFloatSwap() {
		return new CCFloatFloatSwapC();
	}
	
	protected FixedFloatInterestRateSwap _newFixedFloatInterestRateSwap() {
		return new FixedFloatInterestRateSwapC();
	}

	/**
	 * Returns the same class as _newSwapFinancialEventBuilder; the two differ only in name, and
	 * both are public rather than protected.
	 */
	public SwapFinancialEventBuilder _newFixedFloatInterestRateSwapFinancialEventBuilder() {
		return new SwapFinancialEventBuilderC();
	}

	/**
	 * Every createLegs implementation gets its legs through these two methods, so overriding them
	 * changes the leg classes of all the swap types.
	 */
	protected FixedInterestTradeLeg _newFixedInterestTradeLeg() {
		return new FixedInterestTradeLegC();
	}

	protected FloatFloatInterestRateSwap _newFloatFloatInterestRateSwap() {
		return new FloatFloatInterestRateSwapC();
	}

	protected FloatingInterestTradeLeg _newFloatingInterestTradeLeg() {
		return new FloatingInterestTradeLegC();
	}

	protected SwapClonerC _newSwapCloner() {
		return new SwapClonerC();
	}

	public SwapFinancialEventBuilder _newSwapFinancialEventBuilder() {
		return new SwapFinancialEventBuilderC();
	}

	protected PricingModel _newSwapPricingModel() {
		return new SwapPricingModelC();
	}

	public static TradeClassification fixedFloatInterestRateSwapTradeClassification() {
		return getInstance()._fixedFloatInterestRateSwapTradeClassification();
	}

	@SuppressWarnings("unused")
	private TradeLegClassification fixedTradeLegClassification() {
		throw new IdcUnimplementedMethodException();
	}

	@SuppressWarnings("unused")
	private TradeLegClassification floatingTradeLegClassification() {
		throw new IdcUnimplementedMethodException();
	}

	/**
	 * Read on every static call, so replacing current affects only later calls, and objects
	 * already created keep their classes.
	 */
	public static SwapFactory getInstance() {
		return current;
	}
	
	public static PricingObjective newBERateFixedLegObjective(){
		return getInstance()._newBERateFixedLegObjective();
	}

	public static PricingObjective newBESpreadFloatLegObjective(){
		return getInstance()._newBESpreadFloatLegObjective();
	}

	public static CCFixedFixedSwap newCCFixedFixedSwap() {
		return getInstance()._newCCFixedFixedSwap();
	}
	
	public static CCFixedFloatSwap newCCFixedFloatSwap() {
		return getInstance()._newCCFixedFloatSwap();
	}
	
	public static CCFloatFloatSwap newCCFloatFloatSwap() {
		return getInstance()._newCCFloatFloatSwap();
	}
	
	/**
	 * SwapClonerC.cloneSwap gets its target swap here.
	 */
	public static FixedFloatInterestRateSwap newFixedFloatInterestRateSwap() {
		return getInstance()._newFixedFloatInterestRateSwap();
	}

	public static SwapFinancialEventBuilder newFixedFloatInterestRateSwapFinancialEventBuilder() {
		return getInstance()._newFixedFloatInterestRateSwapFinancialEventBuilder();
	}

	public static FixedInterestTradeLeg newFixedInterestTradeLeg() {
		return getInstance()._newFixedInterestTradeLeg();
	}

	public static FloatFloatInterestRateSwap newFloatFloatInterestRateSwap() {
		return getInstance()._newFloatFloatInterestRateSwap();
	}

	public static FloatingInterestTradeLeg newFloatingInterestTradeLeg() {
		return getInstance()._newFloatingInterestTradeLeg();
	}

	public static SwapClonerC newSwapCloner(){
		return getInstance()._newSwapCloner();
	}

	public static SwapFinancialEventBuilder newSwapFinancialEventBuilder() {
		return getInstance()._newSwapFinancialEventBuilder();
	}
	
	/**
	 * The BE objectives check only at compute time, by casting, whether the model returned here
	 * implements their calculator interface.
	 */
	public static PricingModel newSwapPricingModel() {
		return getInstance()._newSwapPricingModel();
	}

}
