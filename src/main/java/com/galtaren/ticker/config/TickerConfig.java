package com.galtaren.ticker.config;

import java.net.SocketAddress;
import java.util.List;
import java.util.Set;

/**
 * Describes the configuration of a dealing module service.
 * These attributes describe the infrastructure to receive of publish Trade Tick Events.
 */
public interface TickerConfig {
    
    /**
     * ALL publishes every trade; MARKET and CUSTOMER restrict publishing to that kind of trade.
     */
    public enum TradeType {ALL, MARKET, CUSTOMER};
    public static final TradeType DEFAULT_PUBLISH_TRADE_TYPE = TradeType.ALL; 
    
    /**
     * Contains list of currency pairs for which this services sends or receives Trade Tick events.
     * Events will be mapped to the buffer associated to this index in the list.
     */
    public List<String> getSupportedBufferKeys();
    
    /**
     * Max number of stored events for each currency pair in this service's cache 
     */
    public int getMaxEventsStoredPerBuffer();

    /**
     * Max number of events sent per currency pair
     */
    public int getMaxEventsSentPerBufferKey();
    
    /**
     * For a given currency pair, retrieves the buffer index for this services's cache
     * 
     * @param cp the currency pair
     * @return buffer index or -1 if services does not require this key
     */
    public int getBufferKeyIndex(String cp);
    
    /**
     * given buffer index, return the corresponding cp
     */
    public String getBufferKey(int index);
    
    /**
     * Retrieves the multicast address for currency pair
     * @param cpIdx   the bufferIndex (obtained from getBufferKeyIndex)
     * @return multicast Address or null if no address is supported for this index
     */
    public SocketAddress getMulticastAddress(int cpIdx);
    
    /**
     * Max Size of a predicted multicast message.
     * Events exceeding this size may fail to be transmitted.
     */
    public int getMulticastMessageBufferSize();
    
    /**
     * Multicast Address is partitioned into multiple partitions to allow for asynchronous data
     * processing
     */
    public int getListenerConcurrencyFactor();
    
    /**
     * Returns null when concurrencyNum is outside 0 to getListenerConcurrencyFactor() - 1.
     */
    public ListenerConfig getListenerConfig(int concurrencyNum);
    
    /**
     * One listener's share of the multicast groups: a single port plus every group address whose
     * currency pairs map to that port.
     */
    public static class ListenerConfig {
        public int multicastPort;
        /**
         * A set, so pairs sharing an address yield one group join per listener.
         */
        public Set<String> multicastAddress;
    }
    
    /**
     * Interval (in millis) at which trade ticks are published
     */
    public long getTickerPublishIntervalMillis();
    /**
     * Whether Trade Tick Event Publishing is enabled.
     */
    public boolean isTickEventPublishingEnabled();
    
    /**
     * Separate from isTickEventPublishingEnabled: this gates the service as a whole, not only
     * publishing.
     */
    public boolean isTickServiceEnabled();

    /**
     * @return the type of trades to be published
     */
    public TradeType getPublishTickType();
    
    /**
     * Whether to Ticker Event Logging is enabled.
     */
    public boolean isTickEventLoggingEnabled();
}
