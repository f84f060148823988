package com.galtaren.dbms.loader;

import static org.junit.Assert.assertEquals;

import com.galtaren.dbms.migration.integral5_5_7.EODMarketDataLoader;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.system.io.PackageLoaderC;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

import org.eclipse.persistence.sessions.server.ServerSession;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The end-of-day market data loader behind the licence check: from the day its command names up to
 * today it asks the rates URL (served over HTTP from this machine) for each day's rates and writes
 * that day's end-of-day market data set, with the business center and rate convention it names
 * (written by the package loader on top of the starter package), its spot elements those of the
 * convention's rate bases; a day whose set exists is skipped.
 */
public class EODMarketDataLoaderTest {

    /**
     * Each request URI the rates server receives, in order.
     */
    private static final List<String> ASKED = new ArrayList<String>();

    private static HttpServer rates;

    private static String url;

    @BeforeClass
    public static void loadTheReferenceData() throws Exception {
        ServerSession session = PersistenceTestSupport.beginBehindLicenceCheck();
        // A temporary package: the manifest lists each type after the ones its CSV columns refer
        // to, and the CSVs add the convention, its two bases and the business center.
        Path folder = Files.createTempDirectory("eod");
        Files.write(folder.resolve("manifest.txt"), ("Namespace\nVirtualServerType\nVirtualServer\nOrganization\nUser\nCurrency\n"
                + "FXRateConvention\nFXRateBasis\nBusinessCenter\n").getBytes());
        Files.write(folder.resolve("FXRateConvention.csv"), "ShortName,LongName\nSTDQOTCNV,Standard\n".getBytes());
        // Two bases, EUR/USD and GBP/USD, each with pips factor 10000 and spot precision 5.
        Files.write(folder.resolve("FXRateBasis.csv"), ("FXRateConvention,BaseCurrency,VariableCurrency,BaseCurrencyQuoteFactor,PipsFactor,"
                + "SpotPrecision,PointsPrecision,DisplayPointsOffset,InversePointsPrecision,InverseDisplayPointsOffset,DefaultSettlementRule\n"
                + "STDQOTCNV,EUR,USD,1,10000,5,2,4,2,4,T\nSTDQOTCNV,GBP,USD,1,10000,5,2,4,2,4,T\n").getBytes());
        // The NY business center named in the loader's arguments, rolling at 17:00.
        Files.write(folder.resolve("BusinessCenter.csv"), ("ShortName,LongName,Organization,ReportingCurrency,TimeZone,RollTime\n"
                + "NY,New York,MAIN,USD,America/New_York,17:00:00 EST\n").getBytes());
        String starter = new File(EODMarketDataLoaderTest.class.getResource("starter/manifest.txt").toURI()).getParent();
        // Both folders are given with -d, so the package loads on top of the starter package.
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString(), "-d", starter});
        // reference data read-only in every unit of work, as the reference data read-only policy
        // of the cache policy makes it on a server
        for (Class referenceData : new Class[] {CurrencyC.class, FXRateConventionC.class, FXRateBasisC.class}) {
            // Marked read-only only after the package loader has written them.
            session.getProject().addDefaultReadOnlyClass(referenceData);
        }

        // Port 0 lets the system pick a free port; the URL reads it back from the server.
        rates = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        rates.createContext("/rates", exchange -> {
            ASKED.add(exchange.getRequestURI().toString());
            // The same body for every date: mids of 1.0531/1.0529 and 1.2702/1.2698 give spots
            // 1.053 and 1.27.
            byte[] body = "base,quote,amount,date,ask,bid\nEUR,USD,1,d,1.0531,1.0529\nGBP,USD,1,d,1.2702,1.2698\n".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        rates.start();
        // The URL names EUR_GBP; the loader asks for USD_EUR_GBP and appends the date, as the
        // assertions below show.
        url = "http://localhost:" + rates.getAddress().getPort() + "/rates?expr=EUR_GBP&format=csv";
    }

    @AfterClass
    public static void stopTheRates() {
        // Stopped with no delay once the tests are done.
        rates.stop(0);
    }

    @Test
    public void eachDaySinceTheNamedOneIsAskedForAndWrittenOnce() throws Exception {
        // Yesterday in GMT, formatted with the 17:00 time and the zone name, is the first day the
        // loader writes.
        Calendar yesterday = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        yesterday.add(Calendar.DATE, -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 17:00 z");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String[] args = {"-standalone", "-v", "EOD", "NY", "STDQOTCNV", url, format.format(yesterday.getTime())};
        EODMarketDataLoader.main(args);
        // The second run finds both days' sets and asks for nothing, so exactly two requests are
        // recorded.
        EODMarketDataLoader.main(args);

        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        assertEquals(ASKED.toString(), 2, ASKED.size());
        // Calendar months count from 0, hence the +1; month and day are written without leading
        // zeros.
        assertEquals("/rates?expr=USD_EUR_GBP&format=csv&date=" + (yesterday.get(Calendar.MONTH) + 1) + '/'
                + yesterday.get(Calendar.DATE) + '/' + yesterday.get(Calendar.YEAR), ASKED.get(0));
        // The second request differs only in its date, which is today's.
        assertEquals(ASKED.get(0).replaceAll("date=.*", "date=") + (today.get(Calendar.MONTH) + 1) + '/' + today.get(Calendar.DATE)
                + '/' + today.get(Calendar.YEAR), ASKED.get(1));
        // Clearing the identity maps makes the query read the written sets from the database.
        PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();
        TreeSet<String> days = new TreeSet<String>();
        for (Object written : QueryFactory.getQueryService().findAll(FXMarketDataSetC.class)) {
            FXMarketDataSetC set = (FXMarketDataSetC) written;
            assertEquals("NY", set.getBusinessCenter().getShortName());
            assertEquals("STDQOTCNV", set.getFXRateConvention().getShortName());
            // Each set is named by the loader's "EOD" argument and keyed here by its day of month.
            days.add(set.getShortName() + ' ' + set.getEffectiveDateTime().getDayOfMonth());
            TreeSet<String> spots = new TreeSet<String>();
            for (Object element : set.getMarketDataElements()) {
                spots.add(((FXMarketDataElement) element).getShortName() + ' ' + ((FXMarketDataElement) element).getFXRate().getSpotRate());
            }
            // Every set holds one spot element per basis of the convention, at the mid of the
            // served ask and bid.
            assertEquals("[EUR/USD_SPOT 1.053, GBP/USD_SPOT 1.27]", spots.toString());
        }
        TreeSet<String> expected = new TreeSet<String>();
        expected.add("EOD " + yesterday.get(Calendar.DATE));
        expected.add("EOD " + today.get(Calendar.DATE));
        assertEquals(expected, days);
    }
}
