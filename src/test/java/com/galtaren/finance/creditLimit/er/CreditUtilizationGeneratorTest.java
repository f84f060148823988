package com.galtaren.finance.creditLimit.er;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.creditLimit.CreditTestData;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.eclipse.persistence.sessions.Record;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The utilization generator's command line behind the licence check, over the credit rules of the
 * provider FI1 and its counterparties FI2 and FI3 (CreditTestData: a daily and an aggregate rule
 * for each counterparty and for each counterparty organization, with daily utilizations made for
 * the next six weeks or so when the credit relationships were set up): it reports "Result:
 * PASSED", and each of the four daily rules has a utilization row for each of the 60 days asked
 * for, the last ones written by the generator alone.
 */
public class CreditUtilizationGeneratorTest {

    /**
     * Every test class loads CreditTestData once before its tests run, so the provider FI1, its
     * counterparties FI2 and FI3 and their credit rules are already in the database.
     */
    @BeforeClass
    public static void loadData() throws Exception {
        CreditTestData.load();
    }

    @Test
    public void generatorWritesDailyUtilizations() throws Exception {
        CreditUtilizationGeneratorC generator = new CreditUtilizationGeneratorC();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        generator.setOutputStream(out);
        generator.setArguments(new String[] {"-numberOfDailyUtilizations", "60"});
        generator.run();
        // The output is passed as the failure message, so a failing run shows the generator's own
        // report.
        assertTrue(out.toString(), out.toString().contains("Result: PASSED"));

        IdcDate today = DateTimeFactory.newDate();
        // Only daily utilization rows from today on are counted, so aggregate utilizations and
        // earlier days never enter the count. The four rules are FI2 and FI3 as counterparties and
        // as counterparty organizations.
        Vector rows = PersistenceFactory.newSession().executeSQL("SELECT CREDITLIMITRULEID, COUNT(DISTINCT CUDATE) DAYS,"
                + " MAX(CUDATE) LAST FROM IDCCREDITUTIL WHERE TYPE = 'IdcDailyCredUtilC' AND CUDATE >= DATE '"
                + today.asSqlDate() + "' GROUP BY CREDITLIMITRULEID");
        assertEquals(4, rows.size());
        for (Object row : rows) {
            assertEquals(60, ((Number) ((Record) row).get("DAYS")).intValue());
            // Sixty days that start today end 59 days later. The first ten characters of the
            // stored timestamp are its yyyy-MM-dd date, which is compared with the SQL date's
            // text.
            assertEquals(today.addDays(59).asSqlDate().toString(), ((Record) row).get("LAST").toString().substring(0, 10));
        }
    }
}
