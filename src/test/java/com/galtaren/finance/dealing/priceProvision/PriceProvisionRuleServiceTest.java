package com.galtaren.finance.dealing.priceProvision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairObjectC;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.trade.TradeFactory;
import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationRelationship;
import com.galtaren.user.OrganizationRelationshipC;
import com.galtaren.user.UserFactory;

import org.junit.Test;

/**
 * The price provision rule service (no factory hands it out, so the caller makes it): the rule of
 * the provider's template for this customer is found for the pair and trade leg type, and its
 * limits cut the provider's tiers, while the customer spread rounds the offer rates to the pair's
 * spot precision.
 */
public class PriceProvisionRuleServiceTest {

    private final Currency eur = currency("EUR", 1);
    private final Currency usd = currency("USD", 2);
    private final TradeLegClassification spotLeg = TradeFactory.newTradeLegClassification();

    @Test
    public void customerRuleOfTheTemplateCutsTheTiers() {
        spotLeg.setShortName("FXSPOTLEG");
        PriceProvisionRuleTemplate template = new PriceProvisionRuleTemplateC();
        template.setCustomerTradingLimitEnabled(true);
        template.setCustomerTradingSpreadEnabled(true);
        template.setPreTradeSequence(true);
        template.addPriceProvisionRule(rule(usd, currency("JPY", 3), "100000", "100000"));
        PriceProvisionRule eurUsdRule = rule(eur, usd, "2,500,000", "50%");
        eurUsdRule.setRateSpreadOnOff(true);
        template.addPriceProvisionRule(eurUsdRule);
        Organization lp = org("RULE-LP"), fi = org("RULE-FI");
        relate(lp, fi, template);

        CurrencyPair eurUsd = new CurrencyPairObjectC(eur, usd);
        double[][] bids = {{1e6, 1.234567}, {2e6, 1.2340}, {3e6, 1.2335}};
        double[][] offers = {{1e6, 1.234567}, {2e6, 1.2355}};
        PriceProvisionRuleService service = new PriceProvisionRuleServiceC();
        service.applyPriceProvisionRules(lp, fi, eurUsd, bids, offers, convention(eurUsd), spotLeg, false);

        // amount limit 2.5M over cumulative tiers: 1M, then the 1.5M left, then nothing
        assertArrayEquals(new double[] {1e6, 1.234567}, bids[0], 1e-9);
        assertArrayEquals(new double[] {1.5e6, 1.2340}, bids[1], 1e-9);
        assertArrayEquals(new double[] {0, 0}, bids[2], 0);
        // 50% of each tier, offer rates rounded to four decimals
        assertArrayEquals(new double[] {0.5e6, 1.2346}, offers[0], 1e-9);
        assertArrayEquals(new double[] {1e6, 1.2355}, offers[1], 1e-9);
    }

    @Test
    public void aForwardLegWithoutItsOwnRuleTakesTheDefaultForwardRule() {
        spotLeg.setShortName("FXSPOTLEG");
        TradeLegClassification fwdLeg = TradeFactory.newTradeLegClassification();
        fwdLeg.setShortName("FXFWDLEG");
        PriceProvisionRuleTemplate template = new PriceProvisionRuleTemplateC();
        template.setCustomerTradingLimitEnabled(true);
        template.setDefaultSpotLegRule(rule(usd, currency("JPY", 3), "10%", "10%"));
        PriceProvisionRule fwdRule = rule(usd, currency("JPY", 3), "20%", "20%");
        fwdRule.setTradeLegClassification(fwdLeg);
        template.setDefaultFwdLegRule(fwdRule);
        Organization lp = org("FWD-LP"), fi = org("FWD-FI");
        relate(lp, fi, template);

        PriceProvisionRuleParameters param = PriceProvisionRuleCacheC.getInstance()
                .getPriceProvisionParamFromDB(fi, lp, new CurrencyPairObjectC(eur, usd), fwdLeg);
        assertEquals("20%", param.getBidLimit());
        assertEquals("20%", param.getOfferLimit());
    }

    private void relate(Organization lp, Organization fi, PriceProvisionRuleTemplate template) {
        OrganizationRelationship rel = new OrganizationRelationshipC();
        rel.setRelatedOrganization(fi);
        rel.setPriceProvisionTemplate(template);
        lp.getOrganizationRelationships().add(rel);
    }

    private PriceProvisionRule rule(Currency base, Currency variable, String bidLimit, String offerLimit) {
        PriceProvisionRule rule = new PriceProvisionRuleC();
        rule.setBaseCurrency(base);
        rule.setVariableCurrency(variable);
        rule.setTradeLegClassification(spotLeg);
        rule.setBidCurrency(base);
        rule.setOfferCurrency(base);
        rule.setBidTradingLimit(bidLimit);
        rule.setOfferTradingLimit(offerLimit);
        return rule;
    }

    /** A convention that quotes the pair to four decimals (the reference data's are out of reach here). */
    private static FXRateConvention convention(final CurrencyPair pair) {
        final FXRateBasis basis = FXFactory.newFXRateBasis();
        basis.setSpotPrecision(4);
        return new FXRateConventionC() {
            public FXRateBasis getFXRateBasis(CurrencyPair ccyPair) {
                return ccyPair == pair ? basis : null;
            }
        };
    }

    private static Organization org(String name) {
        Organization org = UserFactory.newOrganization();
        org.setShortName(name);
        return org;
    }

    /** Currencies are told apart by their database id. */
    private static Currency currency(String name, long id) {
        Currency ccy = CurrencyFactory.newCurrency(name);
        ccy.setShortName(name);
        ccy.setObjectID(id);
        return ccy;
    }
}
