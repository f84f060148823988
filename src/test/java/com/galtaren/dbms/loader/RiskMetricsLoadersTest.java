package com.galtaren.dbms.loader;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.statisticalData.RiskMetricsStatisticalDataC;
import com.galtaren.finance.statisticalData.RiskMetricsStatisticalDataMapElement;
import com.galtaren.finance.statisticalData.StatisticalDataMap;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.time.DateTimeFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.ListIterator;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The RiskMetrics loaders behind the licence check, in the order they depend on each other: the
 * package loader writes the statistical data sets and index classifications on top of the starter
 * package; the risk factor loader (its own main) makes the risk factors of a daily volatility file
 * and the "RiskMetrics" data map of their series; the statistical data loader (its own main) reads
 * that volatility file with its correlation file and writes the day's statistical data.
 */
public class RiskMetricsLoadersTest {

    private static QueryService queries;

    @BeforeClass
    public static void loadTheDay() throws Exception {
        // The licence check is begun before the first loader main; the three mains below run
        // behind it.
        PersistenceTestSupport.beginBehindLicenceCheck();
        Path folder = Files.createTempDirectory("riskmetrics");
        // Only the last two manifest entries have a CSV in this folder; the others are read from
        // the starter folder, the second -d.
        Files.write(folder.resolve("manifest.txt"), ("Namespace\nVirtualServerType\nVirtualServer\nOrganization\nUser\nCurrency\n"
                + "StatisticalDataSet\nInterestRateIndexClassification\n").getBytes());
        // The tests expect the Daily set, the one whose Type D is the volatility file's CONTENT=D;
        // Monthly is a second set beside it.
        Files.write(folder.resolve("StatisticalDataSet.csv"), "ShortName,LongName,Type\nDaily,Daily,D\nMonthly,Monthly,M\n".getBytes());
        Files.write(folder.resolve("InterestRateIndexClassification.csv"), "ShortName,LongName\nLIBOR,Libor\nEURIBOR,Euribor\n".getBytes());
        Path volatilities = folder.resolve("rm20261130.dvf");
        // The header's DATE is the effective date asserted below; each row under *NAME is one
        // series, so the map gets EUR.XS and GBP.XS.
        Files.write(volatilities, "CONTENT=D,DATE=20261130\n*NAME,PRICEVOL,YIELDVOL\nEUR.XS,0.825,NC\nGBP.XS,0.66,NC\n".getBytes());
        Path correlations = folder.resolve("rm20261130.dcf");
        // Each name joins two series of the volatility file, EUR.XS with GBP.XS; the
        // self-correlations of 1 are given too.
        Files.write(correlations, "* correlations\n*NAME,CORRELATION\nEUR.XS.GBP.XS,0.5\nEUR.XS.EUR.XS,1\nGBP.XS.GBP.XS,1\n".getBytes());
        String starter = new File(RiskMetricsLoadersTest.class.getResource("starter/manifest.txt").toURI()).getParent();

        // The order is needed: the risk factor loader maps its series to a set that the package
        // loader wrote, and the statistical data loader reads the map that the risk factor loader
        // wrote.
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString(), "-d", starter});
        RiskFactorDataLoaderC.main(new String[] {"-standalone", "-f", volatilities.toString()});
        RiskMetricsStatisticalDataLoaderC.main(new String[] {"-vf", volatilities.toString(), "-cf", correlations.toString()});
        queries = QueryFactory.getQueryService();
    }

    @Test
    public void theRiskFactorsOfTheVolatilityFileAreMappedToTheDailySet() throws Exception {
        StatisticalDataMap map = (StatisticalDataMap) queries.find(StatisticalDataMap.class, "RiskMetrics");
        assertEquals("Daily", map.getStatisticalDataSet().getShortName());
        // A TreeSet, so the assertion does not hang on the order of the map's elements.
        TreeSet<String> series = new TreeSet<String>();
        for (ListIterator it = map.getStatisticalDataMapElements(); it.hasNext();) {
            series.add(((RiskMetricsStatisticalDataMapElement) it.next()).getSeriesName());
        }
        assertEquals("[EUR.XS, GBP.XS]", series.toString());
    }

    @Test
    public void theDaysStatisticalDataIsWrittenForItsSetDateAndBaseCurrency() throws Exception {
        Collection written = queries.findAll(RiskMetricsStatisticalDataC.class);
        // The one day of the volatility file gives one row.
        assertEquals(1, written.size());
        RiskMetricsStatisticalDataC data = (RiskMetricsStatisticalDataC) written.iterator().next();
        assertEquals(DateTimeFactory.newDate(11, 30, 2026), data.getEffectiveDate());
        assertEquals("Daily", data.getStatisticalDataSet().getShortName());
        // No file written here names a base currency.
        assertEquals("USD", data.getBaseCurrency().getShortName());
    }
}
