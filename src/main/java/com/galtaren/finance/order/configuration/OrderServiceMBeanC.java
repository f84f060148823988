/*
 * Holds the order-service settings that are read from configuration properties. It also turns a
 * comma-separated list of request-classification short names into parallel lists of object ids and
 * names through the reference data cache. Two maps of per-organization overrides, one for
 * cancel-on-disconnect and one for amend, each fall back to a global flag. The single instance is
 * built and loaded while the class initializes, and initialize() loads everything again. The
 * provisioned order providers are never read from properties and change only through their setter.
 */
package com.galtaren.finance.order.configuration;

import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.user.Organization;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Basic implementation of the OrderServiceMBean, available as a singleton
 * through getInstance().
 */
public final class OrderServiceMBeanC extends IdcMBeanC implements OrderServiceMBean {

    private static final String LIMIT = "LIMIT";

    /**
     * Built during class initialization through a path that always calls loadProperties, so the
     * loaded fields below are overwritten before any caller can reach the instance.
     */
    private static OrderServiceMBeanC instance = createInstanceAndLoadProperties();
    private boolean dayOrderEnabled = false;
    private boolean persistentOrderEnabled = false;
    /**
     * Seeds the classification lookup with one short name; loadProperties reassigns it with the
     * same default before the lookup runs.
     */
    private String persistentOrderRequestClassifications = LIMIT; //LIMIT by default
    private Collection<Long> persistentOrderReqClsfCol = new ArrayList<Long>();
    private Collection<String> persistentOrderClsfNamesCol = new ArrayList<String>();
    private boolean orderAdaptorAutoRateSubscriptionsEnabled = false;
    private boolean orderAdaptorVWAPEnabled = true;
    /**
     * Keys are full property names, prefix included, so the lookup below prepends the prefix to
     * the organization short name.
     */
    private Map<String,Boolean> persistentOrderCancellationOnDisconnectMap;
    private boolean persistentOrderCancellationOnDisconnectEnabled;
    private boolean useOrderProvidersList = false;
    private boolean displayOrderProvidersAutoInclusionEnabled = false;
    private boolean amendOrderEnabled = false;
    private Map<String,Boolean> amendOrderEnabledMap;
    /**
     * Stays null until setProvisionedOrderProviders is called, so the getter can return null.
     */
    private Collection<Organization> provisionedOrderProviders;

    /**
     * Constructor.
     */
    private OrderServiceMBeanC() {
        super("com.galtaren.finance.order.configuration.IdcOrderServiceMBean");
    }

    /**
     * Returns the only instance of the order service configuration.
     * 
     * @return the instance
     */
    public static OrderServiceMBeanC getInstance() {
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDayOrderEnabled() {
        return this.dayOrderEnabled;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isPersistentOrderEnabled() {
        return this.persistentOrderEnabled;
    }

    /**
     * {@inheritDoc}
     */
    public String getPersistentOrderRequestClassifications() {
        return this.persistentOrderRequestClassifications;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isOrderAdaptorAutoRateSubscriptionsEnabled() {
        return orderAdaptorAutoRateSubscriptionsEnabled;
    }
    
    public boolean isOrderAdaptorVWAPEnabled() {
        return orderAdaptorVWAPEnabled;
    }
    
    public boolean isPersistentOrderCancellationOnDisconnectEnabled(Organization org) {
        // For example, short name ABC gives the key
        // IDC.PERSISTENT.ORDER.CANCELLATION.DISCONNECT.ABC; an entry of false there wins even when
        // the global flag is true, and a null org throws NullPointerException.
        String key = PERSISTENT_ORDER_CANCELLATION_DISCONNECT_PREFIX + org.getShortName();
        Boolean val = persistentOrderCancellationOnDisconnectMap.get(key);
        if(val != null) {
            return val.booleanValue();
        } else {
            return persistentOrderCancellationOnDisconnectEnabled;
        }
    }

    public boolean isPersistentOrderCancellationOnDisconnectEnabled() { 
        return persistentOrderCancellationOnDisconnectEnabled;
    }
    
    /**
     * Initializes the MBean. This method should only be called by the MBean
     * server.
     */
    @Override
    public void initialize() {
        super.initialize();
        // Replaces the maps and classification lists with new objects instead of changing the
        // existing ones, so collections that callers got earlier keep their old contents.
        loadProperties();
    }

    private void loadProperties() {
        this.dayOrderEnabled = getBooleanProperty(DAY_ORDER_ENABLED, false);
        this.persistentOrderEnabled = getBooleanProperty(PERSISTENT_ORDER_ENABLED, false);
        this.persistentOrderRequestClassifications = getStringProperty(PERSISTENT_ORDER_LOAD_REQUEST_CLASSIFICATIONS, LIMIT);
        this.orderAdaptorAutoRateSubscriptionsEnabled = getBooleanProperty(ORDER_ADAPTOR_AUTOSUBSCRIPTIONS, false);
        this.orderAdaptorVWAPEnabled = getBooleanProperty(ORDER_ADAPTOR_VWAP_ENABLED, true);
        this.persistentOrderCancellationOnDisconnectEnabled = getBooleanProperty(PERSISTENT_ORDER_CANCELLATION_DISCONNECT_ENABLED, false);
        // The builder skips the global ENABLED key, which shares the prefix, so it is never stored
        // as a per-organization entry.
        this.persistentOrderCancellationOnDisconnectMap = initOrderCancellationOnDisconnectMap(PERSISTENT_ORDER_CANCELLATION_DISCONNECT_PREFIX);
        // The default here is true, and it replaces whatever the field declaration set.
        this.useOrderProvidersList= getBooleanProperty(ORDER_USE_PROVIDERS_LIST, true);
        this.displayOrderProvidersAutoInclusionEnabled= getBooleanProperty(DISPLAY_ORDER_PROVIDERS_AUTO_INCLUSION, false);
        this.amendOrderEnabled = getBooleanProperty(AMEND_ORDER_ENABLED,false);
        this.amendOrderEnabledMap = initAmendOrderEnabledMap(AMEND_ORDER_ENABLED_PREFIX);
        // Must run after persistentOrderRequestClassifications is assigned, because it parses that
        // field.
        initializePersistentOrderClsfCol();
   }

    private static OrderServiceMBeanC createInstanceAndLoadProperties() {
        OrderServiceMBeanC result = new OrderServiceMBeanC();
        result.loadProperties();
        return result;
    }

    private Map<String,Boolean> initOrderCancellationOnDisconnectMap(String propertyPrefix) {
        Map<String,Boolean> map= new HashMap<String,Boolean>();
        // A null result gives an empty map, so every lookup falls back to the global flag.
        Properties props = getPropertiesWithPrefix(propertyPrefix);
        if(props != null) {
            for(Object key : props.keySet()) {
                String keyStr = (String)key;
                String prop = props.getProperty(keyStr);       
                try {
                    if( !PERSISTENT_ORDER_CANCELLATION_DISCONNECT_ENABLED.equals(keyStr)){
                        // Boolean.valueOf returns true only for "true" in any letter case; any
                        // other text, or null, is stored as false.
                        map.put(keyStr, Boolean.valueOf(prop));
                    }
                } catch(Exception e) {
                    // The error is logged and the loop goes on, so one bad entry does not drop the
                    // others.
                    log.error("OrderServiceMBeanC.initOrderCancellationOnDisconnectMap.ERROR :"
                    + " Exception in parsing properties with prefix="+propertyPrefix,e);
                }
            }         
        }
        return map; 
    }

    private Map<String, Boolean> initAmendOrderEnabledMap(String propertyPrefix) {
        Map<String,Boolean> map= new HashMap<String,Boolean>();
        Properties props = getPropertiesWithPrefix(propertyPrefix);
        if(props != null) {
            for(Object key : props.keySet()) {
                String keyStr = (String)key;
                String prop = props.getProperty(keyStr);
                try {
                    // Skips the global AmendOrderEnabled key for the same reason as the disconnect
                    // map: it also starts with the prefix, because the prefix is that key plus a
                    // dot.
                    if( !AMEND_ORDER_ENABLED.equals(keyStr)){
                        map.put(keyStr, Boolean.valueOf(prop));
                    }
                } catch(Exception e) {
                    log.error("OrderServiceMBeanC.initAmendOrderEnabledMap :"
                    + " Exception in parsing properties with prefix="+propertyPrefix,e);
                }
            }
        }
        return map;
    }

    public boolean isOrderProvidersListEnabled() {
        return useOrderProvidersList;
    }

    public boolean isDisplayOrderProvidersAutoInclusionEnabled() {
        return this.displayOrderProvidersAutoInclusionEnabled;
    }

    public boolean isAmendOrderEnabled() {
        return this.amendOrderEnabled;
    }
    public boolean isAmendOrderEnabled(Organization org) {
        return isAmendOrderEnabled(org.getShortName());
    }
    public boolean isAmendOrderEnabled(String orgShortName) {
        // For example, Idc.OrderAdaptor.AmendOrderEnabled.XYZ=true enables amending for XYZ even
        // when the global flag is false; with no such entry the global flag is returned.
        String key = AMEND_ORDER_ENABLED_PREFIX + orgShortName;
        Boolean val = amendOrderEnabledMap.get(key);
        if(val != null) {
            return val.booleanValue();
        } else {
            return amendOrderEnabled;
        }
    }

    public Collection<Long> getPersistentOrderClassifications() {
        // Returns the stored list itself, so changes made by a caller show up for every other
        // reader.
        return this.persistentOrderReqClsfCol;
    }

    public Collection<String> getPeristentOrderClassificationNames() {
        return this.persistentOrderClsfNamesCol;
    }
    public Collection<Organization> getProvisionedOrderProviders() {
        return this.provisionedOrderProviders;
    }
    public void setProvisionedOrderProviders(Collection<Organization> orgs) {
        this.provisionedOrderProviders = orgs;
    }
        
    /**
     * Resolves each configured short name to an active RequestClassification by looking up the
     * entity class with status 'A'. Names that are not found are skipped without notice, so the id
     * and name lists stay aligned index by index but can be shorter than the configured list. For
     * example, "LIMIT,X" with X unknown yields one id and one name.
     */
    void initializePersistentOrderClsfCol() {
    	ArrayList<Long> col = new ArrayList<Long>();
    	ArrayList<String> namesCol = new ArrayList<String>();
        String strClsfs = this.persistentOrderRequestClassifications;
        String[] clsfs = IdcUtilC.getSubstring(strClsfs, ",");
        for(String clsf : clsfs) {
            // look up active request classifications by short name
            RequestClassification rc = (RequestClassification)ReferenceDataCacheC.getInstance().
                    getEntityByShortName(clsf, RequestClassification.class, null, 'A');
            if( rc != null) {
                col.add(Long.valueOf(rc.getObjectId()));
                namesCol.add(rc.getShortName());
            } 
        }
        // Both lists are filled completely before they are assigned, so a reader never sees a
        // half-built list.
        this.persistentOrderReqClsfCol = col;
        this.persistentOrderClsfNamesCol = namesCol;
    }

}
