package com.galtaren.broker.admin.audit;

import com.galtaren.finance.dealing.audit.AuditEventParameters;

/**
 * This interface holds all the Broker Admin fields used in the audit entity log.
 * In order to incorporate additional fields, the implemented classes should
 * add the attribut to their list of properties and set the value through the
 * standard get methods in <code>BrokerAdminAuditEventFacadeC</code>
 *
 */
public interface BrokerAdminAuditEventParameters extends AuditEventParameters
{

    /**
     *  Holds the BROKER ADMIN AUDIT COMPONENT.
     */
    public static final String BROKER_ADMIN_AUDIT_COMPONENT = "PRICEMAKINGADMIN";

    /**
     * Audit action for price making change
     */
    public static final String PRICE_MAKING_CHANGE = "PRICEMAKINGCHANGE";
    /**
     * Default attribute to be used while persisting
     */
    public static final String DEFAULT_TYPE = "DEFAULTTYPE";


    /*** ************ Derived entities ***************/
    /**
     * Tag describing the RateFilterDefinition this audit fact describes.
     */
    public static final String RATE_FILTER_DEFINITION = "RateFilterDefinition";

    /**
     * Tag describing the Product this audit fact describes.
     */
    public static final String PRODUCT = "Product";

    /**
     * Tag describing the TradingParty this audit fact describes.
     */
    public static final String TRADING_PARTY = "TradingParty";

    /**
     * Tag describing the Stream this audit fact describes.
     */
    public static final String STREAM = "Stream";

    /**
     * Tag describing the Organization this audit fact describes.
     */
    public static final String ORGANIZATION = "Organization";

    /**
     * Tag describing the Configuration this audit fact describes.
     */
    public static final String CONFIGURATION = "Configuration";

    /*** ***************************************/
    /**
     * Tag holding the old value.
     */
    public static final String OLD_VALUE = "OldValue";

    /**
     * Tag holding the new value, or value that is being created or deleted.
     */
    public static final String NEW_VALUE = "NewValue";

    /**
     * Tag holding the changed property.
     */
    public static final String CHANGED_PROPERTY = "ChangedProperty";


    /*** ************ Specific Actions ***************/

    /**
     * Audit action for the OrderExecution feature of Master Shared Config object
     * in Enable mode.
     */
    public static final String MASTER_ORDEREXECUTION_ENABLED = "MASTEROEENABLED";

    /**
     * Audit action for the OrderExecution feature of Master Shared Config object
     * in Disable mode.
     */
    public static final String MASTER_ORDEREXECUTION_DISABLED = "MASTEROEDISABLED";

    /**
     * Audit action for the Aggregation feature of Master Shared Config object
     * in Enable mode.
     */
    public static final String MASTER_AGGREGATION_ENABLED = "MASTERAGGRENABLED";

    /**
     * Audit action for the Aggregation feature of Master Shared Config object
     * in Disable mode.
     */
    public static final String MASTER_AGGREGATION_DISABLED = "MASTERAGGRDISABLED";

    /**
     * Audit action for the Aggregation feature of Product Shared Config object
     * in Enable mode.
     */
    public static final String PRODUCT_AGGREGATION_ENABLED = "PRODUCTAGGRENABLED";

    /**
     * Audit action for the Aggregation feature of Product Shared Config object
     * in Disable mode.
     */
    public static final String PRODUCT_AGGREGATION_DISABLED = "PRODUCTAGGRDISABLED";

    /**
     * Audit action for the OrderExecution feature of Product Shared Config object
     * in Enable mode.
     */
    public static final String PRODUCT_ORDEREXECUTION_ENABLED = "PRODUCTOEENABLED";

    /**
     * Audit action for the OrderExecution feature of Product Shared Config object
     * in Disable mode.
     */
    public static final String PRODUCT_ORDEREXECUTION_DISABLED = "PRODUCTOEDISABLED";

    /**
     * Audit action for stream in active mode
     */
    public static final String STREAM_ACTIVATED = "STREAMACTIVE";
    /**
     * Audit action for stream in inactive mode
     */
    public static final String STREAM_INACTIVATED = "STREAMINACTIVE";
    /**
     * Audit action for configuration in active mode
     */
    public static final String CONFIGURATION_ACTIVATED = "CONFIGACTIVE";
    /**
     * Audit action for configuration in inactive mode
     */
    public static final String CONFIGURATION_INACTIVATED = "CONFIGINACTIVE";
    /**
     * Audit action for default stream change
     */
    public static final String DEFAULT_STREAM_MODIFIED = "DEFAULTSTREAMMODIFIED";

    /**
     * Tag describing if audit entries are compressed
     */
    public static final String COMPRESSED = "COMPRESSED";

    /**
      * constant for maximum size of string18 assigned for auditing
      */
    public static final int MAX_SIZE_STRING18_AUDIT = 3999;

    /**
      * constant for maximum size of string9 assigned for auditing
      */
    public static final int MAX_SIZE_STRING9_AUDIT = 3999;


} //BrokerAdminAuditEventParameters
