package com.galtaren.finance.positions;

import static org.junit.Assert.assertEquals;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterFactory;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.dealing.DealingTestData;
import com.galtaren.finance.positions.fx.FXNetPositionC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowFactory;

import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.queries.ReadAllQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The positions migration, run as the README's command runs it, behind the licence check: the
 * weekly merge of the net positions in the database, which in a migration also takes the positions
 * without dates, folds the positions of one key into one row at the base date.
 */
public class PositionsServiceMigrationTest {

    @BeforeClass
    public static void writePositions() throws Exception {
        DealingTestData.beginWithStarterData();
        QueryService queries = QueryFactory.getQueryService();
        List<Entity> rows = new ArrayList<Entity>();
        BusinessCenter rollTime = BusinessCenterFactory.newBusinessCenter();
        rollTime.setShortName("ROLLTIME");
        rollTime.setRollTime(Time.valueOf("17:00:00"));
        rows.add(rollTime);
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
        // two EUR/USD positions without dates, and one GBP/USD position
        double[][] amounts = {{1000000, 0}, {500000, 200000}, {300000, 0}};
        String[] base = {"EUR", "EUR", "GBP"};
        for (int i = 0; i < 3; i++) {
            FXNetPositionC pos = new FXNetPositionC();
            pos.setLegalEntity(le);
            pos.setOrganization(main);
            pos.setTradingParty(tp);
            pos.setTradingPartyOrganization(main);
            pos.setUser(user);
            pos.setTradingPartyUser(user);
            pos.setPrincipalInstrument((CurrencyC) queries.find(CurrencyC.class, base[i]));
            pos.setSettlementInstrument((CurrencyC) queries.find(CurrencyC.class, "USD"));
            pos.setPrincipalReceivable(amounts[i][0]);
            pos.setPrincipalPayable(amounts[i][1]);
            rows.add(pos);
        }
        DealingTestData.write(rows.toArray(new Entity[0]));
    }

    @Test
    public void positionsOfOneKeyAreMergedAtTheBaseDate() throws Exception {
        PositionsServiceMigrationC.main(new String[] {"-standalone", "-v"});

        ReadAllQuery query = new ReadAllQuery(NetPositionC.class);
        query.refreshIdentityMapResult();
        List<String> found = new ArrayList<String>();
        for (Object o : (List) PersistenceFactory.newSession().executeQuery(query)) {
            FXNetPositionC pos = (FXNetPositionC) o;
            boolean atBaseDate = NetPositionC.getBaseDateForPositions().equals(pos.getTradeDate())
                && NetPositionC.getBaseDateForPositions().equals(pos.getSettlementDate());
            found.add(pos.getCurrencyPair() + " " + pos.getPrincipalReceivable() + "/" + pos.getPrincipalPayable() + (atBaseDate ? " at the base date" : ""));
        }
        java.util.Collections.sort(found);
        assertEquals("[EUR/USD 1500000.0/200000.0 at the base date, GBP/USD 300000.0/0.0 at the base date]", found.toString());
    }
}
