/*
 * Holds one credit utilization event as a flat record of amounts, trade economics, parties,
 * currencies, snapshots and dates, serialized under the class short name "creditue" by
 * CreditUtilizationEventSerializer, with each annotated field in CreditUpdateView. Construction
 * assigns a fresh GUID through setGUID, which also writes the inherited _id, so the correlation id
 * and record id start out equal. Dates are held twice: as transient IdcDate fields and as
 * annotated epoch-millisecond longs, and each setter pair keeps both forms in step. The FX rate
 * basis is derived lazily from the convention and the two currencies, then cached. Most
 * persistence Entity methods are empty bodies or return null, 0 or false.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.serialize.CreditUtilizationEventSerializer;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.model.dealing.DealingModel;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.model.dealing.views.CreditUpdateView;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityKey;
import com.galtaren.persistence.EntityObserver;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.spaces.serialize.CharacterSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.CorrelationId;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.util.GUIDFactory;
import com.galtaren.workflow.NamedWorkflowState;
import com.galtaren.workflow.WorkflowStateMap;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Jackson leaves null-valued properties out of its output, so unset object fields such as
 * errorCode or counterpartyCreditLimitRule produce no key at all.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@ClassSerializer(name = "creditue", serializeUsing = CreditUtilizationEventSerializer.class)
public class SpaceCreditUtilizationEventC extends DealingModel implements CreditUtilizationEvent {

	/**
	 * Transient and unannotated mirrors of tradeDateTime and settlementDateTime; setTradeDateTime
	 * and setSettlementDateTime rebuild them from the millisecond values.
	 */
	private transient IdcDate tradeDate = null;
	private transient IdcDate stlmtDate = null;
	/**
	 * Workflow state and calculator have no FieldSerializer annotation and are held only in
	 * memory, reachable just through their setters and getters.
	 */
	private transient CreditLimitWorkflowState clws = null;
	private transient CreditUtilizationCalculator cuc = null;
	/**
	 * Cache for getFxRateBasis; it is filled on first read from fxRateConvention or directly by
	 * setFxRateBasis.
	 */
	private transient FXRateBasis tmpFXRateBasis = null;


	/**
	 * Per-event amount; calculateUsedAmount returns it unchanged, while getAvailableUsedAmount
	 * uses limitAmount and totalUsedAmount instead.
	 */
	@FieldSerializer(shortName = "ua", serializeUsing = NumberSerializer.class, views = { CreditUpdateView.class })
	private double usedAmount = 0;
	@FieldSerializer(shortName = "ra", serializeUsing = NumberSerializer.class, views = { CreditUpdateView.class })
	private double reservedAmount = 0;
	@FieldSerializer(shortName = "tua", serializeUsing = NumberSerializer.class, views = { CreditUpdateView.class })
	private double totalUsedAmount;
	@FieldSerializer(shortName = "tra", serializeUsing = NumberSerializer.class, views = { CreditUpdateView.class })
	private double totalReservedAmount;
	@FieldSerializer(shortName = "ara", serializeUsing = NumberSerializer.class, views = { CreditUpdateView.class })
	private double availableReserveAmount;
	@FieldSerializer(shortName = "la", serializeUsing = NumberSerializer.class, views = { CreditUpdateView.class })
	private double limitAmount;
	@FieldSerializer(shortName = "tid", serializeUsing = StringSerializer.class, views = { CreditUpdateView.class })
	private String transactionId;
	
	@FieldSerializer(shortName = "opla", serializeUsing = NumberSerializer.class, views = { CreditUpdateView.class })
	private double originalPrincipalAmount;
	@FieldSerializer(shortName = "opa", serializeUsing = NumberSerializer.class, views = { CreditUpdateView.class })
	private double originalPriceAmount;
	
	@FieldSerializer(shortName = "curef", serializeUsing = NamedEntitySerializer.class, implementationClass=CreditUtilizationC.class, views = { CreditUpdateView.class })
	private CreditUtilization creditUtilization;
	/**
	 * Instrument kept only by name; getInstrument resolves it back through CurrencyFactory on each
	 * call.
	 */
	@FieldSerializer(shortName = "cp", serializeUsing = StringSerializer.class, views = { CreditUpdateView.class })
	private String currency;
	/**
	 * Stays null until a setter runs, and getBuySell unboxes it to char, so it must be set before
	 * it is read.
	 */
	@FieldSerializer(shortName = "bs", serializeUsing = CharacterSerializer.class, views = { CreditUpdateView.class })
	private Character buySell;
	@FieldSerializer(shortName = "tpo", serializeUsing = NamedEntitySerializer.class, implementationClass=OrganizationC.class, views = { CreditUpdateView.class })
	private Organization tradingPartyOrganization;
	@FieldSerializer(shortName = "td", serializeUsing = NumberSerializer.class, views = {CreditUpdateView.class})
	protected long tradeDateTime;
	@FieldSerializer(shortName = "sd", serializeUsing = NumberSerializer.class, views = {CreditUpdateView.class})
	protected long settlementDateTime;
	@FieldSerializer(shortName = "prn", serializeUsing = NumberSerializer.class, views = {CreditUpdateView.class})
	protected double principal;
	@FieldSerializer(shortName = "prnc", serializeUsing = NamedEntitySerializer.class, implementationClass=CurrencyC.class, views = { CreditUpdateView.class })
	protected Currency principalCurrency;
	@FieldSerializer(shortName = "pr", serializeUsing = NumberSerializer.class, views = {CreditUpdateView.class})
	protected double price;
	@FieldSerializer(shortName = "prc", serializeUsing = NamedEntitySerializer.class, implementationClass=CurrencyC.class, views = { CreditUpdateView.class })
	protected Currency priceCurrency;
	/**
	 * Marked as the correlation id; setGUID keeps it identical to the inherited _id.
	 */
	@FieldSerializer(shortName = "guid", serializeUsing = StringSerializer.class, views = { CreditUpdateView.class })
	@CorrelationId
	private String guid;
	@FieldSerializer(shortName = "tp", serializeUsing = NamedEntitySerializer.class, implementationClass = TradingPartyC.class, views = { CreditUpdateView.class })
	private TradingParty tradingParty;
	@FieldSerializer(shortName = "le", serializeUsing = NamedEntitySerializer.class, implementationClass = LegalEntityC.class, views = { CreditUpdateView.class })
	private LegalEntity legalEntity;
	/**
	 * Defaults to 'N' until setLastAction is called.
	 */
	@FieldSerializer(shortName = "lastA", serializeUsing = CharacterSerializer.class, views = { CreditUpdateView.class })
	private Character lastAction = new Character('N');
	@FieldSerializer(shortName = "mkts", serializeUsing = StringSerializer.class, views = { CreditUpdateView.class })
	private String marketSnapshot;
	@FieldSerializer(shortName = "poss", serializeUsing = StringSerializer.class, views = { CreditUpdateView.class })
	private String positionSnapshot;
	@FieldSerializer(shortName = "trdln", serializeUsing = StringSerializer.class, views = { CreditUpdateView.class })
	private String tradeLegName;
	@FieldSerializer(shortName = "trdRt", serializeUsing = NumberSerializer.class, views = {CreditUpdateView.class})
	protected double tradeRate;
	@FieldSerializer(shortName = "trdSrt", serializeUsing = NumberSerializer.class, views = {CreditUpdateView.class})
	protected double tradeSpotRate;
	@FieldSerializer(shortName = "trdFwdPts", serializeUsing = NumberSerializer.class, views = {CreditUpdateView.class})
	protected double tradeFwdPoints;
	@FieldSerializer(shortName = "fxRtCon", serializeUsing = NamedEntitySerializer.class, implementationClass=FXRateConventionC.class, views = { CreditUpdateView.class })
	private FXRateConvention fxRateConvention;
	@FieldSerializer(shortName = "bc", serializeUsing = NamedEntitySerializer.class, implementationClass=CurrencyC.class, views = { CreditUpdateView.class })
	private Currency baseCurrency;
	@FieldSerializer(shortName = "vc", serializeUsing = NamedEntitySerializer.class, implementationClass=CurrencyC.class, views = { CreditUpdateView.class })
	private Currency variableCurrency;
	@FieldSerializer(shortName = "ec", serializeUsing = StringSerializer.class, views = {CreditUpdateView.class})
	private String errorCode;
	@FieldSerializer(shortName = "cclr", serializeUsing = NamedEntitySerializer.class, implementationClass = CounterpartyCreditLimitRuleC.class, views = { CreditUpdateView.class })
	private CounterpartyCreditLimitRule counterpartyCreditLimitRule;

	/**
	 * Every new event gets a generated GUID, so isSameAs can compare two fresh events without a
	 * null check.
	 */
	public SpaceCreditUtilizationEventC(){
		setGUID(GUIDFactory.nextGUID());
	}

	@Override
	public CreditUtilization getCreditUtilization() {
		return creditUtilization;
	}

	@Override
	public void setCreditUtilization(CreditUtilization util) {
		this.creditUtilization = util;
	}

	@Override
	public void setLastAction(Character action) {
		lastAction = action;
	}

	/**
	 * Boxes the primitive so both overloads store the same Character field.
	 */
	@Override
	public void setLastAction(char action) {
		lastAction = new Character(action);
	}

	@Override
	public Character getLastAction() {
		return lastAction;
	}

	/**
	 * Ignores the business date and market data: the amount is whatever was stored via
	 * setUsedAmount, not recalculated.
	 */
	@Override
	public double calculateUsedAmount(IdcDate businessDate, MarketDataSet mds) {
		return getUsedAmount();
	}

	@Override
	public String getErrorCode() {
		return errorCode;
	}
	
	@Override
	public void setErrorCode(String code) {
		this.errorCode = code;
	}

	@Override
	public CreditLimitWorkflowState getCreditLimitWorkflowState() {
		return clws;
	}

	@Override
	public void setCreditLimitWorkflowState(CreditLimitWorkflowState creditLimitWorkflowState) {
		this.clws = creditLimitWorkflowState;
	}

	@Override
	public CounterpartyCreditLimitRule getCounterpartyCreditLimitRule() {
		return counterpartyCreditLimitRule;
	}

	@Override
	public void setCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cptyRule) {
		this.counterpartyCreditLimitRule = cptyRule;
	}

	/**
	 * Limit minus total used, not minus this event's usedAmount; with limitAmount 1,000,000 and
	 * totalUsedAmount 250,000 it returns 750,000, and it goes negative when the total exceeds the
	 * limit.
	 */
	@Override
	public double getAvailableUsedAmount() {
		return getLimitAmount() - getTotalUsedAmount();
	}

	@Override
	public CreditUtilizationCalculator getCreditUtilizationCalculator() {
		return cuc;
	}

	@Override
	public void setCreditUtilizationCalculator(CreditUtilizationCalculator calc) {
		this.cuc = calc;
	}

	@Override
	public String getPositionSnapshot() {
		return positionSnapshot;
	}

	@Override
	public void setPositionSnapshot(String snapshot) {
		positionSnapshot = snapshot;
	}

	@Override
	public String getMarketSnapshot() {
		return marketSnapshot;
	}

	@Override
	public void setMarketSnapshot(String snapshot) {
		marketSnapshot = snapshot;
	}

	/**
	 * A null date clears tradeDate but leaves tradeDateTime at its previous value, so the two
	 * forms can then disagree.
	 */
	@Override
	public void setTradeDate(IdcDate date) {
		tradeDate = date;
		if (date != null) {
			tradeDateTime = date.asJdkDate().getTime();
		}
	}

	@Override
	public IdcDate getTradeDate() {
		return tradeDate;
	}
	
	/**
	 * Sets the millisecond value and rebuilds tradeDate from it, so after this call both forms
	 * agree.
	 */
	public void setTradeDateTime(long time) {
		tradeDateTime = time;
		tradeDate = DateTimeFactory.newDate(new Date(tradeDateTime));
	}
	
	public long getTradeDateTime(){
		return tradeDateTime;
	}

	@Override
	public IdcDate getSettlementDate() {
		return stlmtDate;
	}

	/**
	 * Same rule as setTradeDate: null clears stlmtDate but keeps the last settlementDateTime.
	 */
	@Override
	public void setSettlementDate(IdcDate date) {
		stlmtDate = date;
		if (date != null) {
			settlementDateTime = date.asJdkDate().getTime();
		}
	}
	
	public long getSettlementDateTime(){
		return settlementDateTime;
	}
	
	/**
	 * The parameter shadows the field, so the date is built from the argument before the field is
	 * assigned.
	 */
	public void setSettlementDateTime(long settlementDateTime){
		stlmtDate = DateTimeFactory.newDate( new Date( settlementDateTime ));
		this.settlementDateTime = settlementDateTime;
	}

	@Override
	public Instrument getInstrument() {
		return CurrencyFactory.getCurrency(currency);
	}
	
	/**
	 * A null instrument leaves the stored currency name unchanged rather than clearing it.
	 */
	@Override
	public void setInstrument(Instrument instrument) {
		if (instrument != null) {
			currency = instrument.getName();
		}
	}
	
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String ccy) {
		currency = ccy;
	}

	@Override
	public void setTradingParty(TradingParty tradingParty) {
		this.tradingParty = tradingParty;
	}

	@Override
	public Organization getTradingPartyOrganization() {
		return tradingPartyOrganization;
	}

	@Override
	public void setTradingPartyOrganization(Organization tradingPartyOrg) {
		this.tradingPartyOrganization = tradingPartyOrg;
	}

	@Override
	public void setLegalEntity(LegalEntity legalEntity) {
		this.legalEntity = legalEntity;
	}

	@Override
	public LegalEntity getLegalEntity() {
		return legalEntity;
	}

	@Override
	public TradingParty getTradingParty() {
		return tradingParty;
	}

	/**
	 * Unboxes buySell; reading it before setBuySell throws NullPointerException.
	 */
	@Override
	public char getBuySell() {
		return buySell;
	}

	@Override
	public void setBuySell(char c) {
		buySell = c;
	}
	
	@Override
	public double getPrincipal() {
		return principal;
	}

	@Override
	public void setPrincipal(double principal) {
		this.principal = principal;
	}

	@Override
	public Currency getPrincipalCurrency() {
		return principalCurrency;
	}

	@Override
	public void setPrincipalCurrency(Currency ccy) {
		this.principalCurrency = ccy;
	}

	@Override
	public double getPrice() {
		return price;
	}

	@Override
	public Currency getPriceCurrency() {
		return priceCurrency;
	}

	@Override
	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public void setPriceCurrency(Currency ccy) {
		this.priceCurrency = ccy;
	}
	
	@Override
	public double getUsedAmount() {
		return usedAmount;
	}

	@Override
	public void setUsedAmount(double amount) {
		usedAmount = amount;
	}

	@Override
	public double getReservedAmount() {
		return reservedAmount;
	}

	@Override
	public void setReservedAmount(double amount) {
		reservedAmount = amount;
	}

	@Override
	public double getLimitAmount() {
		return limitAmount;
	}

	@Override
	public void setLimitAmount(double amount) {
		limitAmount = amount;
	}

	@Override
	public double getTotalUsedAmount() {
		return totalUsedAmount;
	}

	@Override
	public void setTotalUsedAmount(double amount) {
		totalUsedAmount = amount;
	}

	@Override
	public double getTotalReservedAmount() {
		return totalReservedAmount;
	}

	@Override
	public void setTotalReservedAmount(double amount) {
		totalReservedAmount = amount;
	}

	@Override
	public double getAvailableReserveAmount() {
		return availableReserveAmount;
	}

	@Override
	public void setAvailableReserveAmount(double amt) {
		availableReserveAmount = amt;
	}

	@Override
	public String getTransactionId() {
		return transactionId;
	}

	@Override
	public void setTransactionId(String txId) {
		transactionId = txId;
	}

	@Override
	public double getOriginalPrincipalAmount() {
		return originalPrincipalAmount;
	}

	@Override
	public void setOriginalPrincipalAmount(double amt) {
		originalPrincipalAmount = amt;
	}

	@Override
	public double getOriginalPriceAmount() {
		return originalPriceAmount;
	}

	@Override
	public void setOriginalPriceAmount(double amt) {
		originalPriceAmount = amt;
	}

	@Override
	public String getTradeLegName() {
		return tradeLegName;
	}
	
	@Override
	public void setTradeLegName(String trdLegName) {
		this.tradeLegName = trdLegName;
	}

	@Override
	public double getTradeRate() {
		return tradeRate;
	}

	@Override
	public void setTradeRate(double tradeRate) {
		this.tradeRate = tradeRate;
	}

	@Override
	public double getTradeSpotRate() {
		return tradeSpotRate;
	}

	@Override
	public void setTradeSpotRate(double tradeSpotRate) {
		this.tradeSpotRate = tradeSpotRate;
	}

	@Override
	public double getTradeFwdPoints() {
		return tradeFwdPoints;
	}

	@Override
	public void setTradeFwdPoints(double tradeFwdPoints) {
		this.tradeFwdPoints = tradeFwdPoints;
	}

	@Override
	public FXRateConvention getFxRateConvention() {
		return fxRateConvention;
	}

	@Override
	public void setFxRateConvention(FXRateConvention fxRateConvention) {
		this.fxRateConvention = fxRateConvention;
	}

	/**
	 * On a cache miss with a convention present, asks the convention for the basis of base and
	 * variable currency and stores it. Without a convention it returns null and caches nothing. A
	 * cached basis is not refreshed when the currencies or convention change later; calling
	 * setFxRateBasis(null) forces the next read to derive it again.
	 */
	@Override
	public FXRateBasis getFxRateBasis() {
		FXRateBasis rb = tmpFXRateBasis;
		if (rb == null && getFxRateConvention() != null) {
			tmpFXRateBasis = getFxRateConvention().getFXRateBasis(getBaseCurrency(), getVariableCurrency());
		}
		return rb != null ? rb : tmpFXRateBasis;
	}

	@Override
	public void setFxRateBasis(FXRateBasis fxRateBasis) {
		tmpFXRateBasis = fxRateBasis;
	}

	@Override
	public Currency getBaseCurrency() {
		return baseCurrency;
	}

	@Override
	public void setBaseCurrency(Currency baseCurrency) {
		this.baseCurrency = baseCurrency;
	}

	@Override
	public Currency getVariableCurrency() {
		return variableCurrency;
	}

	@Override
	public void setVariableCurrency(Currency variableCurrency) {
		this.variableCurrency = variableCurrency;
	}

	/**
	 * External ids, object ids, custom fields, owner, display key and workflow map below are not
	 * kept: setters do nothing and getters return null, 0 or false.
	 */
	@Override
	public void addExternalSystemId(ExternalSystemId aExternalSystemId) {}

	@Override
	public void addExternalSystemId(ExternalSystem system, String id) {}

	@Override
	public void clearExternalSystemIds() {}

	@Override
	public EntityKey getEntityKey() { return null; }

	@Override
	public ExternalSystemId getExternalSystemId(String aShortName) { return null; }

	@Override
	public Collection getExternalSystemIds() { return null; }

	/**
	 * Both object-id getters return 0; the GUID is the only identity this event carries.
	 */
	@Override
	public long getObjectID() { return 0; }

	@Override
	public long getObjectId() { return 0; }

	@Override
	public String getGUID() {
		return guid;
	}

	/**
	 * Bean-style accessor pair for the guid field; the setter routes through setGUID so the
	 * inherited _id is updated as well.
	 */
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		setGUID(guid);
	}

	/**
	 * Writes both guid and the inherited _id, keeping them equal whichever setter is used.
	 */
	@Override
	public void setGUID(String aGUID) {
		guid = aGUID;
		set_id(aGUID);
	}

	/**
	 * Does nothing, so the GUID assigned at construction or by setGUID stays.
	 */
	@Override
	public void resetGUID() { }

	@Override
	public String getEncryptedObjectID() {
		return null;
	}

	@Override
	public String getEncryptedObjectId() {
		return null;
	}

	/**
	 * Reads the inherited status; any value other than 'A' or 'P' makes both isActive and
	 * isPassive false.
	 */
	@Override
	public boolean isActive() {
		return getStatus() == 'A';
	}

	@Override
	public boolean isPassive() {
		return getStatus() == 'P';
	}

	/**
	 * Equality by GUID only and only between instances of this class; the other event's GUID must
	 * be non-null, or equals is called on null and throws.
	 */
	@Override
	public boolean isSameAs(Object anObject) {
		if (anObject != null && (anObject instanceof SpaceCreditUtilizationEventC)) {
			SpaceCreditUtilizationEventC obj = (SpaceCreditUtilizationEventC) anObject;
			if (obj.getGUID().equals(getGUID())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void removeExternalSystemId(ExternalSystemId aExternalSystemId) throws IllegalArgumentException { }

	/**
	 * Maps true to 'A' and false to 'P', the two values isActive and isPassive test.
	 */
	@Override
	public void setActive(boolean isActive) {
		setStatus(isActive ? 'A' : 'P');
	}

	@Override
	public void setExternalSystemIds(Collection someExternalSystemIds) { }

	@Override
	public void setExternalSystemId(String name, ExternalSystemId extSysId) { }

	@Override
	public ExternalSystemId newExternalSystemId() { return null; }

	@Override
	public void setObjectID(long id) { }

	@Override
	public void setObjectId(long id) { }

	@Override
	public IdcDateTime getStatusLastDateTimeModified() { return null; }

	@Override
	public Date getStatusLastDateModified() { return null; }

	@Override
	public Map getCustomFields() { return null; }

	@Override
	public CustomField newCustomField(String aKey, Object aValue) { return null; }

	@Override
	public void setCustomFields(Map aMap) throws IllegalArgumentException { }

	@Override
	public void putCustomField(String aKey, int aValue) throws UnsupportedOperationException { }

	@Override
	public void putCustomField(String aKey, long aValue) throws UnsupportedOperationException { }

	@Override
	public void putCustomField(String aKey, double aValue) throws UnsupportedOperationException { }

	@Override
	public void putCustomField(String aKey, boolean aValue) throws UnsupportedOperationException { }

	@Override
	public void putCustomField(String aKey, char aValue) throws UnsupportedOperationException { }

	@Override
	public void putCustomField(String aKey, Object aValue) throws IllegalArgumentException,
			UnsupportedOperationException { }

	@Override
	public CustomField getCustomField(String aKey) throws UnsupportedOperationException { return null; }

	@Override
	public Object getCustomFieldValue(String aKey) throws UnsupportedOperationException { return null; }

	@Override
	public boolean containsCustomFieldKey(String aKey) throws UnsupportedOperationException { return false; }

	@Override
	public Set customFieldKeySet() throws UnsupportedOperationException { return null; }

	@Override
	public Collection customFieldValues() throws UnsupportedOperationException { return null; }

	@Override
	public CustomField removeCustomField(String aKey) throws UnsupportedOperationException { return null; }

	@Override
	public void clearCustomFields() throws UnsupportedOperationException { }

	@Override
	public void setOwner(Entity entity) { }

	@Override
	public boolean isOwnedBy(Entity e) { return false; }

	@Override
	public Entity getOwner() { return null; }

	@Override
	public String getDisplayKey() { return null; }

	@Override
	public void setDisplayKey(String aKey) { }
	
	@Override
	public WorkflowStateMap getWorkflowStateMap() { return null; }

	@Override
	public void setWorkflowStateMap(WorkflowStateMap stateMap) { }

	@Override
	public void setWorkflowState(String key, NamedWorkflowState state) { }

	@Override
	public NamedWorkflowState getWorkflowState(String key) { return null; }

	/**
	 * The event acts as its own registered object.
	 */
	@Override
	public Entity getRegisteredObject() { return this; }

	@Override
	public long getVersion() { return 0; }

	/**
	 * Wraps the inherited created time in milliseconds; getCreatedDate below builds the Date from
	 * the same value.
	 */
	@Override
	public IdcDateTime getCreatedDateTime() {
		return DateTimeFactory.newDateTime(getCreatedDate());
	}

	@Override
	public Timestamp getCreatedTimestamp() {
		return new Timestamp(getCreatedTime());
	}

	/**
	 * A null timestamp is ignored and the created time keeps its previous value.
	 */
	@Override
	public void setCreatedTimestamp(Timestamp createdTs) {
		if (createdTs != null) {
			setCreatedTime(createdTs.getTime());
		}
	}

	@Override
	public Date getCreatedDate() {
		return new Date(getCreatedTime());
	}

	/**
	 * Derived from the inherited modified time; setModifiedDate below ignores its argument, so it
	 * does not change the value read here.
	 */
	@Override
	public IdcDateTime getModifiedDateTime() {
		return DateTimeFactory.newDateTime(getModifiedDate());
	}

	@Override
	public Date getModifiedDate() {
		return new Date(getModifiedTime());
	}

	@Override
	public User getLastModifiedBy() { return null; }

	@Override
	public void setLastModifiedBy(User user) { }

	@Override
	public void setModifiedDate(Date modifiedDate) { }

	/**
	 * No-op, as are the observer, property and sticky property methods that follow.
	 */
	@Override
	public void update() { }

	@Override
	public Calculator getCalculator(String name) { return null; }

	@Override
	public void addUpdateObserver(EntityObserver anObserver) { }

	@Override
	public EntityFacade getFacade(String name) { return null; }

	@Override
	public Object getService(String name) { return null; }

	@Override
	public String getReferenceId() { return null; }

	@Override
	public String getEventTimeCategoryName() { return null; }

	@Override
	public void resetFacadeTransients() { }

	@Override
	public Object getProperty(String name) { return null; }

	@Override
	public void setProperty(String name, Object val) { }

	@Override
	public void removeProperty(String name) { }

	@Override
	public void resetTransientProperties() { }

	@Override
	public Object getStickyProperty(String name) { return null; }

	@Override
	public void setStickyProperty(String name, Object val) { }

	@Override
	public void removeStickyProperty(String name) { }

	@Override
	public void resetStickyProperties() { }

	/**
	 * Nothing is rebuilt here; the FX basis cache refills itself on the next getFxRateBasis call.
	 */
	@Override
	public void initTransients() { }
}
