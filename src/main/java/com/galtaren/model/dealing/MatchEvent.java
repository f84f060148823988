/*
 * Holds the state of one match against an order request: a reference to that request, one
 * MatchEventLeg per leg with its matched and acceptance figures, the parties, snapshots, timings,
 * and a packed int of flags. Many getters read through orderRequestRef into the referenced order
 * request, so that reference and its object must be set before they are called. Most boolean
 * properties are single bits in matchEventFlags, read and written through three private helpers.
 * reset returns an instance to an empty state, resetting nested objects and clearing final lists
 * in place rather than replacing them. Final collections and the times object are changed through
 * their getters, because their setters always throw.
 */
package com.galtaren.model.dealing;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.message.MessageHandler;
import com.galtaren.model.AccountID;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.model.dealing.views.MatchEventUpdateView;
import com.galtaren.model.ems.EMSExecutionRule;
import com.galtaren.spaces.serialize.BooleanSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.CorrelationId;
import com.galtaren.spaces.serialize.DoubleSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ListSerializer;
import com.galtaren.spaces.serialize.LongSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Every non-transient field here and in MatchEventLeg carries a FieldSerializer annotation with a
 * short key; the transient fields (trades, handler, the three batch fields, and the legs' pending
 * and verified amounts) carry none.
 */
@ClassSerializer(name = "me")
public class MatchEvent extends DealingModel {

	@FieldSerializer(shortName = "cid", serializeUsing = StringSerializer.class)
	@CorrelationId
	String correlationId;
	/**
	 * The delegating getters further down call getObject on this reference without null checks, so
	 * it must be set before any of them is used.
	 */
	@FieldSerializer(shortName = "orr", serializeUsing = ObjectSerializer.class)
	private DealingModelRef<? extends OrderRequest> orderRequestRef;
	/**
	 * Null after the no-argument constructor; the int constructor fills it with one empty leg per
	 * requested leg.
	 */
	@FieldSerializer(shortName = "mel", serializeUsing = ListSerializer.class)
	private List<MatchEventLeg> matchEventLegs;
	@FieldSerializer(shortName = "le", serializeUsing = NamedEntitySerializer.class, implementationClass = LegalEntityC.class)
	private LegalEntity legalEntity;
	@FieldSerializer(shortName = "mrks", serializeUsing = StringSerializer.class)
	private String marketSnapshot;
	/**
	 * Created by the constructor and never replaced, because its setter always throws; add or
	 * remove ids on the list returned by getTradingPartyIDChain.
	 */
	@FieldSerializer(shortName = "tpids", serializeUsing = ListSerializer.class)
	private List<Long> tradingPartyIDChain;
	/**
	 * Final and created by the constructor, so it is never null; reset empties it in place.
	 */
	@FieldSerializer(shortName = "aids", serializeUsing = ListSerializer.class)
	private final List<AccountID> accountIds;
	@FieldSerializer(shortName = "mep", serializeUsing = ObjectSerializer.class)
	private MatchEventPQ matchEventPQ;
	@FieldSerializer(shortName = "med", serializeUsing = ObjectSerializer.class)
	private MatchEventDO matchEventDO;
	@FieldSerializer(shortName = "ctpbtp", serializeUsing = NamedEntitySerializer.class, implementationClass = TradingPartyC.class)
	private TradingParty coverTradePrimeBrokerTradingParty;
	/**
	 * Final and created by the constructor; reset calls its reset rather than replacing it.
	 */
	@FieldSerializer(shortName = "met", serializeUsing = ObjectSerializer.class)
	private final MatchEventTimes matchEventTimes;
	/**
	 * One bit per MatchEventFlags constant. The named flag accessors change one bit at a time,
	 * while setMatchEventFlags and reset overwrite the whole int. It is tagged with
	 * MatchEventUpdateView, as are responsePending and each leg's cancelledAmount.
	 */
	@FieldSerializer(shortName = "mef", serializeUsing = NumberSerializer.class, views = MatchEventUpdateView.class)
	private int matchEventFlags;
	/**
	 * Kept as its own boolean rather than as a bit in matchEventFlags, so reset clears it
	 * separately.
	 */
	@FieldSerializer(shortName = "rspp", serializeUsing = BooleanSerializer.class, views = MatchEventUpdateView.class)
	private boolean responsePending;
	@FieldSerializer(shortName = "fxrbr", serializeUsing = NamedEntitySerializer.class, implementationClass = FXRateBasisC.class)
	private FXRateBasis fxRateBasis;
	@FieldSerializer(shortName = "rKey", serializeUsing = StringSerializer.class)
	private String regenKey;
	@FieldSerializer(shortName = "rSt", serializeUsing = NumberSerializer.class)
	private int regenState;
	/**
	 * Transient and starts as an empty list; getTrades exposes it with a wildcard type, so new
	 * trades go through addTrade.
	 */
	private transient List<Trade> trades = new ArrayList<Trade>();
	@FieldSerializer(shortName = "ce", serializeUsing = StringSerializer.class)
	private String creditEvent;
	@FieldSerializer(shortName = "hndlCls", serializeUsing = StringSerializer.class)
	private String handlerClass;
	@FieldSerializer(shortName = "exrl", serializeUsing = ObjectSerializer.class)
	private EMSExecutionRule executionRule;
	@FieldSerializer(shortName = "exp", serializeUsing = LongSerializer.class)
	private long expiryTime;
	@FieldSerializer(shortName = "tif", serializeUsing = EnumSerializer.class)
	private TimeInForce timeInForce;
	
	@FieldSerializer(shortName = "iHM", serializeUsing = BooleanSerializer.class)
	private boolean historicMatch;
	
	/**
	 * Only the handler's class name in handlerClass has a serialized form; setHandler keeps the
	 * two in step.
	 */
	@JsonIgnore
	private transient MessageHandler handler;

	/**
	 * Creates the times object and both id lists so they are never null, but leaves matchEventLegs
	 * null and every flag bit clear.
	 */
	public MatchEvent() {
		matchEventTimes = new MatchEventTimes();
		tradingPartyIDChain = new ArrayList<Long>();
		accountIds = new ArrayList<AccountID>();
	}
	
	/**
	 * Example: new MatchEvent(2) yields a list presized to 2 holding two distinct empty legs; 0
	 * gives an empty list, and a negative count makes the ArrayList constructor throw
	 * IllegalArgumentException.
	 */
	public MatchEvent(final int numberOfLegs) {
		this();
		matchEventLegs = new ArrayList<MatchEvent.MatchEventLeg>(numberOfLegs);
		for (int i = 0; i < numberOfLegs; i++) {
			matchEventLegs.add(new MatchEventLeg());
		}
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public DealingModelRef<? extends OrderRequest> getOrderRequestRef() {
		return orderRequestRef;
	}

	public void setOrderRequestRef(final DealingModelRef<? extends OrderRequest> orderRequestRef) {
		this.orderRequestRef = orderRequestRef;
	}

	public List<MatchEventLeg> getMatchEventLegs() {
		return matchEventLegs;
	}

	public void setMatchEventLegs(List<MatchEventLeg> matchEventLegs) {
		this.matchEventLegs = matchEventLegs;
	}

	public void setLegalEntity(LegalEntity legalEntity) {
		this.legalEntity = legalEntity;
	}

	public LegalEntity getLegalEntity() {
		return legalEntity;
	}

	public String getMarketSnapshot() {
		return marketSnapshot;
	}

	public void setMarketSnapshot(final String marketSnapshot) {
		this.marketSnapshot = marketSnapshot;
	}

	public List<AccountID> getAccountIds() {
		return accountIds;
	}

	/**
	 * Always throws UnsupportedOperationException, whatever the argument, null included; change
	 * the list returned by getAccountIds instead.
	 */
	public void setAccountIds(List<AccountID> accountIds) {
		throw new UnsupportedOperationException("accountIds is final. Method added as serializer needs it");
	}

	public List<Long> getTradingPartyIDChain() {
		return tradingPartyIDChain;
	}

	/**
	 * Always throws, even though the field is not declared final; the list from
	 * getTradingPartyIDChain is the only way to change the chain.
	 */
	public void setTradingPartyIDChain(List<Long> tradingPartyIDChain) {
		throw new UnsupportedOperationException("tradingPartyIDChain is final. Method added as serializer needs it");
	}

	public MatchEventPQ getMatchEventPQ() {
		return matchEventPQ;
	}

	public void setMatchEventPQ(final MatchEventPQ matchEventPQ) {
		this.matchEventPQ = matchEventPQ;
	}

	public MatchEventDO getMatchEventDO() {
		return matchEventDO;
	}

	public void setMatchEventDO(final MatchEventDO matchEventDO) {
		this.matchEventDO = matchEventDO;
	}

	public TradingParty getCoverTradePrimeBrokerTradingParty() {
		return coverTradePrimeBrokerTradingParty;
	}

	public void setCoverTradePrimeBrokerTradingParty(final TradingParty coverTradePrimeBrokerTradingParty) {
		this.coverTradePrimeBrokerTradingParty = coverTradePrimeBrokerTradingParty;
	}

	public String getCreditEvent() {
		return creditEvent;
	}

	public void setCreditEvent(String creditEvent) {
		this.creditEvent = creditEvent;
	}

	public MatchEventTimes getMatchEventTimes() {
		return matchEventTimes;
	}

	/**
	 * Always throws; update the object returned by getMatchEventTimes instead.
	 */
	public void setMatchEventTimes(MatchEventTimes matchEventTimes) {
		throw new UnsupportedOperationException("MatchEventTimes is final. Method added as serializer needs it");
	}

	public int getMatchEventFlags() {
		return matchEventFlags;
	}

	/**
	 * Replaces every bit at once. For example, passing 0x11 sets MULTI_FILL_PROVIDER and
	 * CREDIT_TAKEN and clears all other flags, including any set earlier.
	 */
	public void setMatchEventFlags(int matchEventFlags) {
		this.matchEventFlags = matchEventFlags;
	}

	/**
	 * Each flag accessor pair follows this pattern: the getter tests one bit, and the setter sets
	 * that bit on true and clears it on false, leaving all other bits unchanged.
	 */
	public boolean isMultiFill() {
		return isFlagEnabled(MatchEventFlags.MULTI_FILL_PROVIDER);
	}

	public void setMultiFill(boolean isMultiFill) {
		if (isMultiFill) {
			enableFlag(MatchEventFlags.MULTI_FILL_PROVIDER);
		} else {
			disableFlag(MatchEventFlags.MULTI_FILL_PROVIDER);
		}
	}

	public boolean isNettingRequired() {
		return isFlagEnabled(MatchEventFlags.NEEDS_NETTING);
	}

	public void setNettingRequired(boolean update) {
		if (update) {
			enableFlag(MatchEventFlags.NEEDS_NETTING);
		} else {
			disableFlag(MatchEventFlags.NEEDS_NETTING);
		}

	}

	/**
	 * Returns the live list, not a copy; the wildcard type stops callers from adding through it,
	 * so they use addTrade.
	 */
	public List<? extends Trade> getTrades() {
		return trades;
	}

	public void setTrades(final List<Trade> trades) {
		this.trades = trades;
	}
	
	/**
	 * Appends to whatever list the last setTrades call installed, so a list passed in by a caller
	 * grows too.
	 */
	public void addTrade(final Trade trade) {
		this.trades.add(trade);
	}

	public boolean isCreditTaken() {
		return isFlagEnabled(MatchEventFlags.CREDIT_TAKEN);
	}

	public void setCreditTaken(boolean isCreditTaken) {
		if (isCreditTaken) {
			enableFlag(MatchEventFlags.CREDIT_TAKEN);
		} else {
			disableFlag(MatchEventFlags.CREDIT_TAKEN);
		}
	}

	/**
	 * Reads the separate boolean field, not a flag bit.
	 */
	public boolean isResponsePending() {
		return responsePending;
	}

	public void setResponsePending(boolean isResponsePending) {
		this.responsePending = isResponsePending;
	}

	public boolean isPrimeBrokerCoverEnabled() {
		return isFlagEnabled(MatchEventFlags.PRIME_BROKER_COVER_ENABLED);
	}

	public void setPrimeBrokerCoverEnabled(boolean isPrimeBrokerCoverEnabled) {
		if (isPrimeBrokerCoverEnabled) {
			enableFlag(MatchEventFlags.PRIME_BROKER_COVER_ENABLED);
		} else {
			disableFlag(MatchEventFlags.PRIME_BROKER_COVER_ENABLED);
		}
	}

	public boolean isPrimeBrokerInitiated() {
		return isFlagEnabled(MatchEventFlags.PRIME_BROKER_INITIATED);
	}

	public void setPrimeBrokerInitiated(boolean isPrimeBrokerInitiated) {
		if (isPrimeBrokerInitiated) {
			enableFlag(MatchEventFlags.PRIME_BROKER_INITIATED);
		} else {
			disableFlag(MatchEventFlags.PRIME_BROKER_INITIATED);
		}
	}

	public void setVerifiedAmountMismatch(final boolean isVerifiedAmountMismatch) {
		if (isVerifiedAmountMismatch) {
			enableFlag(MatchEventFlags.VERIFIED_AMOUNT_MISMATCH);
		} else {
			disableFlag(MatchEventFlags.VERIFIED_AMOUNT_MISMATCH);
		}
	}

	public boolean isVerifiedAmountMismatch() {
		return isFlagEnabled(MatchEventFlags.VERIFIED_AMOUNT_MISMATCH);
	}

	public void setCancelledAmountMismatch(final boolean isCancelledAmountMismatch) {
		if (isCancelledAmountMismatch) {
			enableFlag(MatchEventFlags.CANCELLED_AMOUNT_MISMATCH);
		} else {
			disableFlag(MatchEventFlags.CANCELLED_AMOUNT_MISMATCH);
		}
	}

	public boolean isCancelledAmountMismatch() {
		return isFlagEnabled(MatchEventFlags.CANCELLED_AMOUNT_MISMATCH);
	}

	public void setOptimizedFOKExecution(final boolean optimizedFOKExecutionEnabled) {
		if (optimizedFOKExecutionEnabled) {
			enableFlag(MatchEventFlags.OPTIMIZED_FOK_EXECUTION);
		} else {
			disableFlag(MatchEventFlags.OPTIMIZED_FOK_EXECUTION);
		}
	}

	public boolean isOptimizedFOKExecution() {
		return isFlagEnabled(MatchEventFlags.OPTIMIZED_FOK_EXECUTION);
	}

	public FXRateBasis getFxRateBasis() {
		return fxRateBasis;
	}

	public void setFxRateBasis(FXRateBasis fxRateBasis) {
		this.fxRateBasis = fxRateBasis;
	}

	/**
	 * Reads the uid from the reference itself and does not call getObject, unlike the getters
	 * below it.
	 */
	public String getOrderRequestId() {
		return orderRequestRef.getUid();
	}

	/**
	 * The getters from here on dereference orderRequestRef.getObject(); a null reference, or a
	 * null object returned from it, ends in NullPointerException.
	 */
	public User getUser() {
		return orderRequestRef.getObject().getUser();
	}

	/**
	 * Chains user, then organization, then short name; a null at any link throws.
	 */
	public String getUserOrgShortName() {
		return orderRequestRef.getObject().getUser().getOrganization().getShortName();
	}
	
	public String getUserShortName() {
		return orderRequestRef.getObject().getUser().getShortName();
	}

	/**
	 * Returns whatever the order request's getOrganization gives, typed only as Object.
	 */
	public Object getOrganization() {
		return orderRequestRef.getObject().getOrganization();
	}

	public String getOrgShortName() {
		return orderRequestRef.getObject().getOrgShortName();
	}

	/**
	 * Prefers the legal entity set on this event and falls back to the order request's only when
	 * that field is null. For example, with no entity set here and an order entity whose short
	 * name is LE1, the result is LE1.
	 */
	public String getLegalEntityName() {
		if(this.legalEntity!=null){
			return this.legalEntity.getShortName();
		}
		return orderRequestRef.getObject().getLegalEntity().getShortName();
	}

	public String getRegenKey() {
		return regenKey;
	}

	public void setRegenKey(String regenKey) {
		this.regenKey = regenKey;
	}

	public int getRegenState() {
		return regenState;
	}

	public void setRegenState(int regenState) {
		this.regenState = regenState;
	}

	public String getHandlerClass() {
		return this.handlerClass;
	}

	public void setHandlerClass(String handlerClass) {
		this.handlerClass = handlerClass;
	}

	/**
	 * Records the runtime class name alongside the instance. A handler of class a.b.FooHandler
	 * stores a.b.FooHandler in handlerClass, and null clears both fields.
	 */
	public void setHandler(final MessageHandler handler) {
		this.handler = handler;

		if(this.handler != null) {
			setHandlerClass(this.handler.getClass().getName());
		}
		else
		{
			setHandlerClass(null);
		}
	}
	
	/**
	 * JsonIgnore keeps this out of JSON. Since the handler has no serialized form of its own, an
	 * event rebuilt from serialized data may hold a handlerClass name with a null handler.
	 */
	@JsonIgnore
	public MessageHandler getHandler()
	{
		return handler;
	}
	
	/**
	 * @return Returns true if the match was initiated by the sales dealer.
	 */
	public boolean isSalesDealerInitiated() {
		// Delegates to the order request and needs its object present.
		return orderRequestRef.getObject().isSalesDealerInitiated();
	}

	/**
	 * @return the channel of the client
	 */
	public String getChannel() {
		// Chains through the order request's client descriptor; a null descriptor throws.
		return orderRequestRef.getObject().getClientDescriptor().getChannel();
	}

	/**
	 * This and the currency getters below read the order request on every call; nothing is cached
	 * on the event.
	 */
	public CurrencyPair getCurrencyPair()
	{
		return orderRequestRef.getObject().getCurrencyPair();
	}
	
	public Currency getBaseCurrency()
	{
		return orderRequestRef.getObject().getBaseCurrency();
	}

	public Currency getTermCurrency()
	{
		return orderRequestRef.getObject().getTermCurrency();
	}
	
	public Currency getDealtCurrency()
	{
		return orderRequestRef.getObject().getDealtCurrency();
	}

	/**
	 * Returns the referenced object directly; it may be null if the reference holds none.
	 */
	public OrderRequest getOrderRequest() {
		return orderRequestRef.getObject();
	}

    public EMSExecutionRule getExecutionRule() {
        return executionRule;
    }

    public void setExecutionRule(EMSExecutionRule executionRule) {
        this.executionRule = executionRule;
    }

    /**
     * Tests the FULL_BOOK_EXECUTION bit.
     */
    public boolean isFullBookExecution() {
		return isFlagEnabled(MatchEventFlags.FULL_BOOK_EXECUTION);
	}
	
	/**
	 * The argument, whatever its name, only sets or clears FULL_BOOK_EXECUTION.
	 */
	public void setFullBookExecution(boolean marketRangeExecution) {
		if (marketRangeExecution) {
			enableFlag(MatchEventFlags.FULL_BOOK_EXECUTION);
		} else {
			disableFlag(MatchEventFlags.FULL_BOOK_EXECUTION);
		}
	}

	/**
	 * Tests the MARKET_EXECUTION bit, which is independent of FULL_BOOK_EXECUTION, so both can be
	 * set at once.
	 */
	public boolean isMarketExecution() {
		return isFlagEnabled(MatchEventFlags.MARKET_EXECUTION);
	}
	
	public void setMarketExecution(boolean marketExecution) {
		if (marketExecution) {
			enableFlag(MatchEventFlags.MARKET_EXECUTION);
		} else {
			disableFlag(MatchEventFlags.MARKET_EXECUTION);
		}
	}

    public long getExpiryTime() {
        return this.expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public TimeInForce getTimeInForce() {
        return this.timeInForce;
    }

    public void setTimeInForce(TimeInForce timeInForce) {
        this.timeInForce = timeInForce;
    }

	/**
	 * Per-leg figures of one match: tenor, value date, side, matched, best, worst and average
	 * rates, acceptance values and spread lists. The spread lists are final and created with the
	 * leg, so they are never null and must be edited in place.
	 */
	@ClassSerializer(name = "mel")
	public static class MatchEventLeg {

		public enum BuySellMode {
			BUY, SELL, TWO_WAY
		}
		@FieldSerializer(shortName = "tnr", serializeUsing = StringSerializer.class)
		private String tenor;
		@FieldSerializer(shortName = "vd", serializeUsing = NumberSerializer.class)
		private long valueDate;
		@FieldSerializer(shortName = "bsm", serializeUsing = EnumSerializer.class)
		private BuySellMode buySellMode;
		@FieldSerializer(shortName = "msr", serializeUsing = NumberSerializer.class)
		private double matchedSpotRate;
		@FieldSerializer(shortName = "mamt", serializeUsing = NumberSerializer.class)
		private double matchedAmount;
		@FieldSerializer(shortName = "bmsr", serializeUsing = DoubleSerializer.class)
		private double bestMatchedSpotRate;
		@FieldSerializer(shortName = "wmsr", serializeUsing = DoubleSerializer.class)
		private double worstMatchedSpotRate;
		@FieldSerializer(shortName = "vwap", serializeUsing = DoubleSerializer.class)
		private double vwap;
		@FieldSerializer(shortName = "mr", serializeUsing = DoubleSerializer.class)
		private double matchRate;
		@FieldSerializer(shortName = "mfa", serializeUsing = NumberSerializer.class)
		private double minFillAmount;
		@FieldSerializer(shortName = "fasr", serializeUsing = NumberSerializer.class)
		private double finalAcceptanceSpotRate;
		@FieldSerializer(shortName = "far", serializeUsing = DoubleSerializer.class)
		private double finalAcceptanceRange;
		@FieldSerializer(shortName = "famt", serializeUsing = NumberSerializer.class)
		private double finalAcceptanceAmount;
		/**
		 * Final list created with the leg; its setter always throws, so spreads are added through
		 * getSpreadsOnMatchedPrice.
		 */
		@FieldSerializer(shortName = "somp", serializeUsing = ListSerializer.class)
		private final List<SpreadInfo> spreadsOnMatchedPrice = new ArrayList<SpreadInfo>();
		@FieldSerializer(shortName = "sofap", serializeUsing = ListSerializer.class)
		private final List<SpreadInfo> spreadsOnFinalAcceptancePrice = new ArrayList<SpreadInfo>();
		/**
		 * Tagged with MatchEventUpdateView, like the event's flags and responsePending.
		 */
		@FieldSerializer(shortName = "camt", serializeUsing = NumberSerializer.class, views = {MatchEventUpdateView.class})
		private double cancelledAmount;
		/**
		 * Transient and unannotated, like verifiedDealtCurrencyAmount below, yet reset still
		 * zeroes both.
		 */
		private transient double pendingAmount;
		private transient double verifiedDealtCurrencyAmount;

		public String getTenor() {
			return tenor;
		}

		public void setTenor(final String tenor) {
			this.tenor = tenor;
		}

		public long getValueDate() {
			return valueDate;
		}

		public void setValueDate(final long valueDate) {
			this.valueDate = valueDate;
		}

		public BuySellMode getBuySellMode() {
			return buySellMode;
		}

		public void setBuySellMode(BuySellMode buySellMode) {
			this.buySellMode = buySellMode;
		}

		public double getMatchedSpotRate() {
			return matchedSpotRate;
		}

		public void setMatchedSpotRate(double matchedSpotRate) {
			this.matchedSpotRate = matchedSpotRate;
		}

		public double getMatchedAmount() {
			return matchedAmount;
		}

		public void setMatchedAmount(double matchedAmount) {
			this.matchedAmount = matchedAmount;
		}

		public double getBestMatchedSpotRate() {
			return bestMatchedSpotRate;
		}

		public void setBestMatchedSpotRate(double bestMatchedSpotRate) {
			this.bestMatchedSpotRate = bestMatchedSpotRate;
		}

		public double getWorstMatchedSpotRate() {
			return worstMatchedSpotRate;
		}

		public void setWorstMatchedSpotRate(double worstMatchedSpotRate) {
			this.worstMatchedSpotRate = worstMatchedSpotRate;
		}
		
		public double getVwap() {
			return vwap;
		}

		public void setVwap(double vwap) {
			this.vwap = vwap;
		}

		public double getMatchRate() {
			return matchRate;
		}

		public void setMatchRate(double matchRate) {
			this.matchRate = matchRate;
		}

		public double getMinFillAmount() {
			return minFillAmount;
		}

		public void setMinFillAmount(double minFillAmount) {
			this.minFillAmount = minFillAmount;
		}

		public double getFinalAcceptanceSpotRate() {
			return finalAcceptanceSpotRate;
		}

		public void setFinalAcceptanceSpotRate(double finalAcceptanceSpotRate) {
			this.finalAcceptanceSpotRate = finalAcceptanceSpotRate;
		}

		public double getFinalAcceptanceRange() {
			return finalAcceptanceRange;
		}

		public void setFinalAcceptanceRange(double finalAcceptanceRange) {
			this.finalAcceptanceRange = finalAcceptanceRange;
		}

		public double getFinalAcceptanceAmount() {
			return finalAcceptanceAmount;
		}

		public void setFinalAcceptanceAmount(double finalAcceptanceAmount) {
			this.finalAcceptanceAmount = finalAcceptanceAmount;
		}

		public List<SpreadInfo> getSpreadsOnMatchedPrice() {
			return spreadsOnMatchedPrice;
		}

		/**
		 * Always throws UnsupportedOperationException; edit the list from the getter instead.
		 */
		public void setSpreadsOnMatchedPrice(List<SpreadInfo> spreadsOnMatchedPrice) {
			throw new UnsupportedOperationException("spreadsOnMatchedPrice is final. Method added as serializer needs it");
		}

		public List<SpreadInfo> getSpreadsOnFinalAcceptancePrice() {
			return spreadsOnFinalAcceptancePrice;
		}

		/**
		 * Always throws, like the other spread-list setter.
		 */
		public void setSpreadsOnFinalAcceptancePrice(List<SpreadInfo> spreadsOnFinalAcceptancePrice) {
			throw new UnsupportedOperationException("spreadsOnFinalAcceptancePrice is final. Method added as serializer needs it");
		}

		public double getCancelledAmount() {
			return cancelledAmount;
		}

		public void setCancelledAmount(double cancelledAmount) {
			this.cancelledAmount = cancelledAmount;
		}

		public double getPendingAmount() {
			return pendingAmount;
		}

		public void setPendingAmount(double pendingAmount) {
			this.pendingAmount = pendingAmount;
		}

		public double getVerifiedDealtCurrencyAmount() {
			return verifiedDealtCurrencyAmount;
		}

		public void setVerifiedDealtCurrencyAmount(double verifiedDealtCurrencyAmount) {
			this.verifiedDealtCurrencyAmount = verifiedDealtCurrencyAmount;
		}

		/**
		 * Clears the leg for reuse while keeping its spread lists, which are final.
		 */
		public void reset() {
			// Setting tenor and buySellMode to null and every numeric field to 0 gives the same
			// values a new leg starts with; the spread lists are emptied rather than replaced
			// because they are final.
			tenor = null;
			valueDate = 0;
			buySellMode = null;
			matchedSpotRate = 0;
			matchedAmount = 0;
			matchRate = 0;
			minFillAmount = 0;
			bestMatchedSpotRate = 0;
			worstMatchedSpotRate = 0;
			vwap = 0;
			finalAcceptanceSpotRate = 0;
			finalAcceptanceRange = 0;
			finalAcceptanceAmount = 0;
			if (spreadsOnMatchedPrice != null) {
				spreadsOnMatchedPrice.clear();
			}

			if (spreadsOnFinalAcceptancePrice != null) {
				spreadsOnFinalAcceptancePrice.clear();
			}

			// The transient amounts are zeroed here too, so a reused leg does not carry over
			// pending or verified figures.
			cancelledAmount = 0;
			pendingAmount = 0;
			verifiedDealtCurrencyAmount = 0;
		}
	}
	
	/**
	 * True only when every bit of flag is set. With flags 0x0A, testing 0x08 gives 0x0A & 0x08 =
	 * 0x08, so true; testing 0x01 gives 0, so false.
	 */
	private boolean isFlagEnabled(final int flag) {
		return (matchEventFlags & flag) == flag;
	}

	/**
	 * OR sets the bit and is idempotent: enabling 0x08 on 0x0A leaves 0x0A, while enabling 0x01
	 * gives 0x0B.
	 */
	private void enableFlag(final int flag) {
		matchEventFlags |= flag;
	}

	/**
	 * AND with the complement clears only this bit: disabling 0x02 on 0x0A gives 0x08, and
	 * disabling a bit that is already clear changes nothing.
	 */
	private void disableFlag(final int flag) {
		matchEventFlags &= (~flag);
	}
	
	/**
	 * Fifteen constants, each a distinct single bit from 0x1 up to 0x4000, so any set of them
	 * combines with OR without overlap. Stored flags are just these bits in one int, so changing a
	 * value here changes how existing flag ints read.
	 */
	private interface MatchEventFlags {
		static final int MULTI_FILL_PROVIDER = 0x00000001;
		static final int OPTIMIZED_FOK_EXECUTION = 0x00000002;
		static final int PRIME_BROKER_COVER_ENABLED = 0x00000004;
		static final int PRIME_BROKER_INITIATED = 0x00000008;
		static final int CREDIT_TAKEN = 0x00000010;
		static final int VERIFIED_AMOUNT_MISMATCH = 0x00000020;
		static final int CANCELLED_AMOUNT_MISMATCH = 0x00000040;
		static final int NEEDS_NETTING = 0x00000080;
		static final int EMS_INITIATED = 0x00000100;
		static final int PRE_VERIFICATION_ENABLED = 0x00000200;
		static final int AMOUNT_VALIDATION_DISABLED = 0x00000400;
		static final int FULL_BOOK_EXECUTION = 0x00000800;
		static final int MARKET_EXECUTION = 0x00001000;
		static final int BROKER_INITIATED = 0x00002000;
		static final int HISTORICAL_MATCH = 0x00004000;
	}

	@Override
	public void reset() {
		// DealingModel's reset runs first, then this class's own fields are cleared.
		super.reset();

		correlationId = null;
		// The reference object is kept and reset in place rather than set to null.
		if (orderRequestRef != null) {
			orderRequestRef.reset();
		}
		// Each leg is reset but the list keeps its size, so an event built with two legs still has
		// two empty legs afterwards.
		if (matchEventLegs != null) {
			for (MatchEventLeg matchEventLeg : matchEventLegs) {
				matchEventLeg.reset();
			}
		}
		legalEntity = null;
		marketSnapshot = null;
		// The id lists are cleared, not replaced; the account list is final and the chain has no
		// working setter.
		if (tradingPartyIDChain != null) {
			tradingPartyIDChain.clear();
		}
		if (accountIds != null) {
			accountIds.clear();
		}
		// The PQ, DO and times objects are reset in place when present, so the same instances
		// serve the next use.
		if (matchEventPQ != null) {
			matchEventPQ.reset();
		}
		if (matchEventDO != null) {
			matchEventDO.reset();
		}
		coverTradePrimeBrokerTradingParty = null;
		if (matchEventTimes != null) {
			matchEventTimes.reset();
		}
		// Zero clears every flag bit at once, HISTORICAL_MATCH included.
		matchEventFlags = 0;
		responsePending = false;
		fxRateBasis = null;
		regenKey = null;
		regenState = 0;
		// Clears the list last passed to setTrades, so a caller's own list is emptied too.
		if (trades != null) {
			trades.clear();
		}
		creditEvent = null;
		// Both handler fields are cleared together, matching the effect of setHandler(null).
		handlerClass = null;
		handler = null;
        expiryTime = 0;
        timeInForce = null;
        // The batch fields return to sequence 0 with totalInBatch set to 1, not 0.
        batchNumber = null;
        batchSeqNo = 0;
        totalInBatch = 1;
	}

	/**
	 * @return Returns true if the match event was initiated by the EMS
	 */
	public boolean isEmsInitiated() {
		// Tests the EMS_INITIATED bit.
		return isFlagEnabled(MatchEventFlags.EMS_INITIATED);
	}

	public void setEmsInitiated(final boolean emsInitiated) {
		if (emsInitiated) {
			enableFlag(MatchEventFlags.EMS_INITIATED);
		} else {
			disableFlag(MatchEventFlags.EMS_INITIATED);
		}
	}

	/**
	 * @return Returns true if the match event was broker initiated. false, otherwise.
	 */
	public boolean isBrokerInitiated() {
		// Tests the BROKER_INITIATED bit, which is separate from PRIME_BROKER_INITIATED.
		return isFlagEnabled(MatchEventFlags.BROKER_INITIATED);
	}

	public void setBrokerInitiated(final boolean brokerInitiated) {
		if (brokerInitiated) {
			enableFlag(MatchEventFlags.BROKER_INITIATED);
		} else {
			disableFlag(MatchEventFlags.BROKER_INITIATED);
		}
	}

	/**
	 * @return Returns true if pre-verification is enabled for this match event
	 */
	public boolean isPreVerificationEnabled() {
		return isFlagEnabled(MatchEventFlags.PRE_VERIFICATION_ENABLED);
	}

	public void setPreVerificationEnabled(boolean preVerificationEnabled) {
		if (preVerificationEnabled) {
			enableFlag(MatchEventFlags.PRE_VERIFICATION_ENABLED);
		} else {
			disableFlag(MatchEventFlags.PRE_VERIFICATION_ENABLED);
		}
	}

	/**
	 * Tests the AMOUNT_VALIDATION_DISABLED bit; its setter follows further down.
	 */
	public boolean isAmountValidationDisabled() {
		return isFlagEnabled(MatchEventFlags.AMOUNT_VALIDATION_DISABLED);
	}

	/**
	 * Reads the HISTORICAL_MATCH bit in matchEventFlags, and setHistoricMatch below writes that
	 * same bit.
	 */
	public boolean isHistoricMatch(){
		return isFlagEnabled(MatchEventFlags.HISTORICAL_MATCH);
	}
	
	public void setHistoricMatch(final boolean historicMatch) {
		if (historicMatch) {
			enableFlag(MatchEventFlags.HISTORICAL_MATCH);
		} else {
			disableFlag(MatchEventFlags.HISTORICAL_MATCH);
		}
	}
	
	public void setAmountValidationDisabled(boolean amountValidationDisabled) {
		if (amountValidationDisabled) {
			enableFlag(MatchEventFlags.AMOUNT_VALIDATION_DISABLED);
		} else {
			disableFlag(MatchEventFlags.AMOUNT_VALIDATION_DISABLED);
		}
	}

    /**
     * Transient and JsonIgnore, so it is left out of Java serialization and of JSON.
     */
    @JsonIgnore
    private transient String batchNumber;

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    /**
     * A short, so sequence numbers range from -32768 to 32767.
     */
    @JsonIgnore
    private transient short batchSeqNo;

    public short getBatchSeqNo() {
        return batchSeqNo;
    }

    public void setBatchSeqNo(short batchSeqNo) {
        this.batchSeqNo = batchSeqNo;
    }

    /**
     * A short, with the same range as batchSeqNo; reset sets it to 1.
     */
    @JsonIgnore
    private transient short totalInBatch;

    public short getTotalInBatch() {
        return totalInBatch;
    }

    public void setTotalInBatch(short totalInBatch) {
        this.totalInBatch = totalInBatch;
    }

	/**
	 * Returns the identifier from the inherited get_id, so logs and string concatenation show only
	 * the id.
	 */
	@Override
	public String toString() {
		return get_id();
	}
}
