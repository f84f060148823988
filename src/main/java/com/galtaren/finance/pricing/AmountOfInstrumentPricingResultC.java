/*
 * Pricing result that carries a single amount of instrument as its value.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.instrument.AmountOfInstrument;

public class AmountOfInstrumentPricingResultC extends PricingResultC implements AmountOfInstrumentPricingResult {



	  AmountOfInstrument value;
	  
	  /**
	   * @see com.galtaren.finance.pricing.AmountOfInstrumentPricingResult#getAmountOfInstrument()
	   */
	    public AmountOfInstrument getAmountOfInstrument() {
	        return value;
	    }

	    /**
	     * @param value the amountOfInstrument to set
	     */
	    public void setAmountOfInstrument(AmountOfInstrument value) {
	        this.value = value;
	    }
	    
	    
	    public String toString() {
	    	// Appends straight after the superclass text with no separator, then the amount's own
	    	// string, which is "null" while unset.
	    	return super.toString()+ "value: "+value;
	    };


}
