package com.galtaren.finance.perturbedMarketData;

import com.galtaren.finance.riskFactor.CurrencyExchangeRiskFactor;

/**
 * 
 * A PerturbedCurrencyExchangeRates.
 *
 */
public class PerturbedCurrencyExchangeRatesC extends com.galtaren.finance.perturbedMarketData.PerturbedMarketDataElementC implements
	PerturbedCurrencyExchangeRates
{
    /**
     * Keyed by dealt currency and holding Double modifier values; refilled from scratch on every
     * apply, so it only ever reflects the last scenario applied.
     */
    private java.util.HashMap modifierValues = new java.util.HashMap();
/**
 * Recomputes the modifier value of each dealt currency for the given scenario.
 */
public void apply(com.galtaren.finance.scenario.Scenario aScenario) {
    java.util.ListIterator contexts = getRiskFactorContexts();
    // Cleared first so currencies whose contexts were removed since the last apply fall back to
    // the 1.0 default rather than keeping a stale value.
    modifierValues.clear();
    while (contexts.hasNext()) {
        com.galtaren.finance.riskFactor.RiskFactorContext aContext = (com.galtaren.finance.riskFactor.RiskFactorContext) contexts.next();
		// Each context's risk factor must be a CurrencyExchangeRiskFactor or the cast fails; two
		// contexts with the same dealt currency leave only the later value in the map.
		com.galtaren.finance.currency.Currency key = ((CurrencyExchangeRiskFactor) aContext.getRiskFactor()).getDealtCurrency();
        
        java.lang.Double value = new Double(aContext.getModifierValue(aScenario));
        modifierValues.put(key, value);
    }
}
/**
 * Return base currency of FX rate matrix 
 * @return com.galtaren.finance.currency.Currency
 */
public com.galtaren.finance.currency.Currency getBaseCurrency() {
	return null;
}
/**
 * Return list of currency in FX rate matrix 
 * @return java.util.ListIterator
 */
public java.util.ListIterator getCurrencies() {
	return null;
}
/**
 * Gets the modifier value of the given currency, or 1.0 if it has none.
 * 
 * @param aCurrency The currency to look up
 * @return The modification value
 */
private double getModificationValue(com.galtaren.finance.currency.Currency aCurrency) {
    // A currency with no context is treated as unmodified, so its factor is 1.0.
    if (modifierValues.containsKey(aCurrency)) {
        return ((java.lang.Double) modifierValues.get(aCurrency)).doubleValue();
    }
    return 1.0;
}
/**
 * Returns the modification factor for the given to/from currencies
 * @return double factor 
 */
private double getModificationValue(
    com.galtaren.finance.currency.Currency toCurrency, 
    com.galtaren.finance.currency.Currency fromCurrency) 
{
    double toFactor, fromFactor;
	double factor = 1.0;

    // The base currency is fetched but does not enter the factor below.
    com.galtaren.finance.currency.Currency baseCurrency = getBaseCurrency();

    // Identical currencies always give 1.0 without a map lookup.
    if (!toCurrency.isSameAs(fromCurrency)) {
        toFactor = getModificationValue(toCurrency);
        fromFactor = getModificationValue(fromCurrency);
        // Ratio of the two modifiers; for example from 1.02 and to 1.0 gives 1.02, and from 1.0
        // and to 0.98 gives about 1.0204. A modifier of 0.0 on the to currency yields infinity or
        // NaN.
        factor = fromFactor / toFactor;
    }
    return factor;
}
/** @return Map of modifier values (Double) for each currency */
private java.util.HashMap getModifierValues()
{
	return this.modifierValues;
}
/**
 * setModifierValues method comment.
 */
private void setModifierValues(java.util.HashMap newValue) 
{
	this.modifierValues = newValue;
}
/**
 * Not supported; always returns null.
 * @return IdcDate
 */
public com.galtaren.time.IdcDate getBaseDate() {
	return null;
}

/**
 * Not supported; always returns null.
 * @return IdcDate
 */
public com.galtaren.time.IdcDate getCurrentBaseDate() {
	return null;
}



/**
 * Placeholder: the element is always unsupported.
 *
 * @return true
 */
public boolean isUnsupported() {
	return true;
}

/**
 * Placeholder: the element is always inactive.
 *
 * @return true
 */
public boolean isInactive() {
	return true;
}
}
