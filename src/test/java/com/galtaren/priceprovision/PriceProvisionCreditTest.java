package com.galtaren.priceprovision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.creditLimit.CreditTestData;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.query.QueryFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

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
}
