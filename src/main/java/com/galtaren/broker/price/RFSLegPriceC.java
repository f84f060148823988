package com.galtaren.broker.price;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.SpreadType;
import com.galtaren.broker.model.TenorSpread;
import com.galtaren.broker.util.TenorBasedSpreadCalculationService;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.util.MathUtilC;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The RFSLegPrice model class represents the details of a single leg quote of a swap (two leg) RFS price.
 * 
 */
public class RFSLegPriceC extends RFSPriceC
{

	/** the tenor. */
	protected Tenor tenor;

	/** the value date. */
	protected IdcDate valueDate;

	/** whether leg is spot or not. */
	protected boolean isSpot;

	/** the leg prices. */
	List<RFSLegPriceC> legPrices = new ArrayList<RFSLegPriceC>();

	/** the mid rate. */
	protected FXRate mid = null;

	/** is this leg same sense? */
	boolean sameSense = true;

	/**
	 * Gets the short string representation.
	 * 
	 * @return the short string
	 */

	public String toString()
	{
		// Child leg prices are printed through their own toString, so a nested leg list appears in
		// full inside this string.
		StringBuilder s = new StringBuilder(200);
		s.append(super.toString());
		s.append('{');
		s.append("tenor=").append(tenor);
		s.append(", valueDate=").append(valueDate);
		s.append(", isSpot=").append(isSpot);
		s.append(", legPrices=").append(legPrices);
		s.append(", sameSense=").append(sameSense);
		s.append('}');
		return s.toString();
	}

	/**
	 * Instantiates a new RFS leg price object.
	 * 
	 * @param rate the rate
	 * @param spotRate the spot rate
	 * @param forwardPoints the forward points
	 * @param amount the rate quote amount
	 * @param tenor the tenor of quote
	 * @param valueDate the quote value date
	 * @param timeToLive the end time of quote
	 * @param fxRateBasis the fx rate basis
	 * @param isBidRate whether rate should be treated as a bid or offer (to counterparty)
	 * @param organization the provider organization
	 */
	public RFSLegPriceC(double rate, double spotRate, double forwardPoints, double amount, Tenor tenor, IdcDate valueDate, int timeToLive, FXRateBasis fxRateBasis, boolean isBidRate, Organization organization)
	{
		// Defaults sameSense to true and mid to null, so a leg built this way gets the same
		// direction as the swap and no mid rate.
		this(rate, spotRate, forwardPoints, amount, tenor, valueDate, timeToLive, fxRateBasis, isBidRate, true, organization, null);
	}

	/**
	 * Instantiates a new RFS leg price object.
	 * 
	 * @param rate the rate
	 * @param spotRate the spot rate
	 * @param forwardPoints the forward points
	 * @param amount the rate quote amount
	 * @param tenor the tenor of quote
	 * @param valueDate the quote value date
	 * @param timeToLive the end time of quote
	 * @param fxRateBasis the fx rate basis
	 * @param isBidRate whether rate should be treated as a bid or offer (to counterparty)
	 * @param sameSense whether leg trades with relative to swap as same sense (not opposite)
	 * @param organization the provider organization
	 */
	public RFSLegPriceC(double rate, double spotRate, double forwardPoints, double amount, Tenor tenor, IdcDate valueDate, int timeToLive, FXRateBasis fxRateBasis, boolean isBidRate,
		boolean sameSense, Organization organization)
	{
		this(rate, spotRate, forwardPoints, amount, tenor, valueDate, timeToLive, fxRateBasis, isBidRate, sameSense, organization, null);
	}

	/**
	 * Instantiates a new RFS leg price object.
	 * 
	 * @param rate the rate
	 * @param spotRate the spot rate
	 * @param forwardPoints the forward points
	 * @param amount the rate quote amount
	 * @param tenor the tenor of quote
	 * @param valueDate the quote value date
	 * @param timeToLive the end time of quote
	 * @param fxRateBasis the fx rate basis
	 * @param isBidRate whether rate should be treated as a bid or offer (to counterparty)
	 * @param sameSense whether leg trades with relative to swap as same sense (not opposite)
	 * @param organization the provider organization
	 * @param mid the mid rate
	 */
	public RFSLegPriceC(double rate, double spotRate, double forwardPoints, double amount, Tenor tenor, IdcDate valueDate, int timeToLive, FXRateBasis fxRateBasis, boolean isBidRate,
		boolean sameSense, Organization organization, FXRate mid)
	{
		// The superclass sets rate, spot and forward points before this constructor runs. The
		// tenor fields below do not feed into those rates.
		super(rate, spotRate, forwardPoints, amount, timeToLive, fxRateBasis, isBidRate, organization);
		// With a null tenor the tenor stays null and isSpot stays false. getTenor can return null,
		// and spreadTenors must then derive a date without it.
		if (tenor != null)
		{
			this.tenor = tenor;
			// isSpot is captured once here. setTenor does not refresh it, so changing the tenor
			// later leaves isSpot stale.
			isSpot = tenor.isSpot();
		}
		this.valueDate = valueDate;
		this.sameSense = sameSense;
		this.mid = mid;
	}

	/**
	 * Gets the leg prices.
	 * 
	 * @return the leg prices
	 */
	public List<RFSLegPriceC> getLegPrices()
	{
		return legPrices;
	}

	/**
	 * Gets the mid FX rate.
	 * 
	 * @return the mid FX rate
	 */
	public FXRate getMid()
	{
		return mid;
	}

	/**
	 * Gets the value date.
	 * 
	 * @return the value date
	 */
	public IdcDate getValueDate()
	{
		return valueDate;
	}

	/**
	 * Sets the value date.
	 * 
	 * @param valueDate the value date
	 */
	public void setValueDate(IdcDate valueDate)
	{
		this.valueDate = valueDate;
	}

	/**
	 * Gets the tenor, could be null.
	 * 
	 * @return the tenor
	 */
	public Tenor getTenor()
	{
		return tenor;
	}

	/**
	 * Sets the tenor.
	 * 
	 * @param tenor the tenor
	 */
	public void setTenor(Tenor tenor)
	{
		this.tenor = tenor;
	}

	/**
	 * Checks if is spot.
	 * 
	 * @return true, if is spot
	 */
	public boolean isSpot()
	{
		return isSpot;
	}

	/**
	 * Checks if is same sense relative to swap.
	 * 
	 * @return true, if is same sense relative to swap
	 */
	public boolean isSameSense()
	{
		return sameSense;
	}

	/**
	 * Sets whether same sense relative to swap.
	 * 
	 * @param sameSense the same sense relative to swap
	 */
	public void setSameSense(boolean sameSense)
	{
		this.sameSense = sameSense;
	}

	/**
	 * Set whether is bid rate.
	 * 
	 * @param isBidRate the is bid rate
	 */
	public void setIsBidRate(boolean isBidRate)
	{
		this.isBidRate = isBidRate;
	}

	/**
	 * Make a copy, including copies of the leg prices.
	 * 
	 * @return the copied leg price object
	 */
	public RFSLegPriceC scopy()
	{
		// Passes the current (spread) rates, so the copy's original rates become these values
		// rather than this object's original rates.
		RFSLegPriceC sc = new RFSLegPriceC(getRate(), getSpotRate(), getForwardPoints(), getAmount(), tenor, valueDate, getTimeToLive(), rateBasis, isBidRate, sameSense, organization, mid);
		// Child legs are copied recursively, so spreading the copy leaves the source legs
		// unchanged. The mid FXRate object is shared with the source, not copied.
		for (RFSLegPriceC lp : getLegPrices())
		{
			RFSLegPriceC clp = lp.scopy();
			sc.getLegPrices().add(clp);
		}
		return sc;
	}

	/**
	 * Provides constant to use when setting up spreads for bid/offer skews.
	 * 
	 * @return -1 (if bid for client) or +1 (if offer for client)
	 */
	public double boMultiplier()
	{
		// A bid to the counterparty moves down and an offer moves up, so a positive spread always
		// widens the price against the counterparty.
		return (isBidRate ? -1 : 1);
	}

	/**
	 * Provides constant to use when setting up spreads for bid/offer skews.
	 * 
	 * @return -1 (if not same sense as overall swap) or +1 (if same sense as overall swap)
	 */
	public double senseMultiplier()
	{
		return (sameSense ? 1 : -1);
	}

	/**
	 * Spread leg spot.
	 * 
	 * @param spread the spread
	 */
	public void spreadSpot(double spread)
	{
		// Opposite-sense legs get the spread with its sign flipped. For example, spread 0.0002 on
		// an offer leg that is not same sense gives -0.0002.
		double sspread = senseMultiplier() * boMultiplier() * spread;
		// Spot and all-in rate move by the same amount and forward points are kept.
		// setForwardPoints inside updateRates then recomputes rate as spot plus points.
		updateRates(MathUtilC.add(getRate(), sspread), MathUtilC.add(getSpotRate(), sspread), getForwardPoints());
		for (RFSLegPriceC lp : getLegPrices())
		{
			// The raw spread is passed down, and each child applies its own sense and bid/offer
			// signs.
			lp.spreadSpot(spread);
		}
	}

	/**
	 * Spread leg forward.
	 * 
	 * @param spread the spread
	 */
	public void spreadFwd(double spread)
	{
		// Unlike spreadSpot, the sense sign is not applied here, and child legs are not spread.
		double sspread = boMultiplier() * spread;
		updateRates(MathUtilC.add(getRate(), sspread), getSpotRate(), MathUtilC.add(getForwardPoints(), sspread));
	}

	/**
	 * Spread leg for tenor skew (if differs from spot each is + or - depending on direction).
	 * 
	 * @param product the product
	 * @param current the date now
	 * @param id an identifier for error purposes
	 */
	public void spreadTenors(Product product, IdcDate current, String id)
	{
		Configuration configuration = product.getConfiguration();
		// Counts child legs only so the error messages can name which leg failed.
		int lpi = 0;
		for (RFSLegPriceC lp : getLegPrices())
		{
			// determine outright spread for leg
			TenorSpread tenorSpread = TenorBasedSpreadCalculationService.getInstance().getSpotTenor();
			try
			{
				if (configuration.getTenorSpreadType() != SpreadType.DISABLED)
				{
					IdcDate computedValueDate = lp.valueDate;
					if (computedValueDate == null)
					{
						// The value date falls back to being derived from the leg's tenor and rate
						// basis when the quote carries no explicit date.
						computedValueDate = lp.rateBasis.getValueDate(current, lp.tenor);
					}
					if (computedValueDate == null)
					{
						log.error(getClass().getName() + ".spreadTenors() " + id + " leg " + lpi + " unable to derive computedValueDate from " + lp.valueDate + " & " + lp.tenor);
						// As a last resort today's date is used, so the spread still gets applied
						// rather than the leg being skipped.
						computedValueDate = current;
					}
					tenorSpread = TenorBasedSpreadCalculationService.getInstance().getOutrightSpread(configuration.isTenorSpreadInterpolationEnabled(), configuration.getOutrightTenorSpreads(),
						lp.tenor, computedValueDate, product.getRateBasis(), current, id);
				}
			}
			catch (Exception e)
			{
				log.error(getClass().getName() + ".spreadTenors() " + id + " leg " + lpi, e);
			}
			// The one-way spread is held in pips. Dividing by the pips factor turns it into rate
			// units; for example, 2 pips with factor 10000 gives 0.0002.
			lp.spreadFwd(tenorSpread.getOneWaySpread() / rateBasis.getPipsFactor());
			lpi++;
		}
	}

	/**
	 * Factory method to create new leg price object from hedge details.
	 * 
	 * @param product the product
	 * @param fxldp the FX leg dealing price object of hedge
	 * @param sameSense whether leg sense same as parent swap
	 * @return the RFS leg price object
	 */
	public static RFSLegPriceC newInstance(Product product, FXLegDealingPrice fxldp, boolean sameSense)
	{
		// In bid/offer mode, 0 marks a bid and 2 an offer. For an opposite-sense leg the bid flag
		// follows the offer mode instead, so the side is flipped.
		boolean isBidRate = (sameSense ? fxldp.getBidOfferMode() == 0 : fxldp.getBidOfferMode() == 2);
		double rate = 0;
		double spotRate = 0;
		double forwardPoints = 0;
		double amount = 0;
		int timeToLive = 0;
		Organization organization = null;
		Quote q = fxldp.getQuote();
		// With no quote, time to live is 0 and organization is null; the price's provider name
		// then becomes an empty string.
		if (q != null)
		{
			timeToLive = q.getExpiration().getSeconds();
			organization = q.getOrganization();
		}
		amount = fxldp.getDealtAmount();
		FXRate fxr = getFXRate(fxldp);
		if (fxr != null)
		{
			rate = fxr.getRate();
			spotRate = fxr.getSpotRate();
			forwardPoints = fxr.getForwardPoints();
		}
		FXRate mid = null;
		// The mid rate is copied, so later spreading of the shared quote's mid cannot alter this
		// leg.
		if (fxldp != null && fxldp.getFXPriceElement() != null && fxldp.getFXPriceElement().getFXPrice() != null && fxldp.getFXPriceElement().getFXPrice().getMidFXRate() != null)
		{
			mid = fxldp.getFXPriceElement().getFXPrice().getMidFXRate().copy();
		}
		return new RFSLegPriceC(rate, spotRate, forwardPoints, amount, fxldp.getTenor(), fxldp.getValueDate(), timeToLive, product.getRateBasis(), isBidRate, sameSense, organization, mid);
	}

	/**
	 * Gets the FX rate, either bid or offer rate.
	 * 
	 * @param fxldp the dealing price
	 * @return the FX rate
	 */
	public static FXRate getFXRate(FXLegDealingPrice fxldp)
	{
		FXDealingPriceElement dpe = (FXDealingPriceElement) fxldp.getPriceElement();
		// Prefers the bid rate and uses the offer rate only when no bid exists. Either way, the
		// price element must be an FXDealingPriceElement.
		return (dpe.getFXPrice().getBidFXRate() != null ? dpe.getFXPrice().getBidFXRate() : dpe.getFXPrice().getOfferFXRate());
	}

}
