package com.galtaren.broker.sort;

import com.galtaren.broker.model.Configuration;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Comparator;

/**
 * Concrete creator Comparator: Compares prices based on rate, bids from high to low and offers from low to high.
 */
public class PriceRateComparatorC implements Comparator<FXLegDealingPrice> {

    /**
     * The no-argument constructor leaves unspreadedMatch false and spreadedProvider null, so only
     * spot rates are compared.
     */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Whether the match was due to unspreaded rates.
     */
    private boolean unspreadedMatch;

    /**
     * Configuration holding all relevant values.
     */
    private Configuration config;

    /**
     * Spread provider short name String.
     */
    private String spreadedProvider;

    /**
     * Constructs an instance of this Comparator, no member values are initialized.
     */
    public PriceRateComparatorC() {
    }

    /**
     * Constructs an instance of this Comparator, using the given member values for initialization.
     * @param config Configuration object holding all relevant configuration values.
     * @param unSpreadedMatch boolean parameter whether the match was due to unspreaded rates.
     */
    public PriceRateComparatorC(Configuration config, boolean unSpreadedMatch) {

        unspreadedMatch = unSpreadedMatch;

        this.config = config;

        // Use the first spread provider's name
        if (config != null && !config.getSpreadProviders().isEmpty()) {

            Collection<Organization> providers = config.getSpreadProviders();

            spreadedProvider = providers.iterator().next().getShortName();
        }
    }

    /**
     * @see Comparator#compare
     */
    public int compare(FXLegDealingPrice price1, FXLegDealingPrice price2) {

        // Preserve RFQ order
        Request request = price1.getQuote().getRequest();

        if (request != null && request.getRequestClassification() != null
                && request.getRequestClassification().getShortName().equals("RFQ")) {

            return 0;
        }

        int mode1 = price1.getBidOfferMode();
        int mode2 = price2.getBidOfferMode();

        // Each price picks its rate separately, so a spreaded provider's base rate may be compared
        // against another provider's spot rate.
        boolean useBaseRate1 = useBaseRate(price1);
        boolean useBaseRate2 = useBaseRate(price2);

        double rate1 = useBaseRate1 ? price1.getBaseRate() : price1.getSpotRate();
        double rate2 = useBaseRate2 ? price2.getBaseRate() : price2.getSpotRate();

        int result = 0;

        // mode 0 is bid, mode 2 is offer
        if (mode1 == 0 && mode2 == 0)
            result = compareBidRate(rate1, rate2);
        else if (mode1 == 2 && mode2 == 2)
            result = compareOfferRate(rate1, rate2);
        else
            throw new IllegalArgumentException("mode1 " + mode1 + " is not the same as mode2 " + mode2);

        if (log.isDebugEnabled()) {

            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compare");
            sb.append("{ price1 = ").append(price1);
            sb.append(", price2 = ").append(price2);
            sb.append(", mode1 = ").append(mode1);
            sb.append(", mode2 = ").append(mode2);
            sb.append(", rate1 = ").append(rate1);
            sb.append(", rate2 = ").append(rate2);
            sb.append(", result = ").append(result);
            sb.append('}');
            log.debug(sb.toString());
        }

        return result;
    }

    /**
     * Compare the given rates, from high to low.
     * @param rate1 double
     * @param rate2 double
     * @return int
     */
    private int compareBidRate(double rate1, double rate2) {

        int result = 0;

        // Bids descending: 1.2345 versus 1.2350 returns 1, so the higher bid comes first.
        if (rate1 < rate2)
            result = 1;
        else if (rate1 > rate2)
            result = -1;

        if (log.isDebugEnabled()) {

            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compareBidRate");
            sb.append("{ rate1 = ").append(rate1);
            sb.append(", rate2 = ").append(rate2);
            sb.append(", result = ").append(result);
            sb.append('}');
            log.debug(sb.toString());
        }

        return result;
    }

    /**
     * Compare the given rates, from low to high.
     * @param rate1 double
     * @param rate2 double
     * @return int
     */
    private int compareOfferRate(double rate1, double rate2) {

        int result = 0;

        // Offers ascending: 1.2350 versus 1.2345 returns 1, so the lower offer comes first.
        if (rate1 > rate2)
            result = 1;
        else if (rate1 < rate2)
            result = -1;

        if (log.isDebugEnabled()) {

            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compareOfferRate");
            sb.append("{ rate1 = ").append(rate1);
            sb.append(", rate2 = ").append(rate2);
            sb.append(", result = ").append(result);
            sb.append('}');
            log.debug(sb.toString());
        }

        return result;
    }

    /**
     * Used to determine whether we should be looking at the base rate.
     * @param price
     * @return boolean
     */
    public boolean useBaseRate(FXLegDealingPrice price) {

        // Base rate is used only for an unspreaded match and only when the quote's organization is
        // the chosen spread provider.
        return unspreadedMatch && isSpreadedProvider(price.getQuote().getOrganization().getShortName());
    }

    /**
     * Is this a spreaded provider?
     * @param provider String value of the provider.
     * @return boolean
     */
    public boolean isSpreadedProvider(String provider) {

        // Short names match case-insensitively; with no spread provider configured nothing counts
        // as spreaded.
        return spreadedProvider != null ? spreadedProvider.equalsIgnoreCase(provider) : false;

    }
}
