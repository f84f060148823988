/*
 * Base price that keeps its calculator in a value holder and routes add through it. add compares
 * the spread flags of this price and the argument to decide which one is the base and which the
 * spread, then calls addPrice or addSpread.
 */
package com.galtaren.finance.price;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.persistence.DependentC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class PriceC extends DependentC implements Price, Cloneable
{

  /**
   * Stays null until a calculator is set, so getPriceTypeCalculator returns null and isSpread
   * returns false.
   */
  private ValueHolderInterface priceTypeCalculator;

  public PriceTypeCalculator getPriceTypeCalculator()
  {
    return ( priceTypeCalculator != null )
      ? (PriceTypeCalculator)priceTypeCalculator.getValue() : null;
  }

  public void setPriceTypeCalculator( PriceTypeCalculator calc )
  {
    if( priceTypeCalculator == null )
    {
      priceTypeCalculator = new ValueHolder();
    }
    priceTypeCalculator.setValue(calc);
  }

  public void add( Price arg )
  {
    add( this, arg );
  }

  public void add( Price target, Price arg )
  {
        // this spread add(+) arg spread
        if( arg.isSpread() && isSpread() )
        {
            addPrice( target, this, arg );
        }

        // this price add(+) arg spread --- same as below (reverse)
        else if( arg.isSpread() && !isSpread() )
        {
            // Swaps roles: inside arg the spread branch runs, so this price becomes the base and
            // arg becomes the spread.
            arg.add( target, this );
        }

        // this spread add(+) arg price
        else if( isSpread() )
        {
            addSpread( target, arg, this );
        }

        // this price add(+) arg price
        else
        {
            addPrice( target, this, arg );
        }
    }
  
  public boolean isSpread()
  {
    return ( getPriceTypeCalculator() == null ) ? false : getPriceTypeCalculator().isSpreadType();
  }

  protected void addPrice( Price target, Price arg, Price source )
  {
    getPriceTypeCalculator().addPrice( target, arg, source );
  }

  protected void addSpread( Price target, Price arg, Price spread )
  {
    ((SpreadPriceTypeCalculator)getPriceTypeCalculator()).addSpread( target, arg, spread );
  }

  public Object clone() {
    PriceC clone;
    try {
      clone = (PriceC)super.clone();
    } catch (Exception e) {
     throw new IdcRuntimeException(e);
    }
    // super.clone copies the holder reference, so the clone gets a new holder around the same
    // calculator, and setting a calculator on one copy leaves the other unchanged.
    PriceTypeCalculator calc = getPriceTypeCalculator();
    if (calc != null)
      clone.priceTypeCalculator = new ValueHolder(calc);
    return clone;
  }
}
