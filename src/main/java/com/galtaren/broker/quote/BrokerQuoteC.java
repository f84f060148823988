/*
 * Presents an existing Quote through the BrokerQuote interface by forwarding almost every call to
 * the Quote passed to the constructor. The wrapper keeps almost no state of its own, so reads and
 * writes through it act directly on the wrapped quote and are seen by anyone else holding that
 * quote. The only value cached here is the version number, read once at construction;
 * getVersionNumber returns that snapshot, while getVersion and every other getter read the quote
 * at call time. A caller can reach the underlying object through getISQuote, and quotes linked
 * from this one (next, previous, original) come back unwrapped.
 */
package com.galtaren.broker.quote;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteAttributes;
import com.galtaren.finance.dealing.QuoteClassification;
import com.galtaren.finance.dealing.QuotePortfolio;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.lp.quote.RateEventTimes;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityKey;
import com.galtaren.persistence.EntityObserver;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;
import com.galtaren.scheduler.Expiration;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Contact;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workflow.NamedWorkflowState;
import com.galtaren.workflow.WorkflowStateMap;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Neither equals nor hashCode is overridden, so two BrokerQuoteC instances that wrap the same
 * Quote are still unequal under Object identity; isSameAs is the comparison that reaches the
 * quote.
 */
public class BrokerQuoteC implements BrokerQuote {
	/**
	 * Assigned only in the constructor and never replaced, so every forwarding method for the life
	 * of this wrapper acts on one quote.
	 */
	private Quote quote;
	/**
	 * Copied from the quote once, at construction, and never refreshed; it can drift from the
	 * quote's own version number after construction.
	 */
	private long versionNumber;

	/**
	 * The quote is stored by reference, not copied, and its getVersionNumber is called at once, so
	 * passing null fails here with a NullPointerException rather than on a later call.
	 */
	public BrokerQuoteC(Quote quote) {
		this.quote = quote;
		this.versionNumber = quote.getVersionNumber();
	}

	public Contact getContact() {
		return quote.getContact();
	}

	public Organization getOrganization() {
		return quote.getOrganization();
	}

	public Expiration getExpiration() {
		return quote.getExpiration();
	}

	public String getNotes() {
		return quote.getNotes();
	}

	public User getUser() {
		return quote.getUser();
	}

	/**
	 * Returns an untyped Collection, so the element type is set entirely by the wrapped quote;
	 * getQuotePricesArray gives the same data as an array, and whether either is a copy depends on
	 * the quote.
	 */
	public Collection getQuotePrices() {
		return quote.getQuotePrices();
	}

	public DealingPrice[] getQuotePricesArray() {
		return quote.getQuotePricesArray();
	}

	public Request getRequest() {
		return quote.getRequest();
	}

	public Request getOwningRequest() {
		return quote.getOwningRequest();
	}

	public String getExternalQuoteId() {
		return quote.getExternalQuoteId();
	}

	public void setContact(Contact contact) {
		quote.setContact(contact);
	}

	public void setOrganization(Organization organization) {
		quote.setOrganization(organization);
	}

	public void setExpiration(Expiration expiration) {
		quote.setExpiration(expiration);
	}

	public void setNotes(String notes) {
		quote.setNotes(notes);
	}

	public void setUser(User user) {
		quote.setUser(user);
	}

	public void setQuotePrices(Collection quotePrices) {
		quote.setQuotePrices(quotePrices);
	}

	public void setRequest(Request request) {
		quote.setRequest(request);
	}

	public void setOwningRequest(Request request) {
		quote.setOwningRequest(request);
	}

	public void setExternalQuoteId(String anExternalQuoteId) {
		quote.setExternalQuoteId(anExternalQuoteId);
	}

	/**
	 * The IdcDateTime and Date forms of the sent time have separate setters, and this wrapper
	 * forwards each one alone without keeping the two in step; any syncing is left to the quote.
	 */
	public void setSentDateTime(IdcDateTime sentDateTime) {
		quote.setSentDateTime(sentDateTime);
	}

	public void setSentDate(Date sentDate) {
		quote.setSentDate(sentDate);
	}

	public void setSentCount(int numberSent) {
		quote.setSentCount(numberSent);
	}

	public int getSentCount() {
		return quote.getSentCount();
	}

	public IdcDateTime getSentDateTime() {
		return quote.getSentDateTime();
	}

	public Date getSentDate() {
		return quote.getSentDate();
	}

	public IdcDateTime getAcceptedDateTime() {
		return quote.getAcceptedDateTime();
	}

	public Date getAcceptedDate() {
		return quote.getAcceptedDate();
	}

	/**
	 * The accepted time follows the same split as the sent time, with Date and IdcDateTime
	 * forwarded independently.
	 */
	public void setAcceptedDate(Date acceptedDate) {
		quote.setAcceptedDate(acceptedDate);
	}

	public void setAcceptedDateTime(IdcDateTime acceptedDateTime) {
		quote.setAcceptedDateTime(acceptedDateTime);
	}

	public String getExternalRequestId() {
		return quote.getExternalRequestId();
	}

	public void setExternalRequestId(String externalRequestId) {
		quote.setExternalRequestId(externalRequestId);
	}

	public String getExternalTradeId() {
		return quote.getExternalTradeId();
	}

	public void setExternalTradeId(String externalTradeId) {
		quote.setExternalTradeId(externalTradeId);
	}

	public Counterparty getLegalEntity() {
		return quote.getLegalEntity();
	}

	public void setLegalEntity(Counterparty legalEntity) {
		quote.setLegalEntity(legalEntity);
	}

	/**
	 * Linked quotes are returned and accepted as plain Quote, not BrokerQuote, so moving along the
	 * next/previous/original chain leaves this wrapper; wrap the result in a new BrokerQuoteC to
	 * get the broker view again.
	 */
	public Quote getNextQuote() {
		return quote.getNextQuote();
	}

	public void setNextQuote(Quote nextQuote) {
		quote.setNextQuote(nextQuote);
	}

	public Quote getOriginalQuote() {
		return quote.getOriginalQuote();
	}

	public void setOriginalQuote(Quote originalQuote) {
		quote.setOriginalQuote(originalQuote);
	}

	public Quote getPreviousQuote() {
		return quote.getPreviousQuote();
	}

	public void setPreviousQuote(Quote previousQuote) {
		quote.setPreviousQuote(previousQuote);
	}

	/**
	 * Returns the snapshot taken in the constructor rather than asking the quote, so it is
	 * unaffected by setVersionNumber or by changes made to the quote elsewhere.
	 */
	public long getVersionNumber() {
		return this.versionNumber;
	}

	/**
	 * Writes only to the wrapped quote and leaves the cached field alone; for example, if the
	 * wrapper was built at version 3 and this is called with 4, getVersionNumber still returns 3
	 * while getISQuote().getVersionNumber() reflects the quote.
	 */
	public void setVersionNumber(long versionNumber) {
		quote.setVersionNumber(versionNumber);
	}

	public Collection getHistoricalQuotes() {
		return quote.getHistoricalQuotes();
	}

	public Collection getAllQuotes() {
		return quote.getAllQuotes();
	}

	public DealingPrice getQuotePrice(String name) {
		return quote.getQuotePrice(name);
	}

	public void setQuotePrice(String name, DealingPrice dp) {
		quote.setQuotePrice(name, dp);
	}

	public Collection getForwardRequests() {
		return quote.getForwardRequests();
	}

	public void setForwardRequests(Collection requests) {
		quote.setForwardRequests(requests);
	}

	public QuoteClassification getQuoteClassification() {
		return quote.getQuoteClassification();
	}

	public void setQuoteClassification(QuoteClassification quoteClassification) {
		quote.setQuoteClassification(quoteClassification);
	}

	public void calculatePrice(PricingDataMap pdm) {
		quote.calculatePrice(pdm);
	}

	public void incrementSentCount() {
		quote.incrementSentCount();
	}

	/**
	 * The int returned is whatever the quote returns; the wrapper adds no locking around the read
	 * and write.
	 */
	public int getAndSetSentCount(int sentCount) {
		return quote.getAndSetSentCount(sentCount);
	}

	public QuotePortfolio getQuotePortfolio() {
		return quote.getQuotePortfolio();
	}

	public void setQuotePortfolio(QuotePortfolio newQuotePortfolio) {
		quote.setQuotePortfolio(newQuotePortfolio);
	}

	public Collection getQuoteFolders() {
		return quote.getQuoteFolders();
	}

	public Collection getActiveForwardRequests() {
		return quote.getActiveForwardRequests();
	}

	public void addForwardRequest(Request request) {
		quote.addForwardRequest(request);
	}

	public String getTransactionID() {
		return quote.getTransactionID();
	}

	public void setTransactionID(String anId) {
		quote.setTransactionID(anId);
	}

	public int getPriceVersion() {
		return quote.getPriceVersion();
	}

	public void setPriceVersion(int ver) {
		quote.setPriceVersion(ver);
	}

	public int getPriceType() {
		return quote.getPriceType();
	}

	public void setPriceType(int type) {
		quote.setPriceType(type);
	}

	public String getStream() {
		return quote.getStream();
	}

	public void setStream(String stream) {
		quote.setStream(stream);
	}

	public String getPoolKey() {
		return quote.getPoolKey();
	}

	public void setPoolKey(String key) {
		quote.setPoolKey(key);
	}

	public long getSequenceNumber() {
		return quote.getSequenceNumber();
	}

	public void setSequenceNumber(long num) {
		quote.setSequenceNumber(num);
	}

	public String getRateId() {
		return quote.getRateId();
	}

	public void setRateId(String rateId) {
		quote.setRateId(rateId);
	}

	public CurrencyPair getCurrencyPair() {
		return quote.getCurrencyPair();
	}

	public void setCurrencyPair(CurrencyPair ccyPair) {
		quote.setCurrencyPair(ccyPair);
	}

	/**
	 * The index is passed straight through, so bounds checking and the behaviour for an index past
	 * the last tier are decided by the quote.
	 */
	public DealingPrice getBidQuotePriceAtIndex(int index) {
		return quote.getBidQuotePriceAtIndex(index);
	}

	public DealingPrice getOfferQuotePriceAtIndex(int index) {
		return quote.getOfferQuotePriceAtIndex(index);
	}

	public DealingPrice[] getBidQuotePrices() {
		return quote.getBidQuotePrices();
	}

	public DealingPrice[] getOfferQuotePrices() {
		return quote.getOfferQuotePrices();
	}

	public Double getMinimumSize() {
		return quote.getMinimumSize();
	}

	public void setMinimumSize(Double size) {
		quote.setMinimumSize(size);
	}

	public Double getRegularSize() {
		return quote.getRegularSize();
	}

	public void setRegularSize(Double size) {
		quote.setRegularSize(size);
	}

	public int getSequenceId() {
		return quote.getSequenceId();
	}

	public void setSequenceId(int id) {
		quote.setSequenceId(id);
	}

	public QuoteAttributes getQuoteAttributes() {
		return quote.getQuoteAttributes();
	}

	public EntityFacade getBrokerQuoteFacade() {
		return quote.getBrokerQuoteFacade();
	}

	public void setBrokerQuoteFacade(EntityFacade ef) {
		quote.setBrokerQuoteFacade(ef);
	}

	/**
	 * Tier, name, ids, rates, amount and active flag go to the quote in the order received;
	 * because rate, spotRate, fwdPoints, amount and baseRate are all double, swapped arguments
	 * compile without error.
	 */
	public DealingPrice addBidDealingPrice(int tier, String dpName, String guid, String providerId, double rate, double spotRate,
			double fwdPoints, double amount, double baseRate, boolean isActive) {
		return quote.addBidDealingPrice(tier, dpName, guid, providerId, rate, spotRate, fwdPoints, amount, baseRate, isActive);
	}

	/**
	 * This overload adds givebackRate and isAllowGivebackInMatch between spotRate and fwdPoints,
	 * making twelve parameters; Java picks it only when all twelve arguments are given, and the
	 * ten-argument form otherwise.
	 */
	public DealingPrice addBidDealingPrice(int tier, String dpName, String guid, String providerId, double rate, double spotRate,
			double givebackRate, boolean isAllowGivebackInMatch, double fwdPoints, double amount, double baseRate, boolean isActive) {
		return quote.addBidDealingPrice(tier, dpName, guid, providerId, rate, spotRate, givebackRate, isAllowGivebackInMatch, fwdPoints, amount,
				baseRate, isActive);
	}

	/**
	 * The offer side mirrors the bid side: the same ten parameters in the same order, forwarded
	 * unchanged.
	 */
	public DealingPrice addOfferDealingPrice(int tier, String dpName, String guid, String providerId, double rate, double spotRate,
			double fwdPoints, double amount, double baseRate, boolean isActive) {
		return quote.addOfferDealingPrice(tier, dpName, guid, providerId, rate, spotRate, fwdPoints, amount, baseRate, isActive);
	}

	/**
	 * The twelve-parameter offer form, with the giveback pair in the same place as the bid form.
	 */
	public DealingPrice addOfferDealingPrice(int tier, String dpName, String guid, String providerId, double rate, double spotRate,
			double givebackRate, boolean isAllowGivebackInMatch, double fwdPoints, double amount, double baseRate, boolean isActive) {
		return quote.addOfferDealingPrice(tier, dpName, guid, providerId, rate, spotRate, givebackRate, isAllowGivebackInMatch, fwdPoints, amount,
				baseRate, isActive);
	}

	public IdcDate getValueDate() {
		return quote.getValueDate();
	}

	public Tenor getTenor() {
		return quote.getTenor();
	}

	/**
	 * The count returned comes from the quote; the wrapper keeps no count of its own, so other
	 * wrappers of the same quote share it.
	 */
	public int incReference() {
		return quote.incReference();
	}

	public int decReference() {
		return quote.decReference();
	}

	public Organization getCustomerOrganization() {
		return quote.getCustomerOrganization();
	}

	public Organization getAdaptorOrganization() {
		return quote.getAdaptorOrganization();
	}

	public FXRateBasis getFXRateBasis() {
		return quote.getFXRateBasis();
	}

	public RateEventTimes getEventTimes() {
		return quote.getEventTimes();
	}

	/**
	 * Encoded rate data is keyed by an int type and stored in the quote; the wrapper caches
	 * nothing, so a value set here is visible through any other holder of the quote.
	 */
	public Object getRateEncodedData(int type) {
		return quote.getRateEncodedData(type);
	}

	public void setRateEncoded(int type, Object data) {
		quote.setRateEncoded(type, data);
	}

	public List<FXLegDealingPrice> getBids() {
		return quote.getBids();
	}

	public List<FXLegDealingPrice> getOffers() {
		return quote.getOffers();
	}

	public String getCacheKey() {
		return quote.getCacheKey();
	}

	public void setCacheKey(String cacheKey) {
		quote.setCacheKey(cacheKey);
	}

	public boolean isUsed() {
		return quote.isUsed();
	}

	public void setUsed(boolean used) {
		quote.setUsed(used);
	}

	/**
	 * As with the sent count, any atomicity of this read and write belongs to the quote; no
	 * synchronization is added here.
	 */
	public boolean getAndSetUsed(boolean used) {
		return quote.getAndSetUsed(used);
	}

	/**
	 * The two overloads take either a ready ExternalSystemId or a system plus id string; both go
	 * to the matching method on the quote.
	 */
	public void addExternalSystemId(ExternalSystemId aExternalSystemId) {
		quote.addExternalSystemId(aExternalSystemId);

	}

	public void addExternalSystemId(ExternalSystem system, String id) {
		quote.addExternalSystemId(system, id);

	}

	public void clearExternalSystemIds() {
		quote.clearExternalSystemIds();

	}

	public EntityKey getEntityKey() {
		return quote.getEntityKey();
	}

	public ExternalSystemId getExternalSystemId(String aShortName) {
		return quote.getExternalSystemId(aShortName);
	}

	public Collection getExternalSystemIds() {
		return quote.getExternalSystemIds();
	}

	public Namespace getNamespace() {
		return quote.getNamespace();
	}

	/**
	 * getObjectID and getObjectId, like the two encrypted-id getters, each call the quote's method
	 * of the same spelling; the wrapper does not send one to the other.
	 */
	public long getObjectID() {
		return quote.getObjectID();
	}

	public long getObjectId() {
		return quote.getObjectId();
	}

	public String getGUID() {
		return quote.getGUID();
	}

	public void setGUID(String aGUID) {
		quote.setGUID(aGUID);
	}

	public void resetGUID() {
		quote.resetGUID();

	}

	public String getEncryptedObjectID() {
		return quote.getEncryptedObjectID();
	}

	public String getEncryptedObjectId() {
		return quote.getEncryptedObjectId();
	}

	public char getStatus() {
		return quote.getStatus();
	}

	public boolean isActive() {
		return quote.isActive();
	}

	public boolean isPassive() {
		return quote.isPassive();
	}

	/**
	 * The argument goes to the quote unchanged, so passing this wrapper makes the quote compare
	 * itself with the wrapper, not with its own reference; pass getISQuote() to compare the
	 * underlying objects.
	 */
	public boolean isSameAs(Object anObject) {
		return quote.isSameAs(anObject);
	}

	/**
	 * The declared exception is unchecked; it documents what the quote may throw, and any such
	 * exception passes through unchanged.
	 */
	public void removeExternalSystemId(ExternalSystemId aExternalSystemId) throws IllegalArgumentException {
		quote.removeExternalSystemId(aExternalSystemId);

	}

	public void setActive(boolean isActive) {
		quote.setActive(isActive);

	}

	public void setExternalSystemIds(Collection someExternalSystemIds) {
		quote.setExternalSystemIds(someExternalSystemIds);

	}

	public void setExternalSystemId(String name, ExternalSystemId extSysId) {
		quote.setExternalSystemId(name, extSysId);
	}

	public ExternalSystemId newExternalSystemId() {
		return quote.newExternalSystemId();
	}

	public void setNamespace(Namespace aNamespace) {
		quote.setNamespace(aNamespace);

	}

	public void setObjectID(long id) {
		quote.setObjectID(id);

	}

	public void setObjectId(long id) {
		quote.setObjectId(id);

	}

	public void setStatus(char aStatus) {
		quote.setStatus(aStatus);

	}

	public IdcDateTime getStatusLastDateTimeModified() {
		return quote.getStatusLastDateTimeModified();
	}

	public Date getStatusLastDateModified() {
		return quote.getStatusLastDateModified();
	}

	public Map getCustomFields() {
		return quote.getCustomFields();
	}

	public CustomField newCustomField(String aKey, Object aValue) {
		return quote.newCustomField(aKey, aValue);
	}

	/**
	 * All throws clauses in the custom field methods name unchecked exceptions, so callers are not
	 * forced to catch them; whatever the quote throws reaches the caller as is.
	 */
	public void setCustomFields(Map aMap) throws IllegalArgumentException {
		quote.setCustomFields(aMap);

	}

	/**
	 * Overload choice happens at compile time from the static argument type: putCustomField(k, 5)
	 * picks the int form, a short value widens to the int form, 5L picks long, 'x' picks char, and
	 * Integer.valueOf(5) picks the Object form because matching without unboxing is tried first.
	 */
	public void putCustomField(String aKey, int aValue) throws UnsupportedOperationException {
		quote.putCustomField(aKey, aValue);

	}

	public void putCustomField(String aKey, long aValue) throws UnsupportedOperationException {
		quote.putCustomField(aKey, aValue);

	}

	public void putCustomField(String aKey, double aValue) throws UnsupportedOperationException {
		quote.putCustomField(aKey, aValue);

	}

	public void putCustomField(String aKey, boolean aValue) throws UnsupportedOperationException {
		quote.putCustomField(aKey, aValue);

	}

	public void putCustomField(String aKey, char aValue) throws UnsupportedOperationException {
		quote.putCustomField(aKey, aValue);

	}

	/**
	 * The Object form is the only overload that also declares IllegalArgumentException, so
	 * rejection of unsupported value types, if any, comes from the quote's Object-taking method.
	 */
	public void putCustomField(String aKey, Object aValue) throws IllegalArgumentException, UnsupportedOperationException {
		quote.putCustomField(aKey, aValue);

	}

	public CustomField getCustomField(String aKey) throws	UnsupportedOperationException {
		return quote.getCustomField(aKey);
	}

	public Object getCustomFieldValue(String aKey) throws UnsupportedOperationException {
		return quote.getCustomFieldValue(aKey);
	}

	public boolean containsCustomFieldKey(String aKey) throws UnsupportedOperationException {
		return quote.containsCustomFieldKey(aKey);
	}

	public Set customFieldKeySet() throws UnsupportedOperationException {
		return quote.customFieldKeySet();
	}

	public Collection customFieldValues() throws UnsupportedOperationException {
		return quote.customFieldValues();
	}

	public CustomField removeCustomField(String aKey) throws UnsupportedOperationException {
		return quote.removeCustomField(aKey);
	}

	public void clearCustomFields() throws UnsupportedOperationException {
		quote.clearCustomFields();

	}

	/**
	 * Ownership is recorded in the quote, so isOwnedBy and getOwner see an owner set through any
	 * holder of the quote, not only through this wrapper.
	 */
	public void setOwner(Entity entity) {
		quote.setOwner(entity);

	}

	public boolean isOwnedBy(Entity e) {
		return quote.isOwnedBy(e);
	}

	public Entity getOwner() {
		return quote.getOwner();
	}

	public String getDisplayKey() {
		return quote.getDisplayKey();
	}

	public void setDisplayKey(String aKey) {
		quote.setDisplayKey(aKey);

	}

	public WorkflowStateMap getWorkflowStateMap() {
		return quote.getWorkflowStateMap();
	}

	public void setWorkflowStateMap(WorkflowStateMap stateMap) {
		quote.setWorkflowStateMap(stateMap);

	}

	/**
	 * Workflow states are kept per key in the quote's state map; setting a key here overwrites
	 * what other holders of the quote see under that key.
	 */
	public void setWorkflowState(String key, NamedWorkflowState state) {
		quote.setWorkflowState(key, state);

	}

	public NamedWorkflowState getWorkflowState(String key) {
		return quote.getWorkflowState(key);
	}

	/**
	 * Whatever Entity the quote reports is returned as is; the wrapper never puts itself in its
	 * place.
	 */
	public Entity getRegisteredObject() {
		return quote.getRegisteredObject();
	}

	/**
	 * Unlike getVersionNumber, this reads the quote on every call, so it follows changes made
	 * after the wrapper was built.
	 */
	public long getVersion() {
		return quote.getVersion();
	}

	public IdcDateTime getCreatedDateTime() {
		return quote.getCreatedDateTime();
	}

	public Timestamp getCreatedTimestamp() {
		return quote.getCreatedTimestamp();
	}

	public void setCreatedTimestamp(Timestamp createdTs) {
		quote.setCreatedTimestamp(createdTs);

	}

	public Date getCreatedDate() {
		return quote.getCreatedDate();
	}

	public IdcDateTime getModifiedDateTime() {
		return quote.getModifiedDateTime();
	}

	public Date getModifiedDate() {
		return quote.getModifiedDate();
	}

	public User getLastModifiedBy() {
		return quote.getLastModifiedBy();
	}

	public void setLastModifiedBy(User user) {
		quote.setLastModifiedBy(user);

	}

	public void setModifiedDate(Date modifiedDate) {
		quote.setModifiedDate(modifiedDate);

	}

	/**
	 * Update and observer registration go to the quote, so an observer added through this wrapper
	 * is attached to the quote and outlives the wrapper.
	 */
	public void update() {
		quote.update();
	}

	public Calculator getCalculator(String name) {
		return quote.getCalculator(name);
	}

	public void addUpdateObserver(EntityObserver anObserver) {
		quote.addUpdateObserver(anObserver);

	}

	public EntityFacade getFacade(String name) {
		return quote.getFacade(name);
	}

	public Object getService(String name) {
		return quote.getService(name);
	}

	public String getReferenceId() {
		return quote.getReferenceId();
	}

	public String getEventTimeCategoryName() {
		return quote.getEventTimeCategoryName();
	}

	public void resetFacadeTransients() {
		quote.resetFacadeTransients();

	}

	/**
	 * Transient and sticky properties are two separate sets of name/value pairs on the quote;
	 * resetTransientProperties and resetStickyProperties each forward only their own reset.
	 */
	public Object getProperty(String name) {
		return quote.getProperty(name);
	}

	public void setProperty(String name, Object val) {
		quote.setProperty(name, val);

	}

	public void removeProperty(String name) {
		quote.removeProperty(name);

	}

	public void resetTransientProperties() {
		quote.resetTransientProperties();

	}

	public Object getStickyProperty(String name) {
		return quote.getStickyProperty(name);
	}

	public void setStickyProperty(String name, Object val) {
		quote.setStickyProperty(name, val);

	}

	public void removeStickyProperty(String name) {
		quote.removeStickyProperty(name);

	}

	public void resetStickyProperties() {
		quote.resetStickyProperties();

	}

	/**
	 * Transient state is set up on the quote itself; this wrapper has no transient fields to
	 * prepare.
	 */
	public void initTransients() {
		quote.initTransients();

	}

	/**
	 * Returns the exact reference given to the constructor, letting callers work on the quote
	 * directly; changes made that way show through this wrapper's getters except getVersionNumber.
	 */
	public Quote getISQuote() {
		return quote;
	}

	public EntityFacade getOrdersFacade() {
		return null;
	}

	public void setOrdersFacade(EntityFacade facade) {
		
	}

	/**
	 * The string and long forms of the sequence number are forwarded separately; whether setting
	 * one updates the other is up to the quote.
	 */
	public String getSequenceNumberAsString() {
		return quote.getSequenceNumberAsString();
	}

	public void setSequenceNumberAsString(String seqNo) {
		quote.setSequenceNumberAsString(seqNo);
	}

	public boolean isSpreadsApplied() {
		return quote.isSpreadsApplied();
	}

	public void setSpreadsApplied(boolean applied) {
		quote.setSpreadsApplied(applied);
		
	}

        public boolean isManuallyQuoted() {
            return quote.isManuallyQuoted();
        }

        public void setManuallyQuoted(boolean manuallyQuoted) {
            quote.setManuallyQuoted(manuallyQuoted);
        }

        /**
         * Taker and maker prime-broker legal entities are separate values on the quote, each with
         * its own getter and setter forwarded here.
         */
        public LegalEntity getTakerPBLegalEntity() {
            return quote.getTakerPBLegalEntity();
        }

        public void setTakerPBLegalEntity(LegalEntity pbLE)  {
            quote.setTakerPBLegalEntity(pbLE);
        }

        public LegalEntity getMakerPBLegalEntity() {
            return quote.getMakerPBLegalEntity();
        }

        public void setMakerPBLegalEntity(LegalEntity pbLE)  {
            quote.setMakerPBLegalEntity(pbLE);
        }

	/**
	 * The zero-liquidity flag is read from and written to the quote like the other flags, with
	 * nothing kept in the wrapper.
	 */
	public boolean isZeroLiquidity() {
		return quote.isZeroLiquidity();
	}

	public void setZeroLiquidity(boolean isZeroLiquidity) {
		quote.setZeroLiquidity(isZeroLiquidity);
	}
}
