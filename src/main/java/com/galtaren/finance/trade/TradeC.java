/*
 * Holds the state of one trade as a persistent entity: its dates, parties, legs, financial events,
 * STP-facing views, external system identifiers and a long run of latency timestamps. References
 * to other entities sit in ValueHolderInterface holders. Some holders are created in the
 * constructor; the rest are created on first set, so their getters check for null before reading.
 * Owned collections are exposed through OwnedEntityCollectionC wrappers cached in transient
 * fields, and resetTransients drops those caches so the next getter rebuilds them over the same
 * holders. Getters ending in STP derive their values from the transient cpty trade and its
 * organization's settings, and their matching setters do nothing.
 */
package com.galtaren.finance.trade;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dateGeneration.SettlementDateRule;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.financialEvent.FinancialEventCollection;
import com.galtaren.finance.financialEvent.FinancialEventCollectionC;
import com.galtaren.finance.financialEvent.collections.TradeLegEqualsC;
import com.galtaren.finance.financialEvent.filter.ConditionFactory;
import com.galtaren.finance.financialEvent.filter.TrueConditionC;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilderFactory;
import com.galtaren.finance.portfolio.Portfolio;
import com.galtaren.finance.priceable.PricingSpecification;
import com.galtaren.finance.priceable.PricingSpecificationFactory;
import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.finance.settlement.CounterpartySettlementInstructions;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;
import com.galtaren.workflow.State;
import com.galtaren.xml.handler.DummyExternalSystemIdC;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class TradeC extends EntityC implements Trade {

	protected IdcDate actualSettlementDate = null;

	protected String backOfficeID;

	/**
	 * Holders declared without an initializer, such as bookA, bookB, broker and calculationAgent,
	 * get a holder only on the first call of the matching setter. Until then the getter returns
	 * null without touching a holder.
	 */
	protected ValueHolderInterface bookA;

	protected ValueHolderInterface bookB;

	protected ValueHolderInterface broker;

	protected ValueHolderInterface businessCenter;

	protected ValueHolderInterface calculationAgent;

	protected ValueHolderInterface containingTrade;

	/**
	 * Created lazily by getContainedTrades with a HashSet as its value, so a child trade is held
	 * at most once under its equals and hashCode.
	 */
	protected ValueHolderInterface containedTrades;

	protected ValueHolderInterface counterpartyA;

	protected ValueHolderInterface counterpartyB;

	protected ValueHolderInterface counterpartyC;

	protected ValueHolderInterface counterpartyD;

	protected Timestamp entryDateTime = null;
	
	protected Timestamp etlTimestamp = null;

	protected ValueHolderInterface entryUser;

	protected ValueHolderInterface financialEventBuilder;

	/**
	 * A collection of {@link FinancialEvent}s, owned by the containing Trade.
	 */
	protected ValueHolderInterface financialEvents;

	/**
	 * Starts as an empty string, while backOfficeID starts as null, so a fresh trade reports the
	 * two identifiers differently when neither has been set.
	 */
	protected String frontOfficeID = "";

	protected boolean isEventsMatchParametric = false;

	protected boolean isEventsModified = false;

	protected boolean isTemplate = false;

	protected boolean manuallyUpdated = false;

	protected IdcDate lastEventDate = null;

	protected IdcDate maturityDate = null;

	protected Timestamp modificationDateTime;

	protected String note = null;

	protected ValueHolderInterface portfolio;

	protected PricingSpecification pricingSpecification;

	protected BusinessCalendar settlementBusinessCalendar = null;

	protected IdcDate settlementDate = null;

	protected ValueHolderInterface settlementDateRule;

	protected DatePeriod settlementDateTerm = null;

	protected DatePeriod term = null;

	protected ValueHolderInterface tradeClassification;

	protected IdcDate tradeDate = null;

	protected ValueHolderInterface tradeLegs;

	protected ValueHolderInterface trader;
	
	protected ValueHolderInterface tradeStatus;
	
	protected IdcDate unadjustedMaturityDate = null;

	protected IdcDate unadjustedSettlementDate = null;
	
	
	/**
	 * Names the owning counterparty side as plain text. It defaults to "counterpartyA" and is
	 * stored and returned exactly as given, with no check against the other side names.
	 */
	protected String ownerCounterpartyReference = "counterpartyA";
	
	protected String description = "";

	protected ValueHolderInterface settlementInstructions;
	
	protected ValueHolderInterface request;

	protected ValueHolderInterface quote;
	
	protected String transactionID = null; 

	protected String channel = null;
	
	protected ValueHolderInterface coveredTradeCounterparty;
	
	protected ValueHolderInterface coveredTradeUser;
	
	protected ValueHolderInterface takerCounterparty;
	
	protected ValueHolderInterface makerCounterparty;
	
	protected ValueHolderInterface salesDealerCounterparty;
	
	protected ValueHolderInterface makerSalesDealerCounterparty; //Sales dealer on the maker side.
	
	protected ValueHolderInterface exchange;
	
	protected ValueHolderInterface makerUser;
	
	protected ValueHolderInterface salesDealerUser;

	protected ValueHolderInterface makerSalesDealerUser; //Maker sales dealer user
	
	protected ValueHolderInterface makerRequest;
	
	private ValueHolderInterface structuredComments;
		
	protected String coveredTradeTxId;
	
	protected String coverTradeTxIds;
	
	private String makerOrderId;
	
	protected ValueHolderInterface organization;

	
	// associations
	protected ValueHolderInterface tradeFolders;
	
	protected ValueHolderInterface cptyTrades;
	
	protected ValueHolderInterface allocatedTrade;
	
	protected ValueHolderInterface allocationTrades;
	
	protected ValueHolderInterface allocationTables;
	
	protected ValueHolderInterface cptyAllocation;

	// non-persisted
	private transient OwnedEntityCollectionC ownedFinancialEvents;

	/**
	 * These transient wrappers, together with the one declared just above, cache the
	 * owned-collection views built by the collection getters. Each stays null until its getter is
	 * first called, and it becomes null again after resetTransients.
	 */
	private transient OwnedEntityCollectionC ownedTrades;

	private transient OwnedEntityCollectionC ownedTradeLegs;

	private transient OwnedEntityCollectionC ownedCptySIs;

	private transient OwnedEntityCollectionC ownedNettedTrades;
	
	private transient OwnedEntityCollectionC oTradeFolders;
	
	private transient OwnedEntityCollectionC oStructuredComments;
	
	private transient OwnedEntityCollectionC oCptyTrades;
	
	private transient OwnedEntityCollectionC oAllocationTrades;
	
	private transient OwnedEntityCollectionC oAllocationTables;
	
	//below are  convenience fields.
	private transient CptyTrade cptyTrade;
	
	/**
	 * Filled by getOriginatingCounterparty from originatingCptyId. Both id setters reset it to
	 * null so that the next get reloads it from the reference data cache.
	 */
	private transient Counterparty originatingCounterparty;

	private transient User originatingUser;

	/**
	 * Persisted id behind the originating counterparty. Only values above zero trigger a lookup,
	 * so a null, zero or negative id leaves the getter returning whatever is cached, which is null
	 * right after a setter call.
	 */
	private Long originatingCptyId;

	private Long originatingUserId;
	
	private String takerReferenceId;

	private String makerReferenceId;
	
	private String coverTrdMkrIds;

	private String priceRegenerationKey;

	private int priceRegenerationState;
	
	private Timestamp executionDateTime;

	private Timestamp confirmationDateTime = null;
	
	protected ValueHolderInterface nettedTrades;

	protected ValueHolderInterface netTrade;
	
	/*
	 * Timestamps for performance metrics
	 */
	protected Timestamp rateEffective;

	/**
	 * The timestamps from here down to triggerReachedAt are plain value fields. Each accessor pair
	 * only reads or writes its field, and nothing in this class orders, compares or validates them
	 * against each other.
	 */
	protected Timestamp rateRecvdByAdpt;

	protected Timestamp rateSentByAdpt;

	protected Timestamp rateRecvdByApp;

	protected Timestamp quoteCreatedByApp;

	protected Timestamp rateSentByApp;
	
	protected Timestamp rateRecvdByPrxy;

	protected Timestamp rateQueriedByUser;

	protected Timestamp rateSentByPrxy;

	protected Timestamp rateRecvdByUser;

	protected Timestamp rateDsplyByUser;

	protected Timestamp rateAcptByUser;

	protected Timestamp acptSentByUser;

	protected Timestamp acptRecvdByApp;

	protected Timestamp acptSentByApp;

	protected Timestamp acptRecvdByAdpt;

	protected Timestamp acptSentByAdpt;

	protected Timestamp vrfyRecvdFrmPrvdr;

	protected Timestamp vrfyRecvdByApp;

	protected Timestamp vrfySentByApp;

	protected Timestamp cnfrmByUser;
	
	protected Timestamp rjctRecvdFrmPrvdr;
	
	protected Timestamp rjctRecvdByApp ;

	protected Timestamp rjctSentByApp ;
	
	protected Timestamp rateAggrtByApp;
	
	protected Timestamp ordRecvdByApp ;
	
	protected Timestamp ordMtchdByApp ;
	
	protected Timestamp nxtRateRecvdByApp;
	
	protected Timestamp triggerReachedAt ;
	
	/**
	 * Kept as a raw long rather than a Timestamp. Its setter stores the number as given, and the
	 * class attaches no unit to it.
	 */
	protected long quotedRequestProcessingDone;
	
	protected ValueHolderInterface triggeredBy;
	
	protected int userLatency;
	
	protected int noOfAttemptsByClient;
	
	protected int clientCPUUsage;
	
	protected int clientMemoryUsage;
	
	protected int clientPollLatency;
	
	protected Timestamp OAOrderReceivedByAdaptor;
	
	protected Timestamp OAOrderPublishedByAdaptor;
	
	protected Timestamp OAOrderMatchedByAdaptor;
	
	protected Timestamp businessExecutionDate;
	
	protected String RFSQuoteStateChangeSnapshot;
	
	protected Timestamp JMSProxyWaitTime;
	
	protected String virtualServer;

	protected String stream;
	
	protected String CptyReqIdExtSys;

	protected String CptyTradeIdExtSys;
	
	protected String ISExtSys;
	
	protected String CoveredTradeExtSys;
	
	protected String DirectFXTraderExtSys;
	
	protected String FIX43ExtSys;
	
	protected String RequestIdExtSys;
	
	protected String TraderESPExtSys;
	
	protected String ProviderExtSys;
	
	protected String CSDKExtSys;
	
	protected String makerMarketSnapshot;
	
	protected Timestamp respSentByAdpt;
	
	protected ValueHolderInterface state;
	
	private String originatingOrderId;

	private double originatingAmount;

	private transient Trade pbCoverTrade;
	
	private String maskedLP;
	
	private boolean riskPosition;
	
	private String symbol;

	private String UPI;
	
	private String USI;
	
	private String makerOrderUserChannel;

	private String makerOrderDealtCurrency;

	private String clientTag;

	private String counterpartyALEI;
	
	private String counterpartyBLEI;
	
	private String orderId; 
	
	private boolean SEF; //Identifies whether the trade passed through SEF or not. 
	
	private ValueHolderInterface SEFOrg;  //SEF Organization

	private ValueHolderInterface clearingHouse; //Clearing House
	
	private ValueHolderInterface SDR; //Trade repository

	private ValueHolderInterface reportingParty; // Stores the Reporting party info
	
	private String USILinkId;

	private String contractId;

	protected Timestamp clearingTime;
	
	private String SDRAckId ; 
	private String clearingHouseAckId ;
	
	private String SDRTradeStatus;
	private String clearingHouseTradeStatus ;
	
	/**
	 * -1 is the tier a fresh trade reports until setAcceptedQuoteTier stores another value.
	 */
	private int acceptedQuoteTier=-1;
	
	private String portfolioRefId;
	private boolean isSpaces;
	
	private transient Double settledAmountInUSD;
	
	private boolean blockTrade;
	
	private boolean largeSizeTrade;
	
	/**
	 * Caps makerMarketSnapshot at 4000 characters. It also bounds coverTradeTxIds, which
	 * setCoverTradeTxIds trims to at most 3999 characters.
	 */
	public static final int MARKET_SNAPSHOT_MAX_LENGTH = 4000;
	
	/**
	 * Maximum lengths for the external-system id setters, indexed by the constants below. For
	 * example, FIX43_EXTSYSID is 5, so setFIX43ExtSys keeps at most EXTSYSID_MAX_LENGTHS[5] = 400
	 * characters and logs a warning whenever it cuts a value.
	 */
	public static final int[] EXTSYSID_MAX_LENGTHS = {128,128,32,32,64,400,2000,64,2000,64};
	
	/**
	 * Positions in EXTSYSID_MAX_LENGTHS, one per external-system id field, numbered 0 to 9 in the
	 * array's order. Each guarded setter reads its cap through its own constant.
	 */
	public static int CPTYREQUEST_EXTSYSID = 0;
	public static int CPTYTRADE_EXTSYSID = 1;
	public static int IS_EXTSYSID = 2;
	public static int COVEREDTRADE_EXTSYSID = 3;
	public static int DIRECTFXTRADER_EXTSYSID = 4;
	public static int FIX43_EXTSYSID = 5;
	public static int REQUESTID_EXTSYSID = 6;
	public static int TRADERESP_EXTSYSID = 7;
	public static int PROVIDER_EXTSYSID = 8;
	public static int CSDK_EXTSYSID = 9;
	
	/**
	 * getNettedTradeIds creates an empty ArrayList here on first use. setNettedTradeIds may store
	 * null, after which the next get creates a fresh empty list again.
	 */
	public List<String> nettedTradeIds; //stores the trade ids of netting trades.
	
	private boolean allocation; //flag for the allocated cover trade
	private String externalRequestId;
	private short executionFlags;
	
	//NettedTradeId linking the consituent covered trades
	private String coveredTradesNetTradeId;
	
	//STP field
	private boolean acceptedPriceSkewed;	
	
	private boolean freshQuoteUsed;
	private String nextQuoteEvent; 
	/**
	 * Starts as 'S' and changes only through setNextQuoteCompareToMatch.
	 */
	private char nextQuoteCompareToMatch = 'S'; //Default
	
	/**
	 * Neither map is created by this class. getTierMatchedAmount returns the map object stored by
	 * setTierMatchedAmount, and it is null until that setter runs.
	 */
	private Map<Integer,Double> tierMatchedAmount;
	private Map<Integer,Double> baseCurrencyTierMatchedAmount;
	
    /**
     * Creates the holders that many getters read without a null check. Trade legs start with an
     * empty HashSet and cpty trades with an empty ArrayList, while the other holders made here
     * start empty. Holders not made here are created lazily by their setters or collection
     * getters. executionDateTime is seeded from the inherited createdDateTime field as it stands
     * when this constructor runs.
     */
    public TradeC() {

    	tradeLegs = new ValueHolder(new HashSet());
    	businessCenter = new ValueHolder();
    	counterpartyA = new ValueHolder();
    	counterpartyB = new ValueHolder();
    	tradeClassification = new ValueHolder();
    	entryUser = new ValueHolder();
    	trader = new ValueHolder();
        settlementDateRule = new ValueHolder();
        organization = new ValueHolder();
        request = new ValueHolder();
        takerCounterparty = new ValueHolder();
        makerCounterparty = new ValueHolder();
        salesDealerCounterparty = new ValueHolder();
        makerSalesDealerCounterparty = new ValueHolder();
        exchange = new ValueHolder();
        makerUser = new ValueHolder();
        salesDealerUser = new ValueHolder();
        makerSalesDealerUser = new ValueHolder();
        cptyTrades = new ValueHolder(new ArrayList());//having collection type
        executionDateTime = createdDateTime; // init to creation
        triggeredBy = new ValueHolder();
        state = new ValueHolder();
        coveredTradeUser = new  ValueHolder();
        coveredTradeCounterparty = new  ValueHolder();
        SEFOrg = new ValueHolder();
        clearingHouse = new ValueHolder();
        SDR = new ValueHolder();
        reportingParty = new ValueHolder();
	}

	/**
	 * Clear any transients.
	 */
	public void resetTransients() {
	    // Lets the superclass clear its own transients first. Then it drops every cached
	    // owned-collection wrapper, the cached cpty trade and the cached originating party and
	    // user. The backing holders and the originating ids are untouched, so wrappers and
	    // originating entities are rebuilt on demand. The cpty trade stays null until setCptyTrade
	    // is called again, and the STP getters that read it see that.
	    super.resetTransients();
	    ownedFinancialEvents = null;
	    ownedTrades = null;
        ownedNettedTrades = null;
        ownedTradeLegs = null;
        ownedCptySIs = null;
        oTradeFolders = null;
        oStructuredComments = null;
        oCptyTrades = null;
        oAllocationTrades = null;
        oAllocationTables = null;
        
        cptyTrade = null;
        originatingCounterparty = null;
        originatingUser = null;
	}
	

	/**
	 * Empties the trade's full event collection, which holds both trade-level and leg-level
	 * events. It then empties the collection each leg returns from getFinancialEvents, because
	 * clearing the trade's collection does not reach into the legs.
	 */
	public void clearAllFinancialEvents() {
		
		getAllFinancialEvents().clear();
		for (final Iterator i = getTradeLegs().iterator();i.hasNext();) {
			final TradeLeg leg = (TradeLeg) i.next();
			leg.getFinancialEvents().clear();
		}
	}

	/**
	 * Removes events through the iterator so the loop stays valid, and only events whose
	 * containing trade leg is null. Leg-level events stay both in the trade's collection and in
	 * the legs.
	 */
	public void clearFinancialEvents() {
		
		for (final Iterator i = getAllFinancialEvents().iterator();i.hasNext();) {
			final FinancialEvent e = (FinancialEvent) i.next();
			if (e.getContainingTradeLeg()==null) {
				i.remove();
			}
		}
		
	}

	/**
	 * Uses the builder stored on the trade. If none is stored, it gets a fresh one from
	 * FinancialEventBuilderFactory for this trade. The fresh builder is not saved, so each call
	 * without a stored builder asks the factory again. createFinancialEvents follows the same
	 * lookup but returns the builder's collection instead.
	 */
	public void buildFinancialEvents() {

		FinancialEventBuilder bldr = getFinancialEventBuilder();
		if (bldr == null) {
			bldr = FinancialEventBuilderFactory.newFinancialEventBuilder(this);
		}

		bldr.buildFinancialEvents(this);
	}

	/**
	 * Same lookup as buildFinancialEvents. The builder, whether stored or from the factory, is
	 * cast to TradeFinancialEventBuilder for the all-events call, so a builder of any other type
	 * throws ClassCastException here.
	 */
	public void buildAllFinancialEvents() {

		TradeFinancialEventBuilder bldr = (TradeFinancialEventBuilder)getFinancialEventBuilder();
		if (bldr == null) {
			bldr = (TradeFinancialEventBuilder)FinancialEventBuilderFactory.newFinancialEventBuilder(this);
		}

		bldr.buildAllFinancialEvents(this);
	}

	public Collection createFinancialEvents() {

		FinancialEventBuilder bldr = getFinancialEventBuilder();
		if (bldr == null) {
			bldr = FinancialEventBuilderFactory.newFinancialEventBuilder(this);
		}
		return bldr.createFinancialEvents(this);
	}

	/**
	 * Same cast and lookup as buildAllFinancialEvents, returning the collection produced by
	 * createAllFinancialEvents.
	 */
	public Collection createAllFinancialEvents() {

		TradeFinancialEventBuilder bldr = (TradeFinancialEventBuilder)getFinancialEventBuilder();
		if (bldr == null) {
			bldr = (TradeFinancialEventBuilder)FinancialEventBuilderFactory.newFinancialEventBuilder(this);
		}
		return bldr.createAllFinancialEvents(this);
		
	}

	public IdcDate getActualSettlementDate() {
		return actualSettlementDate;
	}
	
	public DatePeriod getSettlementDateTerm() {
		return settlementDateTerm;
	}

	public String getBackOfficeID() {
		return backOfficeID;
	}

	public Book getBookA() {

		return bookA!=null ? (Book) bookA.getValue() : null;
	}

	public Book getBookB() {

		return bookB!=null ? (Book) bookB.getValue() : null;
	}

	public Counterparty getBroker() {

		return broker!=null ? (Counterparty) broker.getValue() : null;
	}

	/**
	 * The businessCenter, counterparty A and B, entry user, trader, settlement date rule and trade
	 * classification holders all come from the constructor, so their getters and setters use them
	 * without a null check.
	 */
	public BusinessCenter getBusinessCenter() {

		return (BusinessCenter) businessCenter.getValue();
	}

	public Counterparty getCalculationAgent() {

		return calculationAgent!=null ? (Counterparty) calculationAgent.getValue() : null;
	}

	public Counterparty getCounterpartyA() {

		return (Counterparty) counterpartyA.getValue();
	}
	
	public Counterparty getCounterpartyB() {

		return (Counterparty) counterpartyB.getValue();
	}

	public Counterparty getCounterpartyC() {
		return counterpartyC!=null ? (Counterparty) counterpartyC.getValue(): null;
	}
	public Counterparty getCounterpartyD() {
		return counterpartyD!=null ? (Counterparty) counterpartyD.getValue(): null;
	}

	/**
	 * Wraps the stored Timestamp in an IdcDateTime through DateTimeFactory, or returns null when
	 * none was set. getEntryDate returns the same Timestamp itself as a Date.
	 */
	public IdcDateTime getEntryDateTime() {
		return entryDateTime!=null ? DateTimeFactory.newDateTime(entryDateTime) : null;
	}

	public Date getEntryDate() {
		return entryDateTime;
	}

	public User getEntryUser() {
		return (User) entryUser.getValue();
	}

	/**
	 * When CounterpartyUtilC says the display order must be flipped, the STP entry user is the
	 * maker user; otherwise it is the entry user. getMakerUserSTP applies the same test the other
	 * way round, so the two return the pair either swapped or unswapped together.
	 */
	public User getEntryUserSTP() {
		return CounterpartyUtilC.isDisplayOrderFlipNeeded(this)?getMakerUser():getEntryUser();
	}

	/**
	 * Does nothing, so the STP entry user is always derived and cannot be overwritten. The other
	 * STP setters in this class are no-ops in the same way.
	 */
	public void setEntryUserSTP(User user) {
		// No op.
	}

	public FinancialEventCollection getFinancialEventCollection() {

		// Creates the events holder with an empty ArrayList if none exists yet, so the getValue
		// call below always has a holder to read.
		if (financialEvents==null) {
			financialEvents = new ValueHolder(new ArrayList());
		}
		final Collection c = (Collection) financialEvents.getValue();
		final ArrayList eventsArray;
		// An ArrayList value is handed on as the same list object. Any other collection type is
		// first copied into a new ArrayList, so the returned collection then wraps that copy
		// rather than the stored one.
		if (c instanceof ArrayList) {
			eventsArray = (ArrayList)c;
		} else {
			eventsArray = new ArrayList(c);
		}
		return new FinancialEventCollectionC(eventsArray, new TrueConditionC());
	}

	public Collection getAllFinancialEvents() {
		
		// Lazily wraps the stored events in an OwnedEntityCollectionC owned by this trade and
		// caches it, so repeated calls return the same wrapper until resetTransients. The add, set
		// and clear event methods here go through this wrapper. getFinancialEventCollection reads
		// the holder directly instead.
		if (ownedFinancialEvents==null){
			if (financialEvents==null) {
				financialEvents = new ValueHolder(new ArrayList());
			}
			ownedFinancialEvents = new OwnedEntityCollectionC(this,(Collection)financialEvents.getValue());
		}
		
		return ownedFinancialEvents;
	}

	public String getFrontOfficeID() {
		return frontOfficeID;
	}

	public IdcDate getLastEventDate() {
		return lastEventDate;
	}

	public IdcDate getMaturityDate() {
		return maturityDate;
	}

	public IdcDateTime getModificationDateTime() {
		return modificationDateTime!=null ? DateTimeFactory.newDateTime(modificationDateTime) : null;
	}

	public Date getModificationDate() {
		return modificationDateTime;
	}

	public String getNote() {
		return note;
	}

	public Portfolio getPortfolio() {
		return portfolio!=null ? (Portfolio) portfolio.getValue() : null;
	}

	/**
	 * Each pricing accessor creates a default PricingSpecification on first use. The
	 * classification, data map and model getters and setters therefore always share one non-null
	 * specification object.
	 */
	public PricingClassification getPricingClassification() {
		if (pricingSpecification == null) {
			pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		}
		return pricingSpecification.getPricingClassification();
	}

	public PricingDataMap getPricingDataMap() {
		if (pricingSpecification == null) {
			pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		}
		return pricingSpecification.getPricingDataMap();
	}

	public PricingModel getPricingModel() {
		if (pricingSpecification == null) {
			pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		}

		return pricingSpecification.getPricingModel();
	}

	public PricingSpecification getPricingSpecification() {		
		if (pricingSpecification == null) {
			pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		}
		return pricingSpecification;
	}
	
	public BusinessCalendar getSettlementBusinessCalendar() {
		return settlementBusinessCalendar;
	}

	public IdcDate getSettlementDate() {
		return settlementDate;
	}

	public SettlementDateRule getSettlementDateRule() {
		return (SettlementDateRule) settlementDateRule.getValue();
	}

	public DatePeriod getTerm() {
		return term;
	}

	/**
	 * Filters the stored events with the top-level condition from ConditionFactory. It reads them
	 * through getFinancialEventCollection rather than the owned wrapper.
	 */
	public Collection getTopLevelFinancialEvents() {
		return getFinancialEventCollection().where(ConditionFactory.newIsTopLevelFinancialEvent()).getEvents();
	}

	public TradeClassification getTradeClassification() {
		return (TradeClassification) tradeClassification.getValue();
	}

	public IdcDate getTradeDate() {
		return tradeDate;
	}

	public FinancialEventBuilder getFinancialEventBuilder() {
		return financialEventBuilder!=null ? (FinancialEventBuilder) financialEventBuilder.getValue() : null;
	}

	public Collection getTradeLegs() {

		// Reads the cache into a local and publishes only a fully built wrapper. The tradeLegs
		// holder comes from the constructor, so it is not null-checked.
		OwnedEntityCollectionC legs = ownedTradeLegs;

		if (legs==null) {
			legs = new OwnedEntityCollectionC(this,(Collection)tradeLegs.getValue());
			ownedTradeLegs = legs;
		}

		return legs;
	}

	public User getTrader() {
		return (User) trader.getValue();
	}
	
	public TradeStatus getTradeStatus(){
		return tradeStatus!=null ? (TradeStatus) tradeStatus.getValue():null;
	}
	
	public IdcDate getUnadjustedMaturityDate() {
		return unadjustedMaturityDate;
	}

	public IdcDate getUnadjustedSettlementDate() {
		return unadjustedSettlementDate;
	}
	
	public void setSettlementDateTerm(DatePeriod term) {
		settlementDateTerm = term;
	}

	public boolean isEventsMatchParametric() {
		return isEventsMatchParametric;
	}

	public void setEventsMatchParametric(boolean flag) {
		isEventsMatchParametric = flag;
	}

	public boolean isEventsModified() {
		return isEventsModified;
	}

	public boolean isTemplate() {
		return isTemplate;
	}
	
	public boolean isManuallyUpdated() {
		return manuallyUpdated;
	}
	
		public void setManuallyUpdated( boolean isManuallyUpdated ) {
			manuallyUpdated = isManuallyUpdated;
		}
		
		public CustomField newCustomField( String aKey, Object aValue ) {
			return TradeFactory.newTradeCustomField(aKey,aValue );
		}
		
		public void setActualSettlementDate(IdcDate aDate) {
			actualSettlementDate = aDate;
		}
	
		/* (non-Javadoc)
		 * @see com.galtaren.finance.trade.Trade#setNote(java.lang.String)
		 */
		public void setNote(String aNote) {
	
			// The length check runs on the trimmed text. For example, a 260-character note with
			// ten trailing spaces becomes 250 characters and is accepted, while 256 non-space
			// characters throw IdcIllegalArgumentException. A null note is stored as null.
			if (aNote != null) {
				aNote = aNote.trim();
				if (aNote.length() > 255) {
					throw new IdcIllegalArgumentException("Note length limit = 255");
				}
			}
	
			this.note = aNote;
		}
	
		public void setBackOfficeID(String backOfficeID) {
			this.backOfficeID = backOfficeID;
		}
		
		/**
		 * Creates the holder on first use, so a later getBookA returns the stored book. The other
		 * lazily held references below, such as bookB, broker, calculationAgent, counterparty C
		 * and D, portfolio and trade status, follow the same pattern.
		 */
		public void setBookA(Book aBook) {
	
			if (bookA == null) {
				bookA = new ValueHolder();
			}
			bookA.setValue(aBook);
		}
	
		public void setBookB(Book aBook) {
			if (bookB == null) {
				bookB = new ValueHolder();
			}
			bookB.setValue(aBook);
		}
	
		public void setBroker(Counterparty aBroker) {
			if (broker == null) {
				broker = new ValueHolder();
			}
			broker.setValue(aBroker);
		}
	
		public void setBusinessCenter(BusinessCenter aBusinessCenter) {
			businessCenter.setValue(aBusinessCenter);
		}
		
		public void setCalculationAgent(Counterparty aCounterParty) {
			if (calculationAgent == null) {
				calculationAgent = new ValueHolder();
			}
	
			calculationAgent.setValue( aCounterParty );
		}
		
		public void setCounterpartyA(Counterparty aCounterparty) {
			counterpartyA.setValue(aCounterparty);
		}
		
		public void setCounterpartyB(Counterparty aCounterparty) {
			counterpartyB.setValue(aCounterparty);
		}
	
		public void setCounterpartyC(Counterparty aCounterparty) {
			if (counterpartyC==null ){
				counterpartyC = new ValueHolder();
			}
			counterpartyC.setValue(aCounterparty);
		}
		public void setCounterpartyD(Counterparty aCounterparty) {
			if (counterpartyD==null ){
				counterpartyD = new ValueHolder();
			}
			counterpartyD.setValue(aCounterparty);
		}
	
		/**
		 * Both entry-time setters store a new Timestamp built from the epoch milliseconds of their
		 * argument, so they require a non-null value. The modification-time setters below work the
		 * same way.
		 */
		public void setEntryDateTime(IdcDateTime aDateTime) {
			entryDateTime = new Timestamp(aDateTime.asJdkDate().getTime());
		}
	
		public void setEntryDate(Date aDate) {
			entryDateTime = new Timestamp(aDate.getTime());
		}
	
		public void setEntryUser(User aUser) {
			entryUser.setValue( aUser );
		}
	
		public void setEventsModified(boolean flag) {
			isEventsModified = flag;
		}
	
		/**
		 * Creates the holder on first set. Storing null here makes the build and create methods
		 * fall back to the factory again.
		 */
		public void setFinancialEventBuilder(
				FinancialEventBuilder financialEventBuilder) {
			if (this.financialEventBuilder==null) {
				this.financialEventBuilder = new ValueHolder();
			}
			this.financialEventBuilder.setValue(financialEventBuilder);
		}
	
		public void setFrontOfficeID(String frontOfficeID) {
			this.frontOfficeID = frontOfficeID;
		}
	
		public void setTemplate(boolean flag) {
			isTemplate = flag;
		}
	
		public void setLastEventDate(IdcDate aDate) {
			lastEventDate = aDate;
		}
	
		public void setMaturityDate(IdcDate maturityDate) {
			this.maturityDate = maturityDate;
		}
	
		public void setModificationDateTime(IdcDateTime aDateTime) {
			modificationDateTime = new Timestamp(aDateTime.asJdkDate().getTime());
		}
	
		public void setModificationDate(Date aDate) {
			modificationDateTime = new Timestamp(aDate.getTime());
		}
		
		public void setPortfolio(Portfolio portfolio) {
			if (this.portfolio == null) {
				this.portfolio = new ValueHolder();
			}
			this.portfolio.setValue( portfolio );
		}
			
		public void setPricingClassification( PricingClassification pricingClassification ) {
		
			if ( pricingSpecification == null ) {
				pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
			}
			
			pricingSpecification.setPricingClassification( pricingClassification );
		}
		
		public void setPricingDataMap(PricingDataMap dataMap) {
			if (pricingSpecification == null) {
				pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
			}
			pricingSpecification.setPricingDataMap(dataMap);
		}
	
		public void setPricingModel(PricingModel pricingModel) {
			if (pricingSpecification == null) {
				pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
			}
			pricingSpecification.setPricingModel(pricingModel);
		}
	
		public void setSettlementBusinessCalendar(BusinessCalendar bc) {
			settlementBusinessCalendar = bc;
		}
	
		public void setSettlementDate(IdcDate aDate) {
			settlementDate = aDate;
		}
	
		public void setSettlementDateRule(SettlementDateRule settlementDateRule) {
			this.settlementDateRule.setValue(settlementDateRule);
		}
	
		public void setTerm(DatePeriod term) {
			this.term = term;
		}
	
		public void setTradeClassification(TradeClassification aTradeClassification) {
			tradeClassification.setValue(aTradeClassification);
		}
	
		public void setTradeDate(IdcDate tradeDate) {
			this.tradeDate = tradeDate;
		}
	
	    public void setTrader(User user) {
	        trader.setValue(user);
	    }
					
		public void setTradeStatus(TradeStatus aTradeStatus){
			if(tradeStatus==null){
				tradeStatus = new ValueHolder();
			}
			tradeStatus.setValue(aTradeStatus);
		}
	

	/**
	 * Answers true so that trades take part in custom fields. newCustomField supplies those fields
	 * through TradeFactory.
	 */
	protected boolean supportsCustomFieldFeature() {
		return true;
	}

	public Collection getFinancialEvents() {
		// Returns a new collection from Commons Collections select, holding the events accepted by
		// TradeLegEqualsC built with null. Changing that result does not change the trade's
		// events.
		return CollectionUtils.select(getAllFinancialEvents(),new TradeLegEqualsC(null));
	}

	public void setFinancialEvents(final Collection financialEvents) {
		
		// Replaces only the events with no containing trade leg. It first removes every such
		// event, then adds the given ones to the full collection, leaving leg-level events in
		// place. With a null argument the trade-level events are cleared and nothing is added.
		final Collection allEvents = getAllFinancialEvents();
		Iterator events = allEvents.iterator();
		while (events.hasNext()) {
			final FinancialEvent event = (FinancialEvent)events.next();
			if (event.getContainingTradeLeg() == null) {
				events.remove();
			}
		}
		if (financialEvents==null) {
			return;
		}
		allEvents.addAll(financialEvents);
		events = financialEvents.iterator();
	}

	public void addFinancialEvent(FinancialEvent event) {
		if(event==null){
			return;
		}		
		getAllFinancialEvents().add(event);
	}

    public Collection getCustomTradeLegs() {
        // Builds a new HashSet, presized to the leg count, holding the legs whose isCustom flag is
        // set. It is a snapshot, so changing it does not change the trade.
        Collection customLegs = new HashSet(getTradeLegs().size()); 
        for(Iterator tradeLegs = getTradeLegs().iterator(); tradeLegs.hasNext();){
            TradeLeg leg = (TradeLeg) tradeLegs.next();
            if (leg.isCustom()) {
                customLegs.add(leg);
            }
        }
        return customLegs;
    }

    public void setUnadjustedMaturityDate(IdcDate date) {
        unadjustedMaturityDate = date;
    }

    public void setUnadjustedSettlementDate(IdcDate date) {
        unadjustedSettlementDate = date;
    }
    
    public void addCustomTradeLeg(TradeLeg leg) {
    	// Null legs are ignored. Otherwise the leg is added to the owned collection first and
    	// flagged custom afterwards.
    	if(leg==null){
    		return;
    	}
        getTradeLegs().add(leg);
        leg.setCustom(true);
    }
    
    public Collection getContainedTrades() {
    	
		// Lazily creates the holder with a HashSet and caches an owned wrapper over it, like the
		// other owned-collection getters.
		if (ownedTrades==null){
			if (containedTrades == null) {
				containedTrades = new ValueHolder(new HashSet());
			}
			ownedTrades = new OwnedEntityCollectionC(this,(Collection)containedTrades.getValue());
		}
		return ownedTrades;
    }

    /**
     * Clears and refills the owned collection of children. A null argument leaves it empty.
     */
    public void setContainedTrades(Collection newTrades) {
    	getContainedTrades().clear();
    	if (newTrades != null) {
	    	getContainedTrades().addAll(newTrades);
    	}
    }

    public Trade getContainingTrade() {
        return containingTrade!=null ? (Trade) containingTrade.getValue() : null;
    }
    
    public void addContainedTrade(Trade aTrade) {
    	if (aTrade != null ) {
    		getContainedTrades().add(aTrade);
    	}
    }
    
	public void setContainingTrade(Trade trade) {
		// Keeps both sides of the parent link in step. With parent P1 set, calling with P2 removes
		// this trade from P1's contained trades, adds it to P2's unless already there, then stores
		// P2. Calling with P1 again returns early and changes nothing. Calling with null detaches
		// from P1 and stores null.
		if (containingTrade==null) {
			containingTrade = new ValueHolder();
		}
		final Trade oldParent = getContainingTrade();
		if (oldParent==trade) {
			return;
		}
		if (oldParent != null ) {
			oldParent.getContainedTrades().remove(this);
		}
		if (trade!=null && !trade.getContainedTrades().contains(this)){
			trade.getContainedTrades().add(this);
		}
		containingTrade.setValue(trade);
	}

	public String getOwnerCounterpartyReference() {
		return this.ownerCounterpartyReference;
	}

	public void setOwnerCounterpartyReference(String cptyReference) {
		this.ownerCounterpartyReference = cptyReference;		
	}

	public void setOwner(Entity e) {
		
		// Hands the owner to the superclass, then mirrors it: a Trade owner becomes the containing
		// trade and a Request owner becomes the request. The superclass alone records any other
		// entity type.
		super.setOwner(e);
		
		if (e instanceof Trade) {
			setContainingTrade((Trade) e);
		} else if(e instanceof Request) {
			setRequest((Request) e);
		}
	}

	/**
	 * Reports only the containing trade. After setOwner with a Request, this still returns the
	 * containing trade, possibly null, and not the request.
	 */
	public Entity getOwner() {
		return getContainingTrade();
	}
	
	public TradeLeg getTradeLeg(String name) {
		// Linear search that returns the first leg whose name equals the given name, or null when
		// none does.
		for(Iterator it=getTradeLegs().iterator();it.hasNext();){
			TradeLeg leg = (TradeLeg) it.next();
			if(leg.getName().equals(name)){
				return leg;
			}
		}
		return null;
	}
	
	public void setTradeLeg(String name,TradeLeg leg) {
		// Replaces the leg known under the name. If the same object is already there, nothing
		// happens. Otherwise the old leg is removed, the new one is added unless already held, and
		// it is renamed. For example, with legs near and far, setTradeLeg("far", nearLeg) drops
		// the old far leg and renames nearLeg to far, leaving no near leg.
		final TradeLeg oldLeg = getTradeLeg(name);
		if (oldLeg==leg) {
			return;
		}
		if (oldLeg != null) {
			getTradeLegs().remove(oldLeg);
		}
		if (!getTradeLegs().contains(leg)) {
			getTradeLegs().add(leg);
		}
		leg.setName(name);
	}
	
	public void setTradeLegs(Collection<TradeLeg> tradeLegs) {
	    // Applies setTradeLeg to each given leg under its own name. Legs whose names are not in
	    // the input stay, so this merges into the existing legs rather than replacing them.
	    for (Iterator legIt = tradeLegs.iterator(); legIt.hasNext();) {
			TradeLeg leg = (TradeLeg) legIt.next();
	        setTradeLeg(leg.getName(), leg);
        }
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String string) {
		description = string;		
	}
	
	public ExternalSystemId newExternalSystemId() {
		return TradeFactory.newExternalSystemId();
	}

	public void initialize() {
		// The initializer is found through CalculatorFactory by class name for this trade. When
		// none is found, the trade-level step is skipped but every leg is still initialized.
		TradeInitializer calc = (TradeInitializer) CalculatorFactory.getCalculator(TradeInitializer.class.getName(),this);
		if (calc != null) {
			calc.initialize(this);
		}
		
		Iterator iter = getTradeLegs().iterator();
		while (iter.hasNext()) {
			TradeLeg element = (TradeLeg) iter.next();
			element.initialize();
		}
	}

	public Collection validate() {
        // Merges messages from the trade validator and each leg. For example, a validator result
        // [a], then leg results null and [b], gives [a, b]. With no validator, the first non-null
        // leg result becomes the result object and later leg results are appended to it. The
        // method returns null when nothing produced a collection.
        Collection result = null;
		TradeValidator calc = (TradeValidator) CalculatorFactory.getCalculator(TradeValidator.class.getName(),this);
		if (calc != null) {
			result = calc.validate(this);
		}

		Iterator iter = getTradeLegs().iterator();
		while (iter.hasNext()) {
			TradeLeg element = (TradeLeg) iter.next();
            Collection c = element.validate();
            if (c != null && result != null) {
            	result.addAll(c);
            } else if (result == null) {
               result = c;
            }
		}
		
		return result;
	}
		
	public Collection getSettlementInstructions() {
		if (ownedCptySIs == null) {
			ownedCptySIs = new OwnedEntityCollectionC(this,settlementInstructions);
		}
		return ownedCptySIs;
	}
	
	/**
	 * Clears and then refills the owned collection, so passing null empties it. setTradeFolders,
	 * setStructuredComments, setCptyTrades, setAllocationTrades, setAllocationTables and
	 * setNettedTrades follow the same clear-then-add pattern.
	 */
	public void setSettlementInstructions(Collection instructions) {
		getSettlementInstructions().clear();
		if (instructions != null) {
	    	getSettlementInstructions().addAll(instructions);
		}
	}

	public CounterpartySettlementInstructions getCounterpartySettlementInstructions(
		Counterparty cpty
	) {
		
		// Returns the first instruction whose counterparty equals cpty, calling equals on the
		// instruction's counterparty, or null when none matches.
		Iterator it = getSettlementInstructions().iterator();
		while (it.hasNext()) {
			CounterpartySettlementInstructions si = (CounterpartySettlementInstructions) it.next();
			if (si.getCounterparty().equals(cpty)) {
				return si;
			}
		}
		return null;
	}

	public Collection getTradeFolders() {
		// Lazily creates the holder with an ArrayList, then wraps it, passing false as the third
		// constructor argument, as the structured comment, allocation trade and netted trade
		// getters also do.
		if (oTradeFolders == null) {
			if (tradeFolders == null) {
				tradeFolders = new ValueHolder(new ArrayList());
			}
			oTradeFolders = new OwnedEntityCollectionC(this,(ArrayList)tradeFolders.getValue(),false);
		}
		return oTradeFolders;
	}
	
	public void setTradeFolders(Collection c) {
		getTradeFolders().clear();
		if(c!=null)
			getTradeFolders().addAll(c);
	}
	
	public void addTradeFolder( TradeFolder folder ){
		getTradeFolders().add(folder);
	}

	public Organization getOrganization() {
		return (Organization) organization.getValue();
	}

	public void setOrganization(Organization org1) {
		organization.setValue(org1);
	}

    public Request getRequest() {
        return (Request) request.getValue();
    }

    public void setRequest(Request request) {
        this.request.setValue(request);
    }

    public Quote getQuote() {
        return quote!=null ? (Quote)quote.getValue() : null;
    }
    /**
     * Creates the holder on first set. getQuote returns null until then. The maker request,
     * allocated trade and counterparty allocation use the same lazy holder pattern.
     */
    public void setQuote(Quote quote) {
    	if (this.quote==null) {
    		this.quote = new ValueHolder();
    	}
        this.quote.setValue(quote);
    }
    
	public Collection getStructuredComments() {
		if (oStructuredComments == null) {
			if (structuredComments == null) {
				structuredComments = new ValueHolder(new ArrayList());
			}
			oStructuredComments = new OwnedEntityCollectionC(this,(Collection)structuredComments.getValue(),false);
		}
		return oStructuredComments;
	}

	public void setStructuredComments( Collection newStructuredComments ) {
		clearStructuredComments();
		if (newStructuredComments != null) {
	    	getStructuredComments().addAll( newStructuredComments );
		}
	}

	public void clearStructuredComments() {
    	getStructuredComments().clear();
	}
	
	public String getTransactionID() {
		return transactionID;
	}
	
	public void setTransactionID(final String anId) {
		transactionID = anId;
	}

	public String getChannel() {
		return channel;
	}
	
	public void setChannel(final String aChannel) {
		channel = aChannel;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.trade.Trade#getMakerCounterparty()
	 */
	public Counterparty getMakerCounterparty() {
		return (Counterparty) makerCounterparty.getValue();
	}
	/* (non-Javadoc)
	 * @see com.galtaren.finance.trade.Trade#setMakerCounterparty(com.galtaren.finance.counterparty.Counterparty)
	 */
	public void setMakerCounterparty(Counterparty makerCounterparty) {
		this.makerCounterparty.setValue(makerCounterparty);		
	}
	/* (non-Javadoc)
	 * @see com.galtaren.finance.trade.Trade#getTakerCounterparty()
	 */
	public Counterparty getTakerCounterparty() {
		return (Counterparty) takerCounterparty.getValue();
	}
	/* (non-Javadoc)
	 * @see com.galtaren.finance.trade.Trade#setTakerCounterparty(com.galtaren.finance.counterparty.Counterparty)
	 */
	public void setTakerCounterparty(Counterparty takerCounterparty) {
		this.takerCounterparty.setValue(takerCounterparty);
	}
	
	
	
	public Counterparty getSalesDealerCounterparty(){
    	
    	return (Counterparty) salesDealerCounterparty.getValue();
    }
    
    public void setSalesDealerCounterparty(Counterparty salesDealerCounterparty){
    	this.salesDealerCounterparty.setValue(salesDealerCounterparty);    	
    }

public Counterparty getMakerSalesDealerCounterparty(){
    	
    	return (Counterparty) makerSalesDealerCounterparty.getValue();
    }
    
    public void setMakerSalesDealerCounterparty(Counterparty makerSalesDealerCounterparty){
    	this.makerSalesDealerCounterparty.setValue(makerSalesDealerCounterparty);    	
    }

	public Organization getExchange() {
		return (Organization) exchange.getValue();
	}

	public void setExchange(Organization exchange) {
		this.exchange.setValue(exchange);	
	}

	public User getMakerUser() {
		return (User) makerUser.getValue();
	}

	public User getMakerUserSTP() {  
		return CounterpartyUtilC.isDisplayOrderFlipNeeded(this)?getEntryUser():getMakerUser();
	}
	
	public void setMakerUser(User makerUser) {
		this.makerUser.setValue(makerUser);
	}

	public void setMakerUserSTP(User makerUser) {
		// No op
	}
	
	public User getSalesDealerUser() {
		return (User) salesDealerUser.getValue();
	}

	public void setSalesDealerUser(User salesDealerUser) {
		this.salesDealerUser.setValue(salesDealerUser);	
	}
	
	public User getMakerSalesDealerUser() {
		return (User) makerSalesDealerUser.getValue();
	}

	public void setMakerSalesDealerUser(User salesDealerUser) {
		makerSalesDealerUser.setValue(salesDealerUser);	
	}
	
	public Collection<CptyTrade> getCptyTrades() {
		if (oCptyTrades == null) {
			// The holder exists from the constructor, but its value is still checked and replaced
			// by a new ArrayList when null before it is wrapped and cached.
			if(cptyTrades.getValue() == null){
				cptyTrades.setValue(new ArrayList<CptyTrade>());
			}
			oCptyTrades = new OwnedEntityCollectionC(this,(Collection) cptyTrades.getValue());
		}
		return oCptyTrades;	
	}

	public void setCptyTrades(Collection<CptyTrade> cptyTrades) {
		getCptyTrades().clear();
		if (cptyTrades != null) {
			getCptyTrades().addAll(cptyTrades);
		}
	}
	
	public Trade getAllocatedTrade() {
    	return allocatedTrade!=null ? (Trade) allocatedTrade.getValue() : null;
	}

	public void setAllocatedTrade(Trade trade) {		
		if (allocatedTrade==null) {
			allocatedTrade = new ValueHolder();
		}	
		allocatedTrade.setValue(trade);
	}
	
	public Collection<Trade> getAllocationTrades() {
		// Checks both the holder and its value before wrapping, so a holder present with a null
		// value still yields an empty list. getAllocationTables does the same.
		if (oAllocationTrades == null) {
			if (allocationTrades == null) {
				allocationTrades = new ValueHolder(new ArrayList());
			}
			if(allocationTrades.getValue() == null){
				allocationTrades.setValue(new ArrayList<Trade>());
			}
			oAllocationTrades = new OwnedEntityCollectionC(this,(Collection)allocationTrades.getValue(),false);
		}
		return oAllocationTrades;
	}
	
	public void setAllocationTrades( Collection<Trade> trades ) {
		getAllocationTrades().clear();
		if (trades != null) {
			getAllocationTrades().addAll(trades);
		}
	}

	public void addAllocationTrade(Trade aTrade) {
		if (aTrade != null) {
			getAllocationTrades().add(aTrade);
		}
	}
	
	public Collection<AllocationTable> getAllocationTables() {
		if (oAllocationTables == null) {
			if (allocationTables == null) {
				allocationTables = new ValueHolder(new ArrayList());
			}
			if(allocationTables.getValue() == null){
				allocationTables.setValue(new ArrayList<AllocationTable>());
			}
			oAllocationTables = new OwnedEntityCollectionC(this,(Collection)allocationTables.getValue());
		}
		return oAllocationTables;
	}
	
	public void setAllocationTables( Collection<AllocationTable> allocationTables ) {
		getAllocationTables().clear();
		if (allocationTables != null) {
			getAllocationTables().addAll(allocationTables);
		}
	}
	
	public void addAllocationTable(AllocationTable anAllocationTable) {
		if (anAllocationTable != null) {
			getAllocationTables().add(anAllocationTable);
		}
	}
	
	public TradeCounterpartyAllocation getCounterpartyAllocation() {
		return cptyAllocation!=null ? (TradeCounterpartyAllocation) cptyAllocation.getValue() : null;
	}
	
	public void setCounterpartyAllocation(TradeCounterpartyAllocation cptyAllocation) {
		if (this.cptyAllocation==null) {
			this.cptyAllocation = new ValueHolder();
		}
		this.cptyAllocation.setValue(cptyAllocation);
	}
	
	public Long getOriginatingCptyId() {
		return originatingCptyId;
	}
	
	public void setOriginatingCptyId(Long origCptyId) {
		// Changing the id drops the cached counterparty so the next getOriginatingCounterparty
		// looks it up again. The long overload below boxes its argument into the same Long field.
		this.originatingCptyId = origCptyId;
		this.originatingCounterparty = null;
	}
	
	public void setOriginatingCptyId(long origCptyId) {
		this.originatingCptyId = origCptyId;
		this.originatingCounterparty = null;
	}

	public Long getOriginatingUserId() {
		return originatingUserId;
	}

	public void setOriginatingUserId(Long origUserId) {
		// Same reset as for the counterparty id: the cached user is cleared whenever the id
		// changes, through either overload.
		this.originatingUserId = origUserId;
		this.originatingUser = null;		
	}

	public void setOriginatingUserId(long origUserId) {
		this.originatingUserId = origUserId;
		this.originatingUser = null;		
	}


	/**
	 * @param execDate The execution time of the Trade
	 */
	public void setExecutionDateTime(Date execDate) {
		// A non-null date is copied into a new Timestamp. A null date leaves the previous value in
		// place and only prints the current stack trace to standard error through
		// Thread.dumpStack.
		if (execDate != null) {
			executionDateTime = new Timestamp(execDate.getTime());
		}
		else {
		    Thread.dumpStack();
		}		
	}

	/**
	 * @return The execution Date of the Trade
	 */
	public Date getExecutionDateTime() {
		return executionDateTime;
	}
	
	/**
	 * @param confDate The confirmationDateTime of the Trade
	 */
	public void setConfirmationDateTime(Date confDate) {
		// Builds a new Timestamp from the argument's milliseconds, so it requires a non-null date.
		confirmationDateTime = new Timestamp(confDate.getTime());
	}
	
	/**
	 * @return The confirmation Date of the Trade
	 */
	public Date getConfirmationDateTime() {
		return confirmationDateTime;
	}

	public String getTakerReferenceId() {
		return takerReferenceId;
	}

	public void setTakerReferenceId(String referenceId) {
		this.takerReferenceId = referenceId;
	}
	
	public String getMakerReferenceId() {
		return makerReferenceId;
	}

	public void setMakerReferenceId(String referenceId) {
		this.makerReferenceId = referenceId;
	}

	public Collection<Trade> getNettedTrades() {
		if (ownedNettedTrades == null) {
			if (nettedTrades==null) {
				nettedTrades = new ValueHolder(new HashSet());
			}
			ownedNettedTrades = new OwnedEntityCollectionC(this,(Collection)nettedTrades.getValue(),false);
		}
		return ownedNettedTrades;
	}
	
	public void setNettedTrades( Collection<Trade> nettedTrades ) {
		getNettedTrades().clear();
		if (nettedTrades != null) {
			getNettedTrades().addAll(nettedTrades);
		}
	}
	
	public List<String> getNettedTradeIds() {
		// Created lazily so callers can add ids without first setting a list.
		if(nettedTradeIds == null){
			nettedTradeIds = new ArrayList<String>();
		}
    	return nettedTradeIds;
    }
    
    public void setNettedTradeIds(List<String> nettedTradeIds) {
    	this.nettedTradeIds = nettedTradeIds;
    }
	
	public Trade getNetTrade() {
    	return netTrade!=null ? (Trade) netTrade.getValue() : null;
	}	
	
	public void addNettedTrade(Trade aTrade) {
		if (aTrade != null) {
			getNettedTrades().add(aTrade);
		}
	}
	
	public void setNetTrade(Trade trade) {
		// Registers this trade in the given trade's netted trades before storing the link, so the
		// argument must be non-null. The holder is created on first use.
		trade.getNettedTrades().add( this );
		if ( netTrade==null ) {
			netTrade = new ValueHolder();
		}
		
		netTrade.setValue(trade);
	}

	public String getCoveredTradeTxId() {
		return coveredTradeTxId;
	}

	public void setCoveredTradeTxId(String coveredTradeTxId) {
		this.coveredTradeTxId = coveredTradeTxId;
	}

	public String getCoverTradeTxIds() {
		return coverTradeTxIds;
	}

	public void setCoverTradeTxIds(String coverTradeTxIds) {
		// Overlong values are cut so that no id is left half kept. The first 3999 characters are
		// taken, then the text is cut again just before the last '-' if there is one. For example,
		// 4500 characters with the last '-' within the first 3999 at index 3990 keep indices 0 to
		// 3989. Values within 4000 characters, and null, are stored as given.
		if (coverTradeTxIds != null && coverTradeTxIds.length() > MARKET_SNAPSHOT_MAX_LENGTH) {        
            String tempCoverTradeTxIds = coverTradeTxIds.substring(0,MARKET_SNAPSHOT_MAX_LENGTH-1);
            int lastIdx = tempCoverTradeTxIds.lastIndexOf("-");
            if (lastIdx >-1) {
                tempCoverTradeTxIds = tempCoverTradeTxIds.substring(0,lastIdx);
            }          
            this.coverTradeTxIds = tempCoverTradeTxIds;
		} else {
            this.coverTradeTxIds = coverTradeTxIds;            
		}
	}

	public Request getMakerRequest() {
        return makerRequest!=null ? (Request) makerRequest.getValue() : null;
    }

    public void setMakerRequest(Request request) {
    	if (makerRequest==null) {
    		makerRequest = new ValueHolder();
    	}
        makerRequest.setValue(request);
    }
	public String getOrderIdForSTP() {
        CptyTrade ct = getCptyTrade();
        // Gives an order id only when a cpty trade and a request are both present and the
        // organization found by the cpty trade's namespace short name has include-order-id-in-STP
        // set. In every other case it returns null.
        if ((ct != null) && (getRequest() != null)) {
        	Organization org = ReferenceDataCacheC.getInstance().getOrganization(ct.getNamespace().getShortName());
	        if ((org != null) && (org.isIncludeOrderIdInSTP())) {
	        	// For the B or D side of an intra-floor trade with a maker order id, the maker's
	        	// own order id is used. For example, an owning ref of 'A', or a missing maker
	        	// order id, falls through to the request's order id.
	        	if ((ct.getOwningCptyRef() == 'B' || ct.getOwningCptyRef() == 'D') && 
	        		CounterpartyUtilC.isIntraFloorTrade(this) && getMakerOrderId() != null) {
	        			return getMakerOrderId();
	        	}
	        	return getRequest().getOrderId();
	        }
        }
        return null;
    }
	
	public void setOrderIdForSTP(String orderId) {
        // No op.
	}

	public Timestamp getEtlTimestamp() {
		return etlTimestamp;
	}

	public void setEtlTimestamp(Timestamp etlTimestamp) {
		this.etlTimestamp = etlTimestamp;
	}

    public Collection<Counterparty> getAllCounterparties() {
        // Collects counterparties A, B, C and D in that order, skipping nulls, into a new list of
        // at most four. Changes to the list do not reach the trade.
        Collection<Counterparty> cptyCol = new ArrayList<Counterparty>(4);
        Counterparty cptyA = getCounterpartyA(); Counterparty cptyB = getCounterpartyB(); Counterparty cptyC = getCounterpartyC(); Counterparty cptyD = getCounterpartyD();
        if (cptyA != null) {
            cptyCol.add(cptyA);
        }
        if (cptyB != null) {
            cptyCol.add(cptyB);
        }
        if (cptyC != null) {
            cptyCol.add(cptyC);
        }
        if (cptyD != null) {
            cptyCol.add(cptyD);
        }
        return cptyCol;
    }
	
	/**
	 * The transient cpty trade set by setCptyTrade, which the STP getters read. It is separate
	 * from the persisted cpty trades searched by the overloads below.
	 */
	public CptyTrade getCptyTrade() {
		return cptyTrade;
	}
	
	public void setCptyTrade(CptyTrade cptyTrd) {
		this.cptyTrade = cptyTrd;
	}

	public CptyTrade getCptyTrade(char ownerCptyRef) {
		// Returns the first persisted cpty trade whose owning counterparty ref equals the given
		// char, or null when none does.
		Iterator cptyTradeIterator = getCptyTrades().iterator();
		while(cptyTradeIterator.hasNext()){
			CptyTrade cptyTrade = (CptyTrade) cptyTradeIterator.next();
			if(cptyTrade.getOwningCptyRef() == ownerCptyRef){
				return cptyTrade;
			}
		}
		return null;
	}

	public CptyTrade getCptyTrade(Namespace ns) {
		// Matches on the namespace object id compared with ==. It returns the first match, or
		// null.
		Iterator cptyTradeIterator = getCptyTrades().iterator();
		while(cptyTradeIterator.hasNext()){
			CptyTrade cptyTrade = (CptyTrade) cptyTradeIterator.next();
			if(cptyTrade.getNamespace().getObjectId() == ns.getObjectId()){
				return cptyTrade;
			}
		}
		return null;
	}	
	
	public Counterparty getOriginatingCounterparty() {
		
		// Looks up the counterparty by id as a TradingParty in the reference data cache only when
		// nothing is cached and the id is above zero. A lookup that finds nothing leaves the cache
		// null, so the next call tries again.
		if (originatingCounterparty == null && originatingCptyId != null && originatingCptyId > 0) {
			originatingCounterparty = (Counterparty) ReferenceDataCacheC.getInstance().getEntityByObjectId(originatingCptyId, TradingParty.class);
		} 
		
		return originatingCounterparty;
	}

	public User getOriginatingUser() {
		
		// Same lazy lookup as getOriginatingCounterparty, against the User entities in the
		// reference data cache.
		if (originatingUser == null && originatingUserId != null && originatingUserId > 0) {
			originatingUser = (User)ReferenceDataCacheC.getInstance().getEntityByObjectId(originatingUserId, User.class);
		} 
		
		return originatingUser;
	}
	
	/**
	 * @return The User Latency
	 */
	public int getUserLatency() {
		return userLatency;
	}

	/**
	 * @param userLatency : new value of User Latency
	 */
	public void setUserLatency(int userLatency) {
		this.userLatency = userLatency;
	}
	
	
	
	/**
	 * @return No. of Attempts By Client
	 */
	public int getNoOfAttemptsByClient() {
		return noOfAttemptsByClient;
	}

	/**
	 * @param noOfAttemptsByClient : new value of No. of Attempts By Client
	 */
	public void setNoOfAttemptsByClient(int noOfAttemptsByClient) {
		this.noOfAttemptsByClient = noOfAttemptsByClient;
	}
	
	
	
	/**
	 * @return Client CPU Usage
	 */
	public int getClientCPUUsage() {
		return clientCPUUsage;
	}

	/**
	 * @param clientCPUUsage : new value of  Client CPU Usage
	 */
	public void setClientCPUUsage(int clientCPUUsage) {
		this.clientCPUUsage = clientCPUUsage;
	}
	
	
	
	/**
	 * @return Client Memory Usage
	 */
	public int getClientMemoryUsage() {
		return clientMemoryUsage;
	}

	/**
	 * @param clientMemoryUsage : new value of Client Memory Usage 
	 */
	public void setClientMemoryUsage(int clientMemoryUsage) {
		this.clientMemoryUsage = clientMemoryUsage;
	}
	
	
	
	/**
	 * @return Client Poll Latency
	 */
	public int getClientPollLatency() {
		return clientPollLatency;
	}

	/**
	 * @param clientPollLatency : new value of Client Poll Latency
	 */
	public void setClientPollLatency(int clientPollLatency) {
		this.clientPollLatency = clientPollLatency;
	}
	
	
	
	public Timestamp getOAOrderReceivedByAdaptor() {
		return OAOrderReceivedByAdaptor;
	}

	public void setOAOrderReceivedByAdaptor(Timestamp receivedByAdaptor) {
		OAOrderReceivedByAdaptor = receivedByAdaptor;
	}
	
	
	
	public Timestamp getOAOrderPublishedByAdaptor() {
		return OAOrderPublishedByAdaptor;
	}

	public void setOAOrderPublishedByAdaptor(Timestamp publishedByAdaptor) {
		OAOrderPublishedByAdaptor = publishedByAdaptor;
	}
	
	
	
	public Timestamp getOAOrderMatchedByAdaptor() {
		return OAOrderMatchedByAdaptor;
	}

	public void setOAOrderMatchedByAdaptor(Timestamp matchedByAdaptor) {
		OAOrderMatchedByAdaptor = matchedByAdaptor;
	}
	
	
	
	public Timestamp getBusinessExecutionDate() {
		return businessExecutionDate;
	}

	public void setBusinessExecutionDate(Timestamp businessExecutionDate) {
		this.businessExecutionDate =  businessExecutionDate;
	}
	
	
	
	public String getRFSQuoteStateChangeSnapshot() {
			return RFSQuoteStateChangeSnapshot;
	}

	public void setRFSQuoteStateChangeSnapshot(String quoteStateChangeSnapshot) {
		this.RFSQuoteStateChangeSnapshot = quoteStateChangeSnapshot;
	}

	public String getPriceRegenerationKey() {
		return priceRegenerationKey;
	}

	public void setPriceRegenerationKey(String key) {
		priceRegenerationKey = key;
	}

	public int getPriceRegenerationState() {
		return priceRegenerationState;
	}

	public void setPriceRegenerationState(int state) {
		priceRegenerationState = state;
	}

	public void setQuotedRequestProcessingDone( long quoteReqTime ) {
		quotedRequestProcessingDone = quoteReqTime;
	}

	public long getQuotedRequestProcessingDone() {
		return quotedRequestProcessingDone;
	}

	public Timestamp getTriggerReachedAt() {
		return triggerReachedAt;
		
	}

	public void setTriggerReachedAt(Timestamp eventRecivingTime) {
		this.triggerReachedAt= eventRecivingTime;
	}
	
	public String getVirtualServer() {
		return virtualServer;
	}
	public void setVirtualServer(String server) {
		this.virtualServer = server;
	}
	
	public String getStream() {
		return this.stream;		
	}
	
	public void setStream(String aStream) {
		this.stream = aStream; 
	}
	
	
	
	public Timestamp getRateEffective() {
		return rateEffective;
	}
	
	public void setRateEffective(Timestamp rateEffective) {
		this.rateEffective = rateEffective;
	}
	
	public Timestamp getRateRecvdByAdpt() {
		return rateRecvdByAdpt;
	}

	public void setRateRecvdByAdpt(Timestamp rateRecvdByAdpt) {
		this.rateRecvdByAdpt = rateRecvdByAdpt;
	}
	
	public Timestamp getRateSentByAdpt() {
		return rateSentByAdpt;
	}

	public void setRateSentByAdpt(Timestamp rateSentByAdpt) {
		this.rateSentByAdpt = rateSentByAdpt;
	}
	
	public Timestamp getRateRecvdByApp() {
		return rateRecvdByApp;
	}

	public void setRateRecvdByApp(Timestamp rateRecvdByApp) {
		this.rateRecvdByApp = rateRecvdByApp;
	}
 
	public Timestamp getQuoteCreatedByApp() {
		return quoteCreatedByApp;
	}

	public void setQuoteCreatedByApp(Timestamp quoteCreatedByApp) {
		this.quoteCreatedByApp = quoteCreatedByApp;
	}

	public Timestamp getRateSentByApp() {
		return rateSentByApp;
	}

	public void setRateSentByApp(Timestamp rateSentByApp) {
		this.rateSentByApp = rateSentByApp;
	}
	
	public Timestamp getRateRecvdByPrxy() {
		return rateRecvdByPrxy;
	}

	public void setRateRecvdByPrxy(Timestamp rateRecvdByPrxy) {
		this.rateRecvdByPrxy = rateRecvdByPrxy;
	}

	public Timestamp getRateQueriedByUser() {
		return rateQueriedByUser;
	}

	public void setRateQueriedByUser(Timestamp rateQueriedByUser) {
		this.rateQueriedByUser = rateQueriedByUser;
	}

	public Timestamp getRateSentByPrxy() {
		return rateSentByPrxy;
	}

	public void setRateSentByPrxy(Timestamp rateSentByPrxy) {
		this.rateSentByPrxy = rateSentByPrxy;
	}

	public Timestamp getRateRecvdByUser() {
		return rateRecvdByUser;
	}

	public void setRateRecvdByUser(Timestamp rateRecvdByUser) {
		this.rateRecvdByUser = rateRecvdByUser;
	}
	
	public Timestamp getRateDsplyByUser() {
		return rateDsplyByUser;
	}
	
	public void setRateDsplyByUser(Timestamp rateDsplyByUser) {
		this.rateDsplyByUser = rateDsplyByUser;
	}
	
	public Timestamp getRateAcptByUser() {
		return rateAcptByUser;
	}

	public void setRateAcptByUser(Timestamp rateAcptByUser) {
		this.rateAcptByUser = rateAcptByUser;
	}
	
	public Timestamp getAcptSentByUser() {
		return acptSentByUser;
	}

	public void setAcptSentByUser(Timestamp acptSentByUser) {
		this.acptSentByUser = acptSentByUser;
	}
	
	public Timestamp getAcptRecvdByApp() {
		return acptRecvdByApp;
	}
	public void setAcptRecvdByApp(Timestamp acptRecvdByApp) {
		this.acptRecvdByApp = acptRecvdByApp;
	}
	
	public Timestamp getAcptSentByApp() {
		return acptSentByApp;
	}

	public void setAcptSentByApp(Timestamp acptSentByApp) {
		this.acptSentByApp = acptSentByApp;
	}
	
	public Timestamp getAcptRecvdByAdpt() {
		return acptRecvdByAdpt;
	}

	public void setAcptRecvdByAdpt(Timestamp acptRecvdByAdpt) {
		this.acptRecvdByAdpt = acptRecvdByAdpt;
	}
	
	public Timestamp getAcptSentByAdpt() {
		return acptSentByAdpt;
	}

	public void setAcptSentByAdpt(Timestamp acptSentByAdpt) {
		this.acptSentByAdpt = acptSentByAdpt;
	}
	
	public Timestamp getVrfyRecvdFrmPrvdr() {
		return vrfyRecvdFrmPrvdr;
	}

	public void setVrfyRecvdFrmPrvdr(Timestamp vrfyRecvdFrmPrvdr) {
		this.vrfyRecvdFrmPrvdr = vrfyRecvdFrmPrvdr;
	}
	
	public Timestamp getVrfyRecvdByApp() {
		return vrfyRecvdByApp;
	}

	public void setVrfyRecvdByApp(Timestamp vrfyRecvdByApp) {
		this.vrfyRecvdByApp = vrfyRecvdByApp;
	}
	
	public Timestamp getVrfySentByApp() {
		return vrfySentByApp;
	}

	public void setVrfySentByApp(Timestamp vrfySentByApp) {
		this.vrfySentByApp = vrfySentByApp;
	}
						
	public Timestamp getCnfrmByUser() {
		return cnfrmByUser;
	}

	public void setCnfrmByUser(Timestamp cnfrmByUser) {
		this.cnfrmByUser = cnfrmByUser;
	}
	
	public Timestamp getRjctRecvdFrmPrvdr() {
		return rjctRecvdFrmPrvdr;
	}

	public void setRjctRecvdFrmPrvdr(Timestamp rjctRecvdFrmPrvdr) {
		this.rjctRecvdFrmPrvdr = rjctRecvdFrmPrvdr;
	}
	
	public Timestamp getRjctRecvdByApp() {
		return rjctRecvdByApp;
	}

	public void setRjctRecvdByApp(Timestamp rjctRecvdByApp) {
		this.rjctRecvdByApp = rjctRecvdByApp;
	}
	public Timestamp getRjctSentByApp() {
		return rjctSentByApp;
	}

	public void setRjctSentByApp(Timestamp rjctSentByApp) {
		this.rjctSentByApp = rjctSentByApp;
	}
		
	public Timestamp getRateAggrtByApp() {
		return rateAggrtByApp;
	}

	public void setRateAggrtByApp(Timestamp rateAggrtByApp) {
		this.rateAggrtByApp = rateAggrtByApp;
	}
	public Timestamp getOrdRecvdByApp() {
		return ordRecvdByApp;
	}

	public void setOrdRecvdByApp(Timestamp ordRecvdByApp) {
		this.ordRecvdByApp = ordRecvdByApp;
	}
	public Timestamp getOrdMtchdByApp() {
		return ordMtchdByApp;
	}

	public void setOrdMtchdByApp(Timestamp ordMtchdByApp) {
		this.ordMtchdByApp = ordMtchdByApp;
	}
	
	public Timestamp getNxtRateRecvdByApp() {
		return nxtRateRecvdByApp;
	}

	public void setNxtRateRecvdByApp(Timestamp nxtRateRecvdByApp) {
		this.nxtRateRecvdByApp = nxtRateRecvdByApp;
	}

	public Timestamp getJMSProxyWaitTime() {
		return JMSProxyWaitTime;
	}

	public void setJMSProxyWaitTime( Timestamp tt ) {
		JMSProxyWaitTime = tt;
	}

	public Timestamp getRespSentByAdpt() {
		return this.respSentByAdpt;
	}
	
	public void setRespSentByAdpt(Timestamp respSentByAdpt) {
		this.respSentByAdpt = respSentByAdpt;
	}
	
	public Organization getTriggeredBy() {
		return (Organization) triggeredBy.getValue();
	}	

	public void setTriggeredBy(Organization triggeredBy) {
		this.triggeredBy.setValue(triggeredBy);
	}
	
	public Collection<DummyExternalSystemIdC> getExternalSystemIdsSTP() {
		// Rebuilt from the current fields on every call, which is why setExternalSystemIdsSTP
		// ignores its input. Four entries are always present: IS, the adaptor entry, RequestId and
		// ClientSDK, the last two carrying the transaction id. Request ids and the covered trade
		// id add up to three more, for seven at most. The adaptor entry's name reads counterparty
		// B's legal entity's organization short name.
		final List<DummyExternalSystemIdC> extSyss=new ArrayList<DummyExternalSystemIdC>(4);

		//IS Ext Sys
        extSyss.add(new DummyExternalSystemIdC("MAIN.IS",getTransactionID()));

        //Adaptor Ext Sys
		extSyss.add(new DummyExternalSystemIdC("MAIN."+CounterpartyUtilC.getLegalEntity(getCounterpartyB()).getOrganization().getShortName(),getTransactionID()));
		
		//CoreReq & Trade ids
		final Request req=getRequest();
		if(req != null){
			if(nonEmpty(req.getExternalRequestId())){
				extSyss.add(new DummyExternalSystemIdC("MAIN.CPTYRequestId",req.getExternalRequestId()));
			}
			if(nonEmpty(req.getExternalTradeId())){
				extSyss.add(new DummyExternalSystemIdC("MAIN.CPTYTradeId",req.getExternalTradeId()));
			}
		}
		
		//Covered Trade Id
		if (nonEmpty(getCoveredTradeTxId())){
			extSyss.add(new DummyExternalSystemIdC("MAIN.CoveredTrade",getCoveredTradeTxId()));
		}
		
		//Request Id
		extSyss.add(new DummyExternalSystemIdC("MAIN.RequestId",getTransactionID()));
		
		//Client SDK Id
        extSyss.add(new DummyExternalSystemIdC("MAIN.ClientSDK",getTransactionID()));
		
		return extSyss;
	}
	/**
	 * True only when the string is non-null and still has characters after String.trim. For
	 * example, null and "  " give false, and " x " gives true.
	 */
	private static boolean nonEmpty(String s) {
		return (s != null && s.trim().length() > 0);
	}

	public void setExternalSystemIdsSTP(Collection<DummyExternalSystemIdC> extSysss) {
		// no op
	}	
	public String getCptyReqIdExtSys() {
		return CptyReqIdExtSys;
	}
	
	public void setCptyReqIdExtSys(String cptyReqIdExtSys) {
		// Values longer than EXTSYSID_MAX_LENGTHS[CPTYREQUEST_EXTSYSID], which is 128, are cut to
		// their first 128 characters after a warning that logs the limit, the original size and
		// the transaction id. Null and shorter values are stored unchanged. The setters below
		// follow this pattern with their own index.
		if (cptyReqIdExtSys != null && cptyReqIdExtSys.length() > EXTSYSID_MAX_LENGTHS[CPTYREQUEST_EXTSYSID]) {
            log.warn(new StringBuilder(200).append("TradeC.setCptyReqIdExtSys : ")
            		.append("Exceeded the max limit=").append(EXTSYSID_MAX_LENGTHS[CPTYREQUEST_EXTSYSID])
            		.append(",size=").append(cptyReqIdExtSys.length())
            		.append(",tid=").append(getTransactionID()).toString());
			CptyReqIdExtSys = cptyReqIdExtSys.substring(0, EXTSYSID_MAX_LENGTHS[CPTYREQUEST_EXTSYSID]);
		} else {
            CptyReqIdExtSys = cptyReqIdExtSys;			
		}
	}
	
	public String getCptyTradeIdExtSys() {
		return CptyTradeIdExtSys;
	}
	
	public void setCptyTradeIdExtSys(String cptyTradeIdExtSys) {
		// Same truncate-and-warn rule with index CPTYTRADE_EXTSYSID, so the cap here is also 128
		// characters.
		if (cptyTradeIdExtSys != null && cptyTradeIdExtSys.length() > EXTSYSID_MAX_LENGTHS[CPTYTRADE_EXTSYSID]) {
            log.warn(new StringBuilder(200).append("TradeC.setCptyTradeIdExtSys : ")
            		.append("Exceeded the max limit=").append(EXTSYSID_MAX_LENGTHS[CPTYTRADE_EXTSYSID])
            		.append(",size=").append(cptyTradeIdExtSys.length())
            		.append(",tid=").append(getTransactionID()).toString());
			CptyTradeIdExtSys = cptyTradeIdExtSys.substring(0, EXTSYSID_MAX_LENGTHS[CPTYTRADE_EXTSYSID]);
		} else {
            CptyTradeIdExtSys = cptyTradeIdExtSys;			
		}
	}

	public String getISExtSys() {
		return ISExtSys;
	}
	
	public void setISExtSys(String isExtSys) {
		// Index IS_EXTSYSID gives a 32-character cap. For example, a 40-character value is stored
		// as its first 32 characters and a warning is logged.
		if (isExtSys != null && isExtSys.length() > EXTSYSID_MAX_LENGTHS[IS_EXTSYSID]) {
            log.warn(new StringBuilder(200).append("TradeC.setISExtSys : ")
	            	.append("Exceeded the max limit=").append(EXTSYSID_MAX_LENGTHS[IS_EXTSYSID])
	            	.append(",size=").append(isExtSys.length())
	            	.append(",tid=").append(getTransactionID()).toString());
			ISExtSys = isExtSys.substring(0, EXTSYSID_MAX_LENGTHS[IS_EXTSYSID]);
		} else {
            ISExtSys = isExtSys;			
		}
	}	

	public String getCoveredTradeExtSys() {
		return CoveredTradeExtSys;
	}
	
	public void setCoveredTradeExtSys(String coveredTradeExtSys) {
		// Index COVEREDTRADE_EXTSYSID gives a 32-character cap, applied the same way.
		if (coveredTradeExtSys != null && coveredTradeExtSys.length() > EXTSYSID_MAX_LENGTHS[COVEREDTRADE_EXTSYSID]) {
            log.warn(new StringBuilder(200).append("TradeC.setCoveredTradeExtSys : ")
            		.append("Exceeded the max limit=").append(EXTSYSID_MAX_LENGTHS[COVEREDTRADE_EXTSYSID])
            		.append(",size=").append(coveredTradeExtSys.length())
            		.append(",tid=").append(getTransactionID()).toString());
			CoveredTradeExtSys = coveredTradeExtSys.substring(0, EXTSYSID_MAX_LENGTHS[COVEREDTRADE_EXTSYSID]);
		} else {
            CoveredTradeExtSys = coveredTradeExtSys;			
		}
	}
	
	public String getDirectFXTraderExtSys() {
		return DirectFXTraderExtSys;
	}
	
	public void setDirectFXTraderExtSys(String directFXTraderExtSys) {
		// Index DIRECTFXTRADER_EXTSYSID gives a 64-character cap.
		if (directFXTraderExtSys != null && directFXTraderExtSys.length() > EXTSYSID_MAX_LENGTHS[DIRECTFXTRADER_EXTSYSID]) {
            log.warn(new StringBuilder(200).append("TradeC.setDirectFXTraderExtSys : ")
            		.append("Exceeded the max limit=").append(EXTSYSID_MAX_LENGTHS[DIRECTFXTRADER_EXTSYSID])
            		.append(",size=").append(directFXTraderExtSys.length())
            		.append(",tid=").append(getTransactionID()).toString());
			DirectFXTraderExtSys = directFXTraderExtSys.substring(0, EXTSYSID_MAX_LENGTHS[DIRECTFXTRADER_EXTSYSID]);
		} else {
            DirectFXTraderExtSys = directFXTraderExtSys;			
		}
	}	

	public String getFIX43ExtSys() {
		return FIX43ExtSys;
	}
	
	public void setFIX43ExtSys(String fix43ExtSys) {
		// Index FIX43_EXTSYSID gives a 400-character cap.
		if (fix43ExtSys != null && fix43ExtSys.length() > EXTSYSID_MAX_LENGTHS[FIX43_EXTSYSID]) {
            log.warn(new StringBuilder(200).append("TradeC.setFIX43ExtSys : ")
	            	.append("Exceeded the max limit=").append(EXTSYSID_MAX_LENGTHS[FIX43_EXTSYSID])
	            	.append(",size=").append(fix43ExtSys.length())
	            	.append(",tid=").append(getTransactionID()).toString());
			FIX43ExtSys = fix43ExtSys.substring(0, EXTSYSID_MAX_LENGTHS[FIX43_EXTSYSID]);
		} else {
		    FIX43ExtSys = fix43ExtSys;
		}
	}

	public String getRequestIdExtSys() {
		return RequestIdExtSys;
	}
	
	public void setRequestIdExtSys(String reqIdExtSys) {
		// Index REQUESTID_EXTSYSID gives a 2000-character cap.
		if (reqIdExtSys != null && reqIdExtSys.length() > EXTSYSID_MAX_LENGTHS[REQUESTID_EXTSYSID]) {
            log.warn(new StringBuilder(200).append("TradeC.setRequestIdExtSys : ")
	            	.append("Exceeded the max limit=").append(EXTSYSID_MAX_LENGTHS[REQUESTID_EXTSYSID])
	            	.append(",size=").append(reqIdExtSys.length())
	            	.append(",tid=").append(getTransactionID()).toString());
			RequestIdExtSys = reqIdExtSys.substring(0, EXTSYSID_MAX_LENGTHS[REQUESTID_EXTSYSID]);
		} else {
		    RequestIdExtSys = reqIdExtSys;
		}
	}
	
	public String getTraderESPExtSys() {
		return TraderESPExtSys;
	}
	
	public void setTraderESPExtSys(String trdrESPExtSys) {
		// Index TRADERESP_EXTSYSID gives a 64-character cap.
		if (trdrESPExtSys != null && trdrESPExtSys.length() > EXTSYSID_MAX_LENGTHS[TRADERESP_EXTSYSID]) {
            log.warn(new StringBuilder(200)
            		.append("TradeC.setTraderESPExtSys : Exceeded the max limit=").append(EXTSYSID_MAX_LENGTHS[TRADERESP_EXTSYSID])
            		.append(",size=").append(trdrESPExtSys.length())
            		.append(",tid=").append(getTransactionID()).toString());
			TraderESPExtSys = trdrESPExtSys.substring(0, EXTSYSID_MAX_LENGTHS[TRADERESP_EXTSYSID]);
		} else {
            TraderESPExtSys = trdrESPExtSys;			
		}
	}

	public String getProviderExtSys() {
		return ProviderExtSys;
	}
	
	public void setProviderExtSys(String provExtSys) {
		// Index PROVIDER_EXTSYSID gives a 2000-character cap.
		if (provExtSys != null && provExtSys.length() > EXTSYSID_MAX_LENGTHS[PROVIDER_EXTSYSID]) {
            log.warn(new StringBuilder(200).append("TradeC.setProviderExtSys : ")
	            	.append("Exceeded the max limit=").append(EXTSYSID_MAX_LENGTHS[PROVIDER_EXTSYSID])
	            	.append(",size=").append(provExtSys.length())
	            	.append(",tid=").append(getTransactionID()).toString());
			ProviderExtSys = provExtSys.substring(0, EXTSYSID_MAX_LENGTHS[PROVIDER_EXTSYSID]);
		} else {
            ProviderExtSys = provExtSys;			
		}
	}
	public String getCSDKExtSys() {
		return CSDKExtSys;
	}
	
	public void setCSDKExtSys(String CSDKExtSys) { 
		this.CSDKExtSys = CSDKExtSys;
	}

	public String getMakerOrderId() {
		return makerOrderId;
	}

	public void setMakerOrderId(String makerOrderId) {
		this.makerOrderId = makerOrderId;
	}
	
	
	/**
	 * The counterparty STP setters here do nothing. Anything written to these properties is
	 * discarded, and the getters keep deriving their values.
	 */
	public void setCounterpartyASTP(Counterparty cpty){ 
		//No Op.
	}

	public void setCounterpartyBSTP(Counterparty cpty){
		//No Op.
	}
	
	public void setCounterpartyCSTP(Counterparty cpty){
		//No Op.
	}

	public void setCounterpartyDSTP(Counterparty cpty){
		//No Op.
	}
	
	public void setCounterpartyCHSTP(Counterparty cpty){
		//No Op.
	}
	
	public void setCounterpartySEFSTP(Counterparty cpty){
		//No Op.
	}
	
	public void setCounterpartySDRSTP(Counterparty cpty){
		//No Op.
	}
	
	public void setSalesDealerCounterpartySEFSTP(Counterparty salesDealerCounterparty){
		//No Op.
	}
	public Counterparty getCounterpartyASTP() {
		// With a display-order flip, the A side for STP is counterparty B, and the reverse holds
		// for getCounterpartyBSTP. C and D swap the same way below. The chosen party is then
		// passed through getCounterpartySTP for the settlement code mapping.
		return this.getCounterpartySTP(CounterpartyUtilC.isDisplayOrderFlipNeeded(this) ? getCounterpartyB() : getCounterpartyA());
	}
	public Counterparty getCounterpartyBSTP() {
		return this.getCounterpartySTP(CounterpartyUtilC.isDisplayOrderFlipNeeded(this) ? getCounterpartyA() : getCounterpartyB());
	}
	public Counterparty getCounterpartyCSTP() {
		return this.getCounterpartySTP(CounterpartyUtilC.isDisplayOrderFlipNeeded(this) ? getCounterpartyD() : getCounterpartyC());
	}
	public Counterparty getCounterpartyDSTP() {
		return this.getCounterpartySTP(CounterpartyUtilC.isDisplayOrderFlipNeeded(this) ? getCounterpartyC() : getCounterpartyD());
	}
	
	public Counterparty getCounterpartyCHSTP(){
		// Returns null unless the downloading organization is set to show SEF data. Otherwise it
		// returns the clearing house's default dealing entity, or null when no clearing house is
		// set. The SEF and SDR variants below work the same way.
		if(!isShowSEFForDownloadingOrgSTP())
			return null;
		Organization ch = getClearingHouse();
		Counterparty c = null;
		if(ch != null)
			c = ch.getDefaultDealingEntity();
		return c;
	}
	
	public Counterparty getCounterpartySEFSTP(){
		if(!isShowSEFForDownloadingOrgSTP())
			return null;
		Organization sef = getSEFOrg();
		Counterparty c = null;
		if(sef != null)
			c = sef.getDefaultDealingEntity();
		return c;
	}
	
	public Counterparty getCounterpartySDRSTP(){
		if(!isShowSEFForDownloadingOrgSTP())
			return null;
		Organization sdr = getSDR();
		Counterparty c = null;
		if(sdr != null)
			c = sdr.getDefaultDealingEntity();
		return c;
	}
	
	public Counterparty getSalesDealerCounterpartySEFSTP(){
		
		// Gated by the organization's include-sales-dealer-info setting rather than the show-SEF
		// setting used by the other SEF getters.
		return isShowSalesDealerInfo()? getSalesDealerCounterparty() : null;
	}
	
	
    public State getState() {
		return (State) state.getValue();
	}

	public void setState(final State aState) {
		state.setValue(aState);
	}

	public String getMakerMarketSnapshot() {
		return makerMarketSnapshot;
	}

	/**
	 * For example, a 4100-character snapshot is stored as its first 4000 characters. Null and
	 * shorter snapshots are stored as given.
	 */
	public void setMakerMarketSnapshot(String snapshot) {
        //keep within the maximum stored length
		this.makerMarketSnapshot = 
        (snapshot != null && snapshot.length() > MARKET_SNAPSHOT_MAX_LENGTH) ?
        snapshot.substring(0,MARKET_SNAPSHOT_MAX_LENGTH) :
		snapshot;
	}
	
    /**
     * STP call. When the org owning the cpty trade is configured to show settlement codes
     * in STP, returns the trading party of the cpty's legal entity in that org, provided its
     * settlement code differs from its short name; otherwise returns the cpty itself.
     *  
     * @param cpty
     * @return counterparty 
     */
    private Counterparty getCounterpartySTP(Counterparty cpty) {  
    	if(getCptyTrade()!=null && cpty!=null) {
	    	String orgSN =  getCptyTrade().getNamespace().getShortName();
	        // The configuration is keyed by the short name of the namespace that owns the
	        // transient cpty trade. When the setting is off, the counterparty is returned
	        // unchanged.
	        if(TradeConfigurationFactory.getTradeConfigurationMBean().isSettlementCodeToShowCounterpartiesInSTP(orgSN)==true) {
		        Organization org =  ReferenceDataCacheC.getInstance().getOrganization(orgSN);
		        TradingParty tp = CounterpartyUtilC.getTradingParty(CounterpartyUtilC.getLegalEntity(cpty), org);
		        // Returns the trading party of cpty's legal entity in that organization only when
		        // its SettlementCode external-system value differs from its short name. A trading
		        // party whose code equals its short name, or no trading party at all, falls back
		        // to cpty.
		        if(tp!=null && (IdcUtilC.getExternalSystemValue(tp, "SettlementCode")).equals(tp.getShortName())==false){
		        	return tp;
		        }
		        else{
		        	return cpty;
		        }
	        }
	        else {        	
	        	return cpty;
	        }
    	}
    	else {    		
    		// Only a missing cpty trade is logged. A null cpty with a cpty trade present is
    		// returned as null without a log entry.
    		if (getCptyTrade() == null) {
    			log.info("TradeC.getCounterpartySTP cptyTrade is null or cpty is null for trade "+getTransactionID()+", cpty is "+cpty);
    		}
    		return cpty;
    	}
    }
    
    public String getOriginatingOrderId() {
        return originatingOrderId;
    }

    public void setOriginatingOrderId(String originatingOrderId) {
       this.originatingOrderId =originatingOrderId;
    }
    
    public double getOriginatingAmount() {
        return originatingAmount;
    }

    public void setOriginatingAmount(double originatingAmount) {
       this.originatingAmount =originatingAmount;
    }
    
	public Trade getPBCoverTrade(){
		return pbCoverTrade;
	}
	
    public void setPBCoverTrade(Trade pbCoverTrade){
		this.pbCoverTrade=pbCoverTrade;
	}
	
	// Trade Settlement Parameters
	public void setSettledAmountInUSD(Double settledAmountInUSD){
		this.settledAmountInUSD = settledAmountInUSD;
	}

	public Double getSettledAmountInUSD(){
		return settledAmountInUSD;
	}
	
	public void setMaskedLP(String maskedLP){
		this.maskedLP = maskedLP;
	}

	public String getMaskedLP(){
		return this.maskedLP;
	}
	
    public short getExecutionFlags() {
        return executionFlags;
    }

    public void setExecutionFlags(short flags) {
    	executionFlags = flags;
    }

    public boolean isRiskPosition() {
        return this.riskPosition;
    }

    public void setRiskPosition(boolean riskPos) {
    	this.riskPosition = riskPos;
    }

    public Counterparty getCoveredTradeCounterparty() {
		return (Counterparty) coveredTradeCounterparty.getValue();
	}

	public void setCoveredTradeCounterparty(Counterparty coveredTradeCounterparty) {
		this.coveredTradeCounterparty.setValue(coveredTradeCounterparty);
	}

	public User getCoveredTradeUser() {
		return (User) coveredTradeUser.getValue();
	}

	public void setCoveredTradeUser(User coveredTradeUser) {
		this.coveredTradeUser.setValue(coveredTradeUser);
	}
	
	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String aSymbol) {
		this.symbol = aSymbol;
	}

	//for the maker side of intra-floor trades pass the maker order user's channel
	public String getChannelSTP(){		
		CptyTrade ct = getCptyTrade();
		// Uses the same test as the maker branch of getOrderIdForSTP, but without the organization
		// setting: owning ref B or D, a request, an intra-floor trade and a non-null maker order
		// user channel. In every other case the stored channel is returned.
		if(ct!=null && getRequest() != null && (ct.getOwningCptyRef() == 'B' || ct.getOwningCptyRef() == 'D') && 
	        CounterpartyUtilC.isIntraFloorTrade(this) && getMakerOrderUserChannel() != null){
				return getMakerOrderUserChannel();
		}
		return channel;
	}
	
	public void setChannelSTP(final String chnl){
		// No Op.
	}
	
    public String getUPI() {
		return UPI;
	}

	public void setUPI(String anUPI) {
		this.UPI = anUPI;
	}
	
	public String getUPISTP(){
		// Like the other SEF-related STP getters, this returns null unless the downloading
		// organization shows SEF data, and only then returns the stored UPI.
		if(!isShowSEFForDownloadingOrgSTP())
			return null;
		return getUPI();
	}
	
	public String getMakerOrderUserChannel() {
		return makerOrderUserChannel;
	}

	public void setMakerOrderUserChannel(String channel) {
		makerOrderUserChannel = channel;
	}
	
	public String getMakerOrderDealtCurrency() {
		return makerOrderDealtCurrency;
	}

	public void setMakerOrderDealtCurrency(String currency) {
		makerOrderDealtCurrency = currency;
	}

	public String getClientTag() {
		return clientTag;
	}

	public void setClientTag(String tag) {
		this.clientTag = tag;
	}

	public String getCounterpartyALEI() {
		return counterpartyALEI;
	}
	public void setCounterpartyALEI(String anLEI) {
		this.counterpartyALEI = anLEI;
	}

	public String getCounterpartyBLEI() {
		return counterpartyBLEI;
	}
	public void setCounterpartyBLEI(String anLEI) {
		this.counterpartyBLEI = anLEI;
	}
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String oid) {
		this.orderId = oid;
	}	
	
	public boolean isSEF() {
		return SEF;
	}

	public void setSEF(boolean aSEF) {
		this.SEF = aSEF;
	}
	
	public Organization getClearingHouse(){
		return (Organization) clearingHouse.getValue();
	}
	
	public void setClearingHouse(Organization org1) {
		clearingHouse.setValue(org1);
	}

	public Organization getSEFOrg(){
		return (Organization) SEFOrg.getValue();
	}
	
	public void setSEFOrg(Organization org1) {
		SEFOrg.setValue(org1);
	}
	
	
	
	public String getCoverTrdMkrIds() {
		return coverTrdMkrIds;
	}

	public void setCoverTrdMkrIds(final String coverTrdMkrIds) {
		this.coverTrdMkrIds = coverTrdMkrIds;
	}
	
	
	public Organization getSDR(){
		return (Organization) SDR.getValue();
	}
	
	public void setSDR(Organization org1) {
		SDR.setValue(org1);
	}

	public Timestamp getClearingTime() {
		return clearingTime;
	}

	public void setClearingTime(Timestamp clearingTime) {
		this.clearingTime = clearingTime;
	}
	public LegalEntity getReportingParty() {
        return ( LegalEntity )reportingParty.getValue();
    }
    
    public void setReportingParty( LegalEntity legalEntity )
    {
        reportingParty.setValue( legalEntity );
    }        
	
	public String getUSI() {
		return USI;
	}	
	public void setUSI(String USI) {
		this.USI = USI;
	}	
	public String getSDRAckId() {
		return SDRAckId;
	}
	public void setSDRAckId(String SDRAckId) {
		this.SDRAckId = SDRAckId;
	}
	
	public String getSDRTradeStatus(){
		return this.SDRTradeStatus;
	}
	public void setSDRTradeStatus(final String sDRTradeStatus) {
		SDRTradeStatus = sDRTradeStatus;
	}
	
	public String getClearingHouseAckId() {
		return clearingHouseAckId;
	}
	public void setClearingHouseAckId(String clearingHouseAckId) {
		this.clearingHouseAckId = clearingHouseAckId;
	}
	
	public String getClearingHouseTradeStatus(){
		return this.clearingHouseTradeStatus;
	}
	public void setClearingHouseTradeStatus(final String clearingHouseTradeStatus) {
		this.clearingHouseTradeStatus = clearingHouseTradeStatus;
	}
	
	public int getAcceptedQuoteTier() {
		return acceptedQuoteTier;
	}
	public void setAcceptedQuoteTier(int tier) {
		this.acceptedQuoteTier = tier;
	}

	public boolean isShowSalesDealerInfo() {
		// Reads the organization for the namespace of the transient cpty trade set by
		// setCptyTrade. It returns false when the cache has no such organization.
		CptyTrade cptyTrade = getCptyTrade();
		Organization org = ReferenceDataCacheC.getInstance().getOrganization(cptyTrade.getNamespace());
		if (org != null)
			return org.isIncludeSDInfo();
		return false;			
	} 
	public boolean isShowSEFForDownloadingOrgSTP() {
		// The same lookup as isShowSalesDealerInfo, but with the organization's show-SEF flag. The
		// clearing house, SEF, SDR, reporting party, UPI, USI link and SEF flag STP getters all
		// pass through this test.
		CptyTrade cptyTrade = getCptyTrade();
		Organization org = ReferenceDataCacheC.getInstance().getOrganization(cptyTrade.getNamespace());
		if (org != null)
			return org.isShowSEF();
		return false;			
	}

	public String getPortfolioRefId() {
		return portfolioRefId;
	}
	public void setPortfolioRefId(final String portfolioRefId){
		this.portfolioRefId = portfolioRefId;
	}
	public Counterparty getReportingPartySTP(){
		// Returns the stored reporting legal entity when SEF data is shown, and null otherwise.
		// setReportingPartySTP discards its input.
		return isShowSEFForDownloadingOrgSTP()?getReportingParty():null;
	}
	public void setReportingPartySTP(Counterparty reportingParty){
		//No Op.
	}
	public boolean isSpaces() {
		return isSpaces;
	}
	public void setSpaces(boolean spaces) {
		this.isSpaces = spaces;
	}

	
	public String getUSILinkId() {
		return USILinkId;
	}	
	public void setUSILinkId(String USILinkId) {
		this.USILinkId = USILinkId;
	}
	public String getUSILinkIdSTP(){
		return isShowSEFForDownloadingOrgSTP()?USILinkId:null;
	}
	public void setUSILinkIdSTP(String USILinkId){
		//No Op.
	}
	
	public String getSEFSTP(){
		// Turns the SEF flag into "true" or "false" through String.valueOf when SEF data is shown,
		// and null otherwise.
		return isShowSEFForDownloadingOrgSTP()?String.valueOf(isSEF()):null;
	}
	public void setSEFSTP(String isSEF){
		//No Op.
	}
	public String getContractId() {
		return contractId;
	}
	public void setContractId(String contractId) {
		this.contractId = contractId;
	}
	public boolean isBlockTrade() {
		return blockTrade;
	}
	public boolean isLargeSizeTrade() {
		return largeSizeTrade;
	}
	public void setBlockTrade(boolean blockTrade) {
		this.blockTrade = blockTrade;
	}
	public void setLargeSizeTrade(boolean largeSizeTrade) {
		this.largeSizeTrade = largeSizeTrade;
	}

	/**
	 * NettedTradeId linking the consituent covered trades
	 */
	public String getCoveredTradesNetTradeId() {
		return coveredTradesNetTradeId;
	}
	public void setCoveredTradesNetTradeId(String coveredTradesNetTradeId) {
		this.coveredTradesNetTradeId = coveredTradesNetTradeId;
	}
	/**
	 * tiers offered and the amounts matched against the tier
	 */
	public Map<Integer, Double> getTierMatchedAmount() {
		return tierMatchedAmount;
	}
	
	public boolean isAcceptedPriceSkewed() {
		return acceptedPriceSkewed;
	}
	
	public Map<Integer, Double> getBaseCurrencyTierMatchedAmount() {
		return baseCurrencyTierMatchedAmount;
	}  
	
	public void setAcceptedPriceSkewed(boolean value) {
		acceptedPriceSkewed = value;
	}
	
	public void setTierMatchedAmount(final Map<Integer, Double> tierMatchedAmount) {
		this.tierMatchedAmount = tierMatchedAmount;
	}
	
	public boolean isAllocation() {
		return allocation;
	}
	public void setAllocation(final boolean isAllocation) {
		this.allocation = isAllocation;
	}
	
	/**
	 * Reads the same USI field as getUSI, and setParentUSI writes it, so setting either name
	 * changes both.
	 */
	public String getParentUSI()
    {
        return USI;
    }

    public boolean isFreshQuoteUsed() {
		return freshQuoteUsed;
	}
	public void setParentUSI(String USI)
    {
        this.USI = USI;
    }

	public void setFreshQuoteUsed(boolean freshQuoteUsed) {
		this.freshQuoteUsed = freshQuoteUsed;
	}

	public void setNextQuoteEvent(final String nextQuoteEvent) {
		this.nextQuoteEvent = nextQuoteEvent;
	}

	public String getNextQuoteEvent() {
		return nextQuoteEvent;
	}

	public void setNextQuoteCompareToMatch(char nextQuoteCompareToMatch) {
		this.nextQuoteCompareToMatch = nextQuoteCompareToMatch;
	}

	public char getNextQuoteCompareToMatch() {
		return nextQuoteCompareToMatch;
	}

	/**
	 * Kept on the trade itself, separate from the request's own external request id that
	 * getExternalSystemIdsSTP reads.
	 */
	public void setExternalRequestId(String externalReqId){
    	this.externalRequestId = externalReqId;
    }
    public String getExternalRequestId(){
    	return externalRequestId;
    }
}
