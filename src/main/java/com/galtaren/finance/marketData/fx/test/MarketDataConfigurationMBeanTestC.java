/*
 * Checks a market data configuration bean against its configuration keys. The constructor fetches
 * the bean once from its factory. testProperties then hands each bean property name, its
 * configuration key and a numeric argument to the inherited testProperty, which does the checking.
 */
package com.galtaren.finance.marketData.fx.test;

import com.galtaren.finance.marketData.configuration.MarketDataConfiguration;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationFactory;
import com.galtaren.test.MBeanTestCaseC;

/**
 * The test case class to test all managed bean properties.
 *
 */
public class MarketDataConfigurationMBeanTestC extends MBeanTestCaseC
{

    /**
     * Shared by every test method of this instance and set once, in the constructor.
     */
    MarketDataConfiguration mktDataMBean;

    /**
     * Constructs a new <code>MarketDataConfigurationMBeanTestC</code>.
     *
     * @param aName the test case name.
     */
    public MarketDataConfigurationMBeanTestC(String aName)
    {
        super(aName);
        // The cast requires the factory to return a MarketDataConfiguration; any other type makes
        // construction fail with a ClassCastException before a test runs.
        mktDataMBean = (MarketDataConfiguration) MarketDataConfigurationFactory.getMarketDataConfigurationMBean();
    }

    /**
     * Tests properties with valid values in property files .
     */
    @SuppressWarnings("unchecked")
    public void testProperties()
    {
        // Each call pairs a bean property name with its configuration key, and the last argument
        // is passed unchanged to testProperty.
        testProperty(mktDataMBean, "endOfDayStaticMarketDataSetUpdateEnabled", "IDC.STATIC.MARKET.DATA.UPDATE.ENABLED", 0);
        testProperty(mktDataMBean, "externalRealTimeMarketData", "IDC.EXTERNAL.REAL.TIME.MARKET.DATA", 0);
        testProperty(mktDataMBean, "staticMarketDataSet", "IDC.STATIC.MARKET.DATASET", 4);
        testProperty(mktDataMBean, "sourceMarketDataSetForStaticMarketDataUpdate", "IDC.SOURCE.MARKET.DATASET", 4);
        testProperty(mktDataMBean, "externalMarketDataUrl", "IDC.EXTERNAL.MARKET.DATA.URL", 4);
        testProperty(mktDataMBean, "endOfDayMarketDataSet", "IDC.EOD.MARKET.DATASET", 4);
        testProperty(mktDataMBean, "endOfDayMarketDataSetBusinessCetner", "IDC.EOD.MARKET.DATASET.BUSINESS.CENTER", 4);
        testProperty(mktDataMBean, "endOfDayMarketDataSetRateConvention", "IDC.EOD.MARKET.DATASET.RATE.CONVENTION", 4);
        testProperty(mktDataMBean, "endOfDayMarketDataSetUpdateEnabled", "IDC.EOD.MARKET.DATA.UPDATE.ENABLED", 0);
        testProperty(mktDataMBean, "endOfDayMarketDataSetEffectiveDateSuffix", "IDC.EOD.MARKET.DATA.EFFECTIVEDATE.QUERY.SUFFIX", 4);

    }
}
