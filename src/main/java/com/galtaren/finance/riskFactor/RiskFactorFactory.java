/*
 * Builds the concrete risk factor, context, set and classification objects and hands them out
 * behind their interfaces. Each public static new method forwards to the matching protected
 * underscore method on the shared current instance, and only those protected methods name a
 * concrete class.
 */
package com.galtaren.finance.riskFactor;

import com.galtaren.util.Factory;

/**
 * This factory is resposible for creating RiskFactor objects!
 */
public class RiskFactorFactory extends Factory {
	/**
	 * Created once when the class loads and used by all nine static methods; since it is protected
	 * and not final, a subclass instance can be put here to swap the concrete classes returned.
	 */
	protected static RiskFactorFactory current = new RiskFactorFactory();
/**
 * Protected, so code outside the package and outside subclasses cannot create its own factory and
 * goes through the static methods.
 */
protected RiskFactorFactory() {
    super();
}
protected ZeroCurveRiskFactor _newDiscountRiskFactor() {
    return new DiscountRiskFactorC();
}
protected RiskFactorClassification _newRiskFactorClassification() {
    return new RiskFactorClassificationC();
}
protected RiskFactorContext _newRiskFactorContext() {
    return new RiskFactorContextC();
}
protected RiskFactorSet _newRiskFactorSet() {
    return new RiskFactorSetC();
}
protected RiskFactorSetClassification _newRiskFactorSetClassification() {
    return new RiskFactorSetClassificationC();
}
protected SimulationRiskFactorContext _newSimulationRiskFactorContext() {
    return new SimulationRiskFactorContextC();
}
protected SimulationRiskFactorSet _newSimulationRiskFactorSet() {
    return new SimulationRiskFactorSetC();
}
protected CurrencyExchangeRiskFactor _newSpotCurrencyExchangeRateRiskFactor() {
    // The cast is checked at run time and throws ClassCastException here if
    // SpotCurrencyExchangeRateRiskFactorC does not implement CurrencyExchangeRiskFactor.
    return (CurrencyExchangeRiskFactor) new SpotCurrencyExchangeRateRiskFactorC();
}
protected ZeroRateRiskFactor _newZeroRateRiskFactor() {
    return new ZeroRateRiskFactorC();
}
/**
 * 
 * @return DiscountRiskFactor
 */
public static ZeroCurveRiskFactor newDiscountRiskFactor() {

    return current._newDiscountRiskFactor();
}
/**
 * 
 * @return RiskFactorClassification
 */
public static RiskFactorClassification newRiskFactorClassification() {

    return current._newRiskFactorClassification();
}
/**
 * 
 * @return RiskFactorContext
 */
public static RiskFactorContext newRiskFactorContext() {

    return current._newRiskFactorContext();
}
/**
 * 
 * @return RiskFactorSet
 */
public static RiskFactorSet newRiskFactorSet() {

    return current._newRiskFactorSet();
}
/**
 * 
 * @return RiskFactorSetClassification
 */
public static RiskFactorSetClassification newRiskFactorSetClassification() {

    return current._newRiskFactorSetClassification();
}
/**
 * 
 * @return SimulationRiskFactorContext
 */
public static SimulationRiskFactorContext newSimulationRiskFactorContext() {

    return current._newSimulationRiskFactorContext();
}
/**
 * 
 * @return SimulationRiskFactorSet
 */
public static SimulationRiskFactorSet newSimulationRiskFactorSet() {

    return current._newSimulationRiskFactorSet();
}
/**
 * 
 * @return CurrencyExchangeRiskFactor
 */
public static CurrencyExchangeRiskFactor newSpotCurrencyExchangeRateRiskFactor() {

    return current._newSpotCurrencyExchangeRateRiskFactor();
}
/**
 * 
 * @return ZeroRateRiskFactor
 */
public static ZeroRateRiskFactor newZeroRateRiskFactor() {

    return current._newZeroRateRiskFactor();
}
}
