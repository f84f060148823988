package com.galtaren.priceprovision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.UserFactory;

import org.junit.Test;

/**
 * A customer subscribes once to the provision of a provider's prices for a currency pair and
 * value date; a second subscription to the same is refused.
 */
public class PriceProvisionServiceTest {

    private static LegalEntity legalEntity(String name) {
        Organization org = UserFactory.newOrganization();
        org.setShortName(name);
        LegalEntity le = CounterpartyFactory.newLegalEntity();
        le.setShortName(name + "-LE");
        le.setOrganization(org);
        return le;
    }

    /** Makes le known to the other organization as its counterparty. */
    private static void trades(LegalEntity le, LegalEntity other) {
        TradingParty tp = CounterpartyFactory.newTradingParty();
        tp.setShortName(le.getShortName());
        tp.setOrganization(other.getOrganization());
        tp.setLegalEntity(le);
        le.getTradingParties().add(tp);
    }

    @Test
    public void secondSubscriptionIsRefused() {
        LegalEntity customer = legalEntity("FI1");
        LegalEntity provider = legalEntity("LP1");
        trades(customer, provider);
        trades(provider, customer);
        CurrencyPair eurUsd = CurrencyFactory.newCurrencyPair();
        eurUsd.setBaseCurrency(CurrencyFactory.newCurrency("EUR"));
        eurUsd.setVariableCurrency(CurrencyFactory.newCurrency("USD"));
        IdcDate valueDate = DateTimeFactory.newDate();
        PriceProvisionServiceProviderC service = PriceProvisionServiceProviderC.getInstance();

        service.subscribe(quote -> { }, valueDate, customer, provider, eurUsd, null);
        assertNotNull(service.cache.getProvisionValues(customer, eurUsd, valueDate, provider));
        try {
            service.subscribe(quote -> { }, valueDate, customer, provider, eurUsd, null);
            fail("subscribed twice");
        } catch (SubscriptionException e) {
            assertEquals("Already subscribed", e.getMessage());
        }
    }
}
