/*
 * Declares the contract for a priced quote: who sent it, its bid and offer dealing prices, its
 * expiration and owning request, and its delivery bookkeeping. Quotes link into a version chain
 * through previous, next and original references, with historical and all-version views built on
 * that chain. Prices are added per side at an index through the addBid/addOfferDealingPrice
 * overloads and read back by index, as arrays, or as leg-price lists. No behaviour is defined
 * here, so ordering and consistency across these views depend on implementations.
 */
package com.galtaren.finance.dealing;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.lp.quote.RateEventTimes;
import com.galtaren.persistence.Entity;
import com.galtaren.scheduler.Expiration;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Contact;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface Quote extends Entity {

    /**
     * Plain int codes for the int-typed price-type accessors. Since setPriceType takes an int,
     * nothing stops a value outside these three.
     */
    public static final int PRICE_TYPE_QUOTES = 0;
    public static final int PRICE_TYPE_MULTI_TIER = 1;
    public static final int PRICE_TYPE_ORDERS = 2;

    Contact getContact();

    Organization getOrganization();

    Expiration getExpiration();

    String getNotes();

    User getUser();

    /**
     * The same prices are exposed as a raw Collection, as a DealingPrice array, and by key through
     * getQuotePrice. This contract does not say whether they share storage.
     */
    Collection getQuotePrices();

    DealingPrice[] getQuotePricesArray();

    Request getRequest();

    Request getOwningRequest();

    String getExternalQuoteId();

    void setContact(Contact c);

    void setOrganization(Organization o);

    void setExpiration(Expiration x);

    void setNotes(String n);

    void setUser(User u);

    void setQuotePrices(Collection qp);

    void setRequest(Request r);

    void setOwningRequest(Request or);

    void setExternalQuoteId(String qid);

    void setSentDateTime(IdcDateTime sdt);

    void setSentDate(Date sd);

    void setSentCount(int sc);

    int getSentCount();

    IdcDateTime getSentDateTime();

    Date getSentDate();

    IdcDateTime getAcceptedDateTime();

    Date getAcceptedDate();

    void setAcceptedDate(Date ad);

    void setAcceptedDateTime(IdcDateTime adt);

    String getExternalRequestId();

    void setExternalRequestId(String id);

    String getExternalTradeId();

    void setExternalTradeId(String id);

    Counterparty getLegalEntity();

    void setLegalEntity(Counterparty counterparty);

    /**
     * Next, previous and original references chain versions of a quote together.
     * getHistoricalQuotes covers the earlier versions and getAllQuotes covers every version.
     */
    Quote getNextQuote();

    void setNextQuote(Quote nq);

    Quote getOriginalQuote();

    void setOriginalQuote(Quote oq);

    Quote getPreviousQuote();

    void setPreviousQuote(Quote pq);

    /**
     * The version number is a long and stays separate from the int price version below.
     */
    long getVersionNumber();

    void setVersionNumber(long versionNumber);

    /**
     * Returns previous versions of a quote, use {@link #getPreviousQuote()}
     * to get only immediate previous quote of the current quote.
     */
    Collection getHistoricalQuotes();

    /**
     * Returns all the versions (highest and lower) of a quote.
     * @return Collection of all versions of the {@link Quote}.
     */
    Collection getAllQuotes();

    DealingPrice getQuotePrice(String key);

    void setQuotePrice(String key, DealingPrice dp);

    Collection getForwardRequests();

    void setForwardRequests(Collection frs);

    QuoteClassification getQuoteClassification();

    void setQuoteClassification(QuoteClassification qc);

    /**
     * The only computation the contract declares. Its inputs come from the supplied
     * PricingDataMap, and its effect is left to implementations.
     */
    void calculatePrice(PricingDataMap pricingDataMap);

    void incrementSentCount();

    /**
     * Unlike setSentCount, this returns an int alongside taking the new value, so a caller can
     * write and read back in one call.
     */
    int getAndSetSentCount(int newValue);

    QuotePortfolio getQuotePortfolio();

    void setQuotePortfolio(QuotePortfolio portfolio);

    Collection getQuoteFolders();

    Collection getActiveForwardRequests();

    void addForwardRequest(Request request);

    String getTransactionID();

    void setTransactionID(String id);

    int getPriceVersion();

    void setPriceVersion(int version);

    int getPriceType();

    void setPriceType(int type);

    String getStream();

    void setStream(String stream);

    String getPoolKey();

    void setPoolKey(String poolKey);

    /**
     * The sequence number is offered both as a long and as a String, each with its own setter.
     */
    public long getSequenceNumber();

    public void setSequenceNumber(long sequenceNumber);

    public String getSequenceNumberAsString();

    public void setSequenceNumberAsString(String sequenceNumber);

    String getRateId();

    void setRateId(String rateId);

    CurrencyPair getCurrencyPair();

    void setCurrencyPair(CurrencyPair currencyPair);

    /**
     * Reads the bid or offer price at the index that addBidDealingPrice or addOfferDealingPrice
     * placed it. The array getters below return the whole side.
     */
    DealingPrice getBidQuotePriceAtIndex(int i);

    DealingPrice getOfferQuotePriceAtIndex(int i);

    public DealingPrice[] getBidQuotePrices();

    public DealingPrice[] getOfferQuotePrices();

    /**
     * Boxed Doubles, so minimum and regular size can be null when not supplied.
     */
    public Double getMinimumSize();

    public void setMinimumSize(Double minimumSize);

    public Double getRegularSize();

    public void setRegularSize(Double regularSize);

    public int getSequenceId();

    public void setSequenceId(int sequenceId);

    public QuoteAttributes getQuoteAttributes();

    public EntityFacade getBrokerQuoteFacade();

    public void setBrokerQuoteFacade(EntityFacade brokerQuoteFacade);

    /**
     * Construct a bid price and add it to the array at the specified index.
     */
    DealingPrice addBidDealingPrice(
	int aIndex,
	String aSequence,
	String aPriceProvider,
	String aPriceSource,
	double aSpotRate,
	double aServerSpread,
	double aClientSpread,
	double aLowestDealingSize,
	double aHighestDealingSize,
	boolean aClientAcceptsTrade);

    /**
     * This overload adds aGivebackRate and aServerAcceptsTrade, placed between the server spread
     * and the client spread; take care to pass the arguments in the right order.
     */
    DealingPrice addBidDealingPrice(
	int aIndex,
	String aSequence,
	String aPriceProvider,
	String aPriceSource,
	double aSpotRate,
	double aServerSpread,
	double aGivebackRate,
	boolean aServerAcceptsTrade,
	double aClientSpread,
	double aLowestDealingSize,
	double aHighestDealingSize,
	boolean aClientAcceptsTrade);

    /**
     * Construct an offer price and add it to the array at the specified index.
     */
    DealingPrice addOfferDealingPrice(
	int index,
	String sequence,
	String provider,
	String source,
	double spotRate,
	double serverSpread,
	double clientSpread,
	double lowestDealingSize,
	double highestDealingSize,
	boolean clientAcceptsTrade);

    /**
     * The offer-side match for the twelve-argument bid overload. Giveback rate and server-accepts
     * flag sit between server spread and client spread, the same order the bid version uses.
     */
    DealingPrice addOfferDealingPrice(
	int aIndex,
	String aSequence,
	String aPriceProvider,
	String aPriceSource,
	double aSpotRate,
	double aServerSpread,
	double aGivebackRate,
	boolean aServerAcceptsTrade,
	double aClientSpread,
	double aLowestDealingSize,
	double aHighestDealingSize,
	boolean aClientAcceptsTrade);

    IdcDate getValueDate();

    Tenor getTenor();

    /**
     * Both return an int and take no argument. A caller that uses one should pair it with the
     * other to keep the returned count consistent.
     */
    int incReference();

    int decReference();

    Organization getCustomerOrganization();

    Organization getAdaptorOrganization();

    FXRateBasis getFXRateBasis();

    RateEventTimes getEventTimes();

    /**
     * Untyped per-index slots, so callers cast what they read. getRateEncodedData and
     * setRateEncoded must use the same index.
     */
    Object getRateEncodedData(int i);

    void setRateEncoded(int i, Object object);

    /**
     * Bids and offers as typed FXLegDealingPrice lists, beside the DealingPrice arrays above.
     */
    List<FXLegDealingPrice> getBids();

    List<FXLegDealingPrice> getOffers();

    String getCacheKey();

    void setCacheKey(String key);

    boolean isUsed();

    void setUsed(boolean flag);

    /**
     * Like getAndSetSentCount, this takes the new flag and returns a boolean in one call, separate
     * from isUsed and setUsed.
     */
    boolean getAndSetUsed(boolean flag);
    
    EntityFacade getOrdersFacade();

    void setOrdersFacade(EntityFacade facade);
    
    public boolean isSpreadsApplied();

    public void setSpreadsApplied(boolean spreadsApplied);
    
    boolean isManuallyQuoted();
    
    void setManuallyQuoted(boolean manuallyQuoted);
    
    com.galtaren.finance.counterparty.LegalEntity getTakerPBLegalEntity();
    
    void setTakerPBLegalEntity(com.galtaren.finance.counterparty.LegalEntity l);

    com.galtaren.finance.counterparty.LegalEntity getMakerPBLegalEntity();
    
    void setMakerPBLegalEntity(com.galtaren.finance.counterparty.LegalEntity l);
    /**
     * A primitive boolean, so a quote reads false until it is set.
     */
    boolean isZeroLiquidity();
    void setZeroLiquidity(boolean val);

}
