/*
 * Deletes duplicate credit utilization rows, meaning several rows for the same credit limit rule
 * and date. Kept rows are not changed. A grouped SQL query finds each duplicated rule and date,
 * and each group is loaded as objects and pruned pairwise until one row remains. Deletions go into
 * a unit of work that is committed every commitBatchSize deletions and once more at the end.
 * Before a daily utilization that has events is deleted, removeCreditUtilizationEvents deletes
 * those events in its own cursor-driven commits.
 */
package com.galtaren.dbms.migration.integral5_5_8;

import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.DailyCreditUtilizationC;
import com.galtaren.finance.creditLimit.SingleCreditLimitRule;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class CreditLimitMigrationC extends FileLoaderC implements DataLoader {

    /**
     * Passed to the superclass constructor as the loader's name.
     */
    public static String NAME = "Integral5 CreditLimit Migration";  //$NON-NLS-1$
    /**
     * Used both as the number of deletions per commit and as the cursor page size when streaming
     * events.
     */
    private int commitBatchSize = 30;

    public CreditLimitMigrationC() {
        super(NAME);
    }

    /**
     * The file name is not used; the result of the duplicate removal decides how the transaction
     * ends.
     */
    public boolean load(String aFileName){
        boolean passed = true;
        startTransaction();
        passed &= removeDuplicateCreditUtilization();
        endTransaction(passed);
        return passed;
    }

    public static void main(String args[]) {
        CreditLimitMigrationC loader = new CreditLimitMigrationC();

        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("CreditLimitMigrationC.main.ERROR : Error encountered during credit limit migration.", e); //$NON-NLS-1$
        }
    }

    /**
     * Remove duplicate CreditUtilizations from the database.
     * Return false if an error occurred, else true.
     */
    private boolean removeDuplicateCreditUtilization(){
        if (log.isDebugEnabled())
            log.debug("CreditLimitMigrationC.removeDuplicateCreditUtilization.DEBUG - begin"); //$NON-NLS-1$

        try {
            Session session = PersistenceFactory.newSession();
            // Each result row is one rule and date combination with more than one row. Null dates
            // form a single group under SQL grouping, which is the non-daily case below.
            Vector results = session.executeSQL("select count(*) as CNT, creditlimitruleid as RULEID, cudate as CUDATE from IdcCreditUtil group by creditlimitruleid, cudate having count(*) > 1"); //$NON-NLS-1$
            // The logged count is the number of duplicated groups, not the number of rows to
            // delete.
            log.warn("CreditLimitMigrationC.removeDuplicateCreditUtilization.INFO. Number of duplicate creditUtilizations=" + results.size()); //$NON-NLS-1$
            ExpressionBuilder eb = new ExpressionBuilder();

            int num = 0;
            UnitOfWork uow = null;
            for (Object obj : results) {
                Record row = (Record)obj;
                int count = ((Number)row.get("CNT")).intValue(); //$NON-NLS-1$
                long ruleId = ((Number)row.get("RULEID")).longValue(); //$NON-NLS-1$
                java.sql.Date cuDate = (java.sql.Date) row.get("CUDATE"); //$NON-NLS-1$
                if (log.isInfoEnabled()) {
                    log.info("CreditLimitMigrationC.removeDuplicateCreditUtilization.INFO. Entry: count=" + count + " ,ruleId=" + ruleId + //$NON-NLS-1$ //$NON-NLS-2$
                                    " ,cuDate=" + cuDate);                                  //$NON-NLS-1$
                }
                Session intSession = PersistenceFactory.newSession();
                ReadAllQuery query = new ReadAllQuery(eb);
                Expression expr = eb.getField("IDCCREDITUTIL.creditLimitRuleId").equal(ruleId); //$NON-NLS-1$
                // A null date selects plain credit utilizations for the rule. Otherwise daily
                // utilizations are also filtered on that date.
                if (cuDate == null) {
                    query.setReferenceClass(CreditUtilizationC.class);
                }
                else {
                    query.setReferenceClass(DailyCreditUtilizationC.class);
                    expr = expr.and(eb.get("date").equal(cuDate)); //$NON-NLS-1$
                }

                query.setSelectionCriteria(expr);
                List cuList = (List)intSession.executeQuery(query);
                // Exactly one row is removed from cuList per iteration, so n rows need n-1
                // iterations. For example, 3 rows become 2 and then 1, and cuPrev always holds the
                // survivor so far.
                CreditUtilization cuPrev = (CreditUtilization)cuList.get(0);
                int noOfCUs = cuList.size();
                for (int i=1;i<noOfCUs;i++){
                    if (cuList.size() == 1){
                        break;
                    }
                    // Index 1 is always the next candidate, because the compared row is removed
                    // from the list each time.
                    CreditUtilization cuNext = (CreditUtilization)cuList.get(1);
                    // A new unit of work is opened lazily after each batch commit, so one is only
                    // created when there is something to delete.
                    if (uow == null) {
                        uow = PersistenceFactory.newSession().acquireUnitOfWork();
                    }
                    if (cuDate == null) {
                        // Keeps whichever row the rule itself references as its credit utilization
                        // and deletes the other.
                        if (!cuPrev.isSameAs(((SingleCreditLimitRule)cuPrev.getCreditLimitRule()).getCreditUtilization())) {
                            cuList.remove(cuPrev);
                            uow.deleteObject(uow.registerObject(cuPrev));
                            cuPrev = cuNext;
                        }
                        else {
                            cuList.remove(cuNext);
                            uow.deleteObject(uow.registerObject(cuNext));
                        }
                    }
                    else {   //Daily credit Utilization
                        // Among daily rows, one with events beats one without. When both have
                        // events, the one with fewer events is deleted, and on a tie cuPrev is
                        // deleted.
                        if (cuPrev.getCreditUtilizationEvents() != null &&  cuPrev.getCreditUtilizationEvents().size() != 0) {
                            if (cuNext.getCreditUtilizationEvents() != null &&  cuNext.getCreditUtilizationEvents().size() != 0) {
                                //delete the one which has fewer credit utilization events
                                if (cuNext.getCreditUtilizationEvents().size() < cuPrev.getCreditUtilizationEvents().size()) {
                                    // The events are deleted and committed first, before the
                                    // utilization's own deletion is committed.
                                    removeCreditUtilizationEvents(cuNext.getObjectID());
                                    cuList.remove(cuNext);
                                    uow.deleteObject(uow.registerObject(cuNext));
                                }
                                else {
                                    removeCreditUtilizationEvents(cuPrev.getObjectID());
                                    cuList.remove(cuPrev);
                                    uow.deleteObject(uow.registerObject(cuPrev));
                                    cuPrev = cuNext;
                                }
                            }
                            else {
                                cuList.remove(cuNext);
                                uow.deleteObject(uow.registerObject(cuNext));
                            }
                        }
                        else {
                            cuList.remove(cuPrev);
                            uow.deleteObject(uow.registerObject(cuPrev));
                            cuPrev = cuNext;
                        }
                    }

                    // Counts deleted utilizations across all groups. For example, 65 deletions
                    // give commits at 30 and 60, then a final commit for the last 5.
                    num++;
                    if (num  == commitBatchSize) {
                        num = 0;
                        uow.commit();
                        uow = null;
                    }
                }
            }

            // Commits the deletions left over after the last full batch.
            if (uow != null && num > 0) {
                uow.commit();
            }
            log.warn("CreditLimitMigrationC.removeDuplicateCreditUtilization.INFO Completed deletion of duplicate utilizations.");//$NON-NLS-1$
        }
        catch (Exception e) {
            log.error("CreditLimitMigrationC.removeDuplicateCreditUtilization.ERROR", e); //$NON-NLS-1$
            return false;
        }
        if (log.isDebugEnabled())
            log.debug("CreditLimitMigrationC.removeDuplicateCreditUtilization.DEBUG - end"); //$NON-NLS-1$
        return true;
    }

    /**
     * Deletes the events of the given credit utilization in batches.
     * @param creditUtilizationId id of the credit utilization
     */
    protected boolean removeCreditUtilizationEvents(long creditUtilizationId) {
        CursoredStream cursor = null;
        log.warn("CreditLimitMigrationC.removeCreditUtilizationEvents.INFO. *** Found CreditUtilizationEvents for creditUtilId=" + //$NON-NLS-1$
                        creditUtilizationId + " . Hence deleting them"); //$NON-NLS-1$
        try {
            ExpressionBuilder eb = new ExpressionBuilder();
            ReadAllQuery raq = new ReadAllQuery(CreditUtilizationEvent.class);
            //Stream the events of the credit utilization
            raq.useCursoredStream(commitBatchSize, commitBatchSize);
            raq.setSelectionCriteria(eb.getField("IDCCREDITUTILEVT.creditUtilId").equal(creditUtilizationId));   //$NON-NLS-1$
            int num = 0;
            cursor = (CursoredStream) PersistenceFactory.newSession().executeQuery(raq);
            UnitOfWork uow = null;
            while (!cursor.atEnd()) {
                if (uow == null) {
                    uow = PersistenceFactory.newSession().acquireUnitOfWork();
                }

                CreditUtilizationEvent cue = (CreditUtilizationEvent)cursor.read();
                uow.deleteObject(uow.registerObject(cue));
                num++;
                if (num  == commitBatchSize) {
                    num = 0;
                    uow.commit();
                    uow = null;
                    // After each commit, releases the events already read, so memory stays bounded
                    // for utilizations with many events.
                    cursor.releasePrevious();
                }
            }
            if (uow != null && num > 0) {
                uow.commit();
            }
            cursor.close();
            return true;
        }
        catch (Exception e) {
            log.error("CreditLimitMigrationC.removeCreditUtilizationEvents.ERROR.", e); //$NON-NLS-1$
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }
}
