/*
 * Represents one FX price inside a market data set, along with its tenor, an optional fixed value
 * date, bid and offer notionals, and lazily held links to neighbouring elements and an
 * interpolator. When no value date is stored, one is derived from the FX rate's basis, the current
 * base date and the tenor, and that result is cached in transient fields. getMarketDataElementMask
 * builds a matching mask once and caches it; setting the price, rate, value date or tenor drops
 * that cache. Before each insert or update, the price's currency IDs are written into the database
 * row, and two copy methods fill this element from another with zeroed or real rates.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.interpolator.Interpolator;
import com.galtaren.finance.marketData.MarketDataElementC;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.IdcDate;

import java.math.BigDecimal;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.sessions.Record;

/**
 *	FXMarketDataElementC defines an FX price as a market data element
 *	in a market data set.
 *	
 */

public class FXMarketDataElementC extends MarketDataElementC implements FXMarketDataElement
{
	private Tenor tenor;
	private FXPrice fxPrice;

	private IdcDate valueDate;

	/**
	 * EclipseLink indirection holders; the getters unwrap them with getValue and cast the result,
	 * so a holder filled with the wrong type fails at the cast.
	 */
	private ValueHolderInterface interpolateBefore = new ValueHolder();
	private ValueHolderInterface interpolateAfter  = new ValueHolder();
	private ValueHolderInterface interpolator      = new ValueHolder();

	private AmountOfInstrument bidNotional;
	private AmountOfInstrument offerNotional;

	/**
	 * Transient caches rebuilt on demand; resetTransients clears all of them.
	 */
	private transient Interpolator _interpolator;
	private transient FXMask mask;

	/**
	 * Cache for getValueDate: _currentValueDate is reused only while the base date is the very
	 * same object as _currentBaseDate.
	 */
	private transient IdcDate _currentBaseDate;
	private transient IdcDate _currentValueDate;

	/**
	 * Clears the cached mask and derived value date and lets the price and tenor clear their own
	 * transients, so the next getValueDate or getMarketDataElementMask call recomputes from
	 * current state.
	 */
	public void resetTransients()
	{
		super.resetTransients();

		_interpolator = null;

		mask = null;

		if(fxPrice != null){
			fxPrice.resetTransients();
		}

        _currentValueDate = null;
        _currentBaseDate = null;
        
        if(tenor != null){
        	tenor.resetTransients();
        }
    }

	public FXMarketDataElement getInterpolateBefore()
	{
		return (FXMarketDataElement) this.interpolateBefore.getValue();
	}

	public void setInterpolateBefore(FXMarketDataElement fxmde)
	{
		this.interpolateBefore.setValue(fxmde);
	}

	public FXMarketDataElement getInterpolateAfter()
	{
		return (FXMarketDataElement) this.interpolateAfter.getValue();
	}

	public void setInterpolateAfter(FXMarketDataElement fxmde)
	{
		this.interpolateAfter.setValue(fxmde);
	}

	public Interpolator getInterpolator()
	{
		return (Interpolator) this.interpolator.getValue();
	}

	public void setInterpolator(Interpolator calculator)
	{
		this.interpolator.setValue(calculator);
	}

	public FXPrice getFXPrice()
	{
		return fxPrice;
	}

	public void setFXPrice(FXPrice price)
	{
		fxPrice = price;
		mask = null;
	}


	public Tenor getTenor()
	{
		return tenor;
	}

	public void setTenor(Tenor aTenor)
	{
		// Stores a new Tenor rebuilt from the argument's text rather than the argument itself; a
		// null argument leaves the existing tenor in place, but the caches are still reset.
		if (aTenor!=null)
			this.tenor = new Tenor(aTenor.toString());

		resetTransients();
	}


	public FXRate getFXRate()
	{
		// Uses the computed mid when no mid is set; this and the methods below need a non-null FX
		// price.
		if(getFXPrice().getMid() == null)
			return (FXRate) getFXPrice().getComputedMid();
		else
			return (FXRate) getFXPrice().getMid();
	}
	
	public void setFXRate(FXRate rate)
	{
		getFXPrice().setMid(rate);
		mask = null;
	}

	public CurrencyPair getCurrencyPair() 
	{
		
		// Takes the pair from the first rate present in the order mid, bid, offer, and returns
		// null when the price holds none of them.
		if(getFXPrice().getMid() != null)
			return ((FXRate) getFXPrice().getMid()).getCurrencyPair();
		else if(getFXPrice().getBid() != null)
			return ((FXRate) getFXPrice().getBid()).getCurrencyPair();
		else if(getFXPrice().getOffer() != null)
			return ((FXRate) getFXPrice().getOffer()).getCurrencyPair();
		else
			return null;
	}

	 public IdcDate getValueDate(){
	        // A stored value date always wins; otherwise the derived date is recomputed when the
	        // cache is empty or when the base date is a different object, since the check uses !=
	        // and so an equal but distinct date object also triggers recomputation.
	        if (valueDate == null){
	            IdcDate date = getCurrentBaseDate();        
	            if ((_currentValueDate == null) || date != _currentBaseDate){
	                _currentBaseDate = date;
	                _currentValueDate = getFXRate().getFXRateBasis().getValueDate(_currentBaseDate, getTenor());
	            }        
	            return _currentValueDate;
	        } else {
	            return valueDate;
	        }
	    }

	public void setValueDate(IdcDate date){
	    valueDate = date;
	    mask = null;
	}

	public MarketDataElementMask getMarketDataElementMask()
	{
		// The mask is built only once per cache reset; it uses the value date whenever
		// getValueDate yields one and falls back to the tenor only when it yields null, and it
		// always passes false for inverted.
		if (mask == null)
		{
			if (getValueDate() != null)
				mask = FXMarketDataFactory.newFXMask(getCurrencyPair(), false, getValueDate());
			else
				mask = FXMarketDataFactory.newFXMask(getCurrencyPair(), false, getTenor());
		}

		return mask;
	}


	public AmountOfInstrument getBidNotional()
	{
		return bidNotional;
	}

	public void setBidNotional(AmountOfInstrument notional)
	{
		bidNotional = notional;
	}

	public AmountOfInstrument getOfferNotional()
	{
		return offerNotional;
	}

	public void setOfferNotional(AmountOfInstrument notional)
	{
		offerNotional = notional;
	}

	/********************************************************************************
	 *  The following 3 methods are here to set the database table fields to make it
	 *  possible to do database queries on the currency IDs.  Because the currencies
	 *  are set before any insert or update is done on the underlying corresponding
	 *  db tables, these two fields will always be set correctly.
	 ********************************************************************************/
	public void aboutToInsert(DescriptorEvent event)
	{
		
		super.aboutToInsert(event);
		// Any failure is logged and swallowed, so the insert goes ahead without the currency
		// columns being set.
		try {updateFXPriceCurrencies(event);} catch(Exception e) {log.error("FXMarketDataElementC.aboutToInsert.ERROR : error when setting FXPrice currencies on " + this,e);}
	}
	
	public void aboutToUpdate(DescriptorEvent event)
	{
		super.aboutToUpdate(event);
		try {updateFXPriceCurrencies(event);} catch(Exception e) {log.error("FXMarketDataElementC.aboutToUpdate.ERROR : error when setting FXPrice currencies on " + this,e);}
	}
	
	private void updateFXPriceCurrencies(DescriptorEvent event){

		/*************************************************************************************
		*  This is to force a call to getBaseCurrency and getVariableCurrency to populate the
		*  db table fields, baseCrncId and varCrncId respectively.
		*************************************************************************************/
		getFXPrice().setBaseCurrency(getFXPrice().getBaseCurrency());
		getFXPrice().setVariableCurrency(getFXPrice().getVariableCurrency());

		// Each non-null currency's object ID is put into the event's row as a BigDecimal; a null
		// currency leaves its column untouched.
		Record row = event.getRecord();

		Currency baseCcy = getFXPrice().getBaseCurrency();
		Currency varCcy  = getFXPrice().getVariableCurrency();

		if(baseCcy != null)
		{
				DatabaseField baseCcyField = new DatabaseField("IDCMDE.baseCrncId");
					row.put(baseCcyField, new BigDecimal(baseCcy.getObjectId()));
		}

		if(varCcy != null)
		{
				DatabaseField varCcyField = new DatabaseField("IDCMDE.varCrncId");
					row.put(varCcyField, new BigDecimal(varCcy.getObjectId()));
		}
	}
	
	
	/**
	 * Fills only blank fields of this element: the short name when it is null or empty and the
	 * tenor when it is null, while the effective date is always overwritten. Bid and offer are
	 * copied with zero spot and forward points only where this price has none, and the mid is
	 * always cleared. Example: the source bid is 1.10 and the sink bid is already set, so the sink
	 * bid is kept.
	 */
	public FXMarketDataElementC copyFromWithZeroedRates(final FXMarketDataElement srcMDE){
		
		if (this.getShortName()==null || "".equals(this.getShortName()) )
			this.setShortName(srcMDE.getShortName());
		if(this.getTenor() == null)
			this.setTenor(srcMDE.getTenor());
		this.setEffectiveDate(srcMDE.getEffectiveDate());
				
		
		FXPrice sinkFXPrice = this.getFXPrice();
		if (sinkFXPrice == null) {
			sinkFXPrice = FXPriceFactory.newFXPrice();
			this.setFXPrice(sinkFXPrice);
		}
		
		final FXRate sourceBidFXRate = srcMDE.getFXPrice().getBidFXRate(); 
		final FXRate sourceOfferFXRate = srcMDE.getFXPrice().getOfferFXRate();
		
		if((sourceBidFXRate != null) && (sinkFXPrice.getBidFXRate() == null))
			sinkFXPrice.setBidFXRate(this.zeroCopy(sourceBidFXRate));
		if((sourceOfferFXRate != null) && (sinkFXPrice.getOfferFXRate() == null))
			sinkFXPrice.setOffer(this.zeroCopy(sourceOfferFXRate));
			
		sinkFXPrice.setMidFXRate(null);			 
	
		return this;
	}
	
	
	/**
	 * Works on a copy of the rate and zeroes its spot rate and forward points before returning it.
	 */
	public FXRate zeroCopy(final FXRate fxr){
		final FXRate fxrc = fxr.copy();
		fxrc.setSpotRate(0D);
		fxrc.setForwardPoints(0D);
		return fxrc;
	}
			
	public FXMarketDataElementC copyFrom(final FXMarketDataElement srcMDE){

		// Runs the zeroed copy first so that the name, tenor, effective date and price exist
		// before the real rates are considered.
		this.copyFromWithZeroedRates(srcMDE);
		
		final FXPrice sinkFXPrice = this.getFXPrice();

		final FXRate sourceBidFXRate = srcMDE.getFXPrice().getBidFXRate(); 
		final FXRate sourceOfferFXRate = srcMDE.getFXPrice().getOfferFXRate();
		
		// Real rates replace bid and offer only when both exist and both rates are positive.
		// Example: source bid 1.10 with offer 0 means the sink keeps its zeroed or earlier rates.
		if((sourceBidFXRate != null) && (sourceOfferFXRate != null) &&
				(sourceBidFXRate.getRate() > 0) && (sourceOfferFXRate.getRate() > 0)){
			sinkFXPrice.setBidFXRate(sourceBidFXRate.copy());
			sinkFXPrice.setOfferFXRate(sourceOfferFXRate.copy());
			sinkFXPrice.setMidFXRate(null);			 
		}
		
		return this;
	}
		
	
}
