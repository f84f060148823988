/*
 * Converts a dealing request to and from JSON through a set of per-attribute child serializers,
 * with the attributes chosen by a RequestSerializationType fixed at construction. Each constructor
 * calls the base constructor, stores the type and runs initializeSerializers. Its switch calls one
 * initializer: most start from initializeCommonSerializers or initializeDefaultSerializer and add
 * event-specific fields, while the slim ones build only a few fields, such as the user and
 * transaction id. Every child gets a long and a short attribute name, RequestC as source class and
 * this instance's serializerMap; fields the chosen initializer skips stay null. Before writing,
 * serializeEntity stamps a missing execution date onto the request.
 */
package com.galtaren.serialize;

import com.galtaren.finance.dealing.ContingentRequestGroup;
import com.galtaren.finance.dealing.ContingentRequestGroupC;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.dealing.RequestClassificationC;
import com.galtaren.finance.dealing.RequestExternalSystemIdC;
import com.galtaren.finance.dealing.RequestPortfolio;
import com.galtaren.finance.dealing.RequestPortfolioC;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

/**
 * Used to serialize an {@link Request}.  The set of serialized attributes depends on the
 * {@link RequestSerializationType} chosen at construction.
 */
public class RequestSerializer extends BaseEntitySerializer implements Serializer
    {
	/**
	 * A long and a short attribute name for a request, the same two-element form every child
	 * serializer below is built with.
	 */
	public static final String[]                          DEFAULT_ATTRIBUTE_NAMES = { "Request", "R" };
	

	/**
	 * Each constant picks one initializer in initializeSerializers. AmendOrder and
	 * OrderSuspendResumeEvent share one, so they yield the same attribute set. A new constant
	 * needs a matching case there. Without one it lands in the empty default branch, and only
	 * ENTITY is built.
	 */
	public enum RequestSerializationType {Default,Compacted,Extended,Minimal,OrderSubmit,OrderFilled,OrderCancel,OrderFill,OrderExpire,OrderFailed,OrderCompleted,ESPTradeAccept,ESPTradePending,ESPTradeFailed,
		ESPTradeRequestExpire,ESPTradeNetting,RFSTradeAccept,RFSTradePending,RFSTradeFailed,RFSTradeRequestExpire,RFSRequestExpire,RFSRequestCancel,ESPPrimeCoverOrderSubmit,ESPPrimeMakerOrderSubmit, ESPPrimeCoverTradeRequestExpire,
		ESPPrimeCoverOrderUpdate,ESPMakerOrderSubmit ,ESPPrimeMakerOrderUpdate, ESPMakerTradeRequestExpire,ESPMakerLimitRequestExpire,AmendOrder,OrderSuspendResumeEvent};

	/**
	 * Every constructor overwrites this before initializeSerializers reads it. The Default value
	 * is only what the field holds while the base constructor and generateGetterAndSetter run.
	 */
	protected RequestSerializationType requestSerializationType = RequestSerializationType.Default; 

	/**
	 * Field initializers run after the base constructor returns and before the constructor body.
	 * This child is therefore built for every type, before any initializer, using serializerMap as
	 * it stands once the base constructor has finished.
	 */
	public EntitySerializer                               ENTITY                   = new EntitySerializer( new String[] { "Entity", "E" }, serializerMap );
	/**
	 * This field and those below start null, and only the initializer chosen by
	 * requestSerializationType assigns them. For example TRADE stays null under Compacted, Minimal
	 * and both order-update types, so any code reading these fields must allow for null.
	 */
	public FXTradeSerializer                              TRADE                    = null;
	public RequestReferenceSerializer                     PARENT_REQUEST_REF       = null;
	/**
	 * A full nested serializer for the parent, built only by the Extended initializer. Default,
	 * Compacted and the accept and netting types use the lighter PARENT_REQUEST_REF instead.
	 */
	public RequestSerializer                              PARENT_REQUEST           = null;
	/**
	 * Declared with the general collection type. initializeCommonSerializers stores the
	 * ExternalSystemIdCollectionSerializer subtype here, just as DEALING_PRICES, TO_ORGANIZATION
	 * and REQUESTEVENTS hold specific collection subtypes.
	 */
	public EntityCollectionSerializer                     EXTERNAL_SYSTEM_IDS      = null;
	public WorkflowStateMapSerializer                     WORKFLOW_STATE_MAP       = null;
	public StringSerializer                               TRANSACTION_ID           = null;
	public StringSerializer                               EXTERNAL_REQUEST_ID      = null;
	public StringSerializer                               EXTERNAL_TRADE_ID        = null;
	public StringSerializer															  TAKER_REF_ID						= null;
	public NamedEntitySerializer                          CHANNEL                  = null;
	/**
	 * One of four protected fields, with TRADE_CLASSIFICATION, EXTERNAL_SPREAD and
	 * EXECUTIONDATETIME. They are visible to subclasses and the package only, while the rest are
	 * public.
	 */
	protected ShortnameSerializer                         REQUEST_CLASSIFICATION   = null;
	protected ShortnameSerializer                         TRADE_CLASSIFICATION     = null;
	public NamedEntitySerializer                          ORGANIZATION             = null;
	public CounterpartySerializer                         LEGAL_ENTITY             = null;
	public CounterpartySerializer                         PB_TRADING_PARTY         = null;
	public EntityCollectionSerializer                     TO_ORGANIZATION          = null;
	public NamedEntitySerializer                          USER                     = null;
	public NamedEntitySerializer													COVERED_REQUEST_USER		 = null;
	public NamedEntitySerializer                          PORTFOLIO                = null;
	public DateTimeSerializer                             ACCEPTED_DATE_TIME       = null;
	public DateTimeSerializer                             SENT_DATE_TIME           = null;
	public NumberSerializer                               TIME_IN_FORCE            = null;
	public NumberSerializer                               VERSION_NUMBER           = null;
	public BooleanSerializer                              ANONYMOUS                = null;
	public StringSerializer                               NOTES                    = null;
	public StringSerializer                               TRADE_CHANNEL            = null;
	public StringSerializer                               ORDERID                  = null;
	public StringSerializer                               ORIG_ORDERID             = null;
	public BooleanSerializer                              IN_COMPETITION           = null;
	public BooleanSerializer                              PRICE_TAKING_INTENDED    = null;
	public EntityCollectionSerializer                     DEALING_PRICES           = null;
	public QuoteSerializer                                ACCEPTED_QUOTE           = null;
	public TimeStampSerializer                            EFFECTIVE_DATE_TIME      = null;
	public TimeStampSerializer                            SUBMISSION_DATE_TIME     = null;
	public TimeStampSerializer                            EXPIRATION_DATE_TIME     = null;
	public TimeStampSerializer                            CANCELLATION_DATE_TIME   = null;
	public NumberSerializer                               ORIGINATINGCPTYID        = null;
	public NumberSerializer                               ORIGINATINGUSERID        = null;
	public ShortSerializer                                EXECUTIONFLAGS           = null;
	public StringSerializer                               MARKET_SNAPSHOT          = null;
	public StringSerializer                               VIRTUAL_SERVER          = null;
	public TimeStampSerializer                            TRIGGERE_REACHED_AT      = null;
	public NamedEntitySerializer                          TRIGGERED_BY      			 = null;
	public StringSerializer                               COVER_EXECUTION_METHOD   = null;
	public TimeStampSerializer                            EXPIRY_TIME              = null;
	protected NumberSerializer                            EXTERNAL_SPREAD          = null;
	/**
	 * Only the RFSTradeAccept initializer builds this and EXTERNAL_FAR_FWD_SPREAD, both read as
	 * DOUBLE. The plain EXTERNAL_SPREAD comes from initializeCommonSerializers instead.
	 */
	public NumberSerializer																EXTERNAL_FWD_SPREAD		 	 = null;
	public NumberSerializer																EXTERNAL_FAR_FWD_SPREAD  = null;
	public NamedEntitySerializer                          UNSOLICITED_CANCEL_BY    = null;
	public ContingentRequestGroupSerializer								OTOREQUESTGROUP          = null;
	public ContingentRequestGroupSerializer                PARENT_OTO_REQUEST_GROUP = null;
  public ContingentRequestGroupSerializer                PARENT_OCO_REQUEST_GROUP = null;
	/**
	 * Built by the common set and again by slim initializers such as OrderFill, OrderCancel and
	 * OrderFailed. That covers 27 of the 32 types; Minimal, OrderCompleted, both trade-pending
	 * types and ESPMakerTradeRequestExpire leave it null.
	 */
	protected TimeStampSerializer                         EXECUTIONDATETIME        = null;
	public StringSerializer                               PREFERRED_PROVIDER       = null;
	public StringSerializer                               SECONDARY_SORT_PRIORITY  = null;
	public StringSerializer                               CUSTOMER_STREAM_ID       = null;
	public StringSerializer                               ISEXTSYS                 = null;
	public StringSerializer                               COVERED_ORDER_ID         = null;
	public StringSerializer                               COVER_ORDER_IDS          = null;
	public BooleanSerializer                              PERSISTENT_ORDER         = null;
	public DateSerializer                                 CREATED_BUSINESS_DATE    = null;
	public BooleanSerializer                              SERVER_MANAGED_ORDER     = null;
	public CharacterSerializer														EXTERNAL_REQUEST_CLASSIFICATION = null;
	public BooleanSerializer                              CANCELLATION_RECEIVED    = null;
	public StringSerializer                               TAKER_TRADE_IDS          = null;
	public NumberSerializer                               PRICE_TYPE               = null;
	public StringSerializer                               CANCELLED_BY             = null;
	public NumberSerializer                               VOLUMEWEIGHTEDQUOTESPRICE = null;
  /**
   * Like the TWAP and peg fields that follow, this is built only by the OrderSubmit initializer;
   * every other type leaves it null.
   */
  public TimeStampSerializer                      ORDEREXECUTIONSTARTTIME = null;
  public TimeStampSerializer                      ORDEREXECUTIONENDTIME        = null;
  public NumberSerializer                         TWAPSLICEINTERVAL	  = null;
  public BooleanSerializer                        TWAPSLICEINTERVALRANDOMIZATIONFACTOR = null;
  public NumberSerializer                         TWAPSLICESIZE         = null;
  public BooleanSerializer                        TWAPSLICESIZERANDOMIZATIONFACTOR         = null;
  public NumberSerializer                         ACTIONONORDEREXPITATION    = null;
  public StringSerializer                         LINKEDORDERID           = null;
	public NumberSerializer                         PASSIVETIME   = null;
	public NumberSerializer                         TWAPSLICEREGULARSIZE  = null;   
	public StringSerializer                         ORDEREXECUTIONSTRATEGYNAME  = null;
	public NumberSerializer													TWAPMINSLICEINTERVAL		= null;
	public NumberSerializer													TWAPSLICETOBPercent			= null;
	public NumberSerializer                         RESPONSE_TYPE            = null;
	public BooleanSerializer													TWAPFOKSLICE						= null;
  public CharacterSerializer                      PEGTYPE  = null;
	public NumberSerializer                         PEGOFFSET = null;
	public NumberSerializer                         PEGOFFSETINCR = null;
	public NumberSerializer                         PEGOFFSETINCRINTERVAL = null;
	public BooleanSerializer                        PEGOFFSETINCRRNDFLG = null;
	public BooleanSerializer												STRGY_EXEC_SUSPND = null;
	/**
	 * Built only for AmendOrder and OrderSuspendResumeEvent, and it holds the
	 * RequestEventCollectionSerializer subtype.
	 */
	public EntityCollectionSerializer             REQUESTEVENTS            = null;
	/**
	 * Only the OrderCancel initializer builds this, together with CANCELLATION_RECEIVED.
	 */
	public StringSerializer                       ORDER_CANCEL_REASON      = null;
	public StringSerializer																STRATEGY_META_DATA			 = null;
	public StringSerializer																ORDER_META_DATA			= null;
  public BooleanSerializer                        SEF                      = null;
  public StringSerializer                         UPI                      = null;
  public BooleanSerializer                        FSR                      = null;
  public StringSerializer                         PORTFOLIOREFID           = null;
  public BooleanSerializer                        NETREQUEST                = null;
  public ExpirationSerializer                     EXPIRATION                = null;
  public BooleanSerializer                        ISOUTRIGHT                = null;
  public BooleanSerializer                        ISNETTINGENABLED                = null;
  public BooleanSerializer                        ISSHOWFILLS             = null;
  public StringSerializer                         NETTRADEID             = null;
  public StringSerializer                         CONTRACTID             = null;
  
  /**
   * Like most boolean flags here, this and the next two are created only in
   * initializeCommonSerializers.
   */
  public BooleanSerializer                        RFSBROADCAST             = null;
  public BooleanSerializer                        ORDSESSION             = null;
  public BooleanSerializer												ISALLOCATION    = null;
  
  /**
   * Built only by the OrderSubmit initializer, after the order metadata fields.
   */
  public BooleanSerializer ISHISTORICMATCH = null;

	/**
	 * Uses the Default type. Unlike the other two constructors, it takes no source class and does
	 * not call generateGetterAndSetter.
	 */
	public RequestSerializer( String[] attributeNames, SerializerMap parentSerializerMap )
		{
		super( attributeNames, parentSerializerMap );
		requestSerializationType = RequestSerializationType.Default;
		initializeSerializers();
		}

	/**
	 * Default type, with accessors generated from sourceClass against Request.
	 * initializeExtendedSerializer uses this form for PARENT_REQUEST, passing RequestC.
	 */
	public RequestSerializer( String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap parentSerializerMap )
		{
		super( attributeNames, parentSerializerMap );
		super.generateGetterAndSetter(sourceClass, Request.class);
		requestSerializationType = RequestSerializationType.Default;
		initializeSerializers();
		}

	/**
	 * The type must be non-null: initializeSerializers switches on it, and a switch on a null enum
	 * throws NullPointerException. When generateGetterAndSetter runs, the field still holds
	 * Default from its initializer.
	 */
	public RequestSerializer( String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap parentSerializerMap, RequestSerializationType requestSerializationType )
		{
		super( attributeNames, parentSerializerMap );
		super.generateGetterAndSetter(sourceClass, Request.class);
		this.requestSerializationType = requestSerializationType;
		initializeSerializers();
		}

	private void initializeSerializers()
		{
		// Exactly one initializer runs per instance. Every current constant has its own case, so
		// no present value reaches the default branch.
		switch (requestSerializationType)
			{
		case Default:
			initializeDefaultSerializer();
			break;
			case Compacted:
				initializeCompactedSerializer();
				break;
		case Extended:
			initializeExtendedSerializer();
			break;
		case Minimal:
			initializeMinimalSerializer();
			break;
			case OrderSubmit:
				initializeOrderSubmitSerializer();
				break;
		case OrderFilled:
			initializeOrderFilledSerializer();
			break;
			case OrderCompleted:
				initializeOrderCompletedSerializer();
				break;
			case OrderCancel:
				initializeOrderCancelSerializer();
				break;
			case OrderFill:
				initializeOrderFillSerializer();
				break;
			case OrderExpire:
				initializeOrderExpireSerializer();
				break;
			case OrderFailed:
				initializeOrderFailedSerializer();
				break;
			case ESPTradeAccept:
				initializeESPTradeAcceptSerializer();
				break;
			case ESPTradePending:
				initializeESPTradePendingSerializer();
				break;
			case ESPTradeFailed:
				initializeESPTradeFailedSerializer();
				break;
			case ESPTradeRequestExpire:
				initializeESPTradeRequestExpireSerializer();
				break;
			case RFSTradeAccept:
				initializeRFSTradeAcceptSerializer();
				break;
			case RFSTradePending:
				initializeRFSTradePendingSerializer();
				break;
			case RFSTradeFailed:
				initializeRFSTradeFailedSerializer();
				break;
			case RFSTradeRequestExpire:
				initializeRFSTradeRequestExpireSerializer();
				break;
			case RFSRequestExpire:
				initializeRFSRequestExpireSerializer();
				break;
			case RFSRequestCancel:
				initializeRFSRequestCancelSerializer();
				break;
			case ESPPrimeCoverOrderSubmit:
				initializeESPPrimeCoverOrderSubmitSerializer();
				break;
			case ESPPrimeMakerOrderSubmit:
				initializeESPPrimeMakerOrderSubmitSerializer();
				break;
			case ESPPrimeCoverTradeRequestExpire:
				initializeESPPrimeCoverTradeRequestExpireSerializer();
				break;
			case ESPPrimeCoverOrderUpdate:
				initializeESPPrimeCoverOrderUpdateSerializer();
				break;
			case ESPPrimeMakerOrderUpdate:
				initializeESPPrimeMakerOrderUpdateSerializer();
			  break;	
			case ESPMakerOrderSubmit:
				initializeESPMakerOrderSubmitSerializer();
			  break;
			case ESPMakerLimitRequestExpire:
				initializeESPMakerLimitRequestExpireSerializer();
			  break;
			case ESPMakerTradeRequestExpire:
				initializeESPMakerTradeRequestExpireSerializer();
			  break;
			// Amend and suspend/resume events fall through to one shared initializer: the common
			// set plus the request event collection.
			case OrderSuspendResumeEvent:
				initializeAmendOrderAndSuspendResumeEventSerializer() ;
				break;
			case AmendOrder:
				initializeAmendOrderAndSuspendResumeEventSerializer();
				break;
			case ESPTradeNetting:
				initializeESPTradeNettingSerializer();
				break;
			// Reached by no current constant. A future constant without a case would get ENTITY
			// and nothing else.
			default:
				break;
			}
		
		}

	/**
	 * The common set, a trade serializer in ESPTradeNetting mode, the parent reference and the
	 * market snapshot. It matches the ESPTradeAccept set except for the trade mode, which is
	 * Compacted there.
	 */
	private void initializeESPTradeNettingSerializer()
		{
		initializeCommonSerializers();
		TRADE = new FXTradeSerializer(new String[]{"Trade", "T"}, RequestC.class, serializerMap,
						TradeSerializer.TradeSerializationType.ESPTradeNetting);
 
 		PARENT_REQUEST_REF = new RequestReferenceSerializer(new String[]{"parentRequest", "pR"}, RequestC.class, serializerMap);

 		MARKET_SNAPSHOT = new StringSerializer(new String[]{"marketSnapshot", "mktSn"}, RequestC.class, serializerMap);
		}

	private void initializeAmendOrderAndSuspendResumeEventSerializer() 
		{
		initializeCommonSerializers();
		REQUESTEVENTS = new RequestEventCollectionSerializer(
				new String[] { "newRequestEvents", "rEvents" }, RequestC.class,serializerMap);
		}
	/**
	 * The smallest set: besides the always-built ENTITY, only the transaction id. It has no user
	 * and no common set.
	 */
	private void initializeESPMakerTradeRequestExpireSerializer()
	{
		 TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);
	}
	/**
	 * The same two fields as RFSTradePending, ESPTradePending and OrderCompleted: user and
	 * transaction id, skipping the common set. Their attribute names repeat the ones in
	 * initializeCommonSerializers, so a rename there has to be mirrored in each slim initializer.
	 */
	private void initializeMinimalSerializer()
		{
		USER = new NamedEntitySerializer(new String[]{"user", "usr"}, RequestC.class, User.class, UserC.class,
				serializerMap);

		TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);

		}

	/**
	 * Identical to the ESPPrimeCoverOrderUpdate initializer: the ESPTradeRequestExpire set plus
	 * CANCELLED_BY. A change meant for both update types has to be made in both methods.
	 */
	private void initializeESPPrimeMakerOrderUpdateSerializer()
	{
		USER = new NamedEntitySerializer(new String[]{"user", "usr"}, RequestC.class, User.class, UserC.class,
				serializerMap);

		TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);

		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[]{"workflowStateMap", "wm"}, RequestC.class,
				serializerMap);

		DEALING_PRICES = new FXLegDealingPriceCollectionSerializer(new String[]{"requestPrices", "rPs"}, RequestC.class,
				serializerMap);

		EXECUTIONDATETIME = new TimeStampSerializer(new String[]{"executionDateTime", "exDT"}, RequestC.class,
				Date.class, serializerMap);

		CANCELLED_BY = new StringSerializer(new String[]{"cancelledBy", "cBy"}, RequestC.class, serializerMap);
	}

	/**
	 * The common set plus CANCELLED_BY. Unlike ESPMakerOrderSubmit, it builds no trade serializer,
	 * so TRADE stays null for this type.
	 */
	private void initializeESPMakerLimitRequestExpireSerializer()
	{
		initializeCommonSerializers();
		CANCELLED_BY = new StringSerializer(new String[]{"cancelledBy", "cBy"}, RequestC.class, serializerMap);
	}

	private void initializeESPPrimeCoverOrderUpdateSerializer()
	{
		USER = new NamedEntitySerializer(new String[]{"user", "usr"}, RequestC.class, User.class, UserC.class,
				serializerMap);

		TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);

		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[]{"workflowStateMap", "wm"}, RequestC.class,
				serializerMap);

		DEALING_PRICES = new FXLegDealingPriceCollectionSerializer(new String[]{"requestPrices", "rPs"}, RequestC.class,
				serializerMap);

		EXECUTIONDATETIME = new TimeStampSerializer(new String[]{"executionDateTime", "exDT"}, RequestC.class,
				Date.class, serializerMap);

		CANCELLED_BY = new StringSerializer(new String[]{"cancelledBy", "cBy"}, RequestC.class, serializerMap);
	}

	/**
	 * The same five fields as ESPTradeRequestExpire and OrderFill, without the CANCELLED_BY that
	 * the two order-update initializers add.
	 */
	private void initializeESPPrimeCoverTradeRequestExpireSerializer()
	{
		USER = new NamedEntitySerializer(new String[]{"user", "usr"}, RequestC.class, User.class, UserC.class,
				serializerMap);

		TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);

		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[]{"workflowStateMap", "wm"}, RequestC.class,
				serializerMap);

		DEALING_PRICES = new FXLegDealingPriceCollectionSerializer(new String[]{"requestPrices", "rPs"}, RequestC.class,
				serializerMap);

		EXECUTIONDATETIME = new TimeStampSerializer(new String[]{"executionDateTime", "exDT"}, RequestC.class,
				Date.class, serializerMap);
	}

	/**
	 * Identical to ESPMakerOrderSubmit: the common set, a trade serializer in OrderSubmit mode and
	 * the submission time. ESPPrimeCoverOrderSubmit adds the market snapshot, and OrderSubmit adds
	 * that plus the TWAP and peg fields.
	 */
	private void initializeESPPrimeMakerOrderSubmitSerializer()
	{
		initializeCommonSerializers();
		TRADE = new FXTradeSerializer(new String[]{"Trade", "T"}, RequestC.class, serializerMap,
				TradeSerializer.TradeSerializationType.OrderSubmit);

		SUBMISSION_DATE_TIME = new TimeStampSerializer(new String[]{"submissionTime", "subDT"}, RequestC.class,
				serializerMap);

	}

	private void initializeESPMakerOrderSubmitSerializer()
	{
		initializeCommonSerializers();
		TRADE = new FXTradeSerializer(new String[]{"Trade", "T"}, RequestC.class, serializerMap,
				TradeSerializer.TradeSerializationType.OrderSubmit);

		SUBMISSION_DATE_TIME = new TimeStampSerializer(new String[]{"submissionTime", "subDT"}, RequestC.class,
				serializerMap);

	}

	private void initializeESPPrimeCoverOrderSubmitSerializer()
	{
		initializeCommonSerializers();
		TRADE = new FXTradeSerializer(new String[]{"Trade", "T"}, RequestC.class, serializerMap,
				TradeSerializer.TradeSerializationType.OrderSubmit);

		SUBMISSION_DATE_TIME = new TimeStampSerializer(new String[]{"submissionTime", "subDT"}, RequestC.class,
				serializerMap);

		MARKET_SNAPSHOT = new StringSerializer(new String[]{"marketSnapshot", "mktSn"}, RequestC.class, serializerMap);
	}

	/**
	 * Starts from the full Default set, which brings in TRADE and PARENT_REQUEST_REF, then adds
	 * the cancellation and submission times. Because the Default call comes first, any field
	 * assigned in both places would take the later value here; at present none overlaps.
	 */
	private void initializeRFSRequestCancelSerializer()
	{
		initializeDefaultSerializer();

		CANCELLATION_DATE_TIME = new TimeStampSerializer(new String[]{"cancellationTime", "cDT"}, RequestC.class,
				serializerMap);

		SUBMISSION_DATE_TIME = new TimeStampSerializer(new String[]{"submissionTime", "subDT"}, RequestC.class,
				serializerMap);
	}

	/**
	 * The Default set plus expiration and submission times. OrderExpire is the same set without
	 * the submission time.
	 */
	private void initializeRFSRequestExpireSerializer()
	{
		initializeDefaultSerializer();

		EXPIRATION_DATE_TIME = new TimeStampSerializer(new String[]{"expirationTime", "expDT"}, RequestC.class,
				serializerMap);

		SUBMISSION_DATE_TIME = new TimeStampSerializer(new String[]{"submissionTime", "subDT"}, RequestC.class,
				serializerMap);
	}

	/**
	 * RFSTradeRequestExpire, RFSTradeFailed and ESPTradeFailed all reduce to the Default set with
	 * nothing added.
	 */
	private void initializeRFSTradeRequestExpireSerializer()
	{
		initializeDefaultSerializer();
	}

	private void initializeRFSTradeFailedSerializer()
	{
		initializeDefaultSerializer();
	}

	private void initializeRFSTradePendingSerializer()
	{
		USER = new NamedEntitySerializer(new String[]{"user", "usr"}, RequestC.class, User.class, UserC.class,
				serializerMap);

		TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);
	}

	/**
	 * The ESPTradeAccept set plus the submission time and two forward spreads stored as DOUBLE; no
	 * other initializer builds those spread fields.
	 */
	private void initializeRFSTradeAcceptSerializer()
	{
		initializeCommonSerializers();
		TRADE = new FXTradeSerializer(new String[]{"Trade", "T"}, RequestC.class, serializerMap,
				TradeSerializer.TradeSerializationType.Compacted);

		PARENT_REQUEST_REF = new RequestReferenceSerializer(new String[]{"parentRequest", "pR"}, RequestC.class,
				serializerMap);

		MARKET_SNAPSHOT = new StringSerializer(new String[]{"marketSnapshot", "mktSn"}, RequestC.class, serializerMap);

		SUBMISSION_DATE_TIME = new TimeStampSerializer(new String[]{"submissionTime", "subDT"}, RequestC.class,
				serializerMap);

		EXTERNAL_FWD_SPREAD = new NumberSerializer(new String[]{"externalForwardSpread", "eFwdSprd"}, RequestC.class,
				serializerMap, JsonParser.NumberType.DOUBLE);

		EXTERNAL_FAR_FWD_SPREAD = new NumberSerializer(new String[]{"externalFarForwardSpread", "eFarFwdSprd"},
				RequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
	}

	private void initializeESPTradeRequestExpireSerializer()
	{
		USER = new NamedEntitySerializer(new String[]{"user", "usr"}, RequestC.class, User.class, UserC.class,
				serializerMap);

		TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);

		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[]{"workflowStateMap", "wm"}, RequestC.class,
				serializerMap);

		DEALING_PRICES = new FXLegDealingPriceCollectionSerializer(new String[]{"requestPrices", "rPs"}, RequestC.class,
				serializerMap);

		EXECUTIONDATETIME = new TimeStampSerializer(new String[]{"executionDateTime", "exDT"}, RequestC.class,
				Date.class, serializerMap);
	}

	private void initializeESPTradeFailedSerializer()
	{
		initializeDefaultSerializer();
	}

	private void initializeESPTradePendingSerializer()
	{
		USER = new NamedEntitySerializer(new String[]{"user", "usr"}, RequestC.class, User.class, UserC.class,
				serializerMap);

		TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);
	}

	/**
	 * The same four fields as OrderFilled: user, transaction id, execution time and workflow state
	 * map. It lacks the dealing prices that OrderFill includes.
	 */
	private void initializeOrderFailedSerializer()
	{
		USER = new NamedEntitySerializer(new String[]{"user", "usr"}, RequestC.class, User.class, UserC.class,
				serializerMap);

		TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);

		EXECUTIONDATETIME = new TimeStampSerializer(new String[]{"executionDateTime", "exDT"}, RequestC.class,
				Date.class, serializerMap);

		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[]{"workflowStateMap", "wm"}, RequestC.class,
				serializerMap);
	}

	private void initializeOrderExpireSerializer()
	{
		initializeDefaultSerializer();

		EXPIRATION_DATE_TIME = new TimeStampSerializer(new String[]{"expirationTime", "expDT"}, RequestC.class,
				serializerMap);

	}

	private void initializeOrderFillSerializer()
	{
		USER = new NamedEntitySerializer(new String[]{"user", "usr"}, RequestC.class, User.class, UserC.class,
				serializerMap);

		TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);

		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[]{"workflowStateMap", "wm"}, RequestC.class,
				serializerMap);

		DEALING_PRICES = new FXLegDealingPriceCollectionSerializer(new String[]{"requestPrices", "rPs"}, RequestC.class,
				serializerMap);

		EXECUTIONDATETIME = new TimeStampSerializer(new String[]{"executionDateTime", "exDT"}, RequestC.class,
				Date.class, serializerMap);
	}

	/**
	 * The largest of the initializers that skip the common set. CANCELLATION_RECEIVED and
	 * ORDER_CANCEL_REASON exist only here. CANCELLATION_DATE_TIME is also built by the
	 * RFSRequestCancel initializer.
	 */
	private void initializeOrderCancelSerializer()
	{
		USER = new NamedEntitySerializer(new String[]{"user", "usr"}, RequestC.class, User.class, UserC.class,
				serializerMap);

		TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);

		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[]{"workflowStateMap", "wm"}, RequestC.class,
				serializerMap);

		EXECUTIONDATETIME = new TimeStampSerializer(new String[]{"executionDateTime", "exDT"}, RequestC.class,
				Date.class, serializerMap);

		CANCELLATION_DATE_TIME = new TimeStampSerializer(new String[]{"cancellationTime", "cDT"}, RequestC.class,
				serializerMap);

		CANCELLATION_RECEIVED = new BooleanSerializer(new String[]{"cancelReceived", "canR"}, RequestC.class,
				serializerMap);

		UNSOLICITED_CANCEL_BY = new NamedEntitySerializer(new String[]{"unsolicitedCancelBy", "uSCB"}, RequestC.class,
				User.class, UserC.class, serializerMap);

		CANCELLED_BY = new StringSerializer(new String[]{"cancelledBy", "cBy"}, RequestC.class, serializerMap);

		ORDER_CANCEL_REASON = new StringSerializer(new String[]{"orderCancelReason", "oCR"}, RequestC.class,
				serializerMap);

		DEALING_PRICES = new FXLegDealingPriceCollectionSerializer(new String[]{"requestPrices", "rPs"}, RequestC.class,
				serializerMap);
	}

	private void initializeOrderFilledSerializer()
	{
		USER = new NamedEntitySerializer(new String[]{"user", "usr"}, RequestC.class, User.class, UserC.class,
				serializerMap);

		TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);

		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[]{"workflowStateMap", "wm"}, RequestC.class,
				serializerMap);

		EXECUTIONDATETIME = new TimeStampSerializer(new String[]{"executionDateTime", "exDT"}, RequestC.class,
				Date.class, serializerMap);
	}

	private void initializeOrderCompletedSerializer()
	{
		USER = new NamedEntitySerializer(new String[]{"user", "usr"}, RequestC.class, User.class, UserC.class,
				serializerMap);

		TRANSACTION_ID = new StringSerializer(new String[]{"transactionID", "txID"}, RequestC.class, serializerMap);
	}

	private void initializeESPTradeAcceptSerializer()
	{
		initializeCommonSerializers();

		TRADE = new FXTradeSerializer(new String[]{"Trade", "T"}, RequestC.class, serializerMap,
				TradeSerializer.TradeSerializationType.Compacted);

		PARENT_REQUEST_REF = new RequestReferenceSerializer(new String[]{"parentRequest", "pR"}, RequestC.class,
				serializerMap);

		MARKET_SNAPSHOT = new StringSerializer(new String[]{"marketSnapshot", "mktSn"}, RequestC.class, serializerMap);
	}

	/**
	 * The widest set: common fields, an OrderSubmit-mode trade serializer, submission time, market
	 * snapshot and every execution-strategy field. Number types are chosen per field. Slice
	 * intervals, minimum slice interval and peg increment interval are LONG. Slice sizes,
	 * top-of-book percent, peg offset and increment and passive time are DOUBLE. The expiry action
	 * is INT.
	 */
	private void initializeOrderSubmitSerializer()
	{
		initializeCommonSerializers();
		TRADE = new FXTradeSerializer(new String[]{"Trade", "T"}, RequestC.class, serializerMap,
				TradeSerializer.TradeSerializationType.OrderSubmit);

		SUBMISSION_DATE_TIME = new TimeStampSerializer(new String[]{"submissionTime", "subDT"}, RequestC.class,
				serializerMap);

		MARKET_SNAPSHOT = new StringSerializer(new String[]{"marketSnapshot", "mktSn"}, RequestC.class, serializerMap);
		
		ORDEREXECUTIONSTARTTIME = new TimeStampSerializer(new String[]{"orderExecutionStartTime", "twapOEST"}, RequestC.class, serializerMap);
		
		ORDEREXECUTIONENDTIME = new TimeStampSerializer(new String[]{"orderExecutionEndTime", "twapOEET"}, RequestC.class, serializerMap);

	 	TWAPSLICEINTERVAL = new NumberSerializer(
	 			new String[] { "twapSliceInterval", "twapSI" }, RequestC.class, serializerMap, JsonParser.NumberType.LONG);

		TWAPSLICEINTERVALRANDOMIZATIONFACTOR = new BooleanSerializer(
				new String[] { "randomizeTwapSliceInterval", "twapSIRF" }, RequestC.class, serializerMap);
		
	 	TWAPSLICESIZE = new NumberSerializer(
	 			new String[] { "twapSliceSize", "twapSS" }, RequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
		 
		TWAPSLICESIZERANDOMIZATIONFACTOR = new BooleanSerializer(
				new String[] { "randomizeTwapSliceSize", "twapSSRF" }, RequestC.class, serializerMap);
	 
	 	ACTIONONORDEREXPITATION = new NumberSerializer(
	 			new String[] { "actionOnOrderExpitation", "aOe" }, RequestC.class, serializerMap, JsonParser.NumberType.INT);
		 
	 	LINKEDORDERID = new StringSerializer(new String[] { "linkedOrderId", "LOId" }, RequestC.class, serializerMap);

		PASSIVETIME = new NumberSerializer(
				new String[] { "passiveTime", "psvt" }, RequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
		
		TWAPSLICEREGULARSIZE  = new NumberSerializer(
	 			new String[] { "twapSliceRegularSize", "twapSRS" }, RequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
		
		ORDEREXECUTIONSTRATEGYNAME =new StringSerializer(new String[] { "orderExecutionStrategyName", "oesn" }, RequestC.class, serializerMap);
		
		TWAPSLICETOBPercent =new NumberSerializer(new String[]{"twapSliceTopOfBookPercent", "twapTOBP"}, RequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
		
		TWAPMINSLICEINTERVAL = new NumberSerializer(
				new String[] { "twapMinimumSliceInterval", "twapMSI" }, RequestC.class, serializerMap, JsonParser.NumberType.LONG);
		
		TWAPFOKSLICE = new BooleanSerializer(new String[] { "twapFOKSlice", "twapFOKS" }, RequestC.class, serializerMap);

        // Peg type is the only strategy field read as a single character.
        PEGTYPE = new CharacterSerializer(new String[]{"pegType", "pGT"}, RequestC.class, serializerMap);
         
        PEGOFFSET = new NumberSerializer(
              new String[] { "pegOffset", "pGO" }, RequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
         
        PEGOFFSETINCR = new NumberSerializer(
                new String[] { "pegOffsetIncrement", "pGOI" }, RequestC.class, serializerMap, JsonParser.NumberType.DOUBLE);
         
        PEGOFFSETINCRINTERVAL = new NumberSerializer(
                new String[] { "pegOffsetIncrementInterval", "pGOII" }, RequestC.class, serializerMap, JsonParser.NumberType.LONG);
         
        PEGOFFSETINCRRNDFLG = new BooleanSerializer(
                new String[] { "randomizePegOffsetIncrement", "rndPgOIR" }, RequestC.class, serializerMap);

		STRATEGY_META_DATA = new StringSerializer(new String[]{"strategyMetaData", "sMD"}, RequestC.class, serializerMap);

		ORDER_META_DATA = new StringSerializer(new String[]{"orderMetaData", "oMD"}, RequestC.class, serializerMap);
		
		ISHISTORICMATCH = new BooleanSerializer(new String[]{"isHistoricalMatch", "isHM"}, RequestC.class, serializerMap);
	}

	/**
	 * The parent is built as a nested RequestSerializer through the three-argument constructor, so
	 * it is written with the Default set. Default never builds PARENT_REQUEST, so construction
	 * nests one level and stops instead of recursing without end. TRADE gets no explicit trade
	 * serialization type, as in Default.
	 */
	private void initializeExtendedSerializer()
		{
		initializeCommonSerializers();
		PARENT_REQUEST = new RequestSerializer(new String[]{"ParentRequest", "PR"}, RequestC.class, serializerMap);
		TRADE = new FXTradeSerializer( new String[] { "Trade", "T" }, RequestC.class, serializerMap);
		MARKET_SNAPSHOT = new StringSerializer(new String[]{"marketSnapshot", "mktSn"}, RequestC.class, serializerMap);
		}

	/**
	 * The common set plus the parent reference, with no TRADE at all.
	 */
	private void initializeCompactedSerializer()
		{
		initializeCommonSerializers();
		
 		PARENT_REQUEST_REF = new RequestReferenceSerializer( new String[] { "parentRequest", "pR" }, RequestC.class, serializerMap );

		}

	/**
	 * The common set, a trade serializer with no explicit type, and the parent as a reference
	 * rather than a nested request. RFSRequestCancel, RFSRequestExpire, OrderExpire and the failed
	 * and trade-expire types build on this.
	 */
	private void initializeDefaultSerializer()
		{
		initializeCommonSerializers();
		TRADE = new FXTradeSerializer( new String[] { "Trade", "T" }, RequestC.class, serializerMap );
 		PARENT_REQUEST_REF = new RequestReferenceSerializer( new String[] { "parentRequest", "pR" }, RequestC.class, serializerMap );
		}

	/**
	 * Builds every field shared across types. Each initializer path calls it at most once,
	 * directly or through initializeDefaultSerializer. The slim initializers repeat some of these
	 * same constructions, such as USER, TRANSACTION_ID and WORKFLOW_STATE_MAP, with identical
	 * names, which should stay in step with the ones here.
	 */
	private void initializeCommonSerializers()
		{
		EXTERNAL_SYSTEM_IDS = new ExternalSystemIdCollectionSerializer( new String[] { "externalSystemIds", "xSyLs" }, RequestC.class,
		    ExternalSystemId.class, RequestExternalSystemIdC.class, serializerMap );
		WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer( new String[] { "workflowStateMap", "wm" }, RequestC.class, serializerMap );
		TRANSACTION_ID = new StringSerializer( new String[] { "transactionID", "txID" }, RequestC.class, serializerMap );
		EXTERNAL_REQUEST_ID = new StringSerializer( new String[] { "externalRequestId", "xRqId" }, RequestC.class, serializerMap );
		EXTERNAL_TRADE_ID = new StringSerializer( new String[] { "externalTradeId", "xTrId" }, RequestC.class, serializerMap );
		TAKER_REF_ID = new StringSerializer(new String[]{"takerReferenceId", "tkrRId"}, RequestC.class, serializerMap);
		CHANNEL = new NamedEntitySerializer( new String[] { "channel", "chnl" }, RequestC.class, ExternalSystem.class, ExternalSystemC.class,
				    serializerMap );
		// Both classifications use ShortnameSerializer, while the channel, organization, user and
		// portfolio references use NamedEntitySerializer.
		REQUEST_CLASSIFICATION = new ShortnameSerializer( new String[] { "requestClassification", "rClsf" }, RequestC.class, RequestClassification.class,
		    RequestClassificationC.class, serializerMap );
		TRADE_CLASSIFICATION = new ShortnameSerializer( new String[] { "tradeClassification", "tClsf" }, RequestC.class, TradeClassification.class,
		    TradeClassificationC.class, serializerMap );
		ORGANIZATION = new NamedEntitySerializer( new String[] { "organization", "org" }, RequestC.class, Organization.class, OrganizationC.class,
		    serializerMap );
		LEGAL_ENTITY = new CounterpartySerializer( new String[] { "legalEntity", "le" }, RequestC.class, serializerMap );
		PB_TRADING_PARTY = new CounterpartySerializer( new String[] { "primeBrokerTradingParty", "pbTp" }, RequestC.class, serializerMap );
		TO_ORGANIZATION = new OrganizationCollectionSerializer( new String[] { "toOrganizations", "toOrgs" }, RequestC.class, serializerMap );
		USER = new NamedEntitySerializer( new String[] { "user", "usr" }, RequestC.class, User.class, UserC.class, serializerMap );
		COVERED_REQUEST_USER = new NamedEntitySerializer( new String[] { "coveredRequestUser", "crusr" }, RequestC.class, User.class, UserC.class, serializerMap );
		PORTFOLIO = new NamedEntitySerializer( new String[] { "requestPortfolio", "pfl" }, RequestC.class, RequestPortfolio.class,
		    RequestPortfolioC.class, serializerMap );
		ACCEPTED_DATE_TIME = new DateTimeSerializer( new String[] { "acceptedDateTime", "aDT" }, RequestC.class, serializerMap );
		SENT_DATE_TIME = new DateTimeSerializer( new String[] { "sentDateTime", "sDT" }, RequestC.class, serializerMap );
		TIME_IN_FORCE = new NumberSerializer( new String[] { "timeInForce", "tIF" }, RequestC.class, serializerMap, JsonParser.NumberType.INT );
		VERSION_NUMBER = new NumberSerializer( new String[] { "versionNumber", "v" }, RequestC.class, serializerMap, JsonParser.NumberType.LONG );
		ANONYMOUS = new BooleanSerializer( new String[] { "anonymous", "anon" }, RequestC.class, serializerMap );
		NOTES = new StringSerializer( new String[] { "notes", "nts" }, RequestC.class, serializerMap, true );
		TRADE_CHANNEL = new StringSerializer( new String[] { "tradeChannel", "tC" }, RequestC.class, serializerMap );
		ORDERID = new StringSerializer( new String[] { "orderId", "oID" }, RequestC.class, serializerMap );
		ORIG_ORDERID = new StringSerializer( new String[] { "originatingOrderId", "orID" }, RequestC.class, serializerMap );
		IN_COMPETITION = new BooleanSerializer( new String[] { "inCompetition", "cmp" }, RequestC.class, serializerMap );
		PRICE_TAKING_INTENDED = new BooleanSerializer( new String[] { "priceTakingIntended", "pTI" }, RequestC.class, serializerMap );
		DEALING_PRICES = new FXLegDealingPriceCollectionSerializer( new String[] { "requestPrices", "rPs" }, RequestC.class, serializerMap );
		ACCEPTED_QUOTE = new QuoteSerializer( new String[] { "acceptedQuote", "aQt" }, RequestC.class, serializerMap );
		EFFECTIVE_DATE_TIME = new TimeStampSerializer( new String[] { "effectiveDate", "eDT" }, RequestC.class, serializerMap );
		ORIGINATINGCPTYID = new NumberSerializer( new String[] { "originatingCptyId", "oCpty" }, RequestC.class, serializerMap, JsonParser.NumberType.LONG );
		ORIGINATINGUSERID = new NumberSerializer( new String[] { "originatingUserId", "oUsrId" }, RequestC.class, serializerMap, JsonParser.NumberType.LONG );
		EXECUTIONFLAGS = new ShortSerializer(new String[]{"executionFlags", "eFlg"}, RequestC.class, serializerMap);
		VIRTUAL_SERVER = new StringSerializer(new String[]{"virtualServer", "vtSrv"}, RequestC.class, serializerMap);
		TRIGGERE_REACHED_AT = new TimeStampSerializer(new String[]{"triggerReachedAt", "tRchAt"}, RequestC.class, serializerMap);
		// Unlike UNSOLICITED_CANCEL_BY, which refers to a User, this refers to an Organization;
		// CANCELLED_BY is only a plain string.
		TRIGGERED_BY = new NamedEntitySerializer(new String[]{"triggeredBy", "tRBy"}, RequestC.class, Organization.class,
				OrganizationC.class, serializerMap);
		COVER_EXECUTION_METHOD = new StringSerializer(new String[]{"coverExecutionMethod", "cEM"}, RequestC.class, serializerMap);
		EXPIRY_TIME = new TimeStampSerializer(new String[]{"expiryTime", "expT"}, RequestC.class, serializerMap);
		EXTERNAL_SPREAD = new NumberSerializer(new String[]{"externalSpread", "eSprd"}, RequestC.class, 
				serializerMap, JsonParser.NumberType.DOUBLE);
		// OrderCancel builds this same serializer again with the same names, because that path
		// skips this method.
		UNSOLICITED_CANCEL_BY = new NamedEntitySerializer(
				new String[]{"unsolicitedCancelBy", "uSCB"}, RequestC.class, User.class, UserC.class, serializerMap);
		// The three contingent group serializers share element and concrete types and differ only
		// in their attribute names.
		OTOREQUESTGROUP = new ContingentRequestGroupSerializer(
				new String[]{"oTORequestGroup", "oTOGR"}, RequestC.class, ContingentRequestGroup.class, ContingentRequestGroupC.class,
				serializerMap);
		PARENT_OTO_REQUEST_GROUP = new ContingentRequestGroupSerializer(
						new String[]{"parentOTORequestGroup", "pOTORG"}, RequestC.class, ContingentRequestGroup.class, ContingentRequestGroupC.class,
						serializerMap);
		PARENT_OCO_REQUEST_GROUP = new ContingentRequestGroupSerializer(
                new String[]{"parentOCORequestGroup", "pOCORG"}, RequestC.class, ContingentRequestGroup.class, ContingentRequestGroupC.class,
                serializerMap);
		// Built with the extra Date.class argument, in the same form as in the slim initializers.
		EXECUTIONDATETIME = new TimeStampSerializer(new String[]{"executionDateTime", "exDT"}, RequestC.class,
				Date.class, serializerMap);

		PREFERRED_PROVIDER = new StringSerializer(new String[]{"preferredProviders","pP"}, RequestC.class, serializerMap);
		
		SECONDARY_SORT_PRIORITY = new StringSerializer(new String[]{"secondarySortPriority","sSP"}, RequestC.class, serializerMap);

		CUSTOMER_STREAM_ID = new StringSerializer(new String[]{"customerStreamId","cSI"}, RequestC.class, serializerMap);
		
		ISEXTSYS = new StringSerializer(new String[]{"ISExtSys","isES"}, RequestC.class, serializerMap);
		
		COVERED_ORDER_ID = new StringSerializer(new String[]{"coveredOrderId","cVdO"}, RequestC.class, serializerMap);
		
		COVER_ORDER_IDS = new StringSerializer(new String[]{"coverOrderIds","cVOs"}, RequestC.class, serializerMap);
		
		PERSISTENT_ORDER = new BooleanSerializer(new String[]{"persistentOrder", "pOrd"}, RequestC.class, serializerMap);
		
		CREATED_BUSINESS_DATE = new DateSerializer( new String[] { "createdBusinessDate", "cBD" }, RequestC.class, serializerMap );
		
		SERVER_MANAGED_ORDER = new BooleanSerializer(new String[]{"serverManagedOrder", "sMO"}, RequestC.class, serializerMap);
		
		EXTERNAL_REQUEST_CLASSIFICATION =  new CharacterSerializer(new String[]{"externalRequestClassification", "eRC"}, RequestC.class, serializerMap);
		
		TAKER_TRADE_IDS = new StringSerializer(new String[]{"takerTradeIds","tTIds"}, RequestC.class, serializerMap);
		
		PRICE_TYPE = new NumberSerializer( new String[] { "priceType", "pT" }, RequestC.class, serializerMap, JsonParser.NumberType.INT );
		
		VOLUMEWEIGHTEDQUOTESPRICE = new NumberSerializer( 
				new String[] { "volumeWeightedQuotePrice", "vwqp" }, RequestC.class, serializerMap, JsonParser.NumberType.DOUBLE );
		
		STRGY_EXEC_SUSPND = new BooleanSerializer( new String[] { "strategyExecutionSuspended", "strgExecSpnd" }, RequestC.class, serializerMap );

        // SEF, UPI and CONTRACTID use the same string for both the long and the short name, so
        // either name gives the same result.
        SEF = new BooleanSerializer( new String[] { "SEF", "SEF" }, RequestC.class, serializerMap );
        
        UPI = new StringSerializer( new String[] { "UPI", "UPI" }, RequestC.class, serializerMap );

        FSR = new BooleanSerializer( new String[] { "FSRRequest", "fsr" }, RequestC.class, serializerMap );

		PORTFOLIOREFID = new StringSerializer(new String[] { "portfolioRefId", "pfRID" },RequestC.class, serializerMap);
		
		NETREQUEST = new BooleanSerializer(new String[]{ "netRequest", "nr" },RequestC.class, serializerMap);
		
		EXPIRATION = new ExpirationSerializer(
				new String[] {"expiration", "exprtn"} ,RequestC.class, serializerMap);
		
		ISOUTRIGHT = new BooleanSerializer(new String[]{ "outrightLimitOrder", "isOtrtLmtOrd" },RequestC.class, serializerMap);
		
		ISNETTINGENABLED = new BooleanSerializer(new String[]{ "nettingEnabled", "isNTE" },Request.class, serializerMap);
		
		ISSHOWFILLS = new BooleanSerializer(new String[]{ "showFills", "isSFs" },RequestC.class, serializerMap);
		
		NETTRADEID = new StringSerializer(new String[]{ "netTradeId", "nTrdId" },RequestC.class, serializerMap);
		
		CONTRACTID = new StringSerializer(new String[]{ "contractId", "contractId" },RequestC.class, serializerMap);
		
		RFSBROADCAST = new BooleanSerializer(new String[]{ "rFSBroadcast", "broadcast" },RequestC.class, serializerMap);
		
		ORDSESSION = new BooleanSerializer(new String[]{ "orderSession", "ordSession" },RequestC.class, serializerMap);
		
		ISALLOCATION = new BooleanSerializer(new String[]{ "allocation", "isAlloc" },RequestC.class, serializerMap);
		}

		/**
		 * Casting lets a non-Request entity fail with ClassCastException. A null entity fails with
		 * NullPointerException at the getter. The execution date is set on the caller's own object
		 * before the base class writes it, so the caller's request keeps that stamp afterwards.
		 * The stamp is added even for types such as Minimal that build no EXECUTIONDATETIME
		 * serializer.
		 */
		@Override
		public void serializeEntity(Object theEntity, JsonGenerator target,
								int compactionLevel) throws Exception
			{
				Request request = (Request) theEntity;
				// Only a null date is replaced. A date already present, including one stamped by
				// an earlier call, is kept, so serializing the same request twice writes the same
				// value.
				if(request.getExecutionDateTime()==null)
					{
						request.setExecutionDateTime(new Date());
					}
				// The base class does the writing with the same target and compaction level, after
				// the date is in place.
				super.serializeEntity(theEntity, target, compactionLevel);
			}

	/**
	 * Supplies a fresh RequestC, the same concrete class that every child serializer here is built
	 * with as its source class.
	 */
	@Override
	protected Object createNewInstance()
		{
		return new RequestC();
		}
  }
