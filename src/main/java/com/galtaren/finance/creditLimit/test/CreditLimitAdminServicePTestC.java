/*
 * Database-backed tests for the credit limit administration service. They drive creditAdminSvc,
 * creditMgr and the CreditUtilC lookups against shared fixture data inherited from
 * CreditLimitServicePTestC: the organizations lpOrg, fiOrg and ddOrg, their legal entities and
 * trading parties, and the spot date. The first group builds incomplete or conflicting rows in a
 * unit of work and passes only if the commit raises IdcDatabaseException. Most other tests follow
 * one pattern: change a setting through the service, read it back through the service, CreditUtilC
 * or a freshly refreshed object, and often take credit for a 1000 EUR/USD trade to compare
 * available limits before and after. All tests share persisted state, so many restore their
 * changes in a finally block and finish with sanityCheck.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterC;
import com.galtaren.businessCenter.BusinessCenterFactory;
import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditTenorParameters;
import com.galtaren.finance.creditLimit.CreditTenorProfile;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCacheEntry;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.DailyCreditLimitRule;
import com.galtaren.finance.creditLimit.DailyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.DailyCreditUtilization;
import com.galtaren.finance.creditLimit.DailyCreditUtilizationC;
import com.galtaren.finance.creditLimit.MarginTemplate;
import com.galtaren.finance.creditLimit.SingleCreditLimitRule;
import com.galtaren.finance.creditLimit.SingleCreditLimitRuleC;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.currency.CurrencyPairGroupC;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.rule.Rule;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserFactory;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Test cases for the credit limit admin service.
 */
public class CreditLimitAdminServicePTestC extends CreditLimitServicePTestC {
    static String name = "Credit Limit Admin Service Test" ;
    
	/**
	 * Passes the test name to the superclass. The fixture objects and helpers used below, such as
	 * init, setCalcAndLimit, getAvailableCreditLimit, prepareSingleLegTrade, creditAdminSvc and
	 * creditMgr, are inherited rather than declared here.
	 */
	public CreditLimitAdminServicePTestC(String name) {
		super(name);
	}

	/**
	 * Passes only when the database rejects a new counterparty rule that copies the rule set and
	 * trading party of an existing trading-party-level rule. The flow is: query a matching row,
	 * register a fresh rule in the same unit of work, copy the two fields, commit. Reaching the
	 * final fail() means the commit was accepted. Any exception other than IdcDatabaseException
	 * also fails the test.
	 */
	public void testCreditConstraintsIdcRuleCptyIdNotNull() {
        IdcTransaction tx = null;
 		try {
 			tx = initTransaction(false);
 			ExpressionBuilder eb = new ExpressionBuilder();
 			ReadAllQuery query = new ReadAllQuery(eb);
 			query.setReferenceClass(CounterpartyCreditLimitRuleC.class);
 			Expression expr = eb.get("tradingParty").notNull();
 			query.setSelectionCriteria(expr);
			
 			// If no rule matches the query, get(0) throws IndexOutOfBoundsException. That lands in
 			// the generic catch and fails the test, so the database must already hold at least one
 			// rule with a trading party.
 			List clrs = (List)tx.getUOW().executeQuery(query);
 			CounterpartyCreditLimitRule rule = (CounterpartyCreditLimitRule)clrs.get(0);
 			CounterpartyCreditLimitRule rule2 = new CounterpartyCreditLimitRuleC();
 			// The new object is swapped for its registered copy so the unit of work tracks the
 			// setters below. Setters called on the unregistered instance would not be written at
 			// commit.
 			rule2 = (CounterpartyCreditLimitRule)rule2.getRegisteredObject(); 			
 			rule2.setRuleSet(rule.getRuleSet());
 			rule2.setTradingParty(rule.getTradingParty());
 			// The insert only reaches the database here. A successful commit falls through past
 			// the catch blocks to the fail() at the end of the method.
 			commitTransaction(tx);
 			// if we reach this point then the test failed
 		} catch (IdcDatabaseException e) {
 			// The transaction is released on the expected database failure so it is not left open,
 			// and the early return is what marks the test as passed.
 			releaseTransaction(tx);
 			return; // test passed
 		} catch (Exception e) {
 			fail();
 		}
  		fail(); // shouldnt get here
	}

	/**
	 * Same pattern as the previous test, but the source row is an org-level rule with no trading
	 * party. The copy duplicates the rule set and trading-party organization instead, and the test
	 * expects the database to reject that combination at commit.
	 */
	public void testCreditConstraintsIdcRuleCptyIdNull() {
        IdcTransaction tx = null;
 		try {
 			tx = initTransaction(false);
 			ExpressionBuilder eb = new ExpressionBuilder();
 			ReadAllQuery query = new ReadAllQuery(eb);
 			query.setReferenceClass(CounterpartyCreditLimitRuleC.class);
 			Expression expr = eb.get("tradingParty").isNull();
 			query.setSelectionCriteria(expr);
			
 			List clrs = (List)tx.getUOW().executeQuery(query);
 			CounterpartyCreditLimitRule rule = (CounterpartyCreditLimitRule)clrs.get(0);
 			CounterpartyCreditLimitRule rule2 = new CounterpartyCreditLimitRuleC();
 			rule2 = (CounterpartyCreditLimitRule)rule2.getRegisteredObject(); 			
 			rule2.setRuleSet(rule.getRuleSet());
 			// Only the rule set and trading-party organization are copied. The trading party stays
 			// null, matching the row selected by the isNull criterion above.
 			rule2.setTradingPartyOrganization(rule.getTradingPartyOrganization());
 			commitTransaction(tx);
 			// if we reach this point then the test failed
 		} catch (IdcDatabaseException e) {
 			releaseTransaction(tx);
 			return; // test passed
 		} catch (Exception e) {
 			fail();
 		}
  		fail(); // shouldnt get here
	}

	/**
	 * Registers a new daily rule whose only field is the parent rule of an existing daily rule.
	 * The test passes only if committing that row raises IdcDatabaseException.
	 */
	public void testCreditConstraintsIdcRuleTypeDaily() {
        IdcTransaction tx = null;
 		try {
 			tx = initTransaction(false);
 			ExpressionBuilder eb = new ExpressionBuilder();
 			ReadAllQuery query = new ReadAllQuery(eb);
 			query.setReferenceClass(DailyCreditLimitRuleC.class);
			
 			List clrs = (List)tx.getUOW().executeQuery(query);
 			// The first row returned supplies the parent rule. An empty result throws here and
 			// fails the test through the generic catch.
 			DailyCreditLimitRule rule = (DailyCreditLimitRuleC)clrs.get(0);
 			DailyCreditLimitRuleC rule2 = new DailyCreditLimitRuleC();
 			rule2 = (DailyCreditLimitRuleC)rule2.getRegisteredObject(); 			
 			rule2.setParentRule(rule.getParentRule());
 			commitTransaction(tx);
 			// if we reach this point then the test failed
 		} catch (IdcDatabaseException e) {
 			releaseTransaction(tx);
 			return; // test passed
 		} catch (Exception e) {
 			fail();
 		}
  		fail(); // shouldnt get here
	}

	/**
	 * Same shape as the daily rule test, applied to single rules. Here the query's reference class
	 * is the SingleCreditLimitRule interface rather than an implementation class.
	 */
	public void testCreditConstraintsIdcRuleTypeSingle() {
        IdcTransaction tx = null;
 		try {
 			tx = initTransaction(false);
 			ExpressionBuilder eb = new ExpressionBuilder();
 			ReadAllQuery query = new ReadAllQuery(eb);
 			query.setReferenceClass(SingleCreditLimitRule.class);
			
 			List clrs = (List)tx.getUOW().executeQuery(query);
 			SingleCreditLimitRule sclr1 = (SingleCreditLimitRule)clrs.get(0);
 			SingleCreditLimitRule sclr2 = new SingleCreditLimitRuleC();
 			sclr2 = (SingleCreditLimitRule)sclr2.getRegisteredObject(); 			
 			// Only the parent rule is set on the new single rule; every other field keeps its
 			// default when the commit is attempted.
 			sclr2.setParentRule(sclr1.getParentRule());
 			commitTransaction(tx);
 			// if we reach this point then the test failed
 		} catch (IdcDatabaseException e) {
 			releaseTransaction(tx);
 			return; // test passed
 		} catch (Exception e) {
 			fail();
 		}
  		fail(); // shouldnt get here
	}

	/**
	 * Builds a daily utilization that has a date and rule but nothing else, and expects the
	 * database to refuse it. The template utilization comes from the credit manager rather than a
	 * query, so the test depends on the manager returning at least one daily utilization for lpLe,
	 * fiOrg and lpTpForFi on the spot date.
	 */
	public void testCreditConstraintsIdcDailyCreditUtil() {
        IdcTransaction tx = null;
 		try {
 			tx = initTransaction(false);
 			// These classes are removed from the unit of work's read-only set. Otherwise the new
 			// utilization and the registered rule would not be written, the commit would not touch
 			// them, and the expected database error could not occur.
 			tx.getUOW().removeReadOnlyClass(DailyCreditUtilizationC.class);
 			tx.getUOW().removeReadOnlyClass(CreditUtilizationC.class);
 			tx.getUOW().removeReadOnlyClass(CreditLimitRule.class);
 			
 			DailyCreditUtilization dcu = null;
 			// The loop keeps the first DailyCreditUtilization it meets. If there is none, dcu
 			// stays null and the dereference below throws NullPointerException, which fails the
 			// test rather than passing it.
 			Collection<CreditUtilization> cus = CreditUtilizationManagerC.getInstance().getCreditUtilizations(lpLe, fiOrg, lpTpForFi, spotDate, 3);
 			for (CreditUtilization cu : cus) {
 				if (cu instanceof DailyCreditUtilization) {
 					dcu = (DailyCreditUtilization)cu;
 					break;
 				}
 			}
 			// create new dcu without setting uti
 			DailyCreditUtilizationC dcu2 = new DailyCreditUtilizationC();
 			dcu2 = (DailyCreditUtilizationC)dcu2.getRegisteredObject();
 			
 			// The rule is re-registered in this unit of work so the new utilization points at the
 			// transactional copy rather than a shared cache instance.
 			CreditLimitRule clr = (CreditLimitRule)dcu.getCreditLimitRule().getRegisteredObject();
 			dcu2.setDate(dcu.getDate());
 			dcu2.setCreditLimitRule(clr);
 			
 			commitTransaction(tx);
 			// if we reach this point then the test failed
 		} catch (IdcDatabaseException e) {
 			releaseTransaction(tx);
 			return; // test passed
 		} catch (Exception e) {
 		    e.printStackTrace() ;
 			fail();
 		}
  		fail(); // shouldnt get here
	}

	/**
	 * Selects utilizations with no date but with a rule, and registers a second one for the same
	 * rule. The test passes only if the commit raises IdcDatabaseException; any other exception is
	 * reported through the inherited fail(String, Exception) helper.
	 */
	public void testCreditConstraintsIdcCreditUtil() {
        IdcTransaction tx = null;
 		try {
 			tx = initTransaction(false);
 			ExpressionBuilder eb = new ExpressionBuilder();
 			ReadAllQuery query = new ReadAllQuery(eb);
 			query.setReferenceClass(CreditUtilizationC.class);
 			Expression expr = eb.get("date").isNull().and(eb.get("creditLimitRule").notNull());
 			query.setSelectionCriteria(expr);
			
 			// The query runs before the read-only classes are removed, so only the new object and
 			// the registered rule are writable at commit.
 			List clrs = (List)tx.getUOW().executeQuery(query);
 			tx.getUOW().removeReadOnlyClass(CreditUtilizationC.class);
 			
 			CreditUtilizationC cu = (CreditUtilizationC)clrs.get(0);
 			tx.getUOW().removeReadOnlyClass(DailyCreditUtilizationC.class);
 			tx.getUOW().removeReadOnlyClass(CreditUtilizationC.class);
 			tx.getUOW().removeReadOnlyClass(CreditLimitRule.class);
 			
 			// The new utilization is given only the rule. Its date stays unset, matching the
 			// null-date rows selected above.
 			CreditLimitRule clr = (CreditLimitRule)cu.getCreditLimitRule().getRegisteredObject();
 			CreditUtilizationC cu2 = new CreditUtilizationC();
 			cu2 = (CreditUtilizationC)cu2.getRegisteredObject();
 			cu2.setCreditLimitRule(clr);
 			
 			commitTransaction(tx);
 			// if we reach this point then the test failed
 		} catch (IdcDatabaseException e) {
 			releaseTransaction(tx);
 			return; // test passed
 		} catch (Exception e) {
 			fail("testCreditConstraintsIdcCreditUtil", e);
 		}
  		fail(); // shouldnt get here
	}
	
	/**
	 * Reads every Organization through a new session and asserts sanityCheck for each one. The
	 * organization is put in the assertion message so a failure names the organization that broke.
	 * Any exception, including one from sanityCheck, is printed and turned into a failure.
	 */
	public void sanityCheckAllOrganizations () {
		try { 
			Collection<Organization> orgs = PersistenceFactory.newSession().readAllObjects(Organization.class) ;
			for (Organization org : orgs) {
				boolean sanityCheck = sanityCheck(org) ;
				assertEquals("org="+org, sanityCheck, true) ;
			}
		} catch (Exception e) {
			e.printStackTrace() ;
			fail() ;
		} 
	}
	
	/*
	   1. set simple credit limit and available limit should be reduced by trade amount.
	   2. check events.
	   3. execute creditWfs.
	   4. switch the credit exposure level.
	 */
	public void testChangeCreditExposureWithEvents () {
	    try { 
	        init(fiUser) ;
	        // Puts the aggregate calculator and a limit of 10000 on the gross notional
	        // classification between fiOrg and fiTpforCpty, so the next available-limit reading
	        // starts from a known value.
	        setCalcAndLimit(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR, 10000d) ;
            double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // make a small trade and see how the credit event is generated and new limit.
            double tradeAmt = 1000.d ;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate) ;
            CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
            double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus()+",events="+cwm.getCreditUtilizationEvents());
            // Expects the available gross notional limit to drop by exactly the trade amount. For
            // example, limit0 of 10000 and a 1000 trade should leave limit1 at 9000, and 10000 -
            // 9000 - 1000 = 0 is within the 1e-5 tolerance.
            assertEquals("before limit=" + limit0 +  ",limitAfter=" + limit1, true, Math.abs(limit0-limit1-tradeAmt)<1e-5) ;
            
            // check events
            validateCreditUtilizationEvents(cwm) ;
            
            // check the cue
            CreditUtilizationEvent cue = (CreditUtilizationEvent)cwm.getCreditUtilizationEvents().toArray()[0] ;
            // The event logged here is the first element of the message's event collection in
            // iteration order. An empty collection would have thrown at toArray()[0], which the
            // catch turns into a failure.
            log("CreditUtilizationEvent details. object id="+cue.getObjectID()+",cu object id="+cue.getCreditUtilization().getObjectID()+",cu="+cue.getCreditUtilization()) ;
            
            // Credit workflows run before the exposure level is switched, so the switch operates
            // on credit that has already been through workflow processing.
            executeCreditWorkflows(fiOrg, fiLe, cptyOrg, fiTpforCpty) ;
            
            // check credit exposure according to configuration
            
            boolean isOrgLevel = CreditUtilC.isOrgLevelCredit(fiOrg, cptyOrg) ;
            // Switches to whichever exposure level is not current by calling the two exposure
            // tests directly. Those tests call init(lpUser) and act on lpOrg and ddOrg.
            if (!isOrgLevel) {
                log("setting org level credit exposure. org="+fiOrg) ;
                testSetOrgCreditExposure() ;
            } else {
                log("setting le level credit exposure. org="+fiOrg) ;
                testSetLegalEntityCreditExposure() ;
            }
        
	    } catch (Exception e) {
            e.printStackTrace() ;
	        fail() ;
	    }
	}


    /**
     * Takes credit under net open position and daily settlement calculators, swaps both
     * classifications to other calculators, and checks that the active rule's children carry the
     * swap. It then swaps back, checks again and runs sanityCheck. Credit is forced to org level
     * first, so this runs against the org-level rule.
     */
    public void testOrgCreditNettingMethodologyChangeWithEvents() {
       try { 
           init(fiUser) ;
           
           // remove all existing events 
           removeExistingCreditUtilizationEvents(fiOrg) ;
           
           boolean isOrgLevel = CreditUtilC.isOrgLevelCredit(fiOrg, cptyOrg) ;
           if (!isOrgLevel) {
               // Exposure is moved to org level only when it is not already there. The change is
               // not undone at the end of the test.
               testSetOrgCreditExposure() ;
           }
           
           // Sets gross notional to 1,000,000 with net open position netting, and daily settlement
           // to 100,000, before the starting limit is read.
           setCalcAndLimit(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 1000000d) ;
           setCalcAndLimit(fiOrg, fiTpforCpty, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 100000d) ;
           double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
           // make a small trade and see how the credit event is generated and new limit.
           double tradeAmt = 1000.d ;
           Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate) ;
           CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
           double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
           log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus()+",events="+cwm.getCreditUtilizationEvents());
           // Uses a looser tolerance of 1 instead of 1e-5. For example, a drop of 999.6 for a 1000
           // trade still passes because |1000 - 999.6 - 1000| is 0.4.
           assertEquals("before limit=" + limit0 +  ",limitAfter=" + limit1, true, Math.abs(limit0-limit1-tradeAmt)<1) ;
           
           // check events
           validateCreditUtilizationEvents(cwm) ;
           
           // check the cue
           CreditUtilizationEvent cue = (CreditUtilizationEvent)cwm.getCreditUtilizationEvents().toArray()[0] ;
           log("CreditUtilizationEvent details. object id="+cue.getObjectID()+",cu object id="+cue.getCreditUtilization().getObjectID()+",cu="+cue.getCreditUtilization()) ;
           
           executeCreditWorkflows(fiOrg, fiLe, cptyOrg, fiTpforCpty) ;
           // Waits 5000 ms between running the workflows and changing methodology. The test relies
           // on elapsed time here rather than on a completion signal.
           sleepFor(5000) ;
           creditAdminSvc.setNettingMethodology(fiOrg, fiTpforCpty, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR);
           creditAdminSvc.setNettingMethodology(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR);
           
           // validate that the nettingMethodology has been set
           CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty); 
           // SingleCreditLimitRule children are expected to hold the gross notional calculator and
           // DailyCreditLimitRule children the daily one. Children of any other type are not
           // checked.
           Iterator iter = cclr.getChildrenRules().iterator() ;
           while(iter.hasNext()) {
               CreditLimitRule clr = (CreditLimitRule)iter.next() ;
               if (clr instanceof SingleCreditLimitRule) {
                   assertEquals("calc name=" + clr.getCreditUtilizationCalculator().getShortName(), clr.getCreditUtilizationCalculator(), AGGREGATE_LIMIT_CALCULATOR);
               } else if (clr instanceof DailyCreditLimitRule) {
                   assertEquals("calc name=" + clr.getCreditUtilizationCalculator().getShortName(), clr.getCreditUtilizationCalculator(), GROSS_DAILY_LIMIT_CALCULATOR);
               } 
           } 
           
           // now change methodology back and validate
           creditAdminSvc.setNettingMethodology(fiOrg, fiTpforCpty, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR);
           creditAdminSvc.setNettingMethodology(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR);
           
           // validate that the nettingMethodology has been set
           CounterpartyCreditLimitRule cclr1 = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty); 
           Iterator iter1 = cclr1.getChildrenRules().iterator() ;
           while(iter1.hasNext()) {
               CreditLimitRule clr = (CreditLimitRule)iter1.next() ;
               if (clr instanceof SingleCreditLimitRule) {
                   assertEquals("calc name=" + clr.getCreditUtilizationCalculator().getShortName(), clr.getCreditUtilizationCalculator(), NET_OPEN_POSITION_CALCULATOR);
               } else if (clr instanceof DailyCreditLimitRule) {
                   assertEquals("calc name=" + clr.getCreditUtilizationCalculator().getShortName(), clr.getCreditUtilizationCalculator(), DAILY_SETTLEMENT_LIMIT_CALCULATOR);
               } 
           }
           
           // do a sanity check
           assertEquals("checkSanity", sanityCheck(fiOrg), true) ;
           
       } catch (Exception e) {
           e.printStackTrace() ;
           fail() ;
       }      
        
    }

	
    /**
     * Checks that the active rule, the org-level rule and the trading-party-level rule agree with
     * the configured exposure level between lpOrg and ddOrg. Exactly one of the org and
     * trading-party rules is expected to be active. The active rule must carry a trading-party
     * organization in both branches. The tp-level rule's isOrgLevel must match the current
     * exposure.
     */
    public void testCreditExposure () {
        try { 
            init(lpUser) ;
            
            // check credit exposure according to configuration
            
            boolean isOrgLevel = CreditUtilC.isOrgLevelCredit(lpOrg, ddOrg) ;
            // At legal entity level the trading-party rule must be the active one. The org-level
            // rule, which always has a null trading party, must be inactive.
            if (!isOrgLevel) {
                // active rule should be at trading party level
                CounterpartyCreditLimitRule activeCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd) ;
                assertEquals("Active rule should not be null=" + activeCclr, activeCclr != null, true) ;
                assertEquals("Active rule status should be org level=" + activeCclr.isOrgLevel(), activeCclr.isOrgLevel(), false) ;
                assertEquals("Active rule status should have a tporg="+activeCclr.getTradingPartyOrganization(), activeCclr.getTradingPartyOrganization() != null, true) ;
                
                // org level rule should be inactive
                CounterpartyCreditLimitRule orgCclr = CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(lpOrg, lpTpForDd) ;
                assertEquals("orgCclr should have null trading party="+orgCclr.getTradingParty(),orgCclr.getTradingParty()==null, true) ;
                assertEquals("orgCclr should be inactive="+orgCclr.isActive(), orgCclr.isActive(), false) ;
                
                // tp level rule should be active
                CounterpartyCreditLimitRule tpCclr = CreditUtilC.getTradingPartyLevelCounterpartyCreditLimitRule(lpOrg, lpTpForDd);
                assertEquals("cptyRule should have a tp="+tpCclr.getTradingParty(), tpCclr.getTradingParty() != null, true) ;
                assertEquals("cptyRule should be active="+tpCclr.isActive(), tpCclr.isActive(), true) ;
                assertEquals("cptyRule status should be tp level="+tpCclr.isOrgLevel(), tpCclr.isOrgLevel(), false) ;
            } else {
                // active rule should be at org level
                CounterpartyCreditLimitRule activeCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd) ;
                assertEquals("Active rule should not be null=" + activeCclr, activeCclr != null, true) ;
                assertEquals("Active rule status should be org level=" + activeCclr.isOrgLevel(), activeCclr.isOrgLevel(), true) ;
                assertEquals("Active rule status should have a tporg="+activeCclr.getTradingPartyOrganization(), activeCclr.getTradingPartyOrganization() != null, true) ;
                
                // org level rule should be active
                CounterpartyCreditLimitRule orgCclr = CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(lpOrg, lpTpForDd) ;
                assertEquals("orgCclr should have null trading party="+orgCclr.getTradingParty(),orgCclr.getTradingParty()==null, true) ;
                assertEquals("orgCclr should be active="+orgCclr.isActive(), orgCclr.isActive(), true) ;
                
                // tp level rule should be inactive
                CounterpartyCreditLimitRule tpCclr = CreditUtilC.getTradingPartyLevelCounterpartyCreditLimitRule(lpOrg, lpTpForDd);
                assertEquals("cptyRule should have a tp="+tpCclr.getTradingParty(), tpCclr.getTradingParty() != null, true) ;
                assertEquals("cptyRule should be inactive="+tpCclr.isActive(), tpCclr.isActive(), false) ;
                assertEquals("cptyRule status should be org level="+tpCclr.isOrgLevel(), tpCclr.isOrgLevel(), true) ;
            }
            
            // do a sanity check
            assertEquals("checkSanity", sanityCheck(lpOrg), true) ;
        } catch (Exception e) {
            log.error("testCreditExposure", e) ;
            fail() ;
        }
    }
	
	/**
	 * Switches lpOrg's exposure for ddOrg to org level, then confirms the change through
	 * CreditUtilC.isOrgLevelCredit and sanityCheck. The change persists after the test, so later
	 * tests see org-level exposure unless they reset it.
	 */
	public void testSetOrgCreditExposure () {
        try { 
            init(lpUser) ;
            
            // change exposure level to org
            creditAdminSvc.setOrganizationExposureLevel(lpOrg, ddOrg);
            boolean isOrgLevel = CreditUtilC.isOrgLevelCredit(lpOrg, ddOrg) ;
            assertEquals("isOrglevel : " + isOrgLevel, isOrgLevel, true) ;
            
            assertEquals("checkSanity", sanityCheck(lpOrg), true) ;
        } catch (Exception e) {
            log.error("testSetOrgCreditExposure", e) ;
            fail() ;
        }
	}

	/**
	 * Counterpart of the org-level test: switches exposure to legal entity level and expects
	 * isOrgLevelCredit to report false.
	 */
	public void testSetLegalEntityCreditExposure () {
        try { 
            init(lpUser) ;
            
            // change exposure level to le
            creditAdminSvc.setLegalEntityExposureLevel(lpOrg, ddOrg);
            boolean isOrgLevel = CreditUtilC.isOrgLevelCredit(lpOrg, ddOrg) ;
            assertEquals("isOrglevel : " + isOrgLevel, isOrgLevel, false) ;
            
            assertEquals("checkSanity", sanityCheck(lpOrg), true) ;
        } catch (Exception e) {
            log.error("testSetLegalEntityCreditExposure", e) ;
            fail() ;
        }
	}
	
	/**
	 * Switches lpOrg's calculators for lpTpForDd to gross daily and aggregate, checks every child
	 * rule of the active counterparty rule, then switches back to daily settlement and net open
	 * position and checks again. Both passes use the same rule-type dispatch as the other netting
	 * tests.
	 */
	public void testNettingCalculatorChanges () {
	    try { 
	        init(lpUser) ;
	        
	        // change calculator to daily aggregate
	        creditAdminSvc.setNettingMethodology(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR); 
            creditAdminSvc.setNettingMethodology(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR); 
            
            // validate that the nettingMethodology has been set
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd); 
            Iterator iter = cclr.getChildrenRules().iterator() ;
            while(iter.hasNext()) {
                CreditLimitRule clr = (CreditLimitRule)iter.next() ;
                if (clr instanceof SingleCreditLimitRule) {
                    assertEquals("calc name=" + clr.getCreditUtilizationCalculator().getShortName(), clr.getCreditUtilizationCalculator(), AGGREGATE_LIMIT_CALCULATOR);
                } else if (clr instanceof DailyCreditLimitRule) {
                    assertEquals("calc name=" + clr.getCreditUtilizationCalculator().getShortName(), clr.getCreditUtilizationCalculator(), GROSS_DAILY_LIMIT_CALCULATOR);
                } 
            } 
            
            // now change methodology back and validate
            creditAdminSvc.setNettingMethodology(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR); 
            creditAdminSvc.setNettingMethodology(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR); 
            
            // validate that the nettingMethodology has been set
            CounterpartyCreditLimitRule cclr1 = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd); 
            Iterator iter1 = cclr1.getChildrenRules().iterator() ;
            while(iter1.hasNext()) {
                CreditLimitRule clr = (CreditLimitRule)iter1.next() ;
                if (clr instanceof SingleCreditLimitRule) {
                    assertEquals("calc name=" + clr.getCreditUtilizationCalculator().getShortName(), clr.getCreditUtilizationCalculator(), NET_OPEN_POSITION_CALCULATOR);
                } else if (clr instanceof DailyCreditLimitRule) {
                    assertEquals("calc name=" + clr.getCreditUtilizationCalculator().getShortName(), clr.getCreditUtilizationCalculator(), DAILY_SETTLEMENT_LIMIT_CALCULATOR);
                } 
            }
            
            // do a sanity check
            assertEquals("checkSanity", sanityCheck(lpOrg), true) ;
            
	    } catch (Exception e) {
	        log.error("testNettingCalculatorChanges", e) ;
	        fail() ;
	    }
	}


    /**
     * Variant of the netting change test with a trade in between. Credit is taken under gross
     * aggregate netting, then the gross notional calculator is changed while utilization events
     * exist, and the test checks the children's calculators and that the event can still be
     * refreshed afterwards. Existing events are removed first so the check starts from a clean
     * event set.
     */
    public void testNettingMethodologyChangeWithEvents() {
       try { 
           init(lpUser) ;
           
           // remove all existing events 
           removeExistingCreditUtilizationEvents(lpOrg) ;
           
           Currency ccy = CreditUtilC.getLimitCurrency(lpOrg) ;
           // The later check subtracts the raw 1000 trade amount from the limit drop. The test
           // therefore returns without asserting anything unless lpOrg keeps limits in USD.
           if (!ccy.isSameAs(CurrencyFactory.getCurrency("USD"))) {
               return ;
           }
           
           // Both classifications start at 10000 with known calculators. The next two calls then
           // move gross notional to gross aggregate before any trade is taken.
           setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, NET_OPEN_POSITION_CALCULATOR, 10000d) ;
           setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000d) ;
           double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
           
           creditAdminSvc.setNettingMethodology(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR); 
           creditAdminSvc.setNettingMethodology(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR); 
           
           // make a small trade and see how the credit event is generated and new limit.
           double tradeAmt = 1000.d ;
           Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate) ;
           CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
           // Waits 4000 ms after taking credit before reading the limit again, so the reading does
           // not race processing started by takeCredit.
           sleepFor(4000) ;
           double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
           log("Credit limit after first bid trade take Credit : " + limit1 + " success : " + cwm.getStatus()+",events="+cwm.getCreditUtilizationEvents());
           assertEquals("before limit=" + limit0 +  ",limitAfter=" + limit1, true, Math.abs(limit0-limit1-tradeAmt)<1e-5) ;
           
           // check events
           validateCreditUtilizationEvents(cwm) ;
           
           // check the cue
           CreditUtilizationEvent cue = (CreditUtilizationEvent)cwm.getCreditUtilizationEvents().toArray()[0] ;
           log("CreditUtilizationEvent details. object id="+cue.getObjectID()+",cu object id="+cue.getCreditUtilization().getObjectID()+",cu="+cue.getCreditUtilization()) ;
           
           // now change methodology and validate
           creditAdminSvc.setNettingMethodology(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR); 
           creditAdminSvc.setNettingMethodology(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR); 
           
           // validate that the nettingMethodology has been set
           CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd); 
           log("cclr children rule size="+cclr.getChildrenRules().size()) ;
           Iterator iter = cclr.getChildrenRules().iterator() ;
           while(iter.hasNext()) {
               CreditLimitRule clr = (CreditLimitRule)iter.next() ;
               log("clr="+clr+"clsf="+clr.getClassification()+",calc="+clr.getCreditUtilizationCalculator()) ;
               if (clr instanceof DailyCreditLimitRule) {
                   // Compares short names rather than calculator objects, so any instance with the
                   // same short name satisfies the check.
                   assertEquals("calc name=" + clr.getCreditUtilizationCalculator().getShortName(), clr.getCreditUtilizationCalculator().getShortName(), DAILY_SETTLEMENT_LIMIT_CALCULATOR.getShortName());
               } else if (clr instanceof SingleCreditLimitRule) {
                   assertEquals("calc name=" + clr.getCreditUtilizationCalculator().getShortName(), clr.getCreditUtilizationCalculator().getShortName(), AGGREGATE_LIMIT_CALCULATOR.getShortName());
               }
           }
           
           log("After netting methodology changes. CreditUtilizationEvent details. object id="+cue.getObjectID()+",cu object id="+cue.getCreditUtilization().getObjectID()+",cu="+cue.getCreditUtilization()) ;
           // Re-reads the event through a fresh session so the log shows the stored state of the
           // event and its utilization after the methodology change, not the copy held since
           // takeCredit.
           cue = (CreditUtilizationEvent)PersistenceFactory.newSession().refreshObject(cue) ;
           log("After refreshing. CreditUtilizationEvent details. object id="+cue.getObjectID()+",cu object id="+cue.getCreditUtilization().getObjectID()+",cu="+cue.getCreditUtilization()) ;
                   
           // do a sanity check
           assertEquals("checkSanity", sanityCheck(lpOrg), true) ;
           
       } catch (Exception e) {
           log.error("testNettingMethodologyChangeWithEvents", e) ;
           fail() ;
       } 
    }
    
    
    /**
     * Runs one of two paths depending on whether the cache says credit is enabled between lpOrg
     * and lpTpForDd. If it is enabled, credit is disabled org-wide, a trade is taken and the
     * available limit must not move. If it is disabled, lookups must return null, credit is
     * enabled, and the limit must drop by the trade amount. Either way credit ends up enabled.
     */
    public void testCreditEnableOrgLevel () {
        try {
            init(lpUser) ;
            
            boolean enable = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().isCreditEnabled(lpOrg, lpTpForDd);
            log("Credit enabled for org=" + lpOrg+",enabled="+enable);
            if (enable) {
                double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate);
                
                // get available limit and aoi
                AmountOfInstrument aoi = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(lpLe, lpTpForDd, ddOrg, spotDate) ;
                // With credit enabled, both the available amount object and the available limit
                // must be non-null. The disabled branch below expects both to be null.
                assertEquals("aoi should not be null. aoi=" + aoi, aoi != null, true) ;
 
                Double availableLimit = CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(lpLe, lpTpForDd, ddOrg, spotDate) ;
                assertEquals("availableLimit should not be null. availableLimit=" + aoi, availableLimit != null, true) ;

                // disable
                creditAdminSvc.setCreditEnabled(lpOrg, false) ;
                
                double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate) ;
                double tradeAmt = 1000.d ;
                Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate) ;
                CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
                double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate) ;
                log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm.getStatus()+",events="+cwm.getCreditUtilizationEvents());
                boolean enable1 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().isCreditEnabled(lpOrg, lpTpForDd);
                // enable
                creditAdminSvc.setCreditEnabled(lpOrg, true) ;
                
                // Credit was switched back on just above, before any assertion. A failing
                // assertion therefore cannot leave lpOrg with credit disabled. This check expects
                // no drop while disabled: limit2 equals limit1, and takeCredit still reports
                // SUCCESS.
                assertEquals("before limit=" + limit0 +  ",limitAfter=" + limit2, true, Math.abs(limit2-limit1)<1e-5) ;
                assertEquals("Credit should be success. status="+cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
                assertEquals("Should be disabled. enable=" + enable1, enable1, false) ;
            } else {
                double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate);
                
                // get available limit and aoi
                AmountOfInstrument aoi = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(lpLe, lpTpForDd, ddOrg, spotDate) ;
                assertEquals("aoi should be null. aoi=" + aoi, aoi == null, true) ;
 
                Double availableLimit = CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(lpLe, lpTpForDd, ddOrg, spotDate) ;
                assertEquals("availableLimit should be null. availableLimit=" + aoi, availableLimit == null, true) ;

                // enable
                creditAdminSvc.setCreditEnabled(lpOrg, true) ;
                
                double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate);
                double tradeAmt = 1000.d ;
                Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate) ;
                CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
                double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate);
                log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm.getStatus()+",events="+cwm.getCreditUtilizationEvents());
                
                // After enabling, the drop must equal the trade amount. For example, limit1 of
                // 50000 and limit2 of 49000 gives 50000 - 49000 - 1000 = 0.
                assertEquals("before limit=" + limit0 +  ",limitAfter=" + limit2, true, Math.abs(limit1-limit2-tradeAmt)<1e-5) ;
                assertEquals("Credit should be success. status="+cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
                boolean enable1 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().isCreditEnabled(lpOrg, lpTpForDd);
                assertEquals("Should be enabled. enable=" + enable1, enable1, true) ;
                
            }
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        }
    }
    
    /**
     * Trading-party-level version of the enable test for fiOrg and fiTpforCpty. It uses the
     * three-argument setCreditEnabled. When starting enabled, it also checks the active
     * counterparty rule's enabled flag and the manager's isCreditEnabled after disabling. Credit
     * is re-enabled before the assertions, as in the org-level test.
     */
    public void testCreditEnableTradingPartyLevel () {
        try {
            init(fiUser) ;
            
            boolean enable = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().isCreditEnabled(fiOrg, fiTpforCpty);
            log("Credit enabled for org=" + fiOrg+",enabled="+enable);
            if (enable) {
                double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate);
                
                // get available limit and aoi
                AmountOfInstrument aoi = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(fiLe, fiTpforCpty, cptyOrg, spotDate) ;
                assertEquals("aoi should not be null. aoi=" + aoi, aoi != null, true) ;
 
                Double availableLimit = CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(fiLe, fiTpforCpty, cptyOrg, spotDate) ;
                assertEquals("availableLimit should not be null. availableLimit=" + aoi, availableLimit != null, true) ;

                // disable
                creditAdminSvc.setCreditEnabled(fiOrg, fiTpforCpty, false) ;
                
                // Disabling at trading-party level must turn off the active counterparty rule
                // itself, and the manager's isCreditEnabled must agree with it.
                boolean isCclrEnabled = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(fiOrg, fiTpforCpty).isEnabled() ;
                log("cclr enabled="+isCclrEnabled);
                assertEquals("cpty limit rule should be disabled="+isCclrEnabled, isCclrEnabled, false) ;

                boolean isEnabled = CreditUtilizationManagerC.getInstance().isCreditEnabled(fiOrg, fiTpforCpty) ;
                log("enable cache value=" + isEnabled) ;
                assertEquals("credit should be disabled="+isEnabled, isEnabled, false) ;
                
                double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate) ;
                double tradeAmt = 1000.d ;
                Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate) ;
                CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
                double limit2 = getAvailableCreditLimit(fiTpforCpty, spotDate) ;
                log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm.getStatus()+",events="+cwm.getCreditUtilizationEvents());
                boolean enable1 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().isCreditEnabled(fiOrg, fiTpforCpty);
                // enable
                creditAdminSvc.setCreditEnabled(fiOrg, fiTpforCpty, true) ;
                
                assertEquals("before limit=" + limit0 +  ",limitAfter=" + limit2, true, Math.abs(limit2-limit1)<1e-5) ;
                assertEquals("Credit should be success. status="+cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
                assertEquals("Should be disabled. enable=" + enable1, enable1, false) ;
            } else {
                double limit0 = getAvailableCreditLimit(fiTpforCpty, spotDate);
                
                // get available limit and aoi
                AmountOfInstrument aoi = CreditUtilizationManagerC.getInstance().getAvailableLimitAmountOfInstrument(fiLe, fiTpforCpty, cptyOrg, spotDate) ;
                assertEquals("aoi should be null. aoi=" + aoi, aoi == null, true) ;
 
                Double availableLimit = CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(fiLe, fiTpforCpty, cptyOrg, spotDate) ;
                assertEquals("availableLimit should be null. availableLimit=" + aoi, availableLimit == null, true) ;

                // enable
                creditAdminSvc.setCreditEnabled(fiOrg, fiTpforCpty, true) ;
                
                // After enabling, the manager must report credit enabled before the trade is taken
                // and the limit drop is measured.
                boolean isEnabled = CreditUtilizationManagerC.getInstance().isCreditEnabled(fiOrg, fiTpforCpty) ;
                assertEquals("credit should be disabled="+isEnabled, isEnabled, true) ;

                double limit1 = getAvailableCreditLimit(fiTpforCpty, spotDate);
                double tradeAmt = 1000.d ;
                Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", fiOrg, fiTpforCpty, bidRates[0], spotDate) ;
                CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, fiLe, cptyOrg, fiTpforCpty);
                double limit2 = getAvailableCreditLimit(fiTpforCpty, spotDate);
                log("Credit limit after first bid trade take Credit : " + limit2 + " success : " + cwm.getStatus()+",events="+cwm.getCreditUtilizationEvents());
                
                assertEquals("before limit=" + limit0 +  ",limitAfter=" + limit2, true, Math.abs(limit1-limit2-tradeAmt)<1e-5) ;
                assertEquals("Credit should be success. status="+cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);
                boolean enable1 = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().isCreditEnabled(fiOrg, fiTpforCpty);
                assertEquals("Should be enabled. enable=" + enable1, enable1, true) ;
                
            }
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        }
    }

    /**
     * <ol>
     * 	<li> Setup a organization as a credit provider</li>
     * 	<li> Check that the org function, ruleset namespace and mds are populated.</li>
     * </ol>
     */
	public void testSetupCreditProvider() {
        // Makes ddOrg a credit provider using staticMds and checks what setup created. That
        // includes the org function with supported classifications and a utilization period, an
        // indexed rule set in ddOrg's namespace, and market data sets on both the rule set and the
        // org function. The rule set's enabled flag must follow the credit configuration MBean.
        try {
            init(adminUser) ;
  
            // Setup runs once per organization. If ddOrg already has a rule set, the test returns
            // without asserting anything.
            if (CreditUtilC.getCreditLimitRuleSet(ddOrg) != null) {

                // If the CLRS already exists, can't set up again.
                return;
            }
            
            // setup credit provider
            creditAdminSvc.setupCreditProvider(ddOrg, staticMds) ;

            // verify org func
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(ddOrg);
            log("orgFunc="+orgFunc) ;
            assertEquals("credit limit org funciton="+orgFunc, orgFunc != null, true) ;
            
            log("supported credit types="+orgFunc.getSupportedCreditLimitClassifications());
            assertEquals("org function supported credit types="+orgFunc.getSupportedCreditLimitClassifications(), orgFunc.getSupportedCreditLimitClassifications().isEmpty(), false) ;

            log("org func credit utilization period="+orgFunc.getCreditUtilizationPeriod());
            assertEquals("org function credit utilization period="+orgFunc.getCreditUtilizationPeriod(), orgFunc.getCreditUtilizationPeriod() != null, true) ;

            CreditLimitRuleSet clrs = orgFunc.getCreditLimitRuleSet() ;
            log("clrs="+clrs);
            assertEquals("credit limit rule set="+clrs, clrs != null, true) ;
            assertEquals("credit limit ruleset is indexed="+clrs.isRulesIndexed(), clrs.isRulesIndexed(), true);
            
            // The expected enabled state of the new rule set comes from the configuration MBean at
            // run time, so the same test passes with the provider switch on or off.
            if (CreditConfigurationFactory.getCreditConfigurationMBean().isCreditProviderEnabled()) {
                assertEquals("credit limit ruleset is enabled="+clrs.isEnabled(), clrs.isEnabled(), true);
            } else {
                assertEquals("credit limit ruleset is enabled="+clrs.isEnabled(), clrs.isEnabled(), false);
            }
            assertEquals("namespace should match. org ns="+ddOrg.getNamespace()+",clrs.ns="+clrs.getNamespace(), ddOrg.getNamespace().isSameAs(clrs.getNamespace()), true);
            
            log("ns="+ddOrg.getNamespace()+",clrs.mds="+clrs.getMarketDataSet()+",orgFunc.mds="+orgFunc.getMarketDataSet());
            MarketDataSet mds = clrs.getMarketDataSet();
            assertEquals("market data set="+mds, mds != null, true) ;
            assertEquals("org func has same mds="+orgFunc.getMarketDataSet(), orgFunc.getMarketDataSet() != null, true) ;
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        }
	    
	}

	
	/**
	 * Sets up a new organization as a credit provider inside an externally managed transaction.
	 */
    public void testSetupCreditProviderExternalTx() {
        // Creates a brand-new organization, namespace, legal entity and business center inside one
        // transaction, and calls setupCreditProvider before that transaction commits. The setup
        // therefore joins the outer transaction, and its results are checked only after commit.
        // The expectations are those of the non-transactional setup test, plus a limit currency
        // and a match-first rule set.
        try {
            init(adminUser) ;
            IdcTransaction tx = initTransaction(false);
            // These classes are made writable in the unit of work so the new organization, its
            // legal entity and its business center are inserted at commit.
            tx.getUOW().removeReadOnlyClass(BusinessCenterC.class);
            tx.getUOW().removeReadOnlyClass(OrganizationC.class);
            tx.getUOW().removeReadOnlyClass(TradingPartyC.class);
            Organization org1 = UserFactory.newOrganization() ;
            Organization registeredOrg = (Organization)org1.getRegisteredObject();
            // The millisecond suffix keeps the short names unique across runs, so a rerun does not
            // clash with organizations created earlier.
            registeredOrg.setShortName("NewOrg"+System.currentTimeMillis());
            registeredOrg.setLongName("LongName");
            Namespace ns = (Namespace)EntityFactory.newNamespace().getRegisteredObject();
            ns.setShortName("NewNs"+System.currentTimeMillis());
            ns.setDescription("FI");
            registeredOrg.setNamespace(ns);
            
            LegalEntity le = (LegalEntity)CounterpartyFactory.newLegalEntity().getRegisteredObject();
            le.setShortName("NewLEe"+System.currentTimeMillis());
            le.setNamespace(ns);
            le.setOrganization(registeredOrg);
            registeredOrg.getLegalEntities().add(le);
            // The new legal entity is stored in the organization's custom field under the default
            // dealing entity key before credit setup runs.
            registeredOrg.putCustomField("DirectFX_DefaultDealingEntity", le);
            
            BusinessCenter bs = (BusinessCenter)BusinessCenterFactory.newBusinessCenter().getRegisteredObject();
            bs.setShortName(le.getShortName());
            bs.setReportingCurrency(CurrencyFactory.getCurrency("USD")); 
            le.setBusinessCenter(bs);

            // setup credit provider
            creditAdminSvc.setupCreditProvider(registeredOrg, staticMds) ;

            // Everything registered above, including what setupCreditProvider added, is written in
            // this single commit.
            commitTransaction(tx);
            
            // Looks up the org function through org1, the unregistered instance, after the commit.
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(org1);
            log("orgFunc="+orgFunc) ;
            assertEquals("credit limit org funciton="+orgFunc, orgFunc != null, true) ;
            
            log("supported credit types="+orgFunc.getSupportedCreditLimitClassifications());
            assertEquals("org function supported credit types="+orgFunc.getSupportedCreditLimitClassifications(), orgFunc.getSupportedCreditLimitClassifications().isEmpty(), false) ;

            assertEquals("org function should have limit currency="+orgFunc.getCreditLimitCurrency(),
                    orgFunc.getCreditLimitCurrency() != null, true) ;

            
            log("org func credit utilization period="+orgFunc.getCreditUtilizationPeriod());
            assertEquals("org function credit utilization period="+orgFunc.getCreditUtilizationPeriod(),
                    orgFunc.getCreditUtilizationPeriod() != null, true) ;

            CreditLimitRuleSet clrs = orgFunc.getCreditLimitRuleSet() ;
            log("clrs="+clrs);
            assertEquals("credit limit rule set="+clrs, clrs != null, true) ;
            assertEquals("credit limit ruleset is indexed="+clrs.isRulesIndexed(), clrs.isRulesIndexed(), true);
            assertEquals("credit limit ruleset is matchfirst="+clrs.isMatchFirst(), clrs.isMatchFirst(), true);

            if (CreditConfigurationFactory.getCreditConfigurationMBean().isCreditProviderEnabled()) {
                assertEquals("credit limit ruleset is enabled="+clrs.isEnabled(), clrs.isEnabled(), true);
            } else {
                assertEquals("credit limit ruleset is enabled="+clrs.isEnabled(), clrs.isEnabled(), false);
            }
            // The rule set must live in the namespace created for the new organization above,
            // compared with isSameAs.
            assertEquals("namespace should match. org ns="+ns+",clrs.ns="+clrs.getNamespace(), ns.isSameAs(clrs.getNamespace()), true);
            
            log("ns="+ns+",clrs.mds="+clrs.getMarketDataSet()+",orgFunc.mds="+orgFunc.getMarketDataSet());
            MarketDataSet mds = clrs.getMarketDataSet();
            assertEquals("market data set="+mds, mds != null, true) ;
            assertEquals("org func has same mds="+orgFunc.getMarketDataSet(), orgFunc.getMarketDataSet() != null, true) ;
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        }
        
    }

	/*
	   1. Check the org level credit exposure level
	   2. establish credit at org/le level
	   3. check cclr
	 */
	public void testSetCreditRelationshipAtOrgLevel () {
	    // Forces org-level exposure on lpOrg's org function only for the
	    // establishCreditRelationship call, then puts the old flag back. It checks the active rule
	    // and the spot available limit, removes the relationship, re-establishes it, and finishes
	    // with sanityCheck.
	    try { 
	        init(adminUser) ;
	        
	        // change credit exposure rule to org level
	        CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(lpOrg);
	        // The previous flag is saved so it can be restored straight after establishing. Only
	        // the relationship creation sees the forced value.
	        boolean exposureLevel = orgFunc.isOrgLevelCreditExposure() ;
	        orgFunc.setOrgLevelCreditExposure(true) ;
	        
	        creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi);
	        
	        // change it back.
	        orgFunc.setOrgLevelCreditExposure(exposureLevel) ;
	        
	        CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi) ;
	        assertEquals("cclr is not null", cclr != null, true) ;
	        // The null guard means a missing rule is reported by the assertion above instead of a
	        // NullPointerException.
	        if (cclr != null) {
	            log("cclr="+cclr+",cclr.enabled="+cclr.isEnabled()+",status="+cclr.getStatus()) ;
	            assertEquals("cclr active ", cclr.isActive(), true) ;
	            log("children rules="+cclr.getChildrenRules()) ;
	            assertEquals("cclr children rules not empty", cclr.getChildrenRules().isEmpty(), false) ;
	       
	            Double limit = CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(lpLe, lpTpForFi, fiOrg, spotDate);
	            log("spot date limit="+limit);
	            assertEquals("limit is not null. ",limit != null, true);
	        
	            // check for unchanged credit rule
	            boolean isOrgLevel = CreditUtilC.isOrgLevelCredit(lpOrg, fiOrg);
	            log("exposure level at org="+isOrgLevel) ;
	        
	            // remove and reiterate
	            creditAdminSvc.removeCreditRelationship(lpOrg, lpTpForFi) ;
	            // After removal the org-level rule still exists with its children. It stays active
	            // only when isOrgLevelCredit reported org-level exposure before the removal;
	            // otherwise it must be inactive.
	            CounterpartyCreditLimitRule cclr1 = CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(lpOrg, lpTpForFi);
	            log("cclr1="+cclr1+",cclr1.enabled="+cclr1.isEnabled()+",status="+cclr1.getStatus()) ;
	            assertEquals("cclr1 is not null", cclr1 != null, true) ;
	            if (isOrgLevel) {
	                assertEquals("cclr1 active ", cclr1.isActive(), true) ;
	            } else {
	                assertEquals("cclr1 active ", cclr1.isActive(), false) ;
	            }
	            log("children rules="+cclr1.getChildrenRules()) ;
	            assertEquals("cclr1 children rules not empty", cclr1.getChildrenRules().isEmpty(), false) ;

	        
	            // Re-establishing must bring back an active rule with children, showing that
	            // removal did not destroy what establishing needs.
	            creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi);
	            CounterpartyCreditLimitRule activeCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi);
	            log("cclr="+activeCclr+",cclr.enabled="+activeCclr.isEnabled()+",status="+activeCclr.getStatus()) ;
	            assertEquals("cclr is not null", activeCclr != null, true) ;
	            assertEquals("cclr active ", activeCclr.isActive(), true) ;
	            log("children rules="+activeCclr.getChildrenRules()) ;
	            assertEquals("cclr children rules not empty", activeCclr.getChildrenRules().isEmpty(), false) ;

	            assertEquals("checkSanity", sanityCheck(lpOrg), true) ;
	        }
	                
	    } catch (Exception e) {
	        e.printStackTrace() ;
	        fail() ;
	    }
	}
	
	/**
	 * Same sequence as the org-level relationship test, with exposure forced to trading-party
	 * level during establishment. After removal, the trading-party-level rule must become inactive
	 * but keep its child rules, so re-establishing can reactivate it.
	 */
	public void testSetCreditRelationshipAtTradingPartyLevel () {
        try { 
            init(adminUser) ;
            
            // change credit exposure rule to tp level
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(lpOrg);
            boolean exposure = orgFunc.isOrgLevelCreditExposure() ;
            orgFunc.setOrgLevelCreditExposure(false) ;

            creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi);
            
            // change it back.
            orgFunc.setOrgLevelCreditExposure(exposure) ;
            
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi);
            log("cclr="+cclr+",cclr.enabled="+cclr.isEnabled()+",status="+cclr.getStatus()) ;
            assertEquals("cclr is not null", cclr != null, true) ;
            assertEquals("cclr active ", cclr.isActive(), true) ;
            log("children rules="+cclr.getChildrenRules()) ;
            assertEquals("cclr children rules not empty", cclr.getChildrenRules().isEmpty(), false) ;
            
            Double limit = CreditUtilizationManagerC.getInstance().getAvailableCreditLimit(lpLe, lpTpForFi, fiOrg, spotDate);
            log("spot date limit="+limit);
            assertEquals("limit is not null. ",limit != null, true);
            
            // remove and reiterate
            creditAdminSvc.removeCreditRelationship(lpOrg, lpTpForFi) ;
            // The trading-party-level rule is fetched directly because after removal it is no
            // longer expected to be the active rule.
            CounterpartyCreditLimitRule cclr1 = CreditUtilC.getTradingPartyLevelCounterpartyCreditLimitRule(lpOrg, lpTpForFi);
            log("cclr1="+cclr1+",cclr1.enabled="+cclr1.isEnabled()+",status="+cclr1.getStatus()) ;
            assertEquals("cclr1 is not null", cclr1 != null, true) ;
            assertEquals("cclr1 active ", cclr1.isActive(), false) ;
            log("children rules="+cclr1.getChildrenRules()) ;
            assertEquals("cclr1 children rules not empty", cclr1.getChildrenRules().isEmpty(), false) ;

            
            creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi);
            CounterpartyCreditLimitRule activeCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi);
            log("cclr="+activeCclr+",cclr.enabled="+activeCclr.isEnabled()+",status="+activeCclr.getStatus()) ;
            assertEquals("cclr is not null", activeCclr != null, true) ;
            assertEquals("cclr active ", activeCclr.isActive(), true) ;
            log("children rules="+activeCclr.getChildrenRules()) ;
            assertEquals("cclr children rules not empty", activeCclr.getChildrenRules().isEmpty(), false) ;

            assertEquals("checkSanity", sanityCheck(lpOrg), true) ;
                    
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        }
    }
	
	

	/**
	   <ol>
	    <li> Exercise setCreditLimit to date api. Set limit on spot and check it on spot+2</li>
	    <li> Chanage limit on current date and check the limit on a future date</li>
	   </ol>
	 */
    public void testSetCreditLimitForDate() {
        // Sets a daily settlement limit for spot+2 only, confirms it, then changes the undated
        // limit. It checks that the dated value on spot+2 is unaffected by the undated change.
        try { 
            init(lpUser) ;
            
            // set limit on spot+2 and check it.
            double limit0 = creditAdminSvc.getCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, spotDate);
            log("limit on spot date="+limit0) ;
            // The dated limit is set far above the current one so it cannot coincide with the
            // undated limit. For example, limit0 of 5,000,000 gives 105,000,000 on spot+2.
            double newLimitOnSpotPlusTwo = limit0 + 100000000;
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);
            creditAdminSvc.setCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, Double.valueOf(newLimitOnSpotPlusTwo), limitCcy, spotDate.addDays(2));
            double limitOnSpotPlusTwo = creditAdminSvc.getCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, spotDate.addDays(2));
            log("limit on spot date="+limit0+",limit on spot+2="+limitOnSpotPlusTwo) ;
            assertEquals("new limit", Math.abs(newLimitOnSpotPlusTwo-limitOnSpotPlusTwo)<1e-5, true) ;

            // The undated limit is raised by 1,000,000, for example from 5,000,000 to 6,000,000,
            // which differs from the spot+2 override.
            double newLimit = limit0+1e6;

            creditAdminSvc.setCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, newLimit, limitCcy);
            double limitOnSpot = creditAdminSvc.getCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, spotDate);
            double spotPlusTwoLimit = creditAdminSvc.getCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, spotDate.addDays(2));
            log("limitOnSpot="+limitOnSpot+",spotPlusTwoLimit="+spotPlusTwoLimit) ;
            // Compares the spot+2 limit read after the undated change with the spot+2 limit read
            // before it. Equality means the date-specific value took precedence over the new
            // undated limit.
            assertEquals("limit should be same on all days.", Double.valueOf(spotPlusTwoLimit), Double.valueOf(limitOnSpotPlusTwo));
            
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        }
    }
	
	/**
	 * Checks that passing a null limit for a date removes that date's override. After clearing
	 * spot+2, both spot and spot+2 must report the undated limit, and the utilizations in the
	 * spot+2 cache entry must carry no limit amount of their own.
	 */
	public void testResetCreditLimitForDate() {
	       try { 
	            init(lpUser) ;
	            
	            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(lpOrg, ddOrg, lpTpForDd);

	            // Any leftover override on the spot date is cleared first, so limit0 reflects the
	            // undated limit rather than an earlier dated value.
	            creditAdminSvc.setCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, null, limitCcy, spotDate);
	            
	            // set limit on spot+2 and check it.
	            double limit0 = creditAdminSvc.getCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, spotDate);
	            log("limit on spot date="+limit0) ;
	            double newLimitOnSpotPlusTwo = limit0 + 100000000;
	            creditAdminSvc.setCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, Double.valueOf(newLimitOnSpotPlusTwo), limitCcy, spotDate.addDays(2));
	            double limitOnSpotPlusTwo = creditAdminSvc.getCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, spotDate.addDays(2));
	            log("limit on spot date="+limit0+",limit on spot+2="+limitOnSpotPlusTwo) ;
	            assertEquals("new limit", Math.abs(newLimitOnSpotPlusTwo-limitOnSpotPlusTwo)<1e-5, true) ;

	            // Clearing the spot+2 override should make spot+2 fall back to the same value as
	            // spot.
	            creditAdminSvc.setCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, null, limitCcy, spotDate.addDays(2));
	            double limitOnSpot = creditAdminSvc.getCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, spotDate);
	            double spotPlusTwoLimit = creditAdminSvc.getCreditLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, spotDate.addDays(2));
	            log("limitOnSpot="+limitOnSpot+",spotPlusTwoLimit="+spotPlusTwoLimit) ;
	            assertEquals("limit should be same on all days.", Math.abs(limitOnSpot-spotPlusTwoLimit)<1e-5, true);
	            assertEquals("limit should be same as new limit.", Math.abs(limitOnSpot-limit0)<1e-5, true);
	            
	            // Reads the cached utilizations for spot+2 and expects every one to have a null
	            // limit amount, confirming the cleared override did not leave a copy on the
	            // utilizations.
	            CreditUtilizationCacheEntry cce = CreditUtilizationManagerC.getInstance().getCreditUtilizationCacheEntry(lpLe, ddOrg, lpTpForDd, spotDate.addDays(2), 3) ;
	            Collection<CreditUtilization> creditUtils = cce.getCreditUtilizations();
	            
	            for (CreditUtilization cu : creditUtils) {
	                assertEquals("limit on cu should be null. cu.limit="+cu.getLimitAmount(), cu.getLimitAmount()==null, true);
	            }
	        } catch (Exception e) {
	            e.printStackTrace() ;
	            fail() ;
	        }
	}	
	
	

	
	/**
	   Set it to something different than default and chek that the clr is reset to 
	   that amount. 
	   1. Create a new org. Setup the structure and a new le. Do all that is necessary to exercise this feature 
	   2. Set a new org level methodology and include the new le and verify that the new le is established with the 
	    the changed netting methodology.
	 */
	public void testSetDefaultAggregateNettingMethodology() {
	    // Changes lpOrg's default aggregate netting calculator, checks it through the service and
	    // the org function, then creates a new organization linked to lpOrg by a pair of trading
	    // parties. It establishes credit with the new counterparty and verifies that the new
	    // relationship's gross notional rule picked up the changed default.
	    try { 
	        init(lpUser) ;
	        
	        // get existing
	        CreditUtilizationCalculator existingCalc = creditAdminSvc.getDefaultAggregateNettingMethodology(lpOrg);
	        CreditUtilizationCalculator newCalc ;
	        // Toggles between two calculators so the new value always differs from the current
	        // one. Aggregate becomes net open position, and anything else, including null, becomes
	        // aggregate.
	        if (existingCalc != null && existingCalc.isSameAs(AGGREGATE_LIMIT_CALCULATOR)) {
                newCalc = NET_OPEN_POSITION_CALCULATOR;
            } else {
                newCalc = AGGREGATE_LIMIT_CALCULATOR;
            }
	        log("existing calc="+existingCalc+",new calc="+newCalc) ;
		    // set new
	        creditAdminSvc.setDefaultAggregateNettingMethodology(lpOrg, newCalc); 
	        // get it and check
	    
	        CreditUtilizationCalculator checkCalc = creditAdminSvc.getDefaultAggregateNettingMethodology(lpOrg);
	        log("newly set calc="+checkCalc+",new calc="+newCalc) ;
	        assertEquals("check newly set calc="+checkCalc, checkCalc.isSameAs(newCalc), true);
	        CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(lpOrg);
	        assertEquals("check new default aggregate calc="+orgFunc.getDefaultAggregateCreditUtilizationCalculator(), checkCalc.isSameAs(orgFunc.getDefaultAggregateCreditUtilizationCalculator()), true);

		    // Create a new org.
	        IdcTransaction tx = initTransaction(false);
	        // Makes all classes created below writable in this unit of work. Without this, the new
	        // organization, namespace, legal entity, trading parties and business center would not
	        // be inserted at commit.
	        tx.getUOW().removeReadOnlyClass(LegalEntityC.class);
	        tx.getUOW().removeReadOnlyClass(OrganizationC.class);
	        tx.getUOW().removeReadOnlyClass(TradingPartyC.class);
	        tx.getUOW().removeReadOnlyClass(NamespaceC.class);
	        tx.getUOW().removeReadOnlyClass(CreditUtilizationC.class);
	        tx.getUOW().removeReadOnlyClass(BusinessCenterC.class);
	        Organization org1 = UserFactory.newOrganization() ;
            Organization registeredOrg = (Organization)org1.getRegisteredObject();
            // lpOrg itself is registered because a trading party is added to its collection below.
            // The registered copy is what the unit of work writes back.
            Organization registeredLpOrg = (Organization)lpOrg.getRegisteredObject();

	        registeredOrg.setShortName("NewOrg"+System.currentTimeMillis());
	        registeredOrg.setLongName("LongName");
	        Namespace ns = (Namespace)EntityFactory.newNamespace().getRegisteredObject();
	        ns.setShortName("NewNs"+System.currentTimeMillis());
	        ns.setDescription("FI");
	        registeredOrg.setNamespace(ns);
	        
	        LegalEntity le = (LegalEntity)CounterpartyFactory.newLegalEntity().getRegisteredObject();
	        le.setShortName("NewLEe"+System.currentTimeMillis());
	        le.setNamespace(ns);
	        le.setOrganization(registeredOrg);
	        registeredOrg.getLegalEntities().add(le);
	        registeredOrg.putCustomField("DirectFX_DefaultDealingEntity", le);
	        
	        BusinessCenter bs = (BusinessCenter)BusinessCenterFactory.newBusinessCenter().getRegisteredObject();
	        bs.setShortName(le.getShortName());
	        bs.setReportingCurrency(CurrencyFactory.getCurrency("USD")); 
	        le.setBusinessCenter(bs);
	        
	        // orgTp gives the new organization a trading party for lpLe, so the new organization
	        // sees the liquidity provider as a counterparty.
	        TradingParty orgTp = (TradingParty)CounterpartyFactory.newTradingParty().getRegisteredObject();
	        LegalEntity registeredLpLe = (LegalEntity) lpLe.getRegisteredObject();
            orgTp.setLegalEntity(registeredLpLe);
	        orgTp.setShortName(lpLe.getShortName());
	        orgTp.setOrganization(registeredOrg);
	        orgTp.setNamespace((Namespace)registeredOrg.getNamespace().getRegisteredObject());
	        registeredOrg.getTradingParties().add(orgTp);
	        
	        // lpTp is the reverse link: a trading party in lpOrg for the new legal entity. This is
	        // the counterparty the relationship is established with below.
	        TradingParty lpTp = (TradingParty)CounterpartyFactory.newTradingParty().getRegisteredObject();
	        lpTp.setLegalEntity((LegalEntity)le.getRegisteredObject());
	        lpTp.setShortName(le.getShortName());
	        lpTp.setOrganization(registeredLpOrg);
	        lpTp.setNamespace((Namespace)registeredLpOrg.getNamespace().getRegisteredObject());
	        registeredLpOrg.getTradingParties().add(lpTp);
	        // One commit persists both organizations' changes, so lpTp exists before
	        // establishCreditRelationship reads it.
	        commitTransaction(tx) ;
	        
	        log("le="+le);
	        log("org="+org1);
	        log("org.tp="+orgTp) ;
	        log("lp.tp="+lpTp) ;
	        log("lp.tp.le.org="+lpTp.getLegalEntityOrganization()) ;
	        log("registeredOrg="+registeredOrg) ;
	        // Check setUp with org level exposure
	        boolean exposure = orgFunc.isOrgLevelCreditExposure() ;
	        // Org-level exposure is forced only for this establish call and restored afterwards,
	        // matching the org-level relationship test.
	        orgFunc.setOrgLevelCreditExposure(true) ;
	        creditAdminSvc.establishCreditRelationship(lpOrg, lpTp);
	        orgFunc.setOrgLevelCreditExposure(exposure) ;
	        CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTp) ;
	        log("cclr="+cclr+",cclr.enabled="+cclr.isEnabled()+",status="+cclr.getStatus()) ;
	        assertEquals("cclr is not null", cclr != null, true) ;
	        assertEquals("cclr active ", cclr.isActive(), true) ;
	        log("children rules="+cclr.getChildrenRules()) ;
	        assertEquals("cclr children rules not empty", cclr.getChildrenRules().isEmpty(), false) ;
	        
	        // check the clr calc
	        CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cclr, GROSS_NOTIONAL_CLASSIFICATION) ;
	        // The gross notional child of the new relationship must use the calculator set as the
	        // org default above, showing that new relationships copy the current default.
	        assertEquals("clr calc should be new calc="+clr.getCreditUtilizationCalculator(), clr.getCreditUtilizationCalculator().isSameAs(newCalc), true);
	        
	        boolean sanityCheck = sanityCheck(lpOrg) ;
	        assertEquals("sanityCheck on lpOrg="+sanityCheck, sanityCheck, true) ;
	        
	    } catch (Exception e) {
	        e.printStackTrace() ;
	        fail() ;
	    }
	}


	/**
	 * Setup a new daily netting methodology and ensure that the cptys established derive this methodology.
	 */
    public void testSetDefaultDailyNettingMethodology() {
        // Daily counterpart of the aggregate default test. It toggles lpOrg's default daily
        // calculator, builds a new linked organization in the same way, and checks that the daily
        // settlement rule of a freshly established relationship uses the new default.
        try { 
            init(lpUser) ;
            
            // get existing
            CreditUtilizationCalculator existingCalc = creditAdminSvc.getDefaultDailyNettingMethodology(lpOrg);
            CreditUtilizationCalculator newCalc ;
            // Gross daily becomes daily settlement; anything else, including null, becomes gross
            // daily. The new value therefore always differs from the current one.
            if (existingCalc != null && existingCalc.isSameAs(GROSS_DAILY_LIMIT_CALCULATOR)) {
                newCalc = DAILY_SETTLEMENT_LIMIT_CALCULATOR ;
            } else {
                newCalc = GROSS_DAILY_LIMIT_CALCULATOR ;
            }
            log("existing calc="+existingCalc+",new calc="+newCalc) ;
            // set new
            creditAdminSvc.setDefaultDailyNettingMethodology(lpOrg, newCalc); 
            // get it and check
        
            CreditUtilizationCalculator checkCalc = creditAdminSvc.getDefaultDailyNettingMethodology(lpOrg);
            log("newly set calc="+checkCalc+",new calc="+newCalc) ;
            assertEquals("check newly set calc="+checkCalc, checkCalc.isSameAs(newCalc), true);
            
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(lpOrg);
            assertEquals("check new default aggregate calc="+orgFunc.getDefaultDailyCreditUtilizationCalculator(), checkCalc.isSameAs(orgFunc.getDefaultDailyCreditUtilizationCalculator()), true);

            // Create a new org.
            IdcTransaction tx = initTransaction(false);
            tx.getUOW().removeReadOnlyClass(LegalEntityC.class);
            tx.getUOW().removeReadOnlyClass(BusinessCenterC.class);
            tx.getUOW().removeReadOnlyClass(OrganizationC.class);
            tx.getUOW().removeReadOnlyClass(TradingPartyC.class);
            tx.getUOW().removeReadOnlyClass(NamespaceC.class);
            tx.getUOW().removeReadOnlyClass(CreditUtilizationC.class);
            Organization org1 = UserFactory.newOrganization() ;
            Organization registeredOrg = (Organization)org1.getRegisteredObject();
            Organization registeredLpOrg = (Organization)lpOrg.getRegisteredObject();

            registeredOrg.setShortName("NewOrg"+System.currentTimeMillis());
            registeredOrg.setLongName("LongName");
            Namespace ns = (Namespace)EntityFactory.newNamespace().getRegisteredObject();
            ns.setShortName("NewNs"+System.currentTimeMillis());
            ns.setDescription("FI");
            registeredOrg.setNamespace(ns);
            
            LegalEntity le = (LegalEntity)CounterpartyFactory.newLegalEntity().getRegisteredObject();
            le.setShortName("NewLEe"+System.currentTimeMillis());
            le.setNamespace(ns);
            le.setOrganization(registeredOrg);
            registeredOrg.getLegalEntities().add(le);
            registeredOrg.putCustomField("DirectFX_DefaultDealingEntity", le);
            
            BusinessCenter bs = (BusinessCenter)BusinessCenterFactory.newBusinessCenter().getRegisteredObject();
            bs.setShortName(le.getShortName());
            bs.setReportingCurrency(CurrencyFactory.getCurrency("USD")); 
            le.setBusinessCenter(bs);
             
            TradingParty orgTp = (TradingParty)CounterpartyFactory.newTradingParty().getRegisteredObject();
            LegalEntity registeredLpLe = (LegalEntity) lpLe.getRegisteredObject();
            orgTp.setLegalEntity(registeredLpLe);
            orgTp.setShortName(lpLe.getShortName());
            orgTp.setOrganization(registeredOrg);
            orgTp.setNamespace((Namespace)registeredOrg.getNamespace().getRegisteredObject());
            registeredOrg.getTradingParties().add(orgTp);
            
            TradingParty lpTp = (TradingParty)CounterpartyFactory.newTradingParty().getRegisteredObject();
            lpTp.setLegalEntity((LegalEntity)le.getRegisteredObject());
            lpTp.setShortName(le.getShortName());
            lpTp.setOrganization(registeredLpOrg);
            lpTp.setNamespace((Namespace)registeredLpOrg.getNamespace().getRegisteredObject());
            registeredLpOrg.getTradingParties().add(lpTp);
            commitTransaction(tx) ;
            
            log("le="+le);
            log("org="+org1);
            log("org.tp="+orgTp) ;
            log("lp.tp="+lpTp) ;
            log("lp.tp.le.org="+lpTp.getLegalEntityOrganization()) ;
            log("registeredOrg="+registeredOrg) ;
            // Check setUp with org level exposure
            boolean exposure = orgFunc.isOrgLevelCreditExposure() ;
            orgFunc.setOrgLevelCreditExposure(true) ;
            creditAdminSvc.establishCreditRelationship(lpOrg, lpTp);
            orgFunc.setOrgLevelCreditExposure(exposure) ;
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTp) ;
            log("cclr="+cclr+",cclr.enabled="+cclr.isEnabled()+",status="+cclr.getStatus()) ;
            assertEquals("cclr is not null", cclr != null, true) ;
            assertEquals("cclr active ", cclr.isActive(), true) ;
            log("children rules="+cclr.getChildrenRules()) ;
            assertEquals("cclr children rules not empty", cclr.getChildrenRules().isEmpty(), false) ;

            // check the clr calc
            CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cclr, DAILY_SETTLEMENT_CLASSIFICATION) ;
            // The daily settlement child of the new relationship must carry the new default daily
            // calculator.
            assertEquals("clr calc should be new calc="+clr.getCreditUtilizationCalculator(), clr.getCreditUtilizationCalculator().isSameAs(newCalc), true);
            
            boolean sanityCheck = sanityCheck(lpOrg) ;
            assertEquals("sanityCheck on lpOrg="+sanityCheck, sanityCheck, true) ;
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        }
    }
    
    /** 
        Set a new org level currency and check all propagation has happened correctly. 
        
        1. Get existing currency and switch it between EUR and USD
        2. Create le and legal entity org and the corresponding trading parties
        3. Validate that the the new currency is seen in the le.
     */
    public void testSetDefaultLimitCurrency() {
        // Switches lpOrg's default limit currency between EUR and USD, checks the service and the
        // org function, then establishes credit with a newly created counterparty organization.
        // That new relationship's daily settlement rule must use the new currency. The finally
        // block puts USD back and reinitializes lpOrg whatever the outcome.
        try { 
            init(lpUser) ;
            
            // get existing
            Currency existingCcy = creditAdminSvc.getDefaultLimitCurrency(lpOrg);
            Currency eur = CurrencyFactory.getCurrency("EUR") ;
            Currency usd = CurrencyFactory.getCurrency("USD") ;
            Currency newCcy ;
            // EUR becomes USD; null or any other currency becomes EUR. For example, a GBP default
            // left by another test is switched to EUR.
            if ((existingCcy != null && existingCcy.isSameAs(eur))) {
                newCcy = usd ;
            } else {
                newCcy = eur ;
            }
            
            log("existing ccy="+existingCcy+",new ccy="+newCcy) ;
            // set new
            creditAdminSvc.setDefaultLimitCurrency(lpOrg, newCcy); 
            // get it and check
        
            Currency checkCcy = creditAdminSvc.getDefaultLimitCurrency(lpOrg);
            log("newly set ccy="+checkCcy+",new ccy="+newCcy) ;
            assertEquals("check newly set ccy="+checkCcy, checkCcy.isSameAs(newCcy), true);
            
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(lpOrg);
            assertEquals("check new default ccy="+orgFunc.getCreditLimitCurrency(), checkCcy.isSameAs(orgFunc.getCreditLimitCurrency()), true);

            // Create a new org.
            IdcTransaction tx = initTransaction(false);
            tx.getUOW().removeReadOnlyClass(LegalEntityC.class);
            tx.getUOW().removeReadOnlyClass(BusinessCenterC.class);
            tx.getUOW().removeReadOnlyClass(OrganizationC.class);
            tx.getUOW().removeReadOnlyClass(TradingPartyC.class);
            tx.getUOW().removeReadOnlyClass(NamespaceC.class);
            tx.getUOW().removeReadOnlyClass(CreditUtilizationC.class);
            Organization org1 = UserFactory.newOrganization() ;
            Organization registeredOrg = (Organization)org1.getRegisteredObject();
            Organization registeredLpOrg = (Organization)lpOrg.getRegisteredObject();

            registeredOrg.setShortName("NewOrg"+System.currentTimeMillis());
            registeredOrg.setLongName("LongName");
            Namespace ns = (Namespace)EntityFactory.newNamespace().getRegisteredObject();
            ns.setShortName("NewNs"+System.currentTimeMillis());
            ns.setDescription("FI");
            registeredOrg.setNamespace(ns);
            
            LegalEntity le = (LegalEntity)CounterpartyFactory.newLegalEntity().getRegisteredObject();
            le.setShortName("NewLEe"+System.currentTimeMillis());
            le.setNamespace(ns);
            le.setOrganization(registeredOrg);
            registeredOrg.getLegalEntities().add(le);
            registeredOrg.putCustomField("DirectFX_DefaultDealingEntity", le);
            
            BusinessCenter bs = (BusinessCenter)BusinessCenterFactory.newBusinessCenter().getRegisteredObject();
            bs.setShortName(le.getShortName());
            bs.setReportingCurrency(CurrencyFactory.getCurrency("USD")); 
            le.setBusinessCenter(bs);
             
            TradingParty orgTp = (TradingParty)CounterpartyFactory.newTradingParty().getRegisteredObject();
            LegalEntity registeredLpLe = (LegalEntity) lpLe.getRegisteredObject();
            orgTp.setLegalEntity(registeredLpLe);
            orgTp.setShortName(lpLe.getShortName());
            orgTp.setOrganization(registeredOrg);
            orgTp.setNamespace((Namespace)registeredOrg.getNamespace().getRegisteredObject());
            registeredOrg.getTradingParties().add(orgTp);
            
            TradingParty lpTp = (TradingParty)CounterpartyFactory.newTradingParty().getRegisteredObject();
            lpTp.setLegalEntity((LegalEntity)le.getRegisteredObject());
            lpTp.setShortName(le.getShortName());
            lpTp.setOrganization(registeredLpOrg);
            lpTp.setNamespace((Namespace)registeredLpOrg.getNamespace().getRegisteredObject());
            registeredLpOrg.getTradingParties().add(lpTp);
            commitTransaction(tx) ;
            
            log("le="+le);
            log("org="+org1);
            log("org.tp="+orgTp) ;
            log("lp.tp="+lpTp) ;
            log("lp.tp.le.org="+lpTp.getLegalEntityOrganization()) ;
            log("registeredOrg="+registeredOrg) ;
            // Check setUp with org level exposure
            boolean exposure = orgFunc.isOrgLevelCreditExposure() ;
            orgFunc.setOrgLevelCreditExposure(true) ;
            creditAdminSvc.establishCreditRelationship(lpOrg, lpTp);
            orgFunc.setOrgLevelCreditExposure(exposure) ;
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTp) ;
            log("cclr="+cclr+",cclr.enabled="+cclr.isEnabled()+",status="+cclr.getStatus()) ;
            assertEquals("cclr is not null", cclr != null, true) ;
            assertEquals("cclr active ", cclr.isActive(), true) ;
            log("children rules="+cclr.getChildrenRules()) ;
            assertEquals("cclr children rules not empty", cclr.getChildrenRules().isEmpty(), false) ;

            // check the clr currency
            CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cclr, DAILY_SETTLEMENT_CLASSIFICATION) ;
            // The daily settlement rule of the new relationship is expected to take the org
            // default currency set at the start of the test.
            assertEquals("clr ccy should be new ccy="+clr.getCurrency(), clr.getCurrency().isSameAs(newCcy), true);
            
            boolean sanityCheck = sanityCheck(lpOrg) ;
            assertEquals("sanityCheck on lpOrg="+sanityCheck, sanityCheck, true) ;
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        } finally {
            // Restoring USD and reinitializing runs even after a failure, so later tests that
            // compare limits against USD trade amounts see USD limits.
            creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD"));
            creditAdminSvc.reinitialize(lpOrg);
        }
    }
	    
    /**
     * Checks that CreditUtilC.getCounterpartyOrganizations reports the same number of
     * organizations as the distinct trading-party organizations across the rules of lpOrg's rule
     * set. The list must also be non-empty.
     */
    public void testQueryAllCounterpartyOrganizations() {
        try { 
            Collection<Organization> cptyOrgs = CreditUtilC.getCounterpartyOrganizations(lpOrg);
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(lpOrg) ;
            
            Set<Organization> tpOrgs = new HashSet<Organization>();
            Collection<Rule> rules = clrs.getRules() ;
            // Every rule in the rule set is cast to CounterpartyCreditLimitRule. A rule of another
            // type would throw ClassCastException and fail the test.
            for (Rule rule : rules) {
                CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)rule;
                // The HashSet removes duplicates, so an org-level rule and a trading-party rule
                // for the same counterparty organization count once.
                tpOrgs.add(cclr.getTradingPartyOrganization()) ;
            }
            log("cptyOrgs="+cptyOrgs+",tpOrgs="+tpOrgs);
            assertEquals("cptyrOrgs size="+cptyOrgs.size(), cptyOrgs.size() >0, true) ;
            assertEquals("tpOrgs and cptyOrgs size should be the same.", cptyOrgs.size(), tpOrgs.size());
            
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        }

    }
    
    /**
       Test that credit utilization events are removed
     */
    public void testReinitializeCreditProvider() {
        // Takes credit against fiOrg, confirms utilization events exist, and expects
        // reinitializing that single counterparty organization to remove them. It ends with
        // sanityCheck on lpOrg.
        try { 
            init(lpUser) ;
            
            double tradeAmt = 1000.d ;
            // Both classifications get a 1,000,000 limit with gross calculators first, so the 1000
            // trade is accepted and produces events.
            setCalcAndLimit(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 1000000) ;
            setCalcAndLimit(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 1000000);
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate) ;
            creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);
            
            Collection<CreditUtilizationEvent> cues = CreditUtilC.getCreditUtilizationEvents(lpOrg, fiOrg) ;
            log("cues.size="+cues.size());
            assertEquals("cues size should be greater than zero.", cues.size()>0, true) ;
            
            // reinitialize
            creditAdminSvc.reinitializeCreditCounterpartyOrganization(lpOrg, fiOrg);
            // Reads the events again after reinitialization; the assertion below accepts either
            // null or an empty collection.
            Collection<CreditUtilizationEvent> cuesAfter = CreditUtilC.getCreditUtilizationEvents(lpOrg, fiOrg) ;
            log("cuesAfter="+cuesAfter);
            assertEquals("cuesAfter either should be null or empty", cuesAfter == null || cuesAfter.isEmpty(), true);
            
            // sanity check
            boolean sanityCheck = sanityCheck(lpOrg) ;
            assertEquals("sanityCheck on lpOrg="+sanityCheck, sanityCheck, true) ;
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        }
    }
    
    /**
    Test that credit utilization events are removed in external tx
  */
 public void testReinitializeCreditProviderExternalTx() {
        // Same check as the previous test, but the reinitialization runs inside an outer
        // transaction started with initTransaction(true). Events are read only after that
        // transaction commits. Unlike the previous test, limits and calculators are not set first.
        try { 
            init(lpUser) ;
            
            double tradeAmt = 1000.d ;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate) ;
            creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);
            
            Collection<CreditUtilizationEvent> cues = CreditUtilC.getCreditUtilizationEvents(lpOrg, fiOrg) ;
            log("cues.size="+cues.size());
            assertEquals("cues size should be greater than zero.", cues.size()>0, true) ;
            
            // reinitialize
            IdcTransaction tx = initTransaction(true); // manage external tx
            // Runs within the outer transaction begun just above. Deletions made here are expected
            // to become visible only after the commit on the next line.
            creditAdminSvc.reinitializeCreditCounterpartyOrganization(lpOrg, fiOrg);
            commitTransaction(tx);
            Collection<CreditUtilizationEvent> cuesAfter = CreditUtilC.getCreditUtilizationEvents(lpOrg, fiOrg) ;
            log("cuesAfter="+cuesAfter);
            assertEquals("cuesAfter either should be null or empty", cuesAfter == null || cuesAfter.isEmpty(), true);
    
            // sanity check
            boolean sanityCheck = sanityCheck(lpOrg) ;
            assertEquals("sanityCheck on lpOrg="+sanityCheck, sanityCheck, true) ;
        } catch (Exception e) {
            log.error("testReinitializeCreditProviderExternalTx", e) ;
            fail() ;
        }
 }
    
    /**
     * Takes credit against both fiOrg and ddOrg, confirms both have events, and expects
     * reinitializing all of lpOrg to clear both event sets.
     */
    public void testReinitialize() {
        try { 
            init(lpUser) ;
            
            double tradeAmt = 1000.d ;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate) ;
            creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);

            Collection<CreditUtilizationEvent> cues = CreditUtilC.getCreditUtilizationEvents(lpOrg, fiOrg) ;
            log("cues.size for fiOrg="+cues.size());
            assertEquals("cues size after taking trade with FI should be greater than zero.", cues.size()>0, true) ;

            // The same trade object is reused for the ddOrg credit check, through lpTpForDd.
            creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);

            cues = CreditUtilC.getCreditUtilizationEvents(lpOrg, ddOrg) ;
            log("cues.size for ddOrg="+cues.size());
            assertEquals("cues size after taking trade with DD should be greater than zero.", cues.size()>0, true) ;

            // reinitialize
            creditAdminSvc.reinitialize(lpOrg);
            
            Collection<CreditUtilizationEvent> cuesAfter = CreditUtilC.getCreditUtilizationEvents(lpOrg, fiOrg) ;
            log("cuesAfter for FiOrg="+cuesAfter);
            assertEquals("cuesAfter for FiOrg either should be null or empty", cuesAfter == null || cuesAfter.isEmpty(), true);
            cuesAfter = CreditUtilC.getCreditUtilizationEvents(lpOrg, ddOrg) ;
            log("cuesAfter for DdOrg="+cuesAfter);
            assertEquals("cuesAfter for DdOrg either should be null or empty", cuesAfter == null || cuesAfter.isEmpty(), true);
            
            // sanity check
            boolean sanityCheck = sanityCheck(lpOrg) ;
            assertEquals("sanityCheck on lpOrg="+sanityCheck, sanityCheck, true) ;
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        }
    }
    
    /**
     * External-transaction version of testReinitialize. The whole-organization reinitialization
     * runs between initTransaction(true) and commitTransaction, and both counterparty event sets
     * are checked after commit.
     */
    public void testReinitializeExternalTx() {
        try { 
            init(lpUser) ;
            
            double tradeAmt = 1000.d ;
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForFi, bidRates[0], spotDate) ;
            creditMgr.takeCredit(trade, lpLe, fiOrg, lpTpForFi);
    
            Collection<CreditUtilizationEvent> cues = CreditUtilC.getCreditUtilizationEvents(lpOrg, fiOrg) ;
            log("cues.size for fiOrg="+cues.size());
            assertEquals("cues size after taking trade with FI should be greater than zero.", cues.size()>0, true) ;
    
            creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
    
            cues = CreditUtilC.getCreditUtilizationEvents(lpOrg, ddOrg) ;
            log("cues.size for ddOrg="+cues.size());
            assertEquals("cues size after taking trade with DD should be greater than zero.", cues.size()>0, true) ;
    
            // reinitialize in external tx
            IdcTransaction tx = initTransaction(true);
            creditAdminSvc.reinitialize(lpOrg);
            commitTransaction(tx);
            Collection<CreditUtilizationEvent> cuesAfter = CreditUtilC.getCreditUtilizationEvents(lpOrg, fiOrg) ;
            log("cuesAfter for FiOrg="+cuesAfter);
            assertEquals("cuesAfter for FiOrg either should be null or empty", cuesAfter == null || cuesAfter.isEmpty(), true);
            cuesAfter = CreditUtilC.getCreditUtilizationEvents(lpOrg, ddOrg) ;
            log("cuesAfter for DdOrg="+cuesAfter);
            assertEquals("cuesAfter for DdOrg either should be null or empty", cuesAfter == null || cuesAfter.isEmpty(), true);
            
            // sanity check
            boolean sanityCheck = sanityCheck(lpOrg) ;
            assertEquals("sanityCheck on lpOrg="+sanityCheck, sanityCheck, true) ;
            
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        }
    }

	
    /**
     * Flips the rejection email flag and sets a unique sender address for lpOrg. It then re-reads
     * the org function from a new session to check that both values were stored, not just changed
     * in memory.
     */
    public void testSetRejectionEmailConfig() { 
        try { 
            init(lpUser) ;
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(lpOrg) ;
            boolean isEnable = orgFunc.isEnableRejectionEmail();
            // The millisecond value makes the address differ on every run, so the equality check
            // below cannot pass on a value left by an earlier run.
            String emailId = "support"+System.currentTimeMillis()+"@mail.example" ;

            creditAdminSvc.setEnableRejectionEmail(lpOrg, !isEnable);
            creditAdminSvc.setSenderEmailAddress(lpOrg, emailId);
            
            // check
            Session session = PersistenceFactory.newSession() ;
            // Refreshing through a new session replaces the cached state with the stored row, so
            // the assertions check what was persisted.
            orgFunc = (CreditLimitOrgFunction)session.refreshObject(orgFunc);
            
            assertEquals("sender email address is="+orgFunc.getSenderEmailAddress(), orgFunc.getSenderEmailAddress(), emailId) ;
            assertEquals("enable rejection email is="+orgFunc.isEnableRejectionEmail(), orgFunc.isEnableRejectionEmail(), !isEnable) ;
            
        } catch (Exception e) {
            e.printStackTrace() ;
            fail() ;
        }
     }
     
	    
	/*
	  Do a takeCredit, then remove the daily calculator and verify that the daily utilization is reset to zero.
	 */
     public void testResetCreditUtitilizationOnNoCreditUtilizationCalc () {
         // Takes credit under daily settlement and gross aggregate calculators, then sets the
         // daily calculator to null. The daily utilizations behind the trade's events must then
         // show zero used and zero reserved amounts. The finally block restores both calculators
         // and limits.
         try { 
             init(lpUser) ;
         
             // explicitly remove existing events
             removeExistingCreditUtilizationEvents(lpOrg);
             
             // set up calculators and limits
             setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000.d) ;
             setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.d) ;
             
             double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION) ;
             log("Credit limit before first bid trade take Credit : " + limit0);
             
             double tradeAmt = 1000.d ;
             Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0], spotDate);
             CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
             double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION) ;
             log("Credit limit after first bid trade take Credit : " + limit1+" success : " +cwm.getStatus());
             // The exact drop check runs only when lpOrg's limit currency is USD. Other currencies
             // would change the drop through conversion.
             if (CreditUtilC.getLimitCurrency(lpOrg).isSameAs(CurrencyFactory.getCurrency("USD"))) {
                 assertEquals("before limit=" + limit0 +  ",limitAfter=" + limit1, true, Math.abs(limit0-limit1-tradeAmt)<1e-5) ;
             }

             // validate events.
             validateCreditUtilizationEvents(cwm) ;
             
             // sleep
             sleepFor(5000) ;
                          
             // now set to null
             setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, null, 10000d) ;
             
             // Only events whose utilization belongs to a DailyCreditLimitRule are checked. Gross
             // notional utilizations keep their calculator and are not expected to reset.
             Collection<CreditUtilizationEvent> cues = cwm.getCreditUtilizationEvents();
             for (CreditUtilizationEvent cue : cues) {
                 CreditUtilization cu = cue.getCreditUtilization();
                 if (cu.getCreditLimitRule() instanceof DailyCreditLimitRule) {
                     // The utilization is refreshed from a new session so the assertion reads
                     // stored amounts after the calculator removal, not the values held since
                     // takeCredit.
                     PersistenceFactory.newSession().refreshObject(cu);
                     log(" cu used amount="+cu.getUsedAmount()+",cu.reserveAmt="+cu.getReservedAmount()+",cu="+cu);
                     assertEquals("cu.usedAmt="+cu.getUsedAmount(), true, Math.abs(cu.getUsedAmount()-0.d)<1e-5);
                     assertEquals("cu.reserveAmt="+cu.getReservedAmount(), true, Math.abs(cu.getReservedAmount()-0.d)<1e-5);
                 }
             }
                    
             
         } catch (Exception e) {
             e.printStackTrace() ;
             fail() ;
         } finally {
             // restore
             setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, DAILY_SETTLEMENT_LIMIT_CALCULATOR, 10000.d) ;
             setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10000.d) ;
             
         }
     }

     
     /**
      * Sets both default calculators to null and the default currency to GBP, then reinitializes.
      * It checks that an existing relationship (lpTpForFi) has no aggregate calculator and a GBP
      * limit currency. It then sets gross calculators and USD, reinitializes again, and checks
      * that all three values carry over.
      */
     public void testDefaultCreditUtilizationCalculatorAndCurrencyOnReinitialize () {
         try {
             init(lpUser);
             
             creditAdminSvc.setDefaultAggregateNettingMethodology(lpOrg, null) ;
             creditAdminSvc.setDefaultDailyNettingMethodology(lpOrg, null) ;
             creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("GBP")) ;
             
             // Reinitialization is what pushes the new defaults onto existing relationships.
             // Without it, the getters below would still return the old values.
             creditAdminSvc.reinitialize(lpOrg);

             
             CreditUtilizationCalculator aggregateNettingCalc = creditAdminSvc.getNettingMethodology(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION);
             CreditUtilizationCalculator dailyNettingCalc = creditAdminSvc.getNettingMethodology(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION);
             Currency limitCcy = creditAdminSvc.getCreditLimitCurrency(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION) ;
             log("aggregateNettingCalc="+aggregateNettingCalc+",dailyNettingCalc="+dailyNettingCalc+",limitCcy="+limitCcy) ;
             // Only the aggregate calculator is asserted null here; the daily calculator read on
             // the line above is logged but not checked in this half.
             assertEquals("aggregateNettingCalc should be null.", aggregateNettingCalc, null) ;
             assertEquals("limitCcy should not be null.", CurrencyFactory.getCurrency("GBP").isSameAs(limitCcy), true) ;
             boolean sanityCheck = sanityCheck(lpOrg) ;
             assertEquals("sanityCheck on lpOrg="+sanityCheck, sanityCheck, true) ;
             
             creditAdminSvc.setDefaultAggregateNettingMethodology(lpOrg, GROSS_AGGREGATE_LIMIT_CALCULATOR) ;
             creditAdminSvc.setDefaultDailyNettingMethodology(lpOrg, GROSS_DAILY_LIMIT_CALCULATOR) ;
             creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD")) ;

             creditAdminSvc.reinitialize(lpOrg);
             
             CreditUtilizationCalculator aggregateNettingCalc1 = creditAdminSvc.getNettingMethodology(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION);
             CreditUtilizationCalculator dailyNettingCalc1 = creditAdminSvc.getNettingMethodology(lpOrg, lpTpForFi, DAILY_SETTLEMENT_CLASSIFICATION);
             Currency limitCcy1 = creditAdminSvc.getCreditLimitCurrency(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION) ;
             log("aggregateNettingCalc1="+aggregateNettingCalc1+",dailyNettingCalc1="+dailyNettingCalc1+",limitCcy1="+limitCcy1) ;
             assertEquals("aggregateNettingCalc1 should not be null.", GROSS_AGGREGATE_LIMIT_CALCULATOR.isSameAs(aggregateNettingCalc1), true) ;
             assertEquals("dailyNettingCalc should not be null.", GROSS_DAILY_LIMIT_CALCULATOR.isSameAs(dailyNettingCalc1), true) ;
             assertEquals("limitCcy should not be null.", CurrencyFactory.getCurrency("USD").isSameAs(limitCcy1), true) ;
             boolean sanityCheck1 = sanityCheck(lpOrg) ;
             assertEquals("sanityCheck1 on lpOrg="+sanityCheck1, sanityCheck1, true) ;
         } catch (Exception e) {
             e.printStackTrace() ;
             fail() ;
         } finally {
             // Ends with USD and a reinitialization even if an assertion failed, so GBP does not
             // leak into later tests.
             creditAdminSvc.setDefaultLimitCurrency(lpOrg, CurrencyFactory.getCurrency("USD")) ;
             creditAdminSvc.reinitialize(lpOrg);
         }
     }
     
     /**
      * The test validates that the rules can be activated/inactivated depending on the parameters
      * and validation.
      */
     public void testCreditRuleActivation(){
         // Walks the counterparty rule for lpTpForFi through activation states, with the status
         // char checked after each step. It first establishes at legal entity level, removes the
         // relationship, forces active, and disables credit then forces inactive. It then repeats
         // under org-level exposure, where removing the relationship leaves the rule active. The
         // finally block re-establishes, returns to legal entity level and re-enables credit.
         try{
             init(lpUser) ;
             
             /** New credit relationship, le exposure level->rule should be active */
             creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi) ;
             creditAdminSvc.setLegalEntityExposureLevel(lpOrg, fiOrg) ;
             CounterpartyCreditLimitRule leCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi) ; 
             // The assertion messages pair 'A' with active and 'P' with inactive; these are the
             // only two status values this test checks.
             assertEquals("The status should be active", leCclr.getStatus(), 'A') ;
             
             /** Remove existing credit relationship, le exposure level->rule should be inactive */
             creditAdminSvc.removeCreditRelationship(lpOrg, lpTpForFi) ;
             // The same leCclr instance is read after removal, so the test relies on the service
             // updating that object's status in place.
             assertEquals("The status should be inactive", leCclr.getStatus(), 'P') ;
             
             /** Set leCclr as active forcibly */
             Collection<CounterpartyCreditLimitRule> cclrs = new ArrayList<CounterpartyCreditLimitRule>();
             cclrs.add(leCclr);
             // Forcing the status through setCounterpartyCreditLimitRulesActive must succeed here
             // even though the relationship was removed just before.
             creditAdminSvc.setCounterpartyCreditLimitRulesActive(cclrs, 'A');
             assertEquals("The status should be active", leCclr.getStatus(), 'A') ;
             
             /** Disable credit enabling, forcibly set leCclr as inactive -> rule should be inactive */
             creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, false);
             // Credit is disabled first, so inactivating the rule is expected to succeed.
             creditAdminSvc.setCounterpartyCreditLimitRulesActive(cclrs, 'P');
             assertEquals("The status should be inactive", leCclr.getStatus(), 'P') ;
             
             /** change of credit set up org level exposure, set orgCclr as active explicitly -> rule should be active */  
             creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi) ;
             // Re-establishing and moving to org level makes the org-level rule the active one,
             // which the following checks use.
             creditAdminSvc.setOrganizationExposureLevel(lpOrg, fiOrg);
             CounterpartyCreditLimitRule orgCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi) ; 
             assertEquals("The status should be active", orgCclr.getStatus(), 'A');
             creditAdminSvc.removeCreditRelationship(lpOrg, lpTpForFi) ;
             /** Even if credit relationship is removed, the rule for org level stays active as credit relationship is not the governing factor 
              *  when rule is org level.
              */
             assertEquals("The status should still be active", orgCclr.getStatus(), 'A') ;
             cclrs = new ArrayList<CounterpartyCreditLimitRule>();
             cclrs.add(orgCclr) ;
             creditAdminSvc.setCounterpartyCreditLimitRulesActive(cclrs, 'A') ;
             assertEquals("The status should be active", orgCclr.getStatus(), 'A');
         } catch (Exception ex) {
             ex.printStackTrace();
             fail();
         } finally {
             // Restores the legal-entity-level, enabled relationship whatever happened above,
             // since other tests use lpTpForFi with that setup.
             creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi) ;
             creditAdminSvc.setLegalEntityExposureLevel(lpOrg, fiOrg) ;
             creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, true);
         }
     } 
     
     /** This test is to validate that even if the rule is set to inactive 
      * through calls to creditAdminService.setCounterpartyCreditLimitRulesActive()
      * the inactivation will fail in case of any validation error.
      */
     public void testCreditRuleInactivationValidation() {
         // Checks when setCounterpartyCreditLimitRulesActive accepts or refuses a status change
         // for a legal-entity-level rule. While the relationship exists and the trading party is
         // active, inactivation is refused and the status stays 'A'. After removal with the party
         // set to 'P', inactivation goes through. An empty collection changes nothing. A disabled
         // counterparty can be inactivated again.
         try{
             init(lpUser) ;
             
             /** New credit relationship, le exposure level->rule should be active */
             creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi) ;
             // The status is set directly on the shared fixture trading party, not through the
             // service. The finally block puts it back to 'A'.
             lpTpForFi.setStatus('A');
             creditAdminSvc.setLegalEntityExposureLevel(lpOrg, fiOrg);
             CounterpartyCreditLimitRule leCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi);
             assertEquals("The status should be active", leCclr.getStatus(), 'A');
             
             Collection<CounterpartyCreditLimitRule> cclrs = new ArrayList<CounterpartyCreditLimitRule>();
             cclrs.add(leCclr) ;
             
             /** Test for Le Level exposure level: cclr is already active, inactivate it */
             creditAdminSvc.setCounterpartyCreditLimitRulesActive(cclrs, 'P');
             // Inactivation is expected to be refused while the relationship exists and the
             // trading party is active, so the status stays 'A'.
             assertEquals("Due to validation failure the status should not change", leCclr.getStatus(), 'A');
             
             /** Test for Le Level exposure level: Cpty has no credit relationship, inactivate it */
             creditAdminSvc.removeCreditRelationship(lpOrg, lpTpForFi);
             lpTpForFi.setStatus('P');
             cclrs = new ArrayList<CounterpartyCreditLimitRule>();
             cclrs.add(leCclr) ;
             creditAdminSvc.setCounterpartyCreditLimitRulesActive(cclrs, 'P');
             assertEquals("The validation should succeed and the status should be inactive", leCclr.getStatus(), 'P');
             
             /** Test for Le Level exposure level: cclr is inactive, trying to activate using empty collection */
             cclrs = new ArrayList<CounterpartyCreditLimitRule>();
             // Passing an empty collection must leave every rule untouched; leCclr keeps the 'P'
             // set just before.
             creditAdminSvc.setCounterpartyCreditLimitRulesActive(cclrs, 'A');
             assertEquals("For the empty collection the status should remain inactive", leCclr.getStatus(), 'P');
             
             /** Test for Le Level exposure level: cclr is inactive, try to activate */
             cclrs = new ArrayList<CounterpartyCreditLimitRule>();
             cclrs.add(leCclr) ;
             creditAdminSvc.setCounterpartyCreditLimitRulesActive(cclrs, 'A');
             assertEquals("The status should change to active for non-empty collection", leCclr.getStatus(), 'A');
             
             /** Test for Le Level exposure level: Cpty has credit relationship, Cpty is active */
             creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi) ;
             lpTpForFi.setStatus('A');
             creditAdminSvc.setCounterpartyCreditLimitRulesActive(cclrs, 'A');
             assertEquals("The status should change to active for non-empty collection", leCclr.getStatus(), 'A');
             
             /** Test for Le Level exposure level: Cpty is disabled */
             creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, false);
             // With credit disabled for the counterparty, inactivation is expected to go through
             // and the status becomes 'P'.
             creditAdminSvc.setCounterpartyCreditLimitRulesActive(cclrs, 'P');
             assertEquals("The status should change to active for non-empty collection", leCclr.getStatus(), 'P');
         } catch (Exception ex) {
             ex.printStackTrace();
             fail();
         } finally {
             lpTpForFi.setStatus('A');
             creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi);
             creditAdminSvc.setLegalEntityExposureLevel(lpOrg, fiOrg);
             creditAdminSvc.setCreditEnabled(lpOrg, lpTpForFi, true);
         }
     }
     
     /**
      * <p>The test checks how a counterparty of org exposure level leaves the orgCclr as active
      * when the credit relationship has been removed.
      */
     public void testRemoveCreditRelationshipOnOrgLevelExposure() {
         // Under org-level exposure, removing the relationship with lpTpForFi must leave the
         // active rule both active and org level. The test then returns to legal entity level,
         // re-establishes, and runs CreditUtilC.sanityCheck for the lpOrg and fiOrg pair.
         try{
             init(lpUser) ;
            
             creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi);
             creditAdminSvc.setOrganizationExposureLevel(lpOrg, fiOrg);
             CounterpartyCreditLimitRule orgCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi);
             log("orgCclr="+orgCclr);
             assertEquals("orgCclr should be active and at org level", orgCclr.isActive() && orgCclr.isOrgLevel(), true);
                
             creditAdminSvc.removeCreditRelationship(lpOrg, lpTpForFi);
             CounterpartyCreditLimitRule orgCclr1 = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi);
             log("orgCclr1="+orgCclr1);
             assertEquals("orgCclr1 should be active and at org level", orgCclr1.isActive() && orgCclr1.isOrgLevel(), true);
                
             creditAdminSvc.setLegalEntityExposureLevel(lpOrg, fiOrg);
             creditAdminSvc.establishCreditRelationship(lpOrg, lpTpForFi);
                
             // Uses the pairwise sanity check for lpOrg against fiOrg rather than the
             // organization-wide sanityCheck helper used elsewhere.
             final boolean sanityCheck = CreditUtilC.sanityCheck(lpOrg, fiOrg, true) ;
             log("sanityCheck=" + sanityCheck);
             assertEquals("sanityCheck should be true", sanityCheck, true);
         } catch (Exception ex) {
             ex.printStackTrace();
             fail();
         }
     }
    
    /**
     * Switches lpOrg's default margin template between the templates named SACCyMargin and
     * NACCyMargin. It reads the value back through the service and from the refreshed rule set,
     * and clears the default in finally.
     */
    public void testSetOrgLevelMarginTemplate(){
        try {
            init(lpUser) ;
            MarginTemplate existingMarginTemplate = creditAdminSvc.getDefaultMarginTemplate(lpOrg) ;
            MarginTemplate newMarginTemplate ;
            // SACCyMargin becomes NACCyMargin; null or any other template becomes SACCyMargin, so
            // the new value differs from the current one.
            if (existingMarginTemplate != null && existingMarginTemplate.getShortName().equals("SACCyMargin")) {
                newMarginTemplate = getMarginTemplate("NACCyMargin") ;
            } else {
                newMarginTemplate = getMarginTemplate("SACCyMargin") ;
            }
            
            creditAdminSvc.setDefaultMarginTemplate(lpOrg, newMarginTemplate);
            // Uses reference equality, so the service must return the same template instance that
            // was passed in.
            assertEquals("check credit admin service getDefaultMarginTemplate", newMarginTemplate == creditAdminSvc.getDefaultMarginTemplate(lpOrg), true) ;
            
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(lpOrg);
            PersistenceFactory.newSession().refreshObject(clrs) ;
            
            log("clrs.getMarginTemplate="+clrs.getMarginTemplate()+",newMarginTemplate="+newMarginTemplate) ;
            // The refreshed rule set may hold a different instance, so either identity or equals
            // is accepted.
            assertEquals("credit limit rule set value should be same. clrs.getMarginTemplate="+clrs.getMarginTemplate()+ ",newMarginTemplate="+newMarginTemplate, 
                    newMarginTemplate == clrs.getMarginTemplate() || newMarginTemplate.equals(clrs.getMarginTemplate()), true);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        } finally {
            creditAdminSvc.setDefaultMarginTemplate(lpOrg, null);
        }
    }
    
    /**
     * Changes lpOrg's default leverage factor and checks it through the service and through the
     * refreshed rule set. No restoring finally block follows, so the new value stays in place
     * after the test.
     */
    public void testSetOrgLevelLeverageFactor(){
        try {
            init(lpUser) ;
            Double existingLeverageFactor = creditAdminSvc.getDefaultLeverageFactor(lpOrg) ;
            Double newLeverageFactor ;
            if (existingLeverageFactor != null && !existingLeverageFactor.equals(1d)) {
                // An existing factor other than 1 moves by 10 in a random direction. For example,
                // 50 becomes 60 or 40, while null or 1 becomes 100.
                newLeverageFactor = existingLeverageFactor + (Math.random()>0.5?10:-10) ;
            } else {
                newLeverageFactor = 100d ;
            }
            
            creditAdminSvc.setDefaultLeverageFactor(lpOrg, newLeverageFactor);
            assertEquals("check credit admin service getDefaultLeverageFactor", newLeverageFactor == creditAdminSvc.getDefaultLeverageFactor(lpOrg), true) ;
            
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(lpOrg);
            PersistenceFactory.newSession().refreshObject(clrs) ;
            
            log("clrs.getLeverageFactor="+clrs.getLeverageFactor()+",newLeverageFactor="+newLeverageFactor) ;
            assertEquals("credit limit rule set value should be same. clrs.getLeverageFactor="+clrs.getLeverageFactor()+ ",newLeverageFactor="+newLeverageFactor, 
                    clrs.getLeverageFactor().equals(newLeverageFactor), true);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        }
    }
    
    /**
     * Flips lpOrg's default apply-P&L flag and checks it through the service and through the
     * refreshed rule set.
     */
    public void testSetOrgLevelApplyPandL(){
        try {
            init(lpUser) ;
            Boolean existingApplyPandL = creditAdminSvc.isDefaultApplyPandL(lpOrg) ;
            Boolean newApplyPandL ;
            // A null flag is treated as unset and becomes true; otherwise the flag is negated, so
            // the new value differs from the stored one.
            if (existingApplyPandL == null) {
                newApplyPandL = true ;
            } else {
                newApplyPandL = !existingApplyPandL;
            }
            
            creditAdminSvc.setDefaultApplyPandL(lpOrg, newApplyPandL);
            assertEquals("check credit admin service getDefaultApplyPandL", newApplyPandL == creditAdminSvc.isDefaultApplyPandL(lpOrg), true) ;
            
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(lpOrg);
            PersistenceFactory.newSession().refreshObject(clrs) ;
            
            log("clrs.existingApplyPandL="+existingApplyPandL+",newApplyPandL="+newApplyPandL) ;
            assertEquals("credit limit rule set value should be same. clrs.applyPandL="+clrs.isApplyPandL()+ ",newApplyPandL="+newApplyPandL, 
                    clrs.isApplyPandL().equals(newApplyPandL), true);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        }
    }
    
    /**
     * Same flip-and-verify pattern for the default ignore-current-date-positions flag. Null
     * becomes true and other values are negated.
     */
    public void testSetOrgLevelIgnoreCurrDatePositions(){
        try {
            init(lpUser) ;
            Boolean existingIgnoreCurrDatePositions = creditAdminSvc.isDefaultIgnoreCurrDatePositions(lpOrg) ;
            Boolean newIgnoreCurrDatePositions ;
            if (existingIgnoreCurrDatePositions == null) {
                newIgnoreCurrDatePositions = true ;
            } else {
                newIgnoreCurrDatePositions = !existingIgnoreCurrDatePositions;
            }
            
            creditAdminSvc.setDefaultIgnoreCurrDatePositions(lpOrg, newIgnoreCurrDatePositions);
            assertEquals("check credit admin service getDefaultIgnoreCurrDatePositions", newIgnoreCurrDatePositions == creditAdminSvc.isDefaultIgnoreCurrDatePositions(lpOrg), true) ;
            
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(lpOrg);
            PersistenceFactory.newSession().refreshObject(clrs) ;
            
            log("clrs.existingIgnoreCurrDatePositions="+existingIgnoreCurrDatePositions+",newIgnoreCurrDatePositions="+newIgnoreCurrDatePositions) ;
            assertEquals("credit limit rule set value should be same. clrs.ignoreCurrentDatePositions="+clrs.ignoreCurrentDatePositions()+ ",newIgnoreCurrDatePositions="+newIgnoreCurrDatePositions, 
                    clrs.ignoreCurrentDatePositions().equals(newIgnoreCurrDatePositions), true);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        }
    }
    
    /**
     * Trading-party-level margin template version. It toggles the template on lpTpForDd's gross
     * notional rule, reads it back through the service and from the refreshed gross notional child
     * rule, and clears it in finally.
     */
    public void testSetCptyLevelMarginTemplate(){
        try {
            init(lpUser) ;
            MarginTemplate existingMarginTemplate = creditAdminSvc.getMarginTemplate(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION) ;
            MarginTemplate newMarginTemplate ;
            if (existingMarginTemplate != null && existingMarginTemplate.getShortName().equals("SACCyMargin")) {
                newMarginTemplate = getMarginTemplate("NACCyMargin") ;
            } else {
                newMarginTemplate = getMarginTemplate("SACCyMargin") ;
            }
            
            creditAdminSvc.setMarginTemplate(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, newMarginTemplate);
            assertEquals("check credit admin service getMarginTemplate", newMarginTemplate == creditAdminSvc.getMarginTemplate(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION), true) ;
            
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd) ; 
            // The check reads the gross notional child of the active counterparty rule, the same
            // rule the service updated.
            CreditLimitRule sclr = CreditUtilC.getCreditLimitRule(cclr, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION) ;
            PersistenceFactory.newSession().refreshObject(sclr) ;
            
            log("clr.getMarginTemplate="+sclr.getMarginTemplate()+",newMarginTemplate="+newMarginTemplate) ;
            assertEquals("credit limit rule set value should be same. clr.getMarginTemplate="+sclr.getMarginTemplate()+ ",newMarginTemplate="+newMarginTemplate, 
                    newMarginTemplate == sclr.getMarginTemplate() || sclr.getMarginTemplate().equals(newMarginTemplate), true);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        } finally {
            creditAdminSvc.setMarginTemplate(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, null);
        }
    }
    
    /**
     * Trading-party-level leverage factor on lpTpForDd's gross notional rule, with the same ±10 or
     * 100 choice as the org-level test. The finally block sets the factor to 1.
     */
    public void testSetCptyLevelLeverageFactor(){
        try {
            init(lpUser) ;
            Double existingLeverageFactor = creditAdminSvc.getLeverageFactor(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION) ;
            Double newLeverageFactor ;
            if (existingLeverageFactor != null && !existingLeverageFactor.equals(1d)) {
                newLeverageFactor = existingLeverageFactor + (Math.random()>0.5?10:-10) ;
            } else {
                newLeverageFactor = 100d ;
            }
            
            creditAdminSvc.setLeverageFactor(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, newLeverageFactor) ;
            assertEquals("check credit admin service getLeverageFactor", newLeverageFactor == creditAdminSvc.getLeverageFactor(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION), true) ;
            
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd) ;
            CreditLimitRule sclr = CreditUtilC.getCreditLimitRule(cclr, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION);
            PersistenceFactory.newSession().refreshObject(sclr) ;
            
            log("clrs.getLeverageFactor="+sclr.getLeverageFactor()+",newLeverageFactor="+newLeverageFactor) ;
            assertEquals("credit limit rule set value should be same. clrs.getLeverageFactor="+sclr.getLeverageFactor()+ ",newLeverageFactor="+newLeverageFactor, 
                    sclr.getLeverageFactor().equals(newLeverageFactor), true);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        } finally {
            creditAdminSvc.setLeverageFactor(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, 1d) ;
        }
    }
    
    /**
     * Flips apply-P&L on lpTpForDd's gross notional rule and checks both the service getter and
     * the refreshed child rule.
     */
    public void testSetCptyLevelApplyPandL(){
        try {
            init(lpUser) ;
            Boolean existingApplyPandL = creditAdminSvc.isApplyPandL(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION) ;
            Boolean newApplyPandL ;
            if (existingApplyPandL == null) {
                newApplyPandL = true ;
            } else {
                newApplyPandL = !existingApplyPandL;
            }
            
            creditAdminSvc.setApplyPandL(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, newApplyPandL);
            assertEquals("check credit admin service getApplyPandL", newApplyPandL == creditAdminSvc.isApplyPandL(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION), true) ;
            
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd) ;
            CreditLimitRule sclr = CreditUtilC.getCreditLimitRule(cclr, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION);
            PersistenceFactory.newSession().refreshObject(sclr) ;
            
            log("clrs.existingApplyPandL="+existingApplyPandL+",newApplyPandL="+newApplyPandL) ;
            assertEquals("credit limit rule set value should be same. clrs.applyPandL="+sclr.isApplyPandL()+ ",newApplyPandL="+newApplyPandL, 
                    sclr.isApplyPandL().equals(newApplyPandL), true);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        }
    }
    
    /**
     * Flips ignore-current-date-positions on lpTpForDd's gross notional rule and checks the
     * service and the refreshed child rule.
     */
    public void testSetCptyLevelIgnoreCurrDatePositions(){
        try {
            init(lpUser) ;
            Boolean existingIgnoreCurrDatePositions = creditAdminSvc.isIgnoreCurrDatePositions(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION) ;
            Boolean newIgnoreCurrDatePositions ;
            if (existingIgnoreCurrDatePositions == null) {
                newIgnoreCurrDatePositions = true ;
            } else {
                newIgnoreCurrDatePositions = !existingIgnoreCurrDatePositions;
            }
            
            creditAdminSvc.setIgnoreCurrDatePositions(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, newIgnoreCurrDatePositions);
            assertEquals("check credit admin service getIgnoreCurrDatePositions", newIgnoreCurrDatePositions == creditAdminSvc.isIgnoreCurrDatePositions(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION), true) ;
            
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd) ;
            CreditLimitRule sclr = CreditUtilC.getCreditLimitRule(cclr, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION);
            PersistenceFactory.newSession().refreshObject(sclr) ;
            
            log("clrs.existingIgnoreCurrDatePositions="+existingIgnoreCurrDatePositions+",newIgnoreCurrDatePositions="+newIgnoreCurrDatePositions) ;
            assertEquals("credit limit rule set value should be same. clrs.IgnoreCurrDatePositions="+sclr.ignoreCurrentDatePositions()+ ",newIgnoreCurrDatePositions="+newIgnoreCurrDatePositions, 
                    sclr.ignoreCurrentDatePositions().equals(newIgnoreCurrDatePositions), true);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        }
    }
    
    /**
     * Sets lpOrg's default maximum tenor, confirms it through the service and the refreshed rule
     * set using compareTo, and clears it in finally.
     */
    public void testSetOrgLevelMaximumTenor(){
        try {
            init(lpUser) ;
            Tenor existingMaximumTenor = creditAdminSvc.getDefaultMaximumTenor(lpOrg) ;
            Tenor newMaximumTenor ;
            // With no maximum tenor a 5D tenor is used. Otherwise the existing date period is
            // extended by the period built from (0, 0, 5), which the local name calls five days,
            // so the result differs from the stored value.
            if (existingMaximumTenor == null) {
                newMaximumTenor = new Tenor("5D") ;
            } else {
                DatePeriod datePeriodFor5D =  DateTimeFactory.newDatePeriod(0, 0, 5);
                newMaximumTenor = new Tenor(existingMaximumTenor.getDatePeriod().add(datePeriodFor5D));
            }
            
            creditAdminSvc.setDefaultMaximumTenor(lpOrg, newMaximumTenor);
            // Tenors are compared with compareTo rather than equals; a result of 0 is the pass
            // condition.
            assertEquals("check credit admin service getDefaultMaximumTenor", newMaximumTenor.compareTo(creditAdminSvc.getDefaultMaximumTenor(lpOrg)), 0) ;
            
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(lpOrg);
            PersistenceFactory.newSession().refreshObject(clrs) ;
            
            log("clrs.getMaximumTenor="+clrs.getMaximumTenor()+",newMaximumTenor="+newMaximumTenor) ;
            assertEquals("credit limit rule set value should be same. clrs.getMaximumTenor="+clrs.getMaximumTenor()+ ",newMaximumTenor="+newMaximumTenor, 
                    clrs.getMaximumTenor().compareTo(newMaximumTenor), 0);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        } finally {
            creditAdminSvc.setDefaultMaximumTenor(lpOrg, null);
        }
    }
    
    /**
     * Trading-party-level maximum tenor: the value is set on the counterparty rule for lpTpForDd,
     * checked there after a refresh, and cleared in finally.
     */
    public void testSetCptyLevelMaximumTenor(){
        try {
            init(lpUser) ;
            Tenor existingMaximumTenor = creditAdminSvc.getMaximumTenor(lpOrg, lpTpForDd) ;
            Tenor newMaximumTenor ;
            if (existingMaximumTenor == null) {
                newMaximumTenor = new Tenor("5D") ;
            } else {
                DatePeriod datePeriodFor5D =  DateTimeFactory.newDatePeriod(0, 0, 5);
                newMaximumTenor = new Tenor(existingMaximumTenor.getDatePeriod().add(datePeriodFor5D));
            }
            
            creditAdminSvc.setMaximumTenor(lpOrg, lpTpForDd, newMaximumTenor) ;
            assertEquals("check credit admin service getMaximumTenor", newMaximumTenor.compareTo(creditAdminSvc.getMaximumTenor(lpOrg, lpTpForDd)), 0) ;
            
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd) ;
            PersistenceFactory.newSession().refreshObject(cclr) ;
            
            log("cclr.getMaximumTenor="+cclr.getMaximumTenor()+",newMaximumTenor="+newMaximumTenor) ;
            assertEquals("cpty credit limit rule value should be same. cclr.getMaximumTenor="+cclr.getMaximumTenor()+ ",newMaximumTenor="+newMaximumTenor, 
                    cclr.getMaximumTenor().compareTo(newMaximumTenor), 0);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        } finally {
            creditAdminSvc.setMaximumTenor(lpOrg, lpTpForDd, null) ;
        }
    }
    
    /**
     * Same as the org-level maximum tenor test, applied to the default minimum tenor.
     */
    public void testSetOrgLevelMinimumTenor(){
        try {
            init(lpUser) ;
            Tenor existingMinimumTenor = creditAdminSvc.getDefaultMinimumTenor(lpOrg) ;
            Tenor newMinimumTenor ;
            if (existingMinimumTenor == null) {
                newMinimumTenor = new Tenor("5D") ;
            } else {
                DatePeriod datePeriodFor5D =  DateTimeFactory.newDatePeriod(0, 0, 5);
                newMinimumTenor = new Tenor(existingMinimumTenor.getDatePeriod().add(datePeriodFor5D));
            }
            
            creditAdminSvc.setDefaultMinimumTenor(lpOrg, newMinimumTenor);
            assertEquals("check credit admin service getDefaultMinimumTenor", newMinimumTenor.compareTo(creditAdminSvc.getDefaultMinimumTenor(lpOrg)), 0) ;
            
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(lpOrg);
            PersistenceFactory.newSession().refreshObject(clrs) ;
            
            log("clrs.getMinimumTenor="+clrs.getMinimumTenor()+",newMinimumTenor="+newMinimumTenor) ;
            assertEquals("credit limit rule set value should be same. clrs.getMinimumTenor="+clrs.getMinimumTenor()+ ",newMinimumTenor="+newMinimumTenor, 
                    clrs.getMinimumTenor().compareTo(newMinimumTenor), 0);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        } finally {
            creditAdminSvc.setDefaultMinimumTenor(lpOrg, null) ;
        }
    }
    
    /**
     * Trading-party-level minimum tenor, stored on the active counterparty rule for lpTpForDd and
     * cleared in finally.
     */
    public void testSetCptyLevelMinimumTenor(){
        try {
            init(lpUser) ;
            Tenor existingMinimumTenor = creditAdminSvc.getMinimumTenor(lpOrg, lpTpForDd) ;
            Tenor newMinimumTenor ;
            if (existingMinimumTenor == null) {
                newMinimumTenor = new Tenor("5D") ;
            } else {
                DatePeriod datePeriodFor5D =  DateTimeFactory.newDatePeriod(0, 0, 5);
                newMinimumTenor = new Tenor(existingMinimumTenor.getDatePeriod().add(datePeriodFor5D));
            }
            
            creditAdminSvc.setMinimumTenor(lpOrg, lpTpForDd, newMinimumTenor) ;
            assertEquals("check credit admin service getMinimumTenor", newMinimumTenor.compareTo(creditAdminSvc.getMinimumTenor(lpOrg, lpTpForDd)), 0) ;
            
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd) ;
            PersistenceFactory.newSession().refreshObject(cclr) ;
            
            log("cclr.getMinimumTenor="+cclr.getMinimumTenor()+",newMinimumTenor="+newMinimumTenor) ;
            assertEquals("cpty credit limit rule value should be same. cclr.getMinimumTenor="+cclr.getMinimumTenor()+ ",newMinimumTenor="+newMinimumTenor, 
                    cclr.getMinimumTenor().compareTo(newMinimumTenor), 0);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        } finally {
            creditAdminSvc.setMinimumTenor(lpOrg, lpTpForDd, null) ;
        }
    }
    
    /**
     * Flips lpOrg's default update-balance-with-P&L flag, treating null as false so it becomes
     * true, and checks the service and the refreshed rule set.
     */
    public void testSetOrgLevelUpdateBalanceWithPL(){
        try {
            init(lpUser) ;
            Boolean existingUpdateBalanceWithPL = creditAdminSvc.isDefaultUpdateBalanceWithPL(lpOrg) ;
            Boolean newUpdateBalanceWithPL ;
            if (existingUpdateBalanceWithPL == null) {
                newUpdateBalanceWithPL = true ;
            } else {
                newUpdateBalanceWithPL = !existingUpdateBalanceWithPL;
            }

            creditAdminSvc.setDefaultUpdateBalanceWithPL(lpOrg, newUpdateBalanceWithPL);
            assertEquals("check credit admin service getDefaultUpdateBalanceWithPL", newUpdateBalanceWithPL == creditAdminSvc.isDefaultUpdateBalanceWithPL(lpOrg), true) ;
            
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(lpOrg);
            PersistenceFactory.newSession().refreshObject(clrs) ;
            
            log("clrs.existingUpdateBalanceWithPL="+existingUpdateBalanceWithPL+",newUpdateBalanceWithPL="+newUpdateBalanceWithPL) ;
            assertEquals("credit limit rule set value should be same. clrs.updateBalanceWithPL="+clrs.isUpdateBalanceWithPL()+ ",newUpdateBalanceWithPL="+newUpdateBalanceWithPL, 
                    clrs.isUpdateBalanceWithPL().equals(newUpdateBalanceWithPL), true);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        }
    }
    
    public void testSetCptyLevelUpdateBalanceWithPL(){
        try {
            init(lpUser) ;
            Boolean existingUpdateBalanceWithPL = creditAdminSvc.isUpdateBalanceWithPL(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION) ;
            // The null test runs first and short-circuits, so a null value is never unboxed. Null
            // gives true, true gives false and false gives true.
            Boolean newUpdateBalanceWithPL = (existingUpdateBalanceWithPL == null) || !existingUpdateBalanceWithPL;
            
            creditAdminSvc.setUpdateBalanceWithPL(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, newUpdateBalanceWithPL);
            assertEquals("check credit admin service getUpdateBalanceWithPL", newUpdateBalanceWithPL == creditAdminSvc.isUpdateBalanceWithPL(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION), true) ;
            
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd) ;
            CreditLimitRule sclr = CreditUtilC.getCreditLimitRule(cclr, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION);
            PersistenceFactory.newSession().refreshObject(sclr) ;
            
            log("clrs.existingUpdateBalanceWithPL="+existingUpdateBalanceWithPL+",newUpdateBalanceWithPL="+newUpdateBalanceWithPL) ;
            assertEquals("credit limit rule set value should be same. clrs.newUpdateBalanceWithPL="+sclr.isUpdateBalanceWithPL()+ ",newUpdateBalanceWithPL="+newUpdateBalanceWithPL, 
                    sclr.isUpdateBalanceWithPL().equals(newUpdateBalanceWithPL), true);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        }
    }
    
    /**
     * Runs the aggregate utilization recalculation for the end-of-day service's current trade date
     * and passes if no exception escapes. No state is asserted.
     */
    public void testEndOfDayUpdateBalanceWithPL(){
        try {
            final IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
            CreditUtilizationManagerC.getInstance().recalculateAllAggregateCreditUtilizations(businessDate, null);
        } catch (Exception e) {
            fail("testEndOfDayUpdateBalanceWithPL", e);
        }
    }
    
    /**
     * Flips lpOrg's default daily P&L flag, checks it, and sets it back to false in finally rather
     * than to the value read at the start.
     */
    public void testSetOrgLevelDailyPL(){
        try {
            init(lpUser) ;
            Boolean existingDailyPL = creditAdminSvc.isDefaultDailyPL(lpOrg) ;
            Boolean newDailyPL = (existingDailyPL == null) || !existingDailyPL;
            
            creditAdminSvc.setDefaultDailyPL(lpOrg, newDailyPL);
            assertEquals("check credit admin service isDefaultDailyPL", newDailyPL == creditAdminSvc.isDefaultDailyPL(lpOrg), true) ;
            
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(lpOrg);
            PersistenceFactory.newSession().refreshObject(clrs) ;
            
            log("clrs.existingDailyPL="+existingDailyPL+",newDailyPL="+newDailyPL) ;
            assertEquals("credit limit rule set value should be same. clrs.dailyPL="+clrs.isDailyPL()+ ",newDailyPL="+newDailyPL, 
                    clrs.isDailyPL().equals(newDailyPL), true);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        } finally {
            creditAdminSvc.setDefaultDailyPL(lpOrg, false);
        }
    }
    
    /**
     * Trading-party-level daily P&L on lpTpForDd's gross notional rule. The finally block always
     * sets it to false.
     */
    public void testSetCptyLevelDailyPL(){
        try {
            init(lpUser) ;
            Boolean existingDailyPL = creditAdminSvc.isDailyPL(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION) ;
            Boolean newDailyPL = (existingDailyPL == null) || !existingDailyPL;
            
            creditAdminSvc.setDailyPL(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, newDailyPL);
            assertEquals("check credit admin service isDailyPL", newDailyPL == creditAdminSvc.isDailyPL(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION), true) ;
            
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd) ;
            CreditLimitRule sclr = CreditUtilC.getCreditLimitRule(cclr, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION);
            PersistenceFactory.newSession().refreshObject(sclr) ;
            
            log("clr.existingDailyPL="+existingDailyPL+",newDailyPL="+newDailyPL) ;
            assertEquals("credit limit rule set value should be same. clr.newDailyPL="+sclr.isDailyPL()+ ",newDailyPL="+newDailyPL, 
                    sclr.isDailyPL().equals(newDailyPL), true);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
        } finally {
            creditAdminSvc.setDailyPL(lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, false);
        }
    }
    
    /**
     * Reads the currency pair group with short name G7 from a new session, sets it as lpOrg's
     * exemption and checks the refreshed rule set. The exemption is cleared in finally.
     */
    public void testSetOrgCurrencyPairGroupExemption() {
        try {
            init(lpUser);
            
            ExpressionBuilder builder = new ExpressionBuilder();
            Expression exp = builder.get("shortName").equal("G7");
            CurrencyPairGroup currencyPairGroup = (CurrencyPairGroup)
                    PersistenceFactory.newSession().readObject(CurrencyPairGroupC.class, exp);
            
            creditAdminSvc.setCurrencyPairGroupExemption(lpOrg, currencyPairGroup);
            
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(lpOrg);
            PersistenceFactory.newSession().refreshObject(clrs);
            
            // If no G7 group exists, currencyPairGroup is null and isSameAs is asked to match a
            // null. The refreshed rule set's group must also be non-null or this line throws.
            assertTrue(clrs.getExemptCurrencyPairGroup().isSameAs(currencyPairGroup));
        } catch (Exception ex) {
            ex.printStackTrace();
            fail();
            return;
        } finally {
            creditAdminSvc.setCurrencyPairGroupExemption(lpOrg, null);
        }
    }

    /**
     * Sets G7 as the exemption on lpTpForDd's counterparty rule, refreshes that rule from a new
     * session, and checks the stored group. The exemption is cleared in finally.
     */
    public void testSetCounterpartyLevelCurrencyPairGroupExemption() {
        try {
            init(lpUser);
            
            ExpressionBuilder builder = new ExpressionBuilder();
            Expression exp = builder.get("shortName").equal("G7");
            CurrencyPairGroup currencyPairGroup = (CurrencyPairGroup)
                    PersistenceFactory.newSession().readObject(CurrencyPairGroupC.class, exp);
            
            creditAdminSvc.setCurrencyPairGroupExemption(lpOrg, lpTpForDd, currencyPairGroup);
            
            CreditUtilC.getCreditLimitRuleSet(lpOrg);
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
            cclr = (CounterpartyCreditLimitRule)PersistenceFactory.newSession().refreshObject(cclr);
            
            assertTrue(cclr.getExemptCurrencyPairGroup().isSameAs(currencyPairGroup));
        } catch (Exception ex) {
            fail("testSetCounterpartyLevelCurrencyPairGroupExemption", ex);
            return;
        } finally {
            creditAdminSvc.setCurrencyPairGroupExemption(lpOrg, lpTpForDd, null);
        }
    }
    
    /**
     * Checks how the use-default flag picks between org and counterparty exemptions. With the flag
     * false, the counterparty group (USD/All) applies. With it true, the org default (G7) applies
     * through CreditUtilC.getExemptCurrencyPairGroup. The finally block clears both groups and
     * sets the flag back to true.
     */
    public void testSetCounterpartyLevelUseDefaultExemptCurrencyPairGroup() {
        try {
            init(lpUser);
            
            creditAdminSvc.setUseDefaultExemptCurrencyPairGroup(lpOrg, lpTpForDd, false);
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
            assertFalse(cclr.isUseDefaultExemptCurrencyPairGroup());
            
            // These groups come from the reference data cache by short name rather than from a
            // database query as in the two tests above.
            CurrencyPairGroup g7 = (CurrencyPairGroup)ReferenceDataCacheC.getInstance()
                    .getEntityByShortName("G7", CurrencyPairGroup.class, null, null);
            CurrencyPairGroup usdAll = (CurrencyPairGroup)ReferenceDataCacheC.getInstance()
                    .getEntityByShortName("USD/All", CurrencyPairGroup.class, null, null);
            
            creditAdminSvc.setCurrencyPairGroupExemption(lpOrg, g7);
            creditAdminSvc.setCurrencyPairGroupExemption(lpOrg, lpTpForDd, usdAll);
            
            // The same cclr object fetched before the exemptions were set is passed in, so the
            // result depends on what the lookup resolves, not on a refreshed copy.
            assertTrue(CreditUtilC.getExemptCurrencyPairGroup(cclr).isSameAs(usdAll));
            
            creditAdminSvc.setUseDefaultExemptCurrencyPairGroup(lpOrg, lpTpForDd, true);
            assertTrue(CreditUtilC.getExemptCurrencyPairGroup(cclr).isSameAs(g7));
        } catch (Exception ex) {
            fail("testSetCounterpartyLevelUseDefaultExemptCurrencyPairGroup", ex);
            return;
        } finally {
            creditAdminSvc.setCurrencyPairGroupExemption(lpOrg, null);
            creditAdminSvc.setCurrencyPairGroupExemption(lpOrg, lpTpForDd, null);
            creditAdminSvc.setUseDefaultExemptCurrencyPairGroup(lpOrg, lpTpForDd, true);
        }
    }
    
    /**
     * Creates a uniquely named tenor profile, sets it as lpOrg's default, and checks the refreshed
     * rule set refers to it. The default is cleared in finally.
     */
    public void testSetDefaultCreditTenorProfile() {
        try{
            init(lpUser);
            
            // The nanosecond suffix makes the profile name unique so the lookup in
            // createCreditTenorProfile finds this run's profile.
            String testProfile = "Test" + System.nanoTime();
            CreditTenorProfile tenorProfile = createCreditTenorProfile(testProfile);
            
            creditAdminSvc.setDefaultCreditTenorProfile(lpOrg, tenorProfile);
            
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(lpOrg);
            PersistenceFactory.newSession().refreshObject(clrs);
            
            assertTrue(clrs.getCreditTenorProfile().isSameAs(tenorProfile));
        } catch (Exception ex) {
            fail("testSetDefaultCreditTenorProfile", ex);
            return;
        } finally {
            creditAdminSvc.setDefaultCreditTenorProfile(lpOrg, null);
        }
    }
    
    /**
     * Sets a new tenor profile on the counterparty rule for lpTpForFi and checks the refreshed
     * rule. Refreshing here goes through IdcUtilC.refreshObject instead of a new session.
     */
    public void testSetCounterpartyLevelCreditTenorProfile() {
        try {
            init(lpUser);
            
            String testProfile = "Test" + System.nanoTime();
            CreditTenorProfile tenorProfile = createCreditTenorProfile(testProfile);
            
            creditAdminSvc.setCreditTenorProfile(lpOrg, lpTpForFi, tenorProfile);
            
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(lpOrg);
            clrs = (CreditLimitRuleSet)IdcUtilC.refreshObject(clrs);
            
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForFi);
            cclr = (CounterpartyCreditLimitRule)IdcUtilC.refreshObject(cclr);
            
            assertTrue(cclr.getCreditTenorProfile().isSameAs(tenorProfile));
        } catch (Exception ex) {
            fail("testSetCounterpartyLevelCreditTenorProfile", ex);
            return;
        } finally {
            creditAdminSvc.setCreditTenorProfile(lpOrg, lpTpForFi, null);
        }
    }
    
    /**
     * Creates and commits a tenor profile with two parameter rows, 10 percent at spot and 20
     * percent at 1W, in its own unit of work. It then reads the profile back by short name so
     * callers get the persisted instance. Failures go to fail(String, Exception). The method
     * returns null if the read finds nothing.
     */
    private CreditTenorProfile createCreditTenorProfile(final String name) {
        CreditTenorProfile tenorProfile = null;
        
        try {
            Session session = getPersistenceSession();
            UnitOfWork uow = session.acquireUnitOfWork();
            
            CreditTenorProfile profile = CreditLimitFactory.newCreditTenorProfile();
            // The profile and both parameter objects are registered before any setter runs, so the
            // unit of work records their fields at commit.
            CreditTenorProfile regProfile = (CreditTenorProfile)uow.registerObject(profile);
            
            // The profile is given status 'T' and the fixed long name and description used by
            // these tests.
            regProfile.setStatus('T');
            regProfile.setShortName(name);
            regProfile.setLongName("TestLongName");
            regProfile.setDescription("testDesc");
            
            CreditTenorParameters cnp1 = CreditLimitFactory.newCreditTenorParameters();
            CreditTenorParameters regCnp1 = (CreditTenorParameters)uow.registerObject(cnp1);
            regCnp1.setUtilizationPercent(10.0);
            regCnp1.setTenor(Tenor.SPOT_TENOR);
            
            CreditTenorParameters cnp2 = CreditLimitFactory.newCreditTenorParameters();
            CreditTenorParameters regCnp2 = (CreditTenorParameters)uow.registerObject(cnp2);
            regCnp2.setUtilizationPercent(20.0);
            regCnp2.setTenor(new Tenor("1W"));
            
            // The registered parameter copies, not the originals, are added to the registered
            // profile so the link is written in the same commit.
            regProfile.getCreditTenorParameters().add(regCnp1);
            regProfile.getCreditTenorParameters().add(regCnp2);
            
            uow.commit();
            
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get("shortName").equal(name);
            
            // Re-reading by the unique short name returns the committed profile from the
            // persistence session rather than the unit of work's working copy.
            tenorProfile = (CreditTenorProfile)getPersistenceSession().readObject(CreditTenorProfile.class, expr);
        } catch (Exception ex) {
            fail("createCreditTenorProfile", ex);
        }
        
        return tenorProfile;
    }

}
