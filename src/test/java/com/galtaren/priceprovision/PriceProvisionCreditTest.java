package com.galtaren.priceprovision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.creditLimit.CreditTestData;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXDealingFactory;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Price provision between a customer and a provider that gives it credit: on the data of
 * CreditTestData, FI1 gives credit to FI2, and FI2 knows FI1's legal entity as a counterparty.
 */
public class PriceProvisionCreditTest {

    private static LegalEntity customer;
    private static LegalEntity provider;

    @BeforeClass
    public static void loadData() throws Exception {
        CreditTestData.load();
        CreditTestData.load(new String[][] {
            {"TradingParty", "ShortName,LongName,Description,Namespace,Organization,CptyOrganization",
                "FI1-LE1,FI1 LE,Counterparty,FI2,FI2,FI1"},
        });
        customer = legalEntity("FI2");
        provider = legalEntity("FI1");
    }

    private static LegalEntity legalEntity(String org) throws Exception {
        return (LegalEntity) ((Organization) QueryFactory.getQueryService().find(OrganizationC.class, org)).getLegalEntities().iterator().next();
    }

    /** A price of a quote: bids in group 0, offers in group 1, tier 0 named BID or OFFER. */
    private static FXLegDealingPrice price(String name, int group, double amount) {
        FXPrice fxPrice = FXPriceFactory.newFXPrice();
        fxPrice.setBidFXRate(FXFactory.newFXRate());
        fxPrice.setOfferFXRate(FXFactory.newFXRate());
        FXDealingPriceElement element = FXDealingFactory.newFXDealingPriceElement();
        element.setPrice(fxPrice);
        FXLegDealingPrice dp = FXDealingFactory.newFXLegDealingPrice();
        dp.setPriceElement(element);
        dp.setName(name);
        dp.setGroupIndex(group);
        dp.setDealtAmount(amount);
        return dp;
    }

    @Test
    public void subscriptionForASecondValueDateGetsItsParentLimit() throws Exception {
        CurrencyPair usdJpy = CurrencyFactory.newCurrencyPair(CurrencyFactory.getCurrency("USD"), CurrencyFactory.getCurrency("JPY"));
        IdcDate today = DateTimeFactory.newDate();
        IdcDate tomorrow = today.addDays(1);
        PriceProvisionServiceProviderC service = PriceProvisionServiceProviderC.getInstance();

        service.subscribe(quote -> { }, today, customer, provider, usdJpy, null);
        service.subscribe(quote -> { }, tomorrow, customer, provider, usdJpy, null);
        ProvisionValues values = service.cache.getProvisionValues(customer, usdJpy, tomorrow, provider);
        assertEquals(1, values.getCreditDealingLimits().size());
        CreditDealingLimit parent = values.getCreditDealingLimits().get(0).getParentDealingLimit();
        assertNotNull(parent);
        assertEquals("USD", parent.getLimitCurrency().getShortName());
    }

    @Test
    public void quoteWithOneBidTierIsProvisionedWithItsOwnLimits() throws Exception {
        CurrencyPair eurUsd = CurrencyFactory.newCurrencyPair(CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));
        IdcDate valueDate = DateTimeFactory.newDate();
        PriceProvisionServiceProviderC service = PriceProvisionServiceProviderC.getInstance();
        service.subscribe(quote -> { }, valueDate, customer, provider, eurUsd, null);
        Quote quote = DealingFactory.newQuote();
        quote.setOrganization(provider.getOrganization());
        quote.setQuotePrices(Arrays.asList(price("BID", 0, 100000), price("OFFER", 1, 100000), price("OFFER1", 1, 200000)));

        service.provisionQuote(quote, customer, eurUsd, valueDate, provider, null, false);
        ProvisionValues values = service.cache.getProvisionValues(customer, eurUsd, valueDate, provider);
        assertArrayEquals(new double[] { 100000 }, values.getProvisionedBidLimits(), 0.0);
        assertArrayEquals(new double[] { 100000, 200000 }, values.getProvisionedOfferLimits(), 0.0);
    }

    @Test
    public void quoteOverTheCreditLimitIsProvisionedWithItsOwnLimits() throws Exception {
        CurrencyPair eurUsd = CurrencyFactory.newCurrencyPair(CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));
        IdcDate valueDate = DateTimeFactory.newDate().addDays(1);
        PriceProvisionServiceProviderC service = PriceProvisionServiceProviderC.getInstance();
        service.subscribe(quote -> { }, valueDate, customer, provider, eurUsd, null);
        Quote quote = DealingFactory.newQuote();
        quote.setOrganization(provider.getOrganization());
        quote.setQuotePrices(Arrays.asList(price("BID", 0, 2000000), price("BID1", 0, 1000000), price("BID2", 0, 1000000),
                price("OFFER", 1, 2000000), price("OFFER1", 1, 1000000), price("OFFER2", 1, 1000000)));

        service.provisionQuote(quote, customer, eurUsd, valueDate, provider, null, false);
        ProvisionValues values = service.cache.getProvisionValues(customer, eurUsd, valueDate, provider);
        assertArrayEquals(new double[] { 2000000, 1000000, 1000000 }, values.getProvisionedBidLimits(), 0.0);
        assertArrayEquals(new double[] { 2000000, 1000000, 1000000 }, values.getProvisionedOfferLimits(), 0.0);
        quote.setQuotePrices(Arrays.asList(price("BID", 0, 2000000), price("BID1", 0, 1000000), price("OFFER", 1, 2000000)));
        service.provisionQuote(quote, customer, eurUsd, valueDate, provider, null, false);
        assertArrayEquals(new double[] { 2000000, 1000000 }, values.getProvisionedBidLimits(), 0.0);
        assertArrayEquals(new double[] { 2000000 }, values.getProvisionedOfferLimits(), 0.0);
    }
}
