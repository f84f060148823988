/*
 * Reads ticker settings through the IdcMBeanC property getters, with protected hook methods that
 * subclasses override to name each property key and supply its fallback. The constructor turns the
 * configured currency pairs into an index map, one port and address group per listener, and one
 * socket address per pair, all sized once and kept for the object's lifetime. initialize() caches
 * the publishing flag, max-sent count, trade type and logging flag, so those getters return the
 * field defaults (false, 0, ALL) until it has run. Other getters read their property again on
 * every call.
 */
package com.galtaren.ticker.config;

import com.galtaren.system.configuration.IdcMBeanC;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Abstract class describing the configuration of a dealing service module (lightweight).
 * These attributes describes the infrastructure to receive of publish Trade Tick Events.
 * 
 * Keys for Trade Tick management are currency pairs (e.g EUR/USD).
 */
public abstract class TickerConfigMBeanC extends IdcMBeanC implements TickerConfig {

    private List<String> supportedCurrencyPairs;
    private Map<String, Integer> cpIndexMap;
    private TickerConfig.ListenerConfig[] listenerConfigs;
    private SocketAddress[] socketAddrs;

    private boolean tradeTickPublishingEnabled;

    private boolean isTickEventLoggingEnabled;
    private int maxEventsSent;

    private TradeType tradeType = DEFAULT_PUBLISH_TRADE_TYPE;

    /**
     * Hook methods are called from here, while a subclass constructor has not yet run, so
     * overrides see their own fields still unassigned.
     */
    protected TickerConfigMBeanC(String propertyFile) {
        super(propertyFile);
      
        // An empty array counts the same as a missing one and falls back to the subclass default
        // keys.
        String[] supportedKeys = getArrayProperty(getSupportedBufferKeysProperty(), "");
        if (supportedKeys == null || supportedKeys.length == 0) {
            supportedKeys = getDefualtSupportedBufferKeys();
        }
        // Guarantees a non-null list, so a service with no pairs gets empty arrays and no socket
        // addresses.
        if(supportedKeys==null)
            supportedKeys=new String[0];

        // A pair's position in this list is its buffer index, used for the index map and every
        // per-pair array below.
        supportedCurrencyPairs = Arrays.asList(supportedKeys);

        // Listener l gets port startPort + l; for example start 5000 with factor 3 gives ports
        // 5000, 5001 and 5002.
        int startPort = getIntProperty(getMulticastPortRangeStartProperty(),
                getDefaultMulticastPortRangeStart());
        // The factor must be at least 1, because pairs are divided by it below.
        int concurrencyFactor = getListenerConcurrencyFactor();
        int[] multicastPorts = new int[concurrencyFactor];
        for (int i = 0; i < concurrencyFactor; i++) {
            multicastPorts[i] = startPort + i;
        }

        // Entries are looked up by currency pair, and an entry named "Default" supplies the
        // address for pairs without their own.
        Map<String, String> addressMap = initSingleSuffixStringPropertyMap(
                getMulticastAddresPrefixProperty(), null);
        String defaultAddr = addressMap.get("Default");
        if (defaultAddr == null)
            defaultAddr = getDefaultMulticastAddress();

        String[] multicastAddress = new String[supportedCurrencyPairs.size()];
        socketAddrs = new SocketAddress[supportedCurrencyPairs.size()];
        cpIndexMap = new HashMap<String, Integer>(supportedCurrencyPairs.size());

        // Integer division: 10 pairs over 3 listeners gives 3 per listener; 2 pairs over 3
        // listeners gives 0, raised to 1 so the division below is valid.
        int numCpsPerPort = supportedCurrencyPairs.size() / concurrencyFactor;
        if (numCpsPerPort == 0)
            numCpsPerPort = 1;

        listenerConfigs = new TickerConfig.ListenerConfig[concurrencyFactor];
        for (int l = 0; l < concurrencyFactor; l++) {
            TickerConfig.ListenerConfig config = new TickerConfig.ListenerConfig();
            // Only an initial capacity hint for the set.
            int numAddr = multicastAddress.length / concurrencyFactor + 1;
            config.multicastAddress = new HashSet<String>(numAddr);
            config.multicastPort = multicastPorts[l];
            
            listenerConfigs[l] = config;
        }

        int i = 0;
        for (String cp : supportedCurrencyPairs) {
            multicastAddress[i] = addressMap.get(cp);
            if (multicastAddress[i] == null)
                multicastAddress[i] = defaultAddr;
            cpIndexMap.put(cp, i);
            // currency pairs are spread over the listener ports in contiguous blocks
            int portNum = ((i/numCpsPerPort)%concurrencyFactor);

            // With 10 pairs and 3 per listener, indexes 0-2 go to listener 0, 3-5 to 1, 6-8 to 2,
            // and 9 wraps to (9/3)%3 = 0. The set holds each address once, so pairs sharing an
            // address join that group once.
            listenerConfigs[portNum].multicastAddress.add(multicastAddress[i]);

            // InetSocketAddress rejects a null host and ports outside 0-65535, so each pair needs
            // an address and a start port must be configured whenever pairs exist; the default
            // start of -1 is outside that range.
            socketAddrs[i] = new InetSocketAddress(multicastAddress[i], multicastPorts[portNum]);


            i++;
        }
    }

    @Override
    public void initialize() {
        super.initialize();

        tradeTickPublishingEnabled = getBooleanProperty(isTickEventPublishEnabledProperty(),
                defaultTickEventPublishEnabled());

        maxEventsSent = getIntProperty(getMaxTickEventsSentPerBufferProperty(),
                getDefaultMaxTickEventsSentPerBuffer());

        String tradeTypeStr = getStringProperty(getPublishTickTypeProperty(),
                DEFAULT_PUBLISH_TRADE_TYPE.name());

        // valueOf is case-sensitive; an unknown name is logged and tradeType keeps its default
        // ALL.
        try {
            this.tradeType = TradeType.valueOf(tradeTypeStr);
        } catch (IllegalArgumentException ex) {
            log.error("Illegal value for Property:" + getPublishTickTypeProperty(), ex);
        }

        isTickEventLoggingEnabled = getBooleanProperty(getTickEventLoggingProperty(), false);
    }

    /**
     * The base hooks return null keys and fixed fallbacks; each property getter below passes the
     * pair to an IdcMBeanC reader.
     */
    protected String getSupportedBufferKeysProperty() {
        return null;
    }

    protected String[] getDefualtSupportedBufferKeys() {
        return new String[] {};
    }

    protected String getMaxTickEventsStoredPerBufferProperty() {
        return null;
    }

    protected int getDefaultMaxTickEventsStoredPerBuffer() {
        return 50;
    }

    protected String getMaxTickEventsSentPerBufferProperty() {
        return null;
    }

    protected int getDefaultMaxTickEventsSentPerBuffer() {
        return 50;
    }

    protected String getMulticaseBufferSizeProperty() {
        return null;
    }

    protected int getDefaultMulticaseBufferSize() {
        return 50;
    }

    protected String getMulticastAddresPrefixProperty() {
        return null;
    }

    protected String getDefaultMulticastAddress() {
        return null;
    }

    protected String getMulticastPortRangeStartProperty() {
        return null;
    }

    protected int getDefaultMulticastPortRangeStart() {
        return -1;
    }

    protected String getCocurrencyFactorProperty() {
        return null;
    }

    protected int getDefaultCocurrencyFactor() {
        return 1;
    }

    protected String getTickPublishIntervalProperty() {
        return null;
    }

    protected long getDefaultTickPublishInterval() {
        return 250L;
    }

    protected String isTickEventPublishEnabledProperty() {
        return null;
    }

    protected boolean defaultTickEventPublishEnabled() {
        return false;
    }
    
    protected String isTickServiceEnabledProperty() {
        return null;
    }

    protected boolean defaultTickServiceEnabled() {
        return false;
    }
        
    protected String getPublishTickTypeProperty() {
        return null;
    }

    protected String getTickEventLoggingProperty() {
        return null;
    }
    
    @Override
    public List<String> getSupportedBufferKeys() {
        return supportedCurrencyPairs;
    }

    @Override
    public int getMaxEventsStoredPerBuffer() {
        // Read through getIntProperty on every call rather than cached.
        return getIntProperty(getMaxTickEventsStoredPerBufferProperty(),
                getDefaultMaxTickEventsStoredPerBuffer());
    }

    @Override
    public int getMaxEventsSentPerBufferKey() {
        return maxEventsSent;
    }
    
    @Override
    public int getBufferKeyIndex(String cp) {
        // Unknown pairs, including null, give -1 because HashMap.get returns null for them.
        Integer idx = cpIndexMap.get(cp);
        if (idx == null)
            idx = -1;
        return idx;
    }

    @Override
    public String getBufferKey(int index) {
        if (index >= 0 && index < supportedCurrencyPairs.size()) {
            return supportedCurrencyPairs.get(index);
        }
        return null;
    }

    @Override
    public SocketAddress getMulticastAddress(int cpIdx) {
        if (cpIdx >= 0 && cpIdx < socketAddrs.length) {
            return socketAddrs[cpIdx];
        }
        return null;
    }

    @Override
    public int getMulticastMessageBufferSize() {
        return getIntProperty(getMulticaseBufferSizeProperty(), getDefaultMulticaseBufferSize());
    }

    @Override
    public int getListenerConcurrencyFactor() {
        // The constructor sized the listener arrays from this value when it ran; getListenerConfig
        // checks the stored array length, so a later change here does not alter the listener
        // count.
        return getIntProperty(getCocurrencyFactorProperty(), getDefaultCocurrencyFactor());
    }

    @Override
    public TickerConfig.ListenerConfig getListenerConfig(int concurrencyNum) {
        if (concurrencyNum >= 0 && concurrencyNum < listenerConfigs.length) {
            return listenerConfigs[concurrencyNum];
        }
        return null;
    }

    @Override
    public long getTickerPublishIntervalMillis() {
        return getLongProperty(getTickPublishIntervalProperty(), getDefaultTickPublishInterval());
    }

    @Override
    public boolean isTickEventPublishingEnabled() {
        return tradeTickPublishingEnabled;
    }
    
    @Override
    public boolean isTickServiceEnabled() {
        return getBooleanProperty(isTickServiceEnabledProperty(),
                defaultTickServiceEnabled());
    }

    @Override
    public TradeType getPublishTickType() {
        return tradeType;
    }

    @Override
    public boolean isTickEventLoggingEnabled() {
        return isTickEventLoggingEnabled;
    }

}
