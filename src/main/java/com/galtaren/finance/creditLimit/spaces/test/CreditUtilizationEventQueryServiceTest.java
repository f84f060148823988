/*
 * Loads every CreditUtilization whose credit limit rule's parent belongs to the trading party
 * organization with short name XLP. For each one, it checks that its space events can be fetched
 * and that currency positions build without throwing. The rows come from the persistence session
 * the base test case supplies, so the loop body never runs if none match.
 */
package com.galtaren.finance.creditLimit.spaces.test;

import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.spaces.CreditUtilizationEventQueryService;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class CreditUtilizationEventQueryServiceTest extends DealingPTestCaseC {

	public CreditUtilizationEventQueryServiceTest(String aName) {
		super(aName);
	}
	
	public void setUp() throws Exception {
		super.setUp();
	}

	public void testBuildCurrencyPosition() {
		Expression expr;
		Iterator<CreditUtilizationEvent> cues;
		IdcDate baseDate;
		CreditUtilization cclr;
		ExpressionBuilder eb = new ExpressionBuilder();
		expr = eb.get("creditLimitRule").get("ruleParent").get("tradingPartyOrganization").get("shortName").equal("XLP");
		Vector objs = getPersistenceSession().readAllObjects(CreditUtilization.class, expr);
		for (int i = 0; i < objs.size(); i++) {
			cclr = (CreditUtilization) objs.elementAt(i);
			log("CreditUtilization = " + cclr);
			cues = CreditUtilizationEventQueryService.getSpaceCreditUtilizationEvents(cclr);
			assertNotNull(cues);
			// The base date is recomputed for each row as today minus three days; any exception
			// from the build fails the test.
			baseDate = DateTimeFactory.newDate().addDays(-3);
			try {
			CreditUtilizationEventQueryService.buildCurrencyPositions(cclr, baseDate, false, true, false, true, true, true, null);
			} catch (Exception ex) {
				fail();
			}

		}
		
	}

}
