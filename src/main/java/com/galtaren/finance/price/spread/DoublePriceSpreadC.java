/*
 * Price spread whose default price, built on first access, is a plain double price.
 */
package com.galtaren.finance.price.spread;

import com.galtaren.finance.price.DoublePriceC;
import com.galtaren.finance.price.Price;

public class DoublePriceSpreadC extends PriceSpreadC {
    protected Price newPrice() {
        return new DoublePriceC();
    }
}
