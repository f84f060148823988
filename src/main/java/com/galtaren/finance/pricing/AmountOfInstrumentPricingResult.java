package com.galtaren.finance.pricing;

import com.galtaren.finance.instrument.AmountOfInstrument;

/**
 * Interface for amount of instruments pricing result
 *  
 */
public interface AmountOfInstrumentPricingResult extends PricingResult {

  /**
   * @return the amount of instrument value
   */
  public AmountOfInstrument getAmountOfInstrument();

  /**
   * Sets the amountOfInstrument value.
   * @param amountOfInstrument The amountOfInstrument to set
   */
  public void setAmountOfInstrument(AmountOfInstrument amountOfInstrument);
  
}
