/*
 * Applies a spread to a base double price, subtracting from the bid and adding to the offer and
 * mid. Two spreads may be summed only when they share a calculator class.
 */
package com.galtaren.finance.price;

import com.galtaren.exception.IdcIllegalArgumentException;

public class DoubleSpreadPriceCalculatorC
    extends DoublePriceTypeCalculatorC
    implements SpreadPriceTypeCalculator
{

	public boolean isSpreadType()
    {
		return true;
	}
	
	public void addSpread(
		Price target, Price base, Price spread )
	{
		addSpread( (DoublePrice)target, (DoublePrice)base, (DoublePrice)spread );
	}

	/**
	 * For each side the base has, the spread's matching side is used if set, else its mid, so the
	 * spread must carry one of them. Example: base bid 1.2000 and offer 1.2010, with a spread
	 * holding bid 0.0002, no offer and mid 0.0003, give bid 1.1998 and offer 1.2013. Sides missing
	 * from the base, and the mid unless both mids exist, are left as they are on the target.
	 */
	public void addSpread(
		DoublePrice target, DoublePrice base, DoublePrice spread )
	{
		// Bid
		if( base.getBid() != null )
		{
			// Bid-Bid spread
			if( spread.getBid() != null )
			{				
				target.setBidDouble( new Double(
					base.getBidDouble().doubleValue() - spread.getBidDouble().doubleValue() ) );
			}
			// Bid-Mid spread
			else
			{
				target.setBidDouble( new Double(
					base.getBidDouble().doubleValue() - spread.getMidDouble().doubleValue() ) );
			}
		}
		
		// Offer
		if( base.getOffer() != null )
		{
			// Offer-Offer spread
			if( spread.getOffer() != null )
			{					
				target.setOfferDouble( new Double(
					base.getOfferDouble().doubleValue() + spread.getOfferDouble().doubleValue() ) );
			}
			// Offer-Mid spread
			else
			{				
				target.setOfferDouble( new Double(
					base.getOfferDouble().doubleValue() + spread.getMidDouble().doubleValue() ) );
			}  
		}
		
		// Mid
		if( base.getMid() != null && spread.getMid() != null )
		{
			// The spread mid is used only when it is present.
			target.setMidDouble( new Double(
				base.getMidDouble().doubleValue() + spread.getMidDouble().doubleValue() ) );
		}		
	}
	
	public void addPrice(
		Price target, Price base, Price source )
	{
		// Both prices need a calculator attached, otherwise reading its class fails.
		if( base.getPriceTypeCalculator().getClass() ==
			source.getPriceTypeCalculator().getClass() )
		{
			super.addPrice( target, base, source );
		}
		else
		{
			String errorMsg =
				"DoubleSpreadPriceCalculatorC: Base and spread are not of the same type";
			log.error( errorMsg );
			throw new IdcIllegalArgumentException( "DoubleSpreadPriceCalculatorC" );
		}
	}
}
