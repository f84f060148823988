/*
 * Supplies the RFQ ticker's property keys and fallback values by overriding the hook methods of
 * TickerConfigMBeanC. Each hook returns either a key string or a default constant. A single
 * eagerly created instance is handed out through getInstance. Supported buffer keys have no
 * property key and default to the single entry "ALL". The listener concurrency factor is fixed at
 * 1, and its property hook throws instead of naming a key.
 */
package com.galtaren.rfqticker.config;

import com.galtaren.ticker.config.TickerConfig;
import com.galtaren.ticker.config.TickerConfigMBeanC;

/**
 * Configuration of the RFQ ticker: property keys and their defaults.
 */
public class RFQTickerConfigMBeanC extends TickerConfigMBeanC implements RFQTickerConfig {
    
    /**
     * Built once when the class loads. Because the constructor is private, getInstance is the only
     * way to obtain it.
     */
    private static RFQTickerConfigMBeanC instance = new RFQTickerConfigMBeanC();
    
    //multicast buffer size.
    private static final String RT_MULTICAST_BUFFER_SIZE = "IDC.RFQTicker.Multicast.BufferSize";

    //multicast network address prefix.
    private static final String RT_MULTICAST_ADDRESS_PREFIX =  "IDC.RFQTicker.Multicast.Address";

    //This is the starting number of the port range. 
    private static final String RT_MULTICAST_PORT_RANGE_START =
            "IDC.RFQTicker.Multicast.Port.Range.Start";
    // The number of events cached in memory per ccy pair
    private static final String RT_MAX_EVENTS_CACHED = "IDC.RFQTicker.MaxEventsCached";
    
    //The interval at which ticks are published.
    private static final String RT_PUBLISH_INTERVAL = "IDC.RFQTicker.PublishInterval";
    
    //If tick event publishing is enabled.
    private static final String RT_EVENT_PUBLISH_ENABLED =
            "IDC.RFQTicker.Event.Publish.Enabled";
    
    //If the RFQ ticker service is enabled.
    private static final String RT_SERVICE_ENABLED = "IDC.RFQTicker.Service.Enabled";

    //indicate which tick type should be published.
    private static final String RT_PUBLISH_TRADE_TYPE = "IDC.RFQTicker.Publish.TradeType";
    
    /**
     * Key for the most events sent per buffer, returned by getMaxTickEventsSentPerBufferProperty.
     */
    private static final String RT_MAX_EVENTS_SENT = "IDC.RFQTicker.MaxEventsSent";
    
    private static final String OPERATION_NOT_SUPPORTED = "Opertion not supported.";

    
    private static final String DEFAULT_MULTICAST_ADDRESS="229.9.10.0";
    /**
     * Public, and used as the only entry of the default supported buffer keys.
     */
    public static final String SUPPORTED_CURRENCY_PAIRS="ALL";
    /**
     * 250 ms means up to four publish intervals per second.
     */
    private static final long DEFAULT_TICKER_PUBLISH_INTERVAL_MS = 250L;

    /*
     * A buffer should be large enough to hold the most number of events published in 
     * a single interval throughout the day.
     */
    private static final int DEFAULT_MULTICAST_MESSAGE_BUFFER_SIZE = 1024;
    /**
     * Returned both by getListenerConcurrencyFactor and as the default concurrency factor.
     */
    private static final int DEFAULT_CONCURRENCY_FACTOR = 1;
    /**
     * Fallback start of the multicast port range, paired with RT_MULTICAST_PORT_RANGE_START.
     */
    private static final int DEFAULT_MULTICAST_PORT_RANGE_START = 6650;

    private static final boolean DEFAULT_EVENT_PUBLISH_ENABLED = true;
    private static final boolean DEFAULT_SERVICE_ENABLED = true;
    /**
     * One value serves as the default for both events stored and events sent per buffer.
     */
    private static final int DEFAULT_MAX_TICK_EVENTS_PER_CP = 50;

    
    private RFQTickerConfigMBeanC() {
        super("com/galtaren/imtp/config/RFQTickerConfigMBeanC");
    }
    
    public static RFQTickerConfigMBeanC getInstance(){
        return instance;
    }
    
    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public int getListenerConcurrencyFactor() {
        // Returns the constant directly without reading any property, so configuration cannot
        // change the listener concurrency factor.
        return DEFAULT_CONCURRENCY_FACTOR;
    }

    @Override
    protected String getSupportedBufferKeysProperty() {
        // No property key is given for supported buffer keys, so the only set supplied here is the
        // default from getDefualtSupportedBufferKeys.
        return null;
    }

    @Override
    protected String[] getDefualtSupportedBufferKeys() {
        // A one-element array holding "ALL".
        String [] supportedPairs = new String[1];
        supportedPairs[0] = SUPPORTED_CURRENCY_PAIRS;
        return supportedPairs;
    }

    @Override
    protected String getMaxTickEventsStoredPerBufferProperty() {
        return RT_MAX_EVENTS_CACHED;
    }

    @Override
    protected String getMaxTickEventsSentPerBufferProperty() {
        return RT_MAX_EVENTS_SENT;
    }

    @Override
    protected String getMulticaseBufferSizeProperty() {
        return RT_MULTICAST_BUFFER_SIZE;
    }

    @Override
    protected String getMulticastAddresPrefixProperty() {
        return RT_MULTICAST_ADDRESS_PREFIX;
    }

    @Override
    protected String getMulticastPortRangeStartProperty() {
        return RT_MULTICAST_PORT_RANGE_START;
    }

    @Override
    protected int getDefaultMulticastPortRangeStart() {
        return DEFAULT_MULTICAST_PORT_RANGE_START;
    }

    @Override
    protected String getCocurrencyFactorProperty() {
        // UnsupportedOperationException here is java.lang's, since the management exception is not
        // imported in this file. Any call to this hook fails at runtime.
        throw new UnsupportedOperationException("Concurrency factor property is not set for RFQ Ticker."); 
        
    }

    @Override
    protected String getTickPublishIntervalProperty() {
        return RT_PUBLISH_INTERVAL;
    }

    @Override
    protected String isTickEventPublishEnabledProperty() {
        return RT_EVENT_PUBLISH_ENABLED;
    }

    @Override
    protected String isTickServiceEnabledProperty() {
        return RT_SERVICE_ENABLED;
    }

    @Override
    protected String getPublishTickTypeProperty() {
        return RT_PUBLISH_TRADE_TYPE;
    }

    @Override
    protected String getDefaultMulticastAddress() {
        return DEFAULT_MULTICAST_ADDRESS;
    }

    @Override
    protected boolean defaultTickEventPublishEnabled() {
        return DEFAULT_EVENT_PUBLISH_ENABLED;
    }

    @Override
    protected boolean defaultTickServiceEnabled() {
        return DEFAULT_SERVICE_ENABLED;
    }

    @Override
    protected int getDefaultMaxTickEventsStoredPerBuffer() {
        // Shares the value 50 with getDefaultMaxTickEventsSentPerBuffer.
        return DEFAULT_MAX_TICK_EVENTS_PER_CP;
    }

    @Override
    protected int getDefaultMaxTickEventsSentPerBuffer() {
        return DEFAULT_MAX_TICK_EVENTS_PER_CP;
    }

    @Override
    protected int getDefaultMulticaseBufferSize() {
        return DEFAULT_MULTICAST_MESSAGE_BUFFER_SIZE;
    }

    @Override
    protected int getDefaultCocurrencyFactor() {
        return DEFAULT_CONCURRENCY_FACTOR;
    }

    @Override
    protected long getDefaultTickPublishInterval() {
        return DEFAULT_TICKER_PUBLISH_INTERVAL_MS;
    }
    
    protected TickerConfig.TradeType getDefaultPublishTickType() {
        // Returns the inherited DEFAULT_PUBLISH_TRADE_TYPE constant as the default tick type,
        // paired with the RT_PUBLISH_TRADE_TYPE key.
        return DEFAULT_PUBLISH_TRADE_TYPE;
    }
}
