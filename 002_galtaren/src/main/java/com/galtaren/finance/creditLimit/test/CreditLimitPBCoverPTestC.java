package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditLimitSubscriptionManagerC;
import com.galtaren.finance.creditLimit.CreditRelationship;

import java.util.ArrayList;

import org.eclipse.persistence.sessions.UnitOfWork;

/*
 * Test for credit limits with prime brokerage cover. Checks which credit
 * relations exist between two legal entities when prime brokerage credit usage
 * is switched on and off for the trading parties.
 */
public class CreditLimitPBCoverPTestC extends CreditLimitServicePTestC {
    static String name = "Credit Limit PB Cover Test";

    /**
     * Named constructor so the test runner can build one instance per test method, with the name
     * passed on to the parent test class.
     */
    public CreditLimitPBCoverPTestC(String name) {
        super(name);
    }
    /**
     * Walks all four combinations of prime brokerage credit use on the taker's and the LP's
     * trading parties and checks both the count and the order of the credit relations returned for
     * takerLe and lpLe.
     */
    public void testCreditRelationsForMaskedPB() {
    	initMaskedOrg();
        init(fiUser);
        // Utilization events left over from earlier runs are removed from all four orgs before
        // credit is switched on, so each run starts from the same state.
        removeExistingCreditUtilizationEvents(takerOrg);
        removeExistingCreditUtilizationEvents(makerOrg);
        removeExistingCreditUtilizationEvents(takerPbOrg);
        removeExistingCreditUtilizationEvents(makerPbOrg);
        this.creditAdminSvc.setCreditEnabled(takerOrg,true);
        this.creditAdminSvc.setCreditEnabled(makerOrg,true);
        this.creditAdminSvc.setCreditEnabled(takerPbOrg,true);
        this.creditAdminSvc.setCreditEnabled(makerPbOrg,true);
        // Credit is enabled per counterparty for every org and PB pair, so any relation missing
        // later comes from the prime brokerage flags and not from credit being off.
        this.creditAdminSvc.setCreditEnabled(takerOrg,takerTpForTakerPb ,true);
        this.creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForMaker ,true);
        this.creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForMakerPb ,true);
        this.creditAdminSvc.setCreditEnabled(takerPbOrg,takerPbTpForTaker ,true);
        this.creditAdminSvc.setCreditEnabled(makerPbOrg,makerPbTpForMaker ,true);
        this.creditAdminSvc.setCreditEnabled(makerPbOrg,makerPbTpForTaker ,true);
        this.creditAdminSvc.setCreditEnabled(makerPbOrg,makerPbTpForTakerPb ,true);
        this.creditAdminSvc.setCreditEnabled(makerOrg,makerTpForTaker ,true);
        this.creditAdminSvc.setCreditEnabled(makerOrg,makerTpForMakerPb ,true);
        this.creditAdminSvc.setCreditEnabled(makerOrg,makerTpForTakerPb ,true);
        
        UnitOfWork uow = this.getPersistenceSession().acquireUnitOfWork();
        // TradingPartyC is made writable in this unit of work; without this the flag changes on
        // the registered copies would not be committed.
        uow.removeReadOnlyClass(TradingPartyC.class);
    	// Changes go on the registered clone, not on the cached object, and only reach the store
    	// on commit.
    	TradingParty registeredTakerTpForLp = (TradingParty) uow.registerObject(takerTpForLp);
    	registeredTakerTpForLp.setPrimeBrokerageCreditUsed(true);
    	TradingParty registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForTaker);
    	registeredLpTpForTaker.setPrimeBrokerageCreditUsed(true);
    	uow.commit();
    	// The result is cast to ArrayList, so the manager must return that exact list type or this
    	// line throws ClassCastException.
    	ArrayList<CreditRelationship> creditRelations = (ArrayList<CreditRelationship>) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe,lpLe);
    	// Both sides use PB credit, so each of the three legs between taker, taker PB, maker PB
    	// and maker gives two relations, one per credit provider: 3 x 2 = 6.
    	assertEquals(creditRelations.size(),6);
    	assertEquals(creditRelations.get(0).getCreditProviderLe(),takerLe);
    	assertEquals(creditRelations.get(0).getCreditCounterparty(),takerTpForTakerPb);
    	assertEquals(creditRelations.get(1).getCreditProviderLe(),takerPbLe);
    	assertEquals(creditRelations.get(1).getCreditCounterparty(),takerPbTpForTaker);
    	assertEquals(creditRelations.get(2).getCreditProviderLe(),makerLe);
    	assertEquals(creditRelations.get(2).getCreditCounterparty(),makerTpForMakerPb);
    	assertEquals(creditRelations.get(3).getCreditProviderLe(),makerPbLe);
    	assertEquals(creditRelations.get(3).getCreditCounterparty(),makerPbTpForMaker);
    	assertEquals(creditRelations.get(4).getCreditProviderLe(),takerPbLe);
    	assertEquals(creditRelations.get(4).getCreditCounterparty(),takerPbTpForMakerPb);
    	assertEquals(creditRelations.get(5).getCreditProviderLe(),makerPbLe);
    	assertEquals(creditRelations.get(5).getCreditCounterparty(),makerPbTpForTakerPb);
    	
    	uow = this.getPersistenceSession().acquireUnitOfWork();
        uow.removeReadOnlyClass(TradingPartyC.class);
    	registeredTakerTpForLp = (TradingParty) uow.registerObject(takerTpForLp);
    	registeredTakerTpForLp.setPrimeBrokerageCreditUsed(true);
    	registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForTaker);
    	registeredLpTpForTaker.setPrimeBrokerageCreditUsed(false);
    	uow.commit();
    	creditRelations = (ArrayList<CreditRelationship>) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe,lpLe);
    	// Only the taker side uses PB credit, so two taker to taker PB relations plus two maker to
    	// taker PB relations give 4.
    	assertEquals(creditRelations.size(),4);
    	assertEquals(creditRelations.get(0).getCreditProviderLe(),takerLe);
    	assertEquals(creditRelations.get(0).getCreditCounterparty(),takerTpForTakerPb);
    	assertEquals(creditRelations.get(1).getCreditProviderLe(),takerPbLe);
    	assertEquals(creditRelations.get(1).getCreditCounterparty(),takerPbTpForTaker);
    	assertEquals(creditRelations.get(2).getCreditProviderLe(),makerLe);
    	assertEquals(creditRelations.get(2).getCreditCounterparty(),makerTpForTakerPb);
    	assertEquals(creditRelations.get(3).getCreditProviderLe(),takerPbLe);
    	assertEquals(creditRelations.get(3).getCreditCounterparty(),takerPbTpForMaker);
    	
    	uow = this.getPersistenceSession().acquireUnitOfWork();
        uow.removeReadOnlyClass(TradingPartyC.class);
    	registeredTakerTpForLp = (TradingParty) uow.registerObject(takerTpForLp);
    	registeredTakerTpForLp.setPrimeBrokerageCreditUsed(false);
    	registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForTaker);
    	registeredLpTpForTaker.setPrimeBrokerageCreditUsed(true);
    	uow.commit();
    	creditRelations = (ArrayList<CreditRelationship>) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe,lpLe);
    	// Only the LP side uses PB credit, so the taker now faces the maker PB directly and the
    	// maker keeps its own PB relations, again 4.
    	assertEquals(creditRelations.size(),4);
    	assertEquals(creditRelations.get(0).getCreditProviderLe(),takerLe);
    	assertEquals(creditRelations.get(0).getCreditCounterparty(),takerTpForMakerPb);
    	assertEquals(creditRelations.get(1).getCreditProviderLe(),makerPbLe);
    	assertEquals(creditRelations.get(1).getCreditCounterparty(),makerPbTpForTaker);
    	assertEquals(creditRelations.get(2).getCreditProviderLe(),makerLe);
    	assertEquals(creditRelations.get(2).getCreditCounterparty(),makerTpForMakerPb);
    	assertEquals(creditRelations.get(3).getCreditProviderLe(),makerPbLe);
    	assertEquals(creditRelations.get(3).getCreditCounterparty(),makerPbTpForMaker);
    	
    	uow = this.getPersistenceSession().acquireUnitOfWork();
        uow.removeReadOnlyClass(TradingPartyC.class);
    	registeredTakerTpForLp = (TradingParty) uow.registerObject(takerTpForLp);
    	registeredTakerTpForLp.setPrimeBrokerageCreditUsed(false);
    	registeredLpTpForTaker = (TradingParty) uow.registerObject(lpTpForTaker);
    	registeredLpTpForTaker.setPrimeBrokerageCreditUsed(false);
    	uow.commit();
    	creditRelations = (ArrayList<CreditRelationship>) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe,lpLe);
    	// With PB credit off on both sides no relations are expected, even though direct credit
    	// was enabled above.
    	assertEquals(creditRelations.size(),0);
    }

}
