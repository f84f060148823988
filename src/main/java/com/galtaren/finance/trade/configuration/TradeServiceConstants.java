package com.galtaren.finance.trade.configuration;

import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;

import java.text.SimpleDateFormat;

public class TradeServiceConstants {

	// Fetch Remote Functor for Traders Trade Positions
	public static final String POSITION_SERVICE_REMOTE_FUNCTOR_GUID = "GUID";
	/**
	 * These keys name the properties used to look up the remote functor for positions.
	 */
	public static final String POSITION_SERVICE_REMOTE_FUNCTOR_OBJECT_ID = "objectID";

	// Holds the Trade id for the subscription cache
	public static final String TRANSACTION_ID = "tid";
	// Holds the Counterparty ID for the subscription cache
	public static final String CPTY_COLUMN = "cpty";
	// Holds the Counterparty Account for the subscription cache
	public static final String CPTY_ACC_COLUMN = "cptyAcc";
	// Holds the CCY Pair for the subscription cache
	public static final String CCY_PAIR_COLUMN = "CP";
	// Holds the Value Date for the subscription cache
	public static final String VALUE_DATE_COLUMN = "vd";
	// Holds the Balance base bought amount for the subscription cache
	public static final String BASE_BUY_AMT_COLUMN = "bba";
	// Holds the Balance Term Sell amount for the subscription cache
	public static final String TERM_SELL_AMT_COLUMN = "tsa";
	// Holds the Balance Base Sell amount for the subscription cache
	public static final String BASE_SELL_AMT_COLUMN = "bsa";
	// Holds the Balance Term Bought amount for the subscription cache
	public static final String TERM_BUY_AMT_COLUMN = "tba";
	// Holds the Average Bought rate for the subscription cache
	public static final String AVG_BUY_RATE_COLUMN = "abr";
	// Holds the Average Sell Rate for the subscription cache
	public static final String AVG_SELL_RATE_COLUMN = "asr";
	// Holds the Net Open position for the base currency for the subscription
	// cache
	public static final String NET_OPEN_POS_BASE_COLUMN = "nopb";
	// Holds the Net Open position for the term currency for the subscription
	// cache
	public static final String NET_OPEN_POS_TERM_COLUMN = "nopt";
	// Holds the Position Rate for the subscription cache
	public static final String POS_RATE_COLUMN = "pr";
	// Holds the P&L for the subscription cache
	public static final String P_AND_L_COLUMN = "pal";

	// Holds the Market Ave rate for the bids
	public static final String AVG_MRKT_BUY_RATE = "ambr";
	// Holds the Market Ave rate for the offers
	public static final String AVG_MRKT_SELL_RATE = "amsr";
	// Holds the Market Position Rate
	public static final String MRKT_POS_RATE = "mpr";
	// Holds the Final Market P&L
	public static final String MARKET_P_AND_L_COLUMN = "mpl";

	// Holds the Session User for selective subscription filtering in the
	// transaction manager facade
	public static final String ORIGINAL_SESSION_USER = "sessionUser";

	// Trade Transaction Lite Server Names space
	public static final String DONE_TRADES_EXEC_DATE = "DoneTradesByExecDate";

	/**
	 * The pattern uses HH, which is the 24-hour clock, so 14:05 formats as "2024-01-02 14:05:00"
	 * rather than a 2 PM form. No time zone is given, so the formatter uses the JVM default zone.
	 */
	public static final String DONE_TRADES_EXEC_DATE_DATE_TIME_FORMAT_STR = "yyyy-MM-dd HH:mm:ss";
	/**
	 * SimpleDateFormat is not thread-safe, and this one instance is shared by every caller through
	 * a public static field. Concurrent format or parse calls on it can corrupt its internal
	 * calendar state. Callers on different threads must synchronize on it or build their own
	 * formatter from the pattern string above.
	 */
	public static final SimpleDateFormat DONE_TRADES_EXEC_DATE_DATE_TIME_FORMAT = new SimpleDateFormat(
			DONE_TRADES_EXEC_DATE_DATE_TIME_FORMAT_STR);

	// Download Message properties below
	public static final String USER_KEY = "user";

	public static final String STYLESHEET_KEY = "stylesheet";

	public static final String DOWNLOAD_DESTINATION_KEY = "destination";

	public static final String ERROR_HANDLER = "errorHandler";

	/**
	 * These download message keys all share the "com_galtaren_message_" prefix and end in the name
	 * of the field they carry.
	 */
	public static final String DOWNLOAD_MESSAGE_EVENT = "com_galtaren_message_event";
	public static final String DOWNLOAD_MESSAGE_TOPIC = "com_galtaren_message_topic";
	public static final String DOWNLOAD_MESSAGE_ID = "com_galtaren_message_messageId";
	public static final String DOWNLOAD_MESSAGE_GUID = "com_galtaren_message_guid";

	public static final String DOWNLOAD_MESSAGE_TO = "com_galtaren_message_to_shortName";
	public static final String DOWNLOAD_MESSAGE_CHANNEL = "com_galtaren_message_trade_channel";

	public static final String DOWNLOAD_FORMAT_KEY = "downloadFormat";

	public static final String DOWNLOAD_SERVER_IPADDRESS = "serverIPAddress";

	public static final String FinXML51v25_FORMAT = "FinXML51v25";
	public static final String FinXML51v25_FORMAT_DISPLAY = "FinXML - Internal";

	public static final String FinXML51v21_FORMAT = "FinXML51v21";

	public static final String KONDOR_V20_FORMAT = "Kondor+V20";

	public static final String FINXML51V20_COMPLEX_NEW = "FinXML51v20_Complex_New";

	public static final String FINXML51_SIMPLE_OLD = "FinXML51_Simple_Old";
	/**
	 * Each internal format key is paired with the name shown to users for it. The display name can
	 * reuse the key of a different format: FINXML51_COMPLEX_OLD_DISPLAY is "FinXML51", which is
	 * the same string as FINXML51. Compare against the key constant, not the display constant, so
	 * the two cannot be confused.
	 */
	public static final String FINXML51_SIMPLE_OLD_DISPLAY = "FXI";
	public static final String FINXML51_SIMPLE_NEW_DISPLAY = "FXI_New";

	public static final String FINXML51_SIMPLE_NEW = "FinXML51_Simple_New";

	public static final String FPML30 = "FpML30";

	public static final String FPML53_FORMAT = "FpML53";

	public static final String FINXML51 = "FinXML51";

	public static final String FINXML51_COMPLEX_OLD = "FinXML51_Complex_Old";
	/**
	 * This display value is the same string as FINXML51, so it cannot tell the two formats apart
	 * by itself.
	 */
	public static final String FINXML51_COMPLEX_OLD_DISPLAY = "FinXML51";

	public static final String FINXML51V20 = "FinXML51v20";

	public static final String KONDOR_FORMAT = "Kondor+";

	public static final String FIX_FORMAT = "FIX";
	public static final String FIX_FORMAT_DISPLAY = "FIX4.3";

	public static final String TOF_FORMAT = "TOF";
	public static final String FIXXML50_FORMAT = "FIXML 5.0";

	public static final String MSG_BUILDER_FINXML51V20_COMPLEX_NEW = "downloadMessageBuilder_FinXML51v20_Complex_New";
	public static final String MSG_BUILDER_FIX = "TradeDownloadMessageBuilder_FIX";

	public static final String DEFAULT_DOWNLOAD_DESTINATION_PROPERTY = "downloadDestination";

	public static final String FinXMLV21_LEROLE_KEY = "LegalEntityRole";

	public static final String COUNTERPARTY_KEY = "counterparty";

	public static final String ORGANIZATION_KEY = "organization";
	public static final String RESEND_ORGANIZATION_TO_KEY = "organizationTo";

	/**
	 * The following topic is used for handling downloading events
	 */
	public static final String TOPIC_TRADE = "TRADE";

	/**
	 * The following param is used for overwriting the originating counterparty
	 * with another value.
	 */
	public static final String ORIGINATING_COUNTERPARTY_PARAM = "originatingCounterparty";

	/**
	 * The following param is used for overwriting the user with another value.
	 */
	public static final String ORIGINATING_USER_PARAM = "originatingUser";

	/**
	 * The following param defines the LE that has been covered by the selected
	 * trade
	 */
	public static final String COVERED_TRADE_LE = "coveredTradeLE";

	/**
	 * The following param defines the LE user (trader/admin) that has created
	 * the trade.
	 */
	public static final String COVERED_TRADE_USER = "coveredTradeUser";

	/**
	 * This is the parameter key that carries the trade classification in download requests.
	 */
	public static final String TRADE_CLASSIFICATION_PARAM = "tradeClassification";

	public static final String FIX_TRADE_REQUEST_ID = "TradeRequestID";

	public static final String AUTO_DOWNLOAD = "Automatic";

	public static final String PRIME_WORKFLOW_EXECUTED = "PrimeWorkflowExecuted";

	/**
	 * The prefix and suffix below frame an organisation name to form a property key. For an
	 * organisation named X the key is "IDC.LP.X.Masked.Name".
	 */
	public static final String MASKED_ORG_PROPERTY_PREFIX = "IDC.LP.";
	public static final String MASKED_ORG_PROPERTY_SUFFIX = ".Masked.Name";

	// Constants for the download message bean

	public static final String mapping = "TradeDownload";

	/**
	 * When the download request comes from the UI, they should be packaged in
	 * the request object and put into this key.
	 */
	public static final String REQUEST_ENTITY_PROPERTY_KEY = "request";

	/**
	 * This is a DecimalFormat-style pattern. It has no fixed integer width, keeps at most eight
	 * fractional digits and drops trailing zeros. For example, 1234.5 formats as "1234.5" and
	 * 0.123456789 formats as "0.12345679". A value of zero formats as "0" because the integer part
	 * is written as "#".
	 */
	public static final String AMOUNT_FORMAT_STRING = "#.########";

	public static final String SINGLE_LEG = "singleLeg";

	public static final String NEAR_LEG = "nearLeg";
	public static final String FAR_LEG = "farLeg";

	/**
	 * Pattern Keys for Traiana
	 */
	public static final String TRAIANA_RTNS_STP_KEY = "TraianaRTNSKey";

	/**
	 * These are the role values used with the Traiana STP key.
	 */
	public static final String TRAIANA_KEY_TAKER = "Taker";

	public static final String TRAIANA_KEY_MAKER = "Maker";

	// Cover Trade RTNS User Defined Patterns
	public static final String TRAIANA_KEY_OwningCptyRef = "owningCptyRef";
	public static final String TRAIANA_KEY_ReportingParty = "reportingParty";
	public static final String TRAIANA_KEY_PrimeBroker = "PrimeBroker";
	public static final String TRAIANA_KEY_DIRECTION = "BuyOrSell";
	public static final String TRAIANA_OXO_COVER_TRADE_CPTY_A = "OXOCoverTradeCptyA";
	public static final String TRAIANA_OXO_COVER_TRADE_CPTY_C = "OXOCoverTradeCptyC";
	public static final String TRAIANA_OXO_COVER_TRADE_TID = "OXOCoverTradeTID";
	public static final String TRAIANA_OXO_COVER_TRADE_PRIME_BROKER = "OXOCoverTradePB";

	// OXO+ Taker TRADES
	public static final String TRAIANA_OXO_TAKER_TRADE_CPTYB = "OXOTakerTradeCptyB";

	// Inverse Buy or Sell value constant for the FinXML schema
	public static final String RTNS_BUY_SELL_FLIP = "BuyOrSellFlip";

	/**
	 * These keys are parameters read by the FinXML51v25 download format.
	 */
	public static final String V25_DISPLAY_ORDER = "DisplayOrder";
	public static final String V25_PARAMETER_DOWNLOADING_ORG_USER_NAME = "OrgUserName";
	public static final String V25_PARAMETER_DOWNLOADING_ORG_USER_FULL_NAME = "OrgUserFullName";
	public static final String V25_PARAMETER_DOWNLOADING_ORG_USER_EMAIL = "OrgUserEmail";
	public static final String V25_PARAMETER_LE_NAME = "LEName";
	public static final String V25_PARAMETER_LE_FULL_NAME = "LEFullName";
	public static final String V25_PARAMETER_OTHER_SIDE_LE_NAME = "OtherLEName";
	public static final String V25_PARAMETER_OTHER_SIDE_LE_FULL_NAME = "OtherLEFullName";
	public static final String V25_UBS_PARAMETER_RATE_PER_MILLION = "UBSPerMillion";

	/**
	 * The mkr a/c ref ids for the cover trades placed in the RTNS organisation,
	 * per Cpty A, Cpty C
	 */
	public static final String COVER_TRADE_MKR_REF_IDS = "cvrTrdMkrIds";

	/**
	 * The SEF and SDR Trade Patterns
	 */
	public static final String RTNS_CH = "CH";
	/**
	 * These, together with RTNS_CH above, make up the SEF and SDR trade pattern keys.
	 */
	public static final String RTNS_SEF_ORG = "SEFOrg";
	public static final String RTNS_SDR = "SDR";

	// USI prefix keys for SEF and SDR
	public static final String SEF_USI_SEF_PREFIX = "SEFUSIPrefix";
	public static final String SEF_USI_SDR_PREFIX = "SDRUSIPrefix";

	/**
	 * Cpty A and Cpty B keys exposed in the Trade Header
	 */
	public static final String CPTY_A_ORG = "cptyAOrg";
	public static final String CPTY_B_ORG = "cptyBOrg";

	// //////////////////////////////////////////////////////////////////////////////
	// / Event pattern for the Trade Life Cycle
	// //////////////////////////////////////////////////////////////////////////////
	public static final String AMEND_EVENT = "AMEND";
	/**
	 * The life cycle event names are the strings passed to MessageFactory below, so renaming one
	 * also changes the matching shared MessageEvent.
	 */
	public static final String CONFIRM_EVENT = "CONFIRM";
	public static final String ALLOCATE_EVENT = "ALLOCATE";
	public static final String CANCEL_EVENT = "CANCEL";
	public static final String MATURE_EVENT = "MATURE";
	public static final String ACCEPT_EVENT = "ACCEPT";
	public static final String NEW_EVENT = "NEW";
	public static final String VERIFY_EVENT = "VERIFY";
	public static final String REJECT_EVENT = "REJECT";
	public static final String FAIL_EVENT = "FAIL";
	public static final String CREATE_EVENT = "CREATE";
	public static final String RESEND_EVENT = "RESEND";
	public static final String MANUAL_EVENT = "MANUAL";
	public static final String TEST_DOWNLOAD_EVENT = "TEST_DOWNLOAD";
	public static final String DOWNLOAD_EVENT = "DOWNLOAD";
	public static final String TEST_EVENT = "TEST";

	/**
	 * This is the name used to look up the transaction id facade.
	 */
	public static final String TRANSACTION_ID_FACADE_NAME = "TransactionIdFacade";

	// //////////////////////////////////////////////////////////////////////////////
	// / Flow Trade FIX Download extra fix fields/tags
	public static final String CLIENT_TAG_ID = "ClientTagID";

	public static final String SETTLEMENT_CODE = "SettlementCode";

	public static final String OXO_ExternalSystem = "OXO";

	public static final String ORIGINATING_CODE_ExternalSystem = "OriginatingCode";

	public static final String RTNS_PROXY_NAME_ExternalSystem = "RTNS_PROXY_NAME";
	public static final String RTNS_PROXY_LONG_NAME_ExternalSystem = "RTNS_PROXY_FULLNAME";

	public static final String TRADE_UPDATE_CPTYB = "TrdUpdateCptyB";

	/**
	 * Shared message event instances, one per life cycle event.
	 */
	public static final MessageEvent MSG_EVT_AMEND_EVENT = MessageFactory
			.newMessageEvent(AMEND_EVENT);
	public static final MessageEvent MSG_EVT_CONFIRM_EVENT = MessageFactory
			.newMessageEvent(CONFIRM_EVENT);
	public static final MessageEvent MSG_EVT_ALLOCATE_EVENT = MessageFactory
			.newMessageEvent(ALLOCATE_EVENT);
	public static final MessageEvent MSG_EVT_CANCEL_EVENT = MessageFactory
			.newMessageEvent(CANCEL_EVENT);
	public static final MessageEvent MSG_EVT_MATURE_EVENT = MessageFactory
			.newMessageEvent(MATURE_EVENT);
	public static final MessageEvent MSG_EVT_ACCEPT_EVENT = MessageFactory
			.newMessageEvent(ACCEPT_EVENT);
	public static final MessageEvent MSG_EVT_NEW_EVENT = MessageFactory
			.newMessageEvent(NEW_EVENT);
	public static final MessageEvent MSG_EVT_VERIFY_EVENT = MessageFactory
			.newMessageEvent(VERIFY_EVENT);
	public static final MessageEvent MSG_EVT_REJECT_EVENT = MessageFactory
			.newMessageEvent(REJECT_EVENT);
	public static final MessageEvent MSG_EVT_FAIL_EVENT = MessageFactory
			.newMessageEvent(FAIL_EVENT);
	public static final MessageEvent MSG_EVT_CREATE_EVENT = MessageFactory
			.newMessageEvent(CREATE_EVENT);
	public static final MessageEvent MSG_EVT_RESEND_EVENT = MessageFactory
			.newMessageEvent(RESEND_EVENT);
	public static final MessageEvent MSG_EVT_MANUAL_EVENT = MessageFactory
			.newMessageEvent(MANUAL_EVENT);

	/**
	 * The download and test events are built the same way as the life cycle events above, each
	 * from its own event name constant.
	 */
	public static final MessageEvent MSG_EVT_TEST_DOWNLOAD_EVENT = MessageFactory
			.newMessageEvent(TEST_DOWNLOAD_EVENT);
	public static final MessageEvent MSG_EVT_DOWNLOAD_EVENT = MessageFactory
			.newMessageEvent(DOWNLOAD_EVENT);
	public static final MessageEvent MSG_EVT_TEST_EVENT = MessageFactory
			.newMessageEvent(TEST_EVENT);

	/**
	 * Owning counterparty reference values of the Cpty Trade.
	 */
	public static final char CPTY_TRADE_OWNING_CPTY_REF_A = 'A';
	public static final char CPTY_TRADE_OWNING_CPTY_REF_B = 'B';
	public static final char CPTY_TRADE_OWNING_CPTY_REF_C = 'C';
	public static final char CPTY_TRADE_OWNING_CPTY_REF_D = 'D';
	public static final char CPTY_TRADE_OWNING_CPTY_REF_SALES_DEALER = 'S';
	public static final char CPTY_TRADE_OWNING_CPTY_REF_MAKER_SALES_DEALER = 'M';

	/**
	 * Property Keys for STP Messaging.
	 */
	public static final String STP_MESSAGES_LOG_CATEGORY = "com.galtaren.stp.messages";
	/**
	 * These are property names that are looked up in configuration; they are not the values
	 * themselves. Renaming any of them changes which setting is read.
	 */
	public static final String STP_MAX_RETRY_COUNTS_KEY = "Idc.STP.JMSMessage.Failure.RetryCount";
	public static final String STP_JMSMESSAGE_FAILURE_ERRORCODEPATTERN_KEY = "Idc.STP.JMSMessage.Failure.Pattern.ErrorCode";
	public static final String STP_JMSMESSAGE_FAILURE_REASONCODEPATTERN_KEY = "Idc.STP.JMSMessage.Failure.Pattern.ReasonCode";
	public static final String STP_ORG_MASK_NAME = "STPOrgName";

	/**
	 * Clearing house name for the CME
	 */
	public static final String CLEARING_HOUSE_CME = "CME";

	/**
	 * This is the originator value used for trades that come from the SEF.
	 */
	public static final String SEF_TRADE_ORIGINATOR = "INFXSEF";

	/**
	 * Properties for CME
	 */
	public static final String CME_CH_ACCOUNT_ID = "CME_CHAccountId";
	/**
	 * These are account and user properties for clearing member trades.
	 */
	public static final String CM_TRADING_USER = "TradingUser";
	public static final String CM_BROKER_USER = "BrokerUser";
	public static final String CME_CUSTOMER_ACCOUNT = "CME_CustomerAccount";
	public static final String CM_ACCOUNT_ID = "CMAccountId";

	public static final String CME_ACCOUNT_SOURCE = "Source";
	/**
	 * These are single-letter codes for the account source, each read under the CME_ACCOUNT_SOURCE
	 * key. The three codes must stay distinct from one another.
	 */
	public static final String CME_ACCOUNT_SOURCE_CUSTOM = "D";
	public static final String CME_ACCOUNT_SOURCE_CME_ALIAS = "H";
	public static final String CME_ACCOUNT_SOURCE_CM = "C";

	/**
	 * This is the key that marks a post-trade net trade.
	 */
	public static final String POST_TRADE_NET_TRADE = "PostTradeNetTrade";
}
