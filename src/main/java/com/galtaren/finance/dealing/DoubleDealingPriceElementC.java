package com.galtaren.finance.dealing;

import com.galtaren.finance.price.DoublePriceC;
import com.galtaren.finance.price.Price;

/**
 * The default implementation of a DealingPriceElement holding a DoublePrice.
 */
public class DoubleDealingPriceElementC extends DealingPriceElementC {

    protected Price newPrice() {
        // Each element gets its own DoublePriceC, so getDoublePrice's cast holds for this class.
        return new DoublePriceC();
    }

}
