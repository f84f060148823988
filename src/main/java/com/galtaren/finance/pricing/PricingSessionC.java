package com.galtaren.finance.pricing;

import com.galtaren.exception.IncompletePricingDataException;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilityFactory;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilityMarketDataElementMask;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurface;
import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurfacePricingDataElement;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.financialEvent.PriceableEvent;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fxVolatility.FXImpliedVolatilityMarketDataElementMask;
import com.galtaren.finance.fxVolatility.FXImpliedVolatilitySurface;
import com.galtaren.finance.fxVolatility.FXVolatilityFactory;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.interestRateOption.InterestRateOptionCalculator;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.marketData.MarketDataSession;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.finance.zeroCurve.SpreadCurve;
import com.galtaren.finance.zeroCurve.ZeroCurve;
import com.galtaren.finance.zeroCurve.ZeroCurveFactory;
import com.galtaren.finance.zeroCurve.ZeroCurveMarketDataElementMask;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of a session that provides price and risks for priceables
 * within the context of market data that is used during the session.
 */
public class PricingSessionC implements PricingSession
{
	// The PricingResultSet object for this session
	protected transient PricingResultSet pricingResultSet;

	// Features describing the context for this session.
	protected PricingSessionClassification pricingSessionClassification;
	protected MarketDataSession marketDataSession;
	protected IdcDate valuationDate;
	protected IdcDateTime valuationTimestamp;

	// Resolvers used to determine which data and model to use when processing a priceable
	protected PricingModelResolver pricingModelResolver;
	protected PricingDataMapResolver pricingDataMapResolver;
    protected PricingDataMap overridePricingDataMap;

	protected boolean useOverridePricingDataMap;
	protected boolean usePricingDataMapResolver;
	protected boolean usePricingModelResolver;
	protected boolean useSpreadCurve;
    protected double spreadAmount;
	protected boolean useRateAdjustment;
    protected double rateAdjustment;

	// Masks used during pricing
	protected HashSet usedMarketDataElementMasks;
    protected boolean recordUsedMarketDataElements;

    private static final boolean DEBUG = false;

    /** Logger */
	protected Log log = LogFactory.getLog(getClass());

	/** 
     * Empty constructor.  Sets states to default values.
     */
    public PricingSessionC()
    {
        // Sets the mask set to an empty set, as the memento constructor also does.
        resetState();
    }
    
    /** Constructs this session from a Memento object
	 * @param aMemento a PricingSessionMemento
	 */
	public PricingSessionC( PricingSessionMemento aMemento )
	{
		// Get values from memento.
		pricingSessionClassification = aMemento.getPricingSessionClassification();
		marketDataSession            = aMemento.getMarketDataSession();
		valuationDate                = aMemento.getValuationDate();
		valuationTimestamp           = aMemento.getValuationTimestamp();
		pricingModelResolver         = aMemento.getPricingModelResolver();
		pricingDataMapResolver       = aMemento.getPricingDataMapResolver();
		overridePricingDataMap       = aMemento.getOverridePricingDataMap();
		useOverridePricingDataMap    = aMemento.getUseOverridePricingDataMap();
		usePricingDataMapResolver    = aMemento.getUsePricingDataMapResolver();
		usePricingModelResolver      = aMemento.getUsePricingModelResolver();
		useSpreadCurve               = aMemento.getUseSpreadCurve();
        spreadAmount                 = aMemento.getSpreadAmount();
		useRateAdjustment            = aMemento.getUseRateAdjustment();
        rateAdjustment               = aMemento.getRateAdjustment();
		usedMarketDataElementMasks   = new HashSet();
	}
   
    /**
     * Creates the new PricingResultSet object and sets the pricingSession
     * 
     */
    protected void createPricingResultSet()
    {
        // Each price() call starts with a fresh result set and timestamp, so results from earlier
        // calls are discarded.
        pricingResultSet = getNewPricingResultSet();
        pricingResultSet.setPricingSession(this);
        setValuationTimestamp(DateTimeFactory.newDateTime());
    }
    
	/**
	 * @return CapFloorVolatilitySurface
	 */
    public CapFloorVolatilitySurface getCapFloorVolatilitySurface(Priceable aPriceable, Currency currency,
    													InterestRateIndexClassification reqIndexClsf,
    													DatePeriod indexTerm,
    													InterestRateOptionCalculator capFloorType)
    {        
        CapFloorVolatilitySurfacePricingDataElement volatilityPDE =
            CapFloorVolatilityFactory.newCapFloorVolatilitySurfacePricingDataElement();
        // This is the purpose value used when matching against the pricing data map.
        volatilityPDE.setPurpose(1);
        volatilityPDE.setRequirementCurrency(currency);
        volatilityPDE.setRequirementInterestRateIndexClassification(reqIndexClsf);
        volatilityPDE.setRequirementIndexTerm(indexTerm);
        volatilityPDE.setRequirementCapFloorType(capFloorType);

        // Get the marketDataElementMask for this volatility requirement.
        CapFloorVolatilityMarketDataElementMask marketDataElementMask =
            (CapFloorVolatilityMarketDataElementMask)
            getMarketDataElementMask(volatilityPDE, aPriceable);
        CapFloorVolatilitySurface vSurface =
            (CapFloorVolatilitySurface)getMarketDataElement(marketDataElementMask);
        
        if (vSurface==null)
        {
            throw new IncompletePricingDataException(
                "The capfloor volatility surface cannot be found.");
        }
        
        return vSurface;
    }

    /**
	 * @return the ZeroCurve found for the mask, or a constant curve if none is found;
	 *         wrapped in a spread curve when the spread curve is set
	 */
	protected ZeroCurve getCurve(ZeroCurveMarketDataElementMask aMask)
	{
		ZeroCurve zCurve = (ZeroCurve)getMarketDataElement(aMask);
		if (zCurve == null)
		{
		    if (aMask == null)
		    {
		        log.debug("The curve cannot be found, using Constant Curve");
		    }
		    else
		    {
		        // Both the instrument and the classification of the mask must be non-null here, or
		        // building the log message itself throws.
		        log.debug(
                "The curve cannot be found for " +
                aMask.getInstrument().getShortName() + ' ' +
                aMask.getInterestRateIndexClassification().getShortName() + 
                " using Constant Curve");
		    }
			// A missing curve is never an error. Discount and forecast lookups fall back to the
			// default constant curve, while the volatility surface methods throw instead.
			zCurve = ZeroCurveFactory.getDefaultConstantDiscountFactorCurve();
		}
			
		// If the spread curve is set, create the spread curve;
		if ( isSpreadCurveSet() )
		{
			SpreadCurve sCurve = ZeroCurveFactory.newSpreadCurve(zCurve);
			sCurve.setSpread(getSpreadAmount());
            sCurve.buildDiscountPoints();

			return sCurve;
		}
		
		return zCurve;
	}
    
	/**
	 * The map is searched from the nearest context outward: the event, then the containing event,
	 * trade leg, instrument, and trade. The first one found wins.
	 */
	private PricingDataMap getDefaultPricingDataMap(PriceableEvent anEvent)
	{
		PricingDataMap pricingDataMap = null;
		pricingDataMap = getPricingDataMapFromThisPriceable(anEvent);
		if (pricingDataMap != null)
		{
			return pricingDataMap;
		}
		
		// Take the pricing data map from the containing financial event
		PriceableEvent event = (PriceableEvent) anEvent.getContainingFinancialEvent();
		if (event != null)
		{
			pricingDataMap = getPricingDataMapFromThisPriceable(event);
			if (pricingDataMap != null)
			{
				return pricingDataMap;
			}
		}
		
	    // Take the pricing data map from the trade leg
	    TradeLeg tradeLeg = anEvent.getContainingTradeLeg();
	    if (tradeLeg != null)
	    {
	        pricingDataMap = getPricingDataMapFromThisPriceable(tradeLeg);
	        if (pricingDataMap != null)
	        {
	            return pricingDataMap;
	        }
	    }

	     // Take the pricing data map from the instrument
	     try
	     {
	         Instrument inst = anEvent.getContainingInstrument();
	         if (inst  !=  null)
	         {
	            pricingDataMap = getPricingDataMapFromThisPriceable(inst);
	            if ( pricingDataMap  !=  null )
	            {
	                return pricingDataMap;
	            } 
	         }
	     } 
	     catch(Exception e) 
	     {
	         // instrument not found
	         pricingDataMap = null;
	     }
		
		// Take the pricing data map from the containing trade
		Trade trade = anEvent.getContainingTrade();
		if (trade != null)
		{
	        pricingDataMap = getPricingDataMapFromThisPriceable(trade);
	        if (pricingDataMap != null)
	        {
	            return pricingDataMap;
	        }
		}
	
		return pricingDataMap;
	}
    
	private PricingDataMap getDefaultPricingDataMap(Instrument anInstrument) 
	{
		PricingDataMap pricingDataMap = null;
        pricingDataMap = getPricingDataMapFromThisPriceable(anInstrument);

		return pricingDataMap;
	}

	private PricingDataMap getDefaultPricingDataMap(Priceable aPriceable) throws PricingException
	{
		PricingDataMap pricingDataMap = null;
		// PriceableEvent is tested first, so an object that is also of a later type uses the event
		// search chain.
		if (aPriceable instanceof PriceableEvent)
		{
			pricingDataMap = getDefaultPricingDataMap( (PriceableEvent) aPriceable);
		}
        else if (aPriceable instanceof TradeLeg)
        {
			pricingDataMap = getDefaultPricingDataMap( (TradeLeg) aPriceable);
        }
		else if ( aPriceable instanceof Instrument)
		{
			pricingDataMap = getDefaultPricingDataMap( (Instrument) aPriceable);
		}
		else if (aPriceable instanceof Trade)
		{
			pricingDataMap = getDefaultPricingDataMap( (Trade) aPriceable);
		}
		// A priceable of none of these four types ends up here with a null map and fails.
		if (pricingDataMap == null)
		{
			String message = "PricingDataMap is not found for this Priceable.";
			throw new PricingException(message);
		}
		
		return pricingDataMap;
	}
	
	private PricingDataMap getDefaultPricingDataMap(Trade aTrade)
	{
		PricingDataMap pricingDataMap = null;
        pricingDataMap = getPricingDataMapFromThisPriceable(aTrade);
		return pricingDataMap;
	}

	/**
	 * A trade leg falls back to its own trade, but not to the instrument.
	 */
	private PricingDataMap getDefaultPricingDataMap(TradeLeg aTradeLeg)
	{
		PricingDataMap pricingDataMap = null;
        pricingDataMap = getPricingDataMapFromThisPriceable(aTradeLeg);
		if (pricingDataMap != null)
		{
			return pricingDataMap;
		}
		
        // Take the pricing data map from the trade
        Trade trade = aTradeLeg.getTrade();
		if (trade != null)
		{
	        pricingDataMap = getPricingDataMapFromThisPriceable(trade);
	        if (pricingDataMap != null)
	        {
	            return pricingDataMap;
	        }
		}
	
		return pricingDataMap;
	}
	
	/**
	 * @return a ZeroCurve based on instrument
	 */
	public ZeroCurve getDiscountCurve(Priceable aPriceable, Instrument anInstrument)
	{
		ZeroCurveMarketDataElementMask marketDataElementMask =
			(ZeroCurveMarketDataElementMask)getMarketDataElementMask(
            ZeroCurveFactory.newZeroCurvePricingDataElementForDiscount(anInstrument),
            aPriceable);
		return getCurve(marketDataElementMask);
	}

	/**
	 * @return a ZeroCurve based on interest rate index
	 */
	public ZeroCurve getForecastCurve(Priceable aPriceable, InterestRateIndex anIndex)
	{
		ZeroCurveMarketDataElementMask marketDataElementMask =
			(ZeroCurveMarketDataElementMask)getMarketDataElementMask(
            ZeroCurveFactory.newZeroCurvePricingDataElementForForecast(anIndex), 
            aPriceable);
		return getCurve(marketDataElementMask);
	}

    /**
     * @return FX Volatility Surface
     */
	public FXImpliedVolatilitySurface getFXImpliedVolatilitySurface(Priceable aPriceable, Currency ccyDealt, Currency ccySettled)
	{
		FXImpliedVolatilityMarketDataElementMask marketDataElementMask =
			(FXImpliedVolatilityMarketDataElementMask)getMarketDataElementMask(
            FXVolatilityFactory.newFXImpliedVolatilitySurfacePricingDataElement(ccyDealt, ccySettled), 
            aPriceable);
	    FXImpliedVolatilitySurface aSurface =
	    	(FXImpliedVolatilitySurface)getMarketDataElement(marketDataElementMask);
	    
	    if (aSurface==null)
	    {
	    	throw new IncompletePricingDataException(
            "The fx volatility surface cannot be found for the currency pair: " +
            ccyDealt.getShortName() + " , " + ccySettled.getShortName());
	    }
	    
		return aSurface;
	}

    /** 
     * @return FXRateConvention always null
     */
    public FXRateConvention getFXRateQuoteConvention()
    {
        return null;
    }
    
	/**
	 * getMarketDataElement - Searches the marketDataSession for an element that
     * matches the MarketDataElementMask specified.  If one is found, a record
     * of the masks used is kept if the recording is turned on.
	 * 
	 * @param aMask
	 * @return MarketDataElement found to correspond to the mask; null if none
	 */
	protected MarketDataElement getMarketDataElement(MarketDataElementMask aMask)
	{
		try
		{
            if (aMask == null)
            {
                return null;
            }
			Iterator marketDataElements = getMarketDataSession().getMarketDataElements(aMask);
			if (!marketDataElements.hasNext())
			{
				return null;
			}
            // A mask is recorded only when at least one element matched it. A null mask or a
            // lookup with no hits is never recorded.
            if(recordUsedMarketDataElements)
            {
                usedMarketDataElementMasks.add(aMask);
            }
            // Only the first matching element is used, and any further matches are ignored.
            return (MarketDataElement)marketDataElements.next();
		}
		catch (Exception exc)
		{
			logError("Error getting market data element for Mask " + aMask, exc);
			return null;
		}
	}

	/** getMarketDataElementMask - Searches my PricingDataMap until it finds a PricingMarketDataElement
	 *  that matches the given PricingDataElement.  This is the correct Mask to use in building the
	 *  MarketDataElement desired.
	 * @param pricingDataElement
	 * @param aPriceable
	 * @return MarketDataElementMask
	 */
	protected MarketDataElementMask getMarketDataElementMask(PricingDataElement pricingDataElement, Priceable aPriceable)
	{
		// A null map here, which happens when no map is found or the resolver is off but the
		// override map is unset, makes the next line throw NullPointerException.
		PricingDataMap pricingDataMap = getPricingDataMap(aPriceable);
		PricingMarketDataElement aPricingMarketDataElement = 
			(PricingMarketDataElement)
            pricingDataMap.getMatchingPricingDataElement(pricingDataElement);
	
		if (aPricingMarketDataElement != null)
		{
			return aPricingMarketDataElement.getMarketDataElementMask();
		}
	    return null;
	}

	/**
	 * @return marketDataSession
	 */
	public MarketDataSession getMarketDataSession()
	{
		return marketDataSession;
	}
    
    /**
     * Allows subclasses to return their own PricingResultSet
     * @return PricingResultSet
     */
    protected PricingResultSet getNewPricingResultSet()
    {
        return PricingFactory.newPricingResultSet();
    }

    /** Returns a reference to the PricingDataMap object used to define the pricingDataElements to be used
     *  instead of the standard ones determined by associated priceables.
     *  
     * @return PricingDataMap
     */
    public PricingDataMap getOverridePricingDataMap()
    {
        return overridePricingDataMap;
    }
    
    /**
     * getPricingDataMap
     * @param priceable
     * @return the pricing data map for the priceable; null if it cannot be found
     */
    public PricingDataMap getPricingDataMap(Priceable priceable)
    {
        PricingDataMap pdm = null;
        try
        {
            // The resolver takes precedence over the override map, so the override is used only
            // when the resolver flag is off. Each flag is separate from whether its object is
            // non-null, and a true flag with a null resolver fails with NullPointerException.
            if(usePricingDataMapResolver)
            {
                pdm = getPricingDataMapResolver().getPricingDataMap(this, priceable);
            }
            else
            {
                if(useOverridePricingDataMap)
                {
                    pdm = getOverridePricingDataMap();
                }
                else
                {
                    pdm = getDefaultPricingDataMap(priceable);
                }
            }
        }
        catch (PricingException e)
        {
            // The exception thrown when no map is found is logged here and swallowed, so callers
            // get null back.
            logError("Pricing exception while getting pricing data map", e);
        }
        return pdm;
    }
	
	/**
	 * Get the pricing data map directly from the priceable. If it isn't defined, then
	 * get it from the pricing classification if one is there.
	 * 
	 * @param aPriceable The priceable
	 * @return PricingDataMap
	 */
	private PricingDataMap getPricingDataMapFromThisPriceable(Priceable aPriceable)
	{
		if (aPriceable == null)
		{
			return null;
		}
		
		PricingDataMap pricingDataMap = aPriceable.getPricingDataMap();
		if (pricingDataMap == null)
		{
			PricingClassification pricingClassification = aPriceable.getPricingClassification();
			if (pricingClassification != null)
			{
				pricingDataMap = pricingClassification.getPricingDataMap();
			}
		}
		return pricingDataMap;
	}
	
    /**
     * @return PricingDataMapResolver
     */
    public PricingDataMapResolver getPricingDataMapResolver()
    {
        return pricingDataMapResolver;
    }
    
	/**
	 * @return PricingModel; null if it cannot be found
	 */
	public PricingModel getPricingModel(Priceable priceable)
	{
		PricingModel pm = null;
		try
		{
			// When the flag is true, the resolver must be non-null, because a null resolver is not
			// caught and the call fails.
			if(usePricingModelResolver)
			{
				pm = getPricingModelResolver().getPricingModel(this, priceable);
			}
			else
			{
				pm = getPricingModelFromThisPriceable(priceable);
			}
		}
		catch (PricingException e)
		{
			logError("Pricing exception while getting pricing model", e);
		}
		return pm; 
	}
	
    /**
     * This private method gathers the pricing model by asking the priceable or its pricing
     * classification for the pricing model.  If not found, throws a pricing exception.
     * @param aPriceable Priceable
     * @return PricingModel
     * @throws PricingException
     */
    private PricingModel getPricingModelFromThisPriceable(Priceable aPriceable) throws PricingException
    {
        if (aPriceable == null)
        {
            String message = "Unable to find PricingModel for null Priceable.";
            throw new PricingException(message);
        }
        
        PricingModel pricingModel = aPriceable.getPricingModel();
        if (pricingModel == null)
        {
            PricingClassification pricingClassification = aPriceable.getPricingClassification();
            if (pricingClassification != null)
            {
                pricingModel = pricingClassification.getPricingModel();
            }
        }
        if (pricingModel == null)
        {
            String message = "Unable to find PricingModel for this Priceable.";
            throw new PricingException(message);
        }
        return pricingModel;
    }

    /**
     * @return PricingModelResolver
     */
    public PricingModelResolver getPricingModelResolver()
    {
        return pricingModelResolver;
    }

	/**
	 * @return PricingResultSet
	 */
	public PricingResultSet getPricingResultSet()
	{
		return pricingResultSet;
	}

	/** Returns the PricingSessionClassification of this session.
	 * @return PricingSessionClassification
	 */
	public PricingSessionClassification getPricingSessionClassification()
	{ 
		return pricingSessionClassification;
	}

	/**
     * @return double
     */
    public double getRateAdjustment()
    {
        return rateAdjustment;
    }

	/**
	 * @return double
	 */
	public double getSpreadAmount()
	{
		return spreadAmount;
	}
	
	/**
	 * @return Returns an iterator of the MarketDataElementMask objects that were
     *     used during pricing.  Only elements presented to the market data set
     *     when using the getMarketDataElement function are recorded.
	 */
	public Iterator getUsedMarketDataElementMasks()
	{
		// The caller iterates over a copy, so masks added during later pricing cannot break an
		// iteration already in progress.
		return ((HashSet)usedMarketDataElementMasks.clone()).iterator();
	}

	/**
	 * @return IdcDate
	 */
	public IdcDate getValuationDate()
	{
		return valuationDate;
	}
    
    /**
     * @return IdcDateTime
     */
    public IdcDateTime getValuationTimestamp()
    {
        return valuationTimestamp;
    }
    
    /**
     * @return true if the marketDataSession is set to a non-null value
     */
    private boolean isMarketDataSessionSet()
    {
        boolean mdsIsSet = true;
        MarketDataSession mds = getMarketDataSession();
        if (mds == null)
        {
            mdsIsSet = false;
        }
        return mdsIsSet;
    }
    
	/**
	 * @return boolean
	 */
	public boolean isOverridePricingDataMapSet()
	{
		return useOverridePricingDataMap;
	}

	/** Returns a boolean value stating whether this session is using a given pricingDataMapResolver.
	 * @return boolean
	 */
	public boolean isPricingDataMapResolverSet()
	{
        return usePricingDataMapResolver;
	}
	
	/**
	 * @return boolean
	 */
	public boolean isPricingModelResolverSet()
	{
		return usePricingModelResolver;
	}

    /** Returns a boolean value stating whether or not this session
     *  is using the rate adjustment.
     * @return boolean
     */
    public boolean isRateAdjustmentSet()
    {
        return useRateAdjustment;
    }
	
	/**
	 * @return boolean
	 */
	public boolean isSpreadCurveSet()
	{
		return useSpreadCurve;
	}
    
	/** Logs a debug message to the log
	 * @param msg String
	 */
	protected void logDebugMessage(String msg)
	{
		log.debug(msg);
	}
    
	/**
	 * Log the incoming error message with its throwable.
	 * 
	 * @param msg
	 * @param aThrowable
	 */
	protected void logError( String msg, Throwable aThrowable )
	{
		log.error( msg, aThrowable );
	}

    /**
     * Generates a PricingResult for the given priceable and the given pricing
     * objective. After calling this command the PricingResultSet may be
     * retrieved using the "getPricingResultSet" method.
     * 
     * If any pricingError occurs during this price, the pricing error is re-thrown
     * as a pricing exception.  The PricingResultSet may be looped over, and the
     * PricingErrors can be found.  Errors are stored for valuation and for each
     * risk.
     * 
     * @param priceable to price
     * @param objective the pricing objective
     * @throws PricingException if a problem occurs during pricing.
     */
    public void price(Priceable priceable, PricingObjective objective)
    {
        if(!isMarketDataSessionSet())
        {
        }
            
        // Nothing is checked about the market data session before pricing starts, and a null
        // session makes every lookup come back empty.
        createPricingResultSet();

        PriceablePricingResultCache cache = PricingModelFactory.newPriceablePricingResultCache();
        
        privatePrice(priceable, objective, cache);
    }
       
    /**
     * Generates a PricingResult for the given priceable and the given pricing
     * objective(s). After calling this command the PricingResultSet may be
     * retrieved using the "getPricingResultSet" method.
     * 
     * If any pricing error occurs during this price, the pricing error is re-thrown
     * as a pricing exception.  The PricingResultSet may be looped over, and the
     * PricingErrors can be found.  Errors are stored for valuation and for each
     * risk.
     * 
     * @param priceable to price
     * @param objectives the pricing objectives
     * @throws PricingException if a problem occurs during pricing.
     */
    public void price(Priceable priceable, List objectives)
    {
        if(!isMarketDataSessionSet())
        {
        }
            
        createPricingResultSet();

        PriceablePricingResultCache cache = PricingModelFactory.newPriceablePricingResultCache();
        
        for (int i = 0; i < objectives.size(); i++)
        {
            PricingObjective po = (PricingObjective)objectives.get(i);
            privatePrice(priceable, po, cache);
        }
    }
    
    /**
     * Generates a PricingResult for the given priceables and 
     * the given pricing objective. After calling this command 
     * the PricingResultSet may be assembled and retrieved using 
     * the "getPricingResultSet" method.
     * 
     * If any pricing error occurs during this price, the pricing error is re-thrown
     * as a pricing exception.  
     * The PricingResultSet may be looped over, and the
     * PricingErrors can be found.  Errors are stored for valuation and for each
     * risk.
     * 
     * @param priceables to price
     * @param objective the pricing objective
     * @throws PricingException if a problem occurs during pricing.
     */
    public void price(List priceables, PricingObjective objective)
    {
        if(!isMarketDataSessionSet())
        {
        }
            
        createPricingResultSet();

        PriceablePricingResultCache cache = PricingModelFactory.newPriceablePricingResultCache();
        
        for (int k = 0; k < priceables.size(); k++)
        {
            Priceable priceable = (Priceable)priceables.get(k);
            privatePrice(priceable, objective, cache);
        }
    }
    
    /**
     * Generates a PricingResult for the given priceables and the given pricing
     * objectives. After calling this command the PricingResultSet may be
     * retrieved using the "getPricingResultSet" method.
     * 
     * If any pricingError occurs during this price, the pricing error is re-thrown
     * as a pricing exception.  The PricingResultSet may be looped over, and the
     * PricingErrors can be found.  Errors are stored for valuation and for each
     * risk.
     * 
     * @param priceables to price
     * @param objectives the pricing objectives
     * @throws PricingException if a problem occurs during pricing.
     */
    public void price(List priceables, List objectives)
    {
        if(!isMarketDataSessionSet())
        {
        }
            
        createPricingResultSet();

        PriceablePricingResultCache cache = PricingModelFactory.newPriceablePricingResultCache();

        for (int k = 0; k < priceables.size(); k++)
        {
            Priceable priceable = (Priceable)priceables.get(k);
            for (int i = 0; i < objectives.size(); i++)
            {
                PricingObjective po = (PricingObjective)objectives.get(i);
                privatePrice(priceable, po, cache);
            }
        }
    }
    
    /**
     * Prices one priceable for one objective and adds a copy of the result
     * to the session's PricingResultSet.
     * @param priceable to price
     * @param objective the pricing objective
     * @param cache cache holding the results of this pricing
     * @throws PricingException if a problem occurs during pricing.
     */
    private void privatePrice(Priceable priceable, PricingObjective objective, PriceablePricingResultCache cache)
    {
        PricingResult pr = null;
        PricingModel pm = null;
        try
        {
            // getPricingModel logs a PricingException and returns null instead of rethrowing it,
            // so a missing model shows up on the next line as a NullPointerException.
            pm = getPricingModel(priceable);
        }
        catch(PricingException e)
        {
            throw e;
        }
        
        // The model writes its results into the cache rather than returning them. The cache is
        // shared across every call made within one price() invocation.
        pm.price(priceable, objective, this, cache);
        
        pr = cache.getPricingResult(objective);
        
        // The result is copied before it is stored, so later work through the shared cache does
        // not change entries already in the result set. Throws NullPointerException if the model
        // left no result for this objective.
        getPricingResultSet().add(pr.copy());
    }
    
    /** If set to true, the market data element masks are recorded when
	 *  retrieving market data, otherwise they are not, making
	 *  them unable to be retrieved later
     * @param record boolean
     */
    public void recordMarketDataElementMasks(boolean record)
    {
        // The old masks are cleared only when recording goes from off to on, so turning it on
        // again while it is already on keeps what was gathered.
        if (record && !recordUsedMarketDataElements)
        {
            usedMarketDataElementMasks.clear();
        }
        recordUsedMarketDataElements = record;
    }
	
	/**
	 * Restores session to its default, unused state.
	 *
	 */
	protected void resetState()
	{
		// Sets usedMarketDataElementMasks to a new set, so any iterators the session already
		// handed out stay on their own copies.
		pricingResultSet             = null;

		pricingSessionClassification = null;
		marketDataSession            = null;
		valuationDate                = null;
        valuationTimestamp           = null;
		pricingModelResolver         = null;
		pricingDataMapResolver       = null;
		overridePricingDataMap       = null;
		useOverridePricingDataMap    = false;
		usePricingDataMapResolver    = false;
		usePricingModelResolver      = false;
		useSpreadCurve               = false;
        spreadAmount                 = 0.0;
		useRateAdjustment            = false;
        rateAdjustment               = 0.0;
		usedMarketDataElementMasks   = new HashSet();
        recordUsedMarketDataElements = false;
	}
	
	/**
	 *      Sets the MarketDataSession for the session
	 * @param s MarketDataSession
	 * 
	 */
	public void setMarketDataSession(MarketDataSession s)
	{
		marketDataSession = s;
	}
    
    /** Sets a client defined set of masks and override objects to use in constructing market data keys
     * @param pdmOverride The set of masks and override objects (or placeholder objects) to override the instances
     *                        for which the session will search in the market data set.
     */
    public void setOverridePricingDataMap(PricingDataMap pdmOverride)
    {
        overridePricingDataMap = pdmOverride;
    }
	/**
	 *      Sets the default PricingDataMapResolver for the session to use.
	 * 
	 * @param aResolver the PricingDataMapResolver to use in the session.
	 * 
	 *  Setting this to null will cause pricing data map selection to default to finding the pricable's pricing data map
	 * 
	 * There is a default implementation of PricingDataMapResolverC that can be used.
	 * 
	 */
	public void setPricingDataMapResolver(PricingDataMapResolver aResolver)
	{
		pricingDataMapResolver = aResolver;
	}
	/**
	 * setPricingModelResolver -- Sets the default PricingModelResolver for the session to use.
	 * 
	 * @param aResolver PricingModelResolver
	 * 
	 *  Setting this to null will cause pricing model selection to default to finding the pricable's pricing model
	 * 
	 * There is a default implementation of PricingModelResolverC that can be used.
	 * 
	 */
	public void setPricingModelResolver(PricingModelResolver aResolver)
	{
		pricingModelResolver = aResolver;
	}
	/** Sets the classification for the session
	 * @param aClassification The PricingSessionClassification
	 */
	public void setPricingSessionClassification(PricingSessionClassification aClassification)
	{
		pricingSessionClassification = aClassification;
	}
    
    /** Sets the rate adjustment amount for the session
     * @param theAmount The <code>double</code> value
     */
    public void setRateAdjustment(double theAmount)
    {
        rateAdjustment = theAmount;
    }
    
	/** Sets the spread amount for the session
     * @param theAmount The <code>double</code> value
     */
    public void setSpreadAmount(double theAmount)
    {
        spreadAmount = theAmount;
    }
	
	/** Sets whether a client defined set of masks and override objects will be used to construct market data keys
	 * @param aBoolean boolean
	 */
	public void setUseOverridePricingDataMap(boolean aBoolean)
	{
		useOverridePricingDataMap = aBoolean;
	}
	
	/** Sets whether the default pricingDataMapResolver should or should not be used when obtaining market data
	 * @param aBoolean (optional) boolean on whether or not to use the default PricingDataMapResolver
	 */
	public void setUsePricingDataMapResolver(boolean aBoolean)
	{
		usePricingDataMapResolver = aBoolean;
	}
	/** 
	 *  Sets use of default Pricing model resolver for pricing
	 * @param aBoolean boolean
	 */
	public void setUsePricingModelResolver(boolean aBoolean)
	{
		usePricingModelResolver = aBoolean;
	}

    /** Sets whether the session will use the rate adjustment amount
     * @param aBoolean The <code>boolean</code> value
     */
    public void setUseRateAdjustment(boolean aBoolean)
    {
        useRateAdjustment = aBoolean;
    }
	
	/** Sets whether the session will use the default spread curve for
     *  calculating prices and risks
	 * @param aBoolean boolean
	 */
	public void setUseSpreadCurve(boolean aBoolean)
	{
		useSpreadCurve = aBoolean;
	}
	
	/** Sets the valuation date of the session.  If a market data session
     * is set, its latest date is set to the last second (23:59:59) of that date.
	 * @param d The new valuation date
	 */
	public void setValuationDate(IdcDate d)
	{
		valuationDate = d;
        // If the market data session is set only after this call, it never gets the latest date,
        // so the market data session should be set before the valuation date.
        if (marketDataSession!=null)
        {
            // 86399 seconds is 24*3600 - 1, so this step moves midnight forward to 23:59:59 of the
            // same day. It throws NullPointerException if d is null and a market data session is
            // set.
            IdcDateTime dt = d.toIdcDateTime().addSeconds(86399);
            marketDataSession.setLatestDate(dt);
        }
	}
	
	/**sets the valuation timestamp to the specified value.
	 * @param d IdcDateTime
	 */
	protected void setValuationTimestamp(IdcDateTime d)
	{
		valuationTimestamp = d;
	}
}
