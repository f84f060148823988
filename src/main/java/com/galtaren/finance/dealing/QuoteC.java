/*
 * Models a dealing quote whose persistent relationships sit in EclipseLink value holders,
 * alongside persisted scalars and transient per-message data. Quote prices live in one owned
 * collection, and bid, offer and combined tier arrays are derived from it on demand; every add,
 * remove or set of a price discards those arrays so the next read rebuilds them. The owner is the
 * owning request, and earlier versions of a quote are reached by following previous-quote links.
 * Many rate-stream operations of the interface either throw UnsupportedOperationException or
 * return fixed values.
 */
package com.galtaren.finance.dealing;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.lp.quote.RateEventTimes;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.scheduler.Expiration;
import com.galtaren.scheduler.ScheduleFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Contact;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workflow.QuoteWorkflowStateMapDependentC;
import com.galtaren.workflow.WorkflowStateMap;
import com.galtaren.workflow.WorkflowStateMapDependentC;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class QuoteC extends EntityC implements Quote {
	private Timestamp acceptedDateTime = null;
	private Expiration expiration;
	private String externalQuoteId = "";
	private String externalRequestId = "";
	private String externalTradeId = "";
	private String notes = "";
	/**
	 * Held in an AtomicInteger so that increments and get-and-set happen as single atomic steps
	 * when several threads send the same quote.
	 */
	private AtomicInteger sentCount = new AtomicInteger(0);
	private Timestamp sentDateTime = null;
	private long versionNumber = 0;
	protected String transactionID = null;
	protected int priceType;
	/**
	 * The constructor creates holders only for legal entity, organization, quote prices and
	 * classification, and their getters assume that. The other getters return null while a holder
	 * is missing, and their setters create the holder on first use.
	 */
	private ValueHolderInterface legalEntity;
	private ValueHolderInterface contact;
	private ValueHolderInterface nextQuote;
	private ValueHolderInterface organization;
	private ValueHolderInterface originalQuote;
	private ValueHolderInterface user;
	private ValueHolderInterface previousQuote;
	private ValueHolderInterface quotePrices;
	private ValueHolderInterface request;
	private ValueHolderInterface owningRequest;
	private ValueHolderInterface forwardRequests;
	private ValueHolderInterface quoteClassification;
	private ValueHolderInterface quotePortfolio;
	protected ValueHolderInterface quoteFolders;

	// Collections
	private OwnedEntityCollectionC oPrices;
	/**
	 * Wrappers over the holder contents, built on first access. resetTransients sets them back to
	 * null, so the next access wraps whatever the holders contain at that point.
	 */
	private OwnedEntityCollectionC oForwardRequests;
	private transient OwnedEntityCollectionC oQuoteFolders;

	// Aggregate elements (transient)
	private transient int priceVersion = 0;
	private transient String stream;
	private transient String poolKey;
	/**
	 * Unlike the fields around it, this field is not transient, so a rate id is persisted with the
	 * quote.
	 */
	private String rateId;

	private transient long sequenceNumber = 0L;

	/**
	 * This is a transient variable which is used to hold a
	 * sequence number in the form of string. The sequence
	 * number is supposed to be the sequence received from
	 * the external provider in case of External
	 * order and trades.
	 */
	private transient String seqNoAsString = null;

	/**
	 * This is a transient variable which will
	 * pass the sequence id number to quote it's private dp list.
	 */
	private transient int sequenceId = 0;

	/**
	 * This is a transient variable which is used temporary as a place
	 * holder for minimum size of the QuoteRequestMessage. The minimum size
	 * is supposed to be the minimum allowed size for a quoted liquidity.
	 */
	private transient Double minimumSize;

	/**
	 * This is a transient variable which is used temporary as a place
	 * holder for regular size of the QuoteRequestMessage. The regular size
	 * is supposed to be the regular allowed size for a quoted liquidity.
	 */
	private transient Double regularSize;

	private transient CurrencyPair currencyPair;
	/**
	 * Derived caches filled by initQuotePriceArrays and indexed by tier. A null value means stale
	 * or not yet built.
	 */
	private transient DealingPrice[] bidQuotePrices;
	private transient DealingPrice[] offerQuotePrices;
	private transient DealingPrice[] quotePricesArray;
	/**
	 * When this is set it takes precedence over the superclass map. setWorkflowStateMap keeps only
	 * one of the two non-null at a time.
	 */
	private QuoteWorkflowStateMapDependentC workflowStateMapDependent;
	/**
	 * Created once in the constructor and only reset afterwards, never replaced, so
	 * getQuoteAttributes never returns null.
	 */
	private QuoteAttributes qa;
	private transient String cacheKey;
	private boolean spreadsApplied;
	private boolean manuallyQuoted;
	private transient LegalEntity takerPBLE; // Quote Liquidity taker's PB LE
	private transient LegalEntity makerPBLE; // Quote Liquidity maker's PB LE

	protected transient EntityFacade brokerQuoteFacade;

	/**
	 * The quote-price holder starts with an empty ArrayList, so prices can be added before
	 * anything is loaded.
	 */
	public QuoteC() {
		super();
		this.legalEntity = new ValueHolder();
		this.organization = new ValueHolder();
		this.quotePrices = new ValueHolder(new ArrayList());
		this.quoteClassification = new ValueHolder();
		this.qa = new QuoteAttributes();
	}

	@Override
	public void resetFacadeTransients() {
		// The superclass reset runs first. A failure in the broker facade is logged and swallowed,
		// so this method does not throw from that step.
		super.resetFacadeTransients();
		
		try {
			if (brokerQuoteFacade != null) {
				brokerQuoteFacade.resetTransients();
			}
		} catch (Exception e) {
			log.error("QuoteC.resetFacadeTransients.ERROR - Exception while resetting the brokerQuoteFacade.", e);
		}
	}
	
	@Override
    public void resetTransients() {
		// Clears the wrapper collections and per-message values. Pool key, sequence fields, cache
		// key, currency pair and the tier arrays are left as they are; the tier arrays are only
		// discarded by price changes.
		super.resetTransients();
        oPrices = null;
        oForwardRequests = null;
        oQuoteFolders = null;
        priceVersion = 0;
        stream = null;
        minimumSize = null;
        regularSize = null;
        qa.reset();
    }

	protected boolean supportsCustomFieldFeature() {
		return true;
	}

	public CustomField newCustomField(String aKey, Object aValue) {
		return DealingFactory.newQuoteCustomField(aKey, aValue);
	}

	@Override
	public IdcDateTime getAcceptedDateTime() {
		// Wraps the stored timestamp in a new IdcDateTime on each call, and returns null while it
		// is unset.
		return acceptedDateTime != null ? DateTimeFactory.newDateTime(acceptedDateTime) : null;
	}

	@Override
	public void setAcceptedDateTime(IdcDateTime acceptedDateTime) {
		// A null argument fails with a NullPointerException, so this setter cannot clear the
		// value.
		this.acceptedDateTime = new Timestamp(acceptedDateTime.asJdkDate().getTime());
	}

	public Date getAcceptedDate() {
		// Returns the stored Timestamp itself, which is a Date subclass, not a new copy.
		return acceptedDateTime;
	}

	public void setAcceptedDate(Date acceptedDate) {
		this.acceptedDateTime = new Timestamp(acceptedDate.getTime());
	}

	public Contact getContact() {
		return contact != null ? (Contact) this.contact.getValue() : null;
	}

	public void setContact(Contact aContact) {
		if (this.contact == null) {
			this.contact = new ValueHolder();
		}
		this.contact.setValue(aContact);
	}

	public Expiration getExpiration() {
		// Created lazily, so this getter never returns null. copyExpiration reads the field
		// directly to tell a missing expiration from one created here.
		if (expiration == null) {
			expiration = ScheduleFactory.newExpiration();
		}
		return expiration;
	}

	public void setExpiration(Expiration anExpiration) {
		expiration = anExpiration;
	}

	public String getExternalQuoteId() {
		return externalQuoteId;
	}

	public void setExternalQuoteId(String externalQuoteId) {
		this.externalQuoteId = externalQuoteId;
	}

	public String getExternalRequestId() {
		return externalRequestId;
	}

	public void setExternalRequestId(String externalRequestId) {
		this.externalRequestId = externalRequestId;
	}

	public String getExternalTradeId() {
		return externalTradeId;
	}

	public void setExternalTradeId(String externalTradeId) {
		this.externalTradeId = externalTradeId;
	}

	public Counterparty getLegalEntity() {
		// No null check is made because the constructor always creates this holder.
		return (Counterparty) legalEntity.getValue();
	}

	public void setLegalEntity(Counterparty legalEntity) {
		this.legalEntity.setValue(legalEntity);
	}

	public Quote getNextQuote() {
		return nextQuote != null ? (Quote) nextQuote.getValue() : null;
	}

	public void setNextQuote(Quote nextQuote) {
		if (this.nextQuote == null) {
			this.nextQuote = new ValueHolder();
		}
		this.nextQuote.setValue(nextQuote);
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String note) {
		// The text is trimmed. A null argument stores null, even though the field starts as an
		// empty string.
		this.notes = ((note != null) ? note.trim() : null);
	}

	public Organization getOrganization() {
		return (Organization) organization.getValue();
	}

	public void setOrganization(Organization organization) {
		this.organization.setValue(organization);
	}

	public Quote getOriginalQuote() {
		return originalQuote != null ? (Quote) originalQuote.getValue() : null;
	}

	public void setOriginalQuote(Quote anOriginalQuote) {
		if (originalQuote == null) {
			originalQuote = new ValueHolder();
		}
		originalQuote.setValue(anOriginalQuote);
	}

	public User getUser() {
		return user != null ? (User) user.getValue() : null;
	}

	public void setUser(User usr) {
		if (user == null) {
			user = new ValueHolder();
		}
		user.setValue(usr);
	}

	public Quote getPreviousQuote() {
		return previousQuote != null ? (Quote) previousQuote.getValue() : null;
	}

	public void setPreviousQuote(Quote aPreviousQuote) {
		if (previousQuote == null) {
			previousQuote = new ValueHolder();
		}
		previousQuote.setValue(aPreviousQuote);
	}

	public DealingPrice[] getQuotePricesArray() {
		// Bids come first in tier order, then offers. When the quote has no prices the arrays are
		// never built, so this returns null.
		if (this.quotePricesArray == null) {
			initQuotePriceArrays();
		}
		return this.quotePricesArray;
	}

	public Collection getQuotePrices() {
		if (oPrices == null) {
			// Reading the holder value may trigger the lazy load; the wrapper is then reused until
			// resetTransients.
			oPrices = new OwnedEntityCollectionC(this, (Collection) quotePrices.getValue());
		}
		return oPrices;
	}

	public void setQuotePrices(Collection quotePrices) {
		// Both steps go through the owned wrapper. The arrays are rebuilt straight away here,
		// unlike add and remove, which leave rebuilding to the next read.
		getQuotePrices().clear();
		getQuotePrices().addAll(quotePrices);
		resetQuotePriceArrays();
		initQuotePriceArrays();
	}

	public void addQuotePrice(DealingPrice quotePrice) {
		getQuotePrices().add(quotePrice);
		resetQuotePriceArrays();
	}

	public void removeQuotePrice(DealingPrice quotePrice) {
		getQuotePrices().remove(quotePrice);
		resetQuotePriceArrays();
	}

	public com.galtaren.finance.dealing.Request getRequest() {
		return request != null ? (com.galtaren.finance.dealing.Request) request.getValue() : null;
	}

	/**
	 * Currently the owner of a quote is the request. When access is requested
	 * on the owner, it will go through to the owning request.
	 */
	public com.galtaren.finance.dealing.Request getOwningRequest() {
		return owningRequest != null ? (com.galtaren.finance.dealing.Request) owningRequest.getValue() : null;
	}

	public void setOwner(Entity e) {		
		// Requests are stored as the owning request and any other entity goes to the superclass.
		// getOwner reads only the owning request, so a non-request owner set here is not returned
		// by it.
		if (e instanceof Request) {
			this.setOwningRequest((Request) e);
		} else {
			super.setOwner(e);
		}
	}

	public Entity getOwner() {
		return (Entity) this.getOwningRequest();
	}

	/**
	 * Kept apart from the owning request; setting one does not change the other.
	 */
	public void setRequest(com.galtaren.finance.dealing.Request aRequest) {
		if (request == null) {
			request = new ValueHolder();
		}
		request.setValue(aRequest);
	}

	public void setOwningRequest(com.galtaren.finance.dealing.Request request) {
		if (owningRequest == null) {
			owningRequest = new ValueHolder();
		}
		owningRequest.setValue(request);
	}

	public int getSentCount() {
		return sentCount.get();
	}

	public void setSentCount(int sentCount) {
		this.sentCount.set(sentCount);
	}

	public IdcDateTime getSentDateTime() {
		return sentDateTime != null ? DateTimeFactory.newDateTime(sentDateTime) : null;
	}

	public void setSentDateTime(IdcDateTime sentDateTime) {
		this.sentDateTime = new Timestamp(sentDateTime.asJdkDate().getTime());
	}

	public Date getSentDate() {
		return sentDateTime;
	}

	public void setSentDate(Date sentDateTime) {
		this.sentDateTime = new Timestamp(sentDateTime.getTime());
	}

	public long getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(long versionNumber) {
		this.versionNumber = versionNumber;
	}

	public Collection getHistoricalQuotes() {
		// Walks the previous-quote links starting from the nearest predecessor and leaves this
		// quote out. For example, if C points to B and B to A, calling this on C gives [B, A].
		List history = new ArrayList();
		Quote quote = this;
		while (quote.getPreviousQuote() != null) {
			quote = quote.getPreviousQuote();
			history.add(quote);
		}
		return history;
	}

	public Collection getAllQuotes() {
		// Puts this quote in front of its history, so C from the example above gives [C, B, A].
		List history = new ArrayList();
		history.add(this);
		history.addAll(getHistoricalQuotes());
		return history;
	}

	public DealingPrice getBidQuotePriceAtIndex(int index) {
		// Reads the cached array directly without building it, so the arrays must already exist
		// through a getter or setQuotePrices. An index past the end returns null.
		if (index < bidQuotePrices.length) {
			return bidQuotePrices[index];
		}
		return null;
	}

	public DealingPrice getOfferQuotePriceAtIndex(int index) {
		if (index < offerQuotePrices.length) {
			return offerQuotePrices[index];
		}
		return null;
	}

	public DealingPrice getQuotePrice(String name) {
		// Linear scan that returns the first price whose name matches. Every price must have a
		// non-null name for the equals call to work.
		Iterator iter = getQuotePrices().iterator();
		while (iter.hasNext()) {
			DealingPrice price = (DealingPrice) iter.next();
			if (price.getName().equals(name)) {
				return price;
			}
		}
		return null;
	}

	/**
	 * Does nothing if dp is already present. Otherwise it drops any price with the same name, and
	 * a null dp just removes it. Like add and remove, this clears the cached tier arrays.
	 */
	public void setQuotePrice(String name, DealingPrice dp) {
		// Checked first so that re-setting a price already in the collection neither renames it
		// nor clears the arrays.
		if (getQuotePrices().contains(dp))
			return;

		DealingPrice odp;
		if ((odp = getQuotePrice(name)) != null)
			getQuotePrices().remove(odp);
		if (dp != null) {
			// The name passed in overwrites any name the price already carries.
			dp.setName(name);
			getQuotePrices().add(dp);
		}
		resetQuotePriceArrays();
	}

	public Collection getForwardRequests() {
		if (oForwardRequests == null) {
			if (forwardRequests == null) {
				// The holder is created with an empty list when none is mapped, so this getter
				// never returns null.
				forwardRequests = new ValueHolder(new ArrayList());
			}
			oForwardRequests = new OwnedEntityCollectionC(this, (Collection) forwardRequests.getValue());
		}
		return oForwardRequests;
	}

	public void setForwardRequests(Collection requests) {
		// A null collection simply leaves the forward requests empty.
		getForwardRequests().clear();
		if (requests != null) {
			getForwardRequests().addAll(requests);
		}
	}

	public void scheduleExpiration() {
	}

	public QuoteClassification getQuoteClassification() {
		return (QuoteClassification) quoteClassification.getValue();
	}

	public void setQuoteClassification(QuoteClassification quoteClassification) {
		this.quoteClassification.setValue(quoteClassification);
	}

	public ExternalSystemId newExternalSystemId() {
		return DealingFactory.newQuoteExternalSystemId();
	}

	public void calculatePrice(PricingDataMap pdm) {
		// Each price computes its own value from the same pricing data map, in collection order.
		Iterator it = getQuotePrices().iterator();
		while (it.hasNext()) {
			DealingPrice dp = (DealingPrice) it.next();
			dp.calculatePrice(pdm);
		}
	}

	public QuotePortfolio getQuotePortfolio() {
		return quotePortfolio != null ? (QuotePortfolio) quotePortfolio.getValue() : null;
	}

	public void setQuotePortfolio(QuotePortfolio quotePortfolio) {
		if (this.quotePortfolio == null) {
			this.quotePortfolio = new ValueHolder();
		}
		this.quotePortfolio.setValue(quotePortfolio);
	}

	@Override
	public void incrementSentCount() {
		this.sentCount.incrementAndGet();
	}

	@Override
	public int getAndSetSentCount(int sentCount) {
		return this.sentCount.getAndSet(sentCount);
	}

	public Collection getQuoteFolders() {
		if (oQuoteFolders == null) {
			if (quoteFolders == null) {
				quoteFolders = new ValueHolder(new ArrayList());
			}
			// The holder value is cast to ArrayList, so a folder holder must contain an ArrayList.
			oQuoteFolders = new OwnedEntityCollectionC(this, (ArrayList) quoteFolders.getValue(), false);
		}
		return oQuoteFolders;
	}

	public void setQuoteFolders(Collection c) {
		getQuoteFolders().clear();
		if (c != null) {
			getQuoteFolders().addAll(c);
		}
	}

	public void addQuoteFolder(QuoteFolder folder) {
		getQuoteFolders().add(folder);
	}

	/**
	 * Returns an unmodifiable collection of the forward requests of this
	 * quote which are active.
	 * 
	 * @return Collection of active Request entities.
	 */
	public Collection getActiveForwardRequests() {
		Collection requests = getForwardRequests();
		// Copies the active requests into a new list when called, so later changes to the forward
		// requests do not show in the result.
		Collection activeForwardRequests = new ArrayList(requests.size());
		Iterator it = requests.iterator();
		while (it.hasNext()) {
			Request request = (Request) it.next();
			if (request.isActive()) {
				activeForwardRequests.add(request);
			}
		}
		return Collections.unmodifiableCollection(activeForwardRequests);
	}

	public void addForwardRequest(com.galtaren.finance.dealing.Request request) {
		getForwardRequests().add(request);
	}

	// quote transaction id is used to identify the quotes from providers.
	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String anId) {
		transactionID = anId;
	}

	@Override
    public int getPriceVersion() {
        return priceVersion;
    }

    @Override
    public void setPriceVersion(int ver) {
        priceVersion = ver;
    }    
	
	public String getEventTimeCategoryName() {
		return "com.galtaren.facade.EventTime.com.integral.finance.dealing.QuoteC";
	}

	@Override
	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int type) {
		priceType = type;
	}

	@Override
	public String getStream() {
		return this.stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	@Override
	public String getPoolKey() {
		return this.poolKey;
	}

	public void setPoolKey(String key) {
		this.poolKey = key;
	}

	@Override
	public long getSequenceNumber() {
		return sequenceNumber;
	}

	@Override
	public void setSequenceNumber(long num) {
		this.sequenceNumber = num;
	}

	@Override
	public String getSequenceNumberAsString() {
		return this.seqNoAsString;
	}

	public void setSequenceNumberAsString(String seqNo) {
		this.seqNoAsString = seqNo;
	}

	@Override
	public String getRateId() {
		return this.rateId;
	}

	public void setRateId(String id) {
		this.rateId = id;
	}

	@Override
	public WorkflowStateMap getWorkflowStateMap() {
		// The dependent map, when present, wins over the one kept by the superclass.
		if (null == workflowStateMapDependent)
			return super.getWorkflowStateMap();
		return workflowStateMapDependent;
	}

	public void setWorkflowStateMap(WorkflowStateMap stateMap) {
		// Dependent maps must in fact be QuoteWorkflowStateMapDependentC, or the cast fails. A
		// null argument takes the else branch and leaves both maps null.
		if (stateMap instanceof WorkflowStateMapDependentC) {
			this.workflowStateMapDependent = (QuoteWorkflowStateMapDependentC) stateMap;
			super.setWorkflowStateMap(null);
		} else {
			super.setWorkflowStateMap(stateMap);
			this.workflowStateMapDependent = null;
		}
	}

	public CurrencyPair getCurrencyPair() {
		return currencyPair;
	}

	public void setCurrencyPair(CurrencyPair ccyPair) {
		this.currencyPair = ccyPair;
	}

	public DealingPrice[] getBidQuotePrices() {
		if (bidQuotePrices == null) {
			initQuotePriceArrays();
		}
		return bidQuotePrices;
	}

	public DealingPrice[] getOfferQuotePrices() {
		if (offerQuotePrices == null) {
			initQuotePriceArrays();
		}
		return offerQuotePrices;
	}

	@Override
    public Double getMinimumSize() {
	    return minimumSize;
    }

	@Override
    public void setMinimumSize(Double size) {
		minimumSize = size;
    }

	@Override
    public Double getRegularSize() {
	    return regularSize;
    }

	@Override
    public void setRegularSize(Double size) {
		regularSize = size;
    }

	@Override
	public int getSequenceId() {
		return sequenceId;
	}

	@Override
	public void setSequenceId(int id) {
		sequenceId = id;
	}

	/**
	 * Group index 0 marks a bid and any other value an offer. Each price goes into a scratch array
	 * of full size at its tier, and then the first bidTiers or offerTiers slots are copied. For
	 * example, bid tiers 0 and 1 plus offer tier 0 give size 3, bids [b0, b1], offers [o0] and a
	 * combined array [b0, b1, o0].
	 */
	private void initQuotePriceArrays() {
		int size = getQuotePrices().size();
		// Tiers on each side must run from 0 with no gaps and stay below size. Bids at tiers 0 and
		// 2 would copy [b0, null] and lose b2.
		if (size > 0) {
			int bidTiers = 0;
			int offerTiers = 0;
			DealingPrice[] bidDps = new DealingPrice[size];
			DealingPrice[] offerDps = new DealingPrice[size];
			Collection<DealingPrice> dps = getQuotePrices();
			for (Iterator<DealingPrice> iter = dps.iterator(); iter.hasNext();) {
				DealingPrice dp = iter.next();
				if (dp.getGroupIndex() == 0) {
					bidDps[dp.getTier()] = dp;
					bidTiers++;
				} else {
					offerDps[dp.getTier()] = dp;
					offerTiers++;
				}
			}
			// remove null elements from bids & offers array
			DealingPrice[] bids = new DealingPrice[bidTiers];
			DealingPrice[] offers = new DealingPrice[offerTiers];
			System.arraycopy(bidDps, 0, bids, 0, bidTiers);
			System.arraycopy(offerDps, 0, offers, 0, offerTiers);
			this.bidQuotePrices = bids;
			this.offerQuotePrices = offers;
			this.quotePricesArray = new DealingPrice[bidQuotePrices.length + offerQuotePrices.length];
			System.arraycopy(bidQuotePrices, 0, quotePricesArray, 0, bidQuotePrices.length);
			System.arraycopy(offerQuotePrices, 0, quotePricesArray, bidQuotePrices.length, offerQuotePrices.length);
		}
	}

	private void resetQuotePriceArrays() {
		// Setting these to null marks them stale so the getters rebuild them.
		bidQuotePrices = null;
		offerQuotePrices = null;
		quotePricesArray = null;
	}

	@Override
	public QuoteAttributes getQuoteAttributes() {
		return qa;
	}

	/**
	 * Copies the seconds and milliseconds of the given quote's expiration
	 * into this quote's expiration, creating it if needed. Nothing is copied
	 * when the given quote has no expiration.
	 * 
	 * @param fromQuote the quote from which the expiration needs to be copied.
	 */
	public void copyExpiration(QuoteC fromQuote) {
		// The field is read directly so that no expiration is created on the source quote.
		final Expiration fromQuoteExp = fromQuote.expiration;

		if (fromQuoteExp != null) {
			Expiration exp = getExpiration();
			// Only the milliseconds and seconds are copied into the target expiration.
			exp.setMilliSeconds(fromQuoteExp.getMilliSeconds());
			exp.setSeconds(fromQuoteExp.getSeconds());
		}
	}

	@Override
	public EntityFacade getBrokerQuoteFacade() {
		return brokerQuoteFacade;
	}

	@Override
	public void setBrokerQuoteFacade(EntityFacade ef) {
		this.brokerQuoteFacade = ef;
	}

	@Override
	public DealingPrice addBidDealingPrice(int tier, String dpName, String guid, String providerId, double rate,
			double spotRate, double fwdPoints, double amount, double baseRate, boolean isActive) {
		// This builder and the rate accessors that follow throw UnsupportedOperationException for
		// this type.
		throw new UnsupportedOperationException();
	}

	@Override
	public DealingPrice addBidDealingPrice(int tier, String dpName, String guid, String providerId, double rate,
			double spotRate, double givebackRate, boolean isAllowGivebackInMatch, double fwdPoints, double amount,
			double baseRate, boolean isActive) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DealingPrice addOfferDealingPrice(int tier, String dpName, String guid, String providerId, double rate,
			double spotRate, double fwdPoints, double amount, double baseRate, boolean isActive) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DealingPrice addOfferDealingPrice(int tier, String dpName, String guid, String providerId, double rate,
			double spotRate, double givebackRate, boolean isAllowGivebackInMatch, double fwdPoints, double amount,
			double baseRate, boolean isActive) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IdcDate getValueDate() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Tenor getTenor() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int incReference() {		
		// No reference count is kept here; both calls return 0.
		return 0;
	}

	@Override
	public int decReference() {		
		return 0;
	}

	@Override
	public Organization getCustomerOrganization() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Organization getAdaptorOrganization() {
		throw new UnsupportedOperationException();
	}

	@Override
	public FXRateBasis getFXRateBasis() {
		throw new UnsupportedOperationException();
	}

	@Override
	public RateEventTimes getEventTimes() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getRateEncodedData(final int encodingType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setRateEncoded(final int encodingType, Object obj) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<FXLegDealingPrice> getBids() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<FXLegDealingPrice> getOffers() {
		throw new UnsupportedOperationException();
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	@Override
	public boolean isUsed() {
		// Usage is not tracked: the setter ignores its argument and getAndSetUsed returns false.
		return false;
	}

	@Override
	public void setUsed(boolean used) {
	}

	@Override
	public boolean getAndSetUsed(boolean used) {
		return false;
	}

	@Override
	public EntityFacade getOrdersFacade() {
		return null;
	}

	@Override
	public void setOrdersFacade(EntityFacade facade) {
	}

	public boolean isSpreadsApplied() {
		return spreadsApplied;
	}

	public void setSpreadsApplied(boolean applied) {
		spreadsApplied = applied;
	}

	@Override
	public boolean isManuallyQuoted() {
		return manuallyQuoted;
	}

	@Override
	public void setManuallyQuoted(boolean manuallyQuoted) {
		this.manuallyQuoted = manuallyQuoted;
	}

	@Override
	public LegalEntity getTakerPBLegalEntity() {
		return takerPBLE;
	}

	@Override
	public void setTakerPBLegalEntity(LegalEntity pbLE) {
		this.takerPBLE = pbLE;
	}

	@Override
	public LegalEntity getMakerPBLegalEntity() {
		return makerPBLE;
	}

	@Override
	public void setMakerPBLegalEntity(LegalEntity pbLE) {
		this.makerPBLE = pbLE;
	}

	@Override
	public boolean isZeroLiquidity() {		
		return false;
	}

	@Override
	public void setZeroLiquidity(boolean isZeroLiquidity) {
	}
}
