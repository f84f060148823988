/*
 * Applies price provisioning in two steps: rule parameters are looked up in the shared rule cache
 * by LP organization, FI organization, currency pair and trade leg classification, then handed to
 * the shared rule calculator. The quote path caps the quote's dealt amounts. The tier path changes
 * the caller's bid and offer arrays in place.
 */
package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.user.Organization;

public class PriceProvisionRuleServiceC implements PriceProvisionRuleService {

    @Override
    public void applyPriceProvisionRules(Quote quote, Organization fiOrg, CurrencyPair ccyPair, TradeLegClassification tradeLegClass, boolean isMultiTier) {
        // LP organization of the quote
        Organization lpOrg = quote.getOrganization();
        // The LP organization is taken from the quote itself, so the rules found are those of the
        // quote's provider.
        PriceProvisionRuleParameters param = PriceProvisionRuleCacheC.getInstance().getPriceProvisionData(lpOrg, fiOrg, ccyPair, tradeLegClass);
        PriceProvisionRuleCalculatorC.getInstance().applySpread(quote, param);
    }

    public void validateClientProvisioning() {
    }

    @Override
    public void applyPriceProvisionRules(Organization org, Organization fiOrg, CurrencyPair ccyPair, double[][] bidLimits, double[][] offerLimits, FXRateConvention conv,
                                         TradeLegClassification tradeLegClass, boolean isMultiTier) {
        PriceProvisionRuleParameters param = PriceProvisionRuleCacheC.getInstance().getPriceProvisionData(org, fiOrg, ccyPair, tradeLegClass);
        // The arrays are changed in place, and any tiers after the last used one come back set to
        // zero.
        PriceProvisionRuleCalculatorC.getInstance().applyPriceProvision(ccyPair, conv, bidLimits, offerLimits, param, isMultiTier);
    }

}
