package com.galtaren.finance.order.configuration;

import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * MBean interface for the order adaption service.
 */
public interface OrderServiceMBean extends IdcMBean {
    /**
     * Each constant is a property key read by the implementation. The PREFIX keys are joined with
     * an organization short name to form per-org overrides.
     */
    String DAY_ORDER_ENABLED = "IDC.DAY.ORDER.ENABLED";
    String PERSISTENT_ORDER_ENABLED = "IDC.PERSISTENT.ORDER.ENABLED";
    String PERSISTENT_ORDER_LOAD_REQUEST_CLASSIFICATIONS = "IDC.PERSISTENT.ORDER.LOAD.REQUEST.CLASSIFICATIONS";
    String ORDER_ADAPTOR_AUTOSUBSCRIPTIONS = "Idc.OrderAdaptor.AutoSubscriptions";
    String ORDER_ADAPTOR_VWAP_ENABLED = "Idc.OrderAdaptor.VWAP.Enabled";
    /**
     * The trailing dot is needed so that prefix plus short name, e.g. "ABC", gives
     * "IDC.PERSISTENT.ORDER.CANCELLATION.DISCONNECT.ABC".
     */
    String PERSISTENT_ORDER_CANCELLATION_DISCONNECT_PREFIX = "IDC.PERSISTENT.ORDER.CANCELLATION.DISCONNECT.";
    /**
     * Global default for disconnect cancellation. It shares the prefix, so the per-org map loader
     * has to skip this key explicitly.
     */
    String PERSISTENT_ORDER_CANCELLATION_DISCONNECT_ENABLED = PERSISTENT_ORDER_CANCELLATION_DISCONNECT_PREFIX + "ENABLED";

    String ORDER_USE_PROVIDERS_LIST = "Idc.OrderAdaptor.AllowedOrgs.UseConfigPortalList";
    String DISPLAY_ORDER_PROVIDERS_AUTO_INCLUSION = "Idc.DisplayOrderProviders.AutoInclusion.Enabled";

    /**
     * Global amend default. The prefixed key below differs only by its trailing dot, and per-org
     * values are keyed as prefix plus short name.
     */
    String AMEND_ORDER_ENABLED = "Idc.OrderAdaptor.AmendOrderEnabled";
    String AMEND_ORDER_ENABLED_PREFIX = "Idc.OrderAdaptor.AmendOrderEnabled.";
    /**
     * Indicates that it is valid to enter an order that expires at the end of
     * the day
     *
     * @return true if day orders are valid
     */
    boolean isDayOrderEnabled();

    /**
     * Indicates that it is valid to enter persistent order
     *
     * @return true if persistent order
     */
    boolean isPersistentOrderEnabled();

    /**
     * Returns the Request classifications that need to be loaded by the OMS.
     * Multiple request classifications would be delimited by ,
     */
    String getPersistentOrderRequestClassifications();

    /**
     * Indicates that OrderAdaptor should automatically subscribe to Streaming
     * rates
     */
    boolean isOrderAdaptorAutoRateSubscriptionsEnabled();

    /**
     * Indicates if VWAP order feature is enabled in OrderAdaptor
     */
    boolean isOrderAdaptorVWAPEnabled();

    /**
     * Indicates if on disconnect, the orders for an org should be automatically
     * canceled
     */
    boolean isPersistentOrderCancellationOnDisconnectEnabled(Organization org);
    /**
     * Global setting only. The per-org overload falls back to this value when no org-specific key
     * is configured.
     */
    boolean isPersistentOrderCancellationOnDisconnectEnabled();

    /**
     * Indicates if the configured OrderProvidersList is used by OrderAdaptor
     */
    boolean isOrderProvidersListEnabled();

    /**
     * Value to indicate if provider list must be automatically filled at runtime based on Subscription
     * requests received from various providers
     */
    boolean isDisplayOrderProvidersAutoInclusionEnabled();
    
    /**
     * Property that controls if amending orders is enabled by default
     */
    boolean isAmendOrderEnabled();

    /**
     * Property that controls if amending orders is enabled for the
     * specified Org, falling back to the default
     */
    boolean isAmendOrderEnabled(Organization org);

    /**
     * Property that controls if amending orders is enabled for the
     * specified Org by OrgShortName, falling back to the default
     */
     boolean isAmendOrderEnabled(String orgShortName);

    /**
     * Returns the object ids of the request classifications of the
     * persistent orders.
     *
     * @return collection containing persistent order request classification ids
     */
    Collection<Long> getPersistentOrderClassifications();

    /**
     * Returns the persistent order request classification names i.e. names for the request
     * classifications of the persistent orders.
     *
     * @return collection containing persistent order request classification names
     */
    Collection<String> getPeristentOrderClassificationNames();

    /**
     * Returns the collection of provisioned order providers
     */
    Collection<Organization> getProvisionedOrderProviders();

    /**
     * Set the collection of provisioned order providers
     * @param orgs
     */
    void setProvisionedOrderProviders(Collection<Organization> orgs);
}
