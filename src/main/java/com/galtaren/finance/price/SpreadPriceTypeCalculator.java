/*
 * Price calculator that can also apply a spread to a base price.
 */
package com.galtaren.finance.price;

public interface SpreadPriceTypeCalculator
    extends PriceTypeCalculator {

    public void addSpread(
        Price target, Price base, Price spread );

}
