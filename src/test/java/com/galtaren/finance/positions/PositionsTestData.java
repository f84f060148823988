package com.galtaren.finance.positions;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterFactory;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.dealing.DealingTestData;
import com.galtaren.finance.positions.fx.FXNetPositionC;
import com.galtaren.persistence.Entity;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.time.IdcDate;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowFactory;

import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows that the position jobs read, written behind the licence check after the starter data:
 * the roll time business center, the trade states that the positions count, a legal entity and a
 * trading party of organization MAIN, and three net positions between them (user Integral on
 * both sides): EUR/USD 1,000,000 and 500,000 (payable 200,000), GBP/USD 300,000, traded on the
 * given date and the days before it.
 */
public class PositionsTestData {

    public static void write(IdcDate tradeDate, IdcDate settlementDate) throws Exception {
        // The starter data provides organization MAIN, user Integral and the currencies read
        // below.
        DealingTestData.beginWithStarterData();
        QueryService queries = QueryFactory.getQueryService();
        List<Entity> rows = new ArrayList<Entity>();
        BusinessCenter rollTime = BusinessCenterFactory.newBusinessCenter();
        rollTime.setShortName("ROLLTIME");
        // The roll time is 17:00.
        rollTime.setRollTime(Time.valueOf("17:00:00"));
        rows.add(rollTime);
        // The trade states that the positions count.
        for (String name : new String[] {"TSCONFIRMED", "TSVERIFIED", "TSMANUAL"}) {
            State state = WorkflowFactory.newState();
            state.setShortName(name);
            rows.add(state);
        }
        OrganizationC main = (OrganizationC) queries.find(OrganizationC.class, "MAIN");
        User user = (User) queries.find(UserC.class, "Integral");
        LegalEntity le = CounterpartyFactory.newLegalEntity();
        le.setShortName("MAINLE");
        le.setOrganization(main);
        TradingParty tp = CounterpartyFactory.newTradingParty();
        tp.setShortName("FI1TP");
        tp.setOrganization(main);
        tp.setLegalEntity(le);
        rows.add(le);
        rows.add(tp);
        // User Integral is on both sides.
        rows.addAll(netPositions(le, main, tp, main, user, user, tradeDate, settlementDate));
        // All rows are written in one call: the business center, the states, the legal entity, the
        // trading party and the positions.
        DealingTestData.write(rows.toArray(new Entity[0]));
    }

    /**
     * The three net positions of an organization's legal entity with a trading party: EUR/USD
     * 1,000,000 and 500,000 (payable 200,000), GBP/USD 300,000, settled in USD, traded on the
     * given date and the days before it (undated and without their key when it is null).
     */
    public static List<Entity> netPositions(LegalEntity le, OrganizationC org, TradingParty tp, OrganizationC tpOrg,
            User user, User tpUser, IdcDate tradeDate, IdcDate settlementDate) throws Exception {
        QueryService queries = QueryFactory.getQueryService();
        List<Entity> rows = new ArrayList<Entity>();
        // One row per position: receivable, then payable.
        double[][] amounts = {{1000000, 0}, {500000, 200000}, {300000, 0}};
        // Indexed like amounts; every position settles in USD.
        String[] base = {"EUR", "EUR", "GBP"};
        for (int i = 0; i < 3; i++) {
            FXNetPositionC pos = new FXNetPositionC();
            pos.setLegalEntity(le);
            pos.setOrganization(org);
            pos.setTradingParty(tp);
            pos.setTradingPartyOrganization(tpOrg);
            pos.setUser(user);
            pos.setTradingPartyUser(tpUser);
            pos.setPrincipalInstrument((CurrencyC) queries.find(CurrencyC.class, base[i]));
            pos.setSettlementInstrument((CurrencyC) queries.find(CurrencyC.class, "USD"));
            pos.setPrincipalReceivable(amounts[i][0]);
            pos.setPrincipalPayable(amounts[i][1]);
            // the positions of one pair differ by their trade dates
            pos.setTradeDate(tradeDate == null ? null : tradeDate.subtractDays(i));
            // All three share the settlement date as given, which may be null.
            pos.setSettlementDate(settlementDate);
            // Without a trade date no key is set, so undated positions are written without a key.
            if (tradeDate != null) {
                pos.setKey();
            }
            rows.add(pos);
        }
        return rows;
    }
}
