package com.galtaren.broker.sort;

import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;

import java.util.Comparator;
import java.util.List;

/**
 * Concrete creator Comparator: Compares quotes by the preference of their provider, the order of
 * the given providers. Prices of providers that are not in the list come last.
 */
public class PriceProviderComparatorC implements Comparator<FXLegDealingPrice> {

    protected Log log = LogFactory.getLog(getClass());

    private final List<Organization> providers;

    public PriceProviderComparatorC(List<Organization> providers) {
        // The list is kept as given, so later changes to it change the ranking.
        this.providers = providers;
    }

    /**
     * @see Comparator#compare
     */
    public int compare(FXLegDealingPrice price1, FXLegDealingPrice price2) {

        int rank1 = getRank(price1);
        int rank2 = getRank(price2);
        // Two prices from the same provider compare as 0. So do two prices whose providers are
        // both unlisted.
        int result = Integer.compare(rank1, rank2);

        if (log.isDebugEnabled()) {

            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compare");
            sb.append("{ price1 = ").append(price1);
            sb.append(", price2 = ").append(price2);
            sb.append(", rank1 = ").append(rank1);
            sb.append(", rank2 = ").append(rank2);
            sb.append(", result = ").append(result);
            sb.append('}');
            log.debug(sb.toString());
        }

        return result;
    }

    private int getRank(FXLegDealingPrice price) {
        // A provider's rank is its first position in the list. A null list ranks every price as
        // unlisted.
        int rank = providers == null ? -1 : providers.indexOf(price.getQuote().getOrganization());
        return rank < 0 ? Integer.MAX_VALUE : rank;
    }
}
