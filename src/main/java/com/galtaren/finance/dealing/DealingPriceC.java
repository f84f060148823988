/*
 * Holds a persistent dealing price and its links to a financial event, trade leg, trade, price
 * element, owning request, quote or order price, and accepted child prices, each kept in a lazily
 * created EclipseLink value holder. Setting the financial event cascades to its containing trade
 * leg and then to that leg's trade. The owner is read back from these typed links, checking
 * request, then quote, then order price. Accepted child prices receive sequential indexes and a
 * back link to this price, and then calculateFillPrice runs; in this class it does nothing, and
 * subclasses supply it. Price values are picked from bid, mid or offer by an integer mode, falling
 * back to the computed mid.
 */
package com.galtaren.finance.dealing;

import com.galtaren.facade.EntityFacade;
import com.galtaren.facade.ObjectFacade;
import com.galtaren.finance.dealing.fx.FXDealingPriceElementDependentC;
import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class DealingPriceC extends com.galtaren.persistence.EntityC implements com.galtaren.finance.dealing.DealingPrice
{
	/**
	 * Mode 0 makes getPriceObject return the bid side.
	 */
	private int bidOfferMode = 0;
	//default mode is buy/sell mode
	private int buySellMode = -1;
	private int groupIndex = 0;
	private String name;
	private String propertyName;
	
	/**
	 * Each holder stays null until its setter first runs, so every getter checks for a null holder
	 * before reading it and returns null in that case.
	 */
	private ValueHolderInterface financialEvent;
	private ValueHolderInterface tradeLeg;
	private ValueHolderInterface trade;
	private ValueHolderInterface priceElement;
	private ValueHolderInterface quote;
	private ValueHolderInterface request;
	private ValueHolderInterface priceElements;
	private ValueHolderInterface requestPrice;
	private ValueHolderInterface orderPrice;
	private ValueHolderInterface acceptedDealingPrice;
    /**
     * With the default -1, getAcceptedPrice skips the quote branch, and getAcceptedPriceObject
     * falls through to the computed mid.
     */
    private int acceptedPriceBidOfferMode = -1;
    
	protected int tier = 0;
	/**
	 * Index is used to indicate that rather this dealing price belongs to a collection
	 * of child dealing prices (of a parent dealing price)
	 */
	protected int index = 0; 
	/**
	 * Holds the child prices; each child points back here through setOrderPrice.
	 */
	protected ValueHolderInterface acceptedPrices;
	/**
	 * setAcceptedPrices clears this before it rebuilds the children.
	 */
	protected ValueHolderInterface fillPrice;
	protected java.util.Date acceptedDateTime;
	
	/**
	 * These wrappers are built on the first getter call and are not persisted; resetTransients
	 * nulls them so they are built again over the holder's current collection.
	 */
	private transient OwnedEntityCollectionC oPriceElements;
	private transient OwnedEntityCollectionC oAcceptedPrices;
	
	
	/**
	 * The dependent FX element is kept in a plain field rather than a holder, and getPriceElement
	 * falls back to it.
	 */
	private FXDealingPriceElementDependentC dependentPriceElement; 
	
	/**
	 * Because this is primitive, getMinDealtAmount never returns null, and a null passed to the
	 * setter is stored as 0.
	 */
	private double minDealtAmount;
	// Double rather than double so that null values can be set and returned
    private Double maxShowAmount;
    private Double originalMaxShowAmount;
    private int executionType;
    private int priceType;
    
    private Double originalMinFillAmount;
    
    //Stop order
    private int triggerPriceType;
    private float slippageOffSet;
    /**
     * These facades are assigned only through their setters, which bind each facade back to this
     * object.
     */
    private EntityFacade orderPriceFacade;
    private ObjectFacade orderPriceObjectFacade;

	public DealingPriceC()
	{
		super();
	}

	@Override
	public void resetTransients()
	{
		super.resetTransients();
		// Nulling the wrappers forces getPriceElements and getAcceptedPrices to wrap the holder
		// contents again.
		oPriceElements = null;
		oAcceptedPrices = null;
	}
	
	public int getTriggerPriceType()
	{
		return triggerPriceType;
	}
	
	public void setTriggerPriceType( int priceType )
	{
		triggerPriceType = priceType;
	}
	
	public float getSlippageOffset()
	{
		return slippageOffSet;
	}
	
	public void setSlippageOffset( float offset )
	{
		slippageOffSet = offset;
	}		
	
	/**
	 * @return Returns the bidOfferMode.
	 */
	public int getBidOfferMode()
	{
		return bidOfferMode;
	}

	/**
	 * @param bidOfferMode
	 *            The bidOfferMode to set.
	 */
	public void setBidOfferMode(int bidOfferMode)
	{
		this.bidOfferMode = bidOfferMode;
	}

	/**
	 * 
	 * @return -1 = Buy/Sell; 0 = Bid; 1 = Mid; 2 = Offer
	 */
	public int getBuySellMode()
	{
		return this.buySellMode;
	}

	/**
	 * 
	 * @param mode can be -1 = Buy/Sell; 0 = Bid; 1 = Mid; 2 = Offer (default is Buy/Sell)
	 */
	public void setBuySellMode(int mode)
	{
		this.buySellMode = mode;
	}

	/**
	 * @return Returns the financialEvent.
	 */
	public FinancialEvent getFinancialEvent()
	{
		return (financialEvent != null ? (FinancialEvent)financialEvent.getValue() : null);
	}

	/**
	 * @param financialEvent The financialEvent to set.
	 */
	public void setFinancialEvent(FinancialEvent financialEvent)
	{
		if (this.financialEvent == null)
		{
			this.financialEvent = new ValueHolder();
		}
		this.financialEvent.setValue(financialEvent);
		if(financialEvent!=null)
		{
			// Cascade: a non-null event replaces the trade leg with its containing leg, and
			// setTradeLeg then replaces the trade; a null event leaves the existing leg and trade
			// unchanged.
			setTradeLeg(financialEvent.getContainingTradeLeg());
		}
	}

	public int getGroupIndex()
	{
		return this.groupIndex;
	}
	
	public void setGroupIndex(int index)
	{
		this.groupIndex = index;
	}
	
	/**
	 * @return Returns the tradeLeg.
	 */
	public TradeLeg getTradeLeg()
	{
		return (tradeLeg != null ? (TradeLeg)tradeLeg.getValue() : null);
	}

	/**
	 * @param tradeLeg The tradeLeg to set.
	 */
	public void setTradeLeg(TradeLeg tradeLeg)
	{
		if (this.tradeLeg == null)
		{
			this.tradeLeg = new ValueHolder();
		}
		this.tradeLeg.setValue(tradeLeg);
		if(tradeLeg!=null)
		{
			// A null leg leaves the existing trade in place.
			setTrade(tradeLeg.getTrade());
		}
	}
	
	/**
	 * @return Returns the trade.
	 */
	public Trade getTrade()
	{
		return (trade != null ? (Trade)trade.getValue() : null);
	}

	/**
	 * @param trade The trade to set.
	 */
	public void setTrade(Trade trade)
	{
		if (this.trade == null)
		{
			this.trade = new ValueHolder();
		}
		this.trade.setValue(trade);
	}

	public void setPriceElement(DealingPriceElement price)
	{
		
		// A dependent FX element is stored apart and the holder's value is cleared, so
		// getPriceElement returns it; any other element goes into the holder and the dependent
		// field is cleared, so only one of the two is ever set.
		if(price instanceof FXDealingPriceElementDependentC)
		{
			dependentPriceElement = (FXDealingPriceElementDependentC)price;
			if(priceElement!=null)
			{
				priceElement.setValue(null);
			}
		}
		else if (priceElement == null)
		{
			priceElement = new ValueHolder();
			priceElement.setValue(price);
			dependentPriceElement=null;
		}
		else
		{
			priceElement.setValue(price);
			dependentPriceElement=null;
		}
	}

	public DealingPriceElement getPriceElement()
	{
		
		DealingPriceElement prcEl = (priceElement != null ? (DealingPriceElement)priceElement.getValue() : null);
		// The holder's value takes precedence, and the dependent element is returned only when the
		// holder is empty.
		return (prcEl!=null?prcEl:dependentPriceElement);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setPropertyName(String name)
	{
		this.propertyName = name;
	}

	public String getPropertyName()
	{
		return this.propertyName;
	}

	public com.galtaren.finance.dealing.Request getRequest()
	{
		return (request != null ? (Request)request.getValue() : null);
	}

	public void setRequest(com.galtaren.finance.dealing.Request request)
	{
		if (this.request == null)
		{
			this.request = new ValueHolder();
		}
		this.request.setValue(request);
	}

	public void setQuote(com.galtaren.finance.dealing.Quote quote)
	{
		if (this.quote == null)
		{
			this.quote = new ValueHolder();
		}
		this.quote.setValue(quote);
	}

	public com.galtaren.finance.dealing.Quote getQuote()
	{
		return (quote != null ? (Quote)quote.getValue() : null);
	}

	public Collection<DealingPriceElement> getPriceElements()
	{
		if (oPriceElements == null)
		{
			if (priceElements == null)
			{
				// A new object starts with an empty HashSet, so iteration order over the elements
				// is unspecified.
				priceElements = new ValueHolder(new HashSet());
			}
			oPriceElements = new OwnedEntityCollectionC(this, (Collection)priceElements.getValue());
		}
		return oPriceElements;
	}
	
	public ValueHolderInterface getPriceElementsValueHolder()
	{
		return this.priceElements;
	}


    /* (non-Javadoc)
     * @see com.galtaren.finance.dealing.DealingPrice#getChildPriceElement(java.lang.String)
     */
    public DealingPriceElement getChildPriceElement( String name )
    {
        // getPriceElement() must be non-null here, and so must name; the primary element is
        // checked first, then the first child in iteration order whose name matches.
        if( name.equals( getPriceElement().getName() ) )
        {
            return getPriceElement();
        }
        else
        {
            for( DealingPriceElement dpe : getPriceElements() )
            {
                if( dpe.getName().equals( name ) )
                {
                    return dpe;
                }
            }
            return null;
        }
    }

	public void setPriceElements(Collection<DealingPriceElement> prices)
	{
		// Both calls go through the owned wrapper, so the whole content is replaced rather than
		// merged.
		getPriceElements().clear();
		getPriceElements().addAll(prices);
	}

	public DealingPrice getRequestPrice()
	{
		return (requestPrice != null ? (DealingPrice)requestPrice.getValue() : null);
	}

	public void setRequestPrice(DealingPrice rp)
	{
		
		if (this.requestPrice == null)
		{
			this.requestPrice = new ValueHolder();
		}
		this.requestPrice.setValue(rp);
	}
	
	public DealingPrice getAcceptedDealingPrice()
	{
		return (acceptedDealingPrice != null ? (DealingPrice)acceptedDealingPrice.getValue() : null);
	}

	public void setAcceptedDealingPrice(DealingPrice dealingPrice)
	{
		if (this.acceptedDealingPrice == null)
		{
			this.acceptedDealingPrice = new ValueHolder();
		}
		this.acceptedDealingPrice.setValue(dealingPrice);
	}	
  	
	/**
	 * 
	 * @return -1 = Buy/Sell; 0 = Bid; 1 = Mid; 2 = Offer
	 */
	public int getAcceptedPriceBidOfferMode()
	{
		return this.acceptedPriceBidOfferMode;
	}

	/**
	 * 
	 * @param mode can be -1 = Buy/Sell; 0 = Bid; 1 = Mid; 2 = Offer (default is Buy/Sell)
	 */
	public void setAcceptedPriceBidOfferMode(int mode)
	{
	    this.acceptedPriceBidOfferMode = mode;
	}
	
	/**
	 * @return com.galtaren.finance.price.Price
	 */
	public Price getAcceptedPrice()
	{
		// The accepted child's element price wins; otherwise this price's own element is used only
		// when a quote exists and a concrete side (0 or above) was accepted; otherwise the result
		// is null.
		if(getAcceptedDealingPrice() != null)
		{
			return (getAcceptedDealingPrice().getPriceElement().getPrice());
		}
		else if(getQuote() != null && getAcceptedPriceBidOfferMode() >= 0)
		{
			return getPriceElement().getPrice();
		}
		else
		{
			return null;
		}
	}

	/**
	 * @return Object
	 */
	public Object getAcceptedPriceObject()
	{
		Price price = getAcceptedPrice();

		if (price == null)
		{
			return null;
		}

		// Example: mode 1 with a null mid returns the computed mid, and -1 or any other unlisted
		// value also returns the computed mid.
		switch (getAcceptedPriceBidOfferMode())
		{
			case 0: //bid
				return price.getBid();

			case 1: //mid
				if(price.getMid() == null)
				{
					return price.getComputedMid();
				}
				else
				{
					return price.getMid();
				}

			case 2: //offer
				return price.getOffer();

			default:
				return price.getComputedMid();

		}
	}

	/**
	 * @return Object
	 */
	public Object getPriceObject()
	{
		// This requires a price element and selects the side by bidOfferMode, not by buySellMode.
		Price price = getPriceElement().getPrice();

		if (price == null)
		{
			return null;
		}

		switch (getBidOfferMode())
		{
			case 0 :
				return price.getBid();

			case 1 :
				if(price.getMid() == null)
				{
					return price.getComputedMid();
				}
				else
				{
					return price.getMid();
				}

			case 2 :
				return price.getOffer();

			default :
				return price.getComputedMid();

		}
	}


	public void setOwner(Entity e)
	{
		// The base owner is set first, then the typed back link; the checks run in the order
		// Request, Quote, DealingPrice, and any other entity type gets no typed link.
		super.setOwner(e);
		if (e instanceof com.galtaren.finance.dealing.Request)
		{
			this.setRequest((com.galtaren.finance.dealing.Request) e);
		}else if (e instanceof com.galtaren.finance.dealing.Quote)
		{
			this.setQuote((com.galtaren.finance.dealing.Quote) e);
		}else if (e instanceof com.galtaren.finance.dealing.DealingPrice)
        {
            this.setOrderPrice((DealingPrice) e);
        }
	}
	
	public Entity getOwner()
	{
		// The owner is derived from the typed links rather than from the base class, taking the
		// first non-null of request, quote and order price.
		if (this.getRequest() != null)
		{
			return this.getRequest();
		}else if (this.getQuote() != null)
		{
			return this.getQuote();
		}else if (this.getOrderPrice() != null)    
		{
		    return this.getOrderPrice();
		}else
			return null;
	}

	
	public ValueHolder getRequestPriceValueHolder(){
		// Returns the holder only when it carries a value.
		return ((requestPrice != null && requestPrice.getValue() != null?(ValueHolder)requestPrice:null));
	}
	
	public ValueHolder getAcceptedDealingPriceValueHolder(){
		if (acceptedDealingPrice != null && acceptedDealingPrice.getValue() != null)
		{
		    if( acceptedDealingPrice instanceof ValueHolder )
		    {
		        return (ValueHolder)acceptedDealingPrice;
		    }
		    else
		    {
		        // A holder of another implementation is wrapped in a new ValueHolder with the same
		        // value, so a setValue on the returned holder does not reach this object.
		        return new ValueHolder( acceptedDealingPrice.getValue() );
		    }
		}
		else
		{
		    return null;
		}
	}

    public void calculatePrice(PricingDataMap pdm) {
        DealingPriceElement dpe = getPriceElement();
        // Does nothing when there is no price element.
        if (dpe != null) {
            dpe.calculatePrice(pdm);
        }
    }

    /**
     * @return Returns the index.
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * @param index The index to set.
     */
    public void setIndex(int index)
    {
        this.index = index;
    }

	/**
	 * @return Returns the tier.
	 */
	public int getTier()
	{
		return tier;
	}
	/**
	 * @param tier The tier to set.
	 */
	public void setTier(int index)
	{
		this.tier = index;
	}
	
	
	public Collection<DealingPrice> getAcceptedPrices()
	{
		if (oAcceptedPrices == null)
		{
			if (acceptedPrices == null)
			{
				// A TreeSet keeps children ordered by compareTo, which means by index.
				acceptedPrices = new ValueHolder(new TreeSet());
			}
			
			if (acceptedPrices.getValue() == null)
			{
				// When a loaded holder has no value, an ArrayList is used, which keeps insertion
				// order instead of index order.
				acceptedPrices.setValue(new ArrayList());
			}
			
			oAcceptedPrices = new OwnedEntityCollectionC(this, (Collection)acceptedPrices.getValue());
		}
		return oAcceptedPrices;
	}
	
	
	public void setAcceptedPrices(Collection<DealingPrice> prices)
	{
		// The existing children and the fill price are cleared first; a null argument leaves both
		// empty and skips calculateFillPrice.
		Collection<DealingPrice> existingAccPrices = getAcceptedPrices();
		existingAccPrices.clear();
		setFillDealingPrice(null);
		if(prices!=null)
		{
			int indexCounter = 0;
			for(DealingPrice price:prices)
			{
				// The index is set before the add because a TreeSet places each child by index;
				// for example, three prices get 0, 1 and 2 in iteration order.
				price.setIndex(indexCounter++);
				existingAccPrices.add(price);
				price.setOrderPrice(this);
			}
			calculateFillPrice();
		}
	}

	/**
	 * The base implementation should be overridden in derived classes as per
	 * the business logic requirement.
	 */
	public void calculateFillPrice()
	{
	}
	
	
	public void addAcceptedPrice(DealingPrice price)
	{
	    Collection<DealingPrice> existingAcceptedPrices = getAcceptedPrices();
	    // The next index is the current size; for example, with children 0 and 1 present, the new
	    // one gets 2.
	    price.setIndex( existingAcceptedPrices.size() );
	    existingAcceptedPrices.add( price );
	    price.setOrderPrice( this );
	    //Fill price must be calculated after child has been added as o/w child won't be in
	    //accepted prices even though it already has a parent set, when fill price calculation
	    //occurs.
	    calculateFillPrice();
	}

	public DealingPrice getFillDealingPrice()
	{
		return (fillPrice != null ? (DealingPrice)fillPrice.getValue() : null);
	}
	
	public void setFillDealingPrice(DealingPrice fillPrice)
	{
		if (this.fillPrice == null)
		{
			this.fillPrice = new ValueHolder();
		}
		this.fillPrice.setValue(fillPrice);
	}
	
	public Date getAcceptedDateTime()
	{
		return acceptedDateTime;
	}
	
	public void setAcceptedDateTime(Date acceptedDateTime){
		this.acceptedDateTime = acceptedDateTime;
	}
	
	public DealingPrice getOrderPrice()
	{  
	    return (orderPrice != null ? (DealingPrice)orderPrice.getValue() : null);
	}
	
	public void setOrderPrice(DealingPrice orderPrice)
	{
		if (this.orderPrice == null)
		{
			this.orderPrice = new ValueHolder();
		}
		this.orderPrice.setValue(orderPrice);
	}	
	
	
	public Double getMaxShowAmount() {
		return maxShowAmount;
	}
	public void setMaxShowAmount(Double maxShowAmount) {
		this.maxShowAmount = maxShowAmount;
	}

	public Double getOriginalMaxShowAmount()
	{
		return originalMaxShowAmount;
	}

	public void setOriginalMaxShowAmount(Double maxShowAmount)
	{
		this.originalMaxShowAmount = maxShowAmount;		
	}
	
	
	public int getExecutionType() {
		return executionType;
	}
	public void setExecutionType(int executionType) {
		this.executionType = executionType;
	}
	/**
	 * @return the priceType
	 */
	public int getPriceType() 
	{
		return priceType;
	}
	/**
	 * @param priceType the priceType to set
	 */
	public void setPriceType(int priceType) 
	{
		this.priceType = priceType;
	}
	
	public Double getMinDealtAmount() 
	{
		// The primitive field is boxed, so the result is never null.
		return minDealtAmount; 
	}
	public void setMinDealtAmount(Double minAmt) 
	{	
		this.minDealtAmount = (minAmt != null ? minAmt.doubleValue() : 0);
	}

	/**
	 * First Comparator used to ORDER the DealingPrice according to 
	 * Index of the DealingPrice. Which is required to bring Parent 
	 * DealingPrice at the top in the sorted sequence. Having second
	 * Comparator logic absent might yield wrong result in case of 
	 * two or more parent DealingPrice are there is collection.
	 *  
	 */
	public int compareTo(Object obj1) 
	{	
		// The argument must be a DealingPrice. A lower index sorts first: for example, this index
		// 0 against another with index 2 returns -1. Equal indexes are ordered by the difference
		// of their hash codes.
		int dp1Index = ((DealingPrice)obj1).getIndex();
		
		if(dp1Index > getIndex())
		{
			return -1;
		}
		else if(dp1Index < getIndex())
		{
			return 1;
		}
		else
		{
			return hashCode() - obj1.hashCode();
		}
	}
	
	public EntityFacade getOrderPriceFacade()
	{
		return orderPriceFacade;
	}
	
	public ObjectFacade getOrderPriceObjectFacade()
	{
		return orderPriceObjectFacade;
	}
	
	/**
	 * Use setOrderPriceObjectFacade rather than this.
	 * {@link ObjectFacade}
	 * 
	 * @param order the Order for API
	 */
	@Deprecated
	public void setOrderPriceFacade(EntityFacade order)
	{
		orderPriceFacade = order;
		// The argument must be non-null because the facade is bound back to this object at once.
		orderPriceFacade.setEntity(this);
	}
	
	
	/**
	 * Sets the ObjectFacade used for API transport.
	 * 
	 * @param order the Order object for API.
	 */
	public void setOrderPriceObjectFacade(ObjectFacade order)
	{
		orderPriceObjectFacade = order;
		// The argument must be non-null because the object facade is bound back to this object at
		// once.
		orderPriceObjectFacade.setObject(this);
	}
	
	public void resetFacadeTransients()
	{
		// The base transients are reset first, then each facade that has been set.
		super.resetFacadeTransients();
		if(orderPriceFacade != null)
		{
			orderPriceFacade.resetTransients();
		}
		if(orderPriceObjectFacade != null)
		{
			orderPriceObjectFacade.resetTransients();
		}
	}
    public Double getOriginalMinFillAmount() {
        return originalMinFillAmount;
    }
    public void setOriginalMinFillAmount(Double originalMinFillAmount) {
        this.originalMinFillAmount = originalMinFillAmount;
    }
	
}
