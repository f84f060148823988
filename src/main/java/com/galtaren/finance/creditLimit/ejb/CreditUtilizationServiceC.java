/*
 * Keeps the credit utilization records of one trading party in line with its active credit limit
 * rules over a settlement date range, and re-evaluates that party's utilization events. Each query
 * opens a session from PersistenceFactory and streams its matching rows through a cursored read.
 * The rows go to helper methods that change them inside units of work. Rows are handled in pages
 * of PAGESIZE, and each page commits in its own transaction, so a failure part way through leaves
 * earlier pages committed. The transaction helpers retry on optimistic lock conflicts up to
 * MAXIMUM_RETRY attempts and then throw; the public paths catch the error, log it and return
 * false.
 */
package com.galtaren.finance.creditLimit.ejb;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.DailyCreditLimitRule;
import com.galtaren.finance.creditLimit.DailyCreditUtilization;
import com.galtaren.finance.creditLimit.SingleCreditLimitRule;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Manages credit utilization for a given counterparty.
 */
public class CreditUtilizationServiceC extends IdcSessionC {

    /**
     * INITIALREADSIZE is the number of rows the cursored stream fetches first; PAGESIZE is both
     * the fetch size after that and the number of rows committed per transaction; MAXIMUM_RETRY is
     * the total number of attempts allowed for one transaction.
     */
    static final int INITIALREADSIZE = 100;
    static final int PAGESIZE = 100;
    static final int MAXIMUM_RETRY = 3;

    /**
     * Create or Update Credit Utilizations for a given counterparty.
     * The evaluation is done against the active credit limit rules of the given
     * credit limit rule set that are linked to this counterparty<br><br>
     * @param clrs Credit limit rule set
     * @param tp Trading Party
     * @param startSettlementDate Start of the settlement date range
     * @param endSettlementDate End of the settlement date range
     * @return true if created/updated successfully; otherwise false.
     */
    public boolean createOrUpdateCreditUtilizations(
                CreditLimitRuleSet clrs, TradingParty tp,
                IdcDate startSettlementDate, IdcDate endSettlementDate) {
        boolean isSuccessful = true;
        // Creation runs first so that every date in the new range has an active utilization before
        // anything outside the range is inactivated.
        isSuccessful = createCreditUtilizations(clrs, tp, startSettlementDate, endSettlementDate);
        // Inactivation runs only when creation reported full success, so a false from creation is
        // returned at once and leaves out-of-range records untouched.
        if (isSuccessful)
            isSuccessful = inactivateCreditUtilizations(clrs, tp, startSettlementDate, endSettlementDate);
        return isSuccessful;
    }

    /**
     * Re-evaluate the credit utilization events of the given counterparty
     * in a paging read.<br><br>
     * @param   tp Trading Party
     * @param   businessDate Business date
     * @return  true if credit utilization events are re-evaluated successfully; otherwise false
     */
    public boolean reevaluateCreditUtilizationEvents(TradingParty tp, IdcDate businessDate) {
        boolean isSuccessful = true;
        int num = 0;
        CursoredStream cursor = null;
        try {
            Session session = PersistenceFactory.newSession();
            ExpressionBuilder eb = new ExpressionBuilder();
            // get all credit utilization event belongs to the given cpnty and its relative CreditUtilization is A
            Expression activeCUExpr = eb.get("creditUtilization").get("status").equal('A');
            // An event qualifies only when both its utilization and that utilization's rule have
            // status 'A'.
            Expression activeCLRExpr = eb.get("creditUtilization").get("creditLimitRule").get("status").equal('A');
            // getField compares the raw cptyId column of the rule parent with the party's object
            // ID instead of following a mapped relation.
            Expression tpExpr = eb.get("creditUtilization").get("creditLimitRule").get("ruleParent").getField("cptyId").equal(tp.getObjectID());
            Expression expr = activeCUExpr.and(tpExpr).and(activeCLRExpr);
            // ReadAll with Cursored Stream
            ReadAllQuery raq = new ReadAllQuery(eb);
            raq.setReferenceClass(CreditUtilizationEvent.class);
            // The stream loads INITIALREADSIZE rows up front and then PAGESIZE more each time
            // reading moves past what is loaded.
            raq.useCursoredStream(INITIALREADSIZE, PAGESIZE);
            raq.setSelectionCriteria(expr);
            cursor = (CursoredStream) session.executeQuery(raq);
            ArrayList eventList = null;
            while (!cursor.atEnd()) {
                // A fresh list starts at the beginning of each page, so a list already handed to
                // the re-evaluation helper is never added to again.
                if (num == 0) eventList = new ArrayList();
                eventList.add(cursor.read());
                // Every PAGESIZE reads the page is committed and the read objects are released, so
                // memory stays bounded; for example, 250 events give pages of 100 and 100, with
                // the remaining 50 handled after the loop.
                if (++ num >= PAGESIZE) {
                    reevaluateCreditUtilizationEventCollection(session, eventList, businessDate);
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            // Commits the last partial page; when no events match, num stays 0 and nothing is
            // committed, yet the method still returns true.
            if (num > 0) reevaluateCreditUtilizationEventCollection(session, eventList, businessDate);
            cursor.close();
        }
        catch (Exception e) {
            // Any failure, including an exhausted retry from the helper, ends the whole run; pages
            // committed before the failure stay committed.
            log.error("CreditUtilizationService: Error re-evaluating credit utilization events", e);
            // The cursor may still be null when the session or query itself failed, hence the
            // check before closing.
            if (cursor != null) cursor.close();
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Create new credit utilization for credit limit rules under the given CLRS and TP
     */
    protected boolean createCreditUtilizations(
                            CreditLimitRuleSet clrs, TradingParty tp,
                            IdcDate startSettlementDate, IdcDate endSettlementDate) {
        boolean isSuccessful = true;
        int num = 0;
        CursoredStream cursor = null;
        try {
            Session session = PersistenceFactory.newSession();
            ExpressionBuilder eb = new ExpressionBuilder();
            // get all credit limit rules belongs to the given cpnty and its rule set
            Expression activeExpr = eb.get("status").equal('A');
            // Matches the rule parent's cptyId column directly with the party's object ID, as in
            // the event queries.
            Expression tpExpr = eb.get("ruleParent").getField("cptyId").equal(tp.getObjectID());
            Expression clsrExpr = eb.get("ruleParent").get("ruleSet").equal(clrs);
            Expression expr = activeExpr.and(clsrExpr).and(tpExpr);
            // ReadAll with Cursored Stream
            ReadAllQuery raq = new ReadAllQuery(eb);
            raq.setReferenceClass(CreditLimitRule.class);
            raq.useCursoredStream(INITIALREADSIZE, PAGESIZE);
            raq.setSelectionCriteria(expr);
            cursor = (CursoredStream) session.executeQuery(raq);
            CreditLimitRule creditLimitRule;
            while (!cursor.atEnd()) {
                creditLimitRule = (CreditLimitRule) cursor.read();
                // A failure for one rule marks the result false but the loop goes on, so the other
                // rules still get their utilizations.
                if (!createCreditUtilizations(creditLimitRule, startSettlementDate, endSettlementDate))
                    isSuccessful = false;
                // No batch list is kept here because each rule commits in its own transactions;
                // the counter only decides when to release the objects already read.
                if (++num >= PAGESIZE) {
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            cursor.close();
        }
        catch (Exception e) {
            log.error("CreditUtilizationService: Error creating utilizations", e);
            if (cursor != null) cursor.close();
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Inactivate credit utilization events and credit utilizations under the given CLRS and TP
     * whose settlement date is outside the given settlement date range
     */
    protected boolean inactivateCreditUtilizations(
                            CreditLimitRuleSet clrs, TradingParty tp,
                            IdcDate startSettlementDate, IdcDate endSettlementDate) {
        boolean isSuccessful = true;
        int num = 0;
        CursoredStream cursor = null;
        try {
            // Inactivate credit utilization events
            Session session = PersistenceFactory.newSession();
            UnitOfWork uow = null;

            ExpressionBuilder eb = new ExpressionBuilder();
            // get all active credit utilization events belonging to the given cpnty and its rule set
            // and the settlement date not within the new period
            Expression activeExpr = eb.get("status").equal('A');
            Expression tpExpr = eb.get("creditUtilization").get("creditLimitRule").get("ruleParent").getField("cptyId").equal(tp.getObjectID());
            Expression clrsExpr = eb.get("creditUtilization").get("creditLimitRule").get("ruleParent").get("ruleSet").equal(clrs);
            // The two date tests are joined by or, so only events settling before the start or
            // after the end match; for a range from the 10th to the 12th, events on the 9th or the
            // 13th qualify and those on the 10th through 12th do not.
            Expression dateExpr1 = eb.get("settlementDate").lessThan(startSettlementDate.asSqlDate());
            Expression dateExpr2 = eb.get("settlementDate").greaterThan(endSettlementDate.asSqlDate());
            // Events are restricted both to this rule set and to this party through their
            // utilization's rule parent.
            Expression expr = (activeExpr.and(clrsExpr).and(tpExpr)).and(dateExpr1.or(dateExpr2));
            // ReadAll with Cursored Stream
            ReadAllQuery raq = new ReadAllQuery(eb);
            raq.setReferenceClass(CreditUtilizationEvent.class);
            raq.useCursoredStream(INITIALREADSIZE, PAGESIZE);
            raq.setSelectionCriteria(expr);
            cursor = (CursoredStream) session.executeQuery(raq);
            ArrayList eventList = null;
            while (!cursor.atEnd()) {
                if (num == 0) eventList = new ArrayList();
                eventList.add(cursor.read());
                if (++ num >= PAGESIZE) {
                    // Each full page of events is marked inactive in one transaction before the
                    // cursor releases those rows.
                    inactivateCreditUtilizationEventCollection(session, eventList);
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            if (num > 0) inactivateCreditUtilizationEventCollection(session, eventList);
            cursor.close();
        }
        catch (Exception e) {
            // A failure here leaves the result false, but the utilization pass below still runs.
            log.error("CreditUtilizationService: Error inactivate utilizations", e);
            if (cursor != null) cursor.close();
            isSuccessful = false;
        }

        // This second pass is independent of the first: it reuses the cursor variable and resets
        // the counter so paging starts again at zero.
        try {
            // Inactivate credit utilization
            Session session = PersistenceFactory.newSession();
            UnitOfWork uow = null;
            num = 0;
            ExpressionBuilder eb = new ExpressionBuilder();
            // get all credit utilizations belong to the given cpnty and its rule set and the settlement date not within new period
            Expression activeExpr = eb.get("status").equal('A');
            Expression tpExpr = eb.get("creditLimitRule").get("ruleParent").getField("cptyId").equal(tp.getObjectID());
            Expression clrsExpr = eb.get("creditLimitRule").get("ruleParent").get("ruleSet").equal(clrs);
            // Utilizations without a date are never selected, so only dated ones can be
            // inactivated by this pass.
            Expression dateExpr = eb.get("date").notNull();
            Expression dateExpr1 = eb.get("date").lessThan(startSettlementDate.asSqlDate());
            Expression dateExpr2 = eb.get("date").greaterThan(endSettlementDate.asSqlDate());
            // Same outside-the-range rule as for events, applied to the utilization's own date.
            Expression expr = (activeExpr.and(clrsExpr).and(tpExpr).and(dateExpr)).and(dateExpr1.or(dateExpr2));
            // ReadAll with Cursored Stream
            ReadAllQuery raq = new ReadAllQuery(eb);
            raq.setReferenceClass(CreditUtilization.class);
            raq.useCursoredStream(INITIALREADSIZE, PAGESIZE);
            raq.setSelectionCriteria(expr);
            cursor = (CursoredStream) session.executeQuery(raq);
            ArrayList utilList = null;
            while (!cursor.atEnd()) {
                if (num == 0) utilList = new ArrayList();
                utilList.add(cursor.read());
                if (++ num >= PAGESIZE) {
                    inactivateCreditUtilizationCollection(session, utilList);
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            if (num > 0) inactivateCreditUtilizationCollection(session, utilList);
            cursor.close();
        }
        catch (Exception e) {
            log.error("CreditUtilizationService: Error inactivate utilizations", e);
            if (cursor != null) cursor.close();
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Create new credit utilizations of a given credit limit rule and settlement date range<br><br>
     * @param   creditLimitRule Credit limit rule object
     * @return  true if created successfully; otherwise, false
     */
    protected boolean createCreditUtilizations(CreditLimitRule creditLimitRule,
            IdcDate startSettlementDate, IdcDate endSettlementDate) {
        boolean isSuccessful = true;
        try {
             Session session = PersistenceFactory.newSession();
             UnitOfWork uow = null;
             // Daily rules keep one utilization per date in a map, so each date in the range is
             // checked and created or reactivated separately.
             if (creditLimitRule instanceof DailyCreditLimitRule) {
                int newOrUpdatedCreditUtilizationsNum = 0;
                IdcDate startDateInUOW = startSettlementDate;
                // The range is inclusive: from the 1st to the 3rd the loop runs three times, and
                // it does not run at all when the start is after the end.
                while (startDateInUOW.isEarlierThanOrEqualTo(endSettlementDate)) {
                    int retryNum = 0;
                    // Each date commits in its own unit of work, retried on optimistic lock
                    // conflicts; a conflict rolls back only the date being processed.
                    do {
                        try {
                            if (log.isInfoEnabled())
                                log.info("CreditUtilizationService: start transaction to create credit utilization of " + startDateInUOW);
                            uow = session.acquireUnitOfWork();
                            // The rule is registered again on every attempt so a retry works on a
                            // fresh working copy instead of one from the failed transaction.
                            DailyCreditLimitRule dailyCreditLimitRule = (DailyCreditLimitRule) uow.registerObject(creditLimitRule);
                            Map<IdcDate, CreditUtilization> map = dailyCreditLimitRule.getCreditUtilizationMap();
                            CreditUtilization cu = map.get(startDateInUOW);
                            // A missing entry means no utilization exists for that date yet, so a
                            // new daily utilization is registered, linked to the rule and its
                            // namespace, and put into the map under the date.
                            if (cu == null) {
                                DailyCreditUtilization dcu = (DailyCreditUtilization) uow.registerObject(CreditLimitFactory.newDailyCreditUtilization());
                                dcu.setNamespace(dailyCreditLimitRule.getNamespace());
                                dcu.setCreditLimitRule(dailyCreditLimitRule);
                                dcu.setDate(startDateInUOW);
                                map.put(startDateInUOW, dcu);
                                newOrUpdatedCreditUtilizationsNum++;
                            }
                            else if (!cu.isActive()) {
                                cu.setStatus('A');
                                newOrUpdatedCreditUtilizationsNum++;
                            }
                            if (log.isInfoEnabled())
                                log.info("CreditUtilizationService: commit transaction to create credit utilization of " + startDateInUOW);
                            uow.commit();
                            // Leaves the retry loop after a successful commit so the date can
                            // advance.
                            break;
                        } catch (OptimisticLockException e) {
                            if (++ retryNum >= MAXIMUM_RETRY) {
                                log.error("CreditUtilizationService: Optimistic Locking occurence exceeds retry limit", e);
                                // The plain Exception is caught by the outer handler, which stops
                                // processing any further dates; dates committed earlier stay
                                // committed.
                                throw new Exception();
                            }
                            else if (log.isInfoEnabled())
                                log.info("CreditUtilizationService: Optimistic Locking Exception occurs. Retry one more time.", e);
                        }
                    } while (retryNum > 0);
                    // addDays returns the next date, which is assigned back to drive the range
                    // loop.
                    startDateInUOW = startDateInUOW.addDays(1);
                }
                // The rule is refreshed only when some date changed, so later reads in this
                // session see the committed utilizations.
                if (newOrUpdatedCreditUtilizationsNum > 0)
                    creditLimitRule = (CreditLimitRule) session.refreshObject(creditLimitRule);
             }
             else if (creditLimitRule instanceof CreditLimitRule) {
                SingleCreditLimitRule singleCreditLimitRule = (SingleCreditLimitRule) creditLimitRule;
                // A single rule gets one utilization, and only when it has none; an existing one,
                // active or not, is left untouched.
                if (singleCreditLimitRule.getCreditUtilization() == null) {
                    uow = session.acquireUnitOfWork();
                    singleCreditLimitRule = (SingleCreditLimitRule) uow.registerObject(singleCreditLimitRule);
                    CreditUtilization cu = (CreditUtilization) uow.registerObject(CreditLimitFactory.newCreditUtilization());
                    cu.setNamespace(singleCreditLimitRule.getNamespace());
                    cu.setCreditLimitRule(singleCreditLimitRule);
                    singleCreditLimitRule.setCreditUtilization(cu);
                    // This commit is not retried, so an optimistic lock conflict goes to the outer
                    // handler and makes the result false.
                    uow.commit();
                }
             }
        } catch (Exception e) {
            log.error("CreditUtilizationService: Error creating credit utilizations", e);
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Inactivate a list of credit utilization events in a transaction
     */
    protected void inactivateCreditUtilizationEventCollection(Session session, Collection utilEvtList)
            throws Exception {
        int retryNum = 0;
        UnitOfWork uow = null;
        // All items of the batch share one unit of work; on a conflict the whole batch is
        // registered again in a new unit of work and retried.
        do {
            try {
                if (log.isInfoEnabled())
                    log.info("CreditUtilizationService: start transaction to inactivate credit utilization events");
                uow = session.acquireUnitOfWork();
                CreditUtilizationEvent cue;
                for (Iterator itr = utilEvtList.iterator(); itr.hasNext(); ) {
                    cue = (CreditUtilizationEvent) itr.next();
                    cue = (CreditUtilizationEvent) uow.registerObject(cue);
                    // Status 'P' takes the event out of the active set that the queries in this
                    // class select with 'A'.
                    cue.setStatus('P');
                    if (log.isInfoEnabled())
                        log.info("CreditUtilizationService: inactivate credit utilization event " + cue.getObjectID());
                }
                if (log.isInfoEnabled())
                    log.info("CreditUtilizationService: commit transaction to inactivate credit utilization events");
                uow.commit();
                // Returning here is the only normal exit, so the loop repeats only after a caught
                // conflict.
                return;
            } catch (OptimisticLockException e) {
                // With MAXIMUM_RETRY at 3, the first and second conflicts lead to another attempt
                // and the third throws, so there are at most three attempts.
                if (++ retryNum >= MAXIMUM_RETRY) {
                    log.error("CreditUtilizationService: Optimistic Locking occurence exceeds retry limit", e);
                    throw new Exception();
                }
                else if (log.isInfoEnabled())
                    log.info("CreditUtilizationService: Optimistic Locking Exception occurs. Retry one more time.", e);
            }
        } while (retryNum > 0);
    }

    /**
     * Inactivate a list of credit utilizatons in a transaction
     */
    protected void inactivateCreditUtilizationCollection(Session session, Collection utilList)
            throws Exception {
        int retryNum = 0;
        UnitOfWork uow = null;
        // Same retry pattern as for events: one unit of work per batch and at most MAXIMUM_RETRY
        // attempts.
        do {
            try {
                if (log.isInfoEnabled())
                    log.info("CreditUtilizationService: start transaction to inactivate credit utilizations");
                uow = session.acquireUnitOfWork();
                CreditUtilization cu;
                for (Iterator itr = utilList.iterator(); itr.hasNext(); ) {
                    cu = (CreditUtilization) itr.next();
                    cu = (CreditUtilization) uow.registerObject(cu);
                    // Utilizations get the same 'P' status as events, which removes them from the
                    // 'A' filters used when creating and re-evaluating.
                    cu.setStatus('P');
                    if (log.isInfoEnabled())
                        log.info("CreditUtilizationService: inactivate daily settlement credit utilization " + cu.getObjectID());
                }
                if (log.isInfoEnabled())
                    log.info("CreditUtilizationService: commit transaction to inactivate credit utilizations");
                uow.commit();
                return;
            } catch (OptimisticLockException e) {
                if (++ retryNum >= MAXIMUM_RETRY) {
                    log.error("CreditUtilizationService: OOptimistic Locking occurence exceeds retry limit", e);
                    throw new Exception();
                }
                else if (log.isInfoEnabled())
                    log.info("CreditUtilizationService: Optimistic Locking Exception occurs. Retry one more time.");
            }
        } while (retryNum > 0);
    }

    /**
     * Re-evaluate a list of credit utilization events in a transaction
     */
    protected void reevaluateCreditUtilizationEventCollection(Session session, Collection eventList, 
                                                                IdcDate businessDate)
            throws Exception {
        int retryNum = 0;
        UnitOfWork uow = null;
        // The batch is retried as a whole on optimistic lock conflicts, with at most MAXIMUM_RETRY
        // attempts before an Exception is thrown to the caller.
        do {
            try {
                if (log.isInfoEnabled())
                    log.info("CreditUtilizationService: start transaction to re-evaluate credit utilization events");
                uow = session.acquireUnitOfWork();
                CreditUtilizationEvent cue;
                for (Iterator itr = eventList.iterator(); itr.hasNext(); ) {
                    cue = (CreditUtilizationEvent) itr.next();
                    // Each event is registered in the unit of work and the batch is then
                    // committed; the method sets no field on the events itself, and businessDate
                    // is not read in its body.
                    cue = (CreditUtilizationEvent) uow.registerObject(cue);
                    if (log.isInfoEnabled())
                        log.info("CreditUtilizationService: re-evaluate credit utilization event " + cue.getObjectID());
                }
                if (log.isInfoEnabled())
                    log.info("CreditUtilizationService: commit transaction to re-evaluate credit utilization events");
                uow.commit();
                return;
            } catch (OptimisticLockException e) {
                if (++ retryNum >= MAXIMUM_RETRY) {
                    log.error("CreditUtilizationService: Optimistic Locking occurence exceeds retry limit", e);
                    // The thrown Exception carries no message or cause; the conflict is logged
                    // just before it, and the caller logs the failure again and returns false.
                    throw new Exception();
                }
                else if (log.isInfoEnabled())
                    log.info("CreditUtilizationService: Optimistic Locking Exception occurs. Retry one more time.");
            }
        } while (retryNum > 0);
    }

}
