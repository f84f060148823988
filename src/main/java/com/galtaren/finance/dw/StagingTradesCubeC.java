/*
 * Holds one staged trade record as a persistent entity. Scalar trade data (IDs, rates, amounts,
 * dates, workflow state) sits in plain fields. Related organizations, legal entities, users and
 * the originating counterparty each sit in their own EclipseLink ValueHolder. Callers fill a
 * record through the setters and read it back through the StagingTradesCube getters, with the
 * holder-backed getters unwrapping and casting whatever was stored. No setter validates, copies or
 * converts its argument, and no field is derived from or kept in step with another, so each value
 * reads back exactly as it was last set.
 */
package com.galtaren.finance.dw;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.sql.Timestamp;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class StagingTradesCubeC extends EntityC implements StagingTradesCube {

	/**
	 * Each relationship gets its own final holder, created with the instance, so a getter on a
	 * fresh object finds an empty holder rather than a null field. Setters change only the
	 * holder's contents, never the holder itself.
	 */
	private final ValueHolderInterface organization = new ValueHolder();
	private final ValueHolderInterface cptyOrganization = new ValueHolder();
	private final ValueHolderInterface tradingLegalEntity = new ValueHolder();
	private final ValueHolderInterface cptyLegalEntity = new ValueHolder();
	private final ValueHolderInterface tradingUser = new ValueHolder();
	private final ValueHolderInterface cptyUser = new ValueHolder();
	private final ValueHolderInterface primeBrokerCpty = new ValueHolder();
	private final ValueHolderInterface primeBroker = new ValueHolder();
	/**
	 * The currency pair is held directly rather than through a ValueHolder, unlike the
	 * organization, legal entity, user and counterparty references around it.
	 */
	private FXRateBasis currencyPair;
	private final ValueHolderInterface orgUser = new ValueHolder();
	private long tradeType;
	private Timestamp tradeDate;
	private String stream;
	private String virtualServer;
	private boolean isTaker;
	/**
	 * Dealt and settled currencies are plain references; nothing here checks that they match the
	 * currency pair.
	 */
	private Currency dealtCurrency;
	private Currency settledCurrency;
	/**
	 * This flag and buyingCurrency1 further down are two independent fields with separate
	 * accessors. Setting one leaves the other unchanged, so the side a caller uses must match the
	 * side that reads it.
	 */
	private boolean isBuyingCcy1;
	private int workflowCode;
	private long lastWorkflowStateId;
	private long workflowStateId;
	private String transactionId;
	private String orderId;
	private String originatingTradeId;
	private String takerRefId;
	private String makerRefId;
	private String rejectReason;
	/**
	 * Stored as a Timestamp but exposed as an IdcDateTime; see getExecutionTime.
	 */
	private Timestamp executionTime;
	private double spotRate;
	private double rate;
	private double coverSpotRate;
	private double coverRate;
	private int priceType;
	/**
	 * Kept as a single opaque String; this class neither parses nor checks its format.
	 */
	private String spreads;
	private final ValueHolderInterface originatingUser = new ValueHolder();
	private final ValueHolderInterface originatingCpty = new ValueHolder();
	private final ValueHolderInterface originatingOrg = new ValueHolder();
	private String originatingOrderId;
	private final ValueHolderInterface coveredOrg = new ValueHolder();
	private final ValueHolderInterface salesDealerUser = new ValueHolder();
	private final ValueHolderInterface salesDealerLE = new ValueHolder();
	private Tenor tenor;
	private double acceptedProviderPrice;
	private Timestamp fixingDate;
	private Timestamp valueDate;
	private String fixingTenor;
	private String clientTag;
	private String marketSnapshot;
	private boolean buyingCurrency1;
	private String netTradeId;
	private String channel;
	/**
	 * Amounts are plain doubles with no rounding or currency scaling applied on the way in or out.
	 */
	private double dealtAmount;
	private double settledAmount;
	private boolean dealtBase;

	@Override
	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	@Override
	public long getTradeType() {
		return tradeType;
	}

	public void setTradeType(long tradeType) {
		this.tradeType = tradeType;
	}

	@Override
	public Timestamp getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(Timestamp tradeDate) {
		this.tradeDate = tradeDate;
	}

	@Override
	public String getVirtualServer() {
		return virtualServer;
	}

	public void setVirtualServer(String virtualServer) {
		this.virtualServer = virtualServer;
	}

	@Override
	public boolean isTaker() {
		// The field shares its name with this method, which is why the setter assigns it without a
		// this qualifier.
		return isTaker;
	}

	public void setTaker(boolean taker) {
		isTaker = taker;
	}

	@Override
	public Currency getDealtCurrency() {
		return dealtCurrency;
	}

	public void setDealtCurrency(Currency dealtCurrency) {
		this.dealtCurrency = dealtCurrency;
	}

	@Override
	public Currency getSettledCurrency() {
		return settledCurrency;
	}

	public void setSettledCurrency(Currency settledCurrency) {
		this.settledCurrency = settledCurrency;
	}

	public boolean isBuyingCcy1() {
		return isBuyingCcy1;
	}

	public void setBuyingCcy1(boolean buyingCcy1) {
		isBuyingCcy1 = buyingCcy1;
	}

	@Override
	public int getWorkflowCode() {
		return workflowCode;
	}

	public void setWorkflowCode(int workflowCode) {
		this.workflowCode = workflowCode;
	}

	@Override
	public long getLastWorkflowStateId() {
		return lastWorkflowStateId;
	}

	public void setLastWorkflowStateId(long lastWorkflowStateId) {
		this.lastWorkflowStateId = lastWorkflowStateId;
	}

	@Override
	public long getWorkflowStateId() {
		return workflowStateId;
	}

	public void setWorkflowStateId(long workflowStateId) {
		this.workflowStateId = workflowStateId;
	}

	@Override
	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	@Override
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public String getOriginatingTradeId() {
		return originatingTradeId;
	}

	public void setOriginatingTradeId(String originatingTradeId) {
		this.originatingTradeId = originatingTradeId;
	}

	@Override
	public String getTakerRefId() {
		return takerRefId;
	}

	public void setTakerRefId(String takerRefId) {
		this.takerRefId = takerRefId;
	}

	@Override
	public String getMakerRefId() {
		return makerRefId;
	}

	public void setMakerRefId(String makerRefId) {
		this.makerRefId = makerRefId;
	}

	@Override
	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	@Override
	public IdcDateTime getExecutionTime() {
		// Builds the interface's date type from the stored Timestamp through DateTimeFactory on
		// every call. A null timestamp short-circuits to null, so the factory is never handed
		// null.
		return executionTime != null ? DateTimeFactory.newDateTime(executionTime) : null;
	}

	/**
	 * Stores the caller's Timestamp reference as given. Because Timestamp is mutable, later
	 * changes to that object show up in getExecutionTime.
	 */
	public void setExecutionTime(Timestamp executionTime) {
		this.executionTime = executionTime;
	}

	@Override
	public double getSpotRate() {
		return spotRate;
	}

	public void setSpotRate(double spotRate) {
		this.spotRate = spotRate;
	}

	@Override
	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	@Override
	public double getCoverSpotRate() {
		return coverSpotRate;
	}

	public void setCoverSpotRate(double coverSpotRate) {
		this.coverSpotRate = coverSpotRate;
	}

	@Override
	public double getCoverRate() {
		return coverRate;
	}

	public void setCoverRate(double coverRate) {
		this.coverRate = coverRate;
	}

	@Override
	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	@Override
	public String getSpreads() {
		return spreads;
	}

	public void setSpreads(String spreads) {
		this.spreads = spreads;
	}

	@Override
	public String getOriginatingOrderId() {
		return originatingOrderId;
	}

	public void setOriginatingOrderId(String originatingOrderId) {
		this.originatingOrderId = originatingOrderId;
	}

	@Override
	public Tenor getTenor() {
		return tenor;
	}

	public void setTenor(Tenor tenor) {
		this.tenor = tenor;
	}

	@Override
	public double getAcceptedProviderPrice() {
		return acceptedProviderPrice;
	}

	public void setAcceptedProviderPrice(double acceptedProviderPrice) {
		this.acceptedProviderPrice = acceptedProviderPrice;
	}

	@Override
	public Timestamp getFixingDate() {
		// Returns the stored Timestamp itself, unlike getExecutionTime, so a caller that mutates
		// it changes this record too.
		return fixingDate;
	}

	public void setFixingDate(Timestamp fixingDate) {
		this.fixingDate = fixingDate;
	}

	@Override
	public Timestamp getValueDate() {
		return valueDate;
	}

	public void setValueDate(Timestamp valueDate) {
		this.valueDate = valueDate;
	}

	@Override
	public String getFixingTenor() {
		return fixingTenor;
	}

	public void setFixingTenor(String fixingTenor) {
		this.fixingTenor = fixingTenor;
	}

	@Override
	public String getClientTag() {
		return clientTag;
	}

	public void setClientTag(String clientTag) {
		this.clientTag = clientTag;
	}

	@Override
	public String getMarketSnapshot() {
		return marketSnapshot;
	}

	@Override
	public String getNetTradeId() {
		return netTradeId;
	}

	public void setNetTradeId(String netTradeId) {
		this.netTradeId = netTradeId;
	}

	public void setMarketSnapshot(String marketSnapshot) {
		this.marketSnapshot = marketSnapshot;
	}

	@Override
	public Organization getOrganization()
	{
		// Reads the holder twice: once for the null test and once for the cast. An empty holder
		// yields null; a holder holding anything other than an Organization throws
		// ClassCastException at the cast. Every holder-backed getter below follows the same
		// pattern with its own target type.
		return organization.getValue() != null ? (Organization)organization.getValue() : null;
	}

	@Override
	public Organization getCptyOrganization()
	{
		return cptyOrganization.getValue() != null ? (Organization)cptyOrganization.getValue() : null;
	}

	@Override
	public LegalEntity getTradingLegalEntity()
	{
		return tradingLegalEntity.getValue() != null ? (LegalEntity)tradingLegalEntity.getValue() : null;
	}

	@Override
	public LegalEntity getCptyLegalEntity()
	{
		return cptyLegalEntity.getValue() != null ? (LegalEntity)cptyLegalEntity.getValue() : null;
	}

	@Override
	public User getTradingUser()
	{
		return tradingUser.getValue() != null ? (User)tradingUser.getValue() : null;
	}

	@Override
	public User getCptyUser()
	{
		return cptyUser.getValue() != null ? (User)cptyUser.getValue() : null;
	}

	@Override
	public User getOrgUser() {
		return orgUser.getValue() != null ? (User)orgUser.getValue() : null;
	}

	public void setOrgUser(User user) {
		// Replaces whatever the holder contained. Passing null empties it, after which getOrgUser
		// returns null.
		this.orgUser.setValue(user);;
	}

	@Override
	public Organization getPrimeBroker() {
		return primeBroker.getValue() != null ? (Organization)primeBroker.getValue() : null;
	}

	@Override
	public Organization getPrimeBrokerCpty() {
		return primeBrokerCpty.getValue() != null ? (Organization)primeBrokerCpty.getValue() : null;
	}

	@Override
	public FXRateBasis getCurrencyPair()
	{
		return currencyPair;
	}

	public void setCurrencyPair(FXRateBasis currencyPair) {
		this.currencyPair = currencyPair;
	}

	@Override
	public String getStream()
	{
		return stream;
	}

	/**
	 * Interface-facing buy-side flag; it reads buyingCurrency1, which only setBuyingCurrency1
	 * writes, not setBuyingCcy1.
	 */
	@Override
	public boolean isBuyingCurrency1() {
		return buyingCurrency1;
	}

	@Override
	public User getOrigniatingUser() {
		// The method name is used as declared by StagingTradesCube; it reads the originatingUser
		// holder that setOriginatingUser writes.
		return originatingUser.getValue() != null ? (User)originatingUser.getValue() : null;
	}

	@Override
	public Counterparty getOriginatingCounterparty() {
		// This is the only holder that is cast to Counterparty; setOriginatingCpty fills it.
		return originatingCpty.getValue() != null ? (Counterparty)originatingCpty.getValue() : null;
	}

	@Override
	public Organization getOriginzationOrg() {
		// Reads the originatingOrg holder, which setOriginatingOrg writes.
		return originatingOrg.getValue() != null ? (Organization)originatingOrg.getValue() : null;
	}

	@Override
	public Organization getCoveredOrg() {
		return coveredOrg.getValue() != null ? (Organization)coveredOrg.getValue() : null;
	}

	@Override
	public User getSalesDealerUser() {
		return salesDealerUser.getValue() != null ? (User)salesDealerUser.getValue() : null;
	}

	@Override
	public LegalEntity getSalesDealerLE() {
		return salesDealerLE.getValue() != null ? (LegalEntity)salesDealerLE.getValue() : null;
	}



	public void setStream(String stream)
	{
		this.stream = stream;
	}

	public void setBuyingCurrency1(boolean buyingCurrency1) {
		this.buyingCurrency1 = buyingCurrency1;
	}

	/**
	 * Each relationship setter stores its argument in the matching holder without a null or type
	 * check. A null argument therefore clears the relation, and the matching getter then returns
	 * null.
	 */
	public void setOrganization(Organization organization)
	{
		this.organization.setValue(organization);
	}

	public void setCptyOrganization(Organization cptyO)
	{
		this.cptyOrganization.setValue(cptyO);
	}

	public void setTradingLegalEntity(LegalEntity tradingLE)
	{
		this.tradingLegalEntity.setValue(tradingLE);

	}
	public void setCptyLegalEntity(LegalEntity cptyLE)
	{
		this.cptyLegalEntity.setValue(cptyLE);

	}

	public void setTradingUser(User tUser)
	{
		this.tradingUser.setValue(tUser);
	}

	public void setCptyUser(User cptyuser)
	{
		this.cptyUser.setValue(cptyuser);
	}

	public void setPrimeBroker(Organization primeBrokerOrg)
	{
		this.primeBroker.setValue(primeBrokerOrg);
	}

	public void setPrimeBrokerCpty(Organization primeBrkrCpty) {
		this.primeBrokerCpty.setValue(primeBrkrCpty);
	}

	public void setOriginatingUser(User origUser) {
		this.originatingUser.setValue(origUser);
	}

	/**
	 * The parameter type Counterparty matches the cast in getOriginatingCounterparty, so values
	 * stored here read back without a ClassCastException.
	 */
	public void setOriginatingCpty(Counterparty origCpty) {
		this.originatingCpty.setValue(origCpty);
	}

	public void setOriginatingOrg(Organization origOrg) {
		this.originatingOrg.setValue(origOrg);
	}

	public void setCoveredOrg(Organization cvrdOrg) {
		this.coveredOrg.setValue(cvrdOrg);;;
	}

	public void setSalesDealerUser(User salesDealer) {
		this.salesDealerUser.setValue(salesDealer);;
	}

	public void setSalesDealerLE(LegalEntity slsDealerLE) {
		this.salesDealerLE.setValue(slsDealerLE);
	}

	@Override
	public double getDealtAmount() {
		return dealtAmount;
	}

	/**
	 * Stored as given; nothing here ties the dealt amount to the settled amount, to the rates or
	 * to the dealt currency.
	 */
	public void setDealtAmount(double dealtAmount) {
		this.dealtAmount = dealtAmount;
	}

	@Override
	public double getSettledAmount() {
		return settledAmount;
	}

	/**
	 * Independent of dealtAmount, so a caller that changes one amount must set the other itself if
	 * the two are meant to agree.
	 */
	public void setSettledAmount(double settledAmount) {
		this.settledAmount = settledAmount;
	}

	@Override
	public boolean isDealtBase() {
		return dealtBase;
	}

	/**
	 * Set directly by the caller rather than worked out from dealtCurrency and currencyPair, so it
	 * can disagree with them if they are set inconsistently.
	 */
	public void setDealtBase(boolean dealtBase) {
		this.dealtBase = dealtBase;
	}

}
