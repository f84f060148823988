package com.galtaren.finance.trade;

import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.user.Organization;

/**
 * Workflow operations on trades, each returning the workflow message that records the outcome; the
 * event names below are the values those messages carry.
 */
public interface TradeService {

    // Topic name to which workflow message are posted
	String MESSAGE_TOPIC = "TRADE";

	/**
	 * Event names are plain strings matched by value, so changing one breaks any message or
	 * consumer already using the old name.
	 */
	String CREATE_EVENT = "CREATE";
    String AMEND_EVENT = "AMEND";

	String CONFIRM_EVENT = "CONFIRM";
    String ALLOCATE_EVENT = "ALLOCATE";
    String CANCEL_EVENT = "CANCEL";
    String MATURE_EVENT = "MATURE";

	String ACCEPT_EVENT = "ACCEPT";
	String NEW_EVENT = "NEW";
	String VERIFY_EVENT = "VERIFY";
	String REJECT_EVENT = "REJECT";
	String FAIL_EVENT = "FAIL";
	String TEST_DOWNLOAD_EVENT = "TEST_DOWNLOAD";
	String GENERATE_DOWNLOAD_XML = "GENERATE_DOWNLOAD_XML";
	String RESEND_EVENT = "RESEND";
    String MANUAL_TRADE_EVENT = "MANUAL";
    /**
     * NET marks the trade that was absorbed by netting, while NETTED marks the trade that absorbed
     * others; keep the two distinct.
     */
    String NET_EVENT = "NET"; // the trade has been netted
    String NETTED_EVENT = "NETTED"; // the trade had netted another trade or set of trades

    //Query types
    /**
     * Query to get done trades where the Org party's organization is entry org or counterparty
     */
    String GET_DONE_CPTY_TRADES = "GetDoneCptyTrades";

    /**
     * Query type for a lookup by transaction id, supplied under DONE_TRADES_TRANSACTIONID_PARAM.
     */
    String DONE_TRADES_ID = "DoneTradesById";
    String DONE_TRADES_TRANSACTIONID_PARAM = "transactionId";


    /**
     * Query to get done and verified netTrade where the Org party's organization is entry org or counterparty
     */
    String GET_DONE_NET_TRADE = "GetDoneNetTrade";
    /**
     * Parameter key that restricts what a done net trade query returns; its expected values are
     * VISIBILITY_RESTRICTION_USER or VISIBILITY_RESTRICTION_NAMESPACE.
     */
    String VISIBILITY_RESTRICTION_PARAM = "VisibilityRestriction";
    String VISIBILITY_RESTRICTION_USER = "User";
    String VISIBILITY_RESTRICTION_NAMESPACE = "Namespace";

	/**
	 * Query type for a date range, bounded by DONE_TRADES_FROMDATE_PARAM and
	 * DONE_TRADES_TODATE_PARAM.
	 */
	String DONE_TRADES_DATE = "DoneTradesByDate";

    /**
     * Date pattern for these queries, so a date is written like 2010-03-15 with a four digit year
     * and two digit month and day.
     */
    String DONE_TRADES_DATE_DATEFORMAT_STRING = "yyyy-MM-dd";
    String DONE_TRADES_FROMDATE_PARAM = "FromDate";
    String DONE_TRADES_TODATE_PARAM = "ToDate";

	/**
	 * Each query type below is paired with the parameter key that carries its lookup value.
	 */
	String DONE_TRADES_CUSTOMERID = "DoneTradesByCustomerId";
    String DONE_TRADES_CUSTOMERID_PARAM = "referenceId";

	String DONE_TRADES_PROVIDERID = "DoneTradesByProviderId";
    String DONE_TRADES_PROVIDERID_PARAM = "externalId";

	String DONE_TRADES_ORDERID = "DoneTradesByOrderId";
    String DONE_TRADES_ORDERID_PARAM = "orderId";

    String DONE_TRADES_NAMESPACE_PARAM = "namespace";
    String WFLMESG_ALLOCATIONTABLE ="allocationTable";

    String TRADE_STATE_FACADE = "tradeStateFacade";

    String WORKFLOW_CODE = "WORKFLOW_CODE";
    String WORKFLOW_CODE_ARG = "WORKFLOW_CODE_ARG";

    // trade netting constants
    String NETTING_STATE_ONGOING = "NettingInProgress";

    // Valid posts that should be accepted by the SettlementService to post netting payments
    String NETTING_POS_TODO = "NetPosTODO"; // a set of trades to be netted
    String NETTING_POS_DONE = "NetPosDone"; // a set of trades that match previously passed in trades, but with the amounts adjusted to take netting into account

    String NETTING_TRADE_TODO = "NetTradeTODO"; // a new fx trade to be created for netting purposes (either an fx single or an fx swap)
    String NETTING_TRADE_DONE = "NetTradeDone"; // the trade is a replica of a trade already in the system, but net exposures after netting taken into account

    String NETTING_TRADE_TOTAL_TODO = "NetTradeTotalTODO"; // a new fx trade to be created that offsets the new fx trade is the pending cash list

    String NETTING_TRADE_TOTAL_DONE = "NetTradeTotalDone"; // the trade is a new trade created on the fly by the trade netting, and is offsetting the cash required based on the matching of the netted trades
    /**
     * A trade posted as committed is not subjected to further custom netting or credit checking.
     */
    String NETTING_TRADE_TOTAL_COMMITED = "NetTradeTotalCommited"; // the trade is being created as the result of a creation by the netting engine of a new trade, and is not subjecting to further custom netting or credit checking.

    String NETTING_AUDIT_COMPONENT = "NET";

    // constants to figure out  the download format
    String DOWNLOAD_FORMAT_FIX = "FIX";
    /**
     * Key naming the FIX download destination, used when the download format is
     * DOWNLOAD_FORMAT_FIX.
     */
    String DOWNLOAD_FIX_JNDI_NAME_KEY = "Integral_STP_DOWNLOAD_FIX";

     // Some keys used in workflow message
    String COVEREDTRADE_KEY="CoveredTrade";
    String COVER_TRADE_KEY="CoverTrade";
    String ORIG_CPTY = "OriginalCounterparty";

    // Used to decide whether saving isCounterparty A field is required
    String CPTYTRADE_LE = "cptyTrade.legalEntity";
    String CPTYTRADE_TP = "cptyTrade.tradingParty";
    String CPTY_A = "counterpartyA";
    String CPTY_B = "counterpartyB";

    String CPTY_TRADE_REF = "CPTY_TRADE_REF";

    // Used in Trade view
    String CPTY_A_AMENDED = "isCounterpartyA";

    /**
     * Key flagging a net trade to be handled as verified.
     */
    String NET_TRADE_AS_VERIFIED = "NetTradeAsVerified";

     WorkflowMessage createTrade(Trade trade);

     WorkflowMessage newTrade(Trade trade);

     WorkflowMessage confirmTrade(Trade trade);

     WorkflowMessage confirmNetTrade(Trade netTrade);

	 WorkflowMessage amendTrade(Trade trade);

     WorkflowMessage cancelTrade(Trade trade);

     WorkflowMessage matureTrade(Trade trade);

     WorkflowMessage acceptTrade(Trade trade);

     WorkflowMessage verifyTrade(Trade trade);

     /**
      * Rejection and failure both carry an error code and description for the caller.
      */
     WorkflowMessage rejectTrade(Trade trade, int errorCode, String errorDescription);

     WorkflowMessage failTrade(Trade trade, int errorCode, String errorDescription);


     /**
      * Process incoming messages, enacting the workflow operation specified by the message
      *
      * @param input The incoming workflow message
      * @return The processed workflow message
      **/
     WorkflowMessage process(WorkflowMessage input);


     Organization getOrganization();

     /**
     * Handle query for done trades
     * The queryMessage may have the following params set:
     * For queryByID:
     * 1) ID: queryMessage.parameters.setStringValue(TradeService.DONE_TRADES_TRANSACTIONID_PARAM, value)
     * For generic query:
     * 1) From date: queryMessage.parameters.setDateTimeValue(TradeService.DONE_TRADES_FROMDATE_PARAM, value)
     * 2) To date: queryMessage.parameters.setDateTimeValue(TradeService.DONE_TRADES_TODATE_PARAM, value)
     * 3) ProviderID: queryMessage.parameters.setStringValue(TradeService.DONE_TRADES_PROVIDERID_PARAM, value)
     * 4) CustomerID: queryMessage.parameters.setStringValue(TradeService.DONE_TRADES_CUSTOMERID_PARAM, value)
     * 5) OrderID queryMessage.parameters.setStringValue(TradeService.DONE_TRADES_ORDERID_PARAM, value)
     *
     * @param queryMessage The queryMessage
     * @return List of trades found
     **/
     QueryMessage getDoneTrades(QueryMessage queryMessage);


     /**
     * Allocate the trade using the supplied allocation table
     *
     * @param trade The trade to allocate
     * @param allocationTable The allocation table
     * @return The allocation message
     **/
    WorkflowMessage allocateTrade(Trade trade, AllocationTable allocationTable);

    /**
     * @param trade The trade to be created
     * @param autoMatureTrades Determines if trades should be automatically matured when they pass the maturity date
     * @return The result of creating a manual trade
     */
    WorkflowMessage createManualTrade(Trade trade, boolean autoMatureTrades);

    /**
     * This is the same as createManualTrade except the trade may be a Covered Trade
     *
     * @param manualTradeWorkflowMessage The trade and settings for the manual trade
     * @return The WorkflowMessage of the creation of the manual trade
     */
    WorkflowMessage createManualTrade(ManualTradeWorkflowMessage manualTradeWorkflowMessage);

    //STP download methods
    WorkflowMessage downloadTrade(Trade trade);


   
    /**
     * Takes and returns a workflow message rather than a boolean, so the answer travels inside the
     * returned message.
     */
    WorkflowMessage isDownloadEnabled(WorkflowMessage wfm);

    /**
     * Write the trade to STP
     *
     * @param trade The trade
     * @return The WorkflowMessage of the trade after sending to STP
     */
    WorkflowMessage sendSTPDownloads(Trade trade);

    /**
     * Write the trade to STP
     *
     * @param wfm The WorkflowMessage of the trade
     * @return The WorkflowMessage of the trade after sending to STP
     */
    WorkflowMessage sendSTPDownload(WorkflowMessage wfm);

    /**
     * Write the trade to STP
     *
     * @param wfm The WorkflowMessage of the trade
     * @param org The Organization for which the trade should be sent to STP
     * @return The WorkflowMessage of the trade after sending to STP
     */
    WorkflowMessage sendSTPDownload(WorkflowMessage wfm, Organization org);

}
