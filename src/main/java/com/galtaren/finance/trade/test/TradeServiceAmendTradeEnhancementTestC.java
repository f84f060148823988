/*
 * Tests the AMEND workflow that replaces one counterparty of an existing trade with another legal
 * entity of the same organization. Each test runs init(takerUser), then builds a single-leg
 * EUR/USD trade with its cpty trades and moves it through the trade service (new, then verify,
 * confirm or reject) in a first transaction. It then picks a replacement legal entity, makes sure
 * it has a valid relationship with the other side, and commits. A second transaction sends an
 * AMEND workflow message through ts.process, and a third transaction reloads the trade to check
 * counterparties, cpty trades, state, ETL timestamp or FIX/FinXML download output. The trade
 * service, users, organizations, rates and helpers such as initTransaction come from
 * TradeServiceTestC, and the two relationship helpers here change reference data inside whatever
 * transaction is open when they are called.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.broker.notify.TierNotificationC;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.calculator.TradeDownloadFIXMessageBuilderC;
import com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilderC;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.finance.trade.functor.TradeRemoteNotificationFunctorServerC;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Tests for amending the counterparty of a trade.
 */
public class TradeServiceAmendTradeEnhancementTestC extends
        TradeServiceTestC {

    /**
     * Registers TierNotificationC as the remote notification functor for the "AMEND" event on the
     * shared functor server before any amend is processed, then initialises the fixture as the
     * taker user.
     */
    public TradeServiceAmendTradeEnhancementTestC(String name) throws Exception {
        super(name);
        TradeRemoteNotificationFunctorServerC.getInstance().addTradeRemoteNotificationFunctor(
				"AMEND", TierNotificationC.class );
        init(takerUser);
    }

    /**
     * Amends counterparty A, then builds a FIX download for counterparty A's organization and
     * checks that it contains tag 150 with value 5, tag 570 with value Y, and tag 50 with the new
     * legal entity's short name.
     */
    public void testFixSTPMessage() throws Exception {
    	init(takerUser);
    	
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        // In an EclipsePersistence UnitOfWork, read-only classes are not cloned for editing and
        // are not written on commit, so only the trade objects are tracked.
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        // create new trade
        Trade trd =
                prepareSingleLegTrade(1000, true, false, "EUR/USD", fiOrg, fiTpForLp, bidRates[0],
                        spotDate);
        prepareSingleLegRequest((FXSingleLeg) trd);

        // The cpty trades must exist before newTrade, because the amend and the later download and
        // assertions read cpty trades by side letter.
        TradeCloneServiceC.createCptyTrades(trd);
        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);

        // The replacement is the first legal entity of counterparty A's organization, skipping
        // counterparty A itself. If the first entity is counterparty A, the organization must have
        // a second entity, or next() throws NoSuchElementException.
        Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();

        // new CPTY
        LegalEntity le = (LegalEntity) les.next();
        if (le.getObjectID() == trd.getCounterpartyA().getObjectID()) {
            le = (LegalEntity) les.next();
        }

        // Relationship data is set up only when no valid relationship exists, so existing
        // reference data is left as it is.
        if (!CounterpartyUtilC.isValidRelationShip(le, CounterpartyUtilC.getLegalEntity(trd
                .getCounterpartyB()))) {
            setValidRelationship(le, CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()));
        }
        // Committing persists the new trade and any relationship changes, so the amend in the next
        // transaction starts from stored data.
        tx.commit();

        // now amend the trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        // refreshObject reloads the committed trade, and getRegisteredObject returns the copy that
        // this unit of work tracks, so the amend's changes are written on commit.
        trd = (Trade) uow.refreshObject(trd);
        trd = (Trade) trd.getRegisteredObject();
        // The entity is reloaded so that any status and custom fields committed by
        // setValidRelationship are visible in this transaction.
        le = (LegalEntity) uow.refreshObject(le);

        trd.setCounterpartyA(le);
        WorkflowMessage wm = MessageFactory.newWorkflowMessage();
        wm.setObject(trd);
        wm.setEventName("AMEND");
        wm.setTopic("TRADE");
        wm.setParameterValue("OriginalCounterparty", trd.getCounterpartyA());

        // The amend is processed inside the open transaction, and the returned message carries the
        // outcome status.
        WorkflowMessage msg = ts.process(wm);
        assertEquals(msg.getStatus(), MessageStatus.SUCCESS);
        tx.commit();
        // The download is built in a new transaction from the trade as committed by the amend.
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);
        WorkflowMessage wm2= MessageFactory.newWorkflowMessage();
        wm2.setObject( trd );
        wm2.setProperty("organization", trd.getCounterpartyA().getOrganization() );
        // Makes the trade's 'A' cpty trade its current cpty trade before the FIX text is built for
        // counterparty A's organization.
        trd.setCptyTrade( trd.getCptyTrade('A') );
        wm2.setEventName("AMEND");
        TradeDownloadFIXMessageBuilderC builder = new TradeDownloadFIXMessageBuilderC();
        // Only the workflow message is passed to the builder. The second argument is null.
        String xml = builder.buildDownloadMessage(wm2,null);
        assertEquals(xml.indexOf("150=5")>=0,true);
        assertEquals(xml.indexOf("570=Y")>=0,true);
        assertEquals(xml.indexOf("50="+le.getShortName())>=0,true);
        System.out.println( xml );
        // The transaction is released rather than committed because nothing in the download step
        // needs to be stored.
        tx.release();
    }

    /**
     * Works on the registered copies of both entities, so it must run inside an open transaction
     * and its changes persist only when that transaction commits. Both entities get status 'A',
     * and the relationship is set up once in each direction.
     */
    public void setValidRelationship(LegalEntity cptyA, LegalEntity cptyB) {
        cptyA = (LegalEntity) cptyA.getRegisteredObject();
        cptyB = (LegalEntity) cptyB.getRegisteredObject();
        cptyA.setStatus('A');
        cptyB.setStatus('A');
        setOneSideValidRelationship(cptyA, cptyB);
        setOneSideValidRelationship(cptyB, cptyA);

    }

    /**
     * Finds the trading party that cptyA holds for cptyB's organization and makes sure it names a
     * default dealing entity. It then activates the default entity's trading party for cptyA's
     * organization and adds cptyA's short name to that trading party's related legal entities
     * list.
     */
    private void setOneSideValidRelationship(LegalEntity cptyA,
            LegalEntity cptyB) {
        TradingParty tp = (TradingParty) cptyA.getTradingParty(cptyB.getOrganization())
                .getRegisteredObject();
        LegalEntity defaultLE =
                (LegalEntity) tp.getCustomFieldValue("DirectFX_TradingPartyDefaultDealingEntity");
        // With no default set, the first legal entity of cptyB's organization is chosen, skipping
        // cptyB itself. This needs a second entity whenever the first one is cptyB.
        if (defaultLE == null) {
            // set some legal entity as default
            Iterator les = cptyB.getOrganization().getLegalEntities().iterator();
            defaultLE = (LegalEntity) les.next();
            if (defaultLE.getObjectID() == cptyB.getObjectID()) {
                defaultLE = (LegalEntity) les.next();
            }
            tp.getRegisteredObject().putCustomField("DirectFX_TradingPartyDefaultDealingEntity",
                    defaultLE);
        }

        // The trading party is taken from the default entity, not from cptyB, so the relationship
        // is recorded against whichever entity cptyB's organization deals through.
        TradingParty tpLe1 = (TradingParty) defaultLE.getTradingParty(cptyA.getOrganization())
                .getRegisteredObject();
        tpLe1.setStatus('A');
        // The list is stored under the custom field, and cptyA's short name is appended to it,
        // whether the list was just created or already existed.
        List relatedLEs = (List) tpLe1.getCustomFieldValue("DirectFX_RelatedLegalEntity");
        if (relatedLEs == null) {
            relatedLEs = new ArrayList();
            relatedLEs.add(cptyA.getShortName());
            tpLe1.putCustomField("DirectFX_RelatedLegalEntity", relatedLEs);
            tpLe1.getCustomField("DirectFX_RelatedLegalEntity").setValue(relatedLEs);
        }
        relatedLEs.add(cptyA.getShortName());

    }

    /*
     * Amends counterparty A to another legal entity of the same organization
     * and verifies the cpty trades, taker and maker counterparties and the
     * FinXML download.
     */
    public void testFinXMLDownloadTakerModifying() throws Exception {
    	// Amends counterparty A, marking the amend as an A-side change. It then checks that cpty
    	// trades 'A' and 'C' carry the new legal entity and that 'B' and 'D' carry the new
    	// entity's trading party in counterparty B's organization.
    	init(takerUser);
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        // create new trade
        Trade trd =
                prepareSingleLegTrade(1000, true, false, "EUR/USD", fiOrg, fiTpForLp, bidRates[0],
                        spotDate);
        prepareSingleLegRequest((FXSingleLeg) trd);

        TradeCloneServiceC.createCptyTrades(trd);
        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);

        Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();

        // new CPTY
        LegalEntity le = (LegalEntity) les.next();
        if (le.getObjectID() == trd.getCounterpartyA().getObjectID()) {
            le = (LegalEntity) les.next();
        }

        if (!CounterpartyUtilC.isValidRelationShip(le, CounterpartyUtilC.getLegalEntity(trd
                .getCounterpartyB()))) {
            setValidRelationship(le, CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()));
        }
        tx.commit();

        // now amend the trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        trd = (Trade) trd.getRegisteredObject();
        le = (LegalEntity) uow.refreshObject(le);
        
        WorkflowMessage wm = MessageFactory.newWorkflowMessage();
        trd.getCounterpartyA();
        // modify counterparty
        wm.setObject(trd);
        wm.setEventName("AMEND");
        wm.setTopic("TRADE");
        // OriginalCounterparty is read before the next lines replace counterparty A, so the
        // message carries the old entity and the trade carries the new one.
        wm.setParameterValue("OriginalCounterparty", trd.getCounterpartyA());
        // Tells the amend that the A side is the side being changed. The maker test passes false.
        wm.setParameterValue("isCounterpartyA",true);
        trd.setCounterpartyA(le);
        WorkflowMessage msg = ts.process(wm);
        assertEquals(msg.getStatus(), MessageStatus.SUCCESS);
        tx.commit();
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);
        // This is the trading party that the new counterparty A holds in counterparty B's
        // organization, which the B and D cpty trades are expected to reference after the amend.
        TradingParty tp = CounterpartyUtilC.getTradingParty(trd.getCounterpartyA(), trd
                .getCounterpartyB().getOrganization());
        assertEquals(trd.getCptyTrade('A').getLegalEntity().getObjectID(),le.getObjectID());
        assertEquals(trd.getCptyTrade('C').getLegalEntity().getObjectID(),le.getObjectID());
        assertEquals(trd.getCptyTrade('B').getTradingParty(),tp);
        assertEquals(trd.getCptyTrade('D').getTradingParty(),tp);
        
        assertEquals(trd.getCounterpartyA().getObjectID(), le.getObjectID());
        assertEquals(trd.getTakerCounterparty().getObjectID(), trd.getCounterpartyA().getObjectID());
        // The maker is expected to be counterparty B's trading party in counterparty A's
        // organization, and the taker is expected to be the new counterparty A itself.
        assertEquals(trd.getMakerCounterparty().getObjectID(), CounterpartyUtilC.getTradingParty(trd.getCounterpartyB(), trd.getCounterpartyA().getOrganization()).getObjectID());
        
        WorkflowMessage wm2 = MessageFactory.newWorkflowMessage();
        wm2.setObject(trd); 
        wm2.setProperty("organization", trd.getCounterpartyA().getOrganization() );
        // Selects the A-side cpty trade before the FinXML message is built for counterparty A's
        // organization.
        trd.setCptyTrade( trd.getCptyTrade('A') );
        TradeDownloadMessageBuilderC builder = new TradeDownloadMessageBuilderC();
        String xml = builder.buildDownloadMessage(wm2,null);
        // The transformed XML is not asserted, so this step passes whenever building and applying
        // the stylesheet throw nothing.
        xml = applyStleSheetOnXML(xml, "FinXML51v20");
        tx.release();
    }

    /**
     * Resolves the organization's download external system from its custom field. If the field is
     * empty, it looks the system up by an entity reference with class ExternalSystem, short name
     * DOWNLOAD and the organization's namespace. It then stores the system back on the
     * organization and puts the key/value pair on it.
     */
    private void setOnOrg(Organization org, String key, String value) {
        Entity extSys = (Entity) org.getCustomFieldValue("DirectFX_DownloadExtSys");
        if (extSys == null) {
            EntityReference ef = MessageFactory.newEntityReference();
            ef.setClassName(ExternalSystem.class.getName());
            ef.setShortName("DOWNLOAD");
            ef.setNamespace(org.getNamespace());
            extSys = ef.getEntity();
        }
        org.putCustomField("DirectFX_DownloadExtSys", extSys);
        extSys.putCustomField(key, value);
    }
    
    /*
     * Amends counterparty B to another legal entity of the same organization
     * and verifies the cpty trades, taker and maker counterparties and the
     * FinXML download.
     */
    public void testFinXMLDownloadMakerModifying() throws Exception {
    	// Mirror of the taker test for counterparty B, with isCounterpartyA false. Any exception
    	// is printed and turned into a test failure, and the transaction is released in finally.
    	IdcTransaction tx = null;
    	try {
    		init(takerUser);
    		tx = initTransaction();
    		UnitOfWork uow = tx.getUOW();
    		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
    		// create new trade
    		Trade trd =
    			prepareSingleLegTrade(1000, true, false, "EUR/USD", fiOrg, fiTpForLp, bidRates[0],
    					spotDate);
    		prepareSingleLegRequest((FXSingleLeg) trd);

    		TradeCloneServiceC.createCptyTrades(trd);
    		ts.newTrade(trd, null);
    		ts.verifyTrade(trd, null);


    		// The replacement comes from counterparty B's organization, skipping counterparty B
    		// itself, and needs a valid relationship with counterparty A's legal entity.
    		Iterator les = trd.getCounterpartyB().getOrganization().getLegalEntities().iterator();

    		// new CPTY
    		LegalEntity le = (LegalEntity) les.next();
    		if (le.getObjectID() == trd.getCounterpartyB().getObjectID()) {
    			le = (LegalEntity) les.next();
    		}
    		if (!CounterpartyUtilC.isValidRelationShip(le, CounterpartyUtilC.getLegalEntity(trd
    				.getCounterpartyA()))) {
    			setValidRelationship(le, CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()));
    		}

    		tx.commit();

    		// now amend the trade
    		tx = initTransaction();
    		uow = tx.getUOW();
    		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
    		trd = (Trade) uow.refreshObject(trd);
    		trd = (Trade) trd.getRegisteredObject();
    		le = (LegalEntity) uow.refreshObject(le);
    		WorkflowMessage wm = MessageFactory.newWorkflowMessage();
    		trd.getCounterpartyB();
    		// modify counterparty
    		wm.setObject(trd);
    		wm.setEventName("AMEND");
    		wm.setTopic("TRADE");
    		// The original counterparty B is captured here, before setCounterpartyB swaps in the
    		// new entity.
    		wm.setParameterValue("OriginalCounterparty", trd.getCounterpartyB());
    		wm.setParameterValue("isCounterpartyA",false);
    		trd.setCounterpartyB(le);
    		WorkflowMessage msg = ts.process(wm);
    		assertEquals(msg.getStatus(), MessageStatus.SUCCESS);
    		tx.commit();
    		tx = initTransaction();
    		uow = tx.getUOW();
    		trd = (Trade) uow.refreshObject(trd);
    		// This is the trading party of the new counterparty B in counterparty A's
    		// organization. Cpty trades 'A' and 'C' must reference it, while 'B' and 'D' must
    		// carry the new legal entity.
    		TradingParty tp = CounterpartyUtilC.getTradingParty(trd.getCounterpartyB(), trd
    				.getCounterpartyA().getOrganization());
    		assertEquals(trd.getCptyTrade('B').getLegalEntity().getObjectID(),le.getObjectID());
    		assertEquals(trd.getCptyTrade('D').getLegalEntity().getObjectID(),le.getObjectID());
    		assertEquals(trd.getCptyTrade('A').getTradingParty(),tp);
    		assertEquals(trd.getCptyTrade('C').getTradingParty(),tp);
    		
    		assertEquals(trd.getCounterpartyB().getObjectID(), le.getObjectID());

    		assertEquals(trd.getTakerCounterparty().getObjectID(), trd.getCounterpartyA().getObjectID());
    		// Unlike the taker test, the maker is compared as an object here, not by object ID.
    		assertEquals(trd.getMakerCounterparty(), CounterpartyUtilC.getTradingParty(trd.getCounterpartyB(), trd.getCounterpartyA().getOrganization()));
    		WorkflowMessage wm2 = MessageFactory.newWorkflowMessage();
    		wm2.setObject(trd); 
    		wm2.setProperty("organization", trd.getCounterpartyB().getOrganization() );
    		// Selects the B-side cpty trade before the FinXML message is built for counterparty
    		// B's organization.
    		trd.setCptyTrade( trd.getCptyTrade('B') );
    		TradeDownloadMessageBuilderC builder = new TradeDownloadMessageBuilderC();
    		String xml = builder.buildDownloadMessage(wm2,null);
    		xml = applyStleSheetOnXML(xml, "FinXML51v20");
    	} catch (Exception e) {
    		e.printStackTrace();
    		fail();
    	} finally {
    		tx.release();
    	}
    }

    /*
     * Amend from counterpartyA to another legal entity under the same
     * organization. Verify: a) the counterparty in the trade and its cpty
     * trade b) the ETL timestamp is set and the trade is confirmed
     */
    public void testSuccess() throws Exception {
    	// The trade is only verified, not confirmed, before the amend, yet the test expects it to
    	// be confirmed afterwards.
    	init(takerUser);
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        // create new trade
        Trade trd =
                prepareSingleLegTrade(1000, true, false, "EUR/USD", fiOrg, fiTpForLp, bidRates[0],
                        spotDate);
        prepareSingleLegRequest((FXSingleLeg) trd);

        TradeCloneServiceC.createCptyTrades(trd);
        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);

        Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();

        // new CPTY
        LegalEntity le = (LegalEntity) les.next();
        if (le.getObjectID() == trd.getCounterpartyA().getObjectID()) {
            le = (LegalEntity) les.next();
        }

        if (!CounterpartyUtilC.isValidRelationShip(le, CounterpartyUtilC.getLegalEntity(trd
                .getCounterpartyB()))) {
            setValidRelationship(le, CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()));
        }
        tx.commit();

        // now amend the trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        trd = (Trade) trd.getRegisteredObject();
        le = (LegalEntity) uow.refreshObject(le);

        WorkflowMessage wm = MessageFactory.newWorkflowMessage();

        // modify counterparty
        wm.setObject(trd);
        wm.setEventName("AMEND");
        wm.setTopic("TRADE");
        // The original counterparty is captured before the replacement, so the amend gets both the
        // old and the new entity.
        wm.setParameterValue("OriginalCounterparty", trd.getCounterpartyA());
        trd.setCounterpartyA(le);
        WorkflowMessage msg = ts.process(wm);
        assertEquals(msg.getStatus(), MessageStatus.SUCCESS);
        tx.commit();
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);

        // The entity is reloaded in this transaction before its ID is compared with the amended
        // trade's counterparty A and its 'A' cpty trade.
        le = (LegalEntity) uow.refreshObject(le);
        assertEquals(trd.getCounterpartyA().getObjectID(), le.getObjectID());
        assertEquals(trd.getCptyTrade('A').getLegalEntity().getObjectID(), le.getObjectID());
        // verify ETL message is sent out.
        assertNotNull(trd.getEtlTimestamp());
        // verify trade State is at confirm
        TradeStateFacade tradeFacade =
                (TradeStateFacade) FacadeFactory.newEntityFacade(ts.getConfig()
                        .getTradeStateFacade(), trd);
        // The facade is built from the trade state facade class configured on the trade service
        // and answers whether the reloaded trade is in the confirmed state.
        assertEquals(tradeFacade.isConfirmed(), true);
        tx.release();
    }

    /**
     * Starts from a trade that is already confirmed before the amend, and checks that it is still
     * confirmed after a successful amend.
     */
    public void testSuccessConfirmState() throws Exception {
    	init(takerUser);
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        // create new trade
        Trade trd =
                prepareSingleLegTrade(1000, true, false, "EUR/USD", fiOrg, fiTpForLp, bidRates[0],
                        spotDate);
        prepareSingleLegRequest((FXSingleLeg) trd);

        TradeCloneServiceC.createCptyTrades(trd);
        ts.newTrade(trd, null);
        ts.verifyTrade(trd, null);
        // Confirming in the first transaction means the amend acts on a confirmed trade rather
        // than a verified one.
        ts.confirmTrade(trd, null);

        Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();

        // new CPTY
        LegalEntity le = (LegalEntity) les.next();
        if (le.getObjectID() == trd.getCounterpartyA().getObjectID()) {
            le = (LegalEntity) les.next();
        }

        if (!CounterpartyUtilC.isValidRelationShip(le, CounterpartyUtilC.getLegalEntity(trd
                .getCounterpartyB()))) {
            setValidRelationship(le, CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()));
        }
        tx.commit();

        // now amend the trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        trd = (Trade) trd.getRegisteredObject();
        WorkflowMessage wm = MessageFactory.newWorkflowMessage();
        wm.setObject(trd);
        wm.setEventName("AMEND");
        wm.setTopic("TRADE");
        wm.setParameterValue("OriginalCounterparty", trd.getCounterpartyA());
        // Here the replacement entity is the one loaded in the first transaction. It is not
        // refreshed into the amend's unit of work, unlike in the other tests.
        trd.setCounterpartyA(le);
        WorkflowMessage msg = ts.process(wm);
        assertEquals(msg.getStatus(), MessageStatus.SUCCESS);
        tx.commit();
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);
        // verify trade State is at confirm
        TradeStateFacade tradeFacade =
                (TradeStateFacade) FacadeFactory.newEntityFacade(ts.getConfig()
                        .getTradeStateFacade(), trd);

        assertEquals(tradeFacade.isConfirmed(), true);
        tx.release();
    }

    /*
     * Invalid trade state. Verify: a) Amend failed and error indicating
     * invalid trade state. b) cpty and trade remain unchanged.
     */
    public void testTradeStateFailure() throws Exception {
    	// Rejects the trade right after newTrade and expects the amend to fail. The counterparty,
    	// the 'A' cpty trade, the ETL timestamp and the rejected state must all stay as they were.
    	init(takerUser);
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        // create new trade
        Trade trd =
                prepareSingleLegTrade(1000, true, false, "EUR/USD", fiOrg, fiTpForLp, bidRates[0],
                        spotDate);
        prepareSingleLegRequest((FXSingleLeg) trd);

        TradeCloneServiceC.createCptyTrades(trd);
        ts.newTrade(trd, null);
        // Rejection is done without verifying the trade first, which puts it in the state the
        // amend is expected to refuse.
        ts.rejectTrade(trd, 1, "TEST", null);

        Iterator les = trd.getCounterpartyA().getOrganization().getLegalEntities().iterator();

        // new CPTY
        LegalEntity le = (LegalEntity) les.next();
        if (le.getObjectID() == trd.getCounterpartyA().getObjectID()) {
            le = (LegalEntity) les.next();
        }

        if (!CounterpartyUtilC.isValidRelationShip(le, CounterpartyUtilC.getLegalEntity(trd
                .getCounterpartyB()))) {
            setValidRelationship(le, CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()));
        }
        tx.commit();

        // now amend the trade
        tx = initTransaction();
        uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
        trd = (Trade) uow.refreshObject(trd);
        trd = (Trade) trd.getRegisteredObject();
        le = (LegalEntity) uow.refreshObject(le);
        WorkflowMessage wm = MessageFactory.newWorkflowMessage();
        // modify counterparty
        wm.setObject(trd);
        wm.setEventName("AMEND");
        wm.setTopic("TRADE");
        // The original counterparty is kept in a local variable because the trade's own field is
        // overwritten on the next lines and is needed for the later comparisons.
        Counterparty originalCpty = trd.getCounterpartyA();
        wm.setParameterValue("OriginalCounterparty", originalCpty);
        trd.setCounterpartyA(le);
        WorkflowMessage msg = ts.process(wm);
        assertEquals(msg.getStatus(), MessageStatus.FAILURE);
        // A failed amend must report its cause under the INVALID_TRADE_STATE error key, not just a
        // FAILURE status.
        assertNotNull(msg.getError("INVALID_TRADE_STATE"));
        // Releasing instead of committing discards the in-memory change to counterparty A. The
        // checks that follow therefore show what the failed amend left in storage.
        tx.release();
        tx = initTransaction();
        uow = tx.getUOW();
        trd = (Trade) uow.refreshObject(trd);
        // Counterparty A and the 'A' cpty trade must still point at the original entity after the
        // failed amend.
        assertEquals(trd.getCounterpartyA().getObjectID(), originalCpty.getObjectID());
        assertEquals(trd.getCptyTrade('A').getLegalEntity().getObjectID(), originalCpty
                .getObjectID());
        // verify ETL message is NOT sent out.

        assertNull(trd.getEtlTimestamp());
        TradeStateFacade tradeFacade =
                (TradeStateFacade) FacadeFactory.newEntityFacade(ts.getConfig()
                        .getTradeStateFacade(), trd);
        // The trade must still be rejected, so the failed amend left the trade's state unchanged.
        assertEquals(tradeFacade.isRejected(), true);
        tx.release();
    }

}
