/*
 * Gives Quote implementations a base class in which each method defined here has a fixed outcome,
 * so a subclass overrides only what it actually supports. Most methods throw
 * UnsupportedOperationException. A smaller group returns defaults instead: 0 for both object id
 * spellings and the sent count, false for isManuallyQuoted, and null for quote prices, the
 * request, sent and accepted times, the external request id and the transaction id. Several
 * setters for prices, request, owning request, external quote id and sent or accepted data accept
 * their argument and drop it. No state is held, so call order never matters and no getter reflects
 * an earlier setter call.
 */
package com.galtaren.lp.quote;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteClassification;
import com.galtaren.finance.dealing.QuotePortfolio;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityKey;
import com.galtaren.persistence.EntityObserver;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;
import com.galtaren.scheduler.Expiration;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Contact;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Declares no fields and no constructor, so any state a concrete quote needs must live in the
 * subclass, together with overrides of every accessor that should read or write it.
 */
public abstract class AQuote implements Quote {
    /**
     * Throws, as does every other external system id method through newExternalSystemId; none of
     * them stores anything, so a subclass needing ids must override the whole group.
     */
    public void addExternalSystemId(final ExternalSystemId aExternalSystemId) {
        throw new UnsupportedOperationException();
    }

    public void addExternalSystemId(final ExternalSystem system, final String id) {
        throw new UnsupportedOperationException();
    }

    public void clearExternalSystemIds() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws rather than returning null, so a caller finds out immediately that no entity key is
     * available.
     */
    public EntityKey getEntityKey() {
        throw new UnsupportedOperationException();
    }

    public ExternalSystemId getExternalSystemId(final String aShortName) {
        throw new UnsupportedOperationException();
    }

    public Collection getExternalSystemIds() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns 0 instead of throwing, so reading the id of any instance gives 0; both id setters
     * below throw, so the value cannot change through this class.
     */
    public long getObjectID() {
        return 0;
    }

    /**
     * Same fixed 0 as getObjectID; overriding one spelling leaves the other returning 0.
     */
    public long getObjectId() {
        return 0;
    }

    /**
     * GUID setting and resetting throw, as do both encrypted id getters that follow.
     */
    public void setGUID(final String aGUID) {
        throw new UnsupportedOperationException();
    }

    public void resetGUID() {
        throw new UnsupportedOperationException();
    }

    public String getEncryptedObjectID() {
        throw new UnsupportedOperationException();
    }

    public String getEncryptedObjectId() {
        throw new UnsupportedOperationException();
    }

    /**
     * Status reads throw just like setStatus, so any status check on a quote needs a subclass
     * override.
     */
    public char getStatus() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws for every argument, including null; equals and hashCode are not overridden here.
     */
    public boolean isSameAs(final Object anObject) {
        throw new UnsupportedOperationException();
    }

    public void removeExternalSystemId(final ExternalSystemId aExternalSystemId) throws IllegalArgumentException {
        throw new UnsupportedOperationException();
    }

    /**
     * Activation, namespace, object id and status setters through setStatus all throw.
     */
    public void setActive(final boolean isActive) {
        throw new UnsupportedOperationException();
    }

    public void setExternalSystemIds(final Collection someExternalSystemIds) {
        throw new UnsupportedOperationException();
    }

    public void setExternalSystemId(final String name, final ExternalSystemId extSysId) {
        throw new UnsupportedOperationException();
    }

    public ExternalSystemId newExternalSystemId() {
        throw new UnsupportedOperationException();
    }

    public void setNamespace(final Namespace aNamespace) {
        throw new UnsupportedOperationException();
    }

    public void setObjectID(final long id) {
        throw new UnsupportedOperationException();
    }

    public void setObjectId(final long id) {
        throw new UnsupportedOperationException();
    }

    public void setStatus(final char aStatus) {
        throw new UnsupportedOperationException();
    }

    /**
     * Both status modification time getters throw.
     */
    public com.galtaren.time.IdcDateTime getStatusLastDateTimeModified() {
        throw new UnsupportedOperationException();
    }

    public java.util.Date getStatusLastDateModified() {
        throw new UnsupportedOperationException();
    }

    /**
     * Every custom field operation from here through clearCustomFields throws, including each
     * typed putCustomField overload; the overloads do not delegate to one another, so a subclass
     * must override every one it wants.
     */
    public Map getCustomFields() {
        throw new UnsupportedOperationException();
    }

    public CustomField newCustomField(final String aKey, final Object aValue) {
        throw new UnsupportedOperationException();
    }

    public void setCustomFields(final Map aMap) throws IllegalArgumentException {
        throw new UnsupportedOperationException();
    }

    public void putCustomField(final String aKey, final int aValue) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public void putCustomField(final String aKey, final long aValue) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public void putCustomField(final String aKey, final double aValue) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public void putCustomField(final String aKey, final boolean aValue) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public void putCustomField(final String aKey, final char aValue) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public void putCustomField(final String aKey, final Object aValue) throws IllegalArgumentException, UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public CustomField getCustomField(final String aKey) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public Object getCustomFieldValue(final String aKey) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public boolean containsCustomFieldKey(final String aKey) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public Set customFieldKeySet() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public Collection customFieldValues() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public CustomField removeCustomField(final String aKey) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public void clearCustomFields() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Owner setting, checking and reading all throw, as do the display key accessors.
     */
    public void setOwner(final Entity entity) {
        throw new UnsupportedOperationException();
    }

    public boolean isOwnedBy(final Entity e) {
        throw new UnsupportedOperationException();
    }

    public Entity getOwner() {
        throw new UnsupportedOperationException();
    }

    public String getDisplayKey() {
        throw new UnsupportedOperationException();
    }

    public void setDisplayKey(final String aKey) {
        throw new UnsupportedOperationException();
    }

    /**
     * Workflow state map and named workflow state accessors all throw.
     */
    public com.galtaren.workflow.WorkflowStateMap getWorkflowStateMap() {
        throw new UnsupportedOperationException();
    }

    public void setWorkflowStateMap(final com.galtaren.workflow.WorkflowStateMap stateMap) {
        throw new UnsupportedOperationException();
    }

    public void setWorkflowState(final String key, final com.galtaren.workflow.NamedWorkflowState state) {
        throw new UnsupportedOperationException();
    }

    public com.galtaren.workflow.NamedWorkflowState getWorkflowState(final String key) {
        throw new UnsupportedOperationException();
    }

    /**
     * Registered object and version both throw.
     */
    public Entity getRegisteredObject() {
        throw new UnsupportedOperationException();
    }

    public long getVersion() {
        throw new UnsupportedOperationException();
    }

    /**
     * Creation and modification timestamps, dates and the last-modified user, in both get and set
     * form through setModifiedDate, all throw.
     */
    public com.galtaren.time.IdcDateTime getCreatedDateTime() {
        throw new UnsupportedOperationException();
    }

    public java.sql.Timestamp getCreatedTimestamp() {
        throw new UnsupportedOperationException();
    }

    public void setCreatedTimestamp(final java.sql.Timestamp createdTs) {
        throw new UnsupportedOperationException();
    }

    public Date getCreatedDate() {
        throw new UnsupportedOperationException();
    }

    public com.galtaren.time.IdcDateTime getModifiedDateTime() {
        throw new UnsupportedOperationException();
    }

    public Date getModifiedDate() {
        throw new UnsupportedOperationException();
    }

    public User getLastModifiedBy() {
        throw new UnsupportedOperationException();
    }

    public void setLastModifiedBy(final User user) {
        throw new UnsupportedOperationException();
    }

    public void setModifiedDate(final Date modifiedDate) {
        throw new UnsupportedOperationException();
    }

    /**
     * update throws, and so does addUpdateObserver below, so nothing can trigger or observe
     * updates through this class.
     */
    public void update() {
        throw new UnsupportedOperationException();
    }

    /**
     * Calculator, facade and service lookups by name throw for every name, including null.
     */
    public Calculator getCalculator(final String name) {
        throw new UnsupportedOperationException();
    }

    public void addUpdateObserver(final EntityObserver anObserver) {
        throw new UnsupportedOperationException();
    }

    public EntityFacade getFacade(final String name) {
        throw new UnsupportedOperationException();
    }

    public java.lang.Object getService(final String name) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reference id and event time category name both throw.
     */
    public String getReferenceId() {
        throw new UnsupportedOperationException();
    }

    public String getEventTimeCategoryName() {
        throw new UnsupportedOperationException();
    }

    public void resetFacadeTransients() {
        throw new UnsupportedOperationException();
    }

    /**
     * Transient property methods through resetTransientProperties throw, and so do the sticky
     * property methods that follow.
     */
    public Object getProperty(final String name) {
        throw new UnsupportedOperationException();
    }

    public void setProperty(final String name, final Object val) {
        throw new UnsupportedOperationException();
    }

    public void removeProperty(final String name) {
        throw new UnsupportedOperationException();
    }

    public void resetTransientProperties() {
        throw new UnsupportedOperationException();
    }

    public Object getStickyProperty(final String name) {
        throw new UnsupportedOperationException();
    }

    public void setStickyProperty(final String name, final Object val) {
        throw new UnsupportedOperationException();
    }

    public void removeStickyProperty(final String name) {
        throw new UnsupportedOperationException();
    }

    public void resetStickyProperties() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws, so a subclass whose setup calls initTransients must override it.
     */
    public void initTransients() {
        throw new UnsupportedOperationException();
    }

    /**
     * Contact, expiration, notes and user getters throw, and their setters further down throw as
     * well.
     */
    public com.galtaren.user.Contact getContact() {
        throw new UnsupportedOperationException();
    }

    public com.galtaren.scheduler.Expiration getExpiration() {
        throw new UnsupportedOperationException();
    }

    public String getNotes() {
        throw new UnsupportedOperationException();
    }

    public User getUser() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null rather than an empty collection, so callers iterating quote prices must check
     * for null; the array form below also returns null.
     */
    public Collection getQuotePrices() {
        return null;
    }

    public DealingPrice[] getQuotePricesArray() {
        return null;
    }

    /**
     * Returns null, while getOwningRequest below throws, so the two request getters behave
     * differently on the same instance.
     */
    public Request getRequest() {
        return null;
    }

    public Request getOwningRequest() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws even though setExternalQuoteId accepts and drops its value.
     */
    public String getExternalQuoteId() {
        throw new UnsupportedOperationException();
    }

    public void setContact(final Contact contact) {
        throw new UnsupportedOperationException();
    }

    public void setOrganization(final Organization organization) {
        throw new UnsupportedOperationException();
    }

    public void setExpiration(final Expiration expiration) {
        throw new UnsupportedOperationException();
    }

    public void setNotes(final String notes) {
        throw new UnsupportedOperationException();
    }

    public void setUser(final User user) {
        throw new UnsupportedOperationException();
    }

    /**
     * Setters from here through setSentCount accept any argument, including null, and discard it;
     * the matching getters keep returning their fixed default or keep throwing.
     */
    public void setQuotePrices(final Collection quotePrices) {
    }

    public void setRequest(final Request request) {
    }

    public void setOwningRequest(final Request request) {
    }

    public void setExternalQuoteId(final String anExternalQuoteId) {
    }

    public void setSentDateTime(final IdcDateTime sentDateTime) {
    }

    public void setSentDate(final Date sentDate) {
    }

    public void setSentCount(final int numberSent) {
    }

    /**
     * Always 0; for example, setSentCount(5) followed by getSentCount() still gives 0.
     */
    public int getSentCount() {
        return 0;
    }

    /**
     * Sent and accepted time getters return null, and the accepted setters below discard their
     * argument.
     */
    public IdcDateTime getSentDateTime() {
        return null;
    }

    public IdcDateTime getAcceptedDateTime() {
        return null;
    }

    public Date getAcceptedDate() {
        return null;
    }

    public void setAcceptedDate(final Date acceptedDate) {
    }

    public void setAcceptedDateTime(final IdcDateTime acceptedDateTime) {
    }

    /**
     * Returns null, while setExternalRequestId throws, so the id can be read as null but never
     * written.
     */
    public String getExternalRequestId() {
        return null;
    }

    public void setExternalRequestId(final String externalRequestId) {
        throw new UnsupportedOperationException();
    }

    /**
     * External trade id, legal entity, and the next, original and previous quote links throw in
     * both get and set form.
     */
    public String getExternalTradeId() {
        throw new UnsupportedOperationException();
    }

    public void setExternalTradeId(final String externalTradeId) {
        throw new UnsupportedOperationException();
    }

    public void setLegalEntity(final Counterparty legalEntity) {
        throw new UnsupportedOperationException();
    }

    public Quote getNextQuote() {
        throw new UnsupportedOperationException();
    }

    public void setNextQuote(final Quote nextQuote) {
        throw new UnsupportedOperationException();
    }

    public Quote getOriginalQuote() {
        throw new UnsupportedOperationException();
    }

    public void setOriginalQuote(final Quote originalQuote) {
        throw new UnsupportedOperationException();
    }

    public Quote getPreviousQuote() {
        throw new UnsupportedOperationException();
    }

    public void setPreviousQuote(final Quote previousQuote) {
        throw new UnsupportedOperationException();
    }

    /**
     * Version number accessors throw, as do the historical and all-quotes collections.
     */
    public long getVersionNumber() {
        throw new UnsupportedOperationException();
    }

    public void setVersionNumber(final long versionNumber) {
        throw new UnsupportedOperationException();
    }

    public Collection getHistoricalQuotes() {
        throw new UnsupportedOperationException();
    }

    public Collection getAllQuotes() {
        throw new UnsupportedOperationException();
    }

    /**
     * Looking up or setting a price by name throws, unlike getQuotePrices, which returns null.
     */
    public DealingPrice getQuotePrice(final String name) {
        throw new UnsupportedOperationException();
    }

    public void setQuotePrice(final String name, final DealingPrice dp) {
        throw new UnsupportedOperationException();
    }

    /**
     * Forward request accessors throw here and in getActiveForwardRequests and addForwardRequest.
     */
    public Collection getForwardRequests() {
        throw new UnsupportedOperationException();
    }

    public void setForwardRequests(final Collection requests) {
        throw new UnsupportedOperationException();
    }

    /**
     * Classification and price calculation throw, so pricing data cannot be applied without an
     * override.
     */
    public void setQuoteClassification(final QuoteClassification quoteClassification) {
        throw new UnsupportedOperationException();
    }

    public void calculatePrice(final PricingDataMap pdm) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws even though setSentCount silently drops its value; getAndSetSentCount also throws.
     */
    public void incrementSentCount() {
        throw new UnsupportedOperationException();
    }

    public int getAndSetSentCount(final int sentCount) {
        throw new UnsupportedOperationException();
    }

    /**
     * Quote portfolio and quote folder accessors throw.
     */
    public QuotePortfolio getQuotePortfolio() {
        throw new UnsupportedOperationException();
    }

    public void setQuotePortfolio(final QuotePortfolio newQuotePortfolio) {
        throw new UnsupportedOperationException();
    }

    public Collection getQuoteFolders() {
        throw new UnsupportedOperationException();
    }

    public Collection getActiveForwardRequests() {
        throw new UnsupportedOperationException();
    }

    public void addForwardRequest(final Request request) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null, while setTransactionID throws, so the transaction id is readable only as null.
     */
    public String getTransactionID() {
        return null;
    }

    public void setTransactionID(final String anId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Price version, price type and stream accessors throw.
     */
    public int getPriceVersion() {
        throw new UnsupportedOperationException();
    }

    public void setPriceVersion(final int ver) {
        throw new UnsupportedOperationException();
    }

    public void setPriceType(final int type) {
        throw new UnsupportedOperationException();
    }

    public void setStream(final String stream) {
        throw new UnsupportedOperationException();
    }

    /**
     * Pool key accessors, sequence number, rate id, currency pair, minimum and regular size,
     * sequence id, broker quote facade, cache key and string sequence number setters all throw.
     */
    public String getPoolKey() {
        throw new UnsupportedOperationException();
    }

    public void setPoolKey(final String key) {
        throw new UnsupportedOperationException();
    }

    public void setSequenceNumber(final long num) {
        throw new UnsupportedOperationException();
    }

    public void setRateId(final String rateId) {
        throw new UnsupportedOperationException();
    }

    public void setCurrencyPair(final CurrencyPair ccyPair) {
        throw new UnsupportedOperationException();
    }

    public void setMinimumSize(final Double size) {
        throw new UnsupportedOperationException();
    }

    public void setRegularSize(final Double size) {
        throw new UnsupportedOperationException();
    }

    public void setSequenceId(final int id) {
        throw new UnsupportedOperationException();
    }

    public EntityFacade getBrokerQuoteFacade() {
        throw new UnsupportedOperationException();
    }

    public void setBrokerQuoteFacade(final EntityFacade ef) {
        throw new UnsupportedOperationException();
    }

    public void setCacheKey(final String cacheKey) {
        throw new UnsupportedOperationException();
    }

    public void setSequenceNumberAsString(final String seqNo) {
        throw new UnsupportedOperationException();
    }

    /**
     * Always false, and setManuallyQuoted throws, so every instance reports that it is not
     * manually quoted.
     */
    public boolean isManuallyQuoted() {
        return false;
    }

    public void setManuallyQuoted(final boolean manuallyQuoted) {
        throw new UnsupportedOperationException();
    }

    /**
     * Taker and maker PB legal entity getters and setters all throw.
     */
    public LegalEntity getTakerPBLegalEntity() {
        throw new UnsupportedOperationException();
    }

    public void setTakerPBLegalEntity(final LegalEntity pbLE) {
        throw new UnsupportedOperationException();
    }

    public LegalEntity getMakerPBLegalEntity() {
        throw new UnsupportedOperationException();
    }

    public void setMakerPBLegalEntity(final LegalEntity pbLE) {
        throw new UnsupportedOperationException();
        
    }


}
