package com.galtaren.finance.trade.test;

import com.galtaren.broker.notify.TierNotificationC;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitRuleService;
import com.galtaren.finance.creditLimit.CreditLimitRuleServiceFactory;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.calculator.TradeDownloadFIXMessageBuilderC;
import com.galtaren.finance.trade.calculator.TradeDownloadKondorMessageBuilderC;
import com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilderC;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.finance.trade.functor.TradeRemoteNotificationFunctorServerC;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Tests for cancelling trades in the trade workflow service, including the trade download
 * messages produced for cancelled trades and the validation of settled trades.
 *
 */
public class TradeServiceCancelTradeEnhancementTestC extends TradeServiceTestC {

    /**
     * One credit service instance is shared by every test in the class; each test takes bilateral
     * credit through it before booking the trade.
     */
    CreditLimitRuleService creditLimitSvc = CreditLimitRuleServiceFactory.getCreditLimitRuleService();

    /**
     * Standard constructor for JUnit test.
     * 
     * @param name The name to pass to the super class.
     * @throws Exception Any exception encountered while calling the superclass method.
     */
    public TradeServiceCancelTradeEnhancementTestC(String name) throws Exception {
        super(name);
        // Registers a remote notification functor for the "CANCEL" event, so each cancel in these
        // tests also runs TierNotificationC. Registration happens once per test instance, in the
        // constructor.
        TradeRemoteNotificationFunctorServerC.getInstance().addTradeRemoteNotificationFunctor("CANCEL",
                TierNotificationC.class);
    }

    public void testCancelTradeFinXMLTradeDownload() throws Exception {
        // Normal trade book
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        Trade trd = prepareSingleLegTrade(1E3, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0],
                spotDate);
        creditLimitSvc.takeBilateralCredit((LegalEntity) trd.getCounterpartyA(),
                ((TradingParty) trd.getCounterpartyB()).getLegalEntity(), trd, true);
        prepareSingleLegRequest((FXSingleLeg) trd);
        TradeCloneServiceC.createCptyTrades(trd);

        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);
        tx.commit();

        // Cancel trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        WorkflowMessage msg = ts.cancelTrade(trd, null);
        assertEquals(msg.getStatus(), MessageStatus.SUCCESS);
        tx.commit();

        // Refresh and check values
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);

        // Look at trade download (should have state == CANCELLED)
        WorkflowMessage wm = MessageFactory.newWorkflowMessage();
        wm.setObject(trd);
        wm.setProperty("organization", trd.getCounterpartyA().getOrganization());
        // The download is built for counterparty A's organization, so the trade's current cpty
        // trade is switched to A's before the builder runs.
        trd.setCptyTrade(trd.getCptyTrade('A'));
        // Generate trade download message
        String xml = new TradeDownloadMessageBuilderC().buildDownloadMessage(wm, null);
        // Apply style sheet
        xml = applyStleSheetOnXML(xml, "FinXML51v20");
        assertEquals(xml.indexOf("<state>TSCANCELLED</state>") >= 0, true);
        tx.commit();
    }

    public void testCancelTradeFIXTradeDownload() throws Exception {
        // Normal trade book
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        Trade trd = prepareSingleLegTrade(1E3, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0],
                spotDate);
        creditLimitSvc.takeBilateralCredit((LegalEntity) trd.getCounterpartyA(),
                ((TradingParty) trd.getCounterpartyB()).getLegalEntity(), trd, true);
        prepareSingleLegRequest((FXSingleLeg) trd);
        TradeCloneServiceC.createCptyTrades(trd);

        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);
        tx.commit();

        // Cancel trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        WorkflowMessage msg = ts.cancelTrade(trd, null);
        assertEquals(msg.getStatus(), MessageStatus.SUCCESS);
        tx.commit();

        // Refresh and check values
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);

        // Look at trade download (tag 487 should be 'C')
        WorkflowMessage wm = MessageFactory.newWorkflowMessage();
        wm.setObject(trd);
        // The FIX builder is given the CANCEL event name; the FinXML and Kondor tests leave it
        // unset.
        wm.setEventName("CANCEL");
        wm.setProperty("organization", trd.getCounterpartyA().getOrganization());
        // Same as the FinXML case: set the cpty trade to side A so it matches the organization
        // property.
        trd.setCptyTrade(trd.getCptyTrade('A'));
        // Generate trade download message
        String xml = new TradeDownloadFIXMessageBuilderC().buildDownloadMessage(wm, null);
        // Reads the single character right after "487=". The +4 skips the tag and the equals sign.
        // If the tag is missing, indexOf returns -1, the offset becomes 3, and an unrelated
        // character is compared.
        char stae = xml.charAt(xml.indexOf("487=") + 4);
        assertEquals(stae, 'C');
        tx.commit();
    }

    public void testCancelTradeKondorTradeDownload() throws Exception {
        // Normal trade book
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        Trade trd = prepareSingleLegTrade(1E3, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0],
                spotDate);
        creditLimitSvc.takeBilateralCredit((LegalEntity) trd.getCounterpartyA(),
                ((TradingParty) trd.getCounterpartyB()).getLegalEntity(), trd, true);
        prepareSingleLegRequest((FXSingleLeg) trd);
        TradeCloneServiceC.createCptyTrades(trd);

        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);
        tx.commit();

        // Cancel trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        WorkflowMessage msg = ts.cancelTrade(trd, null);
        assertEquals(msg.getStatus(), MessageStatus.SUCCESS);
        tx.commit();

        // Refresh and check values
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);

        TradeDownloadKondorMessageBuilderC builder = new TradeDownloadKondorMessageBuilderC();
        WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
        // The Kondor download is built from counterparty B's side, unlike the FinXML and FIX
        // tests, which use side A. The organization property below must match the chosen side.
        trd.setCptyTrade(trd.getCptyTrade('B'));
        wfm.setProperty("organization", trd.getCounterpartyB().getOrganization());
        wfm.setObject(trd);
        String downloadMessage = builder.buildDownloadMessage(wfm, null);
        System.out.println(downloadMessage);
        // Takes the text from just after the first "ACTION" up to the next newline and trims it.
        // The message must contain a newline after ACTION, or substring gets -1 as its end index
        // and throws.
        int index1 = downloadMessage.indexOf("ACTION") + "ACTION".length();
        String subStr = downloadMessage.substring(index1, downloadMessage.indexOf('\n', index1)).trim();
        assertEquals(subStr, "\"DEL\"");
        tx.commit();
    }

    /**
     * Test to verify behavior state of trade after CANCELLED event.
     * 
     * @throws Exception Unexpected.
     */
    public void testCancelTradeSuccess() throws Exception {
        // Normal trade book
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        Trade trd = prepareSingleLegTrade(1E3, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0],
                spotDate);
        creditLimitSvc.takeBilateralCredit((LegalEntity) trd.getCounterpartyA(),
                ((TradingParty) trd.getCounterpartyB()).getLegalEntity(), trd, true);
        prepareSingleLegRequest((FXSingleLeg) trd);
        TradeCloneServiceC.createCptyTrades(trd);

        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);
        tx.commit();

        // Cancel trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        WorkflowMessage msg = ts.cancelTrade(trd, null);
        assertEquals(msg.getStatus(), MessageStatus.SUCCESS);
        tx.commit();

        // Refresh and check values
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);

        // After performing the cancel action, the trade status should remain "A"
        // and the state should be "Cancelled".
        assertEquals(trd.getStatus(), 'A');
        TradeStateFacade tradeFacade = (TradeStateFacade) FacadeFactory.newEntityFacade(
                ts.getConfig().getTradeStateFacade(), trd);
        assertEquals(tradeFacade.isCancelled(), true);
        // A successful cancel must stamp the trade with an ETL timestamp.
        assertNotNull(trd.getEtlTimestamp());
        tx.commit();
    }

    /**
     * Test to verify validation of state after CANCELLED event.
     * 
     * @throws Exception Unexpected.
     */
    public void testCancelTradeValidateState() throws Exception {
        // Normal trade book
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        Trade trd = prepareSingleLegTrade(1E3, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0],
                spotDate);
        creditLimitSvc.takeBilateralCredit((LegalEntity) trd.getCounterpartyA(),
                ((TradingParty) trd.getCounterpartyB()).getLegalEntity(), trd, true);
        prepareSingleLegRequest((FXSingleLeg) trd);
        TradeCloneServiceC.createCptyTrades(trd);

        ts.newTrade(trd, null);
        // The trade is rejected instead of verified, which puts it in a state from which cancel
        // must be refused.
        ts.rejectTrade(trd, 1, "TEST", null);
        tx.commit();

        // Cancel trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        WorkflowMessage msg = ts.cancelTrade(trd, null);
        // Cancelling from the rejected state must fail and report INVALID_TRADE_STATE.
        assertEquals(msg.getStatus(), MessageStatus.FAILURE);
        assertNotNull(msg.getError("INVALID_TRADE_STATE"));
        // The failed cancel is released, not committed, so none of its partial changes reach the
        // database before the state check below.
        tx.release();

        // Refresh and check values
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);

        // Expect the trade state to remain at REJECTED
        assertEquals(trd.getStatus(), 'A');
        TradeStateFacade tradeFacade = (TradeStateFacade) FacadeFactory.newEntityFacade(
                ts.getConfig().getTradeStateFacade(), trd);
        assertEquals(tradeFacade.isRejected(), true);
        tx.commit();
    }

    /**
     * Test to verify validation of state after CANCELLED event.
     * 
     * <P>
     * This test verifies that when a SingleLeg trade has a value date in the past, performing the
     * cancel action fails and the state is still VERIFICATION.
     * </P>
     * 
     * @throws Exception Unexpected.
     */
    public void testCancelTradeValidateSettledTradeSingleLegFail() throws Exception {
        // Normal trade book
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        Trade trd = prepareSingleLegTrade(1E3, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0],
                spotDate.subtractDays(5));
        creditLimitSvc.takeBilateralCredit((LegalEntity) trd.getCounterpartyA(),
                ((TradingParty) trd.getCounterpartyB()).getLegalEntity(), trd, true);
        prepareSingleLegRequest((FXSingleLeg) trd);
        TradeCloneServiceC.createCptyTrades(trd);

        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);
        tx.commit();

        // Cancel trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        WorkflowMessage msg = ts.cancelTrade(trd, null);
        assertEquals(msg.getStatus(), MessageStatus.FAILURE);
        assertNotNull(msg.getError("SETTLED_TRADE_NOT_CANCELLED"));
        // Released rather than committed, so the refreshed trade below still shows the verified
        // state.
        tx.release();

        // Refresh and check values
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);

        // Expect the trade state to remain at VERIFICATION
        assertEquals(trd.getStatus(), 'A');
        TradeStateFacade tradeFacade = (TradeStateFacade) FacadeFactory.newEntityFacade(
                ts.getConfig().getTradeStateFacade(), trd);
        assertEquals(tradeFacade.isVerified(), true);
        tx.commit();
    }

    /**
     * Test to verify validation of state after CANCELLED event.
     * 
     * <P>
     * This test verifies that when the maker organization of a SingleLeg trade allows settled
     * trades to be cancelled, a trade with a value date in the past is cancelled and the state is
     * now CANCELLED.
     * </P>
     * 
     * @throws Exception Unexpected.
     */
    public void testCancelTradeValidateSettledTradeSingleLegPass() throws Exception {
        // Normal trade book
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        Trade trd = prepareSingleLegTrade(1E3, true, false, "EUR/USD", makerOrg, makerTpForTaker, bidRates[0],
                spotDate.subtractDays(5));
        creditLimitSvc.takeBilateralCredit((LegalEntity) trd.getCounterpartyA(),
                ((TradingParty) trd.getCounterpartyB()).getLegalEntity(), trd, true);
        prepareSingleLegRequest((FXSingleLeg) trd);
        TradeCloneServiceC.createCptyTrades(trd);
        LegalEntity simpleTrPty = CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB());
        Organization simpleTrOrg = simpleTrPty.getOrganization();
        // The flag is set on the registered copy of counterparty B's organization, so the change
        // is written when this transaction commits and is in effect for the cancel in the next
        // one.
        Organization simpleTrOrgReg = (Organization) simpleTrOrg.getRegisteredObject();
        simpleTrOrgReg.setAllowCancelOfSettledTrades(true);

        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);
        tx.commit();

        // Cancel trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        WorkflowMessage msg = ts.cancelTrade(trd, null);
        assertEquals(msg.getStatus(), MessageStatus.SUCCESS);

        // Revert
        simpleTrPty = CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB());
        simpleTrOrg = simpleTrPty.getOrganization();
        simpleTrOrgReg = (Organization) simpleTrOrg.getRegisteredObject();
        simpleTrOrgReg.setAllowCancelOfSettledTrades(false);
        tx.commit();

        // Refresh and check values
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);

        // Expect the trade state to update to CANCELLED with status A
        assertEquals(trd.getStatus(), 'A');
        TradeStateFacade tradeFacade = (TradeStateFacade) FacadeFactory.newEntityFacade(
                ts.getConfig().getTradeStateFacade(), trd);
        assertEquals(tradeFacade.isCancelled(), true);
        tx.commit();
    }

    /**
     * Test to verify validation of state after CANCELLED event.
     * 
     * <P>
     * This test verifies that when a Swap trade's near-leg and far-leg value dates are in the
     * future, performing the cancel action succeeds and the state is now CANCELLED.
     * </P>
     * 
     * @throws Exception Unexpected.
     */
    public void testCancelTradeValidateSettledTradeSwapSuccess() throws Exception {
        // Normal trade book
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        // Both legs are after spot (+2 and +5 days), so neither leg has settled and the cancel is
        // allowed without the organization flag.
        Trade trd = prepareSwapTrade(1E3, 2E3, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi,
                bidRates[0], bidRates[0], spotDate.addDays(2), spotDate.addDays(5));
        creditLimitSvc.takeBilateralCredit((LegalEntity) trd.getCounterpartyA(),
                ((TradingParty) trd.getCounterpartyB()).getLegalEntity(), trd, true);
        prepareSwapRequest((FXSwap) trd);

        TradeCloneServiceC.createCptyTrades(trd);
        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);
        tx.commit();

        // Cancel trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        WorkflowMessage msg = ts.cancelTrade(trd, null);
        assertEquals(msg.getStatus(), MessageStatus.SUCCESS);
        tx.commit();

        // Refresh and check values
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);

        // Expect the trade state to update to CANCELLED
        assertEquals(trd.getStatus(), 'A');
        TradeStateFacade tradeFacade = (TradeStateFacade) FacadeFactory.newEntityFacade(
                ts.getConfig().getTradeStateFacade(), trd);
        assertEquals(tradeFacade.isCancelled(), true);
        tx.commit();
    }

    /**
     * Test to verify validation of state after CANCELLED event.
     * 
     * <P>
     * This test verifies that when a Swap trade's near-leg and far-leg value dates are in the past,
     * performing the cancel action fails and the state is still Verification.
     * </P>
     * 
     * @throws Exception Unexpected.
     */
    public void testCancelTradeValidateSettledTradeSwapFail() throws Exception {
        // Normal trade book
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        Trade trd = prepareSwapTrade(1E3, 2E3, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi,
                bidRates[0], bidRates[0], spotDate.subtractDays(6), spotDate.subtractDays(4));
        creditLimitSvc.takeBilateralCredit((LegalEntity) trd.getCounterpartyA(),
                ((TradingParty) trd.getCounterpartyB()).getLegalEntity(), trd, true);
        prepareSwapRequest((FXSwap) trd);

        TradeCloneServiceC.createCptyTrades(trd);
        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);
        tx.commit();

        // Cancel trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        Organization makerOrg = CounterpartyUtilC.getLegalEntity(
                trd.getCounterpartyB()).getOrganization();
        // The flag is cleared on the organization read in this unit of work. The transaction is
        // then released, so the change is not committed.
        makerOrg.setAllowCancelOfSettledTrades(false);

        WorkflowMessage msg = ts.cancelTrade(trd, null);
        assertEquals(msg.getStatus(), MessageStatus.FAILURE);
        assertNotNull(msg.getError("SETTLED_TRADE_NOT_CANCELLED"));
        tx.release();

        // Refresh and check values
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);

        // Expect the trade state to remain at VERIFICATION
        assertEquals(trd.getStatus(), 'A');
        TradeStateFacade tradeFacade = (TradeStateFacade) FacadeFactory.newEntityFacade(
                ts.getConfig().getTradeStateFacade(), trd);
        assertEquals(tradeFacade.isVerified(), true);
        // A refused cancel leaves the ETL timestamp unset. In the successful single-leg cancel it
        // is set.
        assertNull(trd.getEtlTimestamp());
        tx.commit();
    }

    /**
     * Swap whose near leg has settled (-6 days) but whose far leg has not (+2 days). Cancel
     * succeeds only because counterparty B's organization allows cancelling settled trades. The
     * flag is reverted in the same transaction as the cancel.
     */
    public void testCancelTradeValidateSettledTradeSwapSettingFieldPass() throws Exception {
        // Normal trade book
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        Trade trd = prepareSwapTrade(1E3, 2E3, true, false, false, false, "EUR/USD", lpOrg, lpTpForFi,
                bidRates[0], bidRates[0], spotDate.subtractDays(6), spotDate.addDays(2));
        creditLimitSvc.takeBilateralCredit((LegalEntity) trd.getCounterpartyA(),
                ((TradingParty) trd.getCounterpartyB()).getLegalEntity(), trd, true);
        prepareSwapRequest((FXSwap) trd);

        TradeCloneServiceC.createCptyTrades(trd);
        LegalEntity simpleTrPty = CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB());
        Organization simpleTrOrg = simpleTrPty.getOrganization();
        Organization simpleTrOrgReg = (Organization) simpleTrOrg.getRegisteredObject();
        // Set before booking, on the registered organization, so the commit below persists it
        // ahead of the cancel.
        simpleTrOrgReg.setAllowCancelOfSettledTrades(true);

        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);
        tx.commit();

        // Cancel trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        WorkflowMessage msg = ts.cancelTrade(trd, null);
        assertEquals(msg.getStatus(), MessageStatus.SUCCESS);

        // Revert
        simpleTrPty = CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB());
        simpleTrOrg = simpleTrPty.getOrganization();
        simpleTrOrgReg = (Organization) simpleTrOrg.getRegisteredObject();
        simpleTrOrgReg.setAllowCancelOfSettledTrades(false);
        tx.commit();

        // Refresh and check values
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);

        // Expect the trade state to update to CANCELLED with status A
        assertEquals(trd.getStatus(), 'A');
        TradeStateFacade tradeFacade = (TradeStateFacade) FacadeFactory.newEntityFacade(
                ts.getConfig().getTradeStateFacade(), trd);
        assertEquals(tradeFacade.isCancelled(), true);
        tx.commit();
    }
}
