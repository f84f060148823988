package com.galtaren.finance.riskMetrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.finance.equityInstrument.EquityInstrumentC;
import com.galtaren.finance.financialEvent.PaymentEventC;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.time.DateTimeFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The RiskMetrics reader and data source, as RiskMetricsReaderNewC's main joins them, and the VaR
 * of the cashflow maps that VARCalculator builds on them.
 */
public class RiskMetricsTest {

    private static RiskMetricsMarketDataSource data;

    /**
     * A regulatory data set (unscaled volatilities) of 2 January 2025: DEM with its fx rate and a
     * 90 and 180 day rate, USD with a 90 day rate.
     */
    @BeforeClass
    public static void readDataSet() throws Exception {
        File dir = Files.createTempDirectory("riskMetrics").toFile();
        write(new File(dir, "20250102.bvf"),
              "* name,spot,unused,price vol,yield vol\n"
            + "DEM.XS,0.5,0,0.006,0\n"
            + "DEM.R090,N,0,0.001,0.5\n"
            + "DEM.R180,N,0,0.002,0.4\n"
            + "USD.R090,N,0,0.001,0.4\n"
            + "DEM.EQ,1,0,0.1,0\n");
        write(new File(dir, "20250102.bcf"),
              "DEM.R090.DEM.R180,0.9\n"
            + "DEM.R180.DEM.R090,0.9\n"
            + "DEM.XS.DEM.R090,0.1\n"
            + "DEM.R090.DEM.XS,0.1\n");
        RiskMetricsReaderNewC reader = new RiskMetricsReaderNewC(dir.getPath(), RiskMetricsReaderC.REGULATORY_DATA_SET);
        // the latest files on or before the date asked for are read
        assertEquals(DateTimeFactory.newDate(1, 2, 2025), reader.setDate(DateTimeFactory.newDate(1, 5, 2025)));
        data = new RiskMetricsMarketDataSourceC(reader);
    }

    private static void write(File file, String text) throws IOException {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    @Test
    public void readerFillsTheDataSource() throws Exception {
        int r090 = data.getIRRiskFactorId("DEM", 90);
        int r180 = data.getIRRiskFactorId("DEM", 180);
        assertEquals(180, data.getTerm(r180));
        // an R rate without a spot is derived from its volatilities: 0.001 / (0.25 * 0.5 - 0.001)
        assertEquals(0.001 / 0.124, data.getSpot(r090), 1e-12);
        assertEquals(0.5, data.getSpot(data.getFXRiskFactorId("DEM")), 0);
        assertEquals(0.9, data.getCorrelation(r090, r180), 1e-12);
        assertEquals(Math.exp(-data.getSpot(r090) * 60 / 360.0), data.getDiscountFactorOver("DEM", 0, 60), 1e-12);
    }

    @Test
    public void volatilityOverASpanEndingOnATenorCoversEveryDay() throws Exception {
        double v090 = data.getVolatility(data.getIRRiskFactorId("DEM", 90));
        double v180 = data.getVolatility(data.getIRRiskFactorId("DEM", 180));
        // 30 days up to the 90 day tenor, then 90 days up to the 180 day tenor
        double expected = Math.sqrt((30 * v090 * v090 + 90 * v180 * v180) / 120);
        assertEquals(expected, data.getVolatilityOver("DEM", 60, 180), 1e-12);
    }

    @Test
    public void paymentBetweenVerticesKeepsItsValueAndVariance() throws Exception {
        CashflowMap map = new CashflowMap();
        map.addPayment("DEM", 1000, 135, data);
        double pv = 1000 * data.getDiscountFactorOver("DEM", 0, 135) * 0.5;

        int fx = data.getFXRiskFactorId("DEM");
        int r090 = data.getIRRiskFactorId("DEM", 90);
        int r180 = data.getIRRiskFactorId("DEM", 180);
        int[] vertices = map.vertices();
        double[] values = map.values();
        assertEquals(3, vertices.length);
        double lower = 0, upper = 0, fxValue = 0;
        for (int i = 0; i < vertices.length; i++) {
            if (vertices[i] == r090) lower = values[i];
            if (vertices[i] == r180) upper = values[i];
            if (vertices[i] == fx) fxValue = values[i];
        }
        assertEquals(pv, fxValue, 1e-9);
        assertEquals(pv, lower + upper, 1e-9);
        assertTrue(lower > 0 && upper > 0);
        // the split has the variance of the volatility interpolated at 135 days
        double sL = data.getVolatility(r090), sU = data.getVolatility(r180), rho = data.getCorrelation(r090, r180);
        double sigma = 0.5 * sL + 0.5 * sU;
        double variance = lower * lower * sL * sL + 2 * lower * upper * rho * sL * sU + upper * upper * sU * sU;
        assertEquals(sigma * sigma * pv * pv, variance, 1e-9 * variance);

        // a payment on a vertex and in the base currency takes one vertex only
        CashflowMap usd = new CashflowMap();
        usd.addPayment("USD", 100, 90, data);
        assertEquals(1, usd.vertices().length);
        // a payment already made adds nothing
        usd.addPayment("USD", 100, -5, data);
        assertEquals(100 * data.getDiscountFactorOver("USD", 0, 90), usd.values()[0], 1e-9);
    }

    @Test
    public void varOfOppositeMapsNetsToZero() throws Exception {
        VARCalculator calculator = new VARCalculator();
        calculator.initialize(data.getVCVMatrix());
        CashflowMap map = new CashflowMap();
        map.addPayment("DEM", 1000, 90, data);
        double var = calculator.calculateVAR(map, 1, 0.95);
        assertTrue(var > 0);

        // the payment less twice the payment is the payment reversed, with the same VaR
        CashflowMap twice = new CashflowMap();
        twice.addPayment("DEM", 1000, 90, data);
        twice.scalarMultiply(2);
        map.aggregate(twice, -1);
        assertEquals(var, calculator.calculateVAR(map, 1, 0.95), 1e-9);

        CashflowMap once = new CashflowMap();
        once.addPayment("DEM", 1000, 90, data);
        map.aggregate(once);
        map.aggregate(null);
        assertEquals(0.0, calculator.calculateVAR(map, 1, 0.95), 1e-9);
    }

    @Test
    public void aPaymentInAnInstrumentThatIsNoCurrencyIsLeftOutOfTheDataCheck() throws Exception {
        TradeC trade = new TradeC();
        PaymentEventC payment = new PaymentEventC();
        payment.setPaymentInstrument(new EquityInstrumentC());
        trade.getAllFinancialEvents().add(payment);
        assertTrue(new VARCalculator().isRiskMetricsDataAvailable((Object) trade, data));
    }

    @Test
    public void currencyWithoutDataIsRefused() throws Exception {
        try {
            new CashflowMap().addPayment("JPY", 100, 90, data);
            fail("JPY has no risk factors");
        } catch (NoRiskMetricsDataException e) {
            assertEquals("JPY", e.getCurrency());
        }
    }
}
