/*
 * Holds one dealing trade: its parties, currencies, legs, times, status bits, rejection details,
 * and references to the order request, match event, cover trades and netting trades. Each field
 * carries a short name for the custom field serializer, and many fields are limited to the listed
 * views. @JsonIgnore keeps entity objects out of Jackson output, which gets the name getters
 * instead. Boolean status properties share one int bitmask, read and written through three private
 * bit helpers. State, legs and event times are final and built by the constructors, so their
 * setters throw and callers change them through the getters; reset() clears or resets nearly every
 * field in place.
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
import com.galtaren.model.dealing.credit.CreditLimitWorkflowState;
import com.galtaren.model.dealing.descriptor.CoveredTradeDescriptor;
import com.galtaren.model.dealing.descriptor.OriginatingTradeDescriptor;
import com.galtaren.model.dealing.serialize.CurrencyPairSerializer;
import com.galtaren.model.dealing.serialize.CurrencySerializer;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.model.dealing.views.TradeCancelledView;
import com.galtaren.model.dealing.views.TradeCompletedView;
import com.galtaren.model.dealing.views.TradeConfirmedView;
import com.galtaren.model.dealing.views.TradeNettingView;
import com.galtaren.model.dealing.views.TradePendingView;
import com.galtaren.model.dealing.views.TradeResponseView;
import com.galtaren.persistence.Namespace;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.CorrelationId;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ListSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * NON_NULL makes Jackson skip properties whose value is null, and "trd" is the short class name
 * the custom serializer uses for this type.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@ClassSerializer(name = "trd")
public class Trade extends DealingModel {

	@FieldSerializer(shortName = "cid",serializeUsing=StringSerializer.class)
	@CorrelationId
	private String correlationId;
	
	/**
	 * getOrderRequestId, getOrderRequest, getChannel, getUserOrgShortName, getUserShortName and
	 * isSalesDealerInitiated all reach their results through this reference, so it must be set
	 * before any of them is called.
	 */
	@FieldSerializer(shortName = "orr",serializeUsing=ObjectSerializer.class)
	private DealingModelRef<? extends OrderRequest> orderRequestRef;

	/**
	 * getMatchEvent resolves through this reference; reset() resets the reference object instead
	 * of dropping it.
	 */
	@FieldSerializer(shortName = "mer",serializeUsing=ObjectSerializer.class)
	private DealingModelRef<? extends MatchEvent> matchEventRef;

	@FieldSerializer(shortName = "cls",serializeUsing=StringSerializer.class)
	private String classification;

	/**
	 * setExternalReferenceId shortens values longer than 4000 characters before they are stored
	 * here.
	 */
	@FieldSerializer(shortName = "eri",serializeUsing=StringSerializer.class, views=TradeResponseView.class)
	private String externalReferenceId;

	@FieldSerializer(shortName = "ccyp",serializeUsing=CurrencyPairSerializer.class)
	private CurrencyPair currencyPair;

	@FieldSerializer(shortName = "dc",serializeUsing=CurrencySerializer.class)
	private Currency dealtCurrency;

	/**
	 * Final and created by each constructor with name UNDEFINED; it is written out only in the
	 * confirmed, cancelled, response and netting views.
	 */
	@FieldSerializer(shortName = "stt",serializeUsing=ObjectSerializer.class,views={TradeConfirmedView.class,TradeCancelledView.class,TradeResponseView.class,TradeNettingView.class})
	private final State state;
	
	@JsonIgnore
	@FieldSerializer(shortName = "ler",serializeUsing=NamedEntitySerializer.class, views=TradeResponseView.class,implementationClass=LegalEntityC.class)
	private LegalEntity legalEntity;

	@JsonIgnore
	@FieldSerializer(shortName = "tpr",serializeUsing=NamedEntitySerializer.class, views=TradeResponseView.class,implementationClass=TradingPartyC.class)
	private TradingParty tradingParty;

	/**
	 * Kept apart from tradingParty and set only through setCreditTradingParty; unlike the other
	 * party fields, it lists no views and has no name getter.
	 */
	@JsonIgnore
	@FieldSerializer(shortName = "ctpr",serializeUsing=NamedEntitySerializer.class,implementationClass=TradingPartyC.class)
	private TradingParty creditTradingParty;

	@JsonIgnore
	@FieldSerializer(shortName = "tpbtpr",serializeUsing=NamedEntitySerializer.class, views=TradeResponseView.class,implementationClass=TradingPartyC.class)
	private TradingParty takerPrimeBrokerTradingParty;

	@JsonIgnore
	@FieldSerializer(shortName = "mpbtpr",serializeUsing=NamedEntitySerializer.class, views=TradeResponseView.class,implementationClass=TradingPartyC.class)
	private TradingParty makerPrimeBrokerTradingParty;

	@FieldSerializer(shortName = "fxrbr",serializeUsing=NamedEntitySerializer.class, implementationClass=FXRateBasisC.class)
	private FXRateBasis fxRateBasis;

	/**
	 * Final list; setTradeLegs throws, so legs are added or changed through getTradeLegs(), and
	 * Trade(int) fills the list with fresh TradeLeg objects.
	 */
	@FieldSerializer(shortName = "tls",serializeUsing=ListSerializer.class, views=TradeResponseView.class)
	private final List<TradeLeg> tradeLegs;

	@FieldSerializer(shortName = "td",serializeUsing=NumberSerializer.class)
	private long tradeDate;
	
	@FieldSerializer(shortName = "ext",serializeUsing=NumberSerializer.class, views={TradePendingView.class,TradeResponseView.class,TradeCancelledView.class})
	private long executionTime;

	@FieldSerializer(shortName = "cnt",serializeUsing=NumberSerializer.class, views=TradeConfirmedView.class)
	private long confirmationTime;

	@FieldSerializer(shortName = "et",serializeUsing=ObjectSerializer.class, views={TradeResponseView.class,TradeConfirmedView.class, TradeCompletedView.class, TradePendingView.class})
	private final TradeEventTimes eventTimes;
	
	/**
	 * Bitmask of the TradeFlags constants, written out in all views; each boolean is/set pair
	 * below reads or changes one bit.
	 */
	@FieldSerializer(shortName = "tfl",serializeUsing=NumberSerializer.class, views={AllViews.class})
	private int tradeFlags;
	
	@FieldSerializer(shortName = "rrsn",serializeUsing=StringSerializer.class, views=TradeResponseView.class)
	private String rejectionReason;
	
	@FieldSerializer(shortName = "irrsn",serializeUsing=StringSerializer.class, views=TradeResponseView.class)
	private String internalRejectionReason;
	
	@FieldSerializer(shortName = "irrc",serializeUsing=NumberSerializer.class, views=TradeResponseView.class)
	private int internalRejectionCode;
	
	@FieldSerializer(shortName = "cvrdtrd",serializeUsing=ObjectSerializer.class, views=TradeResponseView.class)
	private CoveredTradeDescriptor coveredTrade;

	/**
	 * Reached only through deprecated accessors; coverTradeIds holds cover trade ids as a single
	 * string.
	 */
	@FieldSerializer(shortName = "ctref",serializeUsing=ObjectSerializer.class)
	private DealingModelRef<? extends Trade> coverTradeRef;
	
	@FieldSerializer(shortName = "orgnttrd",serializeUsing=ObjectSerializer.class)
	private OriginatingTradeDescriptor originatingTrade;
	
	@JsonIgnore
	@FieldSerializer(shortName = "mkrusr",serializeUsing=NamedEntitySerializer.class,implementationClass=UserC.class)
	private User makerUser;
	
	@FieldSerializer(shortName = "tkrefid",serializeUsing=StringSerializer.class, views=TradeResponseView.class)
	private String takerRefId;
	@FieldSerializer(shortName = "mkrefid",serializeUsing=StringSerializer.class, views=TradeResponseView.class)
	private String makerRefId;
	@FieldSerializer(shortName = "mkroid",serializeUsing=StringSerializer.class, views=TradeResponseView.class)
	private String makerOrderId;
	
	@FieldSerializer(shortName = "upi",serializeUsing=StringSerializer.class, views=TradeResponseView.class)
	private String UPI;
	
	@FieldSerializer(shortName = "usi",serializeUsing=StringSerializer.class, views=TradeResponseView.class)
	private String USI;
	
	@FieldSerializer(shortName = "cptyALEI",serializeUsing=StringSerializer.class, views=TradeResponseView.class)
	private String counterpartyALEI;
	
	@FieldSerializer(shortName = "cptyBLEI",serializeUsing=StringSerializer.class, views=TradeResponseView.class)
	private String counterpartyBLEI;
	
	@FieldSerializer(shortName = "user",serializeUsing=NamedEntitySerializer.class,implementationClass=UserC.class)
	private User user;

	@JsonIgnore
	private transient List<CreditLimitWorkflowState> creditWorkflowStates;

	@FieldSerializer(shortName = "ntr",serializeUsing=ObjectSerializer.class, views=TradeNettingView.class)
	private DealingModelRef<? extends Trade> netTradeRef;
	
	/**
	 * Raw-typed list, created empty by both constructors; setNettedTradeRefs replaces the whole
	 * list and may leave it null, and reset() does not touch it.
	 */
	@FieldSerializer(shortName = "ntrs",serializeUsing=ListSerializer.class)
	private List<DealingModelRef> nettedTradeRefs;
	
	/**
	 * Written out in the response, confirmed and netting views, while netTradeRef appears only in
	 * the netting view.
	 */
	@FieldSerializer(shortName = "ntrdid",serializeUsing=StringSerializer.class, views={TradeResponseView.class,TradeConfirmedView.class,TradeNettingView.class})
	private String netTradeId;
	
	@FieldSerializer(shortName = "cvrtrds",serializeUsing=StringSerializer.class, views=TradeResponseView.class)
	private String coverTradeIds;
	
	/**
	 * Empty trade.
	 */
	public Trade() {
		super();
		// No legs are created here; legs must be added through getTradeLegs().
		this.tradeLegs = new ArrayList<TradeLeg>();
		this.eventTimes = new TradeEventTimes();
		this.state = new State();
		// The state field is final, so its name is set on the existing object rather than by
		// replacing it.
		this.state.setName(com.galtaren.model.dealing.State.Name.UNDEFINED);	
		nettedTradeRefs = new ArrayList<DealingModelRef>();
	}

	/**
	 * To instantiate a trade with a specify number of legs.
	 * 
	 * @param numberOfLegs
	 */
	public Trade(int numberOfLegs) {
		super();
		// The list starts with capacity numberOfLegs and then holds that many fresh legs; for
		// example, Trade(2) gives two empty TradeLeg entries. Zero gives an empty list, and a
		// negative count makes the ArrayList constructor throw IllegalArgumentException.
		this.tradeLegs = new ArrayList<TradeLeg>(numberOfLegs);
		for (int i = 0; i < numberOfLegs; i++) {
			this.tradeLegs.add(new TradeLeg());
		}
		this.eventTimes = new TradeEventTimes();
		this.state = new State();
		this.state.setName(com.galtaren.model.dealing.State.Name.UNDEFINED);
		// Apart from the legs, the setup matches the no-argument constructor.
		nettedTradeRefs = new ArrayList<DealingModelRef>();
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

	public void setOrderRequestRef(DealingModelRef<? extends OrderRequest> orderServiceRequestRef) {
		this.orderRequestRef = orderServiceRequestRef;
	}

	
	public DealingModelRef<? extends MatchEvent> getMatchEventRef() {
		return matchEventRef;
	}

	public void setMatchEventRef(DealingModelRef<? extends MatchEvent> matchEventRef) {
		this.matchEventRef = matchEventRef;
	}
	
	public void setNetTradeRef(DealingModelRef<? extends Trade> trdRef){
		netTradeRef = trdRef;
	}
	
	public DealingModelRef<? extends Trade> getNetTradeRef(){
		return netTradeRef;
	}
	
	public List<DealingModelRef> getNettedTradeRefs() {
		return nettedTradeRefs;
	}

	public void setNettedTradeRefs(List<DealingModelRef> trdRefs) {
		this.nettedTradeRefs = trdRefs;
	}
	
	public String getNetTradeId(){
		return netTradeId;
	}
	public void setNetTradeId(String netTradeId){
		this.netTradeId = netTradeId;
	}
	
	public String getCoverTradeIds(){
		return coverTradeIds;
	}
	public void setCoverTradeIds(String coverTradeIds){
		this.coverTradeIds = coverTradeIds;
	}
	

	public String getExternalReferenceId() {
		return externalReferenceId;
	}

	public void setExternalReferenceId(String externalReferenceId) {
		// ids longer than 4000 chars are cut short, back to the last '-' if there is one
		if(externalReferenceId != null && externalReferenceId.length() > 4000){
			// substring(0,3999) keeps 3999 characters, and the next cut drops the last '-' and
			// everything after it. Example: a 5000-character id whose last '-' in the first 3999
			// characters sits at index 3500 is stored as its first 3500 characters. With no '-'
			// there, the first 3999 characters are kept, and an id of exactly 4000 characters is
			// stored whole.
			String tempExternalReferenceId = externalReferenceId.substring(0,3999);
			int lastIdx = tempExternalReferenceId.lastIndexOf("-");
			if(lastIdx > -1 ){
				tempExternalReferenceId = tempExternalReferenceId.substring(0,lastIdx);
			} 			
			this.externalReferenceId = tempExternalReferenceId; 
		}else{
			this.externalReferenceId = externalReferenceId;
		}
	}

	public CurrencyPair getCurrencyPair() {
		return currencyPair;
	}

	/**
	 * Returns the namespace of the trade.
	 * 
	 * @return
	 */
	@Override
	public Namespace getNamespace(){
		//TODO correct logic to evaluate the namespace of a trade
		return super.getNamespace();
	}
	
	public void setCurrencyPair(CurrencyPair currencyPair) {
		this.currencyPair = currencyPair;
	}

	public Currency getDealtCurrency() {
		return dealtCurrency;
	}

	public void setDealtCurrency(Currency dealtCurrency) {
		this.dealtCurrency = dealtCurrency;
	}

	public State getState() {
		return state;
	}

	public void setState(State state){
		// Always throws UnsupportedOperationException; change the state in place through
		// getState().
		throw new UnsupportedOperationException("state is final. Method added as serializer needs it");
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	@JsonIgnore
	public LegalEntity getLegalEntity() {
		return legalEntity;
	}

	/**
	 * Returns the entity's fully qualified name, or null when no legal entity is set.
	 */
	public String getLegalEntityName() {
		if(this.legalEntity!=null)
			return this.legalEntity.getFullyQualifiedName();
		else
			return null;
	}

	public void setLegalEntity(LegalEntity legalEntity) {
		this.legalEntity = legalEntity;
	}

	
	
	@JsonIgnore
	public TradingParty getTradingParty() {
		return tradingParty;
	}

	public String getTradingPartyName() {
		if(this.tradingParty!=null)
			return this.tradingParty.getFullyQualifiedName();
		else
			return null;
	}
	
	public void setTradingParty(TradingParty tradingParty) {
		this.tradingParty = tradingParty;
	}

	@JsonIgnore
	public TradingParty getTakerPrimeBrokerTradingParty() {
		return takerPrimeBrokerTradingParty;
	}

	/**
	 * Unlike getLegalEntityName and getTradingPartyName, the prime broker name getters return the
	 * short name, not the fully qualified one.
	 */
	public String getTakerPrimeBrokerTradingPartyName() {
		if(this.takerPrimeBrokerTradingParty!=null)
			return this.takerPrimeBrokerTradingParty.getShortName();
		else
			return null;
	}
	
	public void setTakerPrimeBrokerTradingParty(TradingParty takerPrimeBrokerTradingParty) {
		this.takerPrimeBrokerTradingParty = takerPrimeBrokerTradingParty;
	}

	@JsonIgnore
	public TradingParty getMakerPrimeBrokerTradingParty() {
		return makerPrimeBrokerTradingParty;
	}

	public String getMakerPrimeBrokerTradingPartyName() {
		if(this.makerPrimeBrokerTradingParty!=null)
			return this.makerPrimeBrokerTradingParty.getShortName();
		else
			return null;
	}
	
	public void setMakerPrimeBrokerTradingParty(TradingParty makerPrimeBrokerTradingParty) {
		this.makerPrimeBrokerTradingParty = makerPrimeBrokerTradingParty;
	}
	
	public FXRateBasis getFxRateBasis() {
		return fxRateBasis;
	}

	public void setFxRateBasis(FXRateBasis fxRateBasis) {
		this.fxRateBasis = fxRateBasis;
	}
	
	public TradeEventTimes getEventTimes() {
		return eventTimes;
	}
	
	public void setEventTimes(TradeEventTimes eventTimes){
		// Always throws UnsupportedOperationException; update the times in place through
		// getEventTimes().
		throw new UnsupportedOperationException("tradeLegs is final. Method added as serializer needs it");
	}

	public List<TradeLeg> getTradeLegs() {
		return tradeLegs;
	}
	
	public void setTradeLegs(List<TradeLeg> tradeLegs) {
		// Always throws UnsupportedOperationException, whatever list is passed, including the list
		// already held.
		throw new UnsupportedOperationException("tradeLegs is final. Method added as serializer needs it");
	}
	

	// TODO: go thru this list
	public interface TradeFlags {
		/**
		 * Each constant is a single distinct bit, so several can be combined in tradeFlags. Bits
		 * 0x0200 through 0x10000 are not assigned here, and a new flag needs a bit that is not yet
		 * used.
		 */
		int DELAYED_RESPONSE = 0x0001;
		int FIRST_TRADE = 0x0002;
		int AUTO_CANCELLED = 0x0004;
		int INTERNAL_REJECT = 0x0008;
		int MANUAL_INTERVENTION_DONE = 0x0010;
		int PRICE_REGEN_STARTED = 0x0020;
		int CPTY_TRADES_CREATED = 0x0040;
		int SEF = 0x0080;
		int TRADING_PARTY_UPDATED = 0x0100;
		int EMS_INITIATED= 0x20000;
		int RISK= 0x40000;
	}
	
	public boolean isDelayedResponse() {
		return isFlagEnabled(TradeFlags.DELAYED_RESPONSE);
	}

	/**
	 * Every boolean flag setter in this class has this shape: true sets the bit, false clears it,
	 * and all other bits stay unchanged.
	 */
	public void setDelayedResponse(boolean isDelayedResponse) {
		if(isDelayedResponse){
			enableFlag(TradeFlags.DELAYED_RESPONSE);
		}else{
			disableFlag(TradeFlags.DELAYED_RESPONSE);
		}
	}	
	
	public boolean isFirstTrade() {
		return isFlagEnabled(TradeFlags.FIRST_TRADE);		
	}

	public void setFirstTrade(boolean isFirstTrade) {
		if(isFirstTrade){
			enableFlag(TradeFlags.FIRST_TRADE);
		}else{
			disableFlag(TradeFlags.FIRST_TRADE);
		}
	}
		
	public boolean isAutoCancelled() {
		return isFlagEnabled(TradeFlags.AUTO_CANCELLED);
	}

	public void setAutoCancelled(boolean isAutoCancelled) {
		if(isAutoCancelled){
			enableFlag(TradeFlags.AUTO_CANCELLED);
		}else{
			disableFlag(TradeFlags.AUTO_CANCELLED);
		}
	}
	
	public boolean isInternalRejection() {
		return isFlagEnabled(TradeFlags.INTERNAL_REJECT);
	}

	public void setInternalRejection(boolean isInternalRejection) {
		if(isInternalRejection){
			enableFlag(TradeFlags.INTERNAL_REJECT);
		}else{
			disableFlag(TradeFlags.INTERNAL_REJECT);
		}
	}
	
	public boolean isManualInterventionDone() {
		return isFlagEnabled(TradeFlags.MANUAL_INTERVENTION_DONE);
	}

	public void setManualInterventionDone(boolean isManualInterventionDone) {
		if(isManualInterventionDone){
			enableFlag(TradeFlags.MANUAL_INTERVENTION_DONE);
		}else{
			disableFlag(TradeFlags.MANUAL_INTERVENTION_DONE);
		}
	}	
	
	public boolean isPriceRegenStarted() {
		return isFlagEnabled(TradeFlags.PRICE_REGEN_STARTED);
	}

	public void setPriceRegenStarted(boolean isPriceRegenSuccessful) {
		// True sets PRICE_REGEN_STARTED and false clears it, whatever the parameter is called.
		if(isPriceRegenSuccessful){
			enableFlag(TradeFlags.PRICE_REGEN_STARTED);
		}else{
			disableFlag(TradeFlags.PRICE_REGEN_STARTED);
		}
	}
	
	public boolean isCounterpartyTradesCreated() {
		return isFlagEnabled(TradeFlags.CPTY_TRADES_CREATED);
	}

	public void setCounterpartyTradesCreated(boolean isCounterpartyTradesCreated) {
		if(isCounterpartyTradesCreated){
			enableFlag(TradeFlags.CPTY_TRADES_CREATED);
		}else{
			disableFlag(TradeFlags.CPTY_TRADES_CREATED);
		}
	}
	
	public boolean isTradingPartyUpdated() {
		return isFlagEnabled(TradeFlags.TRADING_PARTY_UPDATED);
	}

	public void setTradingPartyUpdated(boolean update) {
		if(update){
			enableFlag(TradeFlags.TRADING_PARTY_UPDATED);
		}else{
			disableFlag(TradeFlags.TRADING_PARTY_UPDATED);
		}
	}
	
	public boolean isRisk() {
		return isFlagEnabled(TradeFlags.RISK);
	}

	public void setRisk(boolean isRisk) {
		if(isRisk){
			enableFlag(TradeFlags.RISK);
		}else{
			disableFlag(TradeFlags.RISK);
		}
	}

	public boolean isSEF() {
		return isFlagEnabled(TradeFlags.SEF);
	}

	public void setSEF(boolean isSEF) {
		if(isSEF){
			enableFlag(TradeFlags.SEF);
		}else{
			disableFlag(TradeFlags.SEF);
		}
	}
	
	public long getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(long tradeDate) {
		this.tradeDate = tradeDate;
	}

	
	public long getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(long executionTime) {
		this.executionTime = executionTime;
	}

	public long getConfirmationTime() {
		return confirmationTime;
	}

	public void setConfirmationTime(long confirmationTime) {
		this.confirmationTime = confirmationTime;
	}

	public String getRejectionReason() {
		return rejectionReason;
	}

	public void setRejectionReason(String rejectionReason) {
		this.rejectionReason = rejectionReason;
	}

	public String getInternalRejectionReason() {
		return internalRejectionReason;
	}

	public void setInternalRejectionReason(String internalRejectionReason) {
		this.internalRejectionReason = internalRejectionReason;
	}

	public int getTradeFlags() {
		return tradeFlags;
	}

	/**
	 * Replaces the whole mask, overwriting every bit set by the boolean setters; for example, with
	 * DELAYED_RESPONSE set, setTradeFlags(0x0002) leaves only FIRST_TRADE.
	 */
	public void setTradeFlags(int tradeFlags) {
		this.tradeFlags = tradeFlags;
	}


	public CoveredTradeDescriptor getCoveredTrade() {
		return coveredTrade;
	}

	public void setCoveredTrade(CoveredTradeDescriptor coveredTrade) {
		this.coveredTrade = coveredTrade;
	}
	
	
	@Deprecated
	public DealingModelRef<? extends Trade> getCoverTradeRef() {
		return coverTradeRef;
	}

	@Deprecated
	public void setCoverTradeRef(DealingModelRef<? extends Trade> coverTradeRef) {
		this.coverTradeRef = coverTradeRef;
	}

	public OriginatingTradeDescriptor getOriginatingTrade() {
		return originatingTrade;
	}

	public void setOriginatingTrade(OriginatingTradeDescriptor originatingTrade) {
		this.originatingTrade = originatingTrade;
	}

	@JsonIgnore	
	public User getMakerUser() {
		return makerUser;
	}

	public String getMakerUserName() {
		if(this.makerUser!=null)
			return this.makerUser.getShortName();
		else
			return null;
	}

	public void setMakerUser(User makerUser) {
		this.makerUser = makerUser;
	}

	@JsonIgnore
	public List<CreditLimitWorkflowState> getCreditWorkflowStates() {
		return creditWorkflowStates;
	}

	public void setCreditWorkflowStates(
			List<CreditLimitWorkflowState> creditWorkflowStates) {
		this.creditWorkflowStates = creditWorkflowStates;
	}

	public Currency getBaseCurrency(){
		// Throws NullPointerException if currencyPair is unset; getTermCurrency behaves the same
		// way.
		return currencyPair.getBaseCurrency();
	}
	
	public Currency getTermCurrency(){
		// The term currency is the pair's variable currency.
		return currencyPair.getVariableCurrency();
	}

	public String getOrderRequestId(){
		// Returns the uid held by the reference; a null orderRequestRef throws
		// NullPointerException.
		return orderRequestRef.getUid();
	}
	
	
	@JsonIgnore
	public OrderRequest getOrderRequest() {
		return this.orderRequestRef.getObject();
	}
	
	@JsonIgnore        
	public String getChannel(){
		// Walks from the order request to its client descriptor to the channel; a null at any step
		// throws NullPointerException.
		return orderRequestRef.getObject().getClientDescriptor().getChannel();		
	}
	
	@JsonIgnore
	public User getUser() {
		// Returns the user set by setUser, which can differ from the order request's user that
		// getUserShortName and getUserOrgShortName read.
		return user;
	}
	
	@JsonIgnore
	public String getUserOrgShortName() {
		// Reads the organization of the order request's user, not of the user field.
		return orderRequestRef.getObject().getUser().getOrganization().getShortName();
	}
	
	@JsonIgnore
	public String getUserShortName(){
		return orderRequestRef.getObject().getUser().getShortName();
	}
	
	@JsonIgnore
	public boolean isSalesDealerInitiated(){
		return orderRequestRef.getObject().isSalesDealerInitiated();		
	}
	
	private boolean isFlagEnabled(int flag){
		// True only when every bit in flag is set. Example: with tradeFlags 0x0003, flag 0x0002
		// masks to 0x0002 and gives true, while flag 0x0004 masks to 0 and gives false. A flag of
		// 0 always gives true.
		if(( tradeFlags & flag ) == flag){			
			return true;
		}
		return false;	
	}
		
	private void enableFlag(int flag){
		// OR sets the bits and changes nothing if they are already set.
		tradeFlags |= flag;
	}	
	
	private void disableFlag(int flag){
		// AND with the complement clears only these bits; for example, 0x0003 with flag 0x0001
		// becomes 0x0002.
		tradeFlags &= ~flag;
	}

	public MatchEvent getMatchEvent(){
		// Throws NullPointerException if matchEventRef is unset.
		return matchEventRef.getObject();
	}

	@Deprecated
	public String getTakerRefId() {
		return takerRefId;
	}
	@Deprecated
	public void setTakerRefId(String takerRefId) {
		this.takerRefId = takerRefId;
	}

	public String getMakerRefId() {
		return makerRefId;
	}

	public void setMakerRefId(String makerRefId) {
		this.makerRefId = makerRefId;
	}
	
	public String getMakerOrderId() {
		return makerOrderId;
	}

	public void setMakerOrderId(String makerOrderId) {
		this.makerOrderId = makerOrderId;
	}

	public String getUPI() {
		return UPI;
	}

	public void setUPI(String upi) {
		UPI = upi;
	}
	
	public String getUSI() {
		return USI;
	}

	public void setUSI(String usi) {
		USI = usi;
	}
	
	public String getCounterpartyALEI() {
		return counterpartyALEI;
	}

	public void setCounterpartyALEI(String counterpartyALEI) {
		this.counterpartyALEI = counterpartyALEI;
	}

	public String getCounterpartyBLEI() {
		return counterpartyBLEI;
	}

	public void setCounterpartyBLEI(String counterpartyBLEI) {
		this.counterpartyBLEI = counterpartyBLEI;
	}
	
	public void setCreditTradingParty(TradingParty tradingParty){
		 creditTradingParty  = tradingParty;
	}
	
	@JsonIgnore	
	public TradingParty getCreditTradingParty(){
		return creditTradingParty;
	}

	public void setUser(User user) {
		this.user=user;
		
	}
	
	public int getInternalRejectionCode() {
		return internalRejectionCode;
	}

	public void setInternalRejectionCode(int internalRejectionCode) {
		this.internalRejectionCode = internalRejectionCode;
	}

	@Override
	public void reset() {
		// Parent fields are reset first. Every field declared here is then cleared or reset,
		// except originatingTrade, netTradeRef and nettedTradeRefs, which keep their values.
		super.reset();
		// Zeroing the mask turns off every boolean flag at once.
		this.tradeFlags = 0;
		this.classification = null;
		this.confirmationTime = 0;
		this.correlationId = null;
		this.currencyPair = null;
		this.dealtCurrency = null;
		// Nested objects are reset in place rather than replaced, so the same instances survive
		// the reset; each null check skips a field that was never set.
		if(getEventTimes()!=null){
			getEventTimes().reset();
		}		
		this.executionTime = 0;
		this.tradeDate = 0;
		this.externalReferenceId = null;
		this.internalRejectionReason = null;	
		this.legalEntity = null;
		if(getMatchEventRef()!=null){
			getMatchEventRef().reset();
		}
		if(getOrderRequestRef()!=null){
			getOrderRequestRef().reset();
		}
		if(getCoveredTrade()!=null){
			getCoveredTrade().reset();
		}
		this.rejectionReason = null;
		if(getState()!=null){
			getState().reset();
		}
		if(this.tradeLegs!=null){
			// Legs are reset one by one and kept, so the leg count after reset() stays what it
			// was.
			for(TradeLeg tradeLeg:this.tradeLegs){
				tradeLeg.reset();
			}
		}
		this.tradingParty = null;
		this.creditTradingParty = null;
		this.makerPrimeBrokerTradingParty = null;
		this.takerPrimeBrokerTradingParty = null;
		this.fxRateBasis = null;
		this.makerUser = null;
		if(this.creditWorkflowStates!=null){
			// Only the elements are reset; the list itself stays attached.
			for(CreditLimitWorkflowState cws:this.creditWorkflowStates){
				cws.reset();
			}
		}
		if(this.coverTradeRef!=null){
			this.coverTradeRef.reset();
		}
		this.makerRefId = null;
		this.makerOrderId = null;
		this.takerRefId = null;
		this.UPI = null;
		this.counterpartyALEI = null;
		this.counterpartyBLEI = null;
		this.USI = null;
		this.user = null;
		this.internalRejectionCode = 0;
		this.netTradeId = null;
		this.coverTradeIds = null;
	}

	@Override
	public String toString(){
		// The string form is just the value get_id() returns, so two trades with the same id print
		// alike.
		return get_id();
	}
	
	public boolean isEmsInitiated() {
		return isFlagEnabled(TradeFlags.EMS_INITIATED);		
	}

	public void setEmsInitiated(boolean emsInitiated) {
		// True sets EMS_INITIATED and false clears it, as with the other flag setters.
		if(emsInitiated){
			enableFlag(TradeFlags.EMS_INITIATED);
		}else{
			disableFlag(TradeFlags.EMS_INITIATED);
		} 
	}
	
	
}
