/*
 * Checks that the credit service refuses bad input by returning a FAILURE message rather than
 * throwing. It inherits its fixtures and helpers from CreditLimitServicePTestC, including
 * creditMgr, the legal entities, the orgs, bidRates and spotDate. Each test first calls
 * init(lpUser) and builds a 1000 EUR/USD single-leg trade, plus a Request derived from it where a
 * method needs one. It then calls creditMgr methods with one argument nulled, mismatched or made
 * invalid, and asserts that each returned status equals MessageStatus.FAILURE. Any exception is
 * printed and turned into fail(), so a thrown error counts as a failed test.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

/**
 * Test suite to validate failure handling by CreditManagementService
 */
public class CreditLimitServiceValidationPTestC extends CreditLimitServicePTestC {

	/**
	 * The constructor's parameter is also called name and hides this static field, so super
	 * receives the caller's argument rather than this string.
	 */
	static String name = "Credit Limit Service Validation Test";

	/**
	 * Test cases Validation checks for CreditManagementService
	 * @param name test name
	 */
	public CreditLimitServiceValidationPTestC(String name) {
		// Hands the test name to the base class. The inherited fixtures are used only after each
		// test's own init call.
		super(name);
	}

	/**
	 * To test validations for insufficient parameters for takeCredit of CreditManagementService
	 */
    public void testTakeCreditInsufficientParameters() {
        try {
            // Each test calls init(lpUser) before it prepares any trade or calls creditMgr, and
            // the order is the same in every test of the class.
            init(lpUser);
            double tradeAmt = 1000;
        	// Nulls one of the four parameters at a time: trade, provider legal entity, org, then
        	// trading party. Every other argument stays valid, so a FAILURE can only come from the
        	// check on the nulled parameter.
        	CreditWorkflowMessage cwm = creditMgr.takeCredit(null, lpLe, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    // Compares the boolean result of equals with true, and puts the actual status in the
		    // message so a mismatch shows it. If takeCredit returned null, getStatus would throw a
		    // NullPointerException, which the catch below turns into fail().
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    // Called on the returned message after every call whose status must be FAILURE.
		    validateCreditUtilizationEvents(cwm);
            // Built only after the null-trade case: 1000 EUR/USD at bidRates[0], value date
            // spotDate, organization lpOrg, trading party lpTpForDd, with the two flags passed as
            // true and false.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            cwm = creditMgr.takeCredit(trade, null, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.takeCredit(trade, lpLe, null, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, null);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            // Prints the trace for diagnosis, then fails. Without the catch, a checked exception
            // from the helpers would stop the method from compiling as written.
            e.printStackTrace();
            fail();
        }
    }

	/**
	 * To test validations for insufficient parameters for reserveCredit of CreditManagementService
	 */
    public void testReserveCreditInsufficientParameters() {
        try {
            init(lpUser);
            double tradeAmt = 1000;
        	// reserveCredit works on a Request instead of a Trade, so the null first argument here
        	// is a null Request.
        	CreditWorkflowMessage cwm = creditMgr.reserveCredit(null, lpLe, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
	    	// The Request is derived from the trade. The cast needs prepareSingleLegTrade to
	    	// return an FXSingleLeg, and a ClassCastException would end in fail().
	    	Request request = prepareSingleLegRequest((FXSingleLeg) trade);
            cwm = creditMgr.reserveCredit(request, null, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.reserveCredit(request, lpLe, null, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, null);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
	/**
	 * To test validations for insufficient parameters for undoCredit of CreditManagementService
	 */
    public void testUndoCreditInsufficientParameters() {
        try {
            init(lpUser);
            double tradeAmt = 1000;
        	// undoCredit follows the same four-case pattern as takeCredit, on a Trade that was
        	// never taken.
        	CreditWorkflowMessage cwm = creditMgr.undoCredit(null, lpLe, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            cwm = creditMgr.undoCredit(trade, null, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.undoCredit(trade, lpLe, null, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.undoCredit(trade, lpLe, ddOrg, null);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
	/**
	 * To test validations for insufficient parameters for undoReserve of CreditManagementService
	 */
    public void testUndoReserveCreditInsufficientParameters() {
        try {
            init(lpUser);
            double tradeAmt = 1000;
        	// undoReserve takes a Request, like reserveCredit, and is called here without any
        	// earlier reservation.
        	CreditWorkflowMessage cwm = creditMgr.undoReserve(null, lpLe, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            Request request = prepareSingleLegRequest((FXSingleLeg) trade);
            cwm = creditMgr.undoReserve(request, null, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.undoReserve(request, lpLe, null, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.undoReserve(request, lpLe, ddOrg, null);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
	/**
	 * To test validations for insufficient parameters for takeReserve of CreditManagementService
	 */
    public void testTakeReserveCreditInsufficientParameters() {
        try {
            init(lpUser);
            double tradeAmt = 1000;
        	// takeReserve takes both a Request and a Trade, and this first call nulls both
        	// together. That gives four calls rather than five, and neither argument is ever
        	// nulled on its own.
        	CreditWorkflowMessage cwm = creditMgr.takeReserve(null, null, lpLe, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            Request request = prepareSingleLegRequest((FXSingleLeg) trade);
            // From here the request and trade are both valid, and the remaining three parameters
            // are nulled one at a time.
            cwm = creditMgr.takeReserve(request, trade, null, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.takeReserve(request, trade, lpLe, null, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.takeReserve(request, trade, lpLe, ddOrg, null);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
	/**
	 * To test validations for insufficient parameters for checkCredit of CreditManagementService
	 */
    public void testCheckCreditInsufficientParameters() {
        try {
            init(lpUser);
            double tradeAmt = 1000;
        	// checkCredit gets the same four single-null cases as takeCredit.
        	CreditWorkflowMessage cwm = creditMgr.checkCredit(null, lpLe, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            cwm = creditMgr.checkCredit(trade, null, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.checkCredit(trade, lpLe, null, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.checkCredit(trade, lpLe, ddOrg, null);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
	/**
	 * To test validations for null counterparty for takeCredit of CreditManagementService
	 */
    public void testTakeCreditNullCounterparty() {
        try {
            init(lpUser);
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            // The service arguments are all valid and only the trade's counterparty A is cleared,
            // so any failure comes from the trade's own content.
            trade.setCounterpartyA(null);
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            // A fresh trade is built rather than restoring counterparty A on the first one, so
            // each case has exactly one missing side.
            Trade trade1 = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
            trade1.setCounterpartyB(null);
            cwm = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * To test validations for single-leg trade with expired value date for takeCredit of CreditManagementService
     */
    public void testTakeCreditMaturedTrade() {
        try {
            init(lpUser);
            double tradeAmt = 1000;
            // The value date is 20 days before spotDate, and every other argument matches the
            // valid calls in the tests above.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.subtractDays(20));
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
            log("success : " + cwm.getStatus());
            assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
            validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }   
    
	/**
	 * To test validations for same Counterparty org for all of CreditManagementService methods
	 */
    public void testSameProviderAndCounterpartyOrg() {
        try {
            init(lpUser);
            double tradeAmt = 1000;
            // Reuses the value date 20 days before spotDate, as the matured-trade test does.
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.subtractDays(20));
	    	Request request = prepareSingleLegRequest((FXSingleLeg) trade);
            // Passes lpOrg as the org argument, the same org the trade was prepared with, where
            // the other tests pass ddOrg.
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, lpOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.reserveCredit(request, lpLe, lpOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            // The calls run in the order take, reserve, undoReserve, undoCredit, update, check,
            // takeReserve. Each is expected to fail, so no call should leave utilization behind
            // for a later one.
            cwm = creditMgr.undoReserve(request, lpLe, lpOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.undoCredit(trade, lpLe, lpOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
		    // updateCredit is exercised only here and in the two tests that follow.
		    cwm = creditMgr.updateCredit(trade, lpLe, lpOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.checkCredit(trade, lpLe, lpOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
	    	// takeReserve receives the request and trade together, with the same lpOrg
	    	// substitution.
	    	cwm = creditMgr.takeReserve(request, trade, lpLe, lpOrg, lpTpForDd);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * To test validations for the provider LegalEntity used as its own counterparty for all of CreditManagementService methods
     */
    public void testSameProviderAndCounterparty() {
        try {
            init(lpUser);
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.subtractDays(20));
	    	Request request = prepareSingleLegRequest((FXSingleLeg) trade);
            // The provider's own legal entity is passed as the trading party. The cast needs
            // lpLe's runtime type to be a TradingParty, and a ClassCastException would end in
            // fail().
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, (TradingParty) lpLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, (TradingParty) lpLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.undoReserve(request, lpLe, ddOrg, (TradingParty) lpLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.undoCredit(trade, lpLe, ddOrg, (TradingParty) lpLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
		    cwm = creditMgr.updateCredit(trade, lpLe, ddOrg, (TradingParty) lpLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.checkCredit(trade, lpLe, ddOrg, (TradingParty) lpLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
	    	// The same self-counterparty argument is applied to all seven service methods, so each
	    	// must reject it independently.
	    	cwm = creditMgr.takeReserve(request, trade, lpLe, ddOrg, (TradingParty) lpLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
	/**
	 * To test validations for different LegalEntities of same Org but different Credit Counterparty LegalEntities
	 */
    public void testCreditCounterpartyDifferent() {
        try {
            init(lpUser);
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate.subtractDays(20));
	    	Request request = prepareSingleLegRequest((FXSingleLeg) trade);
            // fiLe stands in for lpTpForDd as the trading party, while lpLe and ddOrg stay the
            // same as in the valid calls.
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, (TradingParty) fiLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.reserveCredit(request, lpLe, ddOrg, (TradingParty) fiLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.undoReserve(request, lpLe, ddOrg, (TradingParty) fiLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.undoCredit(trade, lpLe, ddOrg, (TradingParty) fiLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
		    cwm = creditMgr.updateCredit(trade, lpLe, ddOrg, (TradingParty) fiLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
            cwm = creditMgr.checkCredit(trade, lpLe, ddOrg, (TradingParty) fiLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
	    	// All seven methods are checked with fiLe, in the same order as the two tests above.
	    	cwm = creditMgr.takeReserve(request, trade, lpLe, ddOrg, (TradingParty) fiLe);
		    log("success : " + cwm.getStatus());
		    assertEquals("status=" + cwm.getStatus(), cwm.getStatus().equals(MessageStatus.FAILURE), true);
		    validateCreditUtilizationEvents(cwm);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
    
    /**
     * To test validations for all of Bilateral Credit Workflow CreditManagementService methods
     */
    public void testBilateralCreditWorkflowValidation() {
        try {
            init(lpUser);
            double tradeAmt = 1000;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD",
                lpOrg, lpTpForDd, bidRates[0], spotDate.subtractDays(20));
            // The bilateral methods take two legal entities and the trade. Each of the three
            // methods gets the same three cases: a null first entity, cptyLe with lpLe, and cptyLe
            // on both sides.
            CreditWorkflowMessage cwm = creditMgr.takeBilateralCredit(null, lpLe, trade);
		    // Compares the status directly with FAILURE. This test neither logs nor calls
		    // validateCreditUtilizationEvents.
		    assertEquals("failure status", MessageStatus.FAILURE, cwm.getStatus());
            // The trade was prepared with lpOrg and lpTpForDd and has a value date 20 days before
            // spotDate, and here it is paired with cptyLe and lpLe.
            cwm = creditMgr.takeBilateralCredit(cptyLe, lpLe, trade);
		    assertEquals("failure status", MessageStatus.FAILURE, cwm.getStatus());
            // Passes the same legal entity as both entity arguments.
            cwm = creditMgr.takeBilateralCredit(cptyLe, cptyLe, trade);
		    assertEquals("failure status", MessageStatus.FAILURE, cwm.getStatus());
            // undoBilateralCredit repeats the three cases on the same trade, with no successful
            // take before it.
            cwm = creditMgr.undoBilateralCredit(null, lpLe, trade);
		    assertEquals("failure status", MessageStatus.FAILURE, cwm.getStatus());
            cwm = creditMgr.undoBilateralCredit(cptyLe, lpLe, trade);
		    assertEquals("failure status", MessageStatus.FAILURE, cwm.getStatus());
            cwm = creditMgr.undoBilateralCredit(cptyLe, cptyLe, trade);
		    assertEquals("failure status", MessageStatus.FAILURE, cwm.getStatus());
            // updateBilateralCredit closes the sequence with the same three cases, each expected
            // to fail.
            cwm = creditMgr.updateBilateralCredit(null, lpLe, trade);
		    assertEquals("failure status", MessageStatus.FAILURE, cwm.getStatus());
            cwm = creditMgr.updateBilateralCredit(cptyLe, lpLe, trade);
		    assertEquals("failure status", MessageStatus.FAILURE, cwm.getStatus());
            cwm = creditMgr.updateBilateralCredit(cptyLe, cptyLe, trade);
		    assertEquals("failure status", MessageStatus.FAILURE, cwm.getStatus());
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }
}
