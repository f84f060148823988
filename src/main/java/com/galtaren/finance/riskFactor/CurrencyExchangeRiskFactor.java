package com.galtaren.finance.riskFactor;

import com.galtaren.finance.currency.Currency;

/**
  * This interface defines the most basic methods for a {@link RiskFactor} that makes use of currency exchange rate {@link MarketDataElement MarketDataElements}. A 
  * CurrencyExchangeRateRiskFactor should be used for risk factors on all FX Rates that have cash flows that are non-symetrical. For example, the FX Forward Swap 
  * rate only has a settlement cashflow that is denominated as the quote currency; whereas a FX Spot has cash flows in both currencies.
 */
public interface CurrencyExchangeRiskFactor extends MarketDataRiskFactor {
/**
 * Returns this {@link SpotCurrencyExchangeRateRiskFactor}'s {@link Currency} that is dealt (quote).
 * 
 * @return the {@link Currency} that this {@link SpotCurrencyExchangeRateRiskFactor} is dealt.
 */
public Currency getDealtCurrency();
/**
 * Returns this {@link SpotCurrencyExchangeRateRiskFactor}'s {@link Currency} that is settled (base).
 * 
 * @return the {@link Currency} that this {@link SpotCurrencyExchangeRateRiskFactor} is settled.
 */
public Currency getSettledCurrency();
/**
 * Sets this {@link SpotCurrencyExchangeRateRiskFactor}'s {@link Currency} that is dealt (quote).
 * 
 * @param newValue {@link Currency} that this {@link SpotCurrencyExchangeRateRiskFactor} dealt.
 */
public void setDealtCurrency(Currency newValue);
/**
 * Sets this {@link SpotCurrencyExchangeRateRiskFactor}'s {@link Currency} that is settled (base).
 * 
 * @param newValue {@link Currency} that this {@link SpotCurrencyExchangeRateRiskFactor} settles.
 */
public void setSettledCurrency(Currency newValue);
}
