/*
 * Gathers the string keys, state names, error codes, channel names and message events that the IS
 * layers share, as fields of one interface, which Java makes public, static and final. Most are
 * literal compile-time constants, which the compiler copies into every class that reads them, so a
 * changed value reaches only classes compiled after the change. The quote and request state names
 * are read from two MBeans got from DealingFacadeFactory, and the MessageEvent fields are built by
 * MessageFactory, when the interface is first initialized. Those initializers run top to bottom,
 * so each MBean field must stay above the names read from it.
 */
package com.galtaren.is;

import com.galtaren.finance.dealing.facade.DealingFacadeFactory;
import com.galtaren.finance.dealing.facade.config.QuoteStateMBean;
import com.galtaren.finance.dealing.facade.config.RequestStateMBean;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;

/**
 * <p/>
 * Constants shared by the layers of IS.
 * <p/>
 * 
 */
public interface ISCommonConstants {

    /**
     * Keys rather than values: each literal is the name under which an id, date or rate is stored
     * or looked up, so the code that writes an entry and the code that reads it must use the same
     * constant. As literals they are compile-time constants, and reading them never triggers this
     * interface's initialization.
     */
    String ENTITY_ID = "EntityId";
    String ENTERPRISE_ID = "EnterpriseId";
    String QT_ENTITY_ID = "QTEntityId";
    /**
     * REQUEST_SRS_SYSTEM is split over two lines but is still one ordinary literal; its value
     * spells out RequestSourceSystem in full, so text searches for the abbreviation in the field
     * name will not find the stored key.
     */
    String
            REQUEST_SRS_SYSTEM = "RequestSourceSystem";
    String ENTRY_DATE = "EntryDate";
    String SPOT_DATE = "SpotDate";
    String QUOTE_VER_ID = "QuoteVerId";
    String BID_BASE_SIDE_RATE = "BidBaseSideRate";
    String BID_VARIABLE_SIDE_RATE = "BidVariableSideRate";
    String OFFER_BASE_SIDE_RATE = "OfferBaseSideRate";
    String OFFER_VARIABLE_SIDE_RATE = "OfferVariableSideRate";

    /**
     * Timing keys. OVERALL_TIMOUT and OVERALL_TS share the OverallT prefix in their values, so a
     * startsWith test on "OverallT" would match both; use equals to tell the timeout entry from
     * the timestamp entry.
     */
    String CUST_DLR_TS = "CustDLRTimestamp";
    String OVERALL_TIMOUT = "OverallTimeout";
    String OVERALL_TS = "OverallTimestamp";
    /**
     * Date pattern in the SimpleDateFormat and DateTimeFormatter letter syntax: four-digit year,
     * two-digit month and day with no separators, a space, then 24-hour hours, minutes, seconds
     * and three-digit milliseconds, all joined by colons. The colon before the milliseconds means
     * text using a dot there will not parse with this pattern. Since every field is zero-padded to
     * a fixed width, strings formatted with it for four-digit years sort in time order.
     */
    String
            DATE_TIME_FORMAT = "yyyyMMdd HH:mm:ss:SSS";

    /**
     * Order and quote type codes. QTQ_CREATE_TYPE holds the same text as REQ_CLSF_PRICE and
     * MSG_EVENT_PRICE, so a string compare cannot tell which of those roles a stored PRICE came
     * from; only the place it was read from decides that.
     */
    String QTQ_CREATE_TYPE = "PRICE";
    String INDICATIVE_TYPE = "INDICATE";
    /**
     * STOP_TYPE is a prefix of both STOPLIMIT_TYPE and ORDER_TYPE_STOP_MARKET_RANGE_TYPE, so a
     * startsWith test against it matches all three; exact equals is needed to keep the stop
     * variants apart. TLSTOP_TYPE does not start with STOP and is not caught by such a prefix
     * test.
     */
    String STOP_TYPE = "STOP";
    String STOPLIMIT_TYPE = "STOPLIMIT";

    String MARKET = "MARKET";

    String TLSTOP_TYPE = "TLSTOP";

    String ORDER_TYPE_STOP_MARKET_RANGE_TYPE = "STOPMARKETRANGE";

    /**
     * Fetched once, when the interface is initialized. That happens on the first read of any field
     * here that is not a compile-time constant, such as a QUOTE_STATE_ name, a MessageEvent or one
     * of the arrays; reading only literal fields never triggers it. If this call throws, or
     * returns null so that the next line throws, the JVM raises ExceptionInInitializerError, and
     * every later use of those fields fails with NoClassDefFoundError.
     */
    QuoteStateMBean quoteStateMBean = DealingFacadeFactory.getQuoteStateMBean();

    /**
     * Quote state names come from the MBean instead of being literals, so they are not
     * compile-time constants: they cannot be case labels in a switch on a String, they are not
     * copied into calling classes, and each class reads the value fixed at initialization. Because
     * field initializers run in textual order, these lines must stay below quoteStateMBean.
     */
    String QUOTE_STATE_EXPIRE = quoteStateMBean.getExpiredStateName();
    String QUOTE_STATE_WITHDRAWN = quoteStateMBean.getWithdrawnStateName();
    String QUOTE_STATE_TRANSFERRED = quoteStateMBean.getTransferredStateName();
    String QUOTE_STATE_SENT = quoteStateMBean.getSentStateName();
    String QUOTE_STATE_MANUAL = quoteStateMBean.getManualStateName();
    String QUOTE_STATE_VERIFIED = quoteStateMBean.getVerifiedStateName();
    String QUOTE_STATE_VERIFICATIONFAILED = quoteStateMBean.getVerificationFailedStateName();

    /**
     * More states from the same MBean. Each field is assigned once at initialization and is final,
     * so a state name that the MBean reports differently later is not reflected here until the
     * class is loaded again.
     */
    String QUOTE_STATE_INIT = quoteStateMBean.getInitialStateName();
    String QUOTE_STATE_PENDING = quoteStateMBean.getPendingStateName();
    String QUOTE_STATE_ACTIVE = quoteStateMBean.getActiveStateName();
    String QUOTE_STATE_DECLINED = quoteStateMBean.getDeclinedStateName();
    String QUOTE_STATE_ACCEPTED = quoteStateMBean.getAcceptedStateName();
    String QUOTE_STATE_DEALTAWAY = quoteStateMBean.getDealtAwayStateName();
    String QUOTE_STATE_EXCEPTION = quoteStateMBean.getExceptionStateName();
    String QUOTE_STATE_CANCELLED = quoteStateMBean.getCancelledStateName();
    String QUOTE_STATE_EXECUTED = quoteStateMBean.getExecutedStateName();
    String QUOTE_STATE_EXECUTIONFAILED = quoteStateMBean.getExecutionFailedStateName();
    String QUOTE_STATE_REJECTED = quoteStateMBean.getRejectedStateName();
    String QUOTE_STATE_SUSPENDED = quoteStateMBean.getSuspendedStateName();

    /**
     * Portfolio state literals. PORTFOLIO_STATE_CREATED carries the same text as
     * EVENT_PORTFOLIO_CREATED further down, so an equals check against either one matches a value
     * written with the other.
     */
    String PORTFOLIO_STATE_CREATED = "PORTFOLIO_CREATED";
    String PORTFOLIO_STATE_PRICED = "PORTFOLIO_PRICED";
    String PORTFOLIO_STATE_ACCEPTED = "PORTFOLIO_ACCEPTED";
    String PORTFOLIO_STATE_ALLOCATED = "PORTFOLIO_ALLOCATED";

    /* Event Tracker Events - Order of Creation */
    String RFSubmittedByServer = "RFSubmittedByServer";    // 1
    /**
     * Each event-tracker value is identical to its field name, so a value seen in a log maps
     * straight back to the field. The trailing numbers follow the creation order named above and
     * run from 1 to 11 without gaps.
     */
    String QuoteReceivedAtServer = "QuoteReceivedAtServer";    // 2
    String QuoteExpiredAtAdaptor = "QuoteExpiredAtAdaptor";    // 3
    String TradeAcceptedByServer = "TradeAcceptedByServer";    // 4
    String TradeVerifiedReceivedByServer = "TradeVerifiedReceivedByServer";    // 5
    String TradeRejectedReceivedByServer = "TradeRejectedReceivedByServer";    // 6
    String ServerMarkedDealtAway = "ServerMarkedDealtAway";    // 7
    String RFSCancelledAtServer = "RFSCancelledAtServer";    // 8
    String QuoteCancelledByProvider = "QuoteCancelledByProvider";    // 9
    String SubmissionFailedAtAdaptor = "SubmissionFailedAtAdaptor";    // 10
    String AdaptorOrLPRejectedRequest = "AdaptorOrLPRejectedRequest";    // 11

    /*Request States*/
    String EVENT_RFS_SUBMITTED = "RFS_SUBMITTED";
    /**
     * RFS request event codes. The values do not always echo the field names:
     * EVENT_RFS_SUBMISSION_FAILED holds RFS_SUBMIT_FAILED and EVENT_RFS_ATTEMPTED holds
     * RFS_TRADED, so text written out under these constants shows those values, not the field
     * names.
     */
    String EVENT_RFS_SUBMISSION_FAILED = "RFS_SUBMIT_FAILED";
    String EVENT_RFS_ACTIVE = "RFS_ACTIVE";
    String EVENT_RFS_ATTEMPTED = "RFS_TRADED";
    String EVENT_RFS_EXPIRED = "RFS_EXPIRED";
    String EVENT_RFS_CANCELLED = "RFS_CANCELLED";

    /**
     * Second MBean, fetched in the same initialization pass as quoteStateMBean and under the same
     * rules: the REQUEST_STATE_ fields below read it in textual order, and a failure here fails
     * initialization of the whole interface, quote states and MessageEvents included.
     */
    RequestStateMBean requestStateMBean = DealingFacadeFactory.getRequestStateMBean();

    String REQUEST_STATE_PENDING = requestStateMBean.getPendingStateName();
    String REQUEST_STATE_INIT = requestStateMBean.getInitialStateName();
    String REQUEST_STATE_ACTIVE = requestStateMBean.getActiveStateName();
    String REQUEST_STATE_DECLINED = requestStateMBean.getDeclinedStateName();
    String REQUEST_STATE_QUOTED = requestStateMBean.getQuotedStateName();
    /**
     * Field names and MBean getters do not match word for word: REQUEST_STATE_ACCEPTED reads the
     * accepted-initiated name, REQUEST_STATE_EXECUTED the accepted-verified name, and
     * REQUEST_STATE_EXPIRED the expired-new name. Choose the field by the getter it calls, not by
     * its own name.
     */
    String REQUEST_STATE_ACCEPTED = requestStateMBean.getAcceptedInitiatedStateName();
    String REQUEST_STATE_EXECUTED = requestStateMBean.getAcceptedVerifiedStateName();
    String REQUEST_STATE_PARTIAL = requestStateMBean.getPartialStateName();
    String REQUEST_STATE_EXPIRED = requestStateMBean.getExpiredNewStateName();
    String REQUEST_STATE_CANCELLED = requestStateMBean.getCancelledStateName();
    String REQUEST_STATE_SUSPENDED = requestStateMBean.getSuspendedStateName();
    String REQUEST_STATE_EXCEPTION = requestStateMBean.getExceptionStateName();
    String REQUEST_STATE_WITHDRAWN = requestStateMBean.getWithdrawnStateName();
    /**
     * Unlike its neighbours this is a literal, not a name supplied by the MBean, so it is a
     * compile-time constant and reading it does not trigger the MBean lookups.
     */
    String REQUEST_STATE_FACADE = "RequestStateFacade";

    /**
     * Trade and leg classification keys. QUOTE_CONVENTION is a fixed code, not a key name, and is
     * upper case, unlike the CamelCase keys around it.
     */
    String KEY_TRD_CLSF = "TradeClassification";
    String KEY_TRD_LEG_CLSF = "TradeLegClassification";
    String QUOTE_CONVENTION = "STDQOTCNV";

    /**
     * REQUEST_SUBSCRIPTION_TIME and ORDER_TOBE_FILLED_AMOUNT are CamelCase keys, while
     * AUDIT_USER_NAME is lower camel case; its value userName is also held by USER_NAME_PARAM
     * further down, so both constants address the same entry.
     */
    String REQUEST_SUBSCRIPTION_TIME = "RequestSubscriptionTime";
    String AUDIT_USER_NAME = "userName";
    String ORDER_TOBE_FILLED_AMOUNT = "OrderToBeFilledAmount";

    String EVENT_TIME_QUOTE_SENT = "QuoteSent";

    String EVENT_TIME_DISP_CLIENT_ACC_QUOTE_GUID = "QuoteAcceptedByUser";
    String EVENT_TIME_DISP_ACC_QUOTE_SENT_GUID = "QuoteSentForAcceptance";
    String EVENT_TIME_REJECTED_BY_INTEGRAL = "RejectedByIntegral";
    String EVENT_TIME_DEAL_PENDING = "DealPending";
    String EVENT_TIME_DISP_TIMEOUT_AT_ADAPTOR = "TimeoutAtAdaptor";
    /**
     * EVENT_TIME_ORDER_SUBMIT holds the same text as ORDER_SUBMITTED further down, so the
     * event-time entry and the other use of that key share one name and cannot be told apart by
     * key alone.
     */
    String EVENT_TIME_ORDER_SUBMIT = "OrderSubmitted";
    String EVENT_TIME_DISP_TRADE_RESPONSE_TIMEOUT = "TradeResponseTimeout";

    //Constants used for Pooling Snapshot Data
    long SNAPSHOT_TIMESTAMP_LIMIT = 200000;
    /**
     * ORDER_CLASSIFICATION_PQ is a short classification code; CF_REQUEST_CLASSIFICATION is the key
     * such a classification is stored under, and its CF_ prefix is part of the value itself.
     */
    String ORDER_CLASSIFICATION_PQ = "PQ";
    String CF_REQUEST_CLASSIFICATION = "CF_RequestClassification";

    /*Quote Channel key*/
    String CHANNEL = "Channel";

    /* basic client information */
    String APPLICATION_NAME  = "ApplicationName";
    /**
     * CLIENT_NAME holds clientName, the same text as CTX_ATTR_CLIENT_NAME, while
     * PARAMETER_APP_NAME holds ClientName. Since String.equals is case-sensitive, the lower-case
     * and capitalised forms are different keys.
     */
    String CLIENT_NAME = "clientName";
    String CLIENT_NAME_CLIENTSDK = "ClientSDK";
    String CLIENT_NAME_FXINSIDE = "FXInside";
    /**
     * Machine details are keyed in lower camel case; the usage metrics further down (CPU_USAGE,
     * MEMORY_USAGE) use different, capitalised keys, so cpuType and CPUusage do not collide.
     */
    String CPU_TYPE = "cpuType";
    String CPU_NUMBER = "cpuNumber";
    String CPU_SPEED = "cpuSpeed";
    String MEMORY = "memory";
    String RATE_SEND_FOR_ACCEPTANCE = "RATE_SEND_FOR_ACCEPTANCE";

    /* typical server end-user data */
    String ALERT_TXNIDGENERATION = "Accept.Txnidgeneration";
    String ALERT_DEALAUDITING = "Accept.Dealauditing";
    String ALERT_DEALAUDITING_SUBMIT_SUCCESS = "Accept.Dealauditing.Submit.Success";
    String ALERT_DEALAUDITING_SUBMIT_FAIL = "Accept.Dealauditing.Submit.Fail";
    String ALERT_DEALAUDITING_SUBMIT_ERROR = "Accept.Dealauditing.Submit.Error";
    String ALERT_DEALAUDITING_VERIFICATION_PENDING = "Accept.Dealauditing.Verification.Pending";
    String ALERT_DEALAUDITING_VERIFIED = "Accept.Dealauditing.Verified";
    String ALERT_DEALAUDITING_REJECTED = "Accept.Dealauditing.Rejected";
    String ALERT_ADAPTORDSLOOKUP = "Accept.AdaptorDSlookup";
    String ALERT_ADAPTOREXCEPTION = "Accept.Adaptorexception";
    String ALERT_ADAPTORDOWN = "Accept.Adaptordown";
    /**
     * ALERT_ADAPTORDOWN and ALERT_ADAPTORDOWNUP differ in letter case as well as length
     * (Adaptordown against AdaptorDownUp), so a case-sensitive prefix test on the first does not
     * match the second.
     */
    String ALERT_ADAPTORDOWNUP = "Accept.AdaptorDownUp";
    String ALERT_AUDITING = "Accept.Audit";
    String ALERT_EMAIL = "Accept.Email";
    String ALERT_MONITOR = "Accept.Monitor";

    /* typical verification data */
    String ALERT_ISRSLOOKUP = "Verify.Isrslookup";
    String ALERT_TEMPQUEUE = "Verify.Tempqueue";

    /* RFOrder data */
    String ALERT_ORDERID = "Order.OrderIDGeneration";
    /**
     * Order alerts all start with Order., except ALERT_DEALAUDITING_PARENTDEALFILLED, which sits
     * in the Verify. group with a lower-case dealFilled segment, and the three adaptor alerts,
     * which start with Adaptor.
     */
    String ALERT_ORDER_CREATE = "Order.Create";
    String ALERT_ORDER_FILLED = "Order.Filled";
    String ALERT_ORDER_FAILED = "Order.Failed";
    String ALERT_ORDER_CANCELLED = "Order.Cancelled";
    String ALERT_DEALAUDITING_PARENTDEALFILLED = "Verify.dealFilled";
    String ALERT_ADAPTOR_HTTP_COMMUNICATION = "Adaptor.Http.Communication";
    String ALERT_ADAPTOR_IMTP_COMMUNICATION = "Adaptor.Imtp.Communication";
    String ALERT_ADAPTOR_DUPLICATE_HEARTBEAT = "Adaptor.Installation.Duplicate";

    /*Cover Rate key*/
    String COVER_RATE = "COVER_RATE";

    /*Brand Version key*/
    String BrandVersion = "BrandVersion";

    /**
     * BrandVersion and BrandName keep their values equal to their field names. The context
     * attributes further down use brandName and brandVersion in lower camel case, which are
     * separate keys under case-sensitive comparison.
     */
    String BrandName = "BrandName";
    /*Client IP key*/
    String CTX_ATTR_CLIENT_IP = "clientIP";
    /**
     * CONTACT_NUMBER and CONTACT_EMAIL share the Contact prefix in their values; TIER_NUM holds
     * the upper-case word TIER.
     */
    String CONTACT_NUMBER = "ContactNumber";

    String CONTACT_EMAIL = "ContactEMail";
    String TIER_NUM = "TIER";
    /**
     * A full human-readable reason rather than a lookup key; its two parts are joined by a period
     * with no space, and that exact text is what any code comparing against this constant must
     * see.
     */
    String RFS_REJECTED_BY_ADAPTOR = "Verification timeout.Rejected by Adaptor";
    /**
     * A dotted, package-qualified name ending in ISErrorMessages, the form used for resource
     * bundle base names, unlike the CamelCase keys around it.
     */
    String IS_RESOURCE_BUNDLE = "com.galtaren.is.properties.ISErrorMessages";

    /**
     * Stream and address keys. HOSTNAME_URL and IP_ADDRESS_URL both end in URL, so a suffix test
     * cannot tell them apart; use equals.
     */
    String STREAM_STATUS = "StreamStatus";
    String HOSTNAME_URL = "HostNameURL";
    String IP_ADDRESS_URL = "IPAddressURL";
    String BEST_QUOTE_STRATEGY = "BestQuoteStrategy";

    /**
     * FRESHER_QUOTE_USED_YES and _NO are the capitalised words Yes and No, unlike
     * REJ_BY_ADAPTOR_YES, which is all caps; a case-sensitive compare of Yes against YES fails, so
     * each flag must be checked against its own constants.
     */
    String FRESHER_QUOTE_USED = "fresherQuoteUsed";

    String FRESHER_QUOTE_USED_YES = "Yes";
    String FRESHER_QUOTE_USED_NO = "No";

    String REPLACED_BY_ORDERID = "Replaced_By_OrderId";
    /**
     * Channel prefixes. Every TRADECHANNEL_PRICE_ and TRADECHANNEL_ORDER_PANEL value and
     * DNET_CHANNEL_RFS_PRICE_PANEL begin with DNET_CHANNEL_PREFIX followed by a slash, so
     * startsWith on the prefix matches all four, while the FIX, BA and SDKJava channels do not.
     */
    String DNET_CHANNEL_PREFIX = "DNET";
    String PNET_CHANNEL_PREFIX = "PNET";

    /**
     * Channel values are slash-separated paths. DNET/RFS/PP has three segments and the others two,
     * so code splitting on the slash must not assume a fixed segment count.
     */
    String TRADECHANNEL_PRICE_PANEL = "DNET/PP";
    String TRADECHANNEL_PRICE_DETAILS = "DNET/PD";
    String TRADECHANNEL_ORDER_PANEL = "DNET/OP";
    String DNET_CHANNEL_RFS_PRICE_PANEL = "DNET/RFS/PP";
    /**
     * TRADECHANNEL_FIX, TRADECHANNEL_BA and TRADECHANNEL_SDKJAVA all end in /ESP, matching
     * TRADE_TYPE_ESP as their last segment; the FIX/Order and Trader/Order channels further down
     * end differently.
     */
    String TRADECHANNEL_FIX = "FIX/ESP";
    String TRADECHANNEL_BA = "BA/ESP";

    /**
     * The request and trade channel constants hold identical text, so a request and a trade tagged
     * with them cannot be told apart by channel alone.
     */
    String FXIAPI_Prime_REQUEST_CHANNEL = "FXIAPI_FXIPrime";
    String FXIAPI_Prime_TRADE_CHANNEL = "FXIAPI_FXIPrime";
    String TRADECHANNEL_SDKJAVA = "SDKJava/ESP";

    /**
     * RFS_SUBSCRIPTION_IS_NET is lower camel case and starts with is, like a boolean flag name,
     * while the other two keys here are capitalised or all caps.
     */
    String SALES_DEALER_ORG = "SALES_DEALERORG";
    String RFS_AMOUNT_IN_BASE = "RFSAmountInBase";
    String RFS_SUBSCRIPTION_IS_NET = "isNetRequest";

    /**
     * The BUFlows key and the date pattern used with it: the pattern is eight digits for year,
     * month and day with no separators and no time part, shorter than DATE_TIME_FORMAT above.
     */
    String RFS_SUBSCRIPTION_BATCH_UNDERLYING_FLOWS_PROPERTY = "BUFlows";
    String RFS_SUBSCRIPTION_BATCH_UNDERLYING_FLOWS_DATE_FORMAT = "yyyyMMdd";
    /**
     * CANCELLED_BY_USER holds CancelledByUser, while CANCELLED_BY_USER_KEY further down holds
     * CancelledBy; the shorter value is a prefix of the longer, so startsWith on the key matches
     * both.
     */
    String CANCELLED_BY_USER="CancelledByUser";
    String DEAL_TYPE = "DealType";

    /**
     * Trigger match values contain spaces and mixed case and must be compared exactly, including
     * the spaces in Equal To Or Better.
     */
    String TRIGGER_MATCH_TYPE_BETTER =  "Better";
    String TRIGGER_MATCH_TYPE_EQUAL_TO_OR_BETTER = "Equal To Or Better";

    /**
     * RFQ_CREATE_TYPE and REQ_CLSF_RFQ both hold RFQ, and MAKEPRICE_CREATE_TYPE holds LIMIT, the
     * same text as LIMIT_ORDER further down, so equality tests on these strings cannot distinguish
     * the constants that share a value.
     */
    String RFQ_CREATE_TYPE = "RFQ";
    String QTQ_ACCEPT_TYPE = "QUOTED";
    String MAKEPRICE_CREATE_TYPE = "LIMIT";

    String REQ_CLSF_PRICE = "PRICE";
    String REQ_CLSF_RFQ = "RFQ";

    /**
     * Quote classifications. QTE_CLSF_IND holds INDICATIVE, a different string from
     * INDICATIVE_TYPE above, which holds INDICATE, so the two are not interchangeable.
     */
    String QTE_CLSF_IND = "INDICATIVE";
    String QUOTE_UNSUPPORTED_TYPE = "UNSUPPORTED";
    String QUOTE_RFQ_CREATE_TYPE = "COUNTER";
    String QUOTE_RFQ_SYNTHETIC_TYPE = "SYNTHETIC";
    String QTE_CLSF_TRADEABLE = "TRADEABLE";
    /**
     * QUOTE_TYPE is the key; QUOTE_TYPE_RFS and QUOTE_TYPE_PORTFOLIO are two of its values.
     * PORTFOLIO is also the text of MSG_TOPIC_PORTFOLIO, so the same word appears as a quote type
     * and a topic.
     */
    String
            QUOTE_TYPE = "QuoteType";
    String QUOTE_TYPE_RFS = "RFS";
    String QUOTE_TYPE_PORTFOLIO = "PORTFOLIO";

    /**
     * Every MSG_EVENT_ name here except MSG_EVENT_LICENSEAGREEMENT has a matching MessageEvent
     * built from it in the MSG_EVT_ block below; adding a name there means adding a MessageFactory
     * call, which runs at interface initialization.
     */
    String MSG_EVENT_LICENSEAGREEMENT = "LICENSEAGREEMENT";
    String MSG_EVENT_PRICE = "PRICE";

    String MSG_EVENT_DECLINE = "DECLINE";

    String MSG_EVENT_REJECT = "REJECT";
    String MSG_EVENT_EXPIRE = "EXPIRE";
    String MSG_EVENT_LOCK = "LOCK";

    String MSG_EVENT_MATCH = "MATCH";
    String MSG_EVENT_UPDATEORDERREJECTED = "UPDATEORDERREJECTED";
    String
            MSG_EVENT_UPDATEORDERVERIFIED = "UPDATEORDERVERIFIED";
    String MSG_EVENT_WITHDRAW = "WITHDRAW";
    String MSG_EVENT_WITHDRAWALL = "WITHDRAWALL";
    String MSG_EVENT_EXECUTE = "EXECUTE";
    String MSG_EVENT_COMPLETED = "COMPLETED";
    String MSG_EVENT_CREATE = "CREATE";
    String MSG_EVENT_ACCEPT = "ACCEPT";

    String MSG_EVENT_LOGOUT = "LOGOUT";

    String MSG_EVENT_LOGIN = "LOGIN";
    String MSG_EVENT_STATUS = "STATUS";

    /**
     * The value TRADE_DETAILS_DOWNLOAD is longer than the field name suggests; messages carry the
     * value, so match on the constant, not on DETAILS_DOWNLOAD.
     */
    String MSG_EVENT_DETAILS_DOWNLOAD = "TRADE_DETAILS_DOWNLOAD";
    String MSG_EVENT_ALERT = "ALERT";

    String MSG_EVENT_PENDING = "PENDING";

    String MSG_EVENT_UPLOAD = "UPLOAD";
    /**
     * Unlike the all-caps events around them, MSG_EVENT_SYSALERT is lower case (systemalert) and
     * MSG_EVENT_UPDATE_LE is mixed case (UpdateLE); comparisons are case-sensitive.
     * MSG_EVENT_TRADE_CONFIRMED holds CONFIRM_TRADE, word order reversed from its name.
     */
    String MSG_EVENT_SYSALERT = "systemalert";
    String MSG_EVENT_TRADE_CONFIRMED = "CONFIRM_TRADE";

    String MSG_EVENT_UPDATE_LE = "UpdateLE";
    String MSG_EVENT_SUSPEND = "SUSPEND";
    String MSG_EVENT_RESUME = "RESUME";
    String MSG_EVENT_TRADE_AMOUNTS = "TRADE_AMOUNTS";

    String MSG_EVENT_CANCEL = "CANCEL";
    String MSG_EVENT_AMEND = "AMEND";
    String MSG_EVENT_RELOAD = "RELOAD";
    String MSG_EVENT_VALIDATE = "VALIDATE";

    String MSG_EVENT_ORDER_TIMEOUT = "ORDER_TIMEOUT";

    /**
     * The three VALIDATE_ events each prefix VALIDATE_ to another event: VALIDATE_ORDER_TIMEOUT to
     * ORDER_TIMEOUT and VALIDATE_DONT_KNOW_TRADE to DONT_KNOW_TRADE, while
     * VALIDATE_EXECUTION_REPORT has no unprefixed partner here.
     */
    String MSG_EVENT_DONT_KNOW_TRADE = "DONT_KNOW_TRADE";
    String MSG_EVENT_VALIDATE_ORDER_TIMEOUT = "VALIDATE_ORDER_TIMEOUT";
    String MSG_EVENT_VALIDATE_DONT_KNOW_TRADE = "VALIDATE_DONT_KNOW_TRADE";

    String MSG_EVENT_VALIDATE_EXECUTION_REPORT = "VALIDATE_EXECUTION_REPORT";
    String MSG_EVENT_LOG = "LOG";
    String MSG_EVENT_SOFTWARE = "SOFTWARE";

    String MSG_EVENT_USER_PREFERENCE_UPDATE = "USER_PREFERENCE_UPDATE";
    String MSG_EVENT_OPEN = "OPEN";

    String MSG_EVENT_UPDATE = "UPDATE";
    /**
     * The bulletin-board query event contains a hyphen and starts with BULLETINBOARD, the text of
     * MSG_TOPIC_BULLETIN_BOARD, so a prefix test on the topic also matches this event.
     */
    String MSG_EVENT_BULLETIN_BORAD_QUERY = "BULLETINBOARD-QUERY";

    String LE_SHORTNAME_WFKEY = "LeShortName";

    /**
     * Trade classification values do not always echo the names: TRD_CLSF_SWAP holds FXSpotFwd and
     * TRD_CLSF_FWD holds FXFwdFwd. TRD_CLSF_FXNDF holds the same text as FXNDF further down.
     */
    String TRD_CLSF_SP = "FXSpot";
    String TRD_CLSF_OR = "FXOutright";
    String TRD_CLSF_SWAP = "FXSpotFwd";
    String TRD_CLSF_FWD = "FXFwdFwd";
    String TRD_CLSF_FXNDF = "FXNDF";
    String TRD_CLSF_FXWindowFWD = "FXWindowFWD";
    String TRD_CLSF_FXSSP = "FXSSP";
    String TRD_CLSF_FXFSR = "FXFSR";
    String TRD_CLSF_ALL = "ALL";
    /**
     * Mail topics: the values of MSG_TOPIC_LPTradeMailMessage and
     * MSG_TOPIC_CUSTOMERFULLFILLPOSITION end in MailMessage, the mismatch topic does not. The four
     * CUSTFULLFILL_ values share that prefix and differ only in their last segment.
     */
    String MSG_TOPIC_LPTradeMailMessage = "LPTradeMailMessage";
    String MSG_TOPIC_TradeValueDateMismatchMailMessage = "TradeValueDateMismatch";
    String MSG_TOPIC_CUSTOMERFULLFILLPOSITION = "CustomerFullFillMailMessage";
    String CUSTFULLFILL_PARTIALCOVER = "CUSTFULLFILL_PARTIALCOVER";
    String CUSTFULLFILL_FINALCOVER = "CUSTFULLFILL_FINALCOVER";
    String CUSTFULLFILL_RFS = "CUSTFULLFILL_RFS";
    String CUSTFULLFILL_NOCOVER = "CUSTFULLFILL_NOCOVER";
    /**
     * Messaging topics. TRADE is a prefix of TRADE_REQUEST and TRADE_AMOUNTS_UPDATE, so topic
     * matching has to use equals; MSG_TOPIC_REQUEST is not a prefix of MSG_TOPIC_MASS_REQUEST.
     */
    String MSG_TOPIC_REQUEST = "REQUEST";
    String MSG_TOPIC_MASS_REQUEST = "MASS_REQUEST";
    String MSG_TOPIC_QUOTE = "QUOTE";

    String MSG_TOPIC_TRADE = "TRADE";
    String MSG_TOPIC_SESSION = "SESSION";
    String MSG_TOPIC_UPDATE_SPREAD_LIMIT = "UPDATE_SPREAD_LIMIT";
    String MSG_TOPIC_ORDER = "ORDER";
    String MSG_TOPIC_TRADE_REQUEST = "TRADE_REQUEST";
    String MSG_TOPIC_CLIENT_MESSAGES = "CLIENT_MESSAGES";
    String MSG_TOPIC_PRICE_REGENERATION = "PRICE_REGENERATION";
    String MSG_TOPIC_FXITRADE = "FXITRADE";
    String MSG_TOPIC_TRADE_AMOUNTS_UPDATE = "TRADE_AMOUNTS_UPDATE";
    String MSG_TOPIC_RFS_MISMATCH_SWAP_CONFIG = "RFS_MISMATCH_SWAP_CONFIG";
    String MSG_TOPIC_RISKPOSITION = "RISK_POSITION";

    /**
     * Trade reject keys; TRADE_REJECT_DEFAULT_REJECT_REASON further down is a sentence, not a key.
     */
    String TRADE_REJECT_REASON_KEY = "TradeRejectedReason";
    String TRADE_REJECT_AMOUNT_KEY = "AmountRejected";
    /**
     * MSG_TOPIC_LICENSEAGREEMENT holds the same text as MSG_EVENT_LICENSEAGREEMENT, one string
     * serving as both topic and event name.
     */
    String MSG_TOPIC_LICENSEAGREEMENT = "LICENSEAGREEMENT";
    String
            MSG_TOPIC_PORTFOLIO = "PORTFOLIO";

    String MSG_TOPIC_BULLETIN_BOARD = "BULLETINBOARD";
    String MSG_TOPIC_MDS_REQUEST = "MDS_REQUEST";
    String MDS_NAME = "MDS_NAME";
    String TAKE_CREDIT_SUCCESS = "TAKE_CREDIT_SUCCESS";
    String PRICE_REGENERATION_SUCCESS = "PRICE_REGENERATION_SUCCESS";

    /**
     * MSG_STATUS_PENDING shares PENDING with MSG_EVENT_PENDING, MSG_TOPIC_PENDING and
     * DUMMY_STREAM, so four constants in different roles compare equal.
     */
    String MSG_STATUS_PENDING = "PENDING";

    /**
     * Leg names. FXSSP_LEG is a prefix of FXSSP_LEG_ONE and FXSSP_LEG_TWO, so startsWith on leg
     * matches all three; only equals tells the single-leg name from leg1 and leg2.
     */
    String NEAR_LEG = "nearLeg";
    String FAR_LEG = "farLeg";
    String SINGLE_LEG = "singleLeg";
    String FXFWD_LEG = "FXFWDLEG";
    String FXSPOT_LEG = "FXSPOTLEG";
    String FXNDF = "FXNDF";
    String FXSSP_LEG = "leg";
    String FXSSP_LEG_ONE = "leg1";
    String FXSSP_LEG_TWO = "leg2";

    String EXP_TIME = "ExpiryTime";

    /**
     * The key for the compression property is the single word Compression; code reading the
     * property must use this exact capitalisation.
     */
    String JMS_ZIP_PROPERTY="Compression";

    /**
     * LP_FI_PSEUDO_ORG_RELATIONSHIP starts with the value of LP_ORG_RELATIONSHIP, so a prefix test
     * on LP_to_FI matches both; FI_ORG_RELATIONSHIP reverses the two parts and matches neither.
     */
    String FI_ORG_RELATIONSHIP = "FI_to_LP";
    String LP_ORG_RELATIONSHIP = "LP_to_FI";
    String LP_FI_PSEUDO_ORG_RELATIONSHIP = "LP_to_FI_PSEUDO";

    /*Cover trade on DNET to add extended id about which request it corresponds too*/
    String EXT_REQUEST_ID = "RequestId";
    /**
     * PriceId pairs with RequestId above it as extended ids; ECNId and CoveredTrade below link a
     * cover trade back to its originating trade.
     */
    String EXT_PRICE_ID = "PriceId";
    /* Cover trade on DNET to add link to originating trade for 2-way Cover trades */
    String EXT_ECN_ID = "ECNId";
    String EXT_COVER_TRADE = "CoveredTrade";

    /* Custom field added to incoming trade request to capture what was originally dealt */
    String ORIGINAL_DEALT_AMOUNT = "OriginalDealtAmount";

    /**
     * Side names in upper case. BID_OFFER_BID and BID_OFFER_OFFER further down hold Bid and Offer,
     * and STR_BID and STR_OFFER hold prefixed forms; these three sets do not compare equal to each
     * other.
     */
    String BID = "BID";
    String OFFER = "OFFER";
    String MID = "MID";
    String TWO_WAY = "TWO_WAY";
    /**
     * TRADE_REJECTED_MSG and the two subscription message keys below end in _Message, while
     * TRADE_REJECTED further down holds TRADE-REJECTED; they are distinct strings.
     */
    String
            TRADE_REJECTED_MSG = "DirectFX_TradeRejected_Message";

    /**
     * AUDIT_IS_CANCELLED_AMT holds OrderCancelledAmt, while ORDER_CANCELLED_AMT holds
     * CancelledAmount; they are different keys for cancelled amounts and are not interchangeable.
     */
    String AUDIT_IS_CANCELLED_AMT = "OrderCancelledAmt";

    String SUBSCRIPTION_FAILED_MSG = "IS_SubscriptionFailed_Message";

    String UNSUBSCRIPTION_FAILED_MSG = "IS_UnsubscriptionFailed_Message";

    String BID_OFFER_BID = "Bid";
    String BID_OFFER_OFFER = "Offer";

    String PARAM_NAME_LOG_MSG = "message";

    /**
     * PARAMETER_APP_VERSION holds ClientVersion, the same text as CLIENT_VERSION further down,
     * whereas CTX_ATTR_CLIENT_VERSION holds clientVersion with a lower-case c and is a separate
     * key.
     */
    String PARAMETER_APP_NAME = "ClientName";
    String PARAMETER_APP_VERSION = "ClientVersion";
    String PARAMETER_LIC_AGREEMENT_TIME = "LAT";
    String PARAMETER_LIC_AGREEMENT_REF = "LAR";

    String PARAMETER_LIC_AGREEMENT_IP = "IP";
    String PARAMETER_LIC_AGREEMENT_STATUS = "LAS";

    /**
     * PROVIDER_RATEID is underscore-joined and PROVIDERQUOTEID is CamelCase; the three provider
     * status values below share the PROVIDER- prefix and the two trade outcomes share TRADE-.
     */
    String PROVIDER_RATEID = "Provider_RateID";
    String PROVIDERQUOTEID = "ProviderQuoteId";
    String PROVIDER_UP = "PROVIDER-UP";
    String PROVIDER_DOWN = "PROVIDER-DOWN";
    String
            PROVIDER_STALE = "PROVIDER-STALE";
    String TRADE_VERIFIED = "TRADE-VERIFIED";
    String TRADE_REJECTED = "TRADE-REJECTED";

    /**
     * Full and compact key pairs: ClientOrderId with COID, OrderCount with OC. Code reading a
     * message must know which form the sender used, since both spellings never match each other.
     */
    String CLIENT_ORDER_ID = "ClientOrderId";
    String ORDER_EXECUTION_STRATEGY = "OrderExcnStrategy";
    String PRICE_DISPLAY = "PriceDisplay";
    String CLIENT_ORDER_ID_COMPACT = "COID";
    String CLIENT_ORDER_COUNT = "OrderCount";
    String CLIENT_ORDER_COUNT_COMPACT = "OC";
    String BOOK_SNAPSHOT_COMPACT = "BS";

    /**
     * PRICESNAPSHORT holds pricesSnapShot and ORDERSNAPSHORT holds BookSnapshot, whose compact
     * form is BS above. PRICESNAPSHOT_MAX_LENGTH is an int compile-time constant, copied into
     * callers like the strings.
     */
    String PRICESNAPSHORT = "pricesSnapShot";
    int PRICESNAPSHOT_MAX_LENGTH = 4000;
    String ORDERSNAPSHORT = "BookSnapshot";
    String ORDER_CANCELLED_AMT = "CancelledAmount";
    /**
     * IsMaker with its compact form IM; BATCH_SEQUENCE_NO and USD are plain literals with no
     * compact twin.
     */
    String ISMAKER_FLAG = "IsMaker";
    String ISMAKER_FLAG_COMPACT = "IM";
    String BATCH_SEQUENCE_NO = "BatchSequenceNo";
    String USD = "USD";
    /**
     * Ends with a dot, so appending a provider name directly yields a dotted lookup key with no
     * extra separator; adding another dot would produce an empty segment.
     */
    String PROVIDER_LOOKUP_PREFIX = "IDC.IS.Providers.";
    String PRICE_PROVISION_DATA = "PRICE_PROVISION_DATA";


    /*-----RFOrder -Permissions------*/

    String CHIEFDEALER_MPVIEW_PERM = "ChiefDealerMessagePanelView";
    /**
     * Permission names are single CamelCase words with no dots, unlike the dotted alert and
     * validation codes. BROADCASTORDER_PERM holds the same text as BROADCASTORDER further down.
     */
    String ACCOUNT_WINDOW_PERM = "AccountWindow";
    String CHIEFDEALER_DBVIEW_PERM = "ChiefDealerDealBlotterView";
    String BROADCASTORDER_PERM = "BroadcastOrder";
    String INTRAFLOOR_PRICES_PERM = "IntrafloorPrices";
    String INTRAFLOOR_TRADING_PERM = "IntrafloorTrading";
    String FXIDIRECTNOSORT_PERM = "FXIDirectNoSortPerm";
    String RFSTRADING_PERM  = "RFSTrading";
    String STOP_ORDER_TRADING_PERM = "STOPOrderTrading";
    String TRAILING_STOP_ORDER_TRADING_PERM = "TrailingSTOPOrderTrading";
    String MARKET_ORDER_TRADING_PERM = "MARKETOrderTrading";
    /**
     * Trade-type permissions: the RFS ones share the RFS prefix and Trading suffix, so
     * RFSSpotTrading, RFSOutrightTrading, RFSNDFTrading, RFSSwapTrading and RFSSSPTrading all
     * match startsWith RFS, as does RFSTRADING_PERM.
     */
    String TRADE_TYPE_ESP_SPOT_PERM = "ESPSpotTrading";
    String TRADE_TYPE_RFS_SPOT_PERM = "RFSSpotTrading";
    String TRADE_TYPE_RFS_OUTRIGHT_PERM = "RFSOutrightTrading";
    String TRADE_TYPE_RFS_NDF_PERM = "RFSNDFTrading";
    String TRADE_TYPE_RFS_SWAP_PERM = "RFSSwapTrading";
    String TRADE_TYPE_RFS_SSP_PERM = "RFSSSPTrading";
    String LE_TRADING_PERM = "LETrading";
    String OCO_TRADING_PERM = "OCOOrderTrading";
    String DAY_TRADING_PERM = "DayOrderTrading";
    String DISABLE_TERM_CCY_TRADING_PERM = "DisableTermCurrencyTrading";
    String TRADING_ALLOWED_PERM = "TradingAllowed";
    String OUO_TRADING_PERM = "OUOOrderTrading";
    String SPOT_PORTFOLIO_TRADING_PERM = "SpotPortfolioTrading";



    /**
     * Covered deal keys; COVEREDDEALID is a prefix of nothing else, but CoveredDeal starts all
     * three values.
     */
    String COVEREDDEALID = "CoveredDealId";
    String COVEREDDEALORDERID = "CoveredDealOrderId";
    String COVEREDDEALUSER = "CoveredDealUser";

    String TRADE_CHANNEL = "TradeChannel";

    String SPREADING_SEQUENCE = "SpreadingSequence";

    String BID_SPREAD = "BidSpread";
    String OFFER_SPREAD = "OfferSpread";

    /**
     * Full and compact rate keys: BidRate with BR and OfferRate with OR.
     */
    String BID_RATE = "BidRate";
    String BID_RATE_COMPACT = "BR";
    String OFFER_RATE = "OfferRate";
    String OFFER_RATE_COMPACT = "OR";

    /**
     * Limit keys. BID_LIMIT and OFFER_LIMIT pair with BID_LIMIT_CCY and OFFER_LIMIT_CCY, whose
     * values drop the word Limit (BidCcy, OfferCcy). MARKET_RANGE_SDK holds MarketRange, the same
     * text as MARKET_RANGE and CAP_Order_MarketRange.
     */
    String BID_LIMIT = "BidLimit";
    String LIMIT_PRICE_SDK = "LimitPrice";
    String STOP_PRICE_SDK = "StopPrice";
    String MARKET_RANGE_SDK = "MarketRange";
    String OFFER_LIMIT = "OfferLimit";

    String BID_LIMIT_CCY = "BidCcy";
    String OFFER_LIMIT_CCY = "OfferCcy";

    String SPREAD_TYPE="SpreadType";

    String LIMIT_TYPE = "LimitType";
    /**
     * LP holds the same two letters as LIMIT_PRICE_QUOTED further down, so a bare equals on LP
     * cannot tell the two uses apart.
     */
    String LP = "LP";
    String FI = "FI";
    String
            SPREAD_BIDOFFER_MID_OFF = "SpreadOnOff";
    /**
     * SPREAD_BID_OFFER is the String "1", not an int, so it must be compared with equals against
     * string values; an int 1 does not match it.
     */
    String SPREAD_BID_OFFER = "1";
    /**
     * GUID keys for the cached rate, the rate taken and the accepted quote.
     */
    String CACHED_RATE_GUID = "CachedRateGUID";
    String RATE_TAKEN_GUID = "RateTakenGUID";
    String ACCEPTED_QUOTE_GUID = "AcceptedQuoteGUID";

    /**
     * The value keeps the spelling messageRecievedTS; readers must use that exact text.
     */
    String MSG_REC_AT_WORKFLOW_TS = "messageRecievedTS";
    /**
     * Event time keys in full and compact pairs, such as TIME_RATE_RECEIVED_AT_SERVER with RRS;
     * the compact forms are three letters each. EVENT_TIME_CLIENT_QUERIED_RATE_COPMACT is the
     * compact partner of EVENT_TIME_CLIENT_QUERIED_RATE despite its spelling.
     */
    String EVENT_TIME_JMS_REC_RATE = "TIME_RATE_RECEIVED_AT_SERVER";
    String EVENT_TIME_JMS_REC_RATE_COMPACT = "RRS";
    String EVENT_TIME_CLIENT_QUERIED_RATE = "TIME_RATE_QUERIED_BY_APP";
    String EVENT_TIME_CLIENT_QUERIED_RATE_COPMACT = "RQC";
    String EVENT_TIME_JMS_SENT = "TIME_RATE_SENT_FROM_SERVER";
    String EVENT_TIME_JMS_SENT_COMPACT = "RSS";
    String EVENT_TIME_CLIENT_REC_RATE = "TIME_RATE_RECEIVED_AT_APP";
    String EVENT_TIME_CLIENT_REC_RATE_COMPACT = "RRC";
    String EVENT_TIME_CLIENT_DISP_RATE = "TIME_RATE_DISPLAYED_AT_APP";
    String EVENT_TIME_CLIENT_DISP_RATE_COMPACT = "RDC";
    String EVENT_TIME_CLIENT_ACC_USER = "TIME_RATE_ACCEPTED_AT_APP";
    String EVENT_TIME_CLIENT_ACC_USER_COMPACT = "RAC";
    String EVENT_TIME_CLIENT_SENT_ACC = "TIME_ACCEPTANCE_SENT_FROM_APP";
    String EVENT_TIME_CLIENT_SENT_ACC_COMPACT = "ASC";
    /**
     * EVENT_TIME_JMS_WATITIME holds ProxyWaitTime with compact PWT; it is a different string from
     * EVENT_TIME_DISP_JMS_WAITTIME further down, which holds JMSProxyWaitTime.
     */
    String EVENT_TIME_JMS_WATITIME = "ProxyWaitTime";
    String EVENT_TIME_JMS_WATITIME_COMPACT = "PWT";

    /**
     * Display names for event times. Those listed in the EVENT_TIMES table below appear there in
     * its order; others, such as the OA order names, are not in that table.
     */
    String EVENT_TIME_RATE_EFFECTIVE = "RateEffective";
    String EVENT_TIME_QUOTE_CREATED = "QuoteCreated";
    String EVENT_TIME_DISP_JMS_REC_RATE = "RateRecievedAtJMSProxy";
    String EVENT_TIME_DISP_CLIENT_QUERIED_RATE = "ClientQueriedJMSProxy";
    String EVENT_TIME_DISP_JMS_SENT = "JMSProxySendRate";
    String EVENT_TIME_DISP_CLIENT_REC_RATE = "ClientRecieveRate";
    String EVENT_TIME_DISP_CLIENT_DISP_RATE = "ClientRateDisplay";
    String EVENT_TIME_DISP_CLIENT_ACC_USER = "UserAcceptedRate";
    String EVENT_TIME_DISP_CLIENT_SENT_ACC = "ClientSendAcceptance";
    String EVENT_TIME_DISP_ACC_RATE_REC = "AcceptedRateReceivedTime";
    String EVENT_TIME_DISP_ADAPTER_REC_RATE = "RateReceivedByAdapter";
    String EVENT_TIME_DISP_ADAPTER_SENT_RATE = "RateSentByAdapter";
    String EVENT_TIME_DISP_IS_REC_RATE = "RateReceivedByIS";
    String EVENT_TIME_DISP_IS_SENT_RATE = "RateSentByIS";
    String EVENT_TIME_DISP_IS_REC_ACC = "AcceptanceReceivedByIS";
    String EVENT_TIME_DISP_IS_SENT_ACC = "AcceptanceSentByIS";
    String EVENT_TIME_DISP_ADAPTER_REC_ACC = "AcceptanceReceivedByAdapter";
    String EVENT_TIME_DISP_ACC_SENT_TO_PROVIDER = "AcceptanceSentToProvider";
    String
            EVENT_TIME_DISP_REC_VERIFY_FROM_PROVIDER = "VerificationReceivedFromProvider";
    String EVENT_TIME_DISP_REC_REJ_FROM_PROVIDER = "RejectionReceivedFromProvider";
    String EVENT_TIME_DISP_ADAPTER_SENT_RESPONSE = "ResponseSentByAdapter";
    String EVENT_TIME_DISP_IS_REC_VERIFY = "VerificationReceivedByIS";
    String EVENT_TIME_DISP_IS_REC_REJ = "RejectionReceivedByIS";
    String EVENT_TIME_DISP_IS_SENT_VERIFY = "VerificationSentByIS";
    String EVENT_TIME_DISP_IS_SENT_REJ = "RejectionSentByIS";
    String EVENT_TIME_DISP_IS_NEXT_RATE_REC = "NextRateReceived";
    String EVENT_TIME_DISP_OA_ORDER_REC = "OrderReceivedByAdaptor";
    String EVENT_TIME_DISP_OA_ORDER_RELOADED = "OrderReloadedByAdaptor";
    String EVENT_TIME_DISP_OA_ORDER_PUBLISHED = "OrderPublishedByAdaptor";
    String
            EVENT_TIME_DISP_OA_ORDER_MATCHED = "OrderMatchedByAdaptor";
    String EVENT_TIME_DISP_ORDER_MATCHING_BEGINS = "OrderMatchingBegins";
    String EVENT_TIME_DISP_OA_REC_ACC = "AcceptanceReceivedByOA";
    String EVENT_TIME_DISP_OA_SENT_ACC = "AcceptanceSentByOA";
    /**
     * JMSProxyWaitTime is the display wait-time name; it appears in EVENT_TIME_SERVER_OFFSET_LIST
     * and first in CLIENT_PARAMETER_EVENT_TIMES, but not in EVENT_TIMES.
     */
    String EVENT_TIME_DISP_JMS_WAITTIME = "JMSProxyWaitTime";
    String EVENT_TIME_DISP_ORDER_MATCHED = "OrderMatchedByOA";
    String EVENT_TIME_DISP_ORDER_EXECUTION_STARTED = "OrderExecutionStarted";
    String EVENT_TIME_DISP_ORDER_MATCHING_ENDS = "OrderMatchingEnds";
    String EVENT_TIME_DISP_OA_REC_VERIFY = "VerificationReceivedByOA";
    String EVENT_TIME_DISP_OA_REC_REJ = "RejectionReceivedByOA";
    String EVENT_TIME_DISP_ORDER_RESPONSE_SENT = "OrderResponseSentByAdaptor";
    String EVENT_TIME_DISP_ORDER_EXPIRED = "OrderExpired";
    String EVENT_TIME_DISP_ORDER_CANCELLATION_REC_OA = "OrderCancellationRecievedByOA";
    String EVENT_TIME_DISP_ORDER_REPLACE_REC_OA = "OrderReplaceRecievedByOA";
    String EVENT_TIME_DISP_ORDER_REPLACED = "OrderReplaced";
    String EVENT_TIME_DISP_ORDER_CANCELLED = "OrderCancelled";
    String EVENT_TIME_DISP_ORDER_CANCELLATION_REJECTED = "OrderCancellationRejected";
    String EVENT_TIME_DISP_ORDER_REPLACE_REJECTED = "OrderReplaceRejected";
    String EVENT_TIME_DISP_TAKER_ORDER_REC_OA = "TakerOrderReceivedByOA";
    String EVENT_TIME_DISP_TAKER_ORDER_MATCHED_OA = "TakerOrderMatchedByOA";
    String EVENT_TIME_DISP_MAKER_TRADE_CREATED = "TradeCreated";
    String EVENT_TIME_DISP_TRADE_VERIFICATION_SENT_OA = "TradeVerificationSentByOA";
    String EVENT_TIME_DISP_TXN_COMPLETED = "TransactionCompleted";
    /**
     * Server-side event names that also appear in EVENT_TIMES; EVENT_TIME_ORDER_ACCEPTANCE_SWEEP
     * is the one of these four that does not.
     */
    String EVENT_TIME_RATE_AGGREGATED_BY_SERVER = "RateAggregatedByServer";
    String EVENT_TIME_ORDER_RECIVED_BY_SERVER = "OrderRecivedByServer";
    String EVENT_TIME_ORDER_MATCHED_BY_SERVER = "OrderMatchedByServer";
    String EVENT_TIME_ORDER_ACCEPTANCE_SWEEP = "OrderAcceptanceSweepByServer";

    //Time in milli secs from .NET Epoch: Jan 1 0001 to JAVA Epoch: Jan 01 1970
    long TIME_DIFF_DOTNET_JAVA = 62135596800000l;

    /**
     * Email switches and the short VT key; VERIFICATIONTIMEOUT_KEY is distinct from
     * VERIFICATION_TIMEOUT_NOTIFICATION_TYPE_KEY, which holds VTNK.
     */
    String SEND_TRADE_EMAIL_VERIFICATION = "SEND_EMAIL_FOR_DEAL_VERIFICATION";
    String SEND_TRADE_EMAIL_REJECTION = "SEND_EMAIL_FOR_DEAL_REJECTION";
    String UpgradeAlert = "UpgradeAlert";
    String VERIFICATIONTIMEOUT_KEY = "VT";

    /**
     * Order states. ORDER_STATE_CANCELLED and DEAL_STATE_CANCELLED both hold CANCELLED, so a state
     * string alone does not show whether it belongs to an order or a deal.
     */
    String ORDER_STATE_CANCELLED = "CANCELLED";
    String ORDER_STATE_FAILED = "FAILED";
    String ORDER_STATE_STOPPED = "STOPPED";
    String ORDER_STATE_EXPIRED = "EXPIRED";

    /**
     * Deal states. NET is a prefix of NETTED, and PARTIALFILLED ends with FILLED, so only equals
     * distinguishes these pairs.
     */
    String DEAL_STATE_CREATED = "CREATED";
    String DEAL_STATE_SUBMITFAILURE = "SUBMITFAILURE";
    String DEAL_STATE_PENDINGVERIFICATION = "PENDINGVERIFICATION";
    String DEAL_STATE_VERIFIED = "VERIFIED";
    String DEAL_STATE_REJECTED = "REJECTED";
    String DEAL_STATE_CANCELLED = "CANCELLED";
    String DEAL_STATE_NETTED = "NETTED";
    String DEAL_STATE_NET = "NET";
    String DEAL_STATE_DELAYEDVERIFICATION = "DELAYEDVERIFICATION";
    String DEAL_STATE_PARTIALFILLED = "PARTIALFILLED";
    String DEAL_STATE_FILLED = "FILLED";

    /**
     * Time-in-force codes. IOC and FOK here equal CLIENT_EXECUTION_IOC, CLIENT_EXECUTION_FOK and
     * EXECUTION_METHOD_FOK further down, and CLIENT_EXECUTION_SingleIOC holds IOC1, which starts
     * with IOC.
     */
    String ORDER_CLASSIFICATION_IOC = "IOC";
    String ORDER_CLASSIFICATION_GTC = "GTC";
    String ORDER_CLASSIFICATION_GTD = "GTD";
    String ORDER_CLASSIFICATION_DAY = "DAY";
    String ORDER_CLASSIFICATION_GFS = "GFS";
    String ORDER_CLASSIFICATION_FOK = "FOK";

    /**
     * Three char flags, compared with == rather than equals; a String "Y" read from a message must
     * be converted to a char first, since a String never equals a Character.
     */
    char ORDER_IS_PASSIVE = 'Y';
    char ORDER_IS_NOT_PASSIVE = 'N';
    char ORDER_ACTIVE_PASSIVE_NOT_DECIDED = 'U';

    String MESSAGE_ID = "MessageId";
    /**
     * Usage metric keys in full and compact pairs: CPUusage with CU, LastPollLatency with LPL,
     * Attempts with AT, MemoryUsage with MU.
     */
    String CPU_USAGE = "CPUusage";
    String LAST_POLL_LATANCY = "LastPollLatency";
    String ATTEMPTS = "Attempts";
    String MEMORY_USAGE = "MemoryUsage";
    String CPU_USAGE_COMPACT = "CU";
    String LAST_POLL_LATANCY_COMPACT = "LPL";
    String ATTEMPTS_COMPACT = "AT";
    String MEMORY_USAGE_COMPACT = "MU";

    String SPOT = "SPOT";
    /**
     * PROVIDER_FOR_ORDER and SYSTEM_USER further down both hold FXI, so a value of FXI cannot show
     * by itself which of the two it stands for.
     */
    String PROVIDER_FOR_ORDER = "FXI";
    String USER_ACCEPTED_RATE = "USER_ACCEPTED_RATE";
    String NEXT_RATE = "NEXT_RATE";
    String TRADING_ENABLED = "tradingEnabled";
    String VERIFICATION_TIMEOUT_NOTIFICATION_TYPE_KEY = "VTNK";
    /**
     * An int compile-time constant; like the strings it is copied into every caller.
     */
    int NOTIFY_QUOTESERVICE = 1;
    String DELAYED_RESPONSE = "DELAYED";
    String VERIFICATION_TIMEDOUT = "VerifiationTimedOut";
    String IS_ORDER_ID = "ISOrderId";
    String STR_OFFER = "STR_OFFER";
    String STR_BID = "STR_BID";

    /**
     * Built by MessageFactory during interface initialization, so reading one also runs the MBean
     * lookups above. EVT_PARTIAL uses a literal with no MSG_EVENT_ partner; EVT_COMPLETED and
     * EVT_EXPIRED use the same strings as MSG_EVT_COMPLETED and MSG_EVT_EXPIRE but through
     * separate factory calls.
     */
    MessageEvent EVT_PARTIAL = MessageFactory.newMessageEvent("PARTIAL");
    MessageEvent EVT_COMPLETED = MessageFactory.newMessageEvent(MSG_EVENT_COMPLETED);
    MessageEvent EVT_EXPIRED = MessageFactory.newMessageEvent(MSG_EVENT_EXPIRE);

    String CONVERT_DEALT_CF_KEY = "ConvertDealt";
    /**
     * Context attribute names in lower camel case; CTX_ATTR_CLIENT_NAME equals CLIENT_NAME above,
     * and CTX_ATTR_CLIENT_IP above belongs to the same family.
     */
    String CTX_ATTR_CLIENT_NAME = "clientName";
    String CTX_ATTR_CLIENT_VERSION = "clientVersion";
    String CTX_ATTR_BRAND_NAME = "brandName";
    String CTX_ATTR_BRAND_VERSION = "brandVersion";
    String CLIENT_VERSION = "ClientVersion";
    String CLIENT_CONNECTION_TYPE = "clientConnectionType";
    /**
     * Client version codes. FXI_CLIENT_VERSION_NO_3_3 is a prefix of FXI_CLIENT_VERSION_NO_3_3_1,
     * so a startsWith test on 3.3 matches both; these are plain strings, not numbers, and do not
     * compare numerically.
     */
    String API_CLIENT_VERSION_1_1 = "SDK11";
    String API_CLIENT_VERSION_1_2_2 = "SDK122";
    String FXI_CLIENT_VERSION_2_0 = "FXI20";
    String FXI_CLIENT_VERSION_2_5 = "FXI25";
    String FXI_CLIENT_VERSION_WITH_MID = "FXI_WITH_MID";
    String FXI_CLIENT_VERSION_NO_3_3 = "3.3";
    String FXI_CLIENT_VERSION_NO_3_3_1 = "3.3.1";
    String CLIENT_SDK_1009v_SUPPORTED = "ClientSDK1009vSupported";
    /**
     * Ends with a hyphen, so it serves as a prefix with a suffix appended directly after it.
     */
    String OVERRIDEBASETRDLMT = "OVERRIDEBASETRD-LIMIT-";
    String PERCENTAGE = "%";

    /**
     * Human-readable rejection reasons, compared and shown as whole sentences. Only the
     * trading-disabled and the two cutoff texts end with a period, so an exact compare must
     * include it.
     */
    String ACCEPTANCE_REJECTION_REASON_QUOTE_NOT_FOUND = "Price no longer valid";
    String ACCEPTANCE_REJECTION_REASON_PRICE_REGENRATION_FAILED = "Liquidity Regeneration in Progress, Trading Limit Exceeded";
    String ACCEPTANCE_REJECTION_REASON_SPREADING_ERROR = "Spreading error";
    String ACCEPTANCE_REJECTION_REASON_TRADING_LIMIT_ERROR = "Trading limit exceeded";
    String ACCEPTANCE_REJECTION_REASON_CREDIT_FAILED = "Credit check failure";
    String ACCEPTANCE_REJECTION_REASON_CREDIT_LIMIT_ERROR = "Credit limit exceeded";
    String ACCEPTANCE_REJECTION_REASON_MIN_TRADE_SIZE_ERROR = "Size less than minimum trade size";
    String ACCEPTANCE_REJECTION_REASON_REGULAR_SIZE_ERROR = "Trade size is not a regular size";
    String ACCEPTANCE_REJECTION_REASON_TERM_CURRENCY_ERROR = "Term currency trading is not allowed";
    String ACCEPTANCE_REJECTION_REASON_TRADING_DISABLED = "This instrument is not available for Trading.";
    String ACCEPTANCE_REJECTION_REASON_TOD_CUROFF_FAILED = "ValueDate greater than TOD CutOff time.";
    String ACCEPTANCE_REJECTION_REASON_TOM_CUTOFF_FAILED = "ValueDate greater than TOM CutOff time.";
    String ACCEPTANCE_REJECTION_REASON_TERM_CCY_TRADE_NOT_ALLOWED = "Term currency trading not allowed";
    String ACCEPTANCE_REJECTION_REASON_INVALID_CHANNEL = "Invalid Channel";
    /**
     * Longer reasons containing a colon or commas; they are full text, not keys, and must be
     * reproduced exactly where matched.
     */
    String ACCEPTANCE_REJECTION_REASON_INVALID_WORKFLOW_CODE = "Invalid Workflow Code : Mismatch between subscription and trade configuration";
    String ACCEPTANCE_REJECTION_REASON_US_LE_NDF_RESTRICTED = "For LE under US jurisdiction, NDF must be traded on SEF only.";
    String ACCEPTANCE_REJECTION_REASON_SEF_LE_RESTRICTED_TO_SEF = "SEF-enabled LE of LP cannot trade with SEF-disabled LE.";

    /**
     * TRADING_PARTY_DEFAULT_DEALING_ENTITY_CF holds a long underscore-joined name, unlike the
     * short MSG_TOPIC_ values below it (CREDIT, DOWNLOAD).
     */
    String TRADING_PARTY_DEFAULT_DEALING_ENTITY_CF = "DirectFX_TradingPartyDefaultDealingEntity";
    String OVERRIDLIMIT_TYPE = "OverrideLimitType";
    String MSG_TOPIC_UPDATE_CREDIT_LIMIT = "CREDIT";
    String MSG_TOPIC_DOWNLOAD = "DOWNLOAD";
    /**
     * Marked deprecated, so every use of DEALING_PRICE_NOT_FOUND draws a compiler warning; the
     * value is still a normal constant.
     */
    @Deprecated
    String DEALING_PRICE_NOT_FOUND = "DPNotFound";
    /**
     * Rejection source flags. REJ_BY_ADAPTOR_YES is the all-caps YES; the AUDIT_TYPE_ values all
     * start with REJ_BY_ADAPTOR, so the last two also match a startsWith test on the first.
     */
    String TIME_IN_FORCE = "TimeInForce";
    String REJECTED_BY_IS = "REJECTED_BY_IS";
    String REJECTED_BY_ADAPTOR = "REJECTED_BY_ADAPTOR";
    String REJ_BY_ADAPTOR_YES = "YES";
    String AUDIT_TYPE = "AUDIT_TYPE";
    String AUDIT_TYPE_REJ_BY_ADAPTOR = "REJ_BY_ADAPTOR";
    String AUDIT_TYPE_REJ_BY_ADAPTOR_REJ = "REJ_BY_ADAPTOR_REJ";
    String AUDIT_TYPE_REJ_BY_ADAPTOR_VERIFIED = "REJ_BY_ADAPTOR_VERIFIED";
    String TRADE_STATE = "TradeState";
    /**
     * The values end in Verificatn, not the full word, and readers must use that exact text.
     */
    String EmailIDForDelayedVerification = "EmailIDForDelayedVerificatn";
    String EmailNotificationForDelayedVerification = "EmailAlertForDelayedVerificatn";
    String VALUE_DATE = "valueDate";
    String TENOR = "tenor";
    /**
     * TRANSACTION_ID holds transactionId and TRANSACTION_ID_WFKEY holds TransactionId; they differ
     * only in the first letter's case and are separate keys under equals.
     */
    String TRANSACTION_ID = "transactionId";
    String ORDER_TRANSACTION_ID = "OrderTransactionId";
    String TRADE_REJECT_DEFAULT_REJECT_REASON = "Deal rejected by the provider.";
    /**
     * ERROR_INTERNALSERVER holds the same text as INTERNAL_SERVER_ERROR further down;
     * ERROR_TRADING_SUSPENDED is dotted, ERROR_TOO_LATE_TO_CANCEL is CamelCase.
     */
    String ERROR_INTERNALSERVER = "INTERNAL_SERVER_ERROR";
    String ERROR_TRADING_SUSPENDED = "TRADING.SUSPENDED";
    String ERROR_TOO_LATE_TO_CANCEL = "ToLateToCancel";
    String UNSOLICITED_CANCEL_IND = "UnsolicitedCancel";
    String CANCEL_REQUEST_ID = "CancelRequestId";
    /**
     * SYSTEM_USER is the value FXI and SYSTEM_USER_KEY the key it may be stored under;
     * ORDER_SUBMITTED equals EVENT_TIME_ORDER_SUBMIT above.
     */
    String SYSTEM_USER = "FXI";
    String SYSTEM_USER_KEY = "SystemUser";
    String ORDER_SUBMITTED = "OrderSubmitted";
    String MAKER_TAKER = "MAKER_TAKER";
    String ORGANIZATION_EMAIL_CONTACT = "TradingSupport";
    /**
     * A two-letter key, like the other compact keys in this interface.
     */
    String CLIENT_DISPLAY_AMOUNT_KEY = "DS";
    String ORDER_ATTRIBUTES_KEY = "OrderAttributes";
    /**
     * BROADCASTORDER holds the same text as BROADCASTORDER_PERM, one string used as a permission
     * and as an attribute name.
     */
    String BROADCASTORDER = "BroadcastOrder";
    String TRANSACTION_ID_WFKEY = "TransactionId";

    /**
     * OA keys all begin with OA; the three OA_TRADESTATUS_ values start with OATrade, as does
     * OA_TRADESTATUS itself, so only equals distinguishes the status key from its values.
     */
    String OA_CLIENT_REQUEST_REF_ID = "OAClientRequestReferenceId";
    String OA_FXITRADE_RESPONSE = "OAFXITradeResponse";
    String OA_TRADESTATUS = "OATradeStatus";
    String OA_TRADESTATUS_PENDING = "OATradePending";
    String OA_TRADESTATUS_REJECT = "OATradeReject";
    String OA_TRADESTATUS_VERIFY = "OATradeVerify";
    String OA_TRADEDESTINATION = "OATradeDest";
    String OA_TRADEDEST_BROKER = "OATradeDestBroker";
    String OA_DEALTAMOUNT = "OADealtAmount";
    String OA_REQUEST_PRICE = "OARequestPrice";
    String OA_REQUEST = "OARequest";
    String OA_MATCHED_REQUEST = "OAMatchedRequest";
    String MAKER_REQUEST_TRANSACTIONID = "MakerRequestTransactionID";
    String KEY_ORDER_EXECUTION = "OrderExecutionDetails";
    String OA_VERIFIEDPRICE = "OAVerifiedPrice";
    String IntraFloorTradeId = "IntraFloorTradeId";
    String TIME_TO_DETECT_NETWORK_FAILURE = "TimeToDetectNetworkFailure";
    String FXI_TRANSACTIONID = "FXITransactionId";

    /**
     * External id keys for counterparty request and trade ids; EXT_IS_TRANSACTION_ID is the
     * two-letter value IS.
     */
    String EXT_CPTY_REQUEST_ID = "CPTYRequestId";
    String EXT_CPTY_TRADE_ID = "CPTYTradeId";
    String EXT_IS_TRANSACTION_ID = "IS";
    String EXT_CITIBANK = "CitiBank";
    String EXT_SWIFTBIC = "SWIFTBIC";

    /**
     * Query keys for done trades, each starting DoneTradesBy and ending with the field queried on.
     */
    String DONE_TRADES_ID = "DoneTradesById";
    String DONE_TRADES_DATE = "DoneTradesByDate";
    String DONE_TRADES_CUSTOMERID = "DoneTradesByCustomerId";
    String DONE_TRADES_PROVIDERID = "DoneTradesByProviderId";

    /**
     * Latency and polling keys; Latency is contained in both HighLatency and LowLatency, so an
     * endsWith test on it matches all three.
     */
    String HighLatency = "HighLatency";
    String Latency = "Latency";
    String LowLatency = "LowLatency";
    String NumPolls = "NumPolls";
    String LoginChannel = "LoginChannel";

    /**
     * JMS property names. JMS_PROP_CCYPAIR holds ccyPair, as do CURRENCY_PAIR and CCY_PAIR further
     * down, so all three name the same property.
     */
    String JMS_PROP_PROVIDER = "provider";
    String JMS_PROP_CCYPAIR = "ccyPair";
    String JMS_PROP_STREAM = "stream";
    String JMS_PROP_USERNAME = "UserFullName";
    String JMS_PROP_RATE_RECEIVED_TIME = "RateReceivedTime";
    String JMS_PROP_TOPIC = "topic";
    String JMS_PROP_RFS_ID = "RFSID";
    String JMS_PROP_ACK_REQUIRED = "AckRequired";

    /**
     * Trade detail keys. VERIFIED_AMOUNT is a prefix of VERIFIED_AMOUNT_MISMATCH, so use equals to
     * tell the amount from the mismatch flag.
     */
    String EXTERNAL_REQUEST_ID = "ExternalRequestId";
    String Default_Legal_Entity = "legalEntity";
    String LP_VALUE_DATE = "lpValueDate";
    String LP_ORGANIZATION = "lpOrganization";
    String CURRENCY_PAIR = "ccyPair";
    String VERIFIED_AMOUNT = "VerifiedAmount";
    String VERIFIED_AMOUNT_MISMATCH = "VerifiedAmountMismatch";
    String VERIFIED_PRICE = "VerifiedPrice";
    String CPTYB_TRD_ID = "CptyBTradeId";
    String COUNTER_ENTITY_ID = "CounterEntityId";
    String COUNTER_ORDER_ID = "CounterOrderId";

    /**
     * Order events. Not every value echoes its name: EVENT_ORDER_SUSPENDED holds ORDER_ONHOLD and
     * EVENT_ORDER_AMENDED holds ORDER_AMEND. EVENT_ORDER_FILLED is also the source string for
     * MSG_EVT_ORDER_FILLED.
     */
    String EVENT_ORDER_SUBMITTED = "ORDER_SUBMITTED";
    String EVENT_ORDER_RELOADED = "ORDER_RELOADED";
    String EVENT_ORDER_FILLED = "ORDER_FILLED";
    String EVENT_ORDER_MATCHED = "ORDER_MATCHED";
    String EVENT_ORDER_WORKING = "ORDER_WORKING";
    String EVENT_ORDER_CANCELLED = "ORDER_CANCELLED";
    String EVENT_ORDER_FULL_MATCH = "ORDER_FULL_MATCH";
    String EVENT_ORDER_EXPIRED = "ORDER_EXPIRED";
    String EVENT_ORDER_PARTIAL_MATCH = "ORDER_PARTIAL_MATCH";
    String EVENT_ORDER_FAILED = "ORDER_FAILED";
    String EVENT_ORDER_SUSPENDED = "ORDER_ONHOLD";
    String EVENT_ORDER_RESUMED = "ORDER_RESUMED";
    String EVENT_ORDER_AMENDED = "ORDER_AMEND";
    String EVENT_ORDER_RESTATED = "ORDER_RESTATED";
    String EVENT_ORDER_TRADING_SUSPENDED = "ORDER_TRADING_SUSPENDED";
    String EVENT_ORDER_TRADING_RESUMED = "ORDER_TRADING_RESUMED";
    String EVENT_PORTFOLIO_CREATED = "PORTFOLIO_CREATED";
    String EVENT_PORTFOLIO_UPDATED = "PORTFOLIO_UPDATED";

    String QUOTED_REQUEST = "QuotedRequest";
    String QUOTED_AMOUNT = "QuotedAmount";
    String COMPACTED_RESPONSE = "CompactedResponse";
    String ORDER_TYPE = "OrderType";
    /**
     * MARKET_ORDER holds MKT, not MARKET, so it differs from the MARKET type above; LIMIT_ORDER
     * equals MAKEPRICE_CREATE_TYPE.
     */
    String MARKET_ORDER = "MKT";
    String LIMIT_ORDER = "LIMIT";
    String SL_TRIGGER_TYPE = "SLTriggerType";
    String CUSTOMER_FILL_TYPE = "CustomerFillType";
    String COVER_EXECUTION_METHOD = "CoverExecutionMethod";
    String COVER_MARKET_RANGE = "CoverMarketRange";
    String COVER_ORDER_RATE = "CoverOrderPrice";
    String EXCHANGE = "Exchange";
    String REQUEST_TRANSACTION_ID = "RequestTransactionId";
    String FILLED_AMOUNT = "RequestFilledAmount";
    String EXPIRED_AMOUNT = "RequestExpiredAmount";
    String REQUEST_DEALT_AMOUNT = "RequestDealtAmount";
    String AVG_FILLED_PRICE = "AverageFilledPrice";
    String TRIGGER_RATE = "TriggerRate";
    String STOP_PIPS = "StopPips";
    String BEST_MARKET_PRICE = "BestMarketPrice";
    String MAKER_USER = "MakerUser";
    String MAKER_USER_OBJ_ID = "MakerUserObjID";
    String MAKER_ORDER_ID = "MakerOrderID";
    String MAKER_ORDER_CHANNEL = "MakerOrderChannel";
    String MAKER_ORDER_DEALT_CCY = "MakerOrderDealtCcy";
    String PROVIDER_CONNECTION_STATUS_TOPIC = "ProviderConnectionStatusTopic";
    String REQUEST_EXPIRED_STATUS = "isRequestExpired";
    String OA_TRADEEXPIRE = "OATradeExpire";
    String MULTIPLE_FILL_PROVIDER = "MultipleFillprovider";
    String TRADE_TRANSACTIONID = "TradeTransactionId";
    String TRADE_EXECUTION_FLAGS = "TradeExecFlags";
    String MAKER_SD_CPTYID = "MakerSDCptyId";
    String MAKER_SD_USERID = "MakerSDUserId";
    String ORIGINATING_USERID = "OriginatingUserId";
    String ORIGINATING_CPTYID = "OriginatingCptyId";
    String MIN_FILL_AMOUNT = "MinQty";
    String LOGOUT_REASON = "LOGOUT_REASON";
    String ORIGINAL_ACCEPTED_QUOTE = "ORIGINAL_ACCEPTED_QUOTE";
    String OA_DEAL_REQUEST = "OA_Deal_Request";
    String PB_MAKER_REQUEST = "PB_Maker_Request";
    String CLIENT_VERSION_LESS_THAN_TWO_POINT_FIVE = "CLIENT_VERSION_LESS_THAN_TWO_POINT_FIVE";
    String OA_BOOK_NAME = "BOOKNAME";
    String OA_LIFT_ORDER = "LiftOrder";
    String KEY_COVER_TRADE_ID = "CoverTradeId";
    String KEY_COVER_ORDER_TXNID = "CoverOrderTxnId";
    String LP_CROSSING_ENBLD = "LPCrossingEnabled";
    /**
     * DUMMY_STREAM holds PENDING, the same text as the pending event, status and topic, while
     * STREAM holds STREAM.
     */
    String DUMMY_STREAM = "PENDING";
    String STREAM = "STREAM";
    /**
     * SELECTOR equals SUBSCRIPTION_PARAM_SELECTOR, and CCY_PAIR equals JMS_PROP_CCYPAIR; these
     * pairs address the same entries.
     */
    String SELECTOR = "selector";
    String PROVIDER_NAME = "providerName";
    String CCY_PAIR = "ccyPair";
    String CUSTOMER_ORG = "customerOrg";
    String EXECUTION_TYPE = "ExecutionType";
    String REQ_REF_ID = "LimitRequestReferenceId";
    String LP_ORG_SHORTNAME = "OrgShortName";
    String LP_ORG_NAMESPACE = "OrgNameSpace";
    String NAMESPACE_SN = "namespaceSN";

    /**
     * RequestType with its four values; REQUEST_TYPE_ORDER_CANCEL is a prefix of
     * REQUEST_TYPE_ORDER_CANCEL_REPLACE, so use equals.
     */
    String REQUEST_TYPE = "RequestType";
    String REQUEST_TYPE_SUBSCRIPTION = "Subscription";
    String REQUEST_TYPE_TRADE = "Trade";
    String REQUEST_TYPE_ORDER_CANCEL = "OrderCancel";
    String REQUEST_TYPE_ORDER_CANCEL_REPLACE = "OrderCancelReplace";

    /**
     * Workflow names. WF_SUBSCRIPTION holds Subscription, the same text as
     * REQUEST_TYPE_SUBSCRIPTION, while WF_UNSUBSCRIPTION capitalises the S inside UnSubscription.
     */
    String WF_MSG_PARAM_ACCOUNT = "Account";
    String WF_MSG_PARAM_TIMESTAMP = "Timestamp";
    String WF_SUBSCRIPTION = "Subscription";
    String WF_UNSUBSCRIPTION = "UnSubscription";
    String WF_ORDERING = "Ordering";
    String WF_ACCEPTANCE = "Acceptance";
    String WF_VERIFICATION = "Verification";
    String WF_PENDING = "Pending";
    String WF_WITHDRAW = "Withdraw";
    String WF_DECLINE = "Decline";
    String WF_EXPIRE = "Expire";
    String WF_FILLED = "Filled";
    /**
     * Outright parameter keys; WF_PARAM_OUTRIGHT_TENOR holds Tenor and
     * WF_PARAM_OUTRIGHT_FIXING_TENOR holds FixingTenor, which ends with it.
     */
    String WF_PARAM_OUTRIGHT_SPOT_RATE = "SpotRate";
    String WF_PARAM_OUTRIGHT_FWD_POINTS = "FwdPts";
    String WF_PARAM_OUTRIGHT_FIXING_DATE = "FixingDate";
    String WF_PARAM_OUTRIGHT_FIXING_TENOR = "FixingTenor";
    String WF_PARAM_OUTRIGHT_TENOR = "Tenor";
    String WF_PARAM_OUTRIGHT_VALUE_DATE = "ValueDate";

    /**
     * Validation codes as dotted keys, mostly starting with Request.Validation. They are fixed
     * text, so renaming one changes what callers receive even though the field name stays.
     */
    String REQUEST_VALIDATION_PQ_ORDER_NOT_SUPPORTED = "Request.Validation.PreviouslyQuoted.Order.Not.Supported";
    String REQUEST_VALIDATION_CLASSIFICATION_MISSING = "Request.Validation.Classification.Missing";
    String REQUEST_VALIDATION_CLASSIFICATION_INVALID = "Request.Validation.Classification.Invalid";
    String REQUEST_VALIDATION_INVALIDBIDOFFERMODE = "Request.Validation.inValidBidOfferMode";
    String REQUEST_VALIDATION_CURRENCYPAIRMISMATCH = "Request.Validation.CurrencyPairMismatch";
    String REQUEST_VALIDATION_TOORGANIZATION_MISSING = "Request.Validation.ToOrganization.Missing";
    String REQUEST_VALIDATION_DEFAULT_LEGALENTITY_MISSING = "Request.Validation.DefaultLegalEntity.Missing";
    String REQUEST_VALIDATION_INVALID_LEGALENTITY = "Request.Validation.Invalid.LegalEntity";
    String REQUEST_VALIDATION_UNEQUAL_NAMESPACE = "Request.Validation.UnEqualNamespace";
    String REQUEST_VALIDATION_TRADINGRELATIONSHIP_NOCOUNTERPARTYBORG = "Request.Validation.TradingRelationship.NoCounterPartyBOrg";
    String REQUEST_VALIDATION_TRADINGRELATIONSHIP_LPTOFI_RELATIONSHIP_MISSING = "Request.Validation.TradingRelationship.LPTOFI.Relationship.Missing";
    String REQUEST_VALIDATION_TRADINGRELATIONSHIP_SD_SDTOLP_RELATIONSHIP_MISSING = "Request.Validation.TradingRelationship.SD.SDTOLP.Relationship.Missing";
    String REQUEST_VALIDATION_TRADINGRELATIONSHIP_SD_CPTYAORG_RELATIONSHIP_MISSING = "Request.Validation.TradingRelationship.SD.CptyAOrg.Relationship.Missing";
    String REQUEST_VALIDATION_TRADINGRELATIONSHIP_TRADINGPARTY_INACTIVE = "Request.Validation.TradingRelationship.TradingParty.InActive";
    String REQUEST_VALIDATION_TRADINGRELATIONSHIP_LEGALENTITY_INACTIVE = "Request.Validation.TradingRelationship.LegalEntity.InActive";
    String REQUEST_VALIDATION_INTRAFLOOR_PRICES_PERMISSION_MISSING = "Request.Validation.IntraFloor.Prices.Permission.Missing";
    String REQUEST_VALIDATION_INTRAFLOOR_TRADING_PERMISSION_MISSING = "Request.Validation.IntraFloor.Trading.Permission.Missing";
    String REQUEST_VALIDATION_PROVIDERS_NOT_SET = "Request.Validation.ProvidersNotSet";
    String REQUEST_VALIDATION_TRADINGDISABLED = "Request.Validation.TradingDisabled";
    String REQUEST_VALIDATION_DEALTCURRENCY_INVALID = "Request.Validation.DealtCurrency.Invalid";
    String REQUEST_VALIDATION_DEALTCURRENCY_MISMATCH = "Request.Validation.DealtCurrency.Mismatch";
    String REQUEST_VALIDATION_DEALTAMOUNT_INVALID = "Request.Validation.DealtAmount.Invalid";
    String REQUEST_VALIDATION_ORDER_RATE_INVALID = "Request.Validation.OrderRate.Invalid";
    String REQUEST_VALIDATION_TRADE_AMOUNT_INVALID = "Request.Validation.Trade.Amount.Invalid";
    String REQUEST_VALIDATION_DEALTAMOUNT_MISMATCH = "Request.Validation.DealtAmount.Mismatch";
    String REQUEST_VALIDATION_BIDOFFERMODE_MISMATCH = "Request.Validation.BidOfferMode.Mismatch";
    String REQUEST_VALIDATION_TRADE_CURRENCY_NOTFOUND = "Request.Validation.Trade.Currency.NotFound";
    String REQUEST_VALIDATION_TRADE_CURRENCY_SAME = "Request.Validation.Trade.Currency.Same";
    String REQUEST_VALIDATION_TRADE_RATEBASIS_NOTFOUND = "Request.Validation.Trade.RateBasis.NotFound";
    String REQUEST_VALIDATION_TRADE_VALUEDATE_NOTBUSINESSDATE = "Request.Validation.Trade.ValueDate.NotBusinessDate";
    String REQUEST_VALIDATION_TRADE_FARLEG_VALUEDATE_NOTBUSINESSDATE = "Request.Validation.Trade.FarLeg.ValueDate.NotBusinessDate";
    String REQUEST_VALIDATION_TRADE_VALUEDATE_BEFORETRADEDATE = "Request.Validation.Trade.ValueDate.BeforeTradeDate";
    String REQUEST_VALIDATION_TRADE_FARLEG_VALUEDATE_BEFORETRADEDATE = "Request.Validation.Trade.FarLeg.ValueDate.BeforeTradeDate";
    String REQUEST_VALIDATION_TRADE_VALUEDATE_LATERTHANMAXTENOR = "Request.Validation.Trade.ValueDate.LaterThanMaxTenor";
    String REQUEST_VALIDATION_TRADE_FARLEG_VALUEDATE_LATERTHANMAXTENOR = "Request.Validation.Trade.FarLeg.ValueDate.LaterThanMaxTenor";
    String REQUEST_VALIDATION_TRADE_SETTLEMENTDATERULE_NOTDEFINED = "Request.Validation.Trade.SettlementDateRule.NotDefined";
    String REQUEST_VALIDATION_TRADE_VALUEDATE_MISMATCH = "Request.Validation.Trade.ValueDate.Mismatch";
    String REQUEST_VALIDATION_RFSTRADINGPERMISSION_MISSING = "Request.Validation.RFSTradingPermission.Missing";
    /**
     * These two keys contain a slash between Tenor and ValueDate; code splitting keys on slashes
     * or dots must allow for that.
     */
    String REQUEST_VALIDATION_TENORVALUEDATE_MISSING = "Request.Validation.Tenor/ValueDate.Missing";
    String REQUEST_VALIDATION_FARLEG_TENORVALUEDATE_MISSING = "Request.Validation.FarLeg.Tenor/ValueDate.Missing";
    String REQUEST_VALIDATION_CURRENCYPAIR_NOTSUPPORTED = "Request.Validation.CurrencyPair.NotSupported";
    String REQUEST_VALIDATION_ACCEPTEDBIDOFFERMODE_MISMATCH = "Request.Validation.AcceptedBidOfferMode.Mismatch";
    String REQUEST_VALIDATION_PROVIDER_NOTSUPPORTED = "Request.Validation.Provider.NotSupported";
    String REQUEST_VALIDATION_PROVIDER_CURRENCYPAIR_NOTSUPPORTED = "Request.Validation.Provider.CurrencyPair.NotSupported";
    String REQUEST_VALIDATION_PROVIDER_INACTIVE = "Request.Validation.Provider.InActive";
    String REQUEST_VALIDATION_PROVIDER_EXTERNALSYSTEM_MISSING = "Request.Validation.Provider.ExternalSystem.Missing";
    String REQUEST_VALIDATION_PROVIDER_EXTERNALSYSTEM_MISSING_2 = "Request.Validation.Provider.ExternalSystem.Missing.2";
    String REQUEST_VALIDATION_INVERSE_CURRENCYPAIR_UNSUPPORTED = "Request.Validation.Inverse.CurrencyPair.Unsupported";
    String REQUEST_VALIDATION_TERM_CURRENCY_TRADING_NOT_ALOWED = "Request.Validation.Term.Currency.Trading.Not.Allowed";
    /**
     * Codes outside the Request.Validation family; INTERNAL_SERVER_ERROR holds the same text as
     * ERROR_INTERNALSERVER, and USER_VALIDATION_INSUFFICIENT_PERMISSION_STOP_ORDER is a full
     * sentence, not a dotted key.
     */
    String REQUEST_ALREADY_EXPIRED = "Request.Already.Expired";
    String REQUEST_ALREADY_ACCEPTEDOREXPIRED = "Request.Already.AcceptedOrExpired";
    String INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR";
    String CREDIT_CHECK_FAILED = "Credit.Check.Failed";
    String REQUEST_QUERY_INVALIDPARAMETERS = "Request.Query.InValidQueryParameters";
    String REQUEST_REJECTED_CODE = "Request.Rejected";
    String USER_VALIDATION_INSUFFICIENT_PERMISSION = "User.Validation.insufficient.Permission";
    String USER_VALIDATION_INSUFFICIENT_PERMISSION_STOP_ORDER = "User does not have permissions to place STOP orders";
    String REQUEST_PRIMEBROKER_VALIDATION_FAILED = "Request.PrimeBroker.Validation.Failed";
    String REQUEST_VALIDATION_TRADE_PAST_TOD_CUTOFFTIME = "Request.Validation.Trade.Past.Tod.CutoffTime";
    String REQUEST_VALIDATION_TRADE_PAST_TOM_CUTOFFTIME = "Request.Validation.Trade.Past.Tom.CutoffTime";
    String STREAM_INACTIVE = "Request.Validation.Provider.Stream.Inactive";
    String REQUEST_VALIDATION_INVALID_BIDOFFER_MODE = "Request.Validation.InvalidBidOfferMode";
    /**
     * This code starts with Request.validation in lower case, so a case-sensitive startsWith on
     * Request.Validation does not match it.
     */
    String REQUEST_VALIDATION_INVALID_BUYSELL_MODE = "Request.validation.InvalidBuySellModel";
    String REQUEST_VALIDATION_ORDER_AMOUNT_MORETHANMAX = "Request.Validation.OrderAmount.MoreThanAllowed";
    String REQUEST_VALIDATION_ORDER_AMOUNT_LESSTHANMIN = "Request.Validation.OrderAmount.LessThanAllowed";
    String REQUEST_VALIDATION_ORDER_AMOUNT_LESSTHANMINTRDSIZE = "Request.Validation.OrderAmount.LessThanMinTradeSize";
    String REQUEST_VALIDATION_TRADE_AMOUNT_LESSTHANMINTRDSIZE = "Request.Validation.TradeAmount.LessThanMinTradeSize";
    String REQUEST_VALIDATION_MAXSHOW_AMOUNT_LESSTHANMINTRDSIZE = "Request.Validation.MaxShowAmount.LessThanMinTradeSize";
    String REQUEST_VALIDATION_STREAMID_NOT_DEFINED = "Request.Validation.StreamId.Not.Defined";
    /**
     * These two use the RequestValidationError. prefix with no further dots, unlike the
     * Request.Validation family.
     */
    String REQUEST_VALIDATION_INVALID_PREFERRED_PROVIDERS = "RequestValidationError.InvalidPreferredProviders";
    String REQUEST_VALIDATION_ORGANIZATION_NOT_CONFIGURED = "RequestValidationError.OrganizationNotConfigured";
    String REQUEST_VALIDATION_TRADE_FIXINGDATE_NOTBUSINESSDATE = "Request.Validation.Trade.FixingDate.NotBusinessDate";
    String REQUEST_VALIDATION_TRADE_VALUEDATE_BEFOREFIXINGDATE = "Request.Validation.Trade.ValueDate.BeforeFixingDate";
    String REQUEST_VALIDATION_TRADE_FIXINGDATE_MISMATCH = "Request.Validation.Trade.FixingDateMisMatch";
    String REQUEST_VALIDATION_TRADE_FIXINGDATE_BEFORETRADEDATE = "Request.Validation.Trade.FixingDate.BeforeTradeDate";
    String REQUEST_VALIDATION_TRADE_NO_FIXINGDATE_OR_VALUEDATE = "Request.Validation.Trade.No.FixingDate.Or.ValueDate";
    String REQUEST_VALIDATION_TRADE_NOT_NDF_REQUEST = "Request.Validation.Trade.Not.NDF.Request";
    String REQUEST_VALIDATION_TRADE_VALUEDATE_BEFORESPOTDATE = "Request.Validation.Trade.ValueDate.BeforeSpotDate";
    String REQUEST_VALIDATION_TOORGNIZATION_INVALID = "Request.Validation.ToOrganizations.Invalid";
    String REQUEST_VALIDATION_PRIMEBROKER_SETUP_INVALID = "Request.Validation.PrimeBroker.Setup.Invalid";
    String REQUEST_VALIDATION_LEGALENTITY_MISSING = "Request.Validation.LegalEntity.Missing";
    String REQUEST_VALIDATION_USER_MISSING = "Request.Validation.User.Missing";
    String REQUEST_VALIDATION_ORGANIZATION_MISSING = "Request.Validation.Organization.Missing";
    /**
     * SEF codes all start with Request.Validation.SEF., so a prefix test on that string selects
     * the whole group.
     */
    String REQUEST_VALIDATION_SEF_NDF_PROVIDERS_LESSTHANMIN = "Request.Validation.SEF.NDF.Providers.LessThanMin";
    String REQUEST_VALIDATION_SEF_COUNTERPARTY_NOT_ENABLED = "Request.Validation.SEF.Counterparty.Not.Enabled";
    String REQUEST_VALIDATION_SEF_INVALID_SIZE_FOR_BLOCK_TRADE = "Request.Validation.SEF.Trade.Amount.Less.Than.Block.Size";
    String REQUEST_VALIDATION_SEF_TRADINGPARTY_NOT_FOUND = "Request.Validation.SEF.TradingParty.Not.Found";
    String REQUEST_VALIDATION_SEF_TRADINGPARTY_NDF_NOT_FOUND = "Request.Validation.SEF.TradingParty.NDF.Not.Found";
    String REQUEST_VALIDATION_SEF_NO_COMMON_CLEARINGHOUSE = "Request.Validation.SEF.No.Common.ClearingHouse";
    String REQUEST_VALIDATION_SEF_LE_NOT_US = "Request.Validation.SEF.LE.Not.US";
    String REQUEST_VALIDATION_SEF_LEI_NOT_FOUND = "Request.Validation.SEF.LEI.Not.Found";
    String REQUEST_VALIDATION_SEF_NDF_COUNTERPARTY_NOT_ENABLED = "Request.Validation.SEF.NDF.Counterparty.Not.Enabled";
    String REQUEST_VALIDATION_SEF_NDF_COUNTERPARTY_NULL_JRSDCTN = "Request.Validation.SEF.NDF.Counterparty.Null.Jurisdiction";
    String REQUEST_VALIDATION_SEF_LP_NONSEF_REQUEST = "Request.Validation.SEF.LP.NONSEF.Request";
    String REQUEST_VALIDATION_SEF_COUNTERPARTY_INVALID_SEF_TYPE = "Request.Validation.SEF.Counterparty.Invalid.SEFType";
    String REQUEST_VALIDATION_SEF_LE_NOT_FOUND = "Request.Validation.SEF.LE.Not.Found";
    String REQUEST_VALIDATION_SEF_NOT_SEF_SUPPORTED = "Request.Validation.SEF.Not.SEF.Supported";
    String REQUEST_VALIDATION_SEF_OUTRIGHT_NOT_SUPPORTED = "Request.Validation.SEF.Outright.Order.Not.Supported";
    String REQUEST_VALIDATION_SEF_USER_CONTACT_NOT_DEFINED = "Request.Validation.SEF.User.Contact.Not.Defined";
    String REQUEST_VALIDATION_SEF_USER_FIELD_NOT_DEFINED = "Request.Validation.SEF.User.Field.Not.Defined";
    String REQUEST_VALIDATION_SEF_COUNTERPARTY_CONTACT_NOT_DEFINED = "Request.Validation.SEF.Counterparty.Contact.Not.Defined";
    String REQUEST_VALIDATION_SEF_COUNTERPARTY_FIELD_NOT_DEFINED = "Request.Validation.SEF.Counterparty.Field.Not.Defined";
    /**
     * FSR codes start with Request.Validation.FSR.; the two SSP codes and the allocation code
     * follow.
     */
    String REQUEST_VALIDATION_FSR_MISMATCH_SWAP_NOT_SUPPORTED = "Request.Validation.FSR.Mismatch.Swap.Not.Supported";
    String REQUEST_VALIDATION_FSR_FWD_FWD_NOT_SUPPORTED = "Request.Validation.FSR.FWD.FWD.Not.Supported";
    String REQUEST_VALIDATION_FSR_BID_RATE_MISSING = "Request.Validation.FSR.BID.RATE.Missing";
    String REQUEST_VALIDATION_FSR_OFFER_RATE_MISSING = "Request.Validation.FSR.OFFER.RATE.Missing";
    String REQUEST_VALIDATION_FSR_RATE_MISSING = "Request.Validation.FSR.RATE.Missing";
    String REQUEST_VALIDATION_FSR_INVALID_SPOT_RATE = "Request.Validation.FSR.Invalid.Spot.Rate";
    String REQUEST_VALIDATION_FSR_BID_MORE_THEN_OFFER = "Request.Validation.FSR.BidSpotRate.MoreThen.OfferSpotRate";
    String REQUEST_VALIDATION_SSP_NOT_SUPPORTED = "Request.Validation.SSP.Not.Supported";
    String REQUEST_VALIDATION_ALLOCATION_INVALID_REQUEST = "Request.Validation.Not.Valid.Allocation.Request";
    String REQUEST_VALIDATION_SSP_CURRENCY_MISMATCH = "Request.Validation.SSP.Currency.Mismatch";
    /**
     * From here on most RequestValidationError. codes continue with a full sentence containing
     * spaces, slashes and commas; matching must use the exact text.
     */
    String REQUEST_VALIDATION_OUTRIGHT_FWD_POINTS_GREATER_THAN_PRICE = "RequestValidationError.Forward points cannot be greater than oe equal to All-in-price";
    String REQUEST_VALIDATION_OUTRIGHT_SPOT_RATE_IS_LESS_THAN_ZERO = "RequestValidationError.Spot rate is less than or equal to 0";
    String REQUEST_VALIDATION_OUTRIGHT_ONLY_SPOT_ALLOWED = "RequestValidationError.Invalid Tenor. Only Spot is allowed";
    String REQUEST_VALIDATION_OUTRIGHT_FIXING_TENOR_DATE_NOT_ALLOWED = "RequestValidationError.Fixing Tenor/Date is not allowed in Spot Orders";
    String REQUEST_VALIDATION_OUTRIGHT_PEGGED_NOT_ALLOWD = "RequestValidationError.Pegged Perameters are not supported for Outright Limit Order";
    String REQUEST_VALIDATION_OUTRIGHT_TWAP_NOT_ALLOWED = "RequestValidationError.TWAP is not supported for Outright Limit Order";
    String REQUEST_VALIDATION_OUTRIGHT_STRATEGY_NOT_ALLOWED = "RequestValidationError.Strategy Parameters are not supported for Outright Limit Order";
    String REQUEST_VALIDATION_OUTRIGHT_UNSUPPORTED_TIF = "RequestValidationError.Unsupported TIF for Outright Limit Order. Only GTC,GTD,GFS & DAY are supported";
    String REQUEST_VALIDATION_OUTRIGHT_LINKED_ORDER_NOT_ALLOWED = "RequestValidationError.Contingent/Linked  is not supported for Outright Limit Order";
    String REQUEST_VALIDATION_OUTRIGHT_INVALID_TRIANGULATION = "RequestValidationError.Incorrect Triangulation: spotRate/FwdPoints/Rate for outright Resting Order";
    String REQUEST_VALIDATION_OUTRIGHT_INVALID_FIXING_TENOR = "RequestValidationError.Invalid/Unparsable Fixing Tenor";
    String REQUEST_VALIDATION_OUTRIGHT_INVALID_FIXING_DATE = "RequestValidationError.Invalid/Unparsable Fixing Date";
    String REQUEST_VALIDATION_OUTRIGHT_INVALID_VALUE_DATE = "RequestValidationError.Invalid/Unparsable Value Date";
    String REQUEST_VALIDATION_OUTRIGHT_INVALID_TENOR = "RequestValidationError.Invalid/Unparsable Tenor";
    String REQUEST_VALIDATION_OUTRIGHT_INVALID_SPOT_PRICE = "RequestValidationError.Invalid/Unparsable Spot Price";
    String REQUEST_VALIDATION_OUTRIGHT_INVALID_FWD_PTS = "RequestValidationError.Invalid/Unparsable Forward Points";
    String REQUEST_VALIDATION_API_INVALID_ARGUMENT_VALUES = "RequestValidationError.Invalid values for request arguments";
    /**
     * A prime broker code, dotted like the Request.Validation keys but with its own
     * Request.PrimeBroker prefix.
     */
    String REQUEST_PRIMEBROKER_COVERTRADE_NOTSUPPORTED_BATCH = "Request.PrimeBroker.CoverTrade.NotSupported.Batch";

    /**
     * TRADE_TYPE_ESP holds ESP, the last segment of the ESP trade channels. JMS_PROP_QUOTE_GUID
     * holds GUID in upper case, unlike the other JMS property names.
     */
    String TRADE_TYPE = "TradeType";
    String TRADE_TYPE_ESP = "ESP";
    String JMS_PROP_QUOTE_GUID = "GUID";
    String JMS_PROP_LOG_RATE = "LogRate";
    /**
     * MARKET_RANGE equals MARKET_RANGE_SDK and CAP_Order_MarketRange; INIT_TRIGGER_RATE holds
     * InitialTriggerRate, which ends with the text of TRIGGER_RATE.
     */
    String MARKET_RANGE = "MarketRange";
    String INIT_TRIGGER_RATE = "InitialTriggerRate";
    String USER_LEGAL_AGREEMENT_STATUS = "UserLegalAgreementStatus";
    String USER_LEGAL_AGREEMENT_REFERENCE_NUMBER = "UserLegalAgreementReferenceNumber";
    String ORDER_SUBMITTED_NANOS = "ORDER_SUBMITTED_NANOS";
    String ORDER_MAX_SHOW_AMT_IN_BASE = "Order_Max_Show_Amt_in_Base";
    String ORDER_MIN_FILL_AMT_IN_BASE = "Order_Min_Fill_Amt_in_Base";
    /**
     * REPLACED_ORDERID holds Replaced_OrderId, a prefix of nothing, while REPLACED_BY_ORDERID
     * above holds Replaced_By_OrderId; both start with Replaced_.
     */
    String REPLACED_ORDERID = "Replaced_OrderId";
    /**
     * MANUAL_INTERVENTION, MANUAL_VERIFICATION and MANUAL_REJECTION share the MANUAL_ prefix.
     */
    String MANUAL_INTERVENTION = "MANUAL_INTERVENTION";
    String MANUAL_VERIFICATION = "MANUAL_VERIFICATION";
    String MANUAL_REJECTION = "MANUAL_REJECTION";
    String SUBSCRIPTION_SYS_USER = "subscriptionUserZZZ";
    String SUBSCRIPTION_ONHOLD = "SubscriptionOnHold";
    String SUBSCRIPTION_PARAM_REQUESTID = "requestId";
    String SUBSCRIPTION_PARAM_SELECTOR = "selector";
    String isPrimeBrokerCoverTradeEnabled = "isPrimeBrokerCoverTradeEnabled";
    String PrimeBrokerOrg = "PrimeBrokerOrg";
    String PrimeBrokerLe = "PrimeBrokerLe";
    String BID_ORDERS = "BidOrders";
    String OFFER_ORDERS = "OfferOrders";
    String ProviderName = "ProviderName";
    String NA = "N/A";
    String ACCEPTED_QUOTE_REFERENCE_PROPERTY = "acceptedQuote";
    /**
     * The stored text is isAuotSubscriptionRequest; whatever reads this flag must use that exact
     * value.
     */
    String IS_AUTO_SUBSCRIPTION_REQUEST = "isAuotSubscriptionRequest";
    String PROXY_SERVER_TYPE = "FXIProxyServer";
    /**
     * Order channels end in /Order, unlike the ESP channels; TRADER_CHANNEL_PREFIX is the first
     * segment of TRADER_OA_TRADE_CHANNEL.
     */
    String FIX_OA_TRADE_CHANNEL = "FIX/Order";
    String TRADER_OA_TRADE_CHANNEL = "Trader/Order";
    String TRADER_CHANNEL_PREFIX = "Trader";
    String SHOW_DEAL_DISABLED = "ShowDealDisabled";
    String IS_ORDER_PRICE_FROM_SDK = "isOrderPriceFromSDK";
    String NO_COVER_SDK = "NoCover";
    String PT_SPREADED_RATE_SDK = "PTSpreadedRate";
    String RFS_MISMATCH_SWAP_COMFIG = "rfsMismatchSwapConfig";
    /**
     * Order amount keys; ORDER_FILLED_AMT holds FilledAmount, which differs from FILLED_AMOUNT
     * above (RequestFilledAmount).
     */
    String ORDER_AMT = "OrderAmount";
    String ORDER_FILLED_AMT = "FilledAmount";
    String ORDER_UNFILLED_AMT = "UnFilledAmount";
    String ORDER_AVG_FILL_PRICE = "AvgFillPrice";
    String ORDER_AMT_CONVERSION_RATE = "OrderConversionRate";
    /**
     * EXECUTION_METHOD holds ExecInst, the same text as WF_PARAM_ExecutionInstruction further
     * down.
     */
    String EXECUTION_METHOD = "ExecInst";
    String EXECUTION_METHOD_FOK = "FOK";
    /**
     * Client execution codes; CLIENT_EXECUTION_SingleIOC holds IOC1, which starts with IOC, so
     * only equals separates it from CLIENT_EXECUTION_IOC.
     */
    String CLIENT_EXECUTION_FOK = "FOK";
    String CLIENT_EXECUTION_IOC = "IOC";
    String CLIENT_EXECUTION_SingleIOC = "IOC1";
    String CLIENT_EXECUTION_NOC = "FOK";
    String IS_CLIENT_CROSS_REQ_SENT = "isClientCrossRequestSent";
    String DO_NOTIFY_USER = "doNotifyUser";

    //Event time keys in display order; "CLIENT" marks times recorded on the client
    String[][]
            EVENT_TIMES = {{EVENT_TIME_RATE_EFFECTIVE, null},
                    {EVENT_TIME_DISP_ADAPTER_REC_RATE, null},
                    {EVENT_TIME_DISP_ADAPTER_SENT_RATE, null},
                    {EVENT_TIME_DISP_IS_REC_RATE, null},
                    {EVENT_TIME_QUOTE_CREATED, null},
                    {EVENT_TIME_DISP_IS_SENT_RATE, null},
                    {EVENT_TIME_RATE_AGGREGATED_BY_SERVER, null},
                    {EVENT_TIME_DISP_JMS_REC_RATE, null},
                    {EVENT_TIME_DISP_CLIENT_QUERIED_RATE, "CLIENT"},
                    {EVENT_TIME_DISP_JMS_SENT, null},
                    {EVENT_TIME_DISP_CLIENT_REC_RATE, "CLIENT"},
                    {EVENT_TIME_DISP_CLIENT_DISP_RATE, "CLIENT"},
                    {EVENT_TIME_DISP_CLIENT_ACC_USER, "CLIENT"},
                    {EVENT_TIME_DISP_CLIENT_SENT_ACC, "CLIENT"},
                    {EVENT_TIME_ORDER_RECIVED_BY_SERVER, null},
                    {EVENT_TIME_ORDER_MATCHED_BY_SERVER, null},
                    {EVENT_TIME_DISP_OA_REC_ACC, null},      //OA order
                    {EVENT_TIME_DISP_OA_SENT_ACC, null},
                    {EVENT_TIME_DISP_IS_REC_ACC, null},
                    {EVENT_TIME_DISP_IS_SENT_ACC, null},
                    {EVENT_TIME_DISP_ADAPTER_REC_ACC, null},
                    {EVENT_TIME_DISP_ACC_SENT_TO_PROVIDER, null},
                    {EVENT_TIME_DISP_REC_VERIFY_FROM_PROVIDER, null}, //provider verification
                    {EVENT_TIME_DISP_REC_REJ_FROM_PROVIDER, null},
                    {EVENT_TIME_DISP_ADAPTER_SENT_RESPONSE, null},
                    {EVENT_TIME_DISP_IS_REC_VERIFY, null},
                    {EVENT_TIME_DISP_IS_REC_REJ, null},
                    {EVENT_TIME_DISP_IS_SENT_VERIFY, null},
                    {EVENT_TIME_DISP_IS_SENT_REJ, null},
                    {EVENT_TIME_REJECTED_BY_INTEGRAL, null},
                    {EVENT_TIME_DEAL_PENDING, null}
            };


    //List of Parameters storing event times whose client offset will be subtracted from server offset
    String[] EVENT_TIME_SERVER_OFFSET_LIST = {EVENT_TIME_DISP_CLIENT_QUERIED_RATE,
            EVENT_TIME_DISP_JMS_SENT,
            EVENT_TIME_DISP_CLIENT_REC_RATE,
            EVENT_TIME_DISP_JMS_WAITTIME
    };

    /**
     * A lower camel case client flag key; the array below it is not a compile-time constant, so
     * reading it initializes the interface.
     */
    String CLIENT_PARAMETER_MIDMARK_ENABLED = "clientMidMarkEnabled";
    /**
     * Five keys in this order: the display wait-time name, then Attempts, CPUusage, MemoryUsage
     * and LastPollLatency, all in their full forms rather than the compact ones such as AT.
     */
    String[] CLIENT_PARAMETER_EVENT_TIMES = {EVENT_TIME_DISP_JMS_WAITTIME,
            ATTEMPTS, CPU_USAGE,
            MEMORY_USAGE, LAST_POLL_LATANCY};

    /**
     * User and acceptance keys; ACCEPTANCE_COUNTERPARTYA is a prefix of
     * ACCEPTANCE_COUNTERPARTYA_ID, so use equals.
     */
    String USER_ASSOCIATED_LEGAL_ENTITIES = "userAssociatedLegalEntities";
    String USER_DEFAULT_LEGAL_ENTITY = "userDefaultLegalEntity";
    String ACCEPTANCE_COUNTERPARTYA = "acceptanceCounterpartyA";
    String ACCEPTANCE_COUNTERPARTYA_ID = "acceptanceCounterpartyAID";

    /**
     * MarketRangeABS starts with MARKET_RANGE's text. MARKET_RANGE_QUOTED and LIMIT_PRICE_QUOTED
     * are two-letter codes, the latter equal to LP.
     */
    String MARKET_RANGE_ABS = "MarketRangeABS";
    String WF_PARAM_COVER_EXEC_METHOD = "CoverExecutionMethod";
    String MARKET_RANGE_QUOTED = "MR";
    String LIMIT_PRICE_QUOTED = "LP";
    String SETTLEMENT_INSTRUCTIONS = "stlmtInst";

    /**
     * An int compile-time constant paired by name with SETTLEMENT_INSTRUCTIONS; it is copied into
     * callers like the strings.
     */
    int SETTLEMENT_INSTRUCTIONS_MAX_LENGTH = 255;

    /**
     * Holds a dotted JNDI name, not a message key.
     */
    String TRADE_AUDIT_MESSAGE_JNDI_NAME = "QUEUE.ISENTITYSERVICEMDB";

    String GLOBAL_BROKER_PREFIX = "GlobalBroker";

    /**
     * Trader event codes; the trailing numbers run 1 to 24 in order, and the seven codes after
     * them carry no number.
     */
    String TRADER_EVENT_TIME_RATEEFFECTIVE = "RATEEFFECTIVE"; // 1
    String TRADER_EVENT_TIME_RATERECVDBYADPT = "RATERECVDBYADPT";    // 2
    String TRADER_EVENT_TIME_RATESENTBYADPT = "RATESENTBYADPT";    // 3
    String TRADER_EVENT_TIME_RATERECVDBYAPP = "RATERECVDBYAPP";    // 4
    String TRADER_EVENT_TIME_QUOTECREATEDBYAPP = "QUOTECREATEDBYAPP";    // 5
    String TRADER_EVENT_TIME_RATESENTBYAPP = "RATESENTBYAPP";    // 6
    String TRADER_EVENT_TIME_RATERECVDBYPRXY = "RATERECVDBYPRXY";    // 7
    String TRADER_EVENT_TIME_RATEQUERIEDBYUSER = "RATEQUERIEDBYUSER";    // 8
    String TRADER_EVENT_TIME_RATESENTBYPRXY = "RATESENTBYPRXY";    // 9
    String TRADER_EVENT_TIME_RATERECVDBYUSER = "RATERECVDBYUSER";    // 10
    String TRADER_EVENT_TIME_RATEDSPLYBYUSER = "RATEDSPLYBYUSER";    // 11
    String TRADER_EVENT_TIME_RATEACPTBYUSER = "RATEACPTBYUSER";    // 12
    String TRADER_EVENT_TIME_ACPTSENTBYUSER = "ACPTSENTBYUSER";    // 13
    String TRADER_EVENT_TIME_ACPTRECVDBYAPP = "ACPTRECVDBYAPP";    // 14
    String TRADER_EVENT_TIME_ACPTSENTBYAPP = "ACPTSENTBYAPP";    // 15
    String TRADER_EVENT_TIME_ACPTRECVDBYADPT = "ACPTRECVDBYADPT";    // 16
    String TRADER_EVENT_TIME_ACPTSENTBYADPT = "ACPTSENTBYADPT";    // 17
    String TRADER_EVENT_TIME_VRFYRECVDFRMPRVDR = "VRFYRECVDFRMPRVDR";    // 18
    String TRADER_EVENT_TIME_VRFYRECVDBYAPP = "VRFYRECVDBYAPP";    // 19
    String TRADER_EVENT_TIME_VRFYSENTBYAPP = "VRFYSENTBYAPP";    // 20
    String TRADER_EVENT_TIME_RJCTRECVDFRMPRVDR = "RJCTRECVDFRMPRVDR";    // 21
    String TRADER_EVENT_TIME_RJCTRECVDBYAPP = "RJCTRECVDBYAPP";    // 22
    String TRADER_EVENT_TIME_RJCTSENTBYAPP = "RJCTSENTBYAPP";    // 23
    String TRADER_EVENT_TIME_RATEAGGRTBYAPP = "RATEAGGRTBYAPP";    // 24
    String TRADER_EVENT_TIME_ORDRECVDBYAPP = "ORDRECVDBYAPP";
    String TRADER_EVENT_TIME_ORDMTCHDBYAPP = "ORDMTCHDBYAPP";
    String TRADER_EVENT_TIME_OAORDERRECEIVEDBYADAPTOR = "OAORDERRECEIVEDBYADAPTOR";
    String TRADER_EVENT_TIME_OAORDERPUBLISHEDBYADAPTOR = "OAORDERPUBLISHEDBYADAPTOR";
    String TRADER_EVENT_TIME_OAORDERMATCHEDBYADAPTOR = "OAORDERMATCHEDBYADAPTOR";
    String TRADER_EVENT_TIME_CNFRMBYUSER = "CNFRMBYUSER";
    String TRADER_EVENT_TIME_NXTRATERECVDBYAPP = "NXTRATERECVDBYAPP";

    /**
     * Spread and VWAP keys; the VWAP spread value keeps the spelling VWAPBidOffferSpread, which
     * readers must match exactly.
     */
    String WF_PARAM_USER_DEFINED_SPREAD = "UserDefinedSpread";

    String VWAP_PRICE = "VWAPPrice";
    String VWAP_BIDOFFER_SPREAD = "VWAPBidOffferSpread";

    String HIDDEN_PROVIDERS_PRICE = "HiddenProvidersPrice";

    /*--OCO Workflow ---*/
    String WF_PARAM_LINKED_ISORDERID = "LinkedISOrderId";
    /**
     * Linked order keys. WF_PARAM_LINKED_ISORDERID and WF_PARAM_LINKED_ORDERID both start with
     * Linked, and WF_PARAM_ExecutionInstruction equals EXECUTION_METHOD.
     */
    String WF_PARAM_LINKED_ORDERID = "LinkedOrderId";
    String WF_PARAM_CONTINGENCY_TYPE = "ContingencyType";
    String WF_PARAM_CONTINGENT_REQUEST_GROUPID = "CRGID";
    String WF_PARAM_PreferredProviders = "PreferredProviders";
    String WF_PARAM_ExecutionInstruction = "ExecInst";
    String WF_PARAM_MaxQty = "MaxQty";
    String WF_PARAM_STRATEGY_META_DATA = "StgyMetadata";
    String WF_PARAM_ORDER_META_DATA = "OrderMetadata";
    /**
     * Secondary price priority key with its three values SPP, SPS and SPT; CROSS_WITH_LP is the
     * String B, not the char B used further down.
     */
    String SECONDARY_PRICE_PRIORITY_KEY = "SecondaryPricePriority";
    String PROVIDER_PRIORITY = "SPP";
    String SIZE_PRIORITY = "SPS";
    String TIME_PRIORITY = "SPT";
    String CROSS_WITH_LP = "B";

    /**
     * Display, amount, price and minimum-fill error codes with the RequestValidationError. prefix;
     * the last one continues with a full sentence.
     */
    String REQUEST_VALIDATION_DISPLAY_AMOUNT = "RequestValidationError.InvalidDisplayAmount";
    String REQUEST_VALIDATION_INSUFFICIENT_ORDER_AMOUNT = "RequestValidationError.InsufficientOrderAmount";
    String REQUEST_VALIDATION_INVALID_ORDER_RATE = "RequestValidationError.InvalidPrice";
    String REQUEST_VALIDATION_INVALID_MIN_QTY = "RequestValidationError.Minimum fill amount is greater than the order size";

    String Key_ExpiryByScheduler = "ExpiryByScheduler";

    /**
     * Price-request amount keys sharing the PR_ prefix.
     */
    String PR_VERIFIED_AMT = "PR_VerifiedAmt";
    String PR_REJECTED_AMT = "PR_RejectedAmt";
    String PR_REQUESTED_AMT = "PR_RequestedAmt";

    /**
     * AT_RATE_TRIGGER is the one-letter String R; MSG_TOPIC_PENDING holds PENDING like the other
     * pending constants.
     */
    String AT_RATE_TRIGGER = "R";
    String MSG_TOPIC_PENDING = "PENDING";

    /*DirectFX TP Prefix*/
    String PB_TP_PREFIX = "PBTP.";

    String SkipPersistence = "SkipPersistence";

    /**
     * Doubles used as small thresholds. 0.001 has no exact binary form, so a computed amount meant
     * to equal it may land just above or below; comparisons against these values are
     * floating-point comparisons.
     */
    double MIN_AMOUNT = 0.001;
    double MIN_RATE = 1e-10d;
    /*  GPB related constants */
    String EXECUTION_RATE = "ER";
    /**
     * Execution rate keys as short codes. EXECUTION_FAR_SPOT_RATE holds FSR, which differs from
     * TRD_CLSF_FXFSR (FXFSR).
     */
    String EXECUTION_NEAR_SPOT_RATE = "NSR";
    String EXECUTION_NEAR_RATE = "NR";
    String EXECUTION_NEAR_FWD_POINTS = "NFP";
    String EXECUTION_FAR_SPOT_RATE = "FSR";
    String EXECUTION_FAR_RATE = "FR";
    String EXECUTION_FAR_FWD_POINTS = "FFP";

    /* Provider types ref */
    String PROVIDER_TYPE_BA = "BA";
    /**
     * Provider type codes and heartbeat keys. HB_DEST_PREFIX_OA ends with the text of
     * HB_DEST_PREFIX_BA, so an endsWith test on the latter also matches the former.
     */
    String PROVIDER_TYPE_OA = "OA";
    String PROVIDER_TYPE_DEF = "PA";
    String PROVIDER_TYPE_MULTIHOST = "MH";
    String PROVIDER_TYPE = "PROVIDERTYPE";
    String HB_DEST_PREFIX_KEY = "HB.DEST.PREFIX.KEY";
    String HB_DEST_PREFIX_OA = "OATOIS.MESSAGES";
    String HB_DEST_PREFIX_BA = "TOIS.MESSAGES";

    /*Channel constants for Chief Dealer order*/
    String
            CHIEFDEALER_MESSAGE = "CHIEFDEALER_MESSAGE";
    /**
     * Counter order minimum size and the term currency validation switch, each a single CamelCase
     * key.
     */
    String COUNTER_ORDER_MINIMUM_SIZE = "CounterOrderMinimumSize";

    String DO_TERM_CCY_VALIDATION = "ValidateTermCcy";

    //CAP order attribute constants
    String CAP_Order_TimeInForce = "OTIF";
    /**
     * CAP order attribute codes; CAP_Order_MarketRange holds MarketRange, the same text as
     * MARKET_RANGE.
     */
    String CAP_Order_OrdType = "ORDTYP";
    String CAP_Order_MinQty = "ORDMNQTY";
    String CAP_Order_ExpireTime = "EXPRTIM";
    String CAP_Order_MarketRange = "MarketRange";

    /**
     * Cover trade reference keys in lower camel case, plus two short codes for the limit price and
     * maker request indicator.
     */
    String COVER_TRADE_MKR_REF_IDS = "cvrTrdMkrIds";
    String COVERED_TRADE_TKR_REF_IDS = "coveredTrdTkrIds";
    String LIMIT_PRICE_BABA = "LimitPriceBABA";
    String OA_MAKER_TRADE_REQUEST_INDICATOR = "OAMTR";

    /**
     * LEGAL_AGREEMENT and the update topic, which shares UPDATE with MSG_EVENT_UPDATE.
     */
    String LEGAL_AGREEMENT = "LEGAL_AGREEMENT";
    String MSG_TOPIC_UPDATE = "UPDATE";
    String MAKER_ORDER_MARKET_SNAPSHOT = "MkrOrdSnpSht";
    String ALERT_FILTER_PARAM_NAME_PROVIDER = "PROVIDER";
    String ORIGINAL_TRADE_ID = "ORIGTRDID";
    String TRADE_DELAYED_VERIFICATION = "TRDVERDLYD";	/*flag marking a trade whose verification was delayed */

    /**
     * Short flag codes, each a fixed upper-case string.
     */
    String MAKER_NOTIFICATION_DISABLED = "TMFD";
    String PERSIST_ORIGINAL_TRADE = "PRSTORGNLTRD";

    String ADAPTOR_NOT_AVAILABLE = "ADAPTOR_NOT_AVAILABLE";


    /*
    *  Message Event Constants for Messaging Topics
    *  Names are self explanatory
    */


    MessageEvent
            MSG_EVT_PRICE = MessageFactory.newMessageEvent(MSG_EVENT_PRICE);
    /**
     * Built by MessageFactory at interface initialization, in textual order, each from the
     * MSG_EVENT_ string of the same suffix; a failure in any factory call fails the whole
     * interface's initialization.
     */
    MessageEvent MSG_EVT_DECLINE = MessageFactory.newMessageEvent(MSG_EVENT_DECLINE);
    MessageEvent MSG_EVT_REJECT = MessageFactory.newMessageEvent(MSG_EVENT_REJECT);
    MessageEvent MSG_EVT_EXPIRE = MessageFactory.newMessageEvent(MSG_EVENT_EXPIRE);
    MessageEvent
            MSG_EVT_LOCK = MessageFactory.newMessageEvent(MSG_EVENT_LOCK);
    MessageEvent MSG_EVT_MATCH = MessageFactory.newMessageEvent(MSG_EVENT_MATCH);
    MessageEvent MSG_EVT_UPDATEORDERREJECTED = MessageFactory.newMessageEvent(MSG_EVENT_UPDATEORDERREJECTED);
    MessageEvent MSG_EVT_UPDATEORDERVERIFIED = MessageFactory.newMessageEvent(MSG_EVENT_UPDATEORDERVERIFIED);
    MessageEvent MSG_EVT_WITHDRAW = MessageFactory.newMessageEvent(MSG_EVENT_WITHDRAW);
    MessageEvent MSG_EVT_WITHDRAWALL = MessageFactory.newMessageEvent(MSG_EVENT_WITHDRAWALL);
    MessageEvent MSG_EVT_EXECUTE = MessageFactory.newMessageEvent(MSG_EVENT_EXECUTE);
    MessageEvent MSG_EVT_COMPLETED = MessageFactory.newMessageEvent(MSG_EVENT_COMPLETED);
    MessageEvent MSG_EVT_CREATE = MessageFactory.newMessageEvent(MSG_EVENT_CREATE);
    MessageEvent MSG_EVT_ACCEPT = MessageFactory.newMessageEvent(MSG_EVENT_ACCEPT);
    MessageEvent MSG_EVT_LOGOUT = MessageFactory.newMessageEvent(MSG_EVENT_LOGOUT);
    MessageEvent MSG_EVT_LOGIN = MessageFactory.newMessageEvent(MSG_EVENT_LOGIN);
    MessageEvent MSG_EVT_STATUS = MessageFactory.newMessageEvent(MSG_EVENT_STATUS);
    MessageEvent MSG_EVT_DETAILS_DOWNLOAD = MessageFactory.newMessageEvent(MSG_EVENT_DETAILS_DOWNLOAD);
    MessageEvent MSG_EVT_ALERT = MessageFactory.newMessageEvent(MSG_EVENT_ALERT);
    MessageEvent MSG_EVT_PENDING = MessageFactory.newMessageEvent(MSG_EVENT_PENDING);
    MessageEvent MSG_EVT_UPLOAD = MessageFactory.newMessageEvent(MSG_EVENT_UPLOAD);
    MessageEvent MSG_EVT_SYSALERT = MessageFactory.newMessageEvent(MSG_EVENT_SYSALERT);
    MessageEvent MSG_EVT_TRADE_CONFIRMED = MessageFactory.newMessageEvent(MSG_EVENT_TRADE_CONFIRMED);
    MessageEvent MSG_EVT_UPDATE_LE = MessageFactory.newMessageEvent(MSG_EVENT_UPDATE_LE);
    MessageEvent MSG_EVT_SUSPEND = MessageFactory.newMessageEvent(MSG_EVENT_SUSPEND);
    MessageEvent MSG_EVT_RESUME = MessageFactory.newMessageEvent(MSG_EVENT_RESUME);
    MessageEvent MSG_EVT_TRADE_AMOUNTS = MessageFactory.newMessageEvent(MSG_EVENT_TRADE_AMOUNTS);
    MessageEvent MSG_EVT_CANCEL = MessageFactory.newMessageEvent(MSG_EVENT_CANCEL);
    MessageEvent MSG_EVT_AMEND = MessageFactory.newMessageEvent(MSG_EVENT_AMEND);
    MessageEvent
            MSG_EVT_RELOAD = MessageFactory.newMessageEvent(MSG_EVENT_RELOAD);
    MessageEvent MSG_EVT_VALIDATE = MessageFactory.newMessageEvent(MSG_EVENT_VALIDATE);
    MessageEvent MSG_EVT_ORDER_TIMEOUT = MessageFactory.newMessageEvent(MSG_EVENT_ORDER_TIMEOUT);
    MessageEvent MSG_EVT_DONT_KNOW_TRADE = MessageFactory.newMessageEvent(MSG_EVENT_DONT_KNOW_TRADE);
    MessageEvent MSG_EVT_VALIDATE_ORDER_TIMEOUT = MessageFactory.newMessageEvent(MSG_EVENT_VALIDATE_ORDER_TIMEOUT);
    MessageEvent MSG_EVT_VALIDATE_DONT_KNOW_TRADE = MessageFactory.newMessageEvent(MSG_EVENT_VALIDATE_DONT_KNOW_TRADE);
    MessageEvent MSG_EVT_VALIDATE_EXECUTION_REPORT = MessageFactory.newMessageEvent(MSG_EVENT_VALIDATE_EXECUTION_REPORT);
    MessageEvent MSG_EVT_LOG = MessageFactory.newMessageEvent(MSG_EVENT_LOG);
    MessageEvent MSG_EVT_SOFTWARE = MessageFactory.newMessageEvent(MSG_EVENT_SOFTWARE);
    MessageEvent MSG_EVT_USER_PREFERENCE_UPDATE = MessageFactory.newMessageEvent(MSG_EVENT_USER_PREFERENCE_UPDATE);
    MessageEvent MSG_EVT_OPEN = MessageFactory.newMessageEvent(MSG_EVENT_OPEN);
    MessageEvent MSG_EVT_UPDATE = MessageFactory.newMessageEvent(MSG_EVENT_UPDATE);
    /**
     * Built from EVENT_ORDER_FILLED (ORDER_FILLED) rather than from a MSG_EVENT_ string, and
     * MSG_EVT_QUERY_BULLETIN_BOARD from the hyphenated bulletin-board query name.
     */
    MessageEvent MSG_EVT_ORDER_FILLED = MessageFactory.newMessageEvent(EVENT_ORDER_FILLED);
    MessageEvent MSG_EVT_QUERY_BULLETIN_BOARD = MessageFactory.newMessageEvent(MSG_EVENT_BULLETIN_BORAD_QUERY);

    /**
     * EXCLUSION_LIST is a suffix of EXCLUSION_LIST_TO_BA's value only after ToBA is removed; the
     * two keys are distinct under equals.
     */
    String EXCLUSION_LIST_TO_BA = "ExclusionListToBA";
    String EXCLUSION_LIST = "ExclusionList";

    /**
     * Separator chars; COVER_TRADE_ID_SEPARATOR and HYPHEN further down are both the hyphen
     * character, so a string split on either gives the same parts.
     */
    char EXCLUDED_PROVIDERS_SEPARATOR = '#';
    char COVER_TRADE_ID_SEPARATOR = '-';
    String RELOAD_AS_INACTIVE = "ReloadAsInactive";
    String SPREADS = "SPREADS";
    String CANCELLED_BY_USER_KEY="CancelledBy";

    /**
     * Open order response type key and values; RESPONSE_TYPE_RAW_COLLECTION and the query flag are
     * short lower camel case codes.
     */
    String OPEN_ORDER_RESPONSE_TYPE = "ResType";
    String OPEN_ORDER_MASS_ST_TYPE = "OpenOrderMassStReq";
    String RESPONSE_TYPE_RAW_COLLECTION = "rawCol";
    String OPEN_ORDER_QUERY_PARAM_INCL_ALL_ORDERS = "inclAllOrds";


    /**
     * Spread model values; CUST_AND_SD starts with CUST_, so only equals separates it from
     * CUST_ONLY.
     */
    String OBO_WORKFLOW_SPREAD_MODEL_SD_ONLY = "SD_ONLY";
    String OBO_WORKFLOW_SPREAD_MODEL_CUST_ONLY = "CUST_ONLY";
    String OBO_WORKFLOW_SPREAD_MODEL_CUST_AND_SD = "CUST_AND_SD";


    /**
     * A single switch key for turning order amount validations off.
     */
    String DISABLE_ORDER_AMOUNT_VALIDATIONS = "ORDER_AMT_VAL_DISABLED";

    /**************************************************************************************************************************/
    /*                                                   ESP - FI LP SDP Workflow                                             */
    /*                    ESP-SD-LP-FI-LP       - Pipe trade between two Legal Entities of SD LP and FI LP                    */
    /*                    ESP-SD-LP-FI-PB       - Pipe trade between a Legal Entity of LP in SD Org and PB of FI LP           */
    /*                    ESP-SD-PB-FI-LP       - Pipe trade between Prime Broker of LP and Legal Entity of FI LP            */
    /*                    ESP-SD-PB-FI-PB       - Pipe trade between Prime Broker of LP and Prime Broker of FI LP            */
    /*                    RFS-SD-PB-FI-PB		 - Pipe trade between Prime Broker of LP and Prime Broker of FI LP            */
    /*                    RFS-SD-LP-FI-LP  		 - Pipe trade between two Legal Entities of SD LP and FI LP                   */
    /**************************************************************************************************************************/

    // ESP Workflow
    String WFCODE_ESP_FI_LP = "WFCODE_ESP_FI_LP";
    /**
     * ESP workflow codes hold the same text as their field names; WFCODE_ESP_FI_LP is not a prefix
     * of the others, because they continue with SD or PB before FI.
     */
    String WFCODE_ESP_FI_PB_LP = "WFCODE_ESP_FI_PB_LP";
    String WFCODE_ESP_SD_LP_FI_LP = "WFCODE_ESP_SD_LP_FI_LP";
    String WFCODE_ESP_SD_LP_FI_PB_LP = "WFCODE_ESP_SD_LP_FI_PB_LP";
    String WFCODE_ESP_SD_PB_LP_FI_LP = "WFCODE_ESP_SD_PB_LP_FI_LP";
    String WFCODE_ESP_SD_PB_LP_FI_PB_LP = "WFCODE_ESP_SD_PB_LP_FI_PB_LP";

    // RFS Workflow
    String WFCODE_RFS_SD_PB_LP_FI_PB_LP = "WFCODE_RFS_SD_PB_LP_FI_PB_LP";
    String WFCODE_RFS_SD_LP_FI_LP = "WFCODE_RFS_SD_LP_FI_LP";
    String WFCODE_RFS_FI_PB_LP = "WFCODE_RFS_FI_PB_LP";
    /**
     * RFS workflow codes also repeat their field names, while WFCODE_INVALID holds just INVALID.
     */
    String WFCODE_RFS_FI_LP = "WFCODE_RFS_FI_LP";

    // INVALID Workflow
    String  WFCODE_INVALID = "INVALID";


    /**
     * Spread parameter keys; WF_MSG_PARAM_FAR_FORWARD_SPREAD holds farLegForwardSpread rather than
     * a name built from the field.
     */
    String WF_MSG_PARAM_EXTERNAL_SPREAD = "externalSpread";
    String WF_MSG_PARAM_SPOT_SPREAD = "spotSpread";
    String WF_MSG_PARAM_FORWARD_SPREAD = "forwardSpread";
    String WF_MSG_PARAM_FAR_FORWARD_SPREAD = "farLegForwardSpread";

    String PB_RATE = "pbRate";

    // TWAP constants

    String EXECINST_STRATEGY_ORDER = "ST";
    /**
     * TWAP time pattern: eight date digits, a hyphen, then hours, minutes and seconds with colons
     * and no milliseconds, unlike DATE_TIME_FORMAT, which has a space and milliseconds.
     */
    String TWAP_TIME_FORMAT = "yyyyMMdd-HH:mm:ss";
    /**
     * TWAP parameter codes all start with TWAP; several are prefixes of others (TWAPSTDly of
     * TWAPSTDlyMls, TWAPSI of TWAPSIMls), so lookups must match exactly.
     */
    String TWAP_STARTTIME_ABSOLUTE = "TWAPSTABS";
    String TWAP_STARTTIME_DELAY = "TWAPSTDly";
    String TWAP_ENDTIME = "TWAPET";
    String TWAP_STARTTIME_DELAY_MILLIS = "TWAPSTDlyMls";
    String TWAP_ENDTIME_DELAY_MILLIS = "TWAPETDlyMls";
    String TWAP_ENDTIME_ABSOLUTE = "TWAPETABS";
    String TWAP_SLICEINERVAL = "TWAPSI";
    String TWAP_SLICEINERVAL_MILLIS = "TWAPSIMls";
    String TWAP_MINSLICEINERVAL_MILLIS = "TWAPMSIMls";
    String TWAP_SLICEINERVAL_RANGE_FUCTION = "TWAPSIRF";
    String TWAP_SLICESIZE = "TWAPSS";
    String TWAP_SLICESIZE_RANGE_FUCTION = "TWAPSSRF";
    String TWAP_SLICEREGSIZE = "TWAPSRS";
    String TWAP_SLICETOBPERCENT = "TWAPTOBP";
    String TWAP_ACTIONORDEREXPIRY = "TWAPAOE";
    String TWAP_PASSIVETIME = "TWAPPT";
    String TWAP_STRATEGYNAME = "TWAPSTN";
    String TWAP_FOK_SLICE = "TWAPSFOK";
    String TWAP_TOB_RANGE = "TWAPTOBRange";

    /**
     * Peg parameter codes; PGO is a prefix of PGOI, PGOII and PGOIRF, so these too need exact
     * matching.
     */
    String PEGTYPE = "PGT";
    String PEGOFFSET = "PGO";
    String PEGOFFSETINCR = "PGOI";
    String PEGOFFSETINCRINTRVL = "PGOII";
    String PEGOFFSETINCRRNDFLG = "PGOIRF";
    /**
     * Distinct int codes 1 and 2, compared with ==; as compile-time constants they are copied into
     * callers.
     */
    int TWAP_ACTIONORDEREXPIRY_FillAtMarket = 1;
    int TWAP_ACTIONORDEREXPIRY_CancelOrder = 2;
    /**
     * Upper-case keys for trade and risk details, each equal to its field name.
     */
    String DUMMY_TRADE_ID = "DUMMY_TRADE_ID";
    String RISK_AMOUNT = "RISK_AMOUNT";
    String ACCEPTED_RATE = "ACCEPTED_RATE";
    String PROVIDER_TRADE_ID = "PROVIDER_TRADE_ID";

    /**
     * Peg rate and suspension keys.
     */
    String WF_PARAM_CUR_PEG_RATE = "curPegRate";
    String STRATEGY_EXECUTION_SUSPENDED_FLAG = "STRGYEXECSPND";

    /**
     * New-value parameters for an order change; WF_PARAM_ORIGINAL_ORDER_AMOUNT and
     * WF_PARAM_ORIGINAL_ORDER_RATE further down hold the values before the change.
     */
    String WF_PARAM_NEW_ORDER_AMOUNT = "newOrderAmount";
    String WF_PARAM_NEW_ORDER_RATE = "newOrderRate";
    String WF_PARAM_NEW_TRIGGER_RATE = "newTriggerRate";
    String WF_PARAM_RESET_MAX_SHOW = "resetMaxShow";

    String RH = "RH";
    String NRH = "NRH";
    String NRH2 = "NRH2";
    String API = "API";
    /**
     * FXI_API_SESSION is an upper-case session code, separate from the two-letter and three-letter
     * codes above it.
     */
    String FXI_API_SESSION = "FXI_API_SESSION";

    String WF_PARAM_ORIGINAL_ORDER_AMOUNT = "OrigOrderAmount";
    String WF_PARAM_ORIGINAL_ORDER_RATE = "OrigOrderRate";
    String WF_PARAM_ORDER_STATE = "OrderState";
    /**
     * CREDIT_FAILURE_ERROR_DESCRIPTION spans two lines but is one literal key.
     */
    String
            CREDIT_FAILURE_ERROR_DESCRIPTION = "CreditFailure_ErrorDescription";
    /**
     * Lower camel case trade detail keys. USI is a prefix of USIFar, so use equals; IS_SEF holds
     * just SEF.
     */
    String FIXING_DATE = "fixingDate";
    String FIXING_TENOR = "fixingTenor";
    String AMOUNT = "amount";
    String DEALTCCY = "dealtccy";
    String DISPLAY_LIMIT = "DisplayLimit";
    String MASKED_LP = "maskedLP";
    String UPI = "UPI";
    String CPTY_A_LEI = "cptyALEI";
    String CPTY_B_LEI = "cptyBLEI";
    String USIFar = "USIFar";
    String USI = "USI";
    String IS_SEF = "SEF";
    String COVERED_TRADE_DESC = "COVERED_TRADE_DESCRIPTOR";
    String ORIGINATING_TRADE_DESC = "ORIGINATING_TRADE_DESCRIPTOR";

    /**
     * Logout actions: each value names what a logout cancels or ends.
     */
    String LOGOUT_ACTION_CANCEL_SUBSCRIPTIONS_ONLY = "cnclSubsOnly";
    String LOGOUT_ACTION_CANCEL_ORDERS_ONLY = "cnclOrdsOnly";
    String LOGOUT_ACTION_LOGOUT_SESSION = "logoutSession";

    String NOTIFY_FI_CD = "notifyFICD";

    /**
     * Portfolio workflow parameters; WF_PARAM_PORTFOLIOID holds portfolioId, and
     * WF_PARAM_EXT_PORTFOLIOID prefixes ext to it.
     */
    String MATRIX_TYPE = "matrix";
    String MESSAGEHANDLER = "messageHandler";
    String WF_PARAM_PORTFOLIOID = "portfolioId";
    String WF_PARAM_EXT_PORTFOLIOID = "extPortfolioId";
    String WF_PARAM_QUOTEID = "quoteId";
    String WF_PARAM_REJECT_REASON = "rejectReason";
    String WF_PARAM_REJECT_EVENT = "rejectEvent";

    /**
     * LAST_ORDER_AMOUNT is a short code, EVENT_SEQ_ID and AVAILABLE_AMOUNT are CamelCase keys, and
     * the links error uses the RequestValidationError. prefix.
     */
    String LAST_ORDER_AMOUNT = "LstOrdAmt";
    String EVENT_SEQ_ID = "EventSeqId";
    String AVAILABLE_AMOUNT = "AvailableAmount";
    String REQUEST_VALIDATION_INCORRECT_LINKS = "RequestValidationError.Incorrect.Links";


    /**
     * REQUEST_VALIDATION_FAILURE is dotted with its own RequestValidationFailure prefix; the
     * directed graph key is lower camel case.
     */
    String REQUEST_VALIDATION_FAILURE = "RequestValidationFailure.Grid.Api";
    String REQUEST_PROPERTY_DIRECTED_GRAPH = "directedGraph";

    /**
     * USER_NAME_PARAM holds userName, the same text as AUDIT_USER_NAME, so both address one entry.
     */
    String USER_NAME_PARAM = "userName";
    String USER_NAMESPACE_PARAM = "userNamespace";
    String AMEND_USER_PARAM = "amendUser";
    String SEND_RISK_NOTIFICATION_PARAM = "sendRiskNotification";
    String API_SOURCE_PARAM = "fromApi";
    String CANCEL_TRADE_PERMISSION = "CancelTradePermission";

    /**
     * Plain error texts meant to be shown, not looked up.
     */
    String ERROR_INSUFFICIENT_PERMISSION = "User does not have permissions";

    String ERROR_INVALID_PARAMETERS = "Invalid Parameters";

    /**
     * Portfolio validation codes share the Portfolio.Validation. prefix; two of them go on with
     * Org., so a prefix test on that longer string selects only those.
     */
    String PORTFOLIO_VALIDATION_TRADE_LEGS_MISSING = "Portfolio.Validation.Trade.Legs.Missing";
    String PORTFOLIO_VALIDATION_NETTING_TRADE_REQUEST_MISSING = "Portfolio.Validation.Netting.Trade.Request.Missing";
    String PORTFOLIO_VALIDATION_BATCH_TRADE_NOT_CONFIGURED = "Portfolio.Validation.Batch.Trade.Not.Configured";
    String PORTFOLIO_VALIDATION_ORG_PRE_TRADE_ALLOCATION_NOT_ENABLED = "Portfolio.Validation.Org.Not.Enabled.PreTrade.Allocation";
    String PORTFOLIO_VALIDATION_NOT_SAME_DEALT_CURRENCY = "Portfolio.Validation.Not.Same.Dealt.Currency";
    String PORTFOLIO_VALIDATION_NOT_SAME_CURRENCY_PAIR = "Portfolio.Validation.Org.Not.Same.Currency.Pair";
    String PORTFOLIO_VALIDATION_DEALT_CURRENCY_NOT_PARTOF_CURRENCY_PAIR = "Portfolio.Validation.Dealt.Currency.Not.PartOf.Currency.Pair";
    String PORTFOLIO_VALIDATION_SWAP_SAME_VALUE_DATES = "Portfolio.Validation.Swap.Same.ValueDates";
    String PORTFOLIO_VALIDATION_OBSOLETE_VALUE_DATE = "Portfolio.Validation.ValueDate.Older.Than.TradeDate";
    String PORTFOLIO_VALIDATION_INVALID_LEGAL_ENTITY = "Portfolio.Validation.Invalid.Legal.Entity";
    String PORTFOLIO_VALIDATION_TRADINGRELATIONSHIP_NOCOUNTERPARTYBORG = "Portfolio.Validation.TradingRelationship.DoesnotExist";
    String PORTFOLIO_VALIDATION_TRADINGRELATIONSHIP_SDR_UNAVAILABLE = "Portfolio.Validation.TradingRelationship.SDRUnavailable";

    /**
     * User states as capitalised words; the login rejection text below uses a {0} placeholder in
     * the java.text.MessageFormat style, which a formatted user name replaces.
     */
    String USER_STATE_APPROVED = "Approved";
    String USER_STATE_MODIFIED = "Modified";
    String USER_STATE_DRAFT = "Draft";
    String LOGIN_REJECTION_REASON_USER_DRAFT_ALLOWED = "User {0} is in Draft state not allowed";

    String CLEARING_HOUSE_CME = "CME";
    String SDR_DTCC = "DTCC";
    /**
     * Clearing house validation codes in the Request.Validation family; the ones split over lines
     * are still single literals.
     */
    String REQUEST_VALIDATION_CLERAING_HOUSE_CME_UNAVAILABLE = "Request.Validation.ClearingHouse.CME.Unavailable";
    String REQUEST_VALIDATION_CLERAING_HOUSE_CME_ACCOUNT_SOURCE_INVALID =
          "Request.Validation.ClearingHouse.CME.Account.Or.Source.Invalid";

    String
          REQUEST_VALIDATION_CM_ID_INVALID =
          "Request.Validation.ClearingMember.Identification.Invalid";
    /**
     * Key_isCancelByWorkflow holds isCancelByWorkflow, a lower camel case flag name.
     */
    String
          Key_isCancelByWorkflow =
          "isCancelByWorkflow";
    /**
     * COVERED_NET_TRADE_ID and INVOKE_CANCEL_ON_RELOAD are CamelCase keys.
     */
    String COVERED_NET_TRADE_ID = "CoveredNetTradeId";
    String INVOKE_CANCEL_ON_RELOAD = "InvokeCancelOnReload";

    /**
     * The hyphen char, equal to COVER_TRADE_ID_SEPARATOR.
     */
    char HYPHEN = '-';

    /**
     * Short keys; KEY_CD_LP_INDEX and KEY_CD_FI_INDEX are three-letter codes.
     */
    String FMA_LP_ID = "FMA";
    String KEY_CD_MESSAGE_TYPE = "mType";
    String KEY_CD_FI_INDEX = "fii";
    String KEY_CD_LP_INDEX= "lpi";

    /**
     * Currency pair group name and GUID keys.
     */
    String CURRENCYPAIRGROUP_KEY="ccyPairGrpName";
    String CURRENCYPAIRGROUP_GUID="ccyPairGrpGUID";

 
    /**
     * Next-quote markers as Strings: V, AR, N and AS. AR and AS share the letter A, so only equals
     * tells them apart.
     */
    String NEXT_QUOTE_RECEIVED_AT_VERIFY = "V";
    String NEXT_QUOTE_RECEIVED_AT_ACCPET_RECVD = "AR";
    String NEXT_QUOTE_NOT_RECVD = "N";
    String NEXT_QUOTE_RECEIVED_AT_ACCPET_SENT = "AS";
    /**
     * Comparison markers as chars, compared with ==; the char B here never equals the String B
     * held by CROSS_WITH_LP.
     */
    char NEXT_QUOTE_BETTER_COMPARED_TOPREV = 'B';
    char NEXT_QUOTE_WORST_COMPARED_TOPREV = 'W';
    char NEXT_QUOTE_SAME_COMPARED_TOPREV = 'S';



}
