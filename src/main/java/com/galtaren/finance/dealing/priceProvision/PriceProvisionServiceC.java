/*
 * Applies price provisioning by looking up parameters in the provision cache and passing them to
 * the provision calculator. Unlike the rule-based service, the lookup key is only the LP
 * organization, the FI organization and the currency pair, with no trade leg classification. The
 * quote method reads the LP organization from the quote, and the tier method takes it as an
 * argument.
 */
package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.user.Organization;

public class PriceProvisionServiceC implements PriceProvisionService {

    /* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceProvision.PriceProvisionService#applyPriceProvisionRules(com.galtaren.finance.dealing.Quote, com.galtaren.user.Organization, com.galtaren.finance.currency.CurrencyPair, boolean)
	 */
    @Override
    public void applyPriceProvisionRules(Quote quote, Organization fiOrg, CurrencyPair ccyPair, boolean isMultiTier) {
        // LP organization of the quote
        Organization lpOrg = quote.getOrganization();
        // The cache lookup receives no trade type, so the same parameters come back for any trade
        // type with the same organizations and currency pair.
        PriceProvisionParameters param = PriceProvisionCacheC.getInstance().getPriceProvisionData(lpOrg, fiOrg, ccyPair);
        PriceProvisionCalculatorC.getInstance().applySpread(quote, param);
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.dealing.priceProvision.PriceProvisionService#applyPriceProvisionRules(com.galtaren.user.Organization, com.galtaren.user.Organization, com.galtaren.finance.currency.CurrencyPair, double[][], double[][], com.galtaren.finance.fx.FXRateConvention, boolean)
     */
    @Override
    public void applyPriceProvisionRules(Organization org, Organization fiOrg, CurrencyPair ccyPair, double[][] bidTiers, double[][] offerTiers, FXRateConvention conv, boolean isMultiTier) {
        // This is the same lookup as in the quote method, but the caller supplies the LP
        // organization.
        PriceProvisionParameters param = PriceProvisionCacheC.getInstance().getPriceProvisionData(org, fiOrg, ccyPair);
        // The tier arrays and the isMultiTier flag are passed straight to the calculator.
        PriceProvisionCalculatorC.getInstance().applyPriceProvision(ccyPair, conv, bidTiers, offerTiers, param, isMultiTier);
    }

}
