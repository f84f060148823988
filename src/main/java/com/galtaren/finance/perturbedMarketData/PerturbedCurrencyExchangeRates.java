package com.galtaren.finance.perturbedMarketData;

/**
 * A PerturbedCurrencyExchangeRates.
 *
 */
public interface PerturbedCurrencyExchangeRates extends PerturbedMarketDataElement
{

}
