package com.galtaren.finance.creditLimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminService;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminServiceFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.jmsx.IJMSManager;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.test.util.DealingTestUtilC;
import com.galtaren.time.IdcDate;
import com.galtaren.xml.mapping.XMLMappingLoaderC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The credit services that the trade service reaches through CreditLimitRuleServiceFactory, behind
 * the licence check over the provider FI1 and its counterparties (CreditTestData, limits of
 * 1,000,000 USD, of which 98% may be used by default): a trade within the limit takes credit and
 * leaves 980,000 less its amount available, also when the counterparty's credit is read anew from
 * the database, a trade past that is refused as insufficient credit,
 * credit taken and then undone is available again, a request that names no credit provider or
 * counterparty is refused before any credit is looked up, and adding credit to a trade is not
 * supported. A credit workflow's result sets the credit workflow state with its utilization events
 * on the request. A take is published on TOPIC.CREDIT in the mapping Credit (once the mappings are
 * preloaded, as the start does them). Dealing limits subscribed for two value dates are revalued
 * each with the credit of its own date.
 */
public class CreditLimitServicesTest {

    @BeforeClass
    public static void loadData() throws Exception {
        CreditTestData.load();
    }

    @Test
    public void creditTakenWithinTheLimitAndRefusedPastIt() throws Exception {
        CreditLimitService service = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
        FXSingleLeg first = CreditTestData.trade(600000, CreditTestData.fi2);
        CreditWorkflowMessage take = service.takeCredit(first, CreditTestData.provider.getDefaultDealingEntity(),
                CreditTestData.fi2.getLegalEntityOrganization(), CreditTestData.fi2);
        assertEquals(MessageStatus.SUCCESS, take.getStatus());
        assertEquals(380000, CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(
                CreditTestData.provider.getDefaultDealingEntity(), CreditTestData.fi2,
                CreditTestData.fi2.getLegalEntityOrganization(), first.getFXLeg().getFXPayment().getValueDate()), 0.01);
        assertEquals(MessageStatus.SUCCESS, service.takeCredit(CreditTestData.trade(100000, "EUR/USD", 1.1, CreditTestData.fi2),
                CreditTestData.provider.getDefaultDealingEntity(), CreditTestData.fi2.getLegalEntityOrganization(), CreditTestData.fi2).getStatus());

        // the counterparty's credit read anew from the database, as after a limit change or a restart
        CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeTradingPartyCreditUtilizations(
                CreditTestData.provider, CreditTestData.fi2);
        assertEquals(270000, CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(
                CreditTestData.provider.getDefaultDealingEntity(), CreditTestData.fi2,
                CreditTestData.fi2.getLegalEntityOrganization(), first.getFXLeg().getFXPayment().getValueDate()), 0.01);

        CreditWorkflowMessage past = service.takeCredit(CreditTestData.trade(500000, CreditTestData.fi2),
                CreditTestData.provider.getDefaultDealingEntity(), CreditTestData.fi2.getLegalEntityOrganization(), CreditTestData.fi2);
        assertEquals(MessageStatus.FAILURE, past.getStatus());
        assertEquals("INSUFFICIENT_CREDIT", CreditUtilC.getErrorCode(past));
    }

    @Test
    public void creditTakenThenUndone() throws Exception {
        CreditLimitService service = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
        FXSingleLeg trade = CreditTestData.trade(300000, CreditTestData.fi3);
        assertEquals(MessageStatus.SUCCESS, service.takeCredit(trade, CreditTestData.provider.getDefaultDealingEntity(),
                CreditTestData.fi3.getLegalEntityOrganization(), CreditTestData.fi3).getStatus());
        assertEquals(680000, CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(
                CreditTestData.provider.getDefaultDealingEntity(), CreditTestData.fi3,
                CreditTestData.fi3.getLegalEntityOrganization(), trade.getFXLeg().getFXPayment().getValueDate()), 0.01);

        CreditWorkflowMessage undo = service.undoCredit(trade, CreditTestData.provider.getDefaultDealingEntity(),
                CreditTestData.fi3.getLegalEntityOrganization(), CreditTestData.fi3);
        assertEquals(MessageStatus.SUCCESS, undo.getStatus());
        assertEquals(980000, CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(
                CreditTestData.provider.getDefaultDealingEntity(), CreditTestData.fi3,
                CreditTestData.fi3.getLegalEntityOrganization(), trade.getFXLeg().getFXPayment().getValueDate()), 0.01);
    }

    @Test
    public void positionsBuiltFromEventsTakeThePriceAmountOppositeToThePrincipal() throws Exception {
        FXSingleLeg trade = CreditTestData.trade(100000, "EUR/USD", 1.1, CreditTestData.fi3);
        CreditLimitService service = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
        assertEquals(MessageStatus.SUCCESS, service.takeCredit(trade, CreditTestData.provider.getDefaultDealingEntity(),
                CreditTestData.fi3.getLegalEntityOrganization(), CreditTestData.fi3).getStatus());

        IdcDate date = trade.getFXLeg().getFXPayment().getValueDate();
        CurrencyPositionCollection positions = new CurrencyPositionCollectionBuilderC().buildCurrencyPositionsFromEvents(
                new ExpressionBuilder().get("transactionId").equal(trade.getTransactionID()), date, true, false);
        service.undoCredit(trade, CreditTestData.provider.getDefaultDealingEntity(),
                CreditTestData.fi3.getLegalEntityOrganization(), CreditTestData.fi3);
        // the provider sells 110,000 USD for 100,000 EUR
        assertEquals(-110000, positions.getCurrencyPosition(CurrencyFactory.getCurrency("USD"), date).getNetAmount(), 0.01);
        assertEquals(100000, positions.getCurrencyPosition(CurrencyFactory.getCurrency("EUR"), date).getNetAmount(), 0.01);
    }

    @Test
    public void creditTakenIsPublishedOnTheCreditTopic() throws Exception {
        new XMLMappingLoaderC().preload();
        final BlockingQueue<Message> published = new LinkedBlockingQueue<Message>();
        MessageListener listener = new MessageListener() {
            public void onMessage(Message message) {
                published.add(message);
            }
        };
        FXSingleLeg trade = CreditTestData.trade(100000, CreditTestData.fi3);
        IJMSManager jms = JMSManagerFactory.getNonTransactionalJMSManager();
        jms.setMessageListenerForDestination(CreditLimit.CREDIT_TOPIC, listener, "tid = '" + trade.getTransactionID() + "'");
        CreditLimitService service = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
        assertEquals(MessageStatus.SUCCESS, service.takeCredit(trade, CreditTestData.provider.getDefaultDealingEntity(),
                CreditTestData.fi3.getLegalEntityOrganization(), CreditTestData.fi3).getStatus());

        Message message = published.poll(10, TimeUnit.SECONDS);
        assertNotNull(message);
        String xml = ((TextMessage) message).getText();
        assertTrue(xml, xml.contains("organization=\"FI1\"") && xml.contains("trading-party=\"FI3-LE1\""));
        assertNull(published.poll(1, TimeUnit.SECONDS));
        jms.unsubscribe(listener);
        // FI3's credit as the other tests find it
        service.undoCredit(trade, CreditTestData.provider.getDefaultDealingEntity(),
                CreditTestData.fi3.getLegalEntityOrganization(), CreditTestData.fi3);
    }

    @Test
    public void dealingLimitsRevaluedForTheirOwnValueDate() throws Exception {
        // FI1's legal entity as FI3's counterparty, and an aggregate limit above the daily one
        CreditTestData.load(new String[][] {
            {"TradingParty", "ShortName,LongName,Description,Namespace,Organization,CptyOrganization", "FI1-LE1,FI1 LE,Provider,FI3,FI3,FI1"},
        });
        CreditLimitAdminService admin = CreditLimitAdminServiceFactory.getCreditLimitAdminService();
        Currency usd = CurrencyFactory.getCurrency("USD");
        Currency jpy = CurrencyFactory.getCurrency("JPY");
        admin.setCreditLimit(CreditTestData.provider, CreditTestData.fi3, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, 5000000, usd);
        LegalEntity providerLe = CreditTestData.provider.getDefaultDealingEntity();
        LegalEntity cptyLe = CreditTestData.fi3.getLegalEntity();
        FXSingleLeg trade = CreditTestData.trade(600000, CreditTestData.fi3);
        IdcDate valueDate = trade.getFXLeg().getFXPayment().getValueDate();
        IdcDate nextDate = valueDate.addDays(1);
        CreditUtilizationCache cache = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache();
        cache.addCreditDealingLimitSubscription(providerLe, cptyLe, true, usd, jpy, valueDate);
        cache.addCreditDealingLimitSubscription(providerLe, cptyLe, true, usd, jpy, nextDate);
        CreditLimitService service = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
        assertEquals(MessageStatus.SUCCESS, service.takeCredit(trade, providerLe,
                CreditTestData.fi3.getLegalEntityOrganization(), CreditTestData.fi3).getStatus());

        CreditDealingLimitSubscriptionInfo info = cache.getCreditDealingLimitSubInfo(providerLe, cptyLe, true);
        CreditLimitSubscriptionManagerC.getInstance().revaluateCreditDealingLimit(providerLe, cptyLe, info, 4);
        // the daily limit of the trade's value date is used, the next date's is not
        assertEquals(380000, info.getDealingLimit(valueDate, usd, jpy).getMinimumLimit(), 0.01);
        assertEquals(980000, info.getDealingLimit(nextDate, usd, jpy).getMinimumLimit(), 0.01);

        // FI3's credit as the other tests find it
        cache.removeCreditDealingLimitSubscription(providerLe, cptyLe, true, usd, jpy, valueDate);
        cache.removeCreditDealingLimitSubscription(providerLe, cptyLe, true, usd, jpy, nextDate);
        service.undoCredit(trade, providerLe, CreditTestData.fi3.getLegalEntityOrganization(), CreditTestData.fi3);
        admin.setCreditLimit(CreditTestData.provider, CreditTestData.fi3, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, CreditTestData.LIMIT, usd);
    }

    @Test
    public void creditLimitServiceRefusesRequestWithoutParties() {
        CreditLimitService service = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
        CreditWorkflowMessage take = service.takeCredit(new FXSingleLegC(), null, null, null);
        assertEquals(MessageStatus.FAILURE, take.getStatus());
        assertEquals("INSUFFICIENT_DATA", CreditUtilC.getErrorCode(take));
        assertEquals("INSUFFICIENT_DATA", CreditUtilC.getErrorCode(service.reserveCredit(null, null, null, null)));
    }

    @Test
    public void creditWorkflowResultKeepsItsUtilizationEvents() throws Exception {
        Request request = DealingTestUtilC.createTestSingleLegRequest(CreditTestData.trade(1000, CreditTestData.fi3));
        CreditUtilizationEvent cue = CreditLimitFactory.newCreditUtilizationEvent();
        WorkflowMessage wm = MessageFactory.newWorkflowMessage();
        wm.setObject(request);
        new CreditLimitServiceC().postResults(CreditTestData.resultWith(cue, CreditTestData.fi3), wm);
        CreditLimitWorkflowState clws = CreditLimitWorkflowStateUtilC.getCreditLimitWorkflowState(request, CreditTestData.fi3);
        assertNotNull(clws);
        assertEquals(Collections.singletonList(cue), new ArrayList<CreditUtilizationEvent>(clws.getCreditUtilizationEvents()));
    }

    @Test
    public void creditLimitRuleServiceDoesNotAddCredit() {
        CreditLimitRuleService service = CreditLimitRuleServiceFactory.getCreditLimitRuleService();
        try {
            service.addCredit(new FXSingleLegC(), null, null, null);
            fail("credit added");
        } catch (IdcRuntimeException e) {
            assertTrue(e.getNestedException() instanceof UnsupportedOperationException);
        }
    }
}
