/*
 * Times a single EclipseLink report query over trade legs and fails if it takes 2000 ms or longer.
 * The query reads raw leg columns through getField, and counterparty and user short names through
 * the containing trade. It keeps legs of active trades whose value date is on or after the current
 * trade date from the end-of-day service, in any of four states. The row count and the elapsed
 * time are logged before the assertion.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.trade.TradeLegC;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

public class PositionServiceTestC extends DealingPTestCaseC {
	
	public PositionServiceTestC(String name) {
		super(name);
	}
	
	public void testTradesLookupPerformance(){
		try{
			ExpressionBuilder eb = new ExpressionBuilder();
	        IdcDate currentTradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
			ReportQuery reportQuery = new ReportQuery(eb);
			reportQuery.setReferenceClass(TradeLegC.class);
			// Results come back as an ArrayList of ReportQueryResult rows, which the cast below
			// relies on.
			reportQuery.useCollectionClass(ArrayList.class);
			// The "sum" item names are only labels; each item is a plain column value, because no
			// aggregate function is applied.
			reportQuery.addItem("buyingcrnc1", eb.getField("IDCTRDLEG.BUYINGCRNC1"));	
			reportQuery.addItem("sumCrnc1Amt", eb.getField("IDCTRDLEG.CRNC1AMT"));
	        reportQuery.addItem("sumCrnc2Amt", eb.getField("IDCTRDLEG.CRNC2AMT"));
	        reportQuery.addItem("currency1", eb.getField("IDCTRDLEG.CRNC1ID"));
	        reportQuery.addItem("currency2", eb.getField("IDCTRDLEG.CRNC2ID"));
	        reportQuery.addItem("counterpartyA", eb.get("containingTrade").get("counterpartyA").get("shortName"));
	        reportQuery.addItem("counterpartyB", eb.get("containingTrade").get("counterpartyB").get("shortName"));
	        reportQuery.addItem("makerUser", eb.get("containingTrade").get("makerUser").get("shortName"));
	        reportQuery.addItem("entryUser", eb.get("containingTrade").get("entryUser").get("shortName"));
	        reportQuery.addItem("valueDate", eb.getField("IDCTRDLEG.VALUEDATE"));
	        
	        // 'A' is compared with the containing trade's status.
	        Expression activeExp = eb.get("containingTrade").get("status").equal('A'); 
	        // Compares the leg's value date column with the current trade date, turned into a SQL
	        // date, so only legs valued today or later are read.
	        Expression tradeDateExp = eb.getField("IDCTRDLEG.VALUEDATE").greaterThanEqual(currentTradeDate.asSqlDate());
	        // This state list adds NET_STATE to the verified, confirmed and manual states.
	        Expression confirmedTrdExp = eb.get("containingTrade").get("state").equal(TradeStateFacadeC.CONFIRMED_STATE)
	            .or(eb.get("containingTrade").get("state").equal(TradeStateFacadeC.VERIFIED_STATE)).
	             or(eb.get("containingTrade").get("state").equal(TradeStateFacadeC.NET_STATE)).
	             or(eb.get("containingTrade").get("state").equal(TradeStateFacadeC.MANUAL_STATE));
	        Expression finalExpr = activeExp.and(tradeDateExp).and(confirmedTrdExp);
	        reportQuery.setSelectionCriteria(finalExpr);
			
	        // Only executeQuery is inside the timed span; building the query and opening the
	        // session are not measured.
	        long t0 = System.currentTimeMillis();
			List<ReportQueryResult> results = (List)PersistenceFactory.newSession().executeQuery(reportQuery);
			long t1 = System.currentTimeMillis();
			log("Count is "+results.size() +",timeTaken=" + (t1 -t0));
			// The check is on the boolean (t1 - t0) < 2000, so a run of exactly 2000 ms fails.
			assertEquals("Should not take more than 2000 ms=", (t1 -t0) < 2000, true);
		}catch(Exception e){
			fail("testTradesLookupPerformance", e);
		}
	}
}
