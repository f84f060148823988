/*
 * Creates positions through static methods that each delegate to a protected instance hook on the
 * shared current factory, so assigning a subclass instance to current changes which concrete class
 * every later static call returns.
 */
package com.galtaren.finance.positions;

import com.galtaren.util.Factory;

public class PositionsFactory extends Factory
{
  public PositionsFactory()
  {
    super();
  }

  /**
   * Created once when the class loads; the static methods read it on every call, so a reassignment
   * takes effect for later calls.
   */
  protected static PositionsFactory current = new PositionsFactory();

  public static Position newPosition()
  {
    return current._newPosition();
  }

  protected Position _newPosition()
  {
    return new PositionC();
  }

  public static FXPosition newFXPosition()
  {
    return current._newFXPosition();
  }

  protected FXPosition _newFXPosition()
  {
    return new FXPositionC();
  }

  public static IndexPosition newIndexPosition()
  {
    return current._newIndexPosition();
  }

  protected IndexPosition _newIndexPosition()
  {
    return new IndexPositionC();
  }

  public static InterestRateIndexPosition newInterestRateIndexPosition()
  {
    return current._newInterestRateIndexPosition();
  }

  protected InterestRateIndexPosition _newInterestRateIndexPosition()
  {
    return new InterestRateIndexPositionC();
  }
}
