/*
 * Moves credit utilization events between daily credit limit rules, either from a trading party
 * rule onto the organization's rule or from the organization's rule out to each trading party's
 * rule. Each public method streams the matching events through a cursor in batches of batchSize
 * and hands every full batch, and then the last partial one, to a protected helper. Each helper
 * opens a unit of work for its batch, deletes events that CreditUtilC rejects for the current
 * trade date, points the rest at the target rule's utilization for their settlement date, and
 * commits, with at most three attempts on optimistic lock failures. Errors in the public methods
 * are logged, the open cursor is closed and the error is rethrown unchecked.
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
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * A calculator to migrate credit utilization events for
 * daily credit limit rules
 */
public class DailyCreditUtilizationEventMigrationCalculatorC extends CreditUtilizationEventMigrationCalculatorC
{

    /**
     * Migrates credit utilization events which belong to a trading party as
     * part of a cchr rule which now is being reassigned to the organization.
     *
     * @param sourceClr - source credit limit rule
     * @param targetClr - target credit limit rule
     */
    @Override
    public void migrateTradingPartyCreditUtilizationEventsToOrganization(CreditLimitRule sourceClr,
                                                                         CreditLimitRule targetClr)
    {
        CursoredStream cursor = null;

        try
        {
            // The trade date is read once, so every batch in this run is checked against the same
            // date.
            IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
            ReadAllQuery raq = new ReadAllQuery(CreditUtilizationEvent.class);
            // Both the initial read size and the page size are batchSize, which defaults to 50 in
            // the base class.
            raq.useCursoredStream(batchSize, batchSize);
            raq.setSelectionCriteria(CreditUtilC.getCreditUtilizationEventExpression(sourceClr));
            // The helpers acquire their units of work from this same session.
            Session session = PersistenceFactory.newSession();
            int num = 0;
            cursor = (CursoredStream) session.executeQuery(raq);

            // A new list is allocated each time num is back at zero, so a batch already handed to
            // the helper is never added to again.
            Collection<CreditUtilizationEvent> cues = null;
            while (!cursor.atEnd())
            {
                if (num == 0)
                {
                    cues = new ArrayList<CreditUtilizationEvent>(batchSize);
                }

                cues.add((CreditUtilizationEvent) cursor.read());
                num++;
                // With 120 matching events and a batch size of 50, the helper runs at 50 and again
                // at 100, and the remaining 20 are handled after the loop.
                if (num >= batchSize)
                {
                    migrateTradingPartyCreditUtilizationEventsCollectionToOrganization(session, cues, businessDate, targetClr);
                    num = 0;
                    // Releasing the objects already read keeps the cursor from holding more than
                    // about one batch in memory.
                    cursor.releasePrevious();
                }
            }

            // If the query matched nothing, num stays 0 and cues stays null, so the helper is not
            // called.
            if (num > 0)
            {
                migrateTradingPartyCreditUtilizationEventsCollectionToOrganization(session, cues, businessDate, targetClr);
            }

            cursor.close();
        } catch (Exception e)
        {
            log.error("DailyCreditUtilizationEventMigrationCalculatorC.migrateTradingPartyCreditUtilizationEventsToOrganization.ERROR : " +
                    "source clr=" + sourceClr + ",targetClr=" + targetClr,
                    e
            );
            // The cursor is still null if the failure came before the query ran.
            if (cursor != null)
            {
                cursor.close();
            }
            // This also carries the IdcException thrown after three optimistic lock failures.
            throw new RuntimeException(e);
        }
    }

    /**
     * Migrates credit utilization events which belong to the organization
     * to separate trade party credit limit rules.
     *
     * @param sourceClr           - source credit limit rule
     * @param creditProviderOrg   - credit provider org
     * @param creditCptyOrg       - credit cpty org
     * @param ruleOrder           - order in which the target rules were retrieved
     */
    @Override
    public void migrateOrganizationCreditUtilizationEventsToTradingParties(CreditLimitRule sourceClr,
                                                                           Organization creditProviderOrg,
                                                                           Organization creditCptyOrg,
                                                                           int ruleOrder)
    {
        CursoredStream cursor = null;

        try
        {
            IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
            Collection<TradingParty> tradingParties = CounterpartyUtilC.getRelatedOrgTradingParties(creditProviderOrg, creditCptyOrg);

            // With no related trading parties nothing is migrated, and the events stay on the
            // source rule.
            if (tradingParties == null || tradingParties.isEmpty())
            {
                log.error("DailyCreditUtilizationEventMigrationCalculatorC.migrateOrganizationCreditUtilizationEventsToTradingParties.ERROR : " +
                        "No trading parties for credit provider org=" + creditProviderOrg + ",creditCptyOrg=" + creditCptyOrg
                );
                return;
            }

            // Each trading party gets its own session, query and cursor; the cursor variable is
            // reassigned, so the catch block can only close the most recent one.
            for (TradingParty tp : tradingParties)
            {
                // get the target cchr for this trading party
                CounterpartyCreditLimitRule targetCclr =
                        CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, tp);

                ReadAllQuery raq = new ReadAllQuery(CreditUtilizationEvent.class);
                raq.useCursoredStream(batchSize, batchSize);
                // The base-class expression matches events of the source rule whose trading party
                // is this one or is null, so events with no trading party also match.
                raq.setSelectionCriteria(getTradingPartyCreditUtilizationEventExpression(sourceClr, tp));
                // Events are read in settlement-date order, so each batch covers a run of
                // consecutive dates.
                raq.addOrdering(getSettlementDateOrderingExpression());
                Session session = PersistenceFactory.newSession();
                int num = 0;
                cursor = (CursoredStream) session.executeQuery(raq);

                Collection<CreditUtilizationEvent> eventList = null;
                while (!cursor.atEnd())
                {
                    if (num == 0)
                    {
                        eventList = new ArrayList<CreditUtilizationEvent>(batchSize);
                    }

                    eventList.add((CreditUtilizationEvent) cursor.read());
                    num++;
                    if (num >= batchSize)
                    {
                        migrateOrganizationCreditUtilizationEventsCollectionToTradingParties(
                                session, targetCclr, eventList, businessDate, ruleOrder
                        );
                        num = 0;
                        cursor.releasePrevious();
                    }
                }

                if (num > 0)
                {
                    migrateOrganizationCreditUtilizationEventsCollectionToTradingParties(
                            session, targetCclr, eventList, businessDate, ruleOrder
                    );
                }

                // The cursor for this trading party is closed before the next trading party is
                // queried.
                cursor.close();
            }
        } catch (Exception e)
        {
            log.error("DailyCreditUtilizationEventMigrationCalculatorC.migrateOrganizationCreditUtilizationEventsToTradingParties.ERROR : " +
                    "source clr=" + sourceClr + ",creditCptyOrg=" + creditCptyOrg,
                    e
            );
            if (cursor != null)
            {
                cursor.close();
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Migrates a collection of credit utilization events
     *
     * @param session      - session
     * @param cues         - collection of credit utilization events
     * @param businessDate - business date
     * @param targetClr    - target clr
     * @throws IdcException
     */
    protected void migrateTradingPartyCreditUtilizationEventsCollectionToOrganization(
            Session session,
            Collection<CreditUtilizationEvent> cues,
            IdcDate businessDate,
            CreditLimitRule targetClr) throws IdcException
    {
        int retryNum = 0;
        while (true)
        {
            try
            {
                // A fresh unit of work on each attempt keeps changes from a failed commit out of
                // the retry.
                UnitOfWork uow = session.acquireUnitOfWork();
                Collection<CreditUtilization> targetCreditUtils = new HashSet<CreditUtilization>(cues.size());

                for (CreditUtilizationEvent cue : cues)
                {
                    // An event the current trade date makes invalid is registered and deleted in
                    // this unit of work, so it is removed on commit instead of being moved.
                    if (!CreditUtilC.isValidCreditUtilizationEvent(cue, businessDate))
                    {
                        // delete the non-required event by registering and deleting
                        uow.deleteObject(uow.registerObject(cue));
                        continue;
                    }
                    // CreditUtilizationManagerC supplies the target rule's utilization for the
                    // event's settlement date; it is registered so the event links to this unit of
                    // work's copy.
                    CreditUtilization targetCu =
                            CreditUtilizationManagerC.getInstance().getCreditUtilizationForDate(targetClr, cue.getSettlementDate());
                    CreditUtilization registeredTargetCu = (CreditUtilization) uow.registerObject(targetCu);
                    CreditUtilizationEvent registeredCue = (CreditUtilizationEvent) uow.registerObject(cue);
                    registeredCue.setCreditUtilization(registeredTargetCu);
                    targetCreditUtils.add(registeredTargetCu);
                }

                // Only a successful commit leaves the retry loop.
                uow.commit();
                break;
            } catch (IdcOptimisticLockException e)
            {
                // The first and second lock failures retry the whole batch; the third throws,
                // giving three attempts in all.
                retryNum++;
                if (retryNum >= 3)
                {
                    // The exception carries no message; the public method logs the context and
                    // wraps it.
                    throw new IdcException();
                }
            }
        }
    }

    /**
     * Processes a collection of CUE objects belonging to a given trading party
     *
     * @param session     - session
     * @param targetCclr  - target cchr
     * @param eventList   - list of CUEs
     * @param businessDate - business date
     * @param ruleOrder    - order of the rules
     * @throws IdcException
     */
    protected void migrateOrganizationCreditUtilizationEventsCollectionToTradingParties(
            Session session,
            CounterpartyCreditLimitRule targetCclr,
            Collection<CreditUtilizationEvent> eventList,
            IdcDate businessDate,
            int ruleOrder
    ) throws IdcException
    {
        int retryNum = 0;

        while (true)
        {
            try
            {
                UnitOfWork uow = session.acquireUnitOfWork();

                for (CreditUtilizationEvent cue : eventList)
                {
                    if (!CreditUtilC.isValidCreditUtilizationEvent(cue, businessDate))
                    {
                        // delete the non-required event by registering and deleting
                        uow.deleteObject(uow.registerObject(cue));
                        continue;
                    }

                    // get the target clr
                    CreditLimitRule targetClr = (CreditLimitRule) CreditUtilC.getCreditLimitRules(targetCclr).toArray()[ruleOrder];
                    CreditUtilizationEvent registeredCue = (CreditUtilizationEvent) uow.registerObject(cue);

                    // Each event is placed on the target rule's utilization for its own settlement
                    // date, matching how daily rules keep one utilization per date.
                    CreditUtilization targetCu =
                            CreditUtilizationManagerC.getInstance().getCreditUtilizationForDate(
                                    targetClr, cue.getSettlementDate());
                    CreditUtilization registeredTargetCu = (CreditUtilization) uow.registerObject(targetCu);

                    // a new cu will be created for a given trading party and associated with the CUE
                    registeredCue.setCreditUtilization(registeredTargetCu);
                }

                // Commit and retry work as in the organization-direction helper: three attempts,
                // then an IdcException.
                uow.commit();
                break;
            } catch (IdcOptimisticLockException e)
            {
                retryNum++;
                if (retryNum >= 3)
                {
                    throw new IdcException();
                }
            }
        }
    }

    /**
     * Gets an expression for ordering by settlement date
     *
     * @return order by settlement date
     */
    protected Expression getSettlementDateOrderingExpression()
    {
        ExpressionBuilder eb = new ExpressionBuilder();
        // The attribute expression alone is used for ordering, with no direction given.
        return eb.get("settlementDate");
    }

}
