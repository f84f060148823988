/*
 * Rewrites the counterparty-side rows of active FX trades dated on or after a fixed cutoff,
 * reading them oldest first. cptyTradesCleanUp streams matching trades through a cursor and hands
 * each batch to cptyTradesCleanUpForEachBatch, which commits that batch in its own unit of work.
 * For each trade it tags every counterparty row with an owning reference 'A' to 'D', fills in user
 * fields, and copies legal entity and trading party onto C and D rows. It then drops untagged rows
 * and clears links that pointed at them. A row that already carries a tag raises
 * IllegalStateException, which stops a second run.
 */
package com.galtaren.dbms.migration.integral5_5_8;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.CptyTradeC;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.util.StopWatchC;
import com.galtaren.workflow.WorkflowStateMapC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class CptyTradeCleanUpMigrationC extends FileLoaderC implements DataLoader  {
    public CptyTradeCleanUpMigrationC(){
        super();
    }

    /**
     * Whatever is passed on the command line is replaced with the single "-standalone" option
     * before setOptions runs.
     */
    public static void main(String args[]) {
        CptyTradeCleanUpMigrationC loader = new CptyTradeCleanUpMigrationC();
        args = new String[]{"-standalone"};
        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (IllegalStateException e) {
            //Thrown when the migration has already been run; it must propagate.
            throw e;
        }
        catch (Exception e) {
            loader.logError("CptyTradeCleanUpMigrationC.main.ERROR : Error encountered during cpty trades migration.", e); //$NON-NLS-1$
        }
    }

    /**
     * The result comes only from cptyTradesCleanUp, and endTransaction receives it so the outer
     * transaction can be ended as passed or failed.
     */
    public boolean load(String aFileName){
        boolean passed = true;
        startTransaction();
        // The file name is not used.
        passed &= cptyTradesCleanUp();
        endTransaction(passed);
        return passed;
    }

    /**
     * Returns false only when reading or streaming fails. An IllegalStateException from a batch is
     * rethrown to the caller. Any other error inside a batch is handled there, so it does not turn
     * the result false.
     */
    private boolean cptyTradesCleanUp(){
        if (log.isDebugEnabled())
            log.debug("CptyTradeCleanUpMigrationC.cptyTradesCleanUp.DEBUG - begin"); //$NON-NLS-1$
        StopWatchC watch = null;
        if (LogFactory.isTimingEnabled(this.getClass())) {
            watch = LogFactory.getStopWatch(this.getClass(), "CptyTradeCleanUpMigrationC.cptyTradesCleanUp"); //$NON-NLS-1$
        }
        int num = 0;
        CursoredStream cursor = null;
        int totalTrades = 0;
        try {
            Session sessionRead = PersistenceFactory.newSession();
            ExpressionBuilder eb = new ExpressionBuilder();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(FXTrade.class);
            // With a batch size of 1, num reaches 1 after every read. Each trade is therefore
            // processed and committed alone, and num goes back to 0.
            int batchSize = 1;
            raq.useCursoredStream(batchSize, batchSize);
            // Selects trades whose status is 'A' and whose tradeDate is on or after the fixed
            // date, in ascending tradeDate order.
            Expression activeExpr = eb.get("status").equal('A');   //$NON-NLS-1$
            IdcDate date = DateTimeFactory.newDate(9, 1, 2007);
            Expression dateExpr = eb.get("tradeDate").greaterThanEqual(date.asSqlDate());   //$NON-NLS-1$
            raq.setSelectionCriteria(activeExpr.and(dateExpr));
            raq.addOrdering(eb.get("tradeDate").ascending());  //$NON-NLS-1$
            cursor = (CursoredStream) sessionRead.executeQuery(raq);
            Collection<FXTrade> trades = null;
            int batchNum = 0;
            while (!cursor.atEnd()) {
                // A new list is made whenever num is 0, so a batch already handed on is never
                // appended to again.
                if(num==0){
                    trades = new ArrayList<FXTrade>(batchSize);
                }
                trades.add((FXTrade)cursor.read());
                totalTrades++;
                num++;
                if (num  >= batchSize) {
                    batchNum++;
                    cptyTradesCleanUpForEachBatch(trades);
                    num = 0;
                    // Releases the objects already read, so the open cursor does not keep every
                    // processed trade in memory.
                    cursor.releasePrevious();
                }
            }
            // Flushes a trailing partial batch. With batchSize 1, num is always 0 by this point,
            // so this branch only matters if the batch size is raised.
            if (num > 0 && trades!= null) {
                batchNum++;
                cptyTradesCleanUpForEachBatch(trades);
            }

            cursor.close();
        }
        catch (IllegalStateException e) {
            //Thrown when the migration has already been run; it must propagate.
            e.printStackTrace();
            // Rethrown as is so the rerun signal reaches main, which rethrows it again. load does
            // not continue past this point.
            throw e;
        }
        catch (Exception e) {
            // Any other failure closes the cursor and returns false, so load ends the transaction
            // as failed.
            log.error("CptyTradeCleanUpMigrationC.cptyTradesCleanUp.ERROR", e); //$NON-NLS-1$
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
            return false;
        }
        if (watch != null) {
            watch.stopAndLog();
        }
        if (log.isDebugEnabled())
            log.debug("CptyTradeCleanUpMigrationC.cptyTradesCleanUp.DEBUG - end"); //$NON-NLS-1$
        // Logged at warn level so the total is reported even when info and debug logging are off.
        log.warn("Done for total trades " + totalTrades);
        return true;
    }

    /**
     * Each call uses a fresh session and unit of work and commits once at the end. A failure other
     * than the rerun signal leaves the whole batch uncommitted.
     */
    public void cptyTradesCleanUpForEachBatch(Collection<FXTrade> trades){
        String tradeTxid = null;
        try{
            // Reference classes are marked read-only in the unit of work, so they are not cloned
            // for change tracking or written back at commit.
            Session session = PersistenceFactory.newSession();
            UnitOfWork uow = session.acquireUnitOfWork();
            uow.addReadOnlyClass(LegalEntityC.class);
            uow.addReadOnlyClass(TradingPartyC.class);
            uow.addReadOnlyClass(OrganizationC.class);
            uow.addReadOnlyClass(NamespaceC.class);
            uow.addReadOnlyClass(UserC.class);
            uow.addReadOnlyClass(WorkflowStateMapC.class);

            for (FXTrade trd : trades){
                tradeTxid = trd.getTransactionID();
                // Trades with no counterparty rows, or without both counterparty A and
                // counterparty B, are left untouched and not registered.
                if (trd.getCptyTrades() == null || trd.getCptyTrades().size() == 0 ||
                        trd.getCounterpartyB() == null || trd.getCounterpartyA() == null){
                    continue;
                }

                /* Cpty Trades clean up begins
                 * modify the corresponding legal entities and tradingParties
                 * update user id for all the cptyTrades
                 */
                trd = (FXTrade)uow.registerObject(trd);

                // The taker-side user comes from the trade's request when there is one, otherwise
                // from the trade's entry user.
                User takerUserTakerPerspective = null;
                if (trd.getRequest() == null) {
                    takerUserTakerPerspective = trd.getEntryUser();
                }
                else {
                    takerUserTakerPerspective = (trd.getRequest()).getUser();
                }

                // Keyed by owning reference, so a trade keeps at most one row per letter. A later
                // row with the same letter replaces an earlier one.
                Map<Character, CptyTrade> map = new HashMap<Character, CptyTrade>(4);

                for (CptyTrade cptyTrade : trd.getCptyTrades()){
                    cptyTrade = (CptyTrade) uow.registerObject(cptyTrade);
                    // The rows are expected to carry no A to D tag before this migration. Finding
                    // one means the database was already migrated, so the whole run is aborted.
                    if (cptyTrade.getOwningCptyRef() == 'A' ||
                            cptyTrade.getOwningCptyRef() == 'B'||
                            cptyTrade.getOwningCptyRef() == 'C'||
                            cptyTrade.getOwningCptyRef() == 'D'){
                        throw new IllegalStateException("CptyTradeCleanUpMigrationC " +
                                        "migration has already been executed on this DB. It should not be run again."); //$NON-NLS-1$
                    }
                    // Branches are tried in order and the first match wins. A means A's legal
                    // entity and namespace. B means B's. C means B's legal entity with C's
                    // namespace. D means A's legal entity with D's namespace. The last branch
                    // assigns nothing, so such rows stay out of the map.
                    if (CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()).isSameAs(cptyTrade.getLegalEntity()) &&
                            CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()).getNamespace().isSameAs(cptyTrade.getNamespace())) {
                        //its belongs to party A
                        cptyTrade.setOwningCptyRef('A');
                        map.put(cptyTrade.getOwningCptyRef(), cptyTrade);
                    }
                    else if (CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()).isSameAs(cptyTrade.getLegalEntity()) &&
                                    CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()).getNamespace().isSameAs(cptyTrade.getNamespace())) {
                        cptyTrade.setOwningCptyRef('B');
                        map.put(cptyTrade.getOwningCptyRef(), cptyTrade);
                    }
                    else if (trd.getCounterpartyC() != null && CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()).isSameAs(cptyTrade.getLegalEntity()) &&
                                    CounterpartyUtilC.getLegalEntity(trd.getCounterpartyC()).getNamespace().isSameAs(cptyTrade.getNamespace())) {
                        cptyTrade.setOwningCptyRef('C');
                        map.put(cptyTrade.getOwningCptyRef(), cptyTrade);
                    }
                    else if (trd.getCounterpartyD() != null && CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()).isSameAs(cptyTrade.getLegalEntity()) &&
                                    CounterpartyUtilC.getLegalEntity(trd.getCounterpartyD()).getNamespace().isSameAs(cptyTrade.getNamespace())) {// its belongs to  partyD
                        cptyTrade.setOwningCptyRef('D');
                        map.put(cptyTrade.getOwningCptyRef(), cptyTrade);
                    }
                    else if (trd.getCounterpartyC() != null && CounterpartyUtilC.getLegalEntity(trd.getCounterpartyC()).getNamespace().isSameAs(cptyTrade.getNamespace())) {
                        //nothing to assign in this case
                    }

                    // Taker rows keep an existing user or get the taker user, and their
                    // trading-party user is the maker. Other rows get the taker user as
                    // trading-party user and the maker as user only if they have none.
                    if (cptyTrade.isTaker()) {
                        if (cptyTrade.getUser() == null) {
                            cptyTrade.setUser(takerUserTakerPerspective);
                        }
                        cptyTrade.setTradingPartyUser(trd.getMakerUser());
                    }
                    else {
                        cptyTrade.setTradingPartyUser(takerUserTakerPerspective);
                        if (cptyTrade.getUser() == null) {
                            cptyTrade.setUser(trd.getMakerUser());
                        }
                    }
                }


                //Special case -- START
                CptyTrade cptyTrdA = map.get('A');
                CptyTrade cptyTrdB = map.get('B');
                CptyTrade cptyTrdC = map.get('C');
                CptyTrade cptyTrdD = map.get('D');

                //For C,D replace LE and TP as A and B respectively
                if (cptyTrdC != null) {
                    // This runs after the classification loop, so A and B rows are already known
                    // before C and D copy from them.
                    cptyTrdC.setLegalEntity(cptyTrdA.getLegalEntity());
                    cptyTrdC.setTradingParty(cptyTrdA.getTradingParty());
                }

                if (cptyTrdD != null) {
                    cptyTrdD.setLegalEntity(cptyTrdB.getLegalEntity());
                    cptyTrdD.setTradingParty(cptyTrdB.getTradingParty());
                }
                //Special case -- END

                Collection cptyTradesToBeKept = map.values();   //We have for trade A,B and C,D

                // Second pass over the original collection: rows not in the map will be dropped,
                // so anything covering them must stop pointing at them first.
                for (CptyTrade cptyTrade : trd.getCptyTrades()){
                    cptyTrade = (CptyTrade) uow.registerObject(cptyTrade);
                    if (!cptyTradesToBeKept.contains(cptyTrade)) {
                        //this cptyTrade is dropped; clear references to it from cptyTrades covering it

                        ExpressionBuilder eb = new ExpressionBuilder();
                        ReadAllQuery query = new ReadAllQuery(eb);
                        query.setReferenceClass(CptyTradeC.class);
                        Expression expr = eb.get("coveredCptyTrade").equal(cptyTrade); //$NON-NLS-1$
                        query.setSelectionCriteria(expr);
                        // The search goes through the plain session. Each covering row is then
                        // registered in the unit of work, so clearing its link is committed
                        // together with this batch.
                        List<CptyTrade> cptyTrades = (Vector)session.executeQuery(query);
                        for(CptyTrade cptyTrd : cptyTrades){
                            // The covering row's trade is registered before the row itself.
                            uow.registerObject(cptyTrd.getTrade());
                            cptyTrd = (CptyTrade) uow.registerObject(cptyTrd);
                            cptyTrd.setCoveredCptyTrade(null);
                        }
                    }
                }

                // Replaces the trade's rows with only the tagged ones, at most four.
                trd.setCptyTrades(map.values());
            }
            // One commit covers every trade in the batch, including the cleared covering links.
            uow.commit();
        }
        catch (IllegalStateException e) {
            //Thrown when the migration has already been run; it must propagate.
            throw e;
        }
        catch (Exception e) {
            // Logs the transaction ID of the last trade reached and continues. Nothing from this
            // batch is committed.
            log.error("CptyTradeCleanUpMigrationC.cptyTradesCleanUpForEachBatch error for trades . Trade id is " + tradeTxid);   //$NON-NLS-1$
            e.printStackTrace();
        }
    }
}
