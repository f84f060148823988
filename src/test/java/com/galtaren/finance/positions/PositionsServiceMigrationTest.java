package com.galtaren.finance.positions;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.DealingTestData;
import com.galtaren.finance.positions.fx.FXNetPositionC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.OrganizationC;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.queries.ReadAllQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The positions migration, run as the README's command runs it, behind the licence check: the
 * weekly merge of the net positions in the database, which in a migration also takes the positions
 * without dates, folds the positions of one key into one row at the base date
 * ({@link PositionsTestData}), and leaves alone a position that lacks its trading party's user,
 * even when it is the last one read.
 */
public class PositionsServiceMigrationTest {

    @BeforeClass
    public static void writePositions() throws Exception {
        // the positions have no dates: a migration merges them too
        PositionsTestData.write(null, null);
        // and EUR/USD 1,000,000 of 2010 without its trading party's user: its key, ~04/01/2010~04/01/2010,
        // is read after the complete positions (no key yet; H2 orders nulls first)
        NetPositionC p = (NetPositionC) PersistenceFactory.newSession().readObject(NetPositionC.class);
        IdcDate date = DateTimeFactory.newDate(1, 4, 2010);
        // The trading party's user is null; get(0) is the EUR/USD 1,000,000 row, and both of its
        // dates are the one date.
        DealingTestData.write(PositionsTestData.netPositions((LegalEntity) p.getLegalEntity(), (OrganizationC) p.getOrganization(),
            (TradingParty) p.getTradingParty(), (OrganizationC) p.getTradingPartyOrganization(), p.getUser(), null, date, date).get(0));
    }

    @Test
    public void positionsOfOneKeyAreMergedAtTheBaseDate() throws Exception {
        PositionsServiceMigrationC.main(new String[] {"-standalone", "-v"});

        ReadAllQuery query = new ReadAllQuery(NetPositionC.class);
        // Refreshed so the rows come from the database as the migration left them, not from cached
        // objects.
        query.refreshIdentityMapResult();
        List<String> found = new ArrayList<String>();
        for (Object o : (List) PersistenceFactory.newSession().executeQuery(query)) {
            FXNetPositionC pos = (FXNetPositionC) o;
            boolean atBaseDate = NetPositionC.getBaseDateForPositions().equals(pos.getTradeDate())
                && NetPositionC.getBaseDateForPositions().equals(pos.getSettlementDate());
            // The merged EUR/USD row sums the two rows of the key: 1,000,000 + 500,000 = 1,500,000
            // receivable and 0 + 200,000 payable.
            found.add(pos.getCurrencyPair() + " " + pos.getPrincipalReceivable() + "/" + pos.getPrincipalPayable() + (atBaseDate ? " at the base date" : ""));
        }
        // Sorted so that the order of the rows in the database does not matter.
        java.util.Collections.sort(found);
        // The EUR/USD row without the trading party's user keeps its 1,000,000 and is not moved to
        // the base date.
        assertEquals("[EUR/USD 1000000.0/0.0, EUR/USD 1500000.0/200000.0 at the base date, GBP/USD 300000.0/0.0 at the base date]", found.toString());
    }
}
