/*
 * Database tests for the position table: one creates the table and checks it exists, the other
 * loads an organization's net positions, posts them and then checks that the table has rows.
 */
package com.galtaren.finance.positions.test;

import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.db.PositionTableHandlerC;
import com.galtaren.finance.positions.service.DataServiceProviderC;
import com.galtaren.finance.positions.service.PositionSubscriptionInfo;
import com.galtaren.test.DealingPTestCaseC;

import java.sql.SQLException;
import java.util.List;

public class PositionServerDBPTestC extends DealingPTestCaseC {

    static String name = "Position Service db test";

    public PositionServerDBPTestC(String name) {
        super(name);
    }

    public void testTableCreation() {
        try {
            PositionTableHandlerC.createTable();
        } catch (SQLException sq) {
            fail("Create table failed", sq);
        } catch (Exception e) {
            fail("Create table failed", e);
        }
        boolean tableExists = PositionTableHandlerC.isTableExist();
        // Java assert statements are checked only when the JVM runs with -ea, otherwise these
        // checks are skipped.
        assert(tableExists);
    }

    /**
     * Takes a subscription argument, so it is not a no-argument test method and has to be invoked
     * with one by other code.
     */
    public void testRowUpdate(PositionSubscriptionInfo subscriptionInfo) {

        List<FXNetPositionVOB> positions = null;
        try {
            positions = DataServiceProviderC.getInstance().getRecords(subscriptionInfo.getOrganization());
            assert(positions.size() > 0);
        } catch (Exception e) {
            fail("Getting netposition failed", e);
        }

        try {
            // The row count is read after posting, so an empty table before the call still passes
            // once rows are written.
            DataServiceProviderC.getInstance().postData(positions);

            int rows = PositionTableHandlerC.getRowCount();
            assert(rows > 0);
        } catch (SQLException e) {
            fail("exception inserting rows", e);
        }
    }
}
