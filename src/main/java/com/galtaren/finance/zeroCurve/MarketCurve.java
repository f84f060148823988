/*
 * Marks a zero curve as a market curve without adding methods to ZeroCurve.
 */
package com.galtaren.finance.zeroCurve;

public interface MarketCurve
        extends ZeroCurve {
}
