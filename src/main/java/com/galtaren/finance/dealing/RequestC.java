/*
 * Holds one dealing request as a persistent entity on top of EntityC. Related objects sit in
 * EclipseLink value holders, and collections are exposed through OwnedEntityCollectionC wrappers
 * that are built on first access and name this request as owner. Most members are plain accessors.
 * A few keep derived state in step: the expiry period is recomputed from the submission and expiry
 * times, the set trade is also added to the trade list, and OCO members share one group collection
 * held by the group's head request. resetTransients drops the transient wrappers and new request
 * events, and the next getter rebuilds them. initUSIMaps must run before updateExternalUSIs.
 */
package com.galtaren.finance.dealing;

import com.galtaren.SEF.USIInfo;
import com.galtaren.aggregation.AggregationMethod;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.liquidityProvision.LiquidityProvision;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.scheduler.Expiration;
import com.galtaren.scheduler.ScheduleFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workflow.RequestWorkflowStateMapDependentC;
import com.galtaren.workflow.WorkflowStateMap;
import com.galtaren.workflow.WorkflowStateMapDependentC;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Default <code>Request</code> implementation.
 *
 * @see Request
 */
public class RequestC extends EntityC implements Request {

    /**
     * Like the other holders the constructor creates, this one exists once construction ends, so
     * its getter and setter call getValue and setValue with no null check. Holders such as
     * originalRequest start null instead, and only their setter creates them.
     */
    private ValueHolderInterface acceptedQuote;

    /**
     * Counterparty of this request; also exposed through the deprecated
     * legal entity accessors.
     */
    private ValueHolderInterface legalEntity;

    /**
     * Starts null. getOriginalRequest returns null until setOriginalRequest creates the holder, so
     * reading does not allocate one.
     */
    private ValueHolderInterface originalRequest;

    private ValueHolderInterface user;

    private ValueHolderInterface organization;

    /**
     * Link to the request this one follows. getHistoricalRequests walks these links backwards to
     * collect the chain. The holder is created by the setter.
     */
    private ValueHolderInterface previousRequest;

    /**
     * Backing list for all quotes, active or not, created empty in the constructor. Callers reach
     * it through the getQuotes wrapper.
     */
    private ValueHolderInterface quotes;

    /**
     * Created only when a portfolio is first set. Until then the getter returns null.
     */
    private ValueHolderInterface requestPortfolio;

    /**
     * Backing list of DealingPrice objects. setRequestPrice replaces an earlier price carrying the
     * same name, but addRequestPrice appends without any name check.
     */
    private ValueHolderInterface requestPrices;

    /**
     * The explicitly chosen trade. When it holds null, getTrade falls back to the first entry of
     * trades.
     */
    private ValueHolderInterface trade;
    
    /**
     * Lazily created holder, separate from trade and trades. setTrade and addTrade do not touch
     * it.
     */
    private ValueHolderInterface originalFirstTrade;

    /**
     * Backing list of all trades. getTrades puts a new empty list here if the holder's value is
     * null before wrapping it.
     */
    private ValueHolderInterface trades;

    /**
     * Forward link, the counterpart of previousRequest. Setting one of the two links does not set
     * the other.
     */
    private ValueHolderInterface nextRequest;

    private ValueHolderInterface requestClassification;

    /**
     * Persisted event list, separate from the transient newRequestEvents buffer. getRequestEvents
     * installs an empty list if the loaded value is null.
     */
    private ValueHolderInterface requestEvents;

    /**
     * A date when this request was accepted.
     */
    private Timestamp acceptedDateTime = null;

    /**
     * A date when execution of this request was performed
     */
    private Timestamp executionDateTime = null;

    /**
     * Expiration data.
     */
    private Expiration expiration;

    /**
     * Boolean property indicating whether this request is anonymous.
     */
    private boolean anonymous = false;

    /**
     * Notes entered by the user.
     */
    private String notes = "";

    /**
     * Number of times this request have been sent out for consideration.
     */
    private int sentCount = 0;

    /**
     * A date when this request was sent out for consideration.
     */
    private Timestamp sentDateTime = null;

    /**
     * Entity version number.
     */
    private long versionNumber = 0;

    /**
     * The Quote that owns this request, if any. setOwner fills it when the owner is a Quote, and
     * getOwner returns it.
     */
    private ValueHolderInterface owningQuote;

    /**
     * Organizations the request is addressed to. getToOrganization caches the first of these on
     * its first call.
     */
    private ValueHolderInterface toOrganizations;

    private String externalRequestId;

    private String externalTradeId;

    private ValueHolderInterface channel;

    private boolean inCompetition = false;

    /**
     * Optional transaction id in TRANSACTION table for request received from FIX.
     */
    protected String transactionID = null;

    /**
     * Id of originating organization.
     */
    private Long originatingCptyId;

    /**
     * Id of originating user.
     */
    private Long originatingUserId;

    /**
     * String ID of the order as received by FX Matching.
     * Orders have an ID, requests dont have an ID. So when order is spawned
     * into a request, is gets its order ID as a new field. 
     */
    private String orderId;

    /**
     * duration in time during which the Order/Request is valid, before which it is invalidated after being submitted.
     * This value sticks to values defined as standard FIX. Setting the value to: -1 means OrderTimeInForce is in NULL. 
     * (values are between: [0] - [6] which are standard FIX values)
     */
    protected int timeInForce = -1;

    /**
     * Workflow state map associated with this request.
     */
    private RequestWorkflowStateMapDependentC workflowStateMapDependent;

    /**
     * Leg 1 TradeChannel.
     */
    private String tradeChannel;

    /**
     * EffectiveDate (Leg 1) for the Request
     */
    private Timestamp effectiveDate;

    /**
     * ExpiryTime (Leg 1) for the Request (Necessary for StopLoss, TakeProfit).
     */
    private Timestamp expiryTime;

    /**
     * Price Type (Leg 1) for the Request.
     */
    private int priceType;

    /**
     * Execution Flags (Leg 1) for the Request.
     */
    private short executionFlags;

    /**
     * Summary of market state at the time of request. Typically some string
     * containing JSON.
     */
    private String marketSnapshot;

    /**
     * price taking intended. Result in non-binary request.
     */
    private boolean priceTakingIntended = true;

    protected Timestamp triggerReachedAt;

    /**
     * Organization recorded by setTriggeredBy. Its holder is created in the constructor, so
     * getTriggeredBy may read it directly.
     */
    protected ValueHolderInterface triggeredBy;

    private String originatingOrderId;

    private String originatingDealId;

    private String virtualServer;

    private String coverExecutionMethod;

    protected String ISExtSys;

    private String customerStreamId;

    private boolean persistentOrder;

    private boolean serverManagedOrder;

    private boolean orderTimedout;

    private String preferredProviders;

    private String secondarySortPriority;

    private IdcDate createdBusinessDate;

    private String coveredOrderId;
    
    private String coverOrderIds;

    /**
     * Works together with expiryTime to derive expiryPeriod. Whichever of the two setters runs
     * second computes the period once both times are non-null.
     */
    private Timestamp submissionTime;
    
    private Timestamp cancellationTime;
    
    /**
     * Separate from expiryTime and from the Expiration object. Setting it has no effect on
     * expiryPeriod.
     */
    private Timestamp expirationTime;
    
    /** The Fix classification of <code>Request</code>.
     */
    private char externalRequestClassification;

    private int responseType;

    /**
     * transient variable indicating whether a risk position will be generated for a trade
     */
    private transient boolean isRiskPositionGenerated;

    /**
     * transient
     * set of request events for this entity to persist
     */
    private transient Collection<RequestEvent> newRequestEvents;

    /**
     * transient
     * list of trading party ids consecutively representing origin tp id and desination tpid.
     */
    private transient List<Long> tradingPartyIdChain;

    /**
     * expiry period for stop loss/take profit trigger stage processing.
     */
    private long expiryPeriod;

    /**
     * client sdk version application in use.
     */
    private String clientVersion;

    /**
     * flag to differentiate netting request.
     */
    private boolean netRequest;

    /**
     * ccy pair associated with request
     */
    private transient CurrencyPair currencyPair;

    /**
     *  flag to differentiate outright limit-orders when DynamicPriceDisplay is Y/H.
     */
    private boolean outrightLimitOrder;

    /**
     * Transient list created in the constructor. addContingencyParameter appends to whatever list
     * setContingencyParameters last installed.
     */
    private transient List<ContingencyParameter> contingencyParameters;

    /**
     * flag to indicate whether the request is an RFS broadcast.
     */
    private boolean rfsBroadcast;

    /**
     * flag to indicate whether request is for swap/options allocation.
     */
    private boolean allocation;

    /**
     * rate on which quote acceptance should be attempted on a request.
     */
    private double acceptedPrice;

    /**
     * Flag indicates whether this historical request matches one of the quotes for historical fx pricing
     */

    private boolean isHistoricalMatch = false;
    
    /**
     * Customer specified instructions about how this Request should be executed or managed
     */
    private ValueHolderInterface executionInstructions;

    /**
     * Upper bound, in characters, that setMarketSnapshot applies to the stored snapshot.
     */
    public static final int MARKET_SNAPSHOT_MAX_LENGTH = 4000;

    /**
     * Created in the constructor with this request passed in. setRequestAttributes can later
     * replace it with any other instance, including null.
     */
    private RequestAttributes attributes;

    private boolean cancelReceived;

    private transient boolean isTrueMultiFillEnabled;

    /**
     * Counter behind incrementCoveredTrdIdsGeneratedCount. It is atomic, so concurrent callers
     * each receive a distinct value, starting from 1.
     */
    private transient AtomicInteger cvrdTrdIdsGeneratedCount = new AtomicInteger(0);

    /**
     * transient
     * identifies Request level read/write lock
     */
    private transient ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);

    /** 
     * Customer specific booking classification.
     */
    private ValueHolderInterface bookingClassification;

    /**
     * Specifies whether this request should be Internalized with a particular Counterparty.
     */
    private ValueHolderInterface tradeClassification;

    /**
     * This stores the user which caused the request to be 
     * cancelled in the case of an unsolicited cancel. It will
     * be null if no such unsolicited cancel has taken place.
     */
    private ValueHolderInterface unsolicitedCancelBy;

    /**
     * Stores the ContingentRequestGroup of the parent OCO
     */
    private ValueHolderInterface parentOCORequestGroup;

    /**
     * Stores the ContingentRequestGroup of the parent OTO
     */
    private ValueHolderInterface parentOTORequestGroup;

    /**
     * Stores the ContingentRequestGroup of the OTO
     */
    private ValueHolderInterface oTORequestGroup;

    /**
     *  Copy of adaptor provided spread on quote dissemination.
     */
    private Double externalSpread;

    /**
     *  Copy of adaptor provided forward spread on quote dissemination.
     */
    private Double externalForwardSpread;

    /**
     *  Copy of adaptor provided farforward spread on quote dissemination.
     */
    private Double externalFarForwardSpread;

    /**
     * Date specifying when the request was sent from client
     */
    private Date clientSentDate;

    /**
     * TradingParty object referred by prime broker
     */
    private ValueHolderInterface primeBrokerTradingParty;

    /**
     * User who covered the parent bulk request
     */
    private ValueHolderInterface coveredRequestUser;

    /**
     * customer associated with a MARKET order
     */
    private LegalEntity immediateCustomer;

    /**
     * Cached wrapper over the quotes list. resetTransients sets it to null so that the next
     * getQuotes wraps the holder's current list again.
     */
    private transient OwnedEntityCollectionC oQuotes;

    /**
     * Cached wrapper over the request prices, rebuilt the same way as the quotes wrapper.
     */
    private transient OwnedEntityCollectionC oPrices;

    /**
     * Cached wrapper over trades. getTrades builds it only after making sure the backing list
     * exists.
     */
    private transient OwnedEntityCollectionC oTrades;

    /**
     * @see #getToOrganizations
     */
    private transient OwnedEntityCollectionC oToOrganizations;

    /** @see #getExecutionInstructions */
    private transient OwnedEntityCollectionC oExecutionInstructions;

    /**
     * Holder for child requests. It starts null, and getChildrenRequests creates it with an empty
     * list on first access.
     */
    private ValueHolderInterface childrenRequests;

    private transient OwnedEntityCollectionC oChildrenRequests;

    /**
     * Back-link from a child to its parent, set on the child by addChildRequest.
     */
    private ValueHolderInterface parentRequest;

    /**
     * Backing HashSet of an OCO group. Only the head request's set is returned as the group; other
     * members delegate to their head's set.
     */
    private ValueHolderInterface groupOCORequests;

    /**
     * Head of this request's OCO group. After addGroupOCORequest the head points to itself, which
     * getGroupOCORequests treats as being the head.
     */
    private ValueHolderInterface parentOCORequest;

    /**
     * Wrapper over the OCO set. Like every request, each member builds its own wrapper, though
     * only the head's wrapper is handed out as the group.
     */
    private transient OwnedEntityCollectionC oGroupOCORequests;

    /**
     * Cached wrapper over the persisted request events. resetTransients drops it.
     */
    private transient OwnedEntityCollectionC oRequestEvents;

    private String takerReferenceId;

    private String corelationId;

    /** Holds the organization this was submitted to. */
    private transient Organization toOrganization;

    /** adaptor organization which originated this request */
    private transient Organization adaptorOrganization;

    /**
     * store the taker trading transactionIds
     */
    protected String takerTradeIds;

    /**
     * Price Display
     */
    protected Short priceDisplayFlag;

    /**
     * store the cancellor of request
     */
    protected String cancelledBy;

    /**
     * Order Volume Weighted Quote Price. This will allow
     * server to store volumeWeightedQuotePrice along with
     * either original order or with autocovered order.
     */ 
    private Double volumeWeightedQuotePrice;
    

    /**
     * Start time of the order execution.
     */
    protected Timestamp orderExecutionStartTime;

    /**
     * End time of the order execution.
     */
    protected Timestamp orderExecutionEndTime;

    /**
     * RESTX - Seconds between two slices taken from incoming message if SliceSize is provided, otherwise it is derived
     */
    protected long twapSliceInterval;

    /**
     * RESTX - Flag indicating whether to randomize TWAP slice interval or not
     */
    protected boolean randomizeTwapSliceInterval;

    /**
     * RESTX - Size of the slice taken from incoming execution instruction message if SliceInterval is provided, otherwise it is derived
     */
    protected double twapSliceSize;

    /**
     * RESTX - Flag indicating whether to randomise twap slice size or no
     */
    protected boolean randomizeTwapSliceSize;

    /**
     * RESTX - Action to take on order expiration
     */
    protected int actionOnOrderExpitation;

    /**
     * RESTX - Order ID that links to Stop Loss or Take Profit
     */
    protected String linkedOrderId;

    /**
     * RESTX - Time between passive montitoring of slices
     */

    protected double passiveTime;

    /**
     * RESTX - Regular Slice Size of a Twap Order
     */
    protected double twapSliceRegularSize;

    /**
     * RESTX - TWAP execution strategy name
     */
    protected String orderExecutionStrategyName;

    /**
     * Top of Book Percentage
     */
    protected double twapSliceTopOfBookPercent;

    /**
     * RESTX - TWAP minimum slice interval
     */
    protected long twapMinimumSliceInterval;

    /**
     * RESTX - TWAP FOK Slice
     */
    private boolean twapFOKSlice;

    /**
     * RESTX - PEG type
     */
    private char pegType;

    /**
     * RESTX - PEG Offset value which is absolute value of pips
     */
    private double pegOffset;

    /**
     * RESTX - PEG Offset Increment Value which is absolute value of pips
     */
    private double pegOffsetIncrement;

    /**
     * RESTX - PEG Offset Increment Interval
     */
    protected long pegOffsetIncrementInterval;

    /**
     * RESTX - PeFlag to indicate pegOffsetIncrement  randomization
     */
    private boolean randomizePegOffsetIncrement;

    /**
     * Flag for suspending execution strategy (PEG/TWAP)
     */
    private boolean strategyExecutionSuspended;

    /**
     * Amended Flag
     */
    private boolean amended;

    /**
     * Bulk Cancellation Code 
     */
    private int cancellationCode;

    /**
     * Strategy aggregation method to used for price streams of buy and sell sides
     * Could be Default, Tiered, Agent specified
    */
    private AggregationMethod aggregationMethod;

    /**
     * Flag indicating whether this is an aggregation request
    */
    private boolean isAggregationRequest;

    /**
     * Aggregation request size
    */
    private double aggregationRequestSize;

    /** 
     * multi tier sizes supported with tiered aggregation method
     */
    private List<Double> aggregationMultiTierSizes;

    private boolean isSpaces;

    /**
     * order cancel reason for 'order cancel reject 'message.
     */
    private String orderCancelReason;

    /**
     * Javascript meta data for strategy
     */
    private String strategyMetaData;

    /**
     * meta data for order
     */
    private String orderMetaData;

    /**
     * list of organizations to be subscribed for positions on request
     */
    private transient List<String> orgsToBeSubscribedForSEF;

    /**
     * Validation corrollery messages
     */
    private transient Map<String, WorkflowMessage> SEFValidationMessages;

    /**
     * indexes against entity names for publishing SEF reports
     */
    private transient Map<String, Integer> orgsIndexForSEF;

    /**
     * flag notifying if this request is part of SEF workflow.
     */
    private boolean SEF;

    /**
     * The Unique Product Identifier.
     */
    private String UPI;

    /**
     * The Portfolio Reference Identifier,
     * Only applies to Portfolio Compression Requests (Will only exist when this
     * request is a PCR).
     */
    private String portfolioRefId;

    /**
     * The Derived Preferred Providers.
     */
    private transient String derivedPreferredProviders;

    /**
     * transient field for tracking if request is block trade request
     */
    private transient boolean isBlockTradeRequest;

    /**
     * transient field for tracking if request is large size trade request
     */
    private transient boolean isLargeSizeTrade;

    /**
     * Contract Identifier.
     * Will only exist for Prime Brokerage Client Requests (Will be null when this
     * request is a PCR).
     */
    private String contractId;

    /**
     * This flag is set to true if the OrderSession parameter
     * is set to O (indicating an order session). This parameter
     * will only exist for Prime Brokerage Client Requests (Will
     * be null when this request is not a client request)
     */
    private boolean orderSession;

    /**
     * transient
     * Customer Liquidity Provision
     */
    private transient LiquidityProvision customerLiquidityProvision;

    /**
     * transient
     * Systematic Disellarer Liquidity Provision
     */
    private transient LiquidityProvision sdLiquidityProvision;

    /**
     * Per-leg USI map, keyed by the leg strings passed to updateExternalUSIs. It stays null until
     * initUSIMaps runs, and while it is null updates are ignored.
     */
    private transient Map<String, USIInfo> externalUSIs;

    private transient String USILinkId;

    private transient String takerUSIPrefix;

    /**
     * Written by setTakerUSIPrefixFar and read by getTakerUSIPrefixFar, whose names order the
     * words differently from this field.
     */
    private transient String takerUSIFarPrefix;

    private transient String takerUSI;

    private transient String takerUSIFar;

    private transient Double takerMidRate;

    private transient Double takerMidRateFar;

    private boolean isNettingEnabled;

    private String netTradeId;

    /** flag notifying if order is aggressive or passive. */
    private char isOrderPassive = 'U';

    private boolean isShowFills;

    private boolean FSRRequest;

    /************ CONSTRUCTORS ************/

    /**
     * Constructor.
     */
    public RequestC() {
        // Single-valued holders start empty and collection holders start with an empty ArrayList,
        // so the matching getters can call getValue at once. The holders not set here stay null
        // until a setter or lazy getter creates them.
        this.acceptedQuote = new ValueHolder();
        this.legalEntity = new ValueHolder();
        this.user = new ValueHolder();
        this.organization = new ValueHolder();
        this.requestClassification = new ValueHolder();
        this.quotes = new ValueHolder(new ArrayList());
        this.requestPrices = new ValueHolder(new ArrayList());
        this.trade = new ValueHolder();
        this.trades = new ValueHolder(new ArrayList());
        this.toOrganizations = new ValueHolder(new ArrayList());
        this.channel = new ValueHolder();
        this.tradeClassification = new ValueHolder();
        this.triggeredBy = new ValueHolder();
        this.primeBrokerTradingParty = new ValueHolder();
        // Copies whatever createdDateTime the EntityC base holds at this point. A new request's
        // execution time therefore equals its creation time until setExecutionDateTime is given a
        // non-null date.
        this.executionDateTime = this.createdDateTime;
        this.coveredRequestUser = new ValueHolder();
        this.attributes = new RequestAttributesC(this);
        this.requestEvents = new ValueHolder(new ArrayList());
        // These transient lists start empty so that their add methods can append without a null
        // check.
        this.aggregationMultiTierSizes = new ArrayList<>();
        this.tradingPartyIdChain = new LinkedList<>();
        this.contingencyParameters = new ArrayList<>();
        this.setSEF(false);
    }

    /************ METHODS ************/

    @Override
    public void resetTransients() {
        // Lets the EntityC base clear its own transient state before the wrappers here are
        // dropped.
        super.resetTransients();
        // Dropping the wrappers forces each getter to wrap its holder's current value again on
        // next use. newRequestEvents is discarded together with any events it held.
        this.oQuotes = null;
        this.oPrices = null;
        this.oTrades = null;
        this.oRequestEvents = null;
        this.oToOrganizations = null;
        this.oExecutionInstructions = null;
        this.newRequestEvents = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IdcDateTime getAcceptedDateTime() {
        // Wraps the stored Timestamp in a new IdcDateTime on each call, and returns null when no
        // accepted time is set.
        return (this.acceptedDateTime != null) ? DateTimeFactory.newDateTime(this.acceptedDateTime) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAcceptedDateTime(IdcDateTime acceptedDateTime) {
        // Converts through asJdkDate to epoch milliseconds. The argument must be non-null, because
        // the call is made on it with no check.
        this.acceptedDateTime = new Timestamp(acceptedDateTime.asJdkDate().getTime());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getAcceptedDate() {
        // Returns the stored Timestamp itself, a Date subclass. Changing the returned object
        // therefore changes this request's accepted time.
        return acceptedDateTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAcceptedDate(Date acceptedDate) {
        // Copies the milliseconds into a new Timestamp, so later changes to the caller's Date do
        // not reach this request.
        this.acceptedDateTime = new Timestamp(acceptedDate.getTime());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Quote getAcceptedQuote() {
        return (Quote) this.acceptedQuote.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAcceptedQuote(Quote acceptedQuote) {
        this.acceptedQuote.setValue(acceptedQuote);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Expiration getExpiration() {
        // On first read, creates a default Expiration from ScheduleFactory so that callers get an
        // object whose fields they can set. copyExpiration relies on this for the target request.
        if (this.expiration == null) {
            this.expiration = ScheduleFactory.newExpiration();
        }

        return this.expiration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExpiration(Expiration expiration) {
        // A null set here is replaced by a fresh default on the next getExpiration call.
        this.expiration = expiration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAnonymous() {
        return this.anonymous;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getNotes() {
        return this.notes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNotes(String note) {
        // trim
        if (note != null) {
            // Removes leading and trailing whitespace, so "  urgent " is stored as "urgent". A
            // null note is stored as null, replacing the empty-string default.
            note = note.trim();
        }

        this.notes = note;
    }

    /**
     * @deprecated Use the Counterparty getter and setter method pair
     * (getCounterparty, setCounterparty).
     */
    @Override
    public Counterparty getLegalEntity() {
        // Reads the same holder as getCounterparty, so the deprecated pair and the counterparty
        // pair see the same value.
        return (Counterparty) this.legalEntity.getValue();
    }

    /**
     * @deprecated Use the Counterparty getter and setter method pair
     * (getCounterparty, setCounterparty).
     */
    @Override
    public void setLegalEntity(Counterparty legalEntity) {
        this.legalEntity.setValue(legalEntity);
    }

    /**
     * Uses the legalEntity holder. getRequestLegalEntity, setRequestLegalEntity and isSEFWorkflow
     * all go through this pair.
     */
    @Override
    public Counterparty getCounterparty() {
        return (Counterparty) this.legalEntity.getValue();
    }

    @Override
    public void setCounterparty(Counterparty cpty) {
        this.legalEntity.setValue(cpty);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Request getOriginalRequest() {
        // Returns null both when no holder exists yet and when the holder holds null.
        return (this.originalRequest != null) ? (Request) this.originalRequest.getValue() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOriginalRequest(Request originalRequest) {
        // Creates the holder on first write only, so a request whose reference was never set keeps
        // a null field.
        if (this.originalRequest == null) {
            this.originalRequest = new ValueHolder();
        }

        this.originalRequest.setValue(originalRequest);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public User getUser() {
        return (User) this.user.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUser(User user) {
        this.user.setValue(user);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Organization getOrganization() {
        return (Organization) this.organization.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOrganization(Organization organization) {
        this.organization.setValue(organization);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Request getPreviousRequest() {
        return (this.previousRequest != null) ? (Request) this.previousRequest.getValue() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPreviousRequest(Request previousRequest) {
        if (this.previousRequest == null) {
            this.previousRequest = new ValueHolder();
        }

        this.previousRequest.setValue(previousRequest);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Quote> getQuotes() {
        // Builds the owning wrapper once over the list in the quotes holder and caches it. Later
        // calls return that same wrapper until resetTransients clears it.
        if (this.oQuotes == null) {
            this.oQuotes = new OwnedEntityCollectionC(this, (Collection) this.quotes.getValue());
        }

        return this.oQuotes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Quote> getActiveQuotes() {
        // Copies the active quotes into a new list sized for the full set, so the result is a
        // snapshot. Later changes to the quotes, or to a quote's active state, do not alter it.
        Collection<Quote> quotes = getQuotes();
        Collection<Quote> activeQuotes = new ArrayList<Quote>(quotes.size());
        for (Quote quote : quotes) {
            if (quote.isActive()) {
                activeQuotes.add(quote);
            }
        }
        // Because the snapshot is unmodifiable, quotes have to be changed through setQuote,
        // addQuote or getQuotes.
        return Collections.unmodifiableCollection(activeQuotes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setQuotes(Collection<Quote> quotes) {
        // Replaces the contents in place rather than the wrapper. References obtained earlier from
        // getQuotes therefore see the new quotes.
        getQuotes().clear();
        getQuotes().addAll(quotes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RequestPortfolio getRequestPortfolio() {
        return (this.requestPortfolio != null) ? (RequestPortfolio) this.requestPortfolio.getValue() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequestPortfolio(RequestPortfolio requestPortfolio) {
        if (this.requestPortfolio == null) {
            this.requestPortfolio = new ValueHolder();
        }

        this.requestPortfolio.setValue(requestPortfolio);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSentCount() {
        return this.sentCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSentCount(int sentCount) {
        this.sentCount = sentCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IdcDateTime getSentDateTime() {
        // Builds a new IdcDateTime on each call, and returns null while the request has never been
        // sent.
        return (this.sentDateTime != null) ? DateTimeFactory.newDateTime(this.sentDateTime) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSentDateTime(IdcDateTime sentDateTime) {
        // Uses the same conversion as setAcceptedDateTime, so the argument must be non-null.
        this.sentDateTime = new Timestamp(sentDateTime.asJdkDate().getTime());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getSentDate() {
        // Returns the stored Timestamp object itself, not a copy.
        return sentDateTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSentDate(Date sentDateTime) {
        this.sentDateTime = new Timestamp(sentDateTime.getTime());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DealingPrice getRequestPrice(String name) {
        // Linear search by exact name. The first price whose name equals the argument wins, and
        // null is returned when none matches.
        for (DealingPrice dp : getRequestPrices()) {
            if (dp.getName().equals(name)) {
                return dp;
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequestPrice(String name, DealingPrice dp) {
        // A price already in the list is left as it is, and it is not renamed to the given name.
        if (getRequestPrices().contains(dp)) {
            return;
        }

        // Removes the price currently under this name, then renames the new one and adds it. For
        // example, with "bid" held by p1, setRequestPrice("bid", p2) removes p1, names p2 "bid"
        // and adds it, while setRequestPrice("bid", null) only removes p1.
        DealingPrice odp;
        if ((odp = getRequestPrice(name)) != null) {
            getRequestPrices().remove(odp);
        }

        if (dp != null) {
            dp.setName(name);
            getRequestPrices().add(dp);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Quote getQuote(Organization org) {
        // Searches only active quotes and compares organizations by reference. An inactive quote,
        // or one holding an equal but distinct Organization object, is not found.
        for (Quote q : getActiveQuotes()) {
            if (q.getOrganization() == org) {
                return q;
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setQuote(Organization org, Quote q) {
        // A quote that is already held is not added again.
        if (getQuotes().contains(q)) {
            return;
        }

        // Replaces only the active quote of the same organization; an inactive one from that
        // organization stays alongside the new quote. For example, with q1 active for org X,
        // setQuote(X, q2) removes q1 and adds q2.
        Quote oq;
        if ((oq = getQuote(org)) != null) {
            getQuotes().remove(oq);
        }
        getQuotes().add(q);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<DealingPrice> getRequestPrices() {
        // Follows the same lazy, cached wrapper pattern as getQuotes, over the requestPrices list.
        if (this.oPrices == null) {
            this.oPrices = new OwnedEntityCollectionC(this, (Collection) this.requestPrices.getValue());
        }

        return this.oPrices;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequestPrices(Collection<DealingPrice> requestPrices) {
        // Replaces the contents in place, so earlier references to the prices wrapper see the new
        // prices.
        getRequestPrices().clear();
        getRequestPrices().addAll(requestPrices);
    }

    /**
     * Adds the given trade to the trades of this request.
     * 
     * @param trade Trade to add.
     */
    public void addTrade(Trade trade) {
        // Adds through the owning wrapper. Unlike setTrade, it leaves the explicit trade unchanged
        // and makes no contains check of its own.
        getTrades().add(trade);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Trade getTrade() {
        // Prefers the explicitly set trade, and otherwise returns the first trade in iteration
        // order, or null when there are none. For example, with no explicit trade and trades [t1,
        // t2], t1 is returned.
        Trade t = (Trade) this.trade.getValue();
        if (t == null) {
            if (getTrades().size() > 0) {
                return getTrades().iterator().next();
            }

            return null;
        } else {
            return t;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTrade(Trade trade) {
        // The explicit trade is stored even when it is null. Setting null therefore makes getTrade
        // fall back to the first listed trade rather than return null.
        this.trade.setValue(trade);
        if (trade == null) {
            return;
        }
        //this trade automatically gets set to trades
        if (!getTrades().contains(trade)) {
            getTrades().add(trade);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Trade getOriginalFirstTrade() {
        if (this.originalFirstTrade != null) {
            return (Trade) this.originalFirstTrade.getValue();
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOriginalFirstTrade(Trade originalFirstTrade) {
        if (this.originalFirstTrade == null) {
            this.originalFirstTrade = new ValueHolder();
        }

        this.originalFirstTrade.setValue(originalFirstTrade);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Trade> getTrades() {
        // A loaded request may hold a null value here, so an empty list is put into the holder
        // first to give the wrapper a backing collection.
        if (this.oTrades == null) {
            if (this.trades.getValue() == null) {
                this.trades.setValue(new ArrayList<Trade>());
            }
            this.oTrades = new OwnedEntityCollectionC(this, (Collection) this.trades.getValue());
        }
        return oTrades;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTrades(Collection<Trade> trades) {
        // The trades are cleared first, so a null argument leaves the request with no trades.
        getTrades().clear();
        if (trades != null) {
            getTrades().addAll(trades);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Trade> getDoneTrades() {
        // Returns the same live collection as getTrades, without filtering by trade state.
        return getTrades();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Trade getTrade(long id) {
        // Looks the trade up by entity id in the owning wrapper. The cast depends on getTrades
        // returning an OwnedEntityCollectionC, which the version here does.
        return (Trade) ((OwnedEntityCollectionC) getTrades()).findEntity(id);
    }

    /**
     * @see Entity#getVersionNumber
     * @see #setVersionNumber
     */
    @Override
    public long getVersionNumber() {
        return this.versionNumber;
    }

    /**
     * @see Entity#setVersionNumber
     * @see #getVersionNumber
     */
    @Override
    public void setVersionNumber(long versionNumber) {
        this.versionNumber = versionNumber;
    }

    /**
     * Gets the request classification
     */
    @Override
    public RequestClassification getRequestClassification() {
        return (RequestClassification) this.requestClassification.getValue();
    }

    /**
     * Sets the request classification
     */
    @Override
    public void setRequestClassification(RequestClassification requestClassification) {
        this.requestClassification.setValue(requestClassification);
    }

    /**
     * Convenience method to add another price to this <code>Request</code>,
     * rather than having to get the Collection of prices, then add a new
     * price to the Collection.
     * 
     * <p>The price is not set with a name.
     * 
     * @param requestPrice The new price to add to the <code>Request</code>.
     */
    public void addRequestPrice(DealingPrice requestPrice) {
        // The price is added as given, so getRequestPrice finds it only if it already carries a
        // name.
        getRequestPrices().add(requestPrice);
    }

    /**
     * Convenience method to remove a price from this <code>Request</code>,
     * rather than having to get the Collection of prices, then remove a price
     * from the Collection.
     * 
     * @param requestPrice The price to remove from the <code>Request</code>.
     */
    public void removeRequestPrice(DealingPrice requestPrice) {
        getRequestPrices().remove(requestPrice);
    }

    /**
     * Convenience method to add another quote to this <code>Request</code>,
     * rather than having to get the Collection of quotes, then add a new
     * quote to the Collection.
     * 
     * @param quote The new quote to add to the <code>Request</code>.
     */
    public void addQuote(Quote quote) {
        // Appends without the per-organization replacement that setQuote performs.
        getQuotes().add(quote);
    }

    public Request getNextRequest() {
        return (this.nextRequest != null) ? (Request) this.nextRequest.getValue() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNextRequest(Request nextRequest) {
        if (this.nextRequest == null) {
            this.nextRequest = new ValueHolder();
        }

        this.nextRequest.setValue(nextRequest);
    }

    /**
     * @return historicalRequests returns an ArrayList of Requests in the chain 
     * of previous requests. So for a request D that comes after A,B,C the 
     * Collection will only contain {C,B,A}
     */
    @Override
    public Collection<Request> getHistoricalRequests() {
        // Starts from this request but adds only its predecessors, newest first. The loop ends at
        // the first request with no previous request, so the chain must not loop back on itself.
        Collection<Request> history = new ArrayList<Request>();
        Request request = this;

        while (request.getPreviousRequest() != null) {
            request = request.getPreviousRequest();
            history.add(request);
        }
        return history;
    }

    /**
     * Tells the EntityC base that requests take custom fields. newCustomField then builds each
     * field through DealingFactory.
     */
    @Override
    protected boolean supportsCustomFieldFeature() {
        return true;
    }

    @Override
    public CustomField newCustomField(String aKey, Object aValue) {
        return DealingFactory.newRequestCustomField(aKey, aValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Quote getOwningQuote() {
        return (this.owningQuote != null) ? (Quote) this.owningQuote.getValue() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOwningQuote(Quote quote) {
        if (this.owningQuote == null) {
            this.owningQuote = new ValueHolder();
        }

        this.owningQuote.setValue(quote);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOwner(Entity e) {
        // The base owner is set first. A Quote owner is also kept in owningQuote so that getOwner
        // can return it.
        super.setOwner(e);
        if (e instanceof Quote) {
            setOwningQuote((Quote) e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Entity getOwner() {
        // Returns the owning quote, not the value given to super.setOwner. After setOwner with a
        // non-Quote entity, this still returns the last quote set, or null.
        return getOwningQuote();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Organization> getToOrganizations() {
        // This wrapper also feeds getToOrganization, which caches the first element of this
        // collection.
        if (this.oToOrganizations == null) {
            this.oToOrganizations = new OwnedEntityCollectionC(this, (Collection) this.toOrganizations.getValue(), false);
        }

        return this.oToOrganizations;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setToOrganizations(Collection<Organization> orgs) {
        // A null argument leaves the list empty.
        getToOrganizations().clear();
        if (orgs != null) {
            getToOrganizations().addAll(orgs);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExternalRequestId() {
        return this.externalRequestId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExternalRequestId(String externalRequestId) {
        this.externalRequestId = externalRequestId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExternalTradeId() {
        return this.externalTradeId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExternalTradeId(String externalTradeId) {
        this.externalTradeId = externalTradeId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ExternalSystem getChannel() {
        return (ExternalSystem) this.channel.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setChannel(ExternalSystem system) {
        this.channel.setValue(system);
    }

    @Override
    public ExternalSystemId newExternalSystemId() {
        return DealingFactory.newRequestExternalSystemId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInCompetition() {
        return this.inCompetition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInCompetition(boolean flag) {
        this.inCompetition = flag;
    }

    /**
     * Increase sent count with 1.
     */
    @Override
    public void incrementSentCount() {
        // Increments through the getter and setter, so overrides of either take part. For example,
        // a count of 2 becomes 3.
        setSentCount(getSentCount() + 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<ExecutionInstruction> getExecutionInstructions() {
        // This holder may be null after loading, so it is created with an empty list before the
        // wrapper is built.
        if (this.oExecutionInstructions == null) {
            if (this.executionInstructions == null) {
                this.executionInstructions = new ValueHolder(new ArrayList());
            }

            this.oExecutionInstructions = new OwnedEntityCollectionC(this, (Collection) this.executionInstructions.getValue());
        }

        return this.oExecutionInstructions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExecutionInstructions(Collection<ExecutionInstruction> executionInstructions) {
        // Initialize to read before replacing
        getExecutionInstructions().clear();
        getExecutionInstructions().addAll(executionInstructions);
    }

    public void addExecutionInstruction(ExecutionInstruction executionInstruction) {
        getExecutionInstructions().add(executionInstruction);
    }

    public void removeExecutionInstruction(ExecutionInstruction executionInstruction) {
        getExecutionInstructions().remove(executionInstruction);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BookingClassification getBookingClassification() {
        return (this.bookingClassification != null) ? (BookingClassification) this.bookingClassification.getValue() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBookingClassification(BookingClassification bookingClassification) {
        if (this.bookingClassification == null) {
            this.bookingClassification = new ValueHolder();
        }

        this.bookingClassification.setValue(bookingClassification);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTransactionID() {
        return this.transactionID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTransactionID(String anId) {
        this.transactionID = anId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getTimeInForce() {
        return this.timeInForce;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimeInForce(int timeInForce) {
        this.timeInForce = timeInForce;
    }

    /**
     * Returns a fixed category key, the same for every instance.
     */
    @Override
    public String getEventTimeCategoryName() {
        return "com.galtaren.facade.EventTime.com.integral.finance.dealing.RequestC";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getOriginatingCptyId() {
        return originatingCptyId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOriginatingCptyId(Long originatingCptyId) {
        this.originatingCptyId = originatingCptyId;
    }

    /**
     * Primitive overload. The value is autoboxed into the Long field, so unlike the Long overload
     * it cannot clear the id to null.
     */
    public void setOriginatingCptyId(long originatingCptyId) {
        this.originatingCptyId = originatingCptyId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getOriginatingUserId() {
        return originatingUserId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOriginatingUserId(Long originatingUserId) {
        this.originatingUserId = originatingUserId;
    }

    /**
     * Works like the primitive counterparty id overload: it autoboxes and cannot set null.
     */
    public void setOriginatingUserId(long originatingUserId) {
        this.originatingUserId = originatingUserId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOrderId() {
        return this.orderId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOrderId(String order) {
        this.orderId = order;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Request> getChildrenRequests() {
        // Creates the holder with an empty list on first access, then caches the wrapper, as
        // getExecutionInstructions does.
        if (this.oChildrenRequests == null) {
            if (this.childrenRequests == null) {
                this.childrenRequests = new ValueHolder(new ArrayList());
            }

            this.oChildrenRequests = new OwnedEntityCollectionC(this, (Collection) this.childrenRequests.getValue());
        }

        return this.oChildrenRequests;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addChildRequest(Request child) {
        // Adds the child first, then points the child's parent link at this request, so both sides
        // agree.
        getChildrenRequests().add(child);
        // set the parent member of the child request
        child.setParentRequest(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setChildrenRequests(Collection<Request> requests) {
        // Replaces the children. Unlike addChildRequest, it leaves each child's parent link
        // unchanged.
        getChildrenRequests().clear();
        getChildrenRequests().addAll(requests);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Request getParentRequest() {
        return (this.parentRequest != null) ? (Request) this.parentRequest.getValue() : null;
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setParentRequest(Request request) {
        if (this.parentRequest == null) {
            this.parentRequest = new ValueHolder();
        }

        this.parentRequest.setValue(request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkflowStateMap getWorkflowStateMap() {
        // A dependent map, when present, takes precedence over the map held by the base.
        if (null == this.workflowStateMapDependent) {
            return super.getWorkflowStateMap();
        } else {
            return this.workflowStateMapDependent;
        }
    }

    // NOTE: Request can have two types of workflowStateMaps: standalone workflow map and dependent workflow map.
    /**
     * {@inheritDoc}
     */
    @Override
    public void setWorkflowStateMap(WorkflowStateMap stateMap) {
        // After this call at most one of the two stores holds a map. A dependent map clears the
        // base one, any other map clears the dependent one, and null clears both. A dependent map
        // must be a RequestWorkflowStateMapDependentC, or the cast throws ClassCastException.
        if (stateMap instanceof WorkflowStateMapDependentC) {
            this.workflowStateMapDependent = (RequestWorkflowStateMapDependentC) stateMap;
            super.setWorkflowStateMap(null);
        } else {
            super.setWorkflowStateMap(stateMap);
            this.workflowStateMapDependent = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTradeChannel(String tradeChannel) {
        this.tradeChannel = tradeChannel;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTradeChannel() {
        return this.tradeChannel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Request getParentOCORequest() {
        return (this.parentOCORequest != null) ? (Request) this.parentOCORequest.getValue() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParentOCORequest(Request request) {
        if (this.parentOCORequest == null) {
            this.parentOCORequest = new ValueHolder();
        }

        this.parentOCORequest.setValue(request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Request> getGroupOCORequests() {
        // Each request creates its own set and wrapper on first call, but only the head's set is
        // handed out as the group.
        if (this.oGroupOCORequests == null) {
            if (this.groupOCORequests == null) {
                this.groupOCORequests = new ValueHolder(new HashSet());
            }

            this.oGroupOCORequests = new OwnedEntityCollectionC(this, (Collection) this.groupOCORequests.getValue(), false);
        }
        // The head is the parent OCO request, or this request when none is set. After
        // addGroupOCORequest the head points to itself and lands on the early return, while a
        // member is answered from its head's set.
        Request groupParent = getParentOCORequest() == null ? this : getParentOCORequest();
        // we can return early here if the group's parent is this request because this request, 
        // by definition does not have a parent.
        if (groupParent == this) {
            return this.oGroupOCORequests;
        }
        // otherwise the group is held by the group's parent
        return groupParent.getGroupOCORequests();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Request> getOCORequests() {
        // Returns a new set holding the group minus this request. For example, with group {A, B,
        // C}, calling it on B gives {A, C}.
        Collection<Request> group = getGroupOCORequests();
        Collection<Request> out = new HashSet<Request>(group.size());
        for (Request req : group) {
            if (req != this) {
                out.add(req);
            }
        }
        return out;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addGroupOCORequest(Request child) {
        // On a request A with no parent, A.addGroupOCORequest(B) makes A the head of both A and B
        // and puts A and B into A's set. A.getOCORequests() then gives {B}, and B.getOCORequests()
        // gives {A}. A later B.addGroupOCORequest(C) finds head A and adds C to that same set.
        if (child != null) {
            Request groupParent = getParentOCORequest() == null ? this : getParentOCORequest();
            // The child joins the head of this request's group rather than this request, so a
            // chain of adds stays in one group.
            child.setParentOCORequest(groupParent);
            setParentOCORequest(groupParent);
            // This add and the two below can all reach the same head set, because
            // getGroupOCORequests resolves to the head's set.
            getGroupOCORequests().add(child);
            groupParent.getGroupOCORequests().add(this);
            groupParent.getGroupOCORequests().add(child);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setGroupOCORequests(Collection<Request> requests) {
        // Clears the whole shared group, which may be the head's set, then re-adds each given
        // request. A null or empty argument leaves the group empty while the parent links stay as
        // they were.
        getGroupOCORequests().clear();
        if (requests != null) {
            for (Request r : requests) {
                addGroupOCORequest(r);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TradeClassification getTradeClassification() {
        return (TradeClassification) this.tradeClassification.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTradeClassification(TradeClassification tradeClsf) {
        this.tradeClassification.setValue(tradeClsf);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getEffectiveDate() {
        return this.effectiveDate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEffectiveDate(Date date) {
        // Copies a plain Date into a new Timestamp and maps null to null. A Timestamp argument
        // selects the more specific overload below instead.
        this.effectiveDate = date != null ? new Timestamp(date.getTime()) : null;
    }

    /**
     * Stores the caller's Timestamp without copying it.
     */
    public void setEffectiveDate(Timestamp date) {
        this.effectiveDate = date;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPriceType() {
        return this.priceType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPriceType(int prcType) {
        this.priceType = prcType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getExecutionFlags() {
        return this.executionFlags;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExecutionFlags(short flags) {
        this.executionFlags = flags;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public User getUnsolicitedCancelBy() {
        return (this.unsolicitedCancelBy != null) ? (User) this.unsolicitedCancelBy.getValue() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUnsolicitedCancelBy(User user) {
        if (this.unsolicitedCancelBy == null) {
            this.unsolicitedCancelBy = new ValueHolder();
        }

        this.unsolicitedCancelBy.setValue(user);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMarketSnapshot() {
        return this.marketSnapshot;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMarketSnapshot(String snapshot) {
        // Cuts the snapshot to its first MARKET_SNAPSHOT_MAX_LENGTH characters. A 4500-character
        // snapshot keeps characters 0 to 3999, while null or shorter strings are stored unchanged.
        this.marketSnapshot = (snapshot != null && snapshot.length() > MARKET_SNAPSHOT_MAX_LENGTH)
                ? snapshot.substring(0, MARKET_SNAPSHOT_MAX_LENGTH)
                : snapshot;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPriceTakingIntended() {
        return this.priceTakingIntended;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPriceTakingIntended(boolean takePrice) {
        this.priceTakingIntended = takePrice;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getTriggerReachedAt() {
        return this.triggerReachedAt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTriggerReachedAt(Timestamp triggerReachedAt) {
        this.triggerReachedAt = triggerReachedAt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Organization getTriggeredBy() {
        return (Organization) this.triggeredBy.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTriggeredBy(Organization triggeredBy) {
        this.triggeredBy.setValue(triggeredBy);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOriginatingOrderId() {
        return this.originatingOrderId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOriginatingOrderId(String originatingOrderId) {
        this.originatingOrderId = originatingOrderId;
    }

    @Override
    public String getVirtualServer() {
        return this.virtualServer;
    }

    @Override
    public void setVirtualServer(String server) {
        this.virtualServer = server;
    }

    @Override
    public Timestamp getExpiryTime() {
        return this.expiryTime;
    }

    @Override
    public void setExpiryTime(Timestamp expTime) {
        // Recomputes expiryPeriod in milliseconds when a submission time is known. For example,
        // submission at 1000 ms and expiry at 31000 ms give 30000. A null expiry leaves the
        // previous period in place.
        this.expiryTime = expTime;
        if (this.expiryTime != null && this.submissionTime != null) {
            this.expiryPeriod = expTime.getTime() - this.submissionTime.getTime();
        }
    }

    @Override
    public long getExpiryPeriod() {
        return this.expiryPeriod;
    }

    @Override
    public void setExpiryPeriod(long period) {
        // Overrides the derived period directly. The next setExpiryTime or setSubmissionTime call
        // with both times known replaces it.
        this.expiryPeriod = period;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContingentRequestGroup getParentOCORequestGroup() {
        // Reading creates the holder, unlike the null-checking getters elsewhere, and then returns
        // its value, which is null until a group is set.
        if (this.parentOCORequestGroup == null) {
            this.parentOCORequestGroup = new ValueHolder();
        }
        return (ContingentRequestGroup) this.parentOCORequestGroup.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParentOCORequestGroup(ContingentRequestGroup ocoGroup) {
        if (this.parentOCORequestGroup == null) {
            this.parentOCORequestGroup = new ValueHolder();
        }
        this.parentOCORequestGroup.setValue(ocoGroup);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContingentRequestGroup getParentOTORequestGroup() {
        if (this.parentOTORequestGroup == null) {
            this.parentOTORequestGroup = new ValueHolder();
        }
        return (ContingentRequestGroup) this.parentOTORequestGroup.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParentOTORequestGroup(ContingentRequestGroup otoGroup) {
        if (this.parentOTORequestGroup == null) {
            this.parentOTORequestGroup = new ValueHolder();
        }
        this.parentOTORequestGroup.setValue(otoGroup);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContingentRequestGroup getOTORequestGroup() {
        // Uses the same create-on-read holder pattern as the parent group getters.
        if (this.oTORequestGroup == null) {
            this.oTORequestGroup = new ValueHolder();
        }
        return (ContingentRequestGroup) this.oTORequestGroup.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOTORequestGroup(ContingentRequestGroup otoGroup) {
        if (this.oTORequestGroup == null) {
            this.oTORequestGroup = new ValueHolder();
        }
        this.oTORequestGroup.setValue(otoGroup);
    }

    @Override
    public String getCoverExecutionMethod() {
        return this.coverExecutionMethod;
    }

    @Override
    public void setCoverExecutionMethod(String execMethod) {
        this.coverExecutionMethod = execMethod;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Double getExternalSpread() {
        return this.externalSpread;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExternalSpread(Double spread) {
        this.externalSpread = spread;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Double getExternalForwardSpread() {
        return this.externalForwardSpread;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExternalForwardSpread(Double spread) {
        this.externalForwardSpread = spread;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Double getExternalFarForwardSpread() {
        return this.externalFarForwardSpread;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExternalFarForwardSpread(Double spread) {
        this.externalFarForwardSpread = spread;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getClientSentDateTime() {
        return this.clientSentDate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setClientSentDateTime(Date clientSentDate) {
        this.clientSentDate = clientSentDate;
    }

    @Override
    public TradingParty getPrimeBrokerTradingParty() {
        return (TradingParty) this.primeBrokerTradingParty.getValue();
    }

    @Override
    public void setPrimeBrokerTradingParty(TradingParty tp) {
        // Both overloads store into the same holder, and the getter casts whatever it holds to
        // TradingParty.
        this.primeBrokerTradingParty.setValue(tp);
    }

    @Override
    public void setPrimeBrokerTradingParty(Counterparty tradingParty) {
        this.primeBrokerTradingParty.setValue(tradingParty);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getISExtSys() {
        return this.ISExtSys;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setISExtSys(String ISExtSys) {
        this.ISExtSys = ISExtSys;
    }

    @Override
    public String getCustomerStreamId() {
        return this.customerStreamId;
    }

    @Override
    public void setCustomerStreamId(String streamId) {
        this.customerStreamId = streamId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPersistentOrder() {
        return persistentOrder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPersistentOrder(boolean persistent) {
        this.persistentOrder = persistent;
    }

    @Override
    public String getPreferredProviders() {
        return this.preferredProviders;
    }

    @Override
    public void setPreferredProviders(String providers) {
        this.preferredProviders = providers;
    }

    @Override
    public String getSecondarySortPriority() {
        return this.secondarySortPriority;
    }

    @Override
    public void setSecondarySortPriority(String priority) {
        this.secondarySortPriority = priority;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IdcDate getCreatedBusinessDate() {
        return this.createdBusinessDate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCreatedBusinessDate(IdcDate businessDate) {
        this.createdBusinessDate = businessDate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCoveredOrderId() {
        return this.coveredOrderId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCoveredOrderId(String coveredId) {
        this.coveredOrderId = coveredId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCoverOrderIds() {
        return this.coverOrderIds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCoverOrderIds(String coverIds) {
        this.coverOrderIds = coverIds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExecutionDateTime(Date execDate) {
        // A null date is ignored and the previous execution time is kept; that time starts as the
        // creation time.
        if (execDate != null) {
            this.executionDateTime = new Timestamp(execDate.getTime());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getExecutionDateTime() {
        return this.executionDateTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCorelationId() {
        return corelationId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCorelationId(String corelationId) {
        this.corelationId = corelationId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isServerManagedOrder() {
        return this.serverManagedOrder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setServerManagedOrder(boolean serverManaged) {
        this.serverManagedOrder = serverManaged;
    }

    /**
     * @return the coveredRequestUser
     */
    @Override
    public User getCoveredRequestUser() {
        return (User) this.coveredRequestUser.getValue();
    }

    /**
     * @param usr the user to set
     */
    @Override
    public void setCoveredRequestUser(User usr) {
        this.coveredRequestUser.setValue(usr);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getSubmissionTime() {
        return submissionTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSubmissionTime(Timestamp submissionTime) {
        this.submissionTime = submissionTime;
        // Uses the same derivation as setExpiryTime, so the order in which the two times are set
        // does not matter. Setting expiry 31000 ms and then submission 1000 ms also yields 30000.
        if (this.submissionTime != null && this.expiryTime != null) {
            this.expiryPeriod = this.expiryTime.getTime() - this.submissionTime.getTime();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getCancellationTime() {
        return cancellationTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCancellationTime(Timestamp cancellationTime) {
        this.cancellationTime = cancellationTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getExpirationTime() {
        return expirationTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExpirationTime(Timestamp expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOrderTimedout() {
        return this.orderTimedout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOrderTimedout(boolean orderTimeout) {
        this.orderTimedout = orderTimeout;
    }

    @Override
    public String getTakerReferenceId() {
        return this.takerReferenceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTakerReferenceId(String takerReferenceId) {
        this.takerReferenceId = takerReferenceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LegalEntity getImmediateCustomer() {
        return this.immediateCustomer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setImmediateCustomer(LegalEntity immediateCustomer) {
        this.immediateCustomer = immediateCustomer;
    }

    /**
     * Returns the Fix classification of <code>Request</code>.
     * 
     * @return Fix classification as a single character code.
     */
    @Override
    public char getExternalRequestClassification() {
        return this.externalRequestClassification;
    }

    /** Sets the Fix classification of <code>Request</code>.
     * 
     * @param externalRequestClassification Fix classification as a single character code.
     */
    @Override
    public void setExternalRequestClassification(char externalRequestClassification) {
        this.externalRequestClassification = externalRequestClassification;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getResponseType() {
        return responseType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCancelReceived() {
        return cancelReceived;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCancelReceived(boolean cancel) {
        this.cancelReceived = cancel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CurrencyPair getCurrencyPair() {
        return this.currencyPair;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCurrencyPair(CurrencyPair ccyPair) {
        this.currencyPair = ccyPair;
    }

    public void copyExpiration(RequestC fromRequest) {
        // Reads the source's field directly rather than calling getExpiration. A source without an
        // expiration is therefore not given one, and this request's expiration stays untouched.
        Expiration fromRequestExp = fromRequest.expiration;
        if (fromRequestExp != null) {
            // The target expiration is created on demand. Only seconds and milliseconds are
            // copied; any other Expiration settings keep their values.
            Expiration exp = getExpiration();
            exp.setMilliSeconds(fromRequestExp.getMilliSeconds());
            exp.setSeconds(fromRequestExp.getSeconds());
        }
    }

    @Override
    public boolean isTrueMultiFillEnabled() {
        return this.isTrueMultiFillEnabled;
    }

    @Override
    public void setTrueMultiFillEnabled(boolean trueMultiFillEnabled) {
        this.isTrueMultiFillEnabled = trueMultiFillEnabled;
    }

    @Override
    public int incrementCoveredTrdIdsGeneratedCount() {
        // Returns the incremented value, so the first call on a request returns 1 and concurrent
        // calls get different numbers.
        return this.cvrdTrdIdsGeneratedCount.incrementAndGet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void acquireRead() {
        // Blocks until the read lock is granted. The lock was built fair, so threads are served in
        // roughly arrival order. Each call needs a matching releaseRead in the same thread.
        rwLock.readLock().lock();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean acquireWrite(long time) throws InterruptedException {
        // Waits at most the given time, counted in microseconds, and returns false if the write
        // lock was not obtained. Only a true result should be followed by releaseWrite, and an
        // interrupt while waiting throws InterruptedException.
        return rwLock.writeLock().tryLock(time, TimeUnit.MICROSECONDS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void releaseRead() {
        // Must follow acquireRead in the same thread. ReentrantReadWriteLock throws
        // IllegalMonitorStateException when the lock is released without being held.
        rwLock.readLock().unlock();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void releaseWrite() {
        // The same pairing rule applies here, and this may be called only after acquireWrite
        // returned true.
        rwLock.writeLock().unlock();
    }

    @Override
    public boolean isRiskPositionGenerated() {
        return this.isRiskPositionGenerated;
    }

    @Override
    public void setRiskPositionGenerated(boolean riskPositionGenerated) {
        this.isRiskPositionGenerated = riskPositionGenerated;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Organization getToOrganization() {
        // Caches the first organization of getToOrganizations on the first call, so later changes
        // to that collection are not reflected. The collection needs at least one organization
        // when this first runs.
        if (this.toOrganization == null) {
            Collection<Organization> toOrgs = getToOrganizations();
            this.toOrganization = toOrgs.iterator().next();
        }

        return this.toOrganization;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public String getTakerTradeIds() {
        return this.takerTradeIds;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void setTakerTradeIds(String takerTradeTransactionIds) {
        this.takerTradeIds = takerTradeTransactionIds;
    }

    @Override
    public RequestAttributes getRequestAttributes() {
        return attributes;
    }

    @Override
    public void setRequestAttributes(RequestAttributes requestAttributes) {
        this.attributes = requestAttributes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Organization getAdaptorOrganization() {
        return this.adaptorOrganization;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAdaptorOrganization(Organization org) {
        this.adaptorOrganization = org;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPriceDisplay(Short flag) {
        this.priceDisplayFlag = flag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Short getPriceDisplay() {
        return this.priceDisplayFlag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCancelledBy() {
        return cancelledBy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCancelledBy(String cancelledBy) {
        this.cancelledBy = cancelledBy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LegalEntity getRequestLegalEntity() {
        // Returns null when the counterparty is missing or is not a LegalEntity.
        Counterparty cpty = getCounterparty();
        return (cpty instanceof LegalEntity) ? (LegalEntity) cpty : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequestLegalEntity(LegalEntity le) {
        // Writes the same holder as setCounterparty, replacing any counterparty previously set.
        setCounterparty(le);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVolumeWeightedQuotePrice(Double price) {
        this.volumeWeightedQuotePrice = price;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Double getVolumeWeightedQuotePrice() {
        return this.volumeWeightedQuotePrice;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getOrderExecutionStartTime() {
        return this.orderExecutionStartTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOrderExecutionStartTime(Timestamp twapOrderExecutionStartTime) {
        this.orderExecutionStartTime = twapOrderExecutionStartTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getOrderExecutionEndTime() {
        return this.orderExecutionEndTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOrderExecutionEndTime(Timestamp twapOrderExecutionEndTime) {
        this.orderExecutionEndTime = twapOrderExecutionEndTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTwapSliceInterval() {
        return this.twapSliceInterval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTwapSliceInterval(long twapSliceInterval) {
        this.twapSliceInterval = twapSliceInterval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRandomizeTwapSliceInterval() {
        return randomizeTwapSliceInterval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRandomizeTwapSliceInterval(boolean twapSliceIntervalRandomizationFactor) {
        this.randomizeTwapSliceInterval = twapSliceIntervalRandomizationFactor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getTwapSliceSize() {
        return this.twapSliceSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTwapSliceSize(double twapSliceSize) {
        this.twapSliceSize = twapSliceSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRandomizeTwapSliceSize() {
        return randomizeTwapSliceSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRandomizeTwapSliceSize(boolean twapSliceSizeRandomizationFactor) {
        this.randomizeTwapSliceSize = twapSliceSizeRandomizationFactor;
    }
    
    @Override
    public int getActionOnOrderExpitation() {
        return this.actionOnOrderExpitation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActionOnOrderExpitation(int actionOnOrderExpitation) {
        this.actionOnOrderExpitation = actionOnOrderExpitation;
    } 

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLinkedOrderId(String linkedOrderId) {
        this.linkedOrderId = linkedOrderId;        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLinkedOrderId() {
        return this.linkedOrderId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getPassiveTime() {
        return this.passiveTime;
    }

    @Override
    public void setPassiveTime(double passiveTime) {
        this.passiveTime = passiveTime;
    }

    @Override
    public double getTwapSliceRegularSize() {
        return this.twapSliceRegularSize;
    }

    @Override
    public void setTwapSliceRegularSize(double sliceRegularSize) {
        this.twapSliceRegularSize = sliceRegularSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getOrderExecutionStrategyName() {
        return this.orderExecutionStrategyName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOrderExecutionStrategyName(String name) {
        this.orderExecutionStrategyName = name;
    }

    @Override
    public void setOriginatingDealId(String originatingDealId) {
        this.originatingDealId = originatingDealId;
    }

    @Override
    public String getOriginatingDealId() {
        return this.originatingDealId;
    }

    /**
     * @return twapSliceTopOfBookPercent
     */
    @Override
    public double getTwapSliceTopOfBookPercent() {
        return this.twapSliceTopOfBookPercent;
    }

    /**
     * @param value the twapSliceTopOfBookPercent to set
     */
    @Override
    public void setTwapSliceTopOfBookPercent(double value) {
        this.twapSliceTopOfBookPercent = value;
    }

    @Override
    public void setTwapMinimumSliceInterval(long twapMinimumSliceInterval) {
        this.twapMinimumSliceInterval = twapMinimumSliceInterval;
    }

    @Override
    public long getTwapMinimumSliceInterval() {
        return this.twapMinimumSliceInterval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTwapFOKSlice(boolean twapFOKSlice) {
        this.twapFOKSlice = twapFOKSlice;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTwapFOKSlice() {
        return this.twapFOKSlice;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setPegType(char pegType) {
        this.pegType = pegType;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public char getPegType() {
        return this.pegType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPegOffset(double pegOffset) {
        this.pegOffset = pegOffset;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getPegOffset() {
        return this.pegOffset;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPegOffsetIncrement(double pegOffsetIncrement) {
        this.pegOffsetIncrement = pegOffsetIncrement;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getPegOffsetIncrement() {
        return this.pegOffsetIncrement;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRandomizePegOffsetIncrement(boolean randomizePegOffsetIncrementInterval) {
        this.randomizePegOffsetIncrement = randomizePegOffsetIncrementInterval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRandomizePegOffsetIncrement() {
        return this.randomizePegOffsetIncrement;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPegOffsetIncrementInterval(long pegOffsetIncrementInterval) {
        this.pegOffsetIncrementInterval = pegOffsetIncrementInterval;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getPegOffsetIncrementInterval() {
        return this.pegOffsetIncrementInterval;
    }

    /**
     * @param strategyExecutionSuspended the strategyExecutionSuspended to set
     */
    @Override
    public void setStrategyExecutionSuspended(boolean strategyExecutionSuspended) {
        this.strategyExecutionSuspended = strategyExecutionSuspended;
    }

    /**
     * @return the strategyExecutionSuspended
     */
    @Override
    public boolean isStrategyExecutionSuspended() {
        return this.strategyExecutionSuspended;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAmended() {
        return amended;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAmended(boolean amend) {
        this.amended = amend;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<RequestEvent> getRequestEvents() {
        // Follows the same pattern as getTrades: a null loaded value becomes an empty list before
        // it is wrapped.
        if (this.oRequestEvents == null) {
            if (this.requestEvents.getValue() == null) {
                this.requestEvents.setValue(new ArrayList<RequestEvent>());
            }
            this.oRequestEvents = new OwnedEntityCollectionC(this, (Collection) this.requestEvents.getValue());
        }

        return oRequestEvents;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<RequestEvent> getNewRequestEvents() {
        // Transient buffer of events not yet persisted, created with room for three and discarded
        // by resetTransients.
        if (this.newRequestEvents == null) {
            this.newRequestEvents = new ArrayList<RequestEvent>(3);
        }
        return this.newRequestEvents;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNewRequestEvents(Collection<RequestEvent> requestEvents) {
        // Fills the buffer in place, so the argument must not be null.
        getNewRequestEvents().clear();
        getNewRequestEvents().addAll(requestEvents);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCancellationCode(int cancellationCode) {
        this.cancellationCode = cancellationCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCancellationCode() {
        return this.cancellationCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIsAggregationRequest(boolean isAggRequest) {
        this.isAggregationRequest = isAggRequest;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAggregationRequest() {
        return this.isAggregationRequest;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getAggregationRequestSize() {
        return this.aggregationRequestSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAggregationRequestSize(double requestSize) {
        this.aggregationRequestSize = requestSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Double> getAggregationMultiTierSizes() {
        return this.aggregationMultiTierSizes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAggregationMultiTierSizes(List<Double> multiTierSizes) {
        // Installs the caller's list itself. addAggregationMultiTierSize later appends to it, so
        // this list must be non-null and mutable for those adds to work.
        this.aggregationMultiTierSizes = multiTierSizes;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAggregationMultiTierSize(double multiTierSize) {
        // The double is autoboxed to Double and appended to the current list.
        this.aggregationMultiTierSizes.add(multiTierSize);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAggregationMethod(AggregationMethod method) {
        this.aggregationMethod = method;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AggregationMethod getAggregationMethod() {
        return this.aggregationMethod;
    }

    @Override
    public String getClientVersion() {
        return this.clientVersion;
    }

    @Override
    public void setClientVersion(String version) {
        this.clientVersion = version;
    }

    @Override
    public List<Long> getTradingPartyIDChain() {
        // Returns the live transient list in the order the ids were added. For example, adding 11
        // and then 22 gives [11, 22].
        return this.tradingPartyIdChain;
    }

    @Override
    public void addTradingPartyIDToChain(long tpId) {
        // Appends at the end, so the earliest id added stays first.
        this.tradingPartyIdChain.add(tpId);
    }

    @Override
    public void setOrderCancelReason(String orderCancelReason) {
        this.orderCancelReason = orderCancelReason;
    }

    @Override
    public String getOrderCancelReason() {
        return this.orderCancelReason;
    }

    @Override
    public String getStrategyMetaData() {
        return this.strategyMetaData;
    }

    @Override
    public void setStrategyMetaData(String strategyMetaData) {
        this.strategyMetaData = strategyMetaData;
    }

    @Override
    public String getOrderMetaData() {
        return this.orderMetaData;
    }

    @Override
    public void setOrderMetaData(String orderMetaData) {
        this.orderMetaData = orderMetaData;
    }

    @Override
    public boolean isSEFWorkflow() {
        // Derived from the counterparty, not from the SEF flag. It is false with no counterparty,
        // and otherwise true when the counterparty is a SEF member or a permissive SEF member.
        return (getCounterparty() == null) ? false
                : (getCounterparty().isSEFMember() || getCounterparty().isPermissiveSEFMember());
    }

    @Override
    public List<String> getOrgsToBeSubscribedForSEF() {
        return this.orgsToBeSubscribedForSEF;
    }

    @Override
    public void setOrgsToBeSubscribedForSEF(List<String> orgsToBeSubscribedForSEF) {
        // The list is stored as given and must be non-null, because the index build below iterates
        // over it.
        this.orgsToBeSubscribedForSEF = orgsToBeSubscribedForSEF;

        // build the 1-based index of the organization names
        this.orgsIndexForSEF = new HashMap<>();
        int idx = 1;
        // A name listed twice keeps its later position. For example, ["A", "B", "A"] maps A to 3
        // and B to 2.
        for (String orgName : orgsToBeSubscribedForSEF) {
            this.orgsIndexForSEF.put(orgName, idx);
            idx++;
        }
    }

    @Override
    public Map<String, WorkflowMessage> getSEFValidationMessages() {
        return this.SEFValidationMessages;
    }

    @Override
    public void setSEFValidationMessages(Map<String, WorkflowMessage> SEFValidationMessages) {
        this.SEFValidationMessages = SEFValidationMessages;
    }

    @Override
    public int getOrgIndexForSEF(String orgName) {
        // Returns the 1-based position recorded by setOrgsToBeSubscribedForSEF, or -1 when no list
        // was set or the name is absent. With ["A", "B"], "B" gives 2 and "C" gives -1.
        return ((this.orgsIndexForSEF != null) && (this.orgsIndexForSEF.containsKey(orgName)))
                ? this.orgsIndexForSEF.get(orgName)
                : -1;
    }

    /**
     * @param SEF if WF is SEF flag shall be set to true
     */
    @Override
    public void setSEF(boolean SEF) {
        // Plain flag, independent of isSEFWorkflow, which looks at the counterparty instead.
        this.SEF = SEF;
    }

    /**
     * @return TRUE is WF is SEF 
     */
    @Override
    public boolean isSEF() {
        return this.SEF;
    }

    @Override
    public void setUPI(String aUPI) {
        this.UPI = aUPI;
    }

    @Override
    public String getUPI() {
        return this.UPI;
    }

    @Override
    public LiquidityProvision getCustomerLiquidityProvision() {
        return this.customerLiquidityProvision;
    }

    @Override
    public void setCustomerLiquidityProvision(LiquidityProvision liquidityProvision) {
        this.customerLiquidityProvision = liquidityProvision;
    }

    @Override
    public LiquidityProvision getSDLiquidityProvision() {
        return this.sdLiquidityProvision;
    }

    @Override
    public void setSDLiquidityProvision(LiquidityProvision liquidityProvision) {
        this.sdLiquidityProvision = liquidityProvision;
    }

    @Override
    public boolean isFSRRequest() {
        return this.FSRRequest;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPortfolioRefId() {
        return this.portfolioRefId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPortfolioRefId(String portfolioRefId) {
        this.portfolioRefId = portfolioRefId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFSRRequest(boolean fsrRequest) {
        this.FSRRequest = fsrRequest;
    }

    @Override
    public void initUSIMaps() {
        // Replaces any existing map with a new empty one, so earlier USIs are dropped. It must run
        // before updateExternalUSIs can store anything.
        this.externalUSIs = new ConcurrentHashMap<>();
    }

    @Override
    public void updateExternalUSIs(Map<String, USIInfo> externalUSIs) {
        // Without initUSIMaps the whole update is skipped silently, and the map is not created
        // here.
        if (this.externalUSIs == null) {
            // the leg level USI map has not been initialized
            return;
        }
        // Copies each leg's entry into the map, and the new value always wins. A replaced USI is
        // logged at warn level with the transaction id, the leg and both values. Because the map
        // is a ConcurrentHashMap, a null leg or USI makes put throw NullPointerException.
        for (String leg : externalUSIs.keySet()) {
            USIInfo USI = externalUSIs.get(leg);
            USIInfo prevUSI = this.externalUSIs.put(leg, USI);
            if (prevUSI != null) {
                StringBuilder builder = new StringBuilder();
                builder.append("updateExternalUSIs : replaced USI for request ");
                builder.append(getTransactionID());
                builder.append(", leg ");
                builder.append(leg);
                builder.append(", previous USI ");
                builder.append(prevUSI);
                builder.append(", new USI ");
                builder.append(USI);
                log.warn(builder.toString());
            }
        }
    }

    @Override
    public Map<String, USIInfo> getExternalTradeUSIs() {
        // Returns the live map, or null before initUSIMaps has run.
        return this.externalUSIs;
    }

    @Override
    public String getDerivedPreferredProviders() {
        return derivedPreferredProviders;
    }

    @Override
    public void setDerivedPreferredProviders(String providers) {
        this.derivedPreferredProviders = providers;
    }

    @Override
    public boolean isNetRequest() {
        return this.netRequest;
    }

    @Override
    public void setNetRequest(boolean net) {
        this.netRequest = net;
    }

    @Override
    public boolean isSpaces() {
        return isSpaces;
    }

    @Override
    public void setSpaces(boolean spaces) {
        this.isSpaces = spaces;
    }

    @Override
    public String getUSILinkId() {
        return this.USILinkId;
    }

    @Override
    public void setUSILinkId(String USILinkId) {
        this.USILinkId = USILinkId;
    }

    @Override
    public boolean isOutrightLimitOrder() {
        return this.outrightLimitOrder;
    }

    @Override
    public void setOutrightLimitOrder(boolean isOutrightLimitOrder) {
        this.outrightLimitOrder = isOutrightLimitOrder;
    }

    @Override
    public void setTakerUSI(String takerUSI) {
        this.takerUSI = takerUSI;
    }

    @Override
    public String getTakerUSI() {
        return this.takerUSI;
    }

    @Override
    public void setTakerUSIFar(String takerUSIFar) {
        this.takerUSIFar = takerUSIFar;
    }

    @Override
    public String getTakerUSIFar() {
        return this.takerUSIFar;
    }

    @Override
    public void setTakerMidRate(Double midRate) {
        this.takerMidRate = midRate;
    }

    @Override
    public Double getTakerMidRate() {
        return this.takerMidRate;
    }

    @Override
    public void setTakerMidRateFar(Double farMidRate) {
        this.takerMidRateFar = farMidRate;
    }

    @Override
    public Double getTakerMidRateFar() {
        return this.takerMidRateFar;
    }

    @Override
    public void setTakerUSIPrefix(String legUSIPrefix) {
        this.takerUSIPrefix = legUSIPrefix;
    }

    @Override
    public String getTakerUSIPrefix() {
        return this.takerUSIPrefix;
    }

    @Override
    public void setTakerUSIPrefixFar(String farUSIPrefix) {
        this.takerUSIFarPrefix = farUSIPrefix;
    }

    @Override
    public String getTakerUSIPrefixFar() {
        return this.takerUSIFarPrefix;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isBlockTradeRequest() {
        return isBlockTradeRequest;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBlockTradeRequest(boolean isBlockTradeRequest) {
        this.isBlockTradeRequest = isBlockTradeRequest;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLargeSizeTrade() {
        return isLargeSizeTrade;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLargeSizeTrade(boolean isLargeSizeTrade) {
        this.isLargeSizeTrade = isLargeSizeTrade;
    }

    @Override
    public List<ContingencyParameter> getContingencyParameters() {
        return this.contingencyParameters;
    }

    @Override
    public void setContingencyParameters(List<ContingencyParameter> contingencyParameters) {
        this.contingencyParameters = contingencyParameters;
    }

    @Override
    public void addContingencyParameter(ContingencyParameter contingencyParameter) {
        this.contingencyParameters.add(contingencyParameter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isShowFills() {
        return this.isShowFills;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setShowFills(boolean isShowFills) {
        this.isShowFills = isShowFills;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNettingEnabled() {
        return this.isNettingEnabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNettingEnabled(boolean isNettingEnabled) {
        this.isNettingEnabled = isNettingEnabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getNetTradeId() {
        return netTradeId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNetTradeId(String netTradeId) {
        this.netTradeId = netTradeId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRFSBroadcast() {
        return this.rfsBroadcast;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRFSBroadcast(boolean rfsBroadcast) {
        this.rfsBroadcast = rfsBroadcast;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContractId() {
        return this.contractId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOrderSession() {
        return this.orderSession;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOrderSession(boolean orderSession) {
        this.orderSession = orderSession;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public boolean isAllocation() {
        return this.allocation;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public void setAllocation(boolean isAllocation) {
        this.allocation = isAllocation;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public double getAcceptedPrice() {
        return this.acceptedPrice;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public void setAcceptedPrice(double acceptedPrice) {
        this.acceptedPrice = acceptedPrice;
    }

    @Override
    public boolean isHistoricalMatch() {
        return isHistoricalMatch;
    }

    @Override
    public void setHistoricalMatch(boolean ishistoricalMatch) {
        this.isHistoricalMatch = ishistoricalMatch;
    }

    /**
     * {@inheritDoc}   
     */
    @Override
    public void setIsOrderPassive(char isPassive) {
        // The field starts as 'U' until a value is set here.
        this.isOrderPassive = isPassive;
    }

    /**
     * {@inheritDoc}   
     */
    @Override
    public char getIsOrderPassive() {
        return this.isOrderPassive;
    }

}
