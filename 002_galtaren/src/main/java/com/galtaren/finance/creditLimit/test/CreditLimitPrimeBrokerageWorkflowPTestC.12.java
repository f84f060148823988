package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CreditLimitSubscriptionManagerC;
import com.galtaren.finance.creditLimit.CreditRelationship;

import java.util.ArrayList;

/**
 * Exercises credit-relationship and utilization behaviour when prime brokers sit between taker and
 * maker; fixtures and setup helpers come from the parent test class.
 */
public class CreditLimitPrimeBrokerageWorkflowPTestC extends CreditLimitServicePTestC {
    	
    /**
     * Runs the shared transparent-PB utilization scenario with the flag set to true; any exception
     * fails the test after being logged.
     */
    public void testPBCoverCreditUtilizationAmountUpdateForTransparentPBExternalTx() {
    	try {
    		testPBCoverCreditUtilizationAmountUpdateForTransparentPB(true);
    	} catch (Exception e) {
    		log.error("testPBCoverCreditUtilizationAmountUpdateForTransparentPBExternalTx", e);
    		fail();
    	}
    }
    
    public void testPBCoverCreditUtilizationAmountUpdateForTransparentPBNoExternalTx() {
    	try {
    		testPBCoverCreditUtilizationAmountUpdateForTransparentPB(false);
    	} catch (Exception e) {
    		log.error("testPBCoverCreditUtilizationAmountUpdateForTransparentPBNoExternalTx", e);
    		fail();
    	}
    }

	public void testCreditRelationsForTransparentPB() {
		try {
			init(fiUser);
			
			// remove all existing utilizations
			removeExistingCreditUtilizationEvents(takerOrg);
			removeExistingCreditUtilizationEvents(makerOrg);
			removeExistingCreditUtilizationEvents(takerPbOrg);
			removeExistingCreditUtilizationEvents(makerPbOrg);
			
			creditAdminSvc.setCreditEnabled(takerOrg, true);
			creditAdminSvc.setCreditEnabled(makerOrg, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, true);
			
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerOrg, takerTpForTakerPb, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForMaker, true);
			creditAdminSvc.setCreditEnabled(takerPbOrg, takerPbTpForTaker, true);
			
			creditAdminSvc.setCreditEnabled(makerOrg, makerTpForTaker, true);
			
			// test case both PBs enabled
			setupBothPBs();
			// With both PBs set up, the chain runs taker to takerPb, maker to makerPb, then the
			// two PBs to each other, giving six relationships in that fixed order.
			ArrayList<CreditRelationship> creditRelations = (ArrayList<CreditRelationship>)CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
			assertEquals(creditRelations.size(), 6);
			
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
			
			// disable maker side PB
			setupTakerPBOnly();
			
			creditRelations = (ArrayList<CreditRelationship>)CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
			assertEquals(creditRelations.size(), 3);
			
			assertEquals(creditRelations.get(0).getCreditProviderLe(), takerLe);
			assertEquals(creditRelations.get(0).getCreditCounterparty(), takerTpForTakerPb);
			
			assertEquals(creditRelations.get(1).getCreditProviderLe(), takerPbLe);
			assertEquals(creditRelations.get(1).getCreditCounterparty(), takerPbTpForMaker);
			
			assertEquals(creditRelations.get(2).getCreditProviderLe(), makerLe);
			assertEquals(creditRelations.get(2).getCreditCounterparty(), makerTpForTaker);
			
			// disable taker side PB
			setupMakerPBOnly();
			
			creditRelations = (ArrayList<CreditRelationship>)CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
			assertEquals(creditRelations.size(), 3);
			assertEquals(creditRelations.get(0).getCreditProviderLe(), makerLe);
			assertEquals(creditRelations.get(0).getCreditCounterparty(), makerTpForMakerPb);
			assertEquals(creditRelations.get(1).getCreditProviderLe(), makerPbLe);
			assertEquals(creditRelations.get(1).getCreditCounterparty(), makerPbTpForTaker);
			assertEquals(creditRelations.get(2).getCreditProviderLe(), takerLe);
			assertEquals(creditRelations.get(2).getCreditCounterparty(), takerTpForMaker);
			
			// Without PBs the two entities face each other directly, leaving one relationship per
			// side.
			disableBothPBs();
			
			creditRelations = (ArrayList<CreditRelationship>)CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(takerLe, makerLe);
			assertEquals(creditRelations.size(), 2);
			assertEquals(creditRelations.get(0).getCreditProviderLe(), takerLe);
			assertEquals(creditRelations.get(0).getCreditCounterparty(), takerTpForMaker);
			assertEquals(creditRelations.get(1).getCreditProviderLe(), makerLe);
			assertEquals(creditRelations.get(1).getCreditCounterparty(), makerTpForTaker);
			
		} catch (Exception e) {
			fail("testCreditRelationsForTransparentPB", e);
		} finally {
			// Restores both PBs even on failure so later tests that assume the full PB chain start
			// from that state.
			setupBothPBs();
		}
	}
}
