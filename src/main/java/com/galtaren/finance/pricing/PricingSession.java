package com.galtaren.finance.pricing;

import com.galtaren.finance.capFloorVolatility.CapFloorVolatilitySurface;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fxVolatility.FXImpliedVolatilitySurface;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.interestRateOption.InterestRateOptionCalculator;
import com.galtaren.finance.marketData.MarketDataSession;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.zeroCurve.ZeroCurve;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.util.Iterator;
import java.util.List;

/**
 * Interface for a session that provides price and risks for priceables
 * within the context of market data that is used during the session.
 */
public interface PricingSession
{
    /**
     * @return FX Volatility Surface
     */
    FXImpliedVolatilitySurface getFXImpliedVolatilitySurface(Priceable aPriceable, Currency ccyDealt, Currency ccySettled);
    
    /**
     * @return Cap Floor Volatility Surface
     */
    CapFloorVolatilitySurface getCapFloorVolatilitySurface(Priceable aPriceable,
            Currency currency, InterestRateIndexClassification forecastClassification,
            DatePeriod indexTerm, InterestRateOptionCalculator capFloorType);

    /**
     * @return Discount Curve for the instrument
     */
    ZeroCurve getDiscountCurve(Priceable aPriceable, Instrument anInstrument);
    
    /**
     * @return Forecast Curve for the interest rate index.
     */
    ZeroCurve getForecastCurve(Priceable aPriceable, InterestRateIndex anIndex);

    /** Returns a client defined set of masks and override objects to use in constructing market data keys
     * @return PricingDataMap The set of masks and override objects (or placeholder objects) to override
     *         the instances for which the session will search in the market data set.
     */
    public PricingDataMap getOverridePricingDataMap();
    
    /** 
     * @return the PricingDataMap holding a set of pricing data elements that describe the data and processes
     *         required to satisfy the required context for this priceable.
     *         
     * @param priceable
     */
    public PricingDataMap getPricingDataMap(Priceable priceable);
    
    /**
     * @return Pricing Data Map Resolver
     */
    public PricingDataMapResolver getPricingDataMapResolver();
    
    /**
     * @return the Pricing model belonging to a priceable
     * @param priceable
     */
    public PricingModel getPricingModel(Priceable priceable);
    
    /**
     * @return Pricing Model Resolver
     */
    public PricingModelResolver getPricingModelResolver();
    
    /**
     * @return Pricing Result Set
     */
    public PricingResultSet getPricingResultSet();
    
    /**
     * @return Pricing Session Classification
     */
    public PricingSessionClassification getPricingSessionClassification();
    
    /** Returns an iterator of the MarketDataElementMask objects that were
        used during pricing.  Only elements presented to the market data set
        when using the getMarketDataElement function are recorded.
        @return Iterator
     */
    public Iterator getUsedMarketDataElementMasks();
    
    /** Returns the MarketDataSession implementor that is associated with the session.
     @return MarketDataSession
     */
    public MarketDataSession getMarketDataSession();
    
    /** Returns the rate adjustment amount of this pricing session
     * @return double
     */
    public double getRateAdjustment();
    
    /** Returns the spread amount of this pricing session
     * @return double
     */
    public double getSpreadAmount();
    
    /** Returns the valuation date at which this PricingSession will do
     *  it's pricing and risk
     * @return IdcDate
     */
    public IdcDate getValuationDate();
    
    /** Returns the timestamp at which this PricingSession will do
     *  it's pricing and risk
     * @return IdcDateTime
     */
    public IdcDateTime getValuationTimestamp();
    
    /**
     * @return true if a Pricing Data Map override is being used.
     */
    public boolean isOverridePricingDataMapSet();
    
    /**
     * @return true if a Pricing Data Map Resolver is being used.
     */
    public boolean isPricingDataMapResolverSet();
    
    /**
     * @return true if a Pricing Model Resolver is being used.
     */
    public boolean isPricingModelResolverSet();
    
    /**
     * @return true if a rate adjustment is being used.
     */
    public boolean isRateAdjustmentSet();
    
    /**
     * @return true if a spread curve is being used.
     */
    public boolean isSpreadCurveSet();
    
    /**
     * Generates a PricingResult for the given priceable and the given pricing
     * objective(s). After calling this command the PricingResultSet may be
     * retrieved using the "getPricingResultSet" method.
     * 
     * If any pricingError occurs during this price, the pricing error is re-thrown
     * as a pricing exception.  The PricingResultSet may be looped over, and the
     * PricingErrors can be found.  Errors are stored for valuation and for each
     * risk.
     * 
     * @param priceable to price
     * @param objectives the pricing objectives
     * @throws PricingException if a problem occurs during pricing.
     */
    public void price(Priceable priceable, List objectives);
    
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
    public void price(Priceable priceable, PricingObjective objective);
    
    /**
     * Generates a PricingResult for the given priceable and the given pricing
     * objective(s). After calling this command the PricingResultSet may be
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
    public void price(List priceables, List objectives);
    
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
     * @param priceables to price
     * @param objective the pricing objective
     * @throws PricingException if a problem occurs during pricing.
     */
    public void price(List priceables, PricingObjective objective);
    
    /** If set to true, the market data element masks are recorded when
     *  retrieving market data, otherwise they are not, making
     *  them unable to be retrieved later
     *  @param record boolean
     */
    public void recordMarketDataElementMasks(boolean record);
    
    /**
     *      Sets the MarketDataSession for the session
     * @param s MarketDataSession
     * 
     */
    public void setMarketDataSession(MarketDataSession s);
    
    /** Sets a client defined set of masks and override objects to use in constructing market data keys
     * @param overridePricingDataMap The set of masks and override objects (or placeholder objects) to override the instances
     *                       for which the session will search in the market data set.
     */
    public void setOverridePricingDataMap(PricingDataMap overridePricingDataMap);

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
    public void setPricingDataMapResolver(PricingDataMapResolver aResolver);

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
    public void setPricingModelResolver(PricingModelResolver aResolver);
    
    /** Sets the classification for the session
     * @param aClassification The PricingSessionClassification
     */
    public void setPricingSessionClassification(PricingSessionClassification aClassification);
    
    /** Sets the rate adjustment amount for the session
     * @param theAmount The <code>double</code> value
     */
    public void setRateAdjustment(double theAmount);

    /** Sets the spread amount for the session
     * @param theAmount The <code>double</code> value
     */
    public void setSpreadAmount(double theAmount);
    
    /** Sets whether a client defined set of masks and override objects will be used to construct market data keys
     * @param aBoolean boolean
     */
    public void setUseOverridePricingDataMap(boolean aBoolean);
    
    /** Sets whether the default pricingDataMapResolver should or should not be used when obtaining market data
     * @param aBoolean (optional) boolean on whether or not to use the default PricingDataMapResolver
     */
    public void setUsePricingDataMapResolver(boolean aBoolean);
    
    /** 
     *  Sets use of default Pricing model resolver for pricing
     * @param aBoolean boolean
     */
    public void setUsePricingModelResolver(boolean aBoolean);
    
    /** Sets whether the session will use the rate adjustment amount
     * @param aBoolean The <code>boolean</code> value
     */
    public void setUseRateAdjustment(boolean aBoolean);
    
    /** Sets whether the session will use the default spread curve for
     *  calculating prices and risks
     * @param aBoolean boolean
     */
    public void setUseSpreadCurve(boolean aBoolean);
    
    /** Sets the valuation date of the session.  The market data session
     * latest date is set to the last second of that date.
     * @param aValuationDate The new valuation date
     */
    public void setValuationDate(IdcDate aValuationDate);
}
