package com.galtaren.finance.creditLimit.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditTestData;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.facade.CounterpartyCreditLimitRuleFacade;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.util.Vector;

import org.eclipse.persistence.sessions.Record;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin service of CreditLimitAdminServiceFactory behind the licence check, over the provider
 * FI1 and its counterparties FI2 and FI3 (CreditTestData): the gross notional limits set for the
 * two counterparties are read back through the service and from their rules' rows, and credit
 * disabled for the provider is read back from its rule set; a provider must be named. A
 * counterparty rule's facade switches the counterparty's exposure to organization level and back.
 */
public class CreditLimitAdminServiceTest {

    @BeforeClass
    public static void loadData() throws Exception {
        CreditTestData.load();
    }

    @Test
    public void limitsSetAndReadBack() throws Exception {
        CreditLimitAdminService service = CreditLimitAdminServiceFactory.getCreditLimitAdminService();
        service.setCreditLimit(CreditTestData.provider, CreditTestData.fi2, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION,
                500000, CurrencyFactory.getCurrency("USD"));
        service.setCreditLimit(CreditTestData.provider, CreditTestData.fi3, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION,
                2000000, CurrencyFactory.getCurrency("USD"));

        assertEquals(500000, service.getCreditLimit(CreditTestData.provider, CreditTestData.fi2,
                CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION), 0.01);
        assertEquals(2000000, service.getCreditLimit(CreditTestData.provider, CreditTestData.fi3,
                CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION), 0.01);
        Vector rows = PersistenceFactory.newSession().executeSQL(
                "SELECT LIMITAMOUNT FROM IDCRULE WHERE LIMITAMOUNT IN (500000, 2000000) ORDER BY LIMITAMOUNT");
        assertEquals(2, rows.size());
        assertEquals(2000000, ((Number) ((Record) rows.get(1)).get("LIMITAMOUNT")).doubleValue(), 0.01);
    }

    @Test
    public void facadeSwitchesExposureLevelBothWays() throws Exception {
        CounterpartyCreditLimitRuleFacade facade = (CounterpartyCreditLimitRuleFacade) CreditUtilC
                .getTradingPartyLevelCounterpartyCreditLimitRule(CreditTestData.provider, CreditTestData.fi2)
                .getFacade(CounterpartyCreditLimitRuleFacade.FACADE_NAME);
        facade.setOrgLevelCreditExposure(true);
        assertTrue(CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(CreditTestData.provider, CreditTestData.fi2).isOrgLevel());
        facade.setOrgLevelCreditExposure(false);
        assertFalse(CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(CreditTestData.provider, CreditTestData.fi2).isOrgLevel());
    }

    @Test
    public void creditDisabledForANamedProvider() throws Exception {
        CreditLimitAdminService service = CreditLimitAdminServiceFactory.getCreditLimitAdminService();
        try {
            service.setCreditEnabled(null, false);
            fail("credit disabled without a provider");
        } catch (IdcRuntimeException e) {
            assertTrue(e.getNestedException() instanceof IllegalArgumentException);
        }

        service.setCreditEnabled(CreditTestData.provider, false);
        CreditLimitRuleSet ruleSet = CreditUtilC.getCreditLimitRuleSet(CreditTestData.provider);
        assertFalse(((CreditLimitRuleSet) PersistenceFactory.newSession().refreshObject(ruleSet)).isEnabled());
    }
}
