/*
 * Supplies the trade ticker's settings to the shared ticker configuration base class. Each
 * property-name override returns the key the base class is given for one setting, and each default
 * override returns that setting's fallback value. One instance is created eagerly when the class
 * loads and exposed through getInstance. The private constructor keeps it the only one and hands a
 * resource path to the base class.
 */
package com.galtaren.tradeticker.config;

import com.galtaren.ticker.config.TickerConfig;
import com.galtaren.ticker.config.TickerConfigMBeanC;

public class TradeTickerConfigMBeanC extends TickerConfigMBeanC implements TradeTickerConfig
{
    /**
     * Property key names returned by the name overrides below; editing one changes the key the
     * base class receives for that setting.
     */
    private static final String TT_SUPPORTED_CP = "IDC.TradeTicker.SupportedCurrencyPairList";
    private static final String TT_MAX_EVENTS_CACHED = "IDC.TradeTicker.MaxEventsCached";
    private static final String TT_MAX_EVENTS_SENT = "IDC.TradeTicker.MaxEventsSent";
    private static final String TT_MULTICAST_BUFFER_SIZE = "IDC.TradeTicker.Multicast.BufferSize";
    private static final String TT_MULTICAST_ADDRESS_PREFIX = "IDC.TradeTicker.Multicast.Address";
    private static final String TT_MULTICAST_PORT_RANGE_START = "IDC.TradeTicker.Multicast.Port.Range.Start";
    private static final String TT_CONCURRENCY_FACTOR = "IDC.TradeTicker.ConcurrencyFactor";
    private static final String TT_PUBLISH_INTERVAL = "IDC.TradeTicker.PublishInterval";
    private static final String TT_EVENT_PUBLISH_ENABLED = "IDC.TradeTicker.Event.Publish.Enabled";
    private static final String TT_SERVICE_ENABLED = "IDC.TradeTicker.Service.Enabled";
    private static final String TT_PUBLISH_TRADE_TYPE = "IDC.TradeTicker.Publish.TradeType";
    private static final String TT_EVENT_LOGGING_ENABLED = "IDC.TradeTicker.Event.Logging.Enabled";

    /**
     * Fallback values are a 250 ms publish interval, a 1024-byte multicast buffer, a concurrency
     * factor of 5, a default multicast address and a port range starting at 5650.
     */
    private static final long DEFAULT_TICKER_PUBLISH_INTERVAL_MS = 250L;
    private static final int DEFAULT_MULTICAST_MESSAGE_BUFFER_SIZE = 1024;
    private static final int DEFAULT_CONCURRENCY_FACTOR = 5;
    private static final String DEFAULT_MULTICAST_ADDRESS = "229.9.10.0";
    private static final int DEFAULT_MULTICAST_PORT_RANGE_START = 5650;

    /**
     * Event publishing and the service itself both default to off. 50 is the default per-buffer
     * limit for events both stored and sent.
     */
    private static final boolean DEFAULT_EVENT_PUBLISH_ENABLED = false;
    private static final boolean DEFAULT_SERVICE_ENABLED = false;
    private static final int DEFAULT_MAX_TICK_EVENTS_PER_CP = 50;

    /**
     * Built during class initialization, so getInstance needs no locking or lazy creation.
     */
    private static TradeTickerConfigMBeanC instance = new TradeTickerConfigMBeanC();

    public static TradeTickerConfigMBeanC getInstance()
    {
        return instance;
    }

    private TradeTickerConfigMBeanC()
    {
        // Private, so the eager instance above stays the only one.
        super("com/galtaren/imtp/config/TradeTickerConfigMBeanC");
    }

    @Override
    protected String getSupportedBufferKeysProperty()
    {
        return TT_SUPPORTED_CP;
    }

    @Override
    protected String getMaxTickEventsStoredPerBufferProperty()
    {
        return TT_MAX_EVENTS_CACHED;
    }

    @Override
    protected String getMaxTickEventsSentPerBufferProperty()
    {
        return TT_MAX_EVENTS_SENT;
    }

    @Override
    protected String getMulticaseBufferSizeProperty()
    {
        return TT_MULTICAST_BUFFER_SIZE;
    }

    @Override
    protected String getMulticastAddresPrefixProperty()
    {
        return TT_MULTICAST_ADDRESS_PREFIX;
    }

    @Override
    protected String getMulticastPortRangeStartProperty()
    {
        return TT_MULTICAST_PORT_RANGE_START;
    }
    
    @Override
    protected int getDefaultMulticastPortRangeStart()
    {
    	// Paired with the port key above as the fallback start of the port range.
    	return DEFAULT_MULTICAST_PORT_RANGE_START;
    }

    @Override
    protected String getCocurrencyFactorProperty()
    {
        return TT_CONCURRENCY_FACTOR;
    }

    @Override
    protected String getTickPublishIntervalProperty()
    {
        return TT_PUBLISH_INTERVAL;
    }

    @Override
    protected String isTickEventPublishEnabledProperty()
    {
        return TT_EVENT_PUBLISH_ENABLED;
    }

    @Override
    protected String isTickServiceEnabledProperty()
    {
        return TT_SERVICE_ENABLED;
    }

    @Override
    protected String getPublishTickTypeProperty()
    {
        return TT_PUBLISH_TRADE_TYPE;
    }

    @Override
    protected String getDefaultMulticastAddress()
    {
        return DEFAULT_MULTICAST_ADDRESS;
    }

    @Override
    protected boolean defaultTickEventPublishEnabled()
    {
        return DEFAULT_EVENT_PUBLISH_ENABLED;
    }

    @Override
    protected boolean defaultTickServiceEnabled()
    {
        return DEFAULT_SERVICE_ENABLED;
    }

    @Override
    protected int getDefaultMaxTickEventsStoredPerBuffer()
    {
        // Stored and sent limits share the same default of 50.
        return DEFAULT_MAX_TICK_EVENTS_PER_CP;
    }

    @Override
    protected int getDefaultMaxTickEventsSentPerBuffer()
    {
        return DEFAULT_MAX_TICK_EVENTS_PER_CP;
    }

    @Override
    protected int getDefaultMulticaseBufferSize()
    {
        return DEFAULT_MULTICAST_MESSAGE_BUFFER_SIZE;
    }

    @Override
    protected int getDefaultCocurrencyFactor()
    {
        return DEFAULT_CONCURRENCY_FACTOR;
    }

    @Override
    protected long getDefaultTickPublishInterval()
    {
        // Default publish interval in milliseconds, paired with the interval key above.
        return DEFAULT_TICKER_PUBLISH_INTERVAL_MS;
    }

    protected TickerConfig.TradeType getDefaultPublishTickType()
    {
         return DEFAULT_PUBLISH_TRADE_TYPE;
    }

    @Override
    protected String getTickEventLoggingProperty()
    {
        return TT_EVENT_LOGGING_ENABLED;
    }

}
