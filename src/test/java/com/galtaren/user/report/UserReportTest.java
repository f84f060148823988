package com.galtaren.user.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.system.io.PackageLoaderC;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * The user and organization reports, run as their mains behind the licence check: the active
 * users (organizations) created since the date are read, listed one tab-separated line each, in
 * the order of their ids, and counted. The starter package and two more organizations with a
 * user each are loaded by the package loader.
 */
public class UserReportTest {

    @BeforeClass
    public static void loadUsers() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        Path folder = Files.createTempDirectory("users");
        // Neither file has a Namespace column, so both organizations and both users fall in MAIN.
        Files.write(folder.resolve("manifest.txt"), "Organization\nUser\n".getBytes());
        Files.write(folder.resolve("Organization.csv"), "ShortName,LongName,Description\nFI1,Bank One,A customer\nLP1,Provider One,A provider\n".getBytes());
        Files.write(folder.resolve("User.csv"), "ShortName,LongName,Description,Organization\ntrader1,Trader One,A trader,FI1\nmaker1,Maker One,A market maker,LP1\n".getBytes());
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString()});
    }

    /**
     * Each main is called by reflection so one helper serves both report classes; the lines come
     * from the logger named after the class.
     */
    private static List<String> report(Class report, String since) throws Exception {
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        Logger log = (Logger) LoggerFactory.getLogger(report);
        log.addAppender(logged);
        try {
            // The cast to Object passes the array as main's single argument instead of spreading
            // it as varargs.
            report.getMethod("main", String[].class).invoke(null, (Object) new String[] {"-since", since});
        } finally {
            log.detachAppender(logged);
        }
        List<String> lines = new ArrayList<String>();
        for (ILoggingEvent event : logged.list) {
            // One entry for each logged message: the whole table, then the count.
            lines.add(event.getFormattedMessage());
        }
        return lines;
    }

    @Test
    public void usersAndOrganizationsCreatedSinceTheDateAreListedAndCounted() throws Exception {
        // The since date is expected to come before the load, so the starter's user and the two
        // loaded users are counted.
        List<String> users = report(UserReportC.class, "2026-01-01");
        // The table is one message; its header and 3 users make 4 lines.
        String[] rows = users.get(0).trim().split("\n");
        assertEquals(4, rows.length);
        assertTrue(rows[0], rows[0].contains("ShortName\tOrganization"));
        // the "Organization" column is the namespace's short name
        assertTrue(rows[1], rows[1].contains("\tIntegral\tMAIN\t"));
        // Both loaded users show MAIN, having no namespace of their own.
        assertTrue(users.get(0), users.get(0).contains("\ttrader1\tMAIN\t") && users.get(0).contains("\tmaker1\tMAIN\t"));
        // 3 = the starter's user plus trader1 and maker1.
        assertEquals("Report completed: reported 3 entities", users.get(1));

        List<String> organizations = report(OrganizationReportC.class, "2026-01-01");
        assertEquals("Report completed: reported 3 entities", organizations.get(1));
        assertTrue(organizations.get(0), organizations.get(0).contains("\tLP1\t") && organizations.get(0).contains("\tFI1\t"));
    }

    @Test
    public void nothingIsCreatedSinceAFutureDateAndAWrongDateListsAll() throws Exception {
        assertEquals("Report completed: reported 0 entities", report(UserReportC.class, "2999-01-01").get(1));
        // A wrong format is logged first and no date filter applies, so all three are listed and
        // the count moves to index 2.
        List<String> lines = report(UserReportC.class, "12/12/2026");
        assertEquals("incorrect data/time format specified: 12/12/2026 please use the format yyyy-MM-dd", lines.get(0));
        assertEquals("Report completed: reported 3 entities", lines.get(2));
    }
}
