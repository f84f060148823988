package com.galtaren.finance.riskFactor;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.scenarioEngine.FxRiskFactorParameter;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class implements the most basic methods for a {@link RiskFactor} that makes use of currency exchange rate {@link MarketDataElement MarketDataElements}. A 
 * CurrencyExchangeRateRiskFactor should be used for risk factors on all FX Rates that have cash flows that are non-symetrical. For example, the FX Forward Swap 
 * rate only has a settlement cashflow that is denominated as the quote currency; whereas a FX Spot has cash flows in both currencies.
 */
public abstract class CurrencyExchangeRiskFactorC extends MarketDataRiskFactorC implements FxRiskFactorParameter {
	/**
	 * Both currencies are held in ValueHolders for lazy loading and start empty, so the getters
	 * return null until set.
	 */
	private ValueHolderInterface dealtCurrency = new ValueHolder();
	private ValueHolderInterface settledCurrency = new ValueHolder();
/**
 * Returns this {@link SpotCurrencyExchangeRateRiskFactor}'s dealt {@link Currency} (the quote of the risk factor spot rate).
 * 
 * @return the {@link Currency} that this currency exchange rate risk factor is dealt in.
 */
public Currency getCurrency() {
    // The currency of this risk factor is the dealt (quote) currency, not the settled one.
    return getDealtCurrency();
}
/**
 * Returns this {@link SpotCurrencyExchangeRateRiskFactor}'s {@link Currency} that is dealt (quote).
 * 
 * @return the {@link Currency} that this {@link SpotCurrencyExchangeRateRiskFactor} is dealt.
 */
public Currency getDealtCurrency() {
	return (Currency) dealtCurrency.getValue();
}
/**
 * This may be null after any setter has cleared it; subclasses that rebuild the mask on demand
 * should override this method.
 */
public MarketDataElementMask getMarketDataElementMask() {
    return mdeMask;
}
/**
 * The risk factor value is not available at this level; this method always fails.
 * 
 * @param object the {@link MarketDataElement} to retrieve the risk factor’s value from. 
 * @exception java.lang.ClassCastException if the passed in object is not a {@link MarketDataElement}.
 * @exception IdcRuntimeException in all other cases.
 */
public double getRiskFactorValue(Object object) {
    // The cast runs before the throw, so a wrong argument type gives ClassCastException rather
    // than IdcRuntimeException.
    MarketDataElement aMarketDataElement = (MarketDataElement) object;
    // Subclasses that can read a value from the element must override this method; here every call
    // fails.
    throw new IdcRuntimeException("CRNC-EXCH-RATE");
}
/**
 * Returns this {@link SpotCurrencyExchangeRateRiskFactor}'s {@link Currency} that is settled (base).
 * 
 * @return the {@link Currency} that this {@link SpotCurrencyExchangeRateRiskFactor} is settled.
 */
public Currency getSettledCurrency() {
	return (Currency) settledCurrency.getValue();
}
/**
 * Sets this {@link SpotCurrencyExchangeRateRiskFactor}'s {@link Currency} that is dealt (quote).
 * 
 * @param newValue {@link Currency} that this {@link SpotCurrencyExchangeRateRiskFactor} dealt.
 */
public void setDealtCurrency(Currency newValue) {
    // Changing a currency changes what the mask must match, so the cached mask is dropped to be
    // rebuilt.
    dealtCurrency.setValue(newValue);
    setMarketDataElementMask(null);
}
/**
 * Sets this {@link SpotCurrencyExchangeRateRiskFactor}'s {@link Currency} that is settled (base).
 * 
 * @param newValue {@link Currency} that this {@link SpotCurrencyExchangeRateRiskFactor} settles.
 */
public void setSettledCurrency(Currency newValue) {
    // Same rule as the dealt currency: the stale mask is cleared after the value changes.
    settledCurrency.setValue(newValue);
    setMarketDataElementMask(null);
}
}
