package com.galtaren.finance.order;

/**
 * Defines a list of parameters passed to order query services.
 */
public final class OrderQueryParameters
{
    /**
     * State parameter (state query excpects a single state passed in this parameter).
     */
    public static final String PARAM_STATE                       = "State";

    /**
     * Organization short name list parameter (comma separated).
     */
    public static final String PARAM_ORG_SHORT_NAME_LIST         = "OrgShortNameList";

    /**
     * Organization short name parameter.
     */
    public static final String PARAM_ORG_SHORT_NAME              = "OrgShortName";

    /**
     * Account (legal entity) short name list parameter (comma separated).
     */
    public static final String PARAM_ACCT_SHORT_NAME_LIST        = "AcctShortNameList";

    /**
     * State short name list parameter (comma separated).
     */
    public static final String PARAM_STATE_SHORTN_NAME_LIST      = "StateShortNameList";

    /**
     * Broker organization's short name parameter.
     */
    public static final String PARAM_BROKER_ORG_SHORT_NAME       = "BrokerOrgShortName";

    /**
     * From created date parameter.
     */
    public static final String PARAM_FROM_CREATED_DATE           = "FromCreatedDate";

    /**
     * To created date parameter.
     */
    public static final String PARAM_TO_CREATED_DATE             = "ToCreatedDate";

    /**
     * From execution date parameter.
     */
    public static final String PARAM_FROM_EXECUTION_DATE         = "FromExecutionDate";

    /**
     * To execution date parameter.
     */
    public static final String PARAM_TO_EXECUTION_DATE           = "ToExecutionDate";

    /**
     * From last state change date parameter.
     */
    public static final String PARAM_FROM_LAST_STATE_CHANGE_DATE = "FromLastStateChangeDate";

    /**
     * To last state change date parameter.
     */
    public static final String PARAM_TO_LAST_STATE_CHANGE_DATE = "ToLastStateChangeDate";

    /**
     * Virtual Server name parameter.
     */
    public static final String PARAM_VIRTUAL_SERVER_NAME = "VirtualServer";

    /**
     * Classification list parameter.
     */
    public static final String PARAM_CLASSIFICATION_LIST = "ClassificationList";

    /**
     * Order ID parameter.
     */
    public static final String PARAM_ORDER_ID = "OrderID";

    /**
     * All configured virtual servers in the system.
     */
     public static final String PARAM_VIRTUAL_SERVERS = "VirtualServersCollection";

    /**
     * Disable the constructor.
     */
    private OrderQueryParameters()
    {
    }
}
