/*
 * Moves credit utilization events from one single credit limit rule to others when credit is
 * shifted between trading-party and organization level. Both public methods read the source events
 * through an EclipseLink cursored stream in batches of batchSize, pass each full batch and any
 * final partial batch to a protected helper, and release read objects after every full batch. Each
 * helper handles a batch in its own unit of work: events invalid for the current trade date are
 * deleted and the rest are attached to the target rule's utilization for their settlement date,
 * with up to three attempts on optimistic lock failures. Any error is logged, the open cursor
 * closed and a RuntimeException thrown; batches already committed stay committed.
 */
package com.galtaren.finance.creditLimit.calculator;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.SingleCreditLimitRule;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class SingleCreditUtilizationEventMigrationCalculatorC extends
		CreditUtilizationEventMigrationCalculatorC {

	/**
	 * The source must be a SingleCreditLimitRule, otherwise the cast fails and the call ends in a
	 * RuntimeException; every event of its one utilization goes to targetClr.
	 */
	@Override
	public void migrateTradingPartyCreditUtilizationEventsToOrganization(CreditLimitRule sourceClr, CreditLimitRule targetClr) {
		CreditUtilizationEvent event;
		CursoredStream cursor = null;
		ReadAllQuery raq;  
		try {
			IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate(); 
			SingleCreditLimitRule sourceSclr = (SingleCreditLimitRule)sourceClr;
			CreditUtilization sourceCu = sourceSclr.getCreditUtilization();
			raq = new ReadAllQuery(CreditUtilizationEvent.class);
			raq.useCursoredStream(batchSize,batchSize);
			raq.setSelectionCriteria(CreditUtilC.getCreditUtilizationEventExpression(sourceCu));
			int num = 0;
			// This session both runs the query and supplies the units of work the helper commits.
			Session session = PersistenceFactory.newSession();
			cursor = (CursoredStream)session.executeQuery(raq);
			Collection<CreditUtilizationEvent> eventList = null;
			while (!cursor.atEnd()){
				if (num == 0){
					eventList = new ArrayList<CreditUtilizationEvent>(batchSize);
				}
				
				event = (CreditUtilizationEvent)cursor.read();
				eventList.add(event);
				num++;
				// Example: with batchSize 100 and 250 events, two batches of 100 are migrated here
				// and the last 50 after the loop.
				if (num >= batchSize){
					migrateTradingPartyCreditUtilizationEventsCollectionToOrganization(session,eventList,targetClr,businessDate);
					num = 0;
					// Releasing already processed rows keeps the cursor from holding every
					// migrated event in memory.
					cursor.releasePrevious();
				}
			}
			
			// Skipped when the event count is a multiple of batchSize, and when there are no
			// events, in which case eventList is still null.
			if (num > 0){
				migrateTradingPartyCreditUtilizationEventsCollectionToOrganization(session,eventList,targetClr,businessDate);
			}
			cursor.close();
		}catch (Exception e){
			log.error("SingleCreditUtilizationEventMigrationCalculatorC.migrateTradingPartyCreditUtilizationEventsToOrganization.ERROR : " +
					"source clr=" + sourceClr +
					",targetClr=" + targetClr , e);
			// The close on the normal path is not reached when an exception is thrown, so the
			// cursor is closed here.
			if (cursor != null){
				cursor.close();
			}
			throw new RuntimeException("Credit utilization event migration failed for source clr=" + sourceClr +
					",targetClr=" + targetClr, e);
		} 
	}

	/**
	 * For every trading party linking the provider org to creditCptyOrg, picks the target rule at
	 * position ruleOrder under that party's active counterparty rule and moves the source events
	 * that belong to that party.
	 */
	@Override
	public void migrateOrganizationCreditUtilizationEventsToTradingParties(CreditLimitRule sourceClr,Organization creditProviderOrg,
			Organization creditCptyOrg, int ruleOrder) {
		CreditUtilizationEvent event;
		CursoredStream cursor = null;
		ReadAllQuery raq;  
		try {
			IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate(); 
			Collection<TradingParty> tradingParties = CounterpartyUtilC.getRelatedOrgTradingParties(creditProviderOrg,creditCptyOrg);
			// Having no related trading parties is not raised to the caller: it is logged and
			// nothing migrates.
			if (tradingParties == null || tradingParties.isEmpty()){
				log.error("SingleCreditUtilizationEventMigrationCalculatorC.migrateOrganizationCreditUtilizationEventsToTradingParties.ERROR : " +
						"No trading parties for credit provider org" +
						"=" + creditProviderOrg +
						",creditCptyOrg=" + creditCptyOrg);
				return;
			}
		
			for (TradingParty tp : tradingParties){
				CounterpartyCreditLimitRule targetCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, tp);
				// ruleOrder indexes the array built from getCreditLimitRules; an index out of
				// range ends in the RuntimeException below.
				CreditLimitRule targetClr = (CreditLimitRule)CreditUtilC.getCreditLimitRules(targetCclr).toArray()[ruleOrder];
				raq = new ReadAllQuery(CreditUtilizationEvent.class);
				raq.useCursoredStream(batchSize,batchSize);
				raq.setSelectionCriteria(getTradingPartyCreditUtilizationEventExpression(sourceClr,tp));
				Session session = PersistenceFactory.newSession();
				int num = 0;
				cursor = (CursoredStream)session.executeQuery(raq);
				Collection<CreditUtilizationEvent> eventList = null;
				while (!cursor.atEnd()){
					if (num == 0){
						eventList = new ArrayList<CreditUtilizationEvent>(batchSize);
					}
					event = (CreditUtilizationEvent)cursor.read();
					eventList.add(event);
					num++;
					if (num >= batchSize){
						migrateOrganizationCreditUtilizationEventsCollectionToTradingParties(session,targetClr,eventList,businessDate);
						num = 0;
						cursor.releasePrevious();
					}
				}
					
				if (num > 0){
					migrateOrganizationCreditUtilizationEventsCollectionToTradingParties(session,targetClr,eventList,businessDate);
				}
				// Closed per trading party; the cursor variable is reused, so the catch block can
				// only close the latest one.
				cursor.close();
			}
		}catch (Exception e){
			log.error("SingleCreditUtilizationEventMigrationCalculatorC.migrateOrganizationCreditUtilizationEventsToTradingParties.ERROR : " +
					"source clr=" + sourceClr +
					",creditCptyOrg=" + creditCptyOrg , e);
			if (cursor != null){
				cursor.close();
			}
			throw new RuntimeException("Credit utilization event migration failed for source clr=" + sourceClr +
					",creditCptyOrg=" + creditCptyOrg, e);
		} 
	}
	
	protected void migrateTradingPartyCreditUtilizationEventsCollectionToOrganization(Session session,Collection<CreditUtilizationEvent> eventList,
			CreditLimitRule targetClr, IdcDate businessDate) 
				throws IdcException{		
		// Three attempts in all: i counts failed commits, so the third optimistic lock failure
		// throws; other exceptions leave without retry.
		int maxRetry = 3;
		int i = 0;
	
		while (true){
			try {
				// A new unit of work per attempt, so a retry registers and changes the events
				// again from scratch.
				UnitOfWork uow = session.acquireUnitOfWork();
				for (Iterator iter = eventList.iterator(); iter.hasNext();){
					CreditUtilizationEvent event = (CreditUtilizationEvent)iter.next();
					if (!CreditUtilC.isValidCreditUtilizationEvent(event, businessDate)){
						//Delete all the expired events
						uow.deleteObject(uow.registerObject(event));	
						continue;
					}
				
					// Looked up per settlement date, so events of one batch can land in different
					// utilizations of targetClr.
					CreditUtilization cu = CreditUtilizationManagerC.getInstance().getCreditUtilizationForDate(targetClr, event.getSettlementDate());
					CreditUtilization registeredTargetCu = (CreditUtilization)uow.registerObject(cu);
					CreditUtilizationEvent registeredEvent = (CreditUtilizationEvent) uow.registerObject(event);
					registeredEvent.setCreditUtilization(registeredTargetCu);
				}
				uow.commit();
				return ;
			} catch (IdcOptimisticLockException e) {
				if (++i >= maxRetry){
					throw new IdcException(); 
				} 
			}
		} 
	}
	/**
	 * Same batch handling as the helper above, with targetClr taken before the event list.
	 */
	protected void migrateOrganizationCreditUtilizationEventsCollectionToTradingParties(Session session,CreditLimitRule targetClr,
			Collection<CreditUtilizationEvent> eventList, IdcDate businessDate) throws IdcException{		
		int maxRetry = 3;
		int i = 0;
		while (true){
			try {
				UnitOfWork uow = session.acquireUnitOfWork();
				for (Iterator iter = eventList.iterator(); iter.hasNext();){
					CreditUtilizationEvent event = (CreditUtilizationEvent)iter.next();
					if (!CreditUtilC.isValidCreditUtilizationEvent(event, businessDate)){
						//Delete all the expired events
						uow.deleteObject(uow.registerObject(event));	
						continue;
					}
					
					CreditUtilization targetCu = CreditUtilizationManagerC.getInstance().getCreditUtilizationForDate(targetClr, event.getSettlementDate());
					CreditUtilization registeredTargetCu = (CreditUtilization)uow.registerObject(targetCu);
					CreditUtilizationEvent registeredEvent = (CreditUtilizationEvent) uow.registerObject(event);
					registeredEvent.setCreditUtilization(registeredTargetCu);
				}
				uow.commit();
				return ;
			} catch (IdcOptimisticLockException e) {
				if (++i >= maxRetry){
					throw new IdcException();
				} 
			}
		} 
	}

}
