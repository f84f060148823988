package com.galtaren.finance.creditLimit.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditTestData;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.message.MessageStatus;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.util.EjbFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The credit session beans, looked up by their JNDI names through EjbFactory as their callers do,
 * behind the licence check over the provider FI1 and its counterparty FI3 (CreditTestData): the
 * CreditLimitService bean takes credit for a trade, the CreditLimitRuleService bean reads the
 * counterparty's utilizations back with the trade's amount used, and the CreditUtilizationService
 * bean re-evaluates the counterparty's credit events; a request that names no parties is refused.
 */
public class CreditSessionBeansTest {

    @BeforeClass
    public static void loadData() throws Exception {
        CreditTestData.load();
    }

    @Test
    public void beansTakeReadAndReevaluateCredit() throws Exception {
        TradingParty fi3 = CreditTestData.fi3;
        LegalEntity providerLe = CreditTestData.provider.getDefaultDealingEntity();
        FXSingleLeg trade = CreditTestData.trade(600000, fi3);
        CreditLimitService service = (CreditLimitService) EjbFactory.getObject("CreditLimitService");
        CreditWorkflowMessage take = service.takeCredit(trade, providerLe, fi3.getLegalEntityOrganization(), fi3);
        assertEquals(MessageStatus.SUCCESS, take.getStatus());

        CreditLimitRuleService rules = (CreditLimitRuleService) EjbFactory.getObject("CreditLimitRuleService");
        int used = 0;
        for (Object cu : rules.getCreditUtilizations(providerLe, fi3.getLegalEntityOrganization(), fi3,
                trade.getFXLeg().getFXPayment().getValueDate())) {
            assertEquals(600000, ((CreditUtilization) cu).getUsedAmount(), 0.01);
            used++;
        }
        assertEquals(2, used);

        CreditUtilizationService utilizations = (CreditUtilizationService) EjbFactory.getObject(CreditUtilizationService.JNDI_NAME);
        assertTrue(utilizations.reevaluateCreditUtilizationEvents(fi3, DateTimeFactory.newDate()));
    }

    @Test
    public void creditLimitServiceRefusesReserveWithoutParties() throws Exception {
        CreditLimitService service = (CreditLimitService) EjbFactory.getObject("CreditLimitService");
        CreditWorkflowMessage cwm = service.reserveCredit(null, null, null, null);
        assertEquals(MessageStatus.FAILURE, cwm.getStatus());
        assertEquals("INSUFFICIENT_DATA", CreditUtilC.getErrorCode(cwm));
    }
}
