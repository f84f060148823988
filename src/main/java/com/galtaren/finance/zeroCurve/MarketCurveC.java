package com.galtaren.finance.zeroCurve;

/**
 * A curve created from the traded price of financial instruments
 */
public class MarketCurveC
	extends ZeroCurveC
	implements MarketCurve
{
}
