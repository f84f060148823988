package com.galtaren.finance.creditLimit.test;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditLimitSubscriptionManagerC;
import com.galtaren.finance.creditLimit.CreditRelationship;

import java.util.ArrayList;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Integration tests for how credit relationships are built between a taker and a maker legal
 * entity when prime broker (PB) credit is used or not used on each side's trading party.
 */
public class CreditLimitCreditPBWorkflowPTestC extends CreditLimitServicePTestC {

    /**
     * Runs the shared PB cover utilization scenario with the flag set to true; any exception is
     * logged and turned into a test failure.
     */
    public void testPBCoverCreditUtilizationAmountUpdateForTransparentPBExternalTx () {
        try {
			testPBCoverCreditUtilizationAmountUpdateForTransparentPB(true);
		} catch (Exception e) {
			log.error("testPBCoverCreditUtilizationAmountUpdateForTransparentPBExternalTx",e);
			fail();
		}
    }

    /**
     * Same scenario as the test above with the flag set to false, so both paths of the shared
     * helper are exercised.
     */
    public void testPBCoverCreditUtilizationAmountUpdateForTransparentPBNoExternalTx () {
        try {
			testPBCoverCreditUtilizationAmountUpdateForTransparentPB(false);
		} catch (Exception e) {
			log.error("testPBCoverCreditUtilizationAmountUpdateForTransparentPBNoExternalTx",e);
			fail();
		}
    }


    /**
     * Walks all four combinations of the prime-brokerage-credit flag on takerTpForMaker and
     * makerTpForTaker and checks the count and order of relations each one yields: 6, 3, 3 and 2.
     */
    public void testCreditRelationsForTransparentPB () {
        try {
        	init(fiUser);

        	//remove existing credit utilization events
        	removeExistingCreditUtilizationEvents(takerOrg);
          	removeExistingCreditUtilizationEvents(makerOrg);  
          	removeExistingCreditUtilizationEvents(takerPbOrg);  
          	removeExistingCreditUtilizationEvents(makerPbOrg);  

    		//enable credit for the orgs and their tps
            creditAdminSvc.setCreditEnabled(takerOrg, true);
            creditAdminSvc.setCreditEnabled(makerOrg, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
            creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
            creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);        	
        	
        	
        	//make taker tp for maker and maker tp for taker transparent
            UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            // TradingPartyC is read-only for the session, so the class must be cleared from the
            // read-only set in this unit of work before the registered clones can be changed.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            uow.commit();
            
        	// Prime broker settings are cleared before the relations are queried; the finally
        	// block restores them with setPrimeBrokerSettings.
        	removePrimeBrokerSettings();       	

        	// The relations are asserted by index, so the order returned by
        	// getCreditRelationsBetween2Les is part of what is tested.
        	ArrayList<CreditRelationship> creditRelations = (ArrayList) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
        	// With both sides using PB credit, each side gets a chain of two relations, and the
        	// two PB entities get one relation each way between them, giving 2 + 2 + 2 = 6.
        	assertEquals(creditRelations.size(),6);
        	assertEquals(creditRelations.get(0).getCreditProviderLe(), takerLe);
        	assertEquals(creditRelations.get(0).getCreditCounterparty(), takerTpForTakerPb);
        	assertEquals(creditRelations.get(1).getCreditProviderLe(), takerPbLe);
        	assertEquals(creditRelations.get(1).getCreditCounterparty(), takerPbTpForTaker);
        	assertEquals(creditRelations.get(2).getCreditProviderLe(), makerLe);
        	assertEquals(creditRelations.get(2).getCreditCounterparty(), makerTpForMakerPb);
        	assertEquals(creditRelations.get(3).getCreditProviderLe(), makerPbLe);
        	assertEquals(creditRelations.get(3).getCreditCounterparty(), makerPbTpForMaker);
        	assertEquals(creditRelations.get(4).getCreditProviderLe(), takerPbLe);
        	assertEquals(creditRelations.get(4).getCreditCounterparty(), takerPbTpForMakerPb);
        	assertEquals(creditRelations.get(5).getCreditProviderLe(), makerPbLe);
        	assertEquals(creditRelations.get(5).getCreditCounterparty(), makerPbTpForTakerPb);

        	
        	//make maker tp for taker non-transparent
        	uow = getPersistenceSession().acquireUnitOfWork();
            uow.removeReadOnlyClass(TradingPartyC.class);
            registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);
            uow.commit();
        	
        	creditRelations = (ArrayList) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
        	// When only the taker side uses PB credit, the taker chain runs through
        	// takerPbTpForMaker, and the maker extends credit straight to makerTpForTaker.
        	assertEquals(creditRelations.size(),3);
        	assertEquals(creditRelations.get(0).getCreditProviderLe(), takerLe);
        	assertEquals(creditRelations.get(0).getCreditCounterparty(), takerTpForTakerPb);
        	assertEquals(creditRelations.get(1).getCreditProviderLe(), takerPbLe);
        	assertEquals(creditRelations.get(1).getCreditCounterparty(), takerPbTpForMaker);
        	assertEquals(creditRelations.get(2).getCreditProviderLe(), makerLe);
        	assertEquals(creditRelations.get(2).getCreditCounterparty(), makerTpForTaker);


        	//make taker tp for maker non-transparent and maker tp for taker transparent
        	uow = getPersistenceSession().acquireUnitOfWork();
            uow.removeReadOnlyClass(TradingPartyC.class);
            registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(false);
            registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            uow.commit();
        	
        	creditRelations = (ArrayList) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
        	// This is the mirror case, so the maker chain now comes first and the taker extends
        	// credit directly to takerTpForMaker.
        	assertEquals(creditRelations.size(),3);
        	assertEquals(creditRelations.get(0).getCreditProviderLe(), makerLe);
        	assertEquals(creditRelations.get(0).getCreditCounterparty(), makerTpForMakerPb);
        	assertEquals(creditRelations.get(1).getCreditProviderLe(), makerPbLe);
        	assertEquals(creditRelations.get(1).getCreditCounterparty(), makerPbTpForTaker);
        	assertEquals(creditRelations.get(2).getCreditProviderLe(), takerLe);
        	assertEquals(creditRelations.get(2).getCreditCounterparty(), takerTpForMaker);
        	
        	//make both non-transparent
        	uow = getPersistenceSession().acquireUnitOfWork();
            uow.removeReadOnlyClass(TradingPartyC.class);
            registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(false);
            registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(false);
            uow.commit();
        	
        	creditRelations = (ArrayList) CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
        	// With neither side using PB credit, only the two direct bilateral relations remain.
        	assertEquals(creditRelations.size(),2);
        	assertEquals(creditRelations.get(0).getCreditProviderLe(), takerLe);
        	assertEquals(creditRelations.get(0).getCreditCounterparty(), takerTpForMaker);
        	assertEquals(creditRelations.get(1).getCreditProviderLe(), makerLe);
        	assertEquals(creditRelations.get(1).getCreditCounterparty(), makerTpForTaker);
        	
        } catch (Exception e) {
            fail("testCreditRelationsForTransparentPB", e);
        }  
        finally {
        	//make both transparent again
        	UnitOfWork uow = getPersistenceSession().acquireUnitOfWork();
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty registeredTakerTpForMaker = (TradingParty) uow.registerObject(takerTpForMaker);
            registeredTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty registeredMakerTpForTaker = (TradingParty) uow.registerObject(makerTpForTaker);
            registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);
            uow.commit();
            
            setPrimeBrokerSettings();
        }
    }
}
