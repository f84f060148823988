package com.galtaren.finance.positions;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.positions.fx.FXNetPositionC;
import com.galtaren.persistence.PersistenceFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.queries.ReadAllQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The positions migration, run as the README's command runs it, behind the licence check: the
 * weekly merge of the net positions in the database, which in a migration also takes the positions
 * without dates, folds the positions of one key into one row at the base date
 * ({@link PositionsTestData}).
 */
public class PositionsServiceMigrationTest {

    @BeforeClass
    public static void writePositions() throws Exception {
        // the positions have no dates: a migration merges them too
        PositionsTestData.write(null, null);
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
