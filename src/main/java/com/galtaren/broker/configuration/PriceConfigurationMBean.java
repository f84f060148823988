/*
 * Declares price-display settings: names for three display-order price adjustment methods, two
 * property keys, and lookups for the adjustment method, a per-organization and virtual-server
 * active stream count, and an admin virtual-server choice.
 */
package com.galtaren.broker.configuration;

import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.user.Organization;

public interface PriceConfigurationMBean extends IdcMBean {
    String DISPLAY_ORDER_PRICE_ADJUSTMENT_METHOD_BEST="BEST";
    String DISPLAY_ORDER_PRICE_ADJUSTMENT_METHOD_MINSPREAD="MINSPREAD";
    String DISPLAY_ORDER_PRICE_ADJUSTMENT_METHOD_MID="MID";
    String ACTIVE_STREAM_COUNT = "IDC.BrokerAdaptor.MaxActiveStreams";
    String IDC_DISPLAY_ORDER_PRICE_ADJUSTMENT_METHOD = "Idc.DisplayedOrderAdggregation.PriceAdjustMethod";

    String getDisplayOrderPriceAdjustmentMethod();

    int getActiveStreamCount(String organizationName, String virtualServerName);

    boolean useAdminForVirtualServer(Organization org);
}
