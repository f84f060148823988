package com.galtaren.finance.creditLimit.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowState;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateUtilC;
import com.galtaren.finance.creditLimit.CreditTestData;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.DailyCreditUtilization;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.test.util.DealingTestUtilC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.util.EjbFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The credit session beans, looked up by their JNDI names through EjbFactory as their callers do,
 * behind the licence check over the provider FI1 and its counterparty FI3 (CreditTestData): the
 * CreditLimitService bean takes credit for a trade, the CreditLimitRuleService bean reads the
 * counterparty's utilizations back with the trade's amount used, and the CreditUtilizationService
 * bean re-evaluates the counterparty's credit events and makes the daily utilizations of a range of
 * settlement dates; a request that names no parties is refused. The credit limit service's result
 * sets the credit workflow state with the utilization events on the request. The external credit limit service
 * reports a message it cannot send to the external system as an error on the message it returns.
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

    @Test(timeout = 60000)
    public void utilizationServiceMakesDailyUtilizationsOfTheDates() throws Exception {
        CreditUtilizationService utilizations = (CreditUtilizationService) EjbFactory.getObject(CreditUtilizationService.JNDI_NAME);
        CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(CreditTestData.provider);
        IdcDate today = DateTimeFactory.newDate();
        assertTrue(utilizations.createOrUpdateCreditUtilizations(clrs, CreditTestData.fi3, today, today.addDays(2)));
        CreditLimitRule daily = CreditUtilC.getCreditLimitRule(CreditUtilC.getTradingPartyLevelCounterpartyCreditLimitRule(
                CreditTestData.provider, CreditTestData.fi3), CreditLimitConstants.DAILY_SETTLEMENT_CLASSIFICATION);
        assertEquals(Arrays.asList(today, today.addDays(1), today.addDays(2)), activeDates(daily));

        assertTrue(utilizations.createOrUpdateCreditUtilizations(clrs, CreditTestData.fi3, today.addDays(1), today.addDays(3)));
        assertEquals(Arrays.asList(today.addDays(1), today.addDays(2), today.addDays(3)), activeDates(daily));

        // a day past those the credit relationship set up gets a utilization of its own
        assertTrue(utilizations.createOrUpdateCreditUtilizations(clrs, CreditTestData.fi3, today.addDays(365), today.addDays(365)));
        assertEquals(Arrays.asList(today.addDays(365)), activeDates(daily));
    }

    /**
     * The dates of the rule's active daily utilizations, read from the database.
     */
    private static List<IdcDate> activeDates(CreditLimitRule rule) throws Exception {
        ExpressionBuilder eb = new ExpressionBuilder();
        ReadAllQuery raq = new ReadAllQuery(DailyCreditUtilization.class, eb.get("creditLimitRule").equal(rule).and(eb.get("status").equal('A')));
        raq.refreshIdentityMapResult();
        List<IdcDate> dates = new ArrayList<IdcDate>();
        for (Object cu : (List) PersistenceFactory.newSession().executeQuery(raq)) {
            dates.add(((DailyCreditUtilization) cu).getDate());
        }
        Collections.sort(dates);
        return dates;
    }

    @Test
    public void externalServiceReportsAFailedSend() throws Exception {
        TradingParty fi3 = CreditTestData.fi3;
        // no stylesheet in its deployment descriptor: the message to the external system cannot be built
        CreditWorkflowMessage cwm = new ExternalCreditLimitServiceC().takeCredit(CreditTestData.trade(1000, fi3),
                CreditTestData.provider.getDefaultDealingEntity(), fi3.getLegalEntityOrganization(), fi3);
        assertNotNull(cwm.getErrors());
        assertFalse(cwm.getErrors().isEmpty());
    }

    @Test
    public void creditWorkflowResultKeepsItsUtilizationEvents() throws Exception {
        TradingParty fi3 = CreditTestData.fi3;
        Request request = DealingTestUtilC.createTestSingleLegRequest(CreditTestData.trade(1000, fi3));
        CreditUtilizationEvent cue = CreditLimitFactory.newCreditUtilizationEvent();
        WorkflowMessage wm = MessageFactory.newWorkflowMessage();
        wm.setObject(request);
        new CreditLimitServiceC().postResults(CreditTestData.resultWith(cue, fi3), wm);
        CreditLimitWorkflowState clws = CreditLimitWorkflowStateUtilC.getCreditLimitWorkflowState(request, fi3);
        assertNotNull(clws);
        assertEquals(Collections.singletonList(cue), new ArrayList<CreditUtilizationEvent>(clws.getCreditUtilizationEvents()));
    }

    @Test
    public void creditLimitServiceRefusesReserveWithoutParties() throws Exception {
        CreditLimitService service = (CreditLimitService) EjbFactory.getObject("CreditLimitService");
        CreditWorkflowMessage cwm = service.reserveCredit(null, null, null, null);
        assertEquals(MessageStatus.FAILURE, cwm.getStatus());
        assertEquals("INSUFFICIENT_DATA", CreditUtilC.getErrorCode(cwm));
    }
}
