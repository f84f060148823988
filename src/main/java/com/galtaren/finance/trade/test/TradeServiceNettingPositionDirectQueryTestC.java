/*
 * Checks that the netting service returns netting positions for every combination of grouping
 * options, both with and without direct SQL execution of the position query. Each test first
 * stores four EUR/USD trades in two orders of two, then loops over the combinations, changing the
 * organization's group-by-LE and group-by-TP flags in memory and passing group-by-order to
 * getAllTradeNettedGroups. The tid test queries each combination twice, with and without the
 * include-tid setting, and compares the two lists. Each finally block refreshes the organization
 * to drop the flag changes and sets the configuration back.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.audit.AuditEventFacadeC;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.positions.NettingPosition;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.TradeNettingServiceC;
import com.galtaren.finance.trade.TradeServiceC;
import com.galtaren.finance.trade.TradeServiceFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationMBean;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.user.Organization;
import com.galtaren.util.IdcUtilC;

import java.util.List;

import org.eclipse.persistence.sessions.UnitOfWork;

public class TradeServiceNettingPositionDirectQueryTestC extends DealingPTestCaseC {
    TradeNettingServiceC ns = new TradeNettingServiceC();
    TradeServiceC ts = TradeServiceFactory.getTradeService();
    TradeConfigurationMBean tradeConfigurationMBean = TradeConfigurationFactory.getTradeConfigurationMBean();

    
    /**
     * Bit masks over the loop counter: bit 1 groups by legal entity, bit 2 by trading party, bit 4
     * by order.
     */
    private int GROUP_BY_LE = 0x1;
    private int GROUP_BY_TP = 0x2;
    public int GROUP_BY_ORDER = 0x4;
    
    public TradeServiceNettingPositionDirectQueryTestC(String name) throws Exception {
        super(name);
        // The CANCEL and CONFIRM audit flags are switched off and the trade state and audit
        // facades are mapped before any test runs.
        ts.getConfig().setAuditFlag("CANCEL", "false");
        ts.getConfig().setAuditFlag("CONFIRM", "false");
        FacadeFactory.setFacade("TradeStateFacade", Trade.class, TradeStateFacadeC.class);
        FacadeFactory.setFacade("fx_audit_FXTradeAuditEventFacade", FXSingleLegC.class, AuditEventFacadeC.class);
        // The data warehouse time for netting done deals is set to "0", and direct SQL execution
        // starts enabled.
        tradeConfigurationMBean.setProperty("Idc.Netting.DoneDeals.DataWarehouse.Time", "0", 0, null);
        tradeConfigurationMBean.setProperty("Idc.Nettable.Position.Query.Direct.SQLExecution.Enabled", "true",0, null);
    }
        
    public void testNettingPositionReportQueries() {
        try{
            createTestTrades(makerOrg, makerTpForTaker);
            // Direct SQL is turned off after the trades are stored, so this test covers the
            // non-direct query path; the finally block turns it back on.
            tradeConfigurationMBean.setProperty("Idc.Nettable.Position.Query.Direct.SQLExecution.Enabled", "false",0, null);
            TradeNettingServiceC tradeService = TradeServiceFactory.getTradeNettingService();
            // The counter runs 0 to 7, so the three bits cover all eight combinations; for example
            // i = 5 (binary 101) sets group-by-LE and group-by-order but not group-by-TP.
            for (int i = 0; i < 8; i++) {
                fiOrg.setNettingGroupByLE((i & GROUP_BY_LE) > 0);
                fiOrg.setNettingGroupByTP((i & GROUP_BY_TP) > 0);
                List<NettingPosition> positions = tradeService.getAllTradeNettedGroups(tradeDate, null,
                                                                                       (i & GROUP_BY_ORDER) > 0,makerUser);
                log("positions=" + positions +",org.groupByLE="+fiOrg.isNettingGroupByLE() +",org.groupByTP="+fiOrg.isNettingGroupByTP() +",groupByOrder="+(i & GROUP_BY_ORDER));
                // Every combination must return at least one position, since the four trades were
                // created just before the loop.
                assertTrue(positions!=null && positions.size()>0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("testNettingPositionReportQueries");
        } finally {
            // The group-by flags were changed only in memory, so refreshing the organization
            // restores its stored values for later tests.
            IdcUtilC.refreshObject(fiOrg);
            tradeConfigurationMBean.setProperty("Idc.Nettable.Position.Query.Direct.SQLExecution.Enabled", "true",0, null);
        }
    }

    public void testNettingPositionDirectQueries() {
        try{
            createTestTrades(makerOrg, makerTpForTaker);
            // Same loop as the report test, but with direct SQL execution enabled.
            tradeConfigurationMBean.setProperty("Idc.Nettable.Position.Query.Direct.SQLExecution.Enabled", "true",0, null);
            TradeNettingServiceC tradeService = TradeServiceFactory.getTradeNettingService();
            for (int i = 0; i < 8; i++) {
                fiOrg.setNettingGroupByLE((i & GROUP_BY_LE) > 0);
                fiOrg.setNettingGroupByTP((i & GROUP_BY_TP) > 0);
                List<NettingPosition> positions = tradeService.getAllTradeNettedGroups(tradeDate, null,
                                                                                       (i & GROUP_BY_ORDER) > 0,makerUser);
                log("positions=" + positions +",org.groupByLE="+fiOrg.isNettingGroupByLE() +",org.groupByTP="+fiOrg.isNettingGroupByTP() +",groupByOrder="+(i & GROUP_BY_ORDER));
                assertTrue(positions!=null && positions.size()>0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("testNettingPositionReportQueries");
        } finally {
            IdcUtilC.refreshObject(fiOrg);
            tradeConfigurationMBean.setProperty("Idc.Nettable.Position.Query.Direct.SQLExecution.Enabled", "true",0, null);
        }
    }

    public void testNettingPositionDirectQueriesWithTID() {
        try{
            createTestTrades(makerOrg, makerTpForTaker);
            tradeConfigurationMBean.setProperty("Idc.Nettable.Position.Query.Direct.SQLExecution.Enabled", "true",0, null);
            TradeNettingServiceC tradeService = TradeServiceFactory.getTradeNettingService();
            for (int i = 0; i < 8; i++) {
                fiOrg.setNettingGroupByLE((i & GROUP_BY_LE) > 0);
                fiOrg.setNettingGroupByTP((i & GROUP_BY_TP) > 0);
                // For each combination the positions are read once without and once with the
                // include-tid setting, and the two results must match.
                tradeConfigurationMBean.setProperty("Idc.Netting.Trades.Include.tid", "false", 0, null);
                List<NettingPosition> positions = tradeService.getAllTradeNettedGroups(tradeDate, null,
                                                                                       (i & GROUP_BY_ORDER) > 0,makerUser);
                tradeConfigurationMBean.setProperty("Idc.Netting.Trades.Include.tid", "true", 0, null);
                List<NettingPosition> tidPositions = tradeService.getAllTradeNettedGroups(tradeDate, null,
                                                                                       (i & GROUP_BY_ORDER) > 0,makerUser);
                validate(positions, tidPositions);
                // The setting is put back to "false" so the next combination starts in the same
                // state; the finally block leaves it "true".
                tradeConfigurationMBean.setProperty("Idc.Netting.Trades.Include.tid", "false", 0, null);
                log("positions=" + positions +",org.groupByLE="+fiOrg.isNettingGroupByLE() +",org.groupByTP="+fiOrg.isNettingGroupByTP() +",groupByOrder="+(i & GROUP_BY_ORDER));
                assertTrue(positions!=null && positions.size()>0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("testNettingPositionReportQueries");
        } finally {
            IdcUtilC.refreshObject(fiOrg);
            tradeConfigurationMBean.setProperty("Idc.Nettable.Position.Query.Direct.SQLExecution.Enabled", "true",0, null);
            tradeConfigurationMBean.setProperty("Idc.Netting.Trades.Include.tid", "true", 0, null);
        }
    }

    /**
     * Compares the lists element by element, so both queries must return positions in the same
     * order. These are Java assert statements, which the JVM checks only when assertions are
     * enabled, for example with -ea.
     */
    private void validate(List<NettingPosition> positions, List<NettingPosition> tidPositions) {
        assert positions.size()==tidPositions.size() ;
        for (int i = 0; i < positions.size(); i++)
        {
            assert positions.get(i).getAmount1() == tidPositions.get(i).getAmount1() ;
            assert positions.get(i).getAmount2() == tidPositions.get(i).getAmount2() ;
            assert positions.get(i).getCurrencyPair().equals(tidPositions.get(i).getCurrencyPair());
            assert positions.get(i).getNettingSignature().getSignature().equals(tidPositions.get(i).getNettingSignature().getSignature());
            assert positions.get(i).getNoOfTrades() == tidPositions.get(i).getNoOfTrades();
        }
    }


    /**
     * Opens a transaction and clears dealing data, then prepares four EUR/USD trades of 1000.0
     * with the same rate and a value date two days after spot, and creates counterparty trades for
     * each.
     */
    private void createTestTrades(Organization org1,TradingParty tp) throws Exception {
        IdcTransaction tx = initTransaction();
        UnitOfWork uow = tx.getUOW();
        uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

        deleteAllDealingData(tx.getUOW());

        // The first two trades pass true and the last two pass false as the second argument, so
        // they differ only in that flag.
        FXSingleLeg trd1 = prepareSingleLegTrade(1000.0, true, false, "EUR/USD", org1, tp, bidRates[0], spotDate.addDays(2));

        // switch to the session of the trade's entry user
        IdcSessionContext sc1 = IdcSessionManager.getInstance().getSessionContext(trd1.getEntryUser().getFullyQualifiedName());
        IdcSessionManager.getInstance().setSessionContext(sc1);

        FXSingleLeg trd2 = prepareSingleLegTrade(1000.0, true, false, "EUR/USD", org1, tp, bidRates[0], spotDate.addDays(2));
        Request request1 = prepareSingleLegRequest(trd1);
        // Each request first gets its own order ID before counterparty trades are created; the
        // shared IDs below replace them afterwards.
        request1.setOrderId(System.nanoTime() + "");
        TradeCloneServiceC.createCptyTrades(trd1);

        Request request2 = prepareSingleLegRequest(trd2);
        request2.setOrderId(System.nanoTime() + "");
        TradeCloneServiceC.createCptyTrades(trd2);

        FXSingleLeg trd3 = prepareSingleLegTrade(1000.0, false, false, "EUR/USD", org1, tp, bidRates[0], spotDate.addDays(2));
        FXSingleLeg trd4 = prepareSingleLegTrade(1000.0, false, false, "EUR/USD", org1, tp, bidRates[0], spotDate.addDays(2));

        Request request3 = prepareSingleLegRequest(trd3);
        request3.setOrderId(System.nanoTime() + "");
        TradeCloneServiceC.createCptyTrades(trd3);

        Request request4 = prepareSingleLegRequest(trd4);
        request4.setOrderId(System.nanoTime() + "");
        TradeCloneServiceC.createCptyTrades(trd4);

        // The suffixes "1" and "2" keep the two order IDs distinct even when both clock reads
        // return the same value.
        String orderId1 = System.nanoTime() + "1";
        String orderId2 = System.nanoTime() + "2";

        // trd1 and trd2 share one order and trd3 and trd4 the other, so grouping by order yields
        // two groups.
        request1.setOrderId(orderId1);
        request2.setOrderId(orderId1);

        request3.setOrderId(orderId2);
        request4.setOrderId(orderId2);

        // All four trades get yesterday's execution time before the single commit writes them,
        // after which the transaction is released.
        trd1.setExecutionDateTime(DateTimeFactory.newDateTime().previousDate().asJdkDate());
        trd2.setExecutionDateTime(DateTimeFactory.newDateTime().previousDate().asJdkDate());
        trd3.setExecutionDateTime(DateTimeFactory.newDateTime().previousDate().asJdkDate());
        trd4.setExecutionDateTime(DateTimeFactory.newDateTime().previousDate().asJdkDate());
        uow.commit();
        tx.release();

    }
}
