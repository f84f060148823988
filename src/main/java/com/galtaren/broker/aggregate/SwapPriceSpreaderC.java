package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.CalculationBasis;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.Spread;
import com.galtaren.broker.model.SpreadSimple;
import com.galtaren.broker.model.SpreadType;
import com.galtaren.broker.model.TenorSpread;
import com.galtaren.broker.price.Price;
import com.galtaren.broker.price.PriceBook;
import com.galtaren.broker.price.RFSPriceListC;
import com.galtaren.broker.price.SwapPriceC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Collection;
import java.util.Iterator;

/**
 * Applies spot, swap and tenor based swap spreads to swap prices of a product,
 * and removes them again.
 */
public class SwapPriceSpreaderC extends PriceSpreaderC {


	protected Log log = LogFactory.getLog(getClass());
	/**
	 * Side codes returned by getSpreadType and read by getSpread. The values index nothing, but
	 * getSpreadDescription must cover each one.
	 */
	public static final int ONEWAY_ONEWAY = 0;
	public static final int BIDOFFER_SPRD = 1;
	public static final int MID_SPRD = 2;
	public static final int DISABLED_SPRD = 3;
	protected final String ONEWAY_SPRD_NAME = "One way spread";
	protected final String BIDOFFER_SPRD_NAME = "Bid offer spread";
	protected final String MID_SPRD_NAME = "Mid Spread";
	protected final String DISABLED_SPRD_NAME = "Disabled Spread";
	
	
	/**
	 * Base calculation spreads to either set of prices and fill a new set of
	 * prices <code>cooked</code>
	 */
	public PriceBook spread (PriceBook raw,
			Product product,
			TenorSpread tenorSpread,
			QuoteAggregatorFactory factory){
	
		Configuration config = product.getConfiguration();
	
		Spread swapSpread = config.getSwapSpread();
		Spread spotSpread = config.getSpotSpread();
		// Spot spread is dropped when ESP/MDS spreading already applies it, so it is not charged
		// twice. Swap and tenor spreads still apply.
		if (factory.doRFSESPMDSESPSpreading()) {
			log.debug(this + ".spread. RFS Spreading is suppressed for ESPMDS.");
			spotSpread = null;
		}
	
		// With no configured spreads, the raw book itself is returned, not a copy.
		if (spotSpread == null && swapSpread == null && tenorSpread == null) {
			if (log.isDebugEnabled()) {
				log.debug(this + ".spread. Spreading is disabled.");
			}		
			return raw;
		}
	
		int spotSprdType = getSpreadType(raw, spotSpread);
		int swapSprdType = getSpreadType(raw, swapSpread);
		// TenorBasedSwapSpread
		SpreadType tenorSpreadType = config.getTenorSpreadType();
		// Configured spreads can still all be disabled by type. The raw book is then returned as
		// is.
		if (spotSprdType == DISABLED_SPRD && swapSprdType == DISABLED_SPRD && tenorSpreadType == SpreadType.DISABLED) {
			if (log.isDebugEnabled()) {
				log.debug(this + ".spread. Spreading is disabled.");
			}		
			return raw;
		}
	
		// A fresh book is built, and spreaded() copies each price, so the raw prices are left
		// unmodified.
		PriceBook cooked = new RFSPriceListC();
		double bidSpotSpread = getSpread(spotSprdType, spotSpread, true);
		double offerSpotSpread = getSpread(spotSprdType, spotSpread, false);
		double bidSwapSpread = getSpread(swapSprdType, swapSpread, true);
		double offerSwapSpread = getSpread(swapSprdType, swapSpread, false);
		// TenorBasedSwapSpread
		SpreadSimple tenorSwapSpread = getSimpleSpread(tenorSpread); 
		// calculate spread to be added on far forward points
		double bidTenorSwapSpread=0.0, offerTenorSwapSpread=0.0;
		if(tenorSwapSpread!=null) {
			// One-way is decided from the whole book, where either side being empty makes it
			// one-way. The same flag then picks the tenor amount for both sides.
			bidTenorSwapSpread = tenorSwapSpread.getSideSpreadForIsOneWay(true, isOneWay(raw));
			offerTenorSwapSpread = tenorSwapSpread.getSideSpreadForIsOneWay(false, isOneWay(raw));
		}
		log(bidSpotSpread, offerSpotSpread, 
				bidSwapSpread, offerSwapSpread,
				// TenorBasedSwapSpread
				bidTenorSwapSpread, offerTenorSwapSpread,
				spotSprdType, swapSprdType );
		
		// TenorBasedSwapSpread
		applySpread(product, raw, 
				bidSwapSpread, bidTenorSwapSpread, 
				bidSpotSpread, offerSpotSpread, 
				cooked, true);
		// Both sides receive both spot amounts, because the far spot adjustment chooses bid or
		// offer by the price's own isSpotRateBid, not by the book side.
		applySpread(product, raw, 
				offerSwapSpread, offerTenorSwapSpread, 
				bidSpotSpread, offerSpotSpread, 
				cooked, false);
		
		return cooked;
	}

	/**
	 * Returns the spread that is not time dependent. Returns the same given 
	 * tenorSpread.
	 * @param ts
	 * @return {@link SpreadSimple}
	 */
	public SpreadSimple getSimpleSpread(TenorSpread ts){
		return ts;	
	}

	/**
	 * Returns the spread for the particular {@code sprdType}.
	 * 
	 * @param sprdType
	 * @param spread
	 * @param isBid
	 * @return double
	 */
	public double getSpread (int sprdType, Spread spread, boolean isBid) {
		switch (sprdType)   {
			case ONEWAY_ONEWAY:
				return spread.getOneWaySpread();
			case BIDOFFER_SPRD:
				return spread.getSpreadSide(isBid);
			case MID_SPRD:
				// Mid spread is split evenly, so each side moves half. For example, a mid spread
				// of 2 gives 1 per side.
				return spread.getMidSpread()/2.;
			case DISABLED_SPRD:
			default:
				return 0;
		}
	}

	/**
	 * Returns the {@link CalculationBasis} for the given {@link Configuration}.
	 * 
	 * @param c
	 * @return {@link CalculationBasis}
	 */
	public CalculationBasis getCalculationBasis(Configuration c) {
		return c.getSwapSpread().getCalculationBasis();
	}

	/**
	 * Returns the {@link CalculationBasis} of the tenor based swap spread.
	 * 
	 * @param c
	 * @return {@link CalculationBasis}
	 */
	public CalculationBasis getCalculationBasisTenorSwap(Configuration c) {
		return c.getEffectiveCalculationBasisTenorSwap();
	}
	
	/**
	 * What is the {@link SpreadType} of the given {@link Spread}.
	 * 
	 * @param s
	 * @return {@link SpreadType}
	 * 
	 */
	public SpreadType getTypeFromSpread(Spread s) {
		return s.getType();
	}

	/**
	 * This method returns in one of the four levels <ONEWAY_ONEWAY, BIDOFFER_SPRD, MID_SPRD, DISABLED_SPRD>
	 * configured for a spread.
	 */
	private int getSpreadType (PriceBook raw, Spread spread) {
		// One-way is judged from the book, so the sides' emptiness decides between ONEWAY_ONEWAY
		// and the two-sided types.
		return getSpreadType(isOneWay(raw), spread);
	}
	
	public int getSpreadType (boolean oneWay, Spread spread) {
		// Disabled
		if (null == spread) {
			return DISABLED_SPRD;
		}	
		SpreadType sprdType = getTypeFromSpread(spread);
		// In a one-way book, bid/offer and mid-only settings both collapse to the single one-way
		// amount.
		if (oneWay && (sprdType == SpreadType.MIDONLY || sprdType == SpreadType.BIDOFFER)) {
			return ONEWAY_ONEWAY; 
		}
			
		if (sprdType == SpreadType.BIDOFFER) {
			return BIDOFFER_SPRD;
		} else if (sprdType == SpreadType.MIDONLY) {
			return MID_SPRD;
		}
		// Any other SpreadType, including DISABLED, applies no spread.
		return DISABLED_SPRD;
	}

	/**
	 * Shorthand method
	 */
	public double getSpreadOnewaySide(Spread spread, boolean oneWay, boolean isBid){
		return getSpread(getSpreadType(oneWay,spread), spread, isBid);
	}
	
	
	/**
	 * Apply a spread on one side
	 */
	public SwapPriceC spreaded(
			SwapPriceC swapPrice, 
			double referenceSwapPoints,
			Product product,
			double bidSpotSpread, 
			double offerSpotSpread,
			SpreadSimple tenorSwapSpread,
			boolean oneWay,
			boolean isBid,
			Log llog){
		
			double swapSpread = getSpreadOnewaySide(product.getConfiguration().getSwapSpread(), oneWay, isBid);
			double sideTenorSwapSpread = tenorSwapSpread == null ? 
					0.0 : 
						tenorSwapSpread.getSideSpreadForIsOneWay(isBid, oneWay);
			return spreaded(
					swapPrice, 
					referenceSwapPoints, 
					swapSpread, 
					sideTenorSwapSpread, 
					bidSpotSpread, offerSpotSpread, 
					product, isBid, llog);
	}

	/**
	 * Non observer based method to spread a swap price. 
	 * 
	 */
	public SwapPriceC spreaded(SwapPriceC swapPrice, double referenceSwapPoints,
			Product product, 
			SpreadSimple tenorSwapSpread, boolean oneWay, boolean isBid, Log llog, 
			boolean isESPMDSSpreaded) {

		Configuration config = product.getConfiguration();
		// The returned basis is discarded. It is looked up again in the protected spreaded().
		getCalculationBasis(config); 
		Spread spotSpread = config.getSpotSpread();
		// Same ESP/MDS suppression of the spot spread as in spread(), chosen here by the caller's
		// flag.
		if (isESPMDSSpreaded) {
			log.debug(this + ".spread. RFS Spreading is suppressed for ESPMDS.");
			spotSpread = null;
		}
		double bidSpotSpread = getSpreadOnewaySide(spotSpread, 
				oneWay, true/* bid side */);
		double offerSpotSpread = getSpreadOnewaySide(spotSpread, 
				oneWay, false/* offer side */);
		double swapSpread = getSpreadOnewaySide(config.getSwapSpread(), 
				oneWay, isBid);
		double sideTenorSwapSpread = tenorSwapSpread == null ? 
				0. : 
					tenorSwapSpread.getSideSpreadForIsOneWay(isBid, oneWay);
		return spreaded (swapPrice, 
				referenceSwapPoints, 
				swapSpread, 
				sideTenorSwapSpread,
				bidSpotSpread, offerSpotSpread,
				product,  
				isBid,  llog);				
	}
	
	
	/**
	 * Spreads a copy of the swap price on one side.
	 * The far forward points are adjusted by the swap and tenor swap spreads;
	 * when the price is mismatched and not FSR, the far spot rate is also
	 * adjusted by the spot spread.
	 */
	protected SwapPriceC spreaded(SwapPriceC swapPrice,
			double referenceSwapPoints, 
			double swapSpread, 
			double tenorSwapSpread,
			double bidSpotSpread, 
			double offerSpotSpread,
			Product product, 
			boolean isBid, 
			Log llog) {
		
	
		log(llog, swapPrice, isBid, "Before Spreading ");
		
		// Works on a copy, so the caller's price object is not changed.
		swapPrice = (SwapPriceC)swapPrice.getCopy();
		
		double pipsFactor = product.getRateBasis().getPipsFactor();
		double fps = getForwardPointSpread(swapSpread, pipsFactor, 
					getCalculationBasis(product.getConfiguration()), 
					referenceSwapPoints);
		// TenorBasedSwapSpread
		double fpsts = getForwardPointSpread(tenorSwapSpread, pipsFactor, 
					getCalculationBasisTenorSwap(product.getConfiguration()), 
					referenceSwapPoints);
		
		// Bid points move down and offer points move up by the combined swap and tenor amount,
		// widening the far leg.
		double spreadedFarForwardPoints = swapPrice.getFarForwardPoints() 
				+ (isBid ? -1 : 1) * (fps+fpsts);
	
		// adjust the far spot rate only if mismatched and not FSR
		if (swapPrice.isMisMatch() && !swapPrice.isFSR()) {
			double spreadedFarSpotRate = getSpreadedFarSpotRate(bidSpotSpread, 
					offerSpotSpread, pipsFactor, swapPrice);
			// Near forward points are kept as they are, while the spreaded far spot rate is passed
			// in alongside the near rate.
			swapPrice.updateRates(swapPrice.getNearRate(), spreadedFarSpotRate, swapPrice.getForwardPoints());
			// update far spot rate and far forward points
			swapPrice.updateFarRates( 
					swapPrice.getFarRate(), spreadedFarSpotRate, spreadedFarForwardPoints);
		} else {
			// update forward points. The all-in rate remain the same. the spot rate remain the same.
			swapPrice.updateFarRates( 
					swapPrice.getFarRate(), swapPrice.getFarSpotRate(), spreadedFarForwardPoints);
		}
		
		log(llog, swapPrice, isBid, "After Spreading ");
		return swapPrice;
	}	
	
	// TenorBasedSwapSpread
	protected void applySpread(Product product, PriceBook raw,
			double swapSpread, double tenorSwapSpread, 
			double bidSpotSpread, double offerSpotSpread, 
			PriceBook cooked, boolean isBid) {

		Collection<Price> prices = isBid ? raw.getBids() : raw.getOffers(); 
		
		// only the first price of the side is spreaded
		for (Iterator iterator = prices.iterator(); iterator.hasNext();) {
			Price price = (Price) iterator.next();
			SwapPriceC swapPrice = (SwapPriceC)price;
			
			swapPrice = SwapPriceSpreaderC.this.spreaded(swapPrice, 
					swapPrice.getRate(),
					swapSpread, 
					tenorSwapSpread, 
					bidSpotSpread, offerSpotSpread, 
					 product, isBid, log);
			
			if (isBid) {
				cooked.addBid   (swapPrice);
			} else {
				cooked.addOffer (swapPrice);
			}
			
			break;
		}
	}
	
	
	// calculate spread to be added on far forward points
	private double getForwardPointSpread(double swapSpread, 
			double pipsFactor, 
			CalculationBasis calcBasis,
			double referenceSwapPoints
			){
			// Pips basis: the spread is divided by the pips factor to give rate units. Example: 2
			// pips at factor 10000 gives 0.0002. Percent basis: the result is the absolute value
			// of the percentage of the reference points. Example: 10% of -50 gives 5. Either way
			// the direction comes from the caller.
			return  calcBasis == CalculationBasis.PIPS ?  	
					// the calculation basis is pip. swap spread amount is absolute
					swapSpread/pipsFactor:
					// the calculation is percent. swap spread amount is percent
					// of the swap points referenced before spreading.
					Math.abs(referenceSwapPoints*swapSpread/100);
			
	}
	
	// calculate adjusted far spot rate
	private double getSpreadedFarSpotRate(double bidSpotSpread,
			double offerSpotSpread, double pipsFactor, SwapPriceC swapPrice) {
		// Bid-sided spot rates are lowered by the bid spot spread and offer-sided ones raised by
		// the offer spread, in pips.
		return swapPrice.getFarSpotRate() + ((swapPrice.isSpotRateBid() ? -bidSpotSpread : offerSpotSpread)/pipsFactor);
	}
	

	// calculate original far spot rate
	private double getRawFarSpotRate(double bidSpotSpread,
			double offerSpotSpread, double pipsFactor, SwapPriceC swapPrice) {
		// Exact inverse of getSpreadedFarSpotRate for the same inputs.
		return swapPrice.getFarSpotRate() -  ((swapPrice.isSpotRateBid() ? -bidSpotSpread : offerSpotSpread)/pipsFactor);
	}
	

	// true if one way. false otherwise.
	protected boolean isOneWay (PriceBook raw) {
		// A side counts as missing only if it is empty. An empty book on both sides is also
		// one-way.
		return (raw.getBids().size() == 0 || raw.getOffers().size() == 0); 
	}
	

	private void log(double bidSpotSpread, double offerSpotSpread,
			double bidSwapSpread, double offerSwapSpread, 
			// TenorBasedSwapSpread
			double bidTenorSwapSpread, double offerTenorSwapSpread,
			int spotSprdType, int swapSprdType) {
		if (log.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder(100);
			sb.append(this)
				.append(".spread")
				.append(' ').append("Spot spread type: ")
				.append(getSpreadDescription(spotSprdType))
				.append(' ').append("bidSpotSpread=")
				.append(bidSpotSpread)
				.append(' ').append("offerSpotSpread=")
				.append(offerSpotSpread)
				.append(' ').append("Swap spread type: ")
				.append(getSpreadDescription(swapSprdType))
				.append(' ').append("bidSwapSpread")
				.append(bidSwapSpread)
				.append(' ').append("offerSwapSpread")
				.append(offerSwapSpread)
				// TenorBasedSwapSpread
				.append("bidTenorSwapSpread")
				.append(bidTenorSwapSpread)
				.append(' ').append("offerTenorSwapSpread")
				.append(offerTenorSwapSpread);
			log.debug(sb.toString());
		}
	}

	protected String getSpreadDescription(int sprdType) {
		switch (sprdType)   {
		case ONEWAY_ONEWAY:
			return ONEWAY_SPRD_NAME; 
		case BIDOFFER_SPRD:
			return BIDOFFER_SPRD_NAME; 
		case MID_SPRD:
			return MID_SPRD_NAME; 
		case DISABLED_SPRD:
			return DISABLED_SPRD_NAME;
		}
		// Unknown codes log as an empty description.
		return "";
	}
	
	private void log(SwapPriceC swapBid, boolean bid, String details) {
		log(log, swapBid, bid, details);
	}

	private void log(Log llog, SwapPriceC swapBid, boolean bid, String details) {
		if (llog.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder(100);
			sb.append(this).append(" Application of spreads - ");
			sb.append(details).append("{ ");
			sb.append("nearRate=").append(swapBid.getNearRate());
			sb.append(", nearSpotRate=").append(swapBid.getSpotRate());
			sb.append(", nearForwardPoints=").append(swapBid.getForwardPoints());
			sb.append(", nearAmount=").append(swapBid.getAmount());
			sb.append(", farRate=").append(swapBid.getFarRate());			
			sb.append(", farSpotRate=").append(swapBid.getFarSpotRate());
			sb.append(", farForwardPoints=").append(swapBid.getFarForwardPoints());
			sb.append(", farAmount=").append(swapBid.getFarAmount());
			sb.append(", swapPoints=").append(
					swapBid.getFarForwardPoints()-swapBid.getForwardPoints());
			sb.append(", isMisMatch=").append(swapBid.isMisMatch());
			sb.append(", isFSR=").append(swapBid.isFSR());
			sb.append(", isBid=").append(bid);
			sb.append(", isSpotBid=").append(swapBid.isSpotRateBid());
			llog.debug(sb.toString());
		}
	}


	/**
	 * Remove the spot, swap and tenor swap spreads from the provided prices.
	 * The returned price book holds copies of the prices.
	 */
	public PriceBook removeSpread (PriceBook cooked,
			Product product,
			TenorSpread tenorSpread,
			QuoteAggregatorFactory factory) {
		
		Configuration config = product.getConfiguration();
	
		Spread swapSpread = config.getSwapSpread();
		Spread spotSpread = config.getSpotSpread();
		if (factory.doRFSESPMDSESPSpreading()) {
			log.debug(this + ".spread. RFS Spreading is suppressed for ESPMDS.");
			spotSpread = null;
		}
	
		if (spotSpread == null && swapSpread == null && tenorSpread == null) {
			if (log.isDebugEnabled()) {
				log.debug(this + ".spread. Spreading is disabled.");
			}		
			return cooked;
		}
	
		// One-way is taken from the cooked book. This matches spread() only if that step left the
		// same sides empty.
		int spotSprdType = getSpreadType(cooked, spotSpread);
		int swapSprdType = getSpreadType(cooked, swapSpread);
		SpreadType tenorSpreadType = config.getTenorSpreadType();
		if (spotSprdType == DISABLED_SPRD && swapSprdType == DISABLED_SPRD && tenorSpreadType == SpreadType.DISABLED) {
			if (log.isDebugEnabled()) {
				log.debug(this + ".spread. Spreading is disabled.");
			}		
			return cooked;
		}
	
		PriceBook raw = new RFSPriceListC();
		double bidSpotSpread = getSpread(spotSprdType, spotSpread, true);
		double offerSpotSpread = getSpread(spotSprdType, spotSpread, false);
		double bidSwapSpread = getSpread(swapSprdType, swapSpread, true);
		double offerSwapSpread = getSpread(swapSprdType, swapSpread, false);
		SpreadSimple tenorSwapSpread = getSimpleSpread(tenorSpread); // TenorBasedSwapSpread
		// calculate spread to be added on far forward points
		double bidTenorSwapSpread=0., offerTenorSwapSpread=0.;
		if(tenorSwapSpread!=null) {
			bidTenorSwapSpread = tenorSwapSpread.getSideSpreadForIsOneWay(true, isOneWay(cooked));
			offerTenorSwapSpread = tenorSwapSpread.getSideSpreadForIsOneWay(false, isOneWay(cooked));
		}
		log(bidSpotSpread, offerSpotSpread, 
				bidSwapSpread, offerSwapSpread,
				// TenorBasedSwapSpread
				bidTenorSwapSpread, offerTenorSwapSpread,
				spotSprdType, swapSprdType );
		
		// TenorBasedSwapSpread
		removeSpread(product, cooked, 
				bidSwapSpread, bidTenorSwapSpread, 
				bidSpotSpread, offerSpotSpread, 
				raw, true);
		removeSpread(product, cooked, 
				offerSwapSpread, offerTenorSwapSpread, 
				bidSpotSpread, offerSpotSpread, 
				raw, false);
		
		return raw;
	}

	protected void removeSpread(Product product, PriceBook cooked,
			double swapSpread, double tenorSwapSpread, 
			double bidSpotSpread, double offerSpotSpread, 
			PriceBook raw, boolean isBid) {

		Collection<Price> prices = isBid ? cooked.getBids() : cooked.getOffers(); 
		
		// only the first price of the side is handled
		for (Iterator iterator = prices.iterator(); iterator.hasNext();) {
			Price price = (Price) iterator.next();
			SwapPriceC swapPrice = spreadRemoved((SwapPriceC)price, 
					price.getRate(),
					swapSpread, 
					tenorSwapSpread, 
					bidSpotSpread, offerSpotSpread, 
					 product, isBid, log);
			
			if (isBid) {
				raw.addBid   (swapPrice);
			} else {
				raw.addOffer (swapPrice);
			}
			
			break;
		}
	}

	/**
	 * Remove the spread from the specified price (BID or Offer side).
	 */
	protected SwapPriceC spreadRemoved(SwapPriceC swapPrice,
			double referenceSwapPoints, 
			double swapSpread, 
			double tenorSwapSpread,
			double bidSpotSpread, 
			double offerSpotSpread,
			Product product, 
			boolean isBid, 
			Log llog) {
		log(llog, swapPrice, isBid, "Before removing Spread ");
		
		SwapPriceC rawPrice = (SwapPriceC)swapPrice.getCopy();
		
		double pipsFactor = product.getRateBasis().getPipsFactor();
		
		double rawFarFwdPts;
		
		// spread are actually removed now
		CalculationBasis swapSpreadCalcBasis = getCalculationBasis(product.getConfiguration());
		CalculationBasis tenorSwapSpreadCalcBasis = getCalculationBasisTenorSwap(product.getConfiguration());
		
		// Opposite sign to spreaded(): bid points move back up and offer points move back down.
		double adjuster = isBid ? 1. : -1.;
		//The actual operation depends on each calculation basis configuration
		if(CalculationBasis.PIPS == swapSpreadCalcBasis){
			if(CalculationBasis.PIPS == tenorSwapSpreadCalcBasis){
				rawFarFwdPts = swapPrice.getFarForwardPoints() + 
						adjuster * (swapSpread+tenorSwapSpread)/pipsFactor;
			} else {//swapSpreadCalcBasis = PIPS & tenorSwapSpreadCalcBasis = PERCENT
				//Pips spread need to applied before percentage spread
				double fp = swapPrice.getFarForwardPoints() +
						adjuster * (swapSpread)/pipsFactor;  //swapPointsWithoutTenorSwapSpread
				//Then apply the percent spread
				double spread = getAppliedPercentageSpread(isBid,
						fp - swapPrice.getForwardPoints(), 
						tenorSwapSpread/100.);
				rawFarFwdPts = fp + spread;
			}
		} else if (CalculationBasis.PIPS == tenorSwapSpreadCalcBasis){//SwapSpreadCalculationBasis = PERCENT
			double fp = swapPrice.getFarForwardPoints() + 
					adjuster * (tenorSwapSpread)/pipsFactor;  //swapPointsWithoutTenorSwapSpread
			//Then apply the percent spread
			double spread = getAppliedPercentageSpread(isBid,
					fp - swapPrice.getForwardPoints(), 
					swapSpread/100.);
			rawFarFwdPts = fp + spread;
		} else {//SwapSpreadCalculationBasis = TenorSwapSpreadCalculationBasis =PERCENT
			// With both bases percent, the combined rate is applied to referenceSwapPoints. The
			// caller passes the price rate here, as spread() did.
			double spread = getAppliedPercentageSpread(isBid,
					referenceSwapPoints, 
					(swapSpread+tenorSwapSpread)/100.);
			rawFarFwdPts= swapPrice.getFarForwardPoints() + spread;
		}
		
		
		// adjust the far spot rate only if mismatched and not FSR
		if (swapPrice.isMisMatch() && !swapPrice.isFSR()) {
			double rawFarSpotRate = getRawFarSpotRate(
					bidSpotSpread,offerSpotSpread, 
					pipsFactor, swapPrice);
			rawPrice.updateRates(swapPrice.getNearRate(), 
					rawFarSpotRate, 
					swapPrice.getForwardPoints());
			rawPrice.updateFarRates(swapPrice.getFarRate(), 
					rawFarSpotRate, rawFarFwdPts);
		} else {
			// update forward points. The all-in rate remain the same. the spot rate remain the same.
			rawPrice.updateFarRates(swapPrice.getFarRate(), 
					swapPrice.getFarSpotRate(), rawFarFwdPts);
		}
		
		log(llog, rawPrice, isBid, "After removing Spread ");
		return rawPrice;
	}


	/**
	 * Inverts a percent spread p = definedSpread as a fraction, given the spreaded points s.
	 * Example: a bid at +100 raw with 10% becomes 90; 0.1*90/(1-0.1) = 10 restores 100. If p
	 * reaches 1, dividing by 1-p fails.
	 */
	private double getAppliedPercentageSpread(boolean isBid, 
			double referenceSwapSpread, double definedSpread) {
		double spreadPoints;
		if (!isBid) {//offer side
			// Negative points reverse which denominator applies, because the spread amount was
			// taken from the absolute value of the points.
			if (referenceSwapSpread < 0) {
				spreadPoints = definedSpread * referenceSwapSpread/(1 - definedSpread);
			} else {
				spreadPoints =-(definedSpread * referenceSwapSpread)/(1 + definedSpread);
			}
		} else {//bid side
			if (referenceSwapSpread < 0) {
				spreadPoints = -(definedSpread * referenceSwapSpread)/(1 + definedSpread);
			} else {
				spreadPoints = definedSpread * referenceSwapSpread/(1 - definedSpread);
			}
		}
		return spreadPoints;
	}

}
