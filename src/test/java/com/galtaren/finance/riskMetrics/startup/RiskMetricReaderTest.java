package com.galtaren.finance.riskMetrics.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.finance.riskMetrics.RiskMetricsFactory;
import com.galtaren.finance.riskMetrics.RiskMetricsMarketDataException;
import com.galtaren.finance.riskMetrics.RiskMetricsMarketDataSource;
import com.galtaren.finance.riskMetrics.RiskMetricsMarketDataSourceC;
import com.galtaren.finance.riskMetrics.VARCalculator;
import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcSimpleDateFormat;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Test;

/**
 * The RiskMetrics reader startup task: its thread reads the daily data set of the finance MBean's
 * data root, which VARCalculator then values a portfolio on and RiskMetricsMarketDataSourceC's main
 * runs over.
 */
public class RiskMetricReaderTest {

    @Test
    public void startupInstallsTheDailyDataSet() throws Exception {
        File dir = Files.createTempDirectory("riskMetricsRoot").toFile();
        IdcDate today = DateTimeFactory.newDate();
        // The file is dated two days back, so the reader must fall back to the latest set on or
        // before today.
        IdcDate fileDate = today.subtractDays(2);
        IdcSimpleDateFormat format = DateTimeFactory.newIdcSimpleDateFormat("yyyyMMdd");
        // The name is formatted in GMT so the file's date does not shift with the local time zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String name = format.format(fileDate);
        FileWriter vol = new FileWriter(new File(dir, name + ".dvf"));
        // Only volatilities are given; every spot is N and so is derived.
        vol.write("USD.R030,N,0,0.001,0.4\nUSD.R090,N,0,0.001,0.4\nUSD.R360,N,0,0.002,0.3\nUSD.Z02,N,0,0.003,0.3\n"
                + "USD.Z05,N,0,0.004,0.2\nUSD.Z30,N,0,0.005,0.1\nDEM.R090,N,0,0.001,0.5\nDEM.R180,N,0,0.002,0.4\n"
                + "EUR.R360,N,0,0.002,0.3\nEUR.Z02,N,0,0.003,0.3\n");
        vol.close();
        // An empty correlation file must still be accepted.
        new FileWriter(new File(dir, name + ".dcf")).close();
        // as a property changed at run time through the management console
        ((IdcMBeanC) FinanceConfigurationFactory.getFinanceMBean()).setProperty("IDC.Risk.DataRoot", dir.getPath(), ConfigurationProperty.DYNAMIC_SCOPE, null);

        // Startup only starts the reader thread and returns at once; the data set is read later.
        String result = new RiskMetricReaderC().startup("finance", new Hashtable());
        assertEquals(" RiskMetrics reader thread started", result);

        RiskMetricsMarketDataSource daily = null;
        // The daily set raises an exception until the thread has read it. The test polls every 100
        // ms for at most 10 seconds; if it is never read, daily stays null and the next line
        // fails.
        for (int i = 0; i < 100 && daily == null; i++) {
            try {
                daily = RiskMetricsFactory.getDailyRiskMetricsMarketDataSource(today);
            } catch (RiskMetricsMarketDataException notYetRead) {
                Thread.sleep(100);
            }
        }
        // The installed set carries the file's date, not the date asked for.
        assertEquals(fileDate.asDays(), daily.getDate().asDays());

        // An empty portfolio has a VaR of zero.
        Hashtable var = VARCalculator.EvaluatePortfolio(new Vector(), today, 0, 0.99, 1);
        assertEquals(0.0, ((Double) var.get("__Portfolio__")).doubleValue(), 0);
        assertTrue(((String) var.get("__Data Set__")).startsWith("USD Daily "));

        // the data source's own try-out runs over the installed set; 385 days lie between the
        // 360 day rate and the 2 year zero, 10000 days between the 5 and the 30 year zeros
        RiskMetricsMarketDataSourceC.main(new String[0]);
        int[] between = daily.getBracketingRiskFactors("USD", 385);
        assertEquals(360, daily.getTerm(between[0]));
        assertEquals(720, daily.getTerm(between[1]));
        // 10000 days lies between the 5-year zero (1800 days) and the 30-year zero (30 × 360 =
        // 10800 days).
        between = daily.getBracketingRiskFactors("USD", 10000);
        assertEquals(1800, daily.getTerm(between[0]));
        assertEquals(10800, daily.getTerm(between[1]));
    }
}
