package com.galtaren.broker.configuration;

import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.user.Organization;

/**
 * Implements PriceConfigurationMBean over the IDC property store.
 */
public class PriceConfigurationMBeanC extends IdcMBeanC implements PriceConfigurationMBean {   
    private String displayOrderPriceAdjustmentMethod;

    public PriceConfigurationMBeanC () {
        super ("com.galtaren.broker.config.PriceConfigurationMBean");
    }

    /**
     * Unlike ConfigurationMBeanC.initialize, this does not call super.initialize().
     */
    @Override
    public void initialize() {
        // Read once, so later changes to the property are not seen; the default is MID.
        displayOrderPriceAdjustmentMethod = getStringProperty(IDC_DISPLAY_ORDER_PRICE_ADJUSTMENT_METHOD,"MID");

    }

    @Override
    public String getDisplayOrderPriceAdjustmentMethod() {
        return displayOrderPriceAdjustmentMethod;
    }

    /**
     * Lookup runs from most to least specific: org.virtualServer, then org, then the global key,
     * then 8.
     */
    @Override
    public int getActiveStreamCount(String organizationName, String virtualServerName) {
        // A null organization skips the org level, and the virtual-server key is then built
        // straight on the global key.
        String org_key = getKey(ACTIVE_STREAM_COUNT, organizationName);
        String virtual_server_key = getKey(org_key, virtualServerName);

        // -1 marks "not set", so a configured -1 also falls through to the next key.
        int value = getIntProperty(virtual_server_key, -1);
        if (value == -1) {
            value = getIntProperty(org_key, -1);
        }
        if (value == -1) {
            value = getIntProperty(ACTIVE_STREAM_COUNT, 8);
        }

        // 0 means unlimited. For example, if org A's key is 0, A gets Integer.MAX_VALUE.
        if (value == 0) {
            return Integer.MAX_VALUE;
        } else {
            return value;
        }
    }

    /**
     * Whether to use virtual server which belongs to Admin Organization.
     * It can be configured per Organization by setting key as Idc.DistributedAdaptor.VirtualServerToStreamMapping.UseAdmin.${oname}
     * If not set, the default key to check is Idc.DistributedAdaptor.VirtualServerToStreamMapping.UseAdmin and its default value is true.
     * @param org specified the organization to be checked
     * @return true if Admin virutal server is used for this organization.
     */
    @Override
    public boolean useAdminForVirtualServer(Organization org) {
        final String key1 = "Idc.DistributedAdaptor.VirtualServerToStreamMapping.UseAdmin";
        // Needs a non-null org; getShortName() is called with no null check.
        final String key2 = "Idc.DistributedAdaptor.VirtualServerToStreamMapping.UseAdmin." + org.getShortName();
        // Read as a string so that an unset per-org key can be told apart from an explicit false.
        String prop = getStringProperty(key2, null);
        boolean b;
        if (prop == null) {
            b = getBooleanProperty(key1, true);
        } else {
            // Any value other than "true", ignoring case, counts as false, for example "yes".
            b = Boolean.parseBoolean(prop);
        }
        return b;
    }

    protected String getKey(String propertyName, String detail) {
        String key;

        if (detail == null) {
            key = propertyName;
        } else {
            StringBuilder sb = new StringBuilder(53);
            sb.append (propertyName).append ('.').append (detail);
            key = sb.toString();
        }
        return key;
    }
}
