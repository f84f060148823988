/*
 * Loads the market data settings from the server properties once, in initialize, into fields that
 * the getters then return unchanged. Each string setting defaults to null when absent, except the
 * effective-date suffix, and each flag has its own default. The extraction calculator works
 * differently: its class name is read and the class is instantiated reflectively on every call, so
 * each call yields a new object. MarketDataConfigurationFactory creates one instance on the first
 * request and returns that same instance afterwards.
 */
package com.galtaren.finance.marketData.configuration;

import com.galtaren.finance.marketData.fx.calculator.ExternalMarketDataExtractionCalculator;
import com.galtaren.system.configuration.IdcMBeanC;

/**
 * The server uses this bean to load the market data configuration.
 * 
 */

public class MarketDataConfiguration extends IdcMBeanC implements MarketDataConfigurationMBean {

    /**
     * Every field below is assigned only in initialize, so until it runs the flags read false and
     * the strings read null.
     */
    private boolean endOfDayStaticMarketDataSetUpdateEnabled;
    private boolean externalRealTimeMarketData;
    private String staticMarketDataSet;
    private String sourceMarketDataSetForStaticMarketDataUpdate;
    private String externalMarketDataUrl;
    private String endOfDayMarketDataSet;
    private String endOfDayMarketDataSetBusinessCetner;
    private String endOfDayMarketDataSetRateConvention;
    private boolean endOfDayMarketDataSetUpdateEnabled;
    private String endOfDayMarketDataSetEffectiveDateSuffix;
    private boolean endOfDayMarketDataSetStartupCheckEnabled;
    
    /**
     * Default constructor.
     */
    protected MarketDataConfiguration() {
        // Hands the base class the fully qualified name of the interface this bean implements.
        super("com.galtaren.finance.marketData.configuration.MarketDataConfigurationMBean");
    }
    
    public void initialize(){
        // The base class initializes before any property is read here.
        super.initialize();
        // Both update-enabled flags default to true, so those updates stay on unless a property
        // turns them off; the real-time and startup-check flags default to false.
        endOfDayStaticMarketDataSetUpdateEnabled = getBooleanProperty(END_OF_DAY_STATIC_MARKET_DATA_UPDATE_ENABLED, true);
        externalRealTimeMarketData = getBooleanProperty(EXTERNAL_REAL_TIME_MARKET_DATA, false);
        staticMarketDataSet = getStringProperty(STATIC_MARKET_DATASET, null);
        sourceMarketDataSetForStaticMarketDataUpdate = getStringProperty(SOURCE_MARKET_DATASET, null);
        externalMarketDataUrl = getStringProperty(EXTERNAL_MARKET_DATA_URL, null);
        endOfDayMarketDataSet = getStringProperty(EOD_MARKET_DATASET, null);
        endOfDayMarketDataSetBusinessCetner = getStringProperty(EOD_MARKET_DATASET_BUSINESS_CENTER, null);
        endOfDayMarketDataSetRateConvention = getStringProperty(EOD_MARKET_DATASET_RATE_CONVENTION, null);
        endOfDayMarketDataSetUpdateEnabled = getBooleanProperty(END_OF_DAY_MARKET_DATA_UPDATE_ENABLED, true);
        // When the property is absent, the suffix is "00:00 GMT".
        endOfDayMarketDataSetEffectiveDateSuffix = getStringProperty(EOD_MARKET_DATASET_EFFECTIVEDATE_QUERY_SUFFIX, "00:00 GMT");
        endOfDayMarketDataSetStartupCheckEnabled = getBooleanProperty(EOD_MARKET_DATASET_STARTUP_CHECK_ENABLED, false);
    }

    @Override
    public boolean isEndOfDayStaticMarketDataSetUpdateEnabled() {
        return endOfDayStaticMarketDataSetUpdateEnabled;
    }

    @Override
    public boolean isExternalRealTimeMarketData() {
        return externalRealTimeMarketData;
    }

    @Override
    public String getStaticMarketDataSet() {
        return staticMarketDataSet;
    }

    @Override
    public String getSourceMarketDataSetForStaticMarketDataUpdate() {
        return sourceMarketDataSetForStaticMarketDataUpdate;
    }

    @Override
    public String getExternalMarketDataUrl() {
        return externalMarketDataUrl;
    }

    @Override
    public String getEndOfDayMarketDataSet() {
        return endOfDayMarketDataSet;
    }

    @Override
    public String getEndOfDayMarketDataSetBusinessCetner() {
        return endOfDayMarketDataSetBusinessCetner;
    }

    @Override
    public String getEndOfDayMarketDataSetRateConvention() {
        return endOfDayMarketDataSetRateConvention;
    }

    @Override
    public boolean isEndOfDayMarketDataSetUpdateEnabled() {
        return endOfDayMarketDataSetUpdateEnabled;
    }

    @Override
    public ExternalMarketDataExtractionCalculator getExternalMarketDataExtractionCalculator() {
        
        // The property is read again on each call, and newInstance needs a public no-argument
        // constructor on the named class, so every call creates a separate calculator instance.
        try{
            return (ExternalMarketDataExtractionCalculator) Class.forName(
                    getStringProperty(EOD_MARKET_DATASET_EXTRACTION_CALCULATOR, null)).newInstance();
        }catch(InstantiationException ex){
            // Each of the three reflective failures prints its stack trace and falls through to
            // return null, so callers must handle a null calculator.
            ex.printStackTrace();    
        }catch (IllegalAccessException e) {
            e.printStackTrace();
        }catch(ClassNotFoundException e){
            e.printStackTrace();
        }
        
        return null;
    }

    @Override
    public String getEndOfDayMarketDataSetEffectiveDateSuffix() {
        return endOfDayMarketDataSetEffectiveDateSuffix;
    }

	@Override
	public boolean isEndOfDayMarketDataSetStartupCheckEnabled() {
		return endOfDayMarketDataSetStartupCheckEnabled;
	}
    
}
