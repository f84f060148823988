/*
 * Builds the set of child serializers that map an FX trade to and from JSON through the
 * BaseEntitySerializer machinery. A constructor records which FX trade shape to instantiate and
 * which serialization profile to use. initializeSerializers then runs one initialize method, which
 * assigns a subset of the protected serializer fields. Each of these is built with a full and an
 * abbreviated attribute name and the inherited serializerMap. Fields a profile does not assign
 * stay null, so the profile alone decides which trade attributes are covered beyond the two
 * created at field initialization. createNewInstance supplies the concrete trade object by FX
 * trade type, and serializeEntity stamps a missing execution time before handing off to the
 * superclass.
 */
package com.galtaren.serialize;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterC;
import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.BookC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.dateGeneration.SettlementDateRule;
import com.galtaren.finance.dateGeneration.SettlementDateRuleC;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.fx.FXSSPTradeC;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.FXSwapC;
import com.galtaren.finance.portfolio.Portfolio;
import com.galtaren.finance.portfolio.PortfolioC;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.CptyTradeC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.finance.trade.TradeExternalSystemIdC;
import com.galtaren.finance.trade.TradeStatus;
import com.galtaren.finance.trade.TradeStatusC;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.workflow.State;
import com.galtaren.workflow.StateC;

import java.sql.Timestamp;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

/**
 * Each instance is fixed at construction to one FX trade shape and one serialization profile; this
 * class never reassigns either afterwards, so a differently shaped output needs a separate
 * instance.
 */
public class TradeSerializer extends BaseEntitySerializer implements Serializer {
	/**
	 * Selects the concrete class createNewInstance builds: SingleLeg gives FXSingleLegC, Swap
	 * gives FXSwapC and SSP gives FXSSPTradeC.
	 */
	public enum FXTradeType {
		SingleLeg, Swap, SSP;
	};

	/**
	 * Serialization profiles; each constant has its own case in initializeSerializers, and many of
	 * them reuse the Compacted or Default field set and then add a few request-level serializers.
	 */
	public enum TradeSerializationType {
		Default, OrderSubmit, ForCredit,
		Compacted, ESPTradeVerification, ESPTradeRejection, ESPTradeConfirmation, ESPTradeNewCreation, ESPTradeCancel, ESPTradeAmend, ESPTradeNetting, RFSTradeVerification, RFSTradeRejection, RFSTradeConfirmation, RFSTradeCancel, RFSTradeAmend, RFSSTPTradeStatusUpdate, ESPPrimeCoverTradeAcceptVerify, ESPPrimeCoverTradeAcceptReject, ESPPrimeMakerTradeAcceptVerify, ESPPrimeMakerTradeAcceptReject, ESPPrimeCoverTradeVerification, ESPPrimeMakerTradeVerification, RFSPrimeMakerTradeVerification, RFSPrimeCoverTradeVerification, RFSPrimeMakerTradeRejection, ESPMakerTradeAccept, ESPMakerTradeVerify, ESPMakerTradeReject, RFSPrimeCoverTradeRejection;
	}

	/**
	 * Set by both constructors; a null value makes the switch in createNewInstance throw
	 * NullPointerException before its default branch is reached.
	 */
	protected FXTradeType tradeType;
	/**
	 * Both constructors overwrite this initializer, so the effective profile is the constructor
	 * argument, or Default for the four-argument form; a null argument makes the switch in
	 * initializeSerializers throw NullPointerException.
	 */
	protected TradeSerializationType tradeSerializationType = TradeSerializationType.Default;
	// //////////////////////////////////////////////////////////////////////////////
	// Shared serializers
	// //////////////////////////////////////////////////////////////////////////////
	protected EntitySerializer ENTITY = new EntitySerializer(new String[] { "Entity", "E" }, serializerMap);

	/**
	 * Field initializers run after the superclass constructor returns and before the constructor
	 * body, so ENTITY and EXECUTIONDATETIME exist for every profile, including ForCredit, which
	 * otherwise adds only TRANSACTION_ID.
	 */
	protected TimeStampSerializer EXECUTIONDATETIME = new TimeStampSerializer(new String[] { "executionDateTime", "exDT" }, TradeC.class, Date.class, serializerMap);

	/**
	 * Every serializer from here on starts null and is assigned only by the initialize method
	 * chosen through tradeSerializationType; ESPTradeCancel, for example, leaves all of them null
	 * except WORKFLOW_STATE_MAP, TRANSACTION_ID, CPTY_A and CPTY_B.
	 */
	protected EntityCollectionSerializer EXTERNAL_SYSTEM_IDS = null;
	protected WorkflowStateMapSerializer WORKFLOW_STATE_MAP = null;
	protected StringSerializer TRANSACTION_ID = null;
	protected StringSerializer MAKER_REF_ID = null;
	protected StringSerializer COVER_TRADE_MKR_REF_IDS = null;
	protected StringSerializer TAKER_REF_ID = null;
	protected StringSerializer VIRTUAL_SERVER = null;
	protected StringSerializer STREAM = null;
	protected StringSerializer RFS_QUOTE_SNAPSHOT = null;
	protected StringSerializer COVER_TRD_TX_IDS = null;
	protected StringSerializer COVERED_TRD_TX_ID = null;
	protected StringSerializer PRICE_REGEN_KEY = null;
	protected BooleanSerializer EVENT_MATCH_PARAMETRIC = null;
	protected BooleanSerializer EVENTS_MODIFIED = null;

	protected StringSerializer CHANNEL = null;
	protected ShortnameSerializer TRADE_CLASSIFICATION = null;
	protected DateSerializer TRADE_DATE = null;
	protected DateTimeSerializer ENTRY_DATE_TIME = null;
	protected DateTimeSerializer MODIFICATION_DATE_TIME = null;
	protected StringSerializer FRONT_OFFICE_ID = null;
	protected StringSerializer BACK_OFFICE_ID = null;
	protected ShortnameSerializer BUSINESS_CENTER = null;
	protected NamedEntitySerializer ENTRY_USER = null;
	protected NamedEntitySerializer SD_USER = null;
	protected NamedEntitySerializer MSD_USER = null;
	protected StringSerializer NOTE = null;
	protected NamedEntitySerializer PORTFOLIO = null;
	protected NamedEntitySerializer TRADER = null;
	protected NamedEntitySerializer MAKER_USER = null;
	protected NamedEntitySerializer EXCHANGE = null;
	protected NamedEntitySerializer ORGANIZATION = null;
	protected ShortnameSerializer TRADE_STATUS = null;
	protected DateSerializer SETTLEMENT_DATE = null;
	protected ShortnameSerializer SETTLEMENT_DATE_RULE = null;
	protected DateSerializer ACTUAL_SETTLEMENT_DATE = null;
	protected DateSerializer UNADJUSTED_MATURITY_DATE = null;
	protected DateSerializer MATURITY_DATE = null;
	protected CounterpartySerializer CALCULATION_AGENT = null;
	protected CounterpartySerializer CPTY_A = null;
	protected CounterpartySerializer CPTY_B = null;
	protected CounterpartySerializer CPTY_C = null;
	protected CounterpartySerializer CPTY_D = null;
	protected CounterpartySerializer CPTY_SD = null;
	protected CounterpartySerializer CPTY_MSD = null;
	protected CounterpartySerializer MAKER_CPTY = null;
	protected CounterpartySerializer TAKER_CPTY = null;
	/**
	 * Unlike most serializer fields these two are public; initializeCompactedSerializer creates
	 * both with JsonParser.NumberType.LONG, whereas the client metrics below use INT.
	 */
	public NumberSerializer ORIGINATINGCPTYID = null;
	public NumberSerializer ORIGINATINGUSERID = null;
	protected NamedEntitySerializer BOOK_A = null;
	protected NamedEntitySerializer BOOK_B = null;
	protected StringSerializer OWNER_CPTY_REF = null;
	protected EntityCollectionSerializer TRADE_LEGS = null;
	/**
	 * Built by Default, the verification and rejection profiles, ESPTradeNewCreation and the prime
	 * and maker profiles. It stays null for Compacted, OrderSubmit, ESPTradeNetting, ForCredit and
	 * the confirmation, cancel, amend and STP status profiles.
	 */
	protected RequestSerializer REQUEST = null;

	// Shared serializers for performance metrics
	public NumberSerializer CLIENT_CPU_USAGE = null;
	public NumberSerializer CLIENT_ATTEMPTS = null;
	public NumberSerializer CLIENT_MEMORY_USAGE = null;
	public NumberSerializer CLIENT_POLL_LATENCY = null;
	public NumberSerializer USER_LATENCY = null;
	public NumberSerializer PRICE_REGEN_STATE = null;
	/**
	 * Assigned only by the two confirmation profiles; the Compacted and Default field sets do not
	 * include it.
	 */
	protected TimeStampSerializer CONFIRMATIONDATETIME = null;
	protected TimeStampSerializer JMSPROXYWAITTIME = null;
	/**
	 * Different profiles build this with different stamp-name lists: initializeCompactedSerializer
	 * registers the long list of event names, while the confirmation profiles register only
	 * vrfySentByApp and cnfrmByUser.
	 */
	protected MultiTimeStampSerializer EVENTTIMES = null;
	protected StringSerializer DESCRIPTION = null;
	protected EntityCollectionSerializer CPTYTRADES = null;
	protected StringSerializer MAKER_ORDER_ID = null;

	protected StringSerializer CPTYREQID_EXTSYS = null;
	protected StringSerializer CPTYTRADEID_EXTSYS = null;
	protected StringSerializer IS_EXTSYS = null;
	protected StringSerializer COVEREDTRADE_EXTSYS = null;
	protected StringSerializer DIRECTFXTRADER_EXTSYS = null;
	protected StringSerializer FIX43_EXTSYS = null;
	protected StringSerializer REQUESTID_EXTSYS = null;
	protected StringSerializer TRADERESP_EXTSYS = null;
	protected StringSerializer PROVIDER_EXTSYS = null;
	protected StringSerializer CSDK_EXTSYS = null;
	protected NamedEntitySerializer STATE = null;
	protected StringSerializer MAKER_ORDER_MARKET_SNAPSHOT = null;
	protected StringSerializer ORIG_ORDERID = null;
	protected BooleanSerializer MANUALLY_UPDATED = null;
	protected StringSerializer MASKED_LP = null;
	protected ShortSerializer EXECUTIONFLAGS = null;
	protected BooleanSerializer RISK_POSITION_FLAG = null;

	protected CounterpartySerializer COVERED_TRADE_CPTY = null;
	protected NamedEntitySerializer COVERED_TRADE_USER = null;
	protected StringSerializer SYMBOL = null;
	protected StringSerializer MAKER_ORDER_CHANNEL = null;
	protected StringSerializer MAKER_ORDER_DEALT_CCY = null;
	protected StringSerializer UPI = null;
	protected StringSerializer CPTY_A_LEI = null;
	protected StringSerializer CPTY_B_LEI = null;
	protected StringSerializer CLIENT_TAG = null;
	protected StringSerializer ORDER_ID = null;
	protected BooleanSerializer SEF = null;
	protected NamedEntitySerializer SEF_ORG = null;
	protected NamedEntitySerializer CLEARING_HOUSE = null;
	protected NamedEntitySerializer SDR = null;
	protected StringSerializer USI = null;
	protected StringSerializer SDRACKID = null;
	protected StringSerializer CHACKID = null;
	protected StringSerializer SDRTRDSTATUS = null;
	protected StringSerializer CHTRDSTATUS = null;
	protected TimeStampSerializer CLEARINGTIME = null;
	protected NamedEntitySerializer REPORTINGPARTY = null;
	protected StringSerializer PORTFOLIOREFID = null;
	protected StringSerializer USILinkId = null;
	protected StringSerializer CONTRACTID = null;

	protected BooleanSerializer ISBLOCKTRADE = null;
	protected BooleanSerializer ISLARGESIZETRADE = null;
	/**
	 * Assigned only by the ESPTradeNetting profile, on top of the Compacted set.
	 */
	protected ListSerializer NETTED_TRADE_IDS = null;
	
	protected BooleanSerializer ACPTPRCSKWD=null;
	protected BooleanSerializer ISALLOCATION = null;
	protected StringSerializer EXTERNALREQID = null;

	protected BooleanSerializer IS_FRESH_QUOTE_USED = null;
	protected StringSerializer NEXT_RATE_RECEIVED = null;
	protected CharacterSerializer NEXT_RATE = null;

	/**
	 * Order matters: the super call and field initializers complete first, then getter and setter
	 * generation for the source class, then the two type fields, and only then
	 * initializeSerializers, which reads tradeSerializationType.
	 */
	public TradeSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap serializerMap, FXTradeType tradeType, TradeSerializationType tradeSerializationType) {
		super(attributeNames, serializerMap);
		super.generateGetterAndSetter(sourceClass, Trade.class);
		this.tradeType = tradeType;
		this.tradeSerializationType = tradeSerializationType;
		// Must stay after the assignment of tradeSerializationType; if it ran earlier, it would
		// switch on the Default initializer value instead of the argument.
		initializeSerializers();
	}

	/**
	 * Constructor fixed to the Default profile, so the trade gets the Compacted field set plus a
	 * request serializer in the Compacted request profile.
	 */
	public TradeSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap serializerMap, FXTradeType tradeType) {
		super(attributeNames, serializerMap);
		super.generateGetterAndSetter(sourceClass, Trade.class);
		this.tradeSerializationType = TradeSerializationType.Default;
		this.tradeType = tradeType;
		initializeSerializers();
	}

	/**
	 * Supplies a new trade object of the concrete class matching tradeType; the serialization
	 * profile plays no part in this choice.
	 */
	@Override
	protected Object createNewInstance() {
		switch (tradeType) {
		case SingleLeg:
			return new FXSingleLegC();
		case Swap:
			return new FXSwapC();
		case SSP:
			return new FXSSPTradeC();
		default:
			// With all three FXTradeType constants handled, this branch is reached only if a
			// constant is added without a matching case; a null tradeType fails earlier, at the
			// switch itself.
			throw new IllegalArgumentException("createInstance cannot create an instance of Trade of type: " + tradeType + ". This is a BUG!");
		}
	}

	/**
	 * Dispatches on tradeSerializationType to exactly one initialize method. Every current
	 * constant has a case, but the switch has no default. A constant added without a case would
	 * therefore leave all profile fields null, keeping only ENTITY and EXECUTIONDATETIME.
	 */
	private void initializeSerializers() {
		switch (tradeSerializationType) {
		case Default:
			initializeDefaultSerializer();
			break;
		case OrderSubmit:
			initializeOrderSubmitSerializer();
			break;
		case Compacted:
			initializeCompactedSerializer();
			break;
		case ForCredit:
			initializeForCreditSerializer();
			break;
		case ESPTradeVerification:
			initializeESPTradeVerificationSerializer();
			break;
		case ESPTradeRejection:
			initializeESPTradeRejectionSerializer();
			break;
		case ESPTradeConfirmation:
			initializeESPTradeConfirmationSerializer();
			break;
		case ESPTradeNewCreation:
			initializeESPTradeNewCreationSerializer();
			break;
		case ESPTradeCancel:
			initializeESPTradeCancelSerializer();
			break;
		case ESPTradeAmend:
			initializeESPTradeAmendSerializer();
			break;
		case RFSTradeVerification:
			initializeRFSTradeVerificationSerializer();
			break;
		case RFSTradeRejection:
			initializeRFSTradeRejectionSerializer();
			break;
		case RFSTradeConfirmation:
			initializeRFSTradeConfirmationSerializer();
			break;
		case RFSTradeCancel:
			initializeRFSTradeCancelSerializer();
			break;
		case RFSTradeAmend:
			initializeRFSTradeAmendSerializer();
			break;
		case RFSSTPTradeStatusUpdate:
			initializeSTPTradeStatusUpdateSerializer();
			break;
		case ESPPrimeCoverTradeAcceptVerify:
			initializeESPPrimeCoverTradeAcceptVerifySerializer();
			break;
		case ESPPrimeCoverTradeAcceptReject:
			initializeESPPrimeCoverTradeAcceptRejectSerializer();
			break;
		case ESPPrimeMakerTradeAcceptVerify:
			initializeESPPrimeMakerTradeAcceptVerifySerializer();
			break;
		case ESPPrimeMakerTradeAcceptReject:
			initializeESPPrimeMakerTradeAcceptRejectSerializer();
			break;
		case ESPPrimeCoverTradeVerification:
			initializeESPPrimeCoverTradeVerificationSerializer();
			break;
		case ESPPrimeMakerTradeVerification:
			initializeESPPrimeMakerTradeVerificationSerializer();
			break;
		case RFSPrimeMakerTradeVerification:
			initializeRFSPrimeMakerTradeVerificationSerializer();
			break;
		case RFSPrimeCoverTradeVerification:
			initializeRFSPrimeCoverTradeVerificationSerializer();
			break;
		case RFSPrimeMakerTradeRejection:
			initializeRFSPrimeMakerTradeRejectionSerializer();
			break;
		case RFSPrimeCoverTradeRejection:
			initializeRFSPrimeCoverTradeRejectionSerializer();
			break;
		case ESPMakerTradeAccept:
			initializeESPMakerTradeAcceptSerializer();
			break;
		case ESPMakerTradeVerify:
			initializeESPMakerTradeVerifySerializer();
			break;
		case ESPMakerTradeReject:
			initializeESPMakerTradeRejectSerializer();
			break;
		case ESPTradeNetting:
			initializeESPTradeNettingSerializer();
			break;

		}

	}


	/**
	 * Netting profile: the complete Compacted set plus the list of netted trade ids, with no
	 * request serializer.
	 */
	private void initializeESPTradeNettingSerializer(){
		initializeCompactedSerializer();
		// The ListSerializer is given no element class, only the trade class and the shared map.
		NETTED_TRADE_IDS=new ListSerializer(new String[]{"nettedTradeIds","nTID"}, TradeC.class, serializerMap);
	}
	/**
	 * Produces the same fields as Default: the Compacted set plus a request serializer in the
	 * Compacted request profile.
	 */
	private void initializeESPTradeVerificationSerializer() {
		initializeDefaultSerializer();
	}

	/**
	 * Default set plus a response type serializer on the request. initializeDefaultSerializer must
	 * run first because it creates REQUEST; dereferencing REQUEST before that would throw
	 * NullPointerException.
	 */
	private void initializeESPTradeRejectionSerializer() {
		initializeDefaultSerializer();
		// The new serializer is bound to RequestC.class and to the request serializer's own map,
		// so responseType belongs to the nested request serializer rather than to the trade, read
		// as an INT.
		REQUEST.RESPONSE_TYPE = new NumberSerializer(new String[] { "responseType", "rT" }, RequestC.class, REQUEST.serializerMap, JsonParser.NumberType.INT);
	}

	/**
	 * Standalone confirmation profile that does not call initializeCompactedSerializer. Only these
	 * six serializers plus ENTITY and EXECUTIONDATETIME are set; counterparties, legs and REQUEST
	 * stay null.
	 */
	private void initializeESPTradeConfirmationSerializer() {
		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[] { "workflowStateMap", "wm" }, TradeC.class, serializerMap);
		TRANSACTION_ID = new StringSerializer(new String[] { "transactionID", "txId" }, TradeC.class, serializerMap);
		CONFIRMATIONDATETIME = new TimeStampSerializer(new String[] { "confirmationDateTime", "conDT" }, TradeC.class, Date.class, serializerMap);
		// Only two event stamp names are registered here, and both also appear in the longer
		// Compacted list.
		EVENTTIMES = new MultiTimeStampSerializer(new String[] { "eventTimes", "eT" }, new String[] { "vrfySentByApp", "cnfrmByUser" }, TradeC.class, serializerMap);
		RISK_POSITION_FLAG = new BooleanSerializer(new String[] { "riskPosition", "rP" }, TradeC.class, serializerMap);
		COVERED_TRD_TX_ID = new StringSerializer(new String[] { "coveredTradeTxId", "cvdId" }, TradeC.class, serializerMap);
	}

	/**
	 * Compacted set plus a request serializer built with the Minimal request profile, unlike the
	 * Compacted request profile used by the other request-bearing paths.
	 */
	private void initializeESPTradeNewCreationSerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Minimal);
	}

	/**
	 * Cancel profile: workflow state, transaction id and counterparties A and B, with nothing else
	 * beyond the field-initialized pair.
	 */
	private void initializeESPTradeCancelSerializer() {
		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[] { "workflowStateMap", "wm" }, TradeC.class, serializerMap);
		TRANSACTION_ID = new StringSerializer(new String[] { "transactionID", "txId" }, TradeC.class, serializerMap);
		CPTY_A = new CounterpartySerializer(new String[] { "counterpartyA", "cptyA" }, TradeC.class, serializerMap);
		CPTY_B = new CounterpartySerializer(new String[] { "counterpartyB", "cptyB" }, TradeC.class, serializerMap);
	}

	/**
	 * Amend profile: the cancel fields plus counterparties C and D, the maker and taker
	 * counterparties, the counterparty trade collection, both LEIs and the UPI. No legs, dates or
	 * request serializer are set.
	 */
	private void initializeESPTradeAmendSerializer() {
		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[] { "workflowStateMap", "wm" }, TradeC.class, serializerMap);
		TRANSACTION_ID = new StringSerializer(new String[] { "transactionID", "txId" }, TradeC.class, serializerMap);
		CPTY_A = new CounterpartySerializer(new String[] { "counterpartyA", "cptyA" }, TradeC.class, serializerMap);
		CPTY_B = new CounterpartySerializer(new String[] { "counterpartyB", "cptyB" }, TradeC.class, serializerMap);
		CPTY_C = new CounterpartySerializer(new String[] { "counterpartyC", "cptyC" }, TradeC.class, serializerMap);
		CPTY_D = new CounterpartySerializer(new String[] { "counterpartyD", "cptyD" }, TradeC.class, serializerMap);
		MAKER_CPTY = new CounterpartySerializer(new String[] { "makerCounterparty", "mkrC" }, TradeC.class, serializerMap);
		TAKER_CPTY = new CounterpartySerializer(new String[] { "takerCounterparty", "tkrC" }, TradeC.class, serializerMap);
		CPTYTRADES = new CptyTradeCollectionSerializer(new String[] { "cptyTrades", "cTRDS" }, TradeC.class, CptyTrade.class, CptyTradeC.class, serializerMap);
		CPTY_A_LEI = new StringSerializer(new String[] { "counterpartyALEI", "aLei" }, TradeC.class, serializerMap);
		CPTY_B_LEI = new StringSerializer(new String[] { "counterpartyBLEI", "bLei" }, TradeC.class, serializerMap);
		UPI = new StringSerializer(new String[] { "UPI", "upi" }, TradeC.class, serializerMap);
	}

	/**
	 * Same field set as Default, like the ESP verification profile.
	 */
	private void initializeRFSTradeVerificationSerializer() {
		initializeDefaultSerializer();
	}

	/**
	 * Same as the ESP rejection profile: REQUEST must exist before its response type serializer is
	 * attached.
	 */
	private void initializeRFSTradeRejectionSerializer() {
		initializeDefaultSerializer();
		REQUEST.RESPONSE_TYPE = new NumberSerializer(new String[] { "responseType", "rT" }, RequestC.class, REQUEST.serializerMap, JsonParser.NumberType.INT);
	}

	/**
	 * Like the ESP confirmation profile but without RISK_POSITION_FLAG and COVERED_TRD_TX_ID.
	 */
	private void initializeRFSTradeConfirmationSerializer() {
		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[] { "workflowStateMap", "wm" }, TradeC.class, serializerMap);
		TRANSACTION_ID = new StringSerializer(new String[] { "transactionID", "txId" }, TradeC.class, serializerMap);
		CONFIRMATIONDATETIME = new TimeStampSerializer(new String[] { "confirmationDateTime", "conDT" }, TradeC.class, Date.class, serializerMap);
		EVENTTIMES = new MultiTimeStampSerializer(new String[] { "eventTimes", "eT" }, new String[] { "vrfySentByApp", "cnfrmByUser" }, TradeC.class, serializerMap);
	}

	/**
	 * Same four serializers as the ESP cancel profile.
	 */
	private void initializeRFSTradeCancelSerializer() {
		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[] { "workflowStateMap", "wm" }, TradeC.class, serializerMap);
		TRANSACTION_ID = new StringSerializer(new String[] { "transactionID", "txId" }, TradeC.class, serializerMap);
		CPTY_A = new CounterpartySerializer(new String[] { "counterpartyA", "cptyA" }, TradeC.class, serializerMap);
		CPTY_B = new CounterpartySerializer(new String[] { "counterpartyB", "cptyB" }, TradeC.class, serializerMap);
	}

	/**
	 * Same fields as the ESP amend profile plus the USI, the SDR and clearing-house
	 * acknowledgement ids and statuses, the USI link id and the contract id.
	 */
	private void initializeRFSTradeAmendSerializer() {
		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[] { "workflowStateMap", "wm" }, TradeC.class, serializerMap);
		TRANSACTION_ID = new StringSerializer(new String[] { "transactionID", "txId" }, TradeC.class, serializerMap);
		CPTY_A = new CounterpartySerializer(new String[] { "counterpartyA", "cptyA" }, TradeC.class, serializerMap);
		CPTY_B = new CounterpartySerializer(new String[] { "counterpartyB", "cptyB" }, TradeC.class, serializerMap);
		CPTY_C = new CounterpartySerializer(new String[] { "counterpartyC", "cptyC" }, TradeC.class, serializerMap);
		CPTY_D = new CounterpartySerializer(new String[] { "counterpartyD", "cptyD" }, TradeC.class, serializerMap);
		MAKER_CPTY = new CounterpartySerializer(new String[] { "makerCounterparty", "mkrC" }, TradeC.class, serializerMap);
		TAKER_CPTY = new CounterpartySerializer(new String[] { "takerCounterparty", "tkrC" }, TradeC.class, serializerMap);
		CPTYTRADES = new CptyTradeCollectionSerializer(new String[] { "cptyTrades", "cTRDS" }, TradeC.class, CptyTrade.class, CptyTradeC.class, serializerMap);
		CPTY_A_LEI = new StringSerializer(new String[] { "counterpartyALEI", "aLei" }, TradeC.class, serializerMap);
		CPTY_B_LEI = new StringSerializer(new String[] { "counterpartyBLEI", "bLei" }, TradeC.class, serializerMap);
		UPI = new StringSerializer(new String[] { "UPI", "upi" }, TradeC.class, serializerMap);
		// Several of these pass the same string for both attribute names, e.g. USI and USI, so the
		// abbreviated form is no shorter.
		USI = new StringSerializer(new String[] { "USI", "USI" }, TradeC.class, serializerMap);
		SDRACKID = new StringSerializer(new String[] { "SDRAckId", "SDRAckId" }, TradeC.class, serializerMap);
		CHACKID = new StringSerializer(new String[] { "clearingHouseAckId", "CHAckId" }, TradeC.class, serializerMap);
		SDRTRDSTATUS = new StringSerializer(new String[] { "SDRTradeStatus", "SDRTRDSTATUS" }, TradeC.class, serializerMap);
		CHTRDSTATUS = new StringSerializer(new String[] { "clearingHouseTradeStatus", "CHTRDSTATUS" }, TradeC.class, serializerMap);
		USILinkId = new StringSerializer(new String[] { "USILinkId", "USILinkId" }, TradeC.class, serializerMap);
		CONTRACTID = new StringSerializer(new String[] { "contractId", "contractId" }, TradeC.class, serializerMap);
	}

	/**
	 * Status update profile: workflow state and transaction id plus the SDR and clearing-house
	 * acknowledgement ids and statuses; no counterparties or request serializer.
	 */
	private void initializeSTPTradeStatusUpdateSerializer() {
		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[] { "workflowStateMap", "wm" }, TradeC.class, serializerMap);
		TRANSACTION_ID = new StringSerializer(new String[] { "transactionID", "txId" }, TradeC.class, serializerMap);
		SDRACKID = new StringSerializer(new String[] { "SDRAckId", "SDRAckId" }, TradeC.class, serializerMap);
		CHACKID = new StringSerializer(new String[] { "clearingHouseAckId", "CHAckId" }, TradeC.class, serializerMap);
		SDRTRDSTATUS = new StringSerializer(new String[] { "SDRTradeStatus", "SDRTRDSTATUS" }, TradeC.class, serializerMap);
		CHTRDSTATUS = new StringSerializer(new String[] { "clearingHouseTradeStatus", "CHTRDSTATUS" }, TradeC.class, serializerMap);
	}

	/**
	 * Compacted set, a request serializer in the Compacted request profile, and a market snapshot
	 * string attached to that request serializer; several prime and maker profiles below repeat
	 * this exact sequence.
	 */
	private void initializeESPPrimeCoverTradeAcceptVerifySerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
		// REQUEST is still null after initializeCompactedSerializer, so this line depends on the
		// assignment just above it; the snapshot is keyed on RequestC.class and registered in the
		// request serializer's own map.
		REQUEST.MARKET_SNAPSHOT = new StringSerializer(new String[] { "marketSnapshot", "mktSn" }, RequestC.class, REQUEST.serializerMap);
	}

	/**
	 * Same three steps as the cover accept-verify profile, in the same order.
	 */
	private void initializeESPPrimeCoverTradeAcceptRejectSerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
		REQUEST.MARKET_SNAPSHOT = new StringSerializer(new String[] { "marketSnapshot", "mktSn" }, RequestC.class, REQUEST.serializerMap);
	}

	private void initializeESPPrimeMakerTradeAcceptVerifySerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
		REQUEST.MARKET_SNAPSHOT = new StringSerializer(new String[] { "marketSnapshot", "mktSn" }, RequestC.class, REQUEST.serializerMap);
	}

	private void initializeESPMakerTradeAcceptSerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
		REQUEST.MARKET_SNAPSHOT = new StringSerializer(new String[] { "marketSnapshot", "mktSn" }, RequestC.class, REQUEST.serializerMap);
	}

	private void initializeESPPrimeMakerTradeAcceptRejectSerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
		REQUEST.MARKET_SNAPSHOT = new StringSerializer(new String[] { "marketSnapshot", "mktSn" }, RequestC.class, REQUEST.serializerMap);
	}

	private void initializeESPMakerTradeRejectSerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
		REQUEST.MARKET_SNAPSHOT = new StringSerializer(new String[] { "marketSnapshot", "mktSn" }, RequestC.class, REQUEST.serializerMap);
	}

	/**
	 * Same outcome as Default, written out as the Compacted set plus a request serializer in the
	 * Compacted request profile, with no market snapshot.
	 */
	private void initializeESPPrimeCoverTradeVerificationSerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
	}

	private void initializeESPPrimeMakerTradeVerificationSerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
	}

	private void initializeESPMakerTradeVerifySerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
	}
	
	/**
	 * Same sequence as the prime cover accept-verify profile: Compacted set, request serializer,
	 * then market snapshot.
	 */
	private void initializeRFSPrimeMakerTradeVerificationSerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
		REQUEST.MARKET_SNAPSHOT = new StringSerializer(new String[] { "marketSnapshot", "mktSn" }, RequestC.class, REQUEST.serializerMap);
	}

	private void initializeRFSPrimeCoverTradeVerificationSerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
		REQUEST.MARKET_SNAPSHOT = new StringSerializer(new String[] { "marketSnapshot", "mktSn" }, RequestC.class, REQUEST.serializerMap);
		// The submission time serializer is built without a time class argument, unlike the
		// trade-level TimeStampSerializers, which pass Date.class or Timestamp.class.
		REQUEST.SUBMISSION_DATE_TIME = new TimeStampSerializer(new String[] { "submissionTime", "subDT" }, RequestC.class, REQUEST.serializerMap);
	}

	private void initializeRFSPrimeMakerTradeRejectionSerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
		REQUEST.MARKET_SNAPSHOT = new StringSerializer(new String[] { "marketSnapshot", "mktSn" }, RequestC.class, REQUEST.serializerMap);
	}

	/**
	 * Same as the RFS prime cover verification profile: market snapshot and submission time, both
	 * attached after REQUEST is created.
	 */
	private void initializeRFSPrimeCoverTradeRejectionSerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
		REQUEST.MARKET_SNAPSHOT = new StringSerializer(new String[] { "marketSnapshot", "mktSn" }, RequestC.class, REQUEST.serializerMap);
		REQUEST.SUBMISSION_DATE_TIME = new TimeStampSerializer(new String[] { "submissionTime", "subDT" }, RequestC.class, REQUEST.serializerMap);
	}

	/**
	 * Credit profile adds only the transaction id, so together with the field-initialized pair
	 * this serializer covers the entity, the execution time and the transaction id.
	 */
	private void initializeForCreditSerializer() {
		TRANSACTION_ID = new StringSerializer(new String[] { "transactionID", "txId" }, TradeC.class, serializerMap);
	}

	/**
	 * Produces exactly the Compacted field set.
	 */
	private void initializeOrderSubmitSerializer() {
		initializeCompactedSerializer();
	}

	/**
	 * Shared base set reused by most profiles: identifiers and references, dates, users,
	 * counterparties, books, legs, client metrics, event timestamps, external system id strings
	 * and regulatory reporting fields. It never assigns REQUEST; Default and the other
	 * request-bearing profiles build it after this call.
	 */
	private void initializeCompactedSerializer() {
		// Bound to ExternalSystemId as the element interface and TradeExternalSystemIdC as its
		// concrete class.
		EXTERNAL_SYSTEM_IDS = new ExternalSystemIdCollectionSerializer(new String[] { "externalSystemIds", "xSyLs" }, TradeC.class, ExternalSystemId.class, TradeExternalSystemIdC.class, serializerMap);
		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[] { "workflowStateMap", "wm" }, TradeC.class, serializerMap);
		TRANSACTION_ID = new StringSerializer(new String[] { "transactionID", "txId" }, TradeC.class, serializerMap);
		MAKER_REF_ID = new StringSerializer(new String[] { "makerReferenceId", "mkrRId" }, TradeC.class, serializerMap);
		COVER_TRADE_MKR_REF_IDS = new StringSerializer(new String[] { "coverTrdMkrIds", "cTMkrIds" }, TradeC.class, serializerMap);
		TAKER_REF_ID = new StringSerializer(new String[] { "takerReferenceId", "tkrRId" }, TradeC.class, serializerMap);
		VIRTUAL_SERVER = new StringSerializer(new String[] { "virtualServer", "VS" }, TradeC.class, serializerMap);
		STREAM = new StringSerializer(new String[] { "stream", "s" }, TradeC.class, serializerMap);
		RFS_QUOTE_SNAPSHOT = new StringSerializer(new String[] { "RFSQuoteStateChangeSnapshot", "rfsSn" }, TradeC.class, serializerMap);
		COVER_TRD_TX_IDS = new StringSerializer(new String[] { "coverTradeTxIds", "cvrIds" }, TradeC.class, serializerMap);
		COVERED_TRD_TX_ID = new StringSerializer(new String[] { "coveredTradeTxId", "cvdId" }, TradeC.class, serializerMap);
		PRICE_REGEN_KEY = new StringSerializer(new String[] { "priceRegenerationKey", "prK" }, TradeC.class, serializerMap);
		EVENT_MATCH_PARAMETRIC = new BooleanSerializer(new String[] { "eventsMatchParametric", "eMP" }, TradeC.class, serializerMap);
		EVENTS_MODIFIED = new BooleanSerializer(new String[] { "eventsModified", "eMod" }, TradeC.class, serializerMap);

		CHANNEL = new StringSerializer(new String[] { "channel", "ch" }, TradeC.class, serializerMap);
		// Shortname and named-entity serializers take both an interface and its concrete class,
		// e.g. TradeClassification and TradeClassificationC here.
		TRADE_CLASSIFICATION = new ShortnameSerializer(new String[] { "tradeClassification", "tClsf" }, TradeC.class, TradeClassification.class, TradeClassificationC.class, serializerMap);
		TRADE_DATE = new DateSerializer(new String[] { "tradeDate", "tD" }, TradeC.class, serializerMap);
		ENTRY_DATE_TIME = new DateTimeSerializer(new String[] { "entryDateTime", "eDT" }, TradeC.class, serializerMap);
		MODIFICATION_DATE_TIME = new DateTimeSerializer(new String[] { "modificationDateTime", "mDT" }, TradeC.class, serializerMap);

		// Among the string serializers in this class, only this one and DESCRIPTION receive the
		// extra true argument.
		FRONT_OFFICE_ID = new StringSerializer(new String[] { "frontOfficeID", "fOId" }, TradeC.class, serializerMap, true);
		BACK_OFFICE_ID = new StringSerializer(new String[] { "backOfficeID", "bOId" }, TradeC.class, serializerMap);
		BUSINESS_CENTER = new ShortnameSerializer(new String[] { "businessCenter", "bC" }, TradeC.class, BusinessCenter.class, BusinessCenterC.class, serializerMap);
		ENTRY_USER = new NamedEntitySerializer(new String[] { "entryUser", "eUsr" }, TradeC.class, User.class, UserC.class, serializerMap);
		SD_USER = new NamedEntitySerializer(new String[] { "salesDealerUser", "sdUsr" }, TradeC.class, User.class, UserC.class, serializerMap);
		MSD_USER = new NamedEntitySerializer(new String[] { "makerSalesDealerUser", "msdUsr" }, TradeC.class, User.class, UserC.class, serializerMap);
		NOTE = new StringSerializer(new String[] { "note", "not" }, TradeC.class, serializerMap);
		PORTFOLIO = new NamedEntitySerializer(new String[] { "portfolio", "prtf" }, TradeC.class, Portfolio.class, PortfolioC.class, serializerMap);
		TRADER = new NamedEntitySerializer(new String[] { "trader", "trdr" }, TradeC.class, User.class, UserC.class, serializerMap);
		MAKER_USER = new NamedEntitySerializer(new String[] { "makerUser", "mkrU" }, TradeC.class, User.class, UserC.class, serializerMap);
		EXCHANGE = new NamedEntitySerializer(new String[] { "exchange", "xchg" }, TradeC.class, Organization.class, OrganizationC.class, serializerMap);
		ORGANIZATION = new NamedEntitySerializer(new String[] { "organization", "org" }, TradeC.class, Organization.class, OrganizationC.class, serializerMap);
		TRADE_STATUS = new ShortnameSerializer(new String[] { "tradeStatus", "trdS" }, TradeC.class, TradeStatus.class, TradeStatusC.class, serializerMap);
		SETTLEMENT_DATE = new DateSerializer(new String[] { "settlementDate", "sD" }, TradeC.class, serializerMap);
		SETTLEMENT_DATE_RULE = new ShortnameSerializer(new String[] { "settlementDateRule", "sDR" }, TradeC.class, SettlementDateRule.class, SettlementDateRuleC.class, serializerMap);
		ACTUAL_SETTLEMENT_DATE = new DateSerializer(new String[] { "actualSettlementDate", "aSD" }, TradeC.class, serializerMap);
		UNADJUSTED_MATURITY_DATE = new DateSerializer(new String[] { "unadjustedMaturityDate", "uMD" }, TradeC.class, serializerMap);
		MATURITY_DATE = new DateSerializer(new String[] { "maturityDate", "matD" }, TradeC.class, serializerMap);
		CALCULATION_AGENT = new CounterpartySerializer(new String[] { "calculationAgent", "clAgt" }, Trade.class, serializerMap);
		CPTY_A = new CounterpartySerializer(new String[] { "counterpartyA", "cptyA" }, TradeC.class, serializerMap);
		CPTY_B = new CounterpartySerializer(new String[] { "counterpartyB", "cptyB" }, TradeC.class, serializerMap);
		CPTY_C = new CounterpartySerializer(new String[] { "counterpartyC", "cptyC" }, TradeC.class, serializerMap);
		CPTY_D = new CounterpartySerializer(new String[] { "counterpartyD", "cptyD" }, TradeC.class, serializerMap);
		CPTY_SD = new CounterpartySerializer(new String[] { "salesDealerCounterparty", "sdC" }, TradeC.class, serializerMap);
		CPTY_MSD = new CounterpartySerializer(new String[] { "makerSalesDealerCounterparty", "msdC" }, TradeC.class, serializerMap);
		MAKER_CPTY = new CounterpartySerializer(new String[] { "makerCounterparty", "mkrC" }, TradeC.class, serializerMap);
		TAKER_CPTY = new CounterpartySerializer(new String[] { "takerCounterparty", "tkrC" }, TradeC.class, serializerMap);
		// The originating counterparty and user ids are read as LONG numbers; the client metrics
		// below are read as INT.
		ORIGINATINGCPTYID = new NumberSerializer(new String[] { "originatingCptyId", "oC" }, TradeC.class, serializerMap, JsonParser.NumberType.LONG);
		ORIGINATINGUSERID = new NumberSerializer(new String[] { "originatingUserId", "oU" }, TradeC.class, serializerMap, JsonParser.NumberType.LONG);
		BOOK_A = new NamedEntitySerializer(new String[] { "bookA", "bkA" }, TradeC.class, Book.class, BookC.class, serializerMap);
		BOOK_B = new NamedEntitySerializer(new String[] { "bookB", "bkB" }, TradeC.class, Book.class, BookC.class, serializerMap);
		OWNER_CPTY_REF = new StringSerializer(new String[] { "ownerCounterpartyReference", "ownr" }, TradeC.class, serializerMap);
		// Legs go through FXLegCollectionSerializer, which receives no element classes here,
		// unlike the counterparty trade and external id collections.
		TRADE_LEGS = new FXLegCollectionSerializer(new String[] { "tradeLegs", "trdL" }, TradeC.class, serializerMap);
		CLIENT_CPU_USAGE = new NumberSerializer(new String[] { "clientCPUUsage", "clCPU" }, TradeC.class, serializerMap, JsonParser.NumberType.INT);
		CLIENT_ATTEMPTS = new NumberSerializer(new String[] { "noOfAttemptsByClient", "clATT" }, TradeC.class, serializerMap, JsonParser.NumberType.INT);
		CLIENT_MEMORY_USAGE = new NumberSerializer(new String[] { "clientMemoryUsage", "clMEM" }, TradeC.class, serializerMap, JsonParser.NumberType.INT);
		CLIENT_POLL_LATENCY = new NumberSerializer(new String[] { "clientPollLatency", "clPLL" }, TradeC.class, serializerMap, JsonParser.NumberType.INT);
		USER_LATENCY = new NumberSerializer(new String[] { "userLatency", "usrLT" }, TradeC.class, serializerMap, JsonParser.NumberType.INT);
		PRICE_REGEN_STATE = new NumberSerializer(new String[] { "priceRegenerationState", "prgSt" }, TradeC.class, serializerMap, JsonParser.NumberType.INT);
		// These are the event stamp names this profile carries; the confirmation profiles register
		// a two-name subset instead.
		EVENTTIMES = new MultiTimeStampSerializer(new String[] { "eventTimes", "eT" }, new String[] { "rateEffective", "rateRecvdByAdpt", "rateSentByAdpt", "rateRecvdByApp", "quoteCreatedByApp", "rateSentByApp", "rateRecvdByPrxy", "rateQueriedByUser", "rateSentByPrxy", "rateRecvdByUser", "rateDsplyByUser", "rateAcptByUser", "acptSentByUser", "acptRecvdByApp", "acptSentByApp", "acptRecvdByAdpt", "acptSentByAdpt", "vrfyRecvdFrmPrvdr", "respSentByAdpt", "vrfyRecvdByApp", "vrfySentByApp", "cnfrmByUser", "rjctRecvdFrmPrvdr", "rjctRecvdByApp", "rjctSentByApp", "rateAggrtByApp", "ordRecvdByApp", "ordMtchdByApp", "nxtRateRecvdByApp", "triggerReachedAt", "OAOrderReceivedByAdaptor", "OAOrderPublishedByAdaptor", "OAOrderMatchedByAdaptor", "businessExecutionDate" }, TradeC.class, serializerMap);
		// Uses Timestamp.class, as CLEARINGTIME does, whereas EXECUTIONDATETIME and
		// CONFIRMATIONDATETIME use Date.class.
		JMSPROXYWAITTIME = new TimeStampSerializer(new String[] { "JMSProxyWaitTime", "pxwt" }, TradeC.class, Timestamp.class, serializerMap);
		DESCRIPTION = new StringSerializer(new String[] { "description", "desC" }, TradeC.class, serializerMap, true);
		CPTYTRADES = new CptyTradeCollectionSerializer(new String[] { "cptyTrades", "cTRDS" }, TradeC.class, CptyTrade.class, CptyTradeC.class, serializerMap);
		MAKER_ORDER_ID = new StringSerializer(new String[] { "makerOrderId", "mkrOrdId" }, TradeC.class, serializerMap);

		// External System Id
		CPTYREQID_EXTSYS = new StringSerializer(new String[] { "CptyReqIdExtSys", "cpReqIdExtSys" }, TradeC.class, serializerMap);
		CPTYTRADEID_EXTSYS = new StringSerializer(new String[] { "CptyTradeIdExtSys", "cptyTrdExtSys" }, TradeC.class, serializerMap);
		IS_EXTSYS = new StringSerializer(new String[] { "ISExtSys", "isExtSys" }, TradeC.class, serializerMap);
		COVEREDTRADE_EXTSYS = new StringSerializer(new String[] { "CoveredTradeExtSys", "covTrdExtSys" }, TradeC.class, serializerMap);
		DIRECTFXTRADER_EXTSYS = new StringSerializer(new String[] { "DirectFXTraderExtSys", "directExtSys" }, TradeC.class, serializerMap);
		FIX43_EXTSYS = new StringSerializer(new String[] { "FIX43ExtSys", "fixExtSys" }, TradeC.class, serializerMap);
		REQUESTID_EXTSYS = new StringSerializer(new String[] { "RequestIdExtSys", "reqIdExtSys" }, TradeC.class, serializerMap);
		TRADERESP_EXTSYS = new StringSerializer(new String[] { "TraderESPExtSys", "TrESPExtSys" }, TradeC.class, serializerMap);
		PROVIDER_EXTSYS = new StringSerializer(new String[] { "ProviderExtSys", "proExtSys" }, TradeC.class, serializerMap);
		CSDK_EXTSYS = new StringSerializer(new String[] { "CSDKExtSys", "csdkExtSys" }, TradeC.class, serializerMap);

		STATE = new NamedEntitySerializer(new String[] { "state", "st" }, TradeC.class, State.class, StateC.class, serializerMap);

		MAKER_ORDER_MARKET_SNAPSHOT = new StringSerializer(new String[] { "makerMarketSnapshot", "mkrMSnp" }, TradeC.class, serializerMap);
		ORIG_ORDERID = new StringSerializer(new String[] { "originatingOrderId", "orID" }, TradeC.class, serializerMap);
		MANUALLY_UPDATED = new BooleanSerializer(new String[] { "manuallyUpdated", "mU" }, TradeC.class, serializerMap);
		MASKED_LP = new StringSerializer(new String[] { "maskedLP", "mLP" }, TradeC.class, serializerMap);
		EXECUTIONFLAGS = new ShortSerializer(new String[] { "executionFlags", "eF" }, TradeC.class, serializerMap);
		RISK_POSITION_FLAG = new BooleanSerializer(new String[] { "riskPosition", "rP" }, TradeC.class, serializerMap);
		COVERED_TRADE_USER = new NamedEntitySerializer(new String[] { "coveredTradeUser", "ctu" }, TradeC.class, User.class, UserC.class, serializerMap);
		COVERED_TRADE_CPTY = new CounterpartySerializer(new String[] { "coveredTradeCounterparty", "ctc" }, TradeC.class, serializerMap);

		SYMBOL = new StringSerializer(new String[] { "symbol", "sy" }, TradeC.class, serializerMap);
		MAKER_ORDER_CHANNEL = new StringSerializer(new String[] { "makerOrderUserChannel", "moc" }, TradeC.class, serializerMap);
		MAKER_ORDER_DEALT_CCY = new StringSerializer(new String[] { "makerOrderDealtCurrency", "mod" }, TradeC.class, serializerMap);

		UPI = new StringSerializer(new String[] { "UPI", "upi" }, TradeC.class, serializerMap);
		CPTY_A_LEI = new StringSerializer(new String[] { "counterpartyALEI", "aLei" }, TradeC.class, serializerMap);
		CPTY_B_LEI = new StringSerializer(new String[] { "counterpartyBLEI", "bLei" }, TradeC.class, serializerMap);
		CLIENT_TAG = new StringSerializer(new String[] { "clientTag", "cTag" }, TradeC.class, serializerMap);
		ORDER_ID = new StringSerializer(new String[] { "orderId", "oId" }, TradeC.class, serializerMap);
		// SEF and SDR use the same string for both attribute names.
		SEF = new BooleanSerializer(new String[] { "SEF", "SEF" }, TradeC.class, serializerMap);
		SEF_ORG = new NamedEntitySerializer(new String[] { "SEFOrg", "SEForg" }, TradeC.class, Organization.class, OrganizationC.class, serializerMap);
		CLEARING_HOUSE = new NamedEntitySerializer(new String[] { "clearingHouse", "CH" }, TradeC.class, Organization.class, OrganizationC.class, serializerMap);
		SDR = new NamedEntitySerializer(new String[] { "SDR", "SDR" }, TradeC.class, Organization.class, OrganizationC.class, serializerMap);
		USI = new StringSerializer(new String[] { "USI", "USI" }, TradeC.class, serializerMap);
		SDRACKID = new StringSerializer(new String[] { "SDRAckId", "SDRAckId" }, TradeC.class, serializerMap);
		CHACKID = new StringSerializer(new String[] { "clearingHouseAckId", "CHAckId" }, TradeC.class, serializerMap);
		SDRTRDSTATUS = new StringSerializer(new String[] { "SDRTradeStatus", "SDRTRDSTATUS" }, TradeC.class, serializerMap);
		CHTRDSTATUS = new StringSerializer(new String[] { "clearingHouseTradeStatus", "CHTRDSTATUS" }, TradeC.class, serializerMap);
		CLEARINGTIME = new TimeStampSerializer(new String[] { "clearingTime", "clTime" }, TradeC.class, Timestamp.class, serializerMap);
		REPORTINGPARTY = new NamedEntitySerializer(new String[] { "reportingParty", "rptPty" }, TradeC.class, LegalEntity.class, LegalEntityC.class, serializerMap);
		PORTFOLIOREFID = new StringSerializer(new String[] { "portfolioRefId", "pfRID" }, TradeC.class, serializerMap);
		USILinkId = new StringSerializer(new String[] { "USILinkId", "USILinkId" }, TradeC.class, serializerMap);
		CONTRACTID = new StringSerializer(new String[] { "contractId", "contractId" }, TradeC.class, serializerMap);
		ISBLOCKTRADE=new BooleanSerializer(new String[] { "blockTrade", "isBlockTrd" }, TradeC.class, serializerMap);
		ISLARGESIZETRADE=new BooleanSerializer(new String[] { "largeSizeTrade", "isLargeTrd" }, TradeC.class, serializerMap); // flag to indicate whether this is a large size trade
		ACPTPRCSKWD = new BooleanSerializer(new String[] { "acceptedPriceSkewed", "aps" }, TradeC.class, serializerMap); //flag to indicate whether the accepted prices is skewed or not
		
		ISALLOCATION = new BooleanSerializer(new String [] {"allocation", "isAlloc"},TradeC.class, serializerMap);
		EXTERNALREQID = new StringSerializer(new String [] {"externalRequestId", "extReqId"},TradeC.class, serializerMap);
		IS_FRESH_QUOTE_USED = new BooleanSerializer(new String[] { "freshQuoteUsed", "fqUsed" }, TradeC.class, serializerMap);
		NEXT_RATE_RECEIVED = new StringSerializer(new String[] { "nextQuoteEvent", "nqE" }, TradeC.class, serializerMap);
		// The only CharacterSerializer in this class.
		NEXT_RATE = new CharacterSerializer(new String[] { "nextQuoteCompareToMatch", "nq" }, TradeC.class, serializerMap);

	}

	/**
	 * Compacted set plus a request serializer in the Compacted request profile; the verification
	 * and rejection profiles start from here.
	 */
	private void initializeDefaultSerializer() {
		initializeCompactedSerializer();
		REQUEST = new RequestSerializer(new String[] { "Request", "R" }, TradeC.class, serializerMap, RequestSerializer.RequestSerializationType.Compacted);
	}

	/**
	 * Before delegating, fills a missing execution time with the current time on the trade itself.
	 * The caller's object keeps that value afterwards, so later serializations of the same trade
	 * reuse it instead of taking a new time.
	 */
	@Override
	public void serializeEntity(Object theEntity, JsonGenerator target, int compactionLevel) throws Exception {
		// An argument that is not a Trade fails here with ClassCastException, before anything is
		// written.
		Trade trade = (Trade) theEntity;
		if (trade.getExecutionDateTime() == null) {
			trade.setExecutionDateTime(new Date());
		}
		// Passes the same object, now guaranteed to carry an execution time, to the superclass
		// with the unchanged compaction level.
		super.serializeEntity(theEntity, target, compactionLevel);
	}

}
