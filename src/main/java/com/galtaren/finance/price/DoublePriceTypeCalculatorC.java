/*
 * Adds two double prices side by side, bid to bid, mid to mid and offer to offer, writing each sum
 * into the target.
 */
package com.galtaren.finance.price;

public class DoublePriceTypeCalculatorC
    extends PriceTypeCalculatorC
    implements PriceTypeCalculator

{
    public DoublePriceTypeCalculatorC()
    {
        super();
    }
    
	public void addPrice(
		Price target, Price base, Price source )
	{
		addPrice( (DoublePrice)target,
			      (DoublePrice)base,
				  (DoublePrice)source );
	}
    
    
	public void addPrice(
		DoublePrice target, DoublePrice base, DoublePrice source )
	{
        // Each side reads only its own base and source values before writing, so the target may be
        // the same object as the base.
        target.setBidDouble( addDoubles( base.getBidDouble(), source.getBidDouble() ) );
        target.setMidDouble( addDoubles( base.getMidDouble(), source.getMidDouble() ) );
        target.setOfferDouble( addDoubles( base.getOfferDouble(), source.getOfferDouble()) );
        
	}

	/**
	 * A null operand counts as missing: 1.5 and null give 1.5, and only two nulls give null.
	 */
	private Double addDoubles(
		Double x, Double y )
	{
		if( x == null && y == null )
		{
			return null;
		}
		else if( x == null )
		{
			return y;
		}
		else if( y == null )
		{
			return x;
		}
		else
		{
			return new Double( x.doubleValue() + y.doubleValue() );
		}
	}
}
