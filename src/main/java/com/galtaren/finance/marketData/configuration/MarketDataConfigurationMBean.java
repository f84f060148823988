/*
 * Defines the property keys for the market data settings, together with the read-only view of
 * those settings that MarketDataConfiguration fills from them. Callers such as
 * EODMarketDataServiceC obtain an instance from MarketDataConfigurationFactory and read the values
 * through the getters rather than through the keys.
 */
package com.galtaren.finance.marketData.configuration;

import com.galtaren.finance.marketData.fx.calculator.ExternalMarketDataExtractionCalculator;
import com.galtaren.system.configuration.IdcMBean;

/**
 * MBean to pick up market data configuration from the server property file. 
 * 
 */

public interface MarketDataConfigurationMBean extends IdcMBean {
    
    /**
     * Key for the static market data set update flag, which MarketDataConfiguration reads with a
     * default of true.
     */
    public static final String END_OF_DAY_STATIC_MARKET_DATA_UPDATE_ENABLED = "IDC.STATIC.MARKET.DATA.UPDATE.ENABLED";
    /**
     * Read with a default of false.
     */
    public static final String EXTERNAL_REAL_TIME_MARKET_DATA = "IDC.EXTERNAL.REAL.TIME.MARKET.DATA";
    /**
     * Holds a market data set name; there is no default, so the getter returns null when the key
     * is absent.
     */
    public static final String SOURCE_MARKET_DATASET = "IDC.SOURCE.MARKET.DATASET";
    public static final String STATIC_MARKET_DATASET = "IDC.STATIC.MARKET.DATASET";
    /**
     * The URL string is stored exactly as given, with no default.
     */
    public static final String EXTERNAL_MARKET_DATA_URL = "IDC.EXTERNAL.MARKET.DATA.URL";
    /**
     * Key for the end-of-day update flag, which is read with a default of true.
     */
    public static final String END_OF_DAY_MARKET_DATA_UPDATE_ENABLED = "IDC.EOD.MARKET.DATA.UPDATE.ENABLED";
    public static final String EOD_MARKET_DATASET = "IDC.EOD.MARKET.DATASET";
    /**
     * Short name of the business center that EODMarketDataServiceC looks up to get the current
     * date-time for its one-argument find.
     */
    public static final String EOD_MARKET_DATASET_BUSINESS_CENTER = "IDC.EOD.MARKET.DATASET.BUSINESS.CENTER";
    public static final String EOD_MARKET_DATASET_RATE_CONVENTION = "IDC.EOD.MARKET.DATASET.RATE.CONVENTION";
    /**
     * Holds a fully qualified class name that is resolved and instantiated on each call to
     * getExternalMarketDataExtractionCalculator; a class that cannot be loaded, accessed or
     * instantiated yields null.
     */
    public static final String EOD_MARKET_DATASET_EXTRACTION_CALCULATOR = "IDC.EOD.MARKET.DATASET.EXTRACTION.CALCULATOR";
    /**
     * When this key is absent, the suffix defaults to "00:00 GMT".
     */
    public static final String EOD_MARKET_DATASET_EFFECTIVEDATE_QUERY_SUFFIX = "IDC.EOD.MARKET.DATA.EFFECTIVEDATE.QUERY.SUFFIX";
    /**
     * Read with a default of false.
     */
    public static final String EOD_MARKET_DATASET_STARTUP_CHECK_ENABLED = "IDC.EOD.MARKET.DATASET.STARTUP.CHECK.ENABLED";
    
    /**
     * Get isEndOfDayMarketDataUpdateEnabled flag.
     * @return boolean
     */
    public boolean isEndOfDayStaticMarketDataSetUpdateEnabled();
    
    /**
     * Get isExternalRealTimeMarketData flag.
     * @return boolean
     */
    public boolean isExternalRealTimeMarketData();
    
    /**
     * Get StaticMarketDataSet.
     * @return String
     */
    public String getStaticMarketDataSet();
    
    /**
     * Get SourceMarketDataSetForStaticMarketDataUpdate.
     * @return String
     */
    public String getSourceMarketDataSetForStaticMarketDataUpdate();
    
    /**
     * Get ExternalMarketDataUrl.
     * @return String
     */
    public String getExternalMarketDataUrl();
    
    /**
     * Get EndOfDayMarketDataSet.
     * @return String
     */
    public String getEndOfDayMarketDataSet();
    
    /**
     * Get EndOfDayMarketDataSetBusinessCetner.
     * @return String
     */
    public String getEndOfDayMarketDataSetBusinessCetner();
    
    /**
     * Get EndOfDayMarketDataSetRateConvention.
     * @return String
     */
    public String getEndOfDayMarketDataSetRateConvention();
    
    /**
     * Get EndOfDayMarketDataSetUpdateEnabled flag.
     * @return boolean
     */
    public boolean isEndOfDayMarketDataSetUpdateEnabled();
    
    /**
     * Get ExternalMarketDataExtractionCalculator.
     * @return ExternalMarketDataExtractionCalculator
     */
    public ExternalMarketDataExtractionCalculator getExternalMarketDataExtractionCalculator();
    
    /**
     * Get EndOfDayMarketDataSetEffectiveDateSuffix.
     * @return String
     */
    public String getEndOfDayMarketDataSetEffectiveDateSuffix();
    
    /**
     * IsEndOfDayMarketDataSetStartupCheckEnabled.
     * @return boolean
     */
    public boolean isEndOfDayMarketDataSetStartupCheckEnabled();
    
}
