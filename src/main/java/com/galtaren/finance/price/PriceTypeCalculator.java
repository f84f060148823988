/*
 * Calculator that adds prices into a target and reports whether it handles spreads and whether
 * prices are reversed.
 */
package com.galtaren.finance.price;

import com.galtaren.finance.calculator.Calculator;

public interface PriceTypeCalculator extends Calculator {
    public void addPrice(
        Price target, Price base, Price source );

    public boolean isSpreadType();

    public boolean isPriceReversed();

    public void setPriceReversed( boolean flag );
}
