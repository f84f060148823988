/*
 * Orders FX leg dealing prices by amount, largest first, after matching the two prices' currencies
 * so that only amounts in the same currency are compared. The public compare picks the currency
 * pairing and the private overload turns the two amounts into a descending result.
 */
package com.galtaren.broker.sort;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Comparator;

/**
 * Concrete creator Comparator: Compares quotes based on amount, from high to low.
 */
public class PriceAmountComparatorC implements Comparator<FXLegDealingPrice> {

    protected Log log = LogFactory.getLog(getClass());

    /**
     * @see Comparator#compare
     */
    public int compare(FXLegDealingPrice price1, FXLegDealingPrice price2) {

        // The currencies are read without null checks, so each price must have both a dealt and a
        // settled currency.
        Currency dealt1 = price1.getDealtCurrency();
        Currency dealt2 = price2.getDealtCurrency();
        Currency settled1 = price1.getSettledCurrency();
        Currency settled2 = price2.getSettledCurrency();
        int result = 0;

        // Pairings are tried in a fixed order, dealt-dealt, dealt-settled, settled-dealt,
        // settled-settled, and the first currency match wins; if no currency is shared the result
        // stays 0. Example: both dealt in EUR, 2,000,000 against 1,000,000, gives -1 so the larger
        // price sorts first.
        if (dealt1.isSameAs(dealt2))
            result = compare(price1.getDealtAmount(), price2.getDealtAmount());
        else if (dealt1.isSameAs(settled2))
            result = compare(price1.getDealtAmount(), price2.getSettledAmount());
        else if (settled1.isSameAs(dealt2))
            result = compare(price1.getSettledAmount(), price2.getDealtAmount());
        else if (settled1.isSameAs(settled2))
            result = compare(price1.getSettledAmount(), price2.getSettledAmount());

        if (log.isDebugEnabled()) {

            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compare");
            sb.append("{ price1 = ").append(price1);
            sb.append(", price2 = ").append(price2);
            sb.append(", dealt1 = ").append(dealt1);
            sb.append(", dealt2 = ").append(dealt2);
            sb.append(", settled1 = ").append(settled1);
            sb.append(", settled2 = ").append(settled2);
            sb.append(", result = ").append(result);
            sb.append('}');
            log.debug(sb.toString());
        }

        return result;
    }

    /**
     * Compare the given amounts, from high to low.
     * @param amount1 double
     * @param amount2 double
     * @return int
     */
    private int compare(double amount1, double amount2) {

        int result = 0;

        // Reversed signs give the descending order; a NaN amount fails both tests and compares as
        // equal.
        if (amount1 < amount2)
            result = 1;
        else if (amount1 > amount2)
            result = -1;

        if (log.isDebugEnabled()) {

            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compare");
            sb.append("{ amount1 = ").append(amount1);
            sb.append(", amount2 = ").append(amount2);
            sb.append(", result = ").append(result);
            sb.append('}');
            log.debug(sb.toString());
        }

        return result;
    }
}
