package com.galtaren.finance.dealing;

import com.galtaren.facade.EntityFacade;
import com.galtaren.facade.ObjectFacade;
import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.persistence.Entity;

import java.util.Collection;
import java.util.Date;

/**
 * The abstract price interface that provides a decoupling of pricing system from the dealing systems.
 * 
 * Also used to represent tiered prices. Each has a unique index
 */
public interface DealingPrice extends Entity, Comparable
{
    // Execution mode constants...
    // Also used in mode of operation constants for DealingEngine & PricingEngine
    int UNDEFINED = -1;

    // Buy/Sell mode for executions, and DealingEnvironment mode
    int BID = 0;
    /**
     * BID and OFFER share their values, 0 and 2, with BID_OFFER_MODE_BID and BID_OFFER_MODE_OFFER,
     * so code may mix the two constant sets; renumbering either set breaks that.
     */
    int MID = 1; // Not used for execution
    /**
     * Must stay equal to BID_OFFER_MODE_OFFER.
     */
    int OFFER = 2;
    /**
     * Equals BID_OFFER_MODE_TWO_WAY, which is 3.
     */
    int TWO_WAY = 3; // Not used for DealingEnvironment
    /**
     * PAID and GIVEN (4 and 5) extend the execution modes beyond the bid/offer price modes, which
     * stop at 3.
     */
    int PAID = 4; // PAID - Trader's buy means customer buy (same as above)
    int GIVEN = 5; // GIVEN - Trader's sell means customer sell (same as above)
    /**
     * The highest execution mode value; there is no matching BID_OFFER_MODE constant.
     */
    int AT_RATE = 6; // Set customer rate as the price (same as two-way)
    
    // Buy/Sell mode for prices - we should merge
    // BID_OFFER_MODE_* and BID/OFFER with care, since there is mutual dependency
    int BID_OFFER_MODE_BID = 0;
    /**
     * MID is 1 in both constant sets, matching MID above.
     */
    int BID_OFFER_MODE_MID = 1;
    int BID_OFFER_MODE_OFFER = 2;
    /**
     * The bid/offer price modes run from 0 to 3 only; execution values 4 to 6 have no equivalent
     * here.
     */
    int BID_OFFER_MODE_TWO_WAY = 3; // Not used for DealingEnvironment

    /**
     * @return the type of price for this DealingPrice, using the BID_OFFER_MODE_* enumeration
     */
    int getBidOfferMode();

    /**
     * @return the buy sell mode used to calculate price for a DealingEnvironment using the BID|OFFER enumeration
     */
    public int getBuySellMode();

    /**
     * @param aPriceType the bid/offer mode for the price using the BID_OFFER_MODE_* enumeration
     */
    void setBidOfferMode(int aPriceType);

    /**
     * @return the FinancialEvent that was executed on the default leg
     */
    FinancialEvent getFinancialEvent();

    /**
     * Paired with getFinancialEvent, which refers to the event executed on the default leg.
     */
    void setFinancialEvent(FinancialEvent aFinancialEvent);

    /**
     * @return an index for orders with multiple legs. This allows the order to find the correct leg's ladder that has
     *         been executed
     */
    int getGroupIndex();

    /**
     * @param aGroupIndex an index to identify the leg price matches the order leg when there are multiple legs for an
     *            Order
     */
    void setGroupIndex(int aGroupIndex);

    /**
     * @return the Trade which this price was used to execute a DealingPrice
     */
    public Trade getTrade();

    /**
     * @param aTrade the Trade booked by execution of this DealingPrice
     */
    public void setTrade(Trade aTrade);

    /**
     * @return the leg which this price was used to execute
     */
    public TradeLeg getTradeLeg();

    /**
     * @param aTradeLeg the leg booked by execution of this DealingPrice
     */
    public void setTradeLeg(TradeLeg aTradeLeg);

    /**
     * @param aName the human-readable name of this DealingPrice
     */
    public void setName(String aName);

    /**
     * @return the human-readable name of this DealingPrice
     */
    public String getName();

    /**
     * @return the name of the property of the parent entity this DealingPrice is dealing with
     */
    public String getPropertyName();

    /**
     * NOTE: This does not set a collection back-link in the parent, so use only as part of a loading cycle e.g. in a
     * facade
     * 
     * @param aPropertyName the property of the parent entity this DealingPrice holds
     */
    public void setPropertyName(String aPropertyName);

    /**
     * @return the parent DealingPrice for amendable prices with a single element - used to derive the quantity limits
     */
    public DealingPrice getRequestPrice();

    /**
     * @param aRequestPrice a price which is the head quantity and min/max amount so that quantity relations can be found
     *            from amendments
     */
    public void setRequestPrice(DealingPrice aRequestPrice);

    /**
     * @return parent Quote
     */
    public Quote getQuote();

    /**
     * @param aQuote the quote that was created from a Pricing Engine
     */
    public void setQuote(Quote aQuote);

    // BEGIN DealingPricePersistency
    /**
     * @return parent Request(s)
     */
    public Request getRequest();

    /**
     * @param aRequest the parent Request
     */
    public void setRequest(Request aRequest);

    /**
     * @return composite DealingPriceElements
     */
    public Collection<DealingPriceElement> getPriceElements();

    /**
     * @param aName the name of the child price element to look up
     * @return the priceElement with the given name
     */
    public DealingPriceElement getChildPriceElement(String aName);

    /**
     * @param aDealingPriceElements composite DealingPriceElements
     */
    public void setPriceElements(Collection<DealingPriceElement> aDealingPriceElements);

    /**
     * @return the prior DealingPriceElement relationship, as set by the parentEntity
     */
    public DealingPriceElement getPriceElement();

    /**
     * @param aDealingPriceElement the prior DealingPriceElement relationship, as set by the parentEntity
     */
    public void setPriceElement(DealingPriceElement aDealingPriceElement);

    /**
     * @return the accepted DealingPrice
     */
    public DealingPrice getAcceptedDealingPrice();

    /**
     * @param aDealingPrice the accepted DealingPrice
     */
    public void setAcceptedDealingPrice(DealingPrice aDealingPrice);

    // END DealingPricePersistency

    /**
     * @return the type of price which was accepted, using the BID_OFFER_MODE_* enumeration
     */
    public int getAcceptedPriceBidOfferMode();

    /**
     * @param aMode the type of price which was accepted, using the BID_OFFER_MODE_* enumeration
     */
    void setAcceptedPriceBidOfferMode(int aMode);

    /**
     * @param aBuySellMode callers buy/sell mode for execution using the BID|OFFER enumeration, supports MID for
     *            DealingEngine as UNDEFINED
     */
    public void setBuySellMode(int aBuySellMode);

    /**
     * This is only set with the calculated Price object after calling calculatePrice(PricingDataMap).
     * 
     * @return the calculated Price object
     */
    public Price getAcceptedPrice();

    /**
     * @return the accepted price Object, which holds a value object used for messaging
     */
    public Object getAcceptedPriceObject();

    /**
     * @return the value of the price (or price object) for this DealingPrice
     */
    public Object getPriceObject();

    /**
     * Calculates the price, if the price is dependent on the market prices. For instance if this is a quote, you would
     * calculate the price now/soon.
     * 
     * @param aPricingDataMap typically the tradeableObject, PricingEphemeral and/or eventDate will be required
     */
    public void calculatePrice(PricingDataMap aPricingDataMap);

    /**
     * @return the index of this price; a tiered price structure will have a unique index for each tier
     */
    public int getIndex();

    /**
     * @param aIndex a unique index into a price according to the tier position, starting from zero (or -1 for amended
     *            prices)
     */
    public void setIndex(int aIndex);

    /**
     * @return the tier of this price; a tiered price structure will have the same tier for each side and asset of a
     *         leg, but not for multiple legs
     */
    public int getTier();

    /**
     * @param aTier a tier for this price - to model tiered prices
     */
    public void setTier(int aTier);

    /**
     * @return the triggerPriceType for this price
     */
    public int getTriggerPriceType();

    /**
     * @return the slippageOffset for this price
     */
    public float getSlippageOffset();

    /**
     * @param aTriggerPriceType the trigger price type for the DealingPrice; types are defined by the
     *            TriggerPriceTypes constants
     */
    public void setTriggerPriceType(int aTriggerPriceType);

    /**
     * @param aSlippageOffset the slippage offset for the DealingPrice. This value is used for calculating the trigger
     *            price from this slippage offset price based on the parameter specified in the Slippage object of this
     *            DealingPrice
     */
    public void setSlippageOffset(float aSlippageOffset);

    /**
     * @return the dealing price that is used to capture the fill details of the fill messages
     */
    public DealingPrice getFillDealingPrice();

    /**
     * @param aFillDealingPrice the fill dealing price used for storing the fill details based on the fill messages
     *        received from an execution venue
     */
    public void setFillDealingPrice(DealingPrice aFillDealingPrice);

    /**
     * @return the date time at which this price was accepted. This is used when executing a GTD limit order it
     *         determines whether it would be expired or not.
     */
    public Date getAcceptedDateTime();

    /**
     * Written when the price is accepted; a GTD limit order reads it back to decide expiry, so
     * leaving it null affects that check.
     */
    public void setAcceptedDateTime(Date anAcceptedDateTime);

    /**
     * @return the accepted dealing prices that were used to partially execute this DealingPrice
     */
    public Collection<DealingPrice> getAcceptedPrices();

    /**
     * Replaces the whole collection of partial fill prices; addAcceptedPrice appends a single one
     * instead.
     */
    public void setAcceptedPrices(Collection<DealingPrice> anAcceptedDealingPrices);

    /**
     * Used to keep a reference of the OrderPrices at the time of Order submission, so we could use it for amended order
     * prices.
     * 
     * @return typically either this or parent price e.g. for StreamRequest Prices
     */
    public DealingPrice getOrderPrice();

    /**
     * This sets orderPrice's parent first level child only, so limited to {1,1} cardinality of orderPrice
     * 
     * @param aOrderPrice
     */
    public void setOrderPrice(DealingPrice aOrderPrice);

    /**
     * Adds an accepted dealing price to the collection of dealing prices that were used in partially filling an order
     * 
     * @param anAcceptedDealingPrice the dealing price to be added
     */
    public void addAcceptedPrice(DealingPrice anAcceptedDealingPrice);

    /**
     * @return the maximum amount to show
     */
    public Double getMaxShowAmount();

    /**
     * Changing the show amount leaves the original, kept separately below, as it was.
     */
    public void setMaxShowAmount(Double aMaxShowAmount);

    /**
     * @return the original max amount as first set, after any amendment
     */
    public Double getOriginalMaxShowAmount();

    /**
     * Holds the show amount as first set, so amendments can still be compared with the starting
     * value.
     */
    public void setOriginalMaxShowAmount(Double anOriginalMaxShowAmount);

    // PriceInterface - Not Hibernate persisted
    /**
     * @return the execution price type
     */
    public int getExecutionType();

    /**
     * @param anExecutionType the execution price type
     */
    public void setExecutionType(int anExecutionType);

    /**
     * Part of the price interface, which the section comment above marks as not Hibernate
     * persisted.
     */
    public int getPriceType();

    /**
     * Not persisted, like the other price interface members in this section.
     */
    public void setPriceType(int aPriceType);
    
    /**
     * A Double, so null is allowed and means no minimum was set.
     */
    public Double getMinDealtAmount();

    /**
     * Paired with getMinDealtAmount; null clears the minimum.
     */
    public void setMinDealtAmount(Double aMinDealtAmount);

    /**
     * @return facade for orderPrice
     */
    @Deprecated
    public EntityFacade getOrderPriceFacade();

    /**
     * Non-deprecated replacement for getOrderPriceFacade, typed as a general ObjectFacade.
     */
    public ObjectFacade getOrderPriceObjectFacade();

    /**
     * Deprecated in favour of setOrderPriceObjectFacade.
     */
    @Deprecated
    public void setOrderPriceFacade(EntityFacade anOrderPriceFacade);

    /**
     * Preferred setter for the order price facade.
     */
    public void setOrderPriceObjectFacade(ObjectFacade anOrderPriceObjectFacade);

    /**
     * @return original min fill qty. This is to hold the value of the original min fill qty for stop limit orders when
     *         they get triggered or they are orders with OriginalPrices.CURRENT_PRICES
     */
    public Double getOriginalMinFillAmount();

    /**
     * @param anOriginalMinFillAmount the min fill qty
     */
    public void setOriginalMinFillAmount(Double anOriginalMinFillAmount);
}
