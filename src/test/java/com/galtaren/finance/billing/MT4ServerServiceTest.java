package com.galtaren.finance.billing;

import static org.junit.Assert.assertTrue;

import com.galtaren.persistence.PersistenceTestSupport;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Assume;
import org.junit.Test;

/**
 * The MT4 reconciliation report, as its main runs, behind the licence check: over MT4 trades made
 * for it on the MT4 server's MySQL database of MT4Recon.properties (MariaDB on this machine, set up
 * by MT4Recon.sql; skipped where none runs) and the journal that the report reads over HTTP, served
 * here. The report's window runs from the first argument's minutes before now to the second's (10 and
 * 0 here); trades of other groups or times are left out, and a trade that the journal does not book
 * as an FXI order is an MT4 risk position.
 */
public class MT4ServerServiceTest {

    @Test
    public void tradesOfTheMT4GroupsInTheWindowWithoutAnFXIOrderAreRiskPositions() throws Exception {
        Connection mt4;
        try {
            // If there is no database, the test is skipped.
            mt4 = DriverManager.getConnection("jdbc:mysql://localhost:3306/mt4", "mt4report", "");
        } catch (Exception noServer) {
            Assume.assumeNoException(noServer);
            // The assumption always throws, but without this return the compiler would see mt4 as
            // possibly unassigned.
            return;
        }
        SimpleDateFormat mysql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // The trades open 6, 5 and 4 minutes before now, and 5002 closes 3 minutes before; all
        // fall inside the 10-to-0-minute window.
        String open1 = mysql.format(new Date(now - 6 * 60000)), open2 = mysql.format(new Date(now - 5 * 60000));
        String close2 = mysql.format(new Date(now - 3 * 60000)), open3 = mysql.format(new Date(now - 4 * 60000));
        // This trade is 120 minutes old, outside the window, so 5004 must not be reported.
        String early = mysql.format(new Date(now - 120 * 60000));
        Statement sql = mt4.createStatement();
        // The tables are emptied so that only the rows inserted below are counted.
        sql.executeUpdate("DELETE FROM MT4_TRADES");
        sql.executeUpdate("DELETE FROM MT4_USERS");
        sql.executeUpdate("DELETE FROM MT4_REC_STATUS");
        // Login 1003's group is REAL. Its trade 5003 is inside the window but must stay out of the
        // report, leaving 2 records.
        sql.executeUpdate("INSERT INTO MT4_USERS (LOGIN, `GROUP`, NAME) VALUES (1001, 'FXI-A', 'a'), (1002, 'DEMO1', 'b'), (1003, 'REAL', 'c')");
        sql.executeUpdate("INSERT INTO MT4_TRADES (TICKET, LOGIN, SYMBOL, CMD, VOLUME, OPEN_TIME, OPEN_PRICE, CLOSE_TIME, CLOSE_PRICE, COMMENT, TIMESTAMP, MODIFY_TIME) VALUES "
                + "(5001, 1001, 'EURUSD', 0, 1.0, '" + open1 + "', 1.1, '1970-01-01 00:00:00', 0, 'O', '" + open1 + "', '" + open1 + "'), "
                + "(5002, 1002, 'GBPUSD', 1, 2.0, '" + open2 + "', 1.25, '" + close2 + "', 1.26, '', '" + close2 + "', '" + close2 + "'), "
                + "(5003, 1003, 'USDJPY', 0, 1.0, '" + open3 + "', 150.0, '1970-01-01 00:00:00', 0, '', '" + open3 + "', '" + open3 + "'), "
                + "(5004, 1001, 'EURUSD', 0, 1.0, '" + early + "', 1.1, '1970-01-01 00:00:00', 0, '', '" + early + "', '" + early + "')");
        mt4.close();

        SimpleDateFormat journalTime = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        // The journal is in MM/dd/yy HH:mm:ss form, with entries separated by <br>. Only 5001 is
        // booked with an FXI order ID.
        final byte[] journal = (journalTime.format(new Date(now - 6 * 60000)) + " '1001': Open Position 5001, EURUSD, Order ID FXI100<br>"
                + journalTime.format(new Date(now - 6 * 60000 + 30000)) + " '1001': Modify Order 5001, EURUSD<br>").getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8090), 0);
        server.createContext("/journal", exchange -> {
            // The content length is the exact byte count of the fixed journal.
            exchange.sendResponseHeaders(200, journal.length);
            OutputStream body = exchange.getResponseBody();
            body.write(journal);
            body.close();
        });
        server.start();

        PersistenceTestSupport.loadStarterPackage();
        String settings = new File(MT4ServerServiceTest.class.getResource("MT4Recon.properties").toURI()).getPath();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The report goes to System.out, so it is captured here and restored in finally, along
        // with stopping the server.
        System.setOut(new PrintStream(out, true));
        try {
            MT4ServerService.main(new String[] {"10", "0", settings});
        } finally {
            System.setOut(console);
            server.stop(0);
        }
        String report = out.toString();
        console.println(report);
        // the tickets of the groups' logins in the window: the journal books 5001 as FXI order
        // FXI100 (which the dealing side does not have); 5002, which the journal does not name, is
        // a risk position
        assertTrue(report.contains("TOTAL NUMBER OF MT4 RECORDS  : 2"));
        assertTrue(report.contains("Order Number : FXI100"));
        // The times print with a trailing ".0", e.g. open2 followed by ".0", and the GBPUSD symbol
        // prints as GBP/USD.
        assertTrue(report.contains("MT4RISK,5002,1.25,1.26," + open2 + ".0," + close2 + ".0,      ,2.0,GBP/USD,1002,"));
        assertTrue(!report.contains("MT4RISK,5001,") && !report.contains(",5003,") && !report.contains(",5004,"));
    }
}
