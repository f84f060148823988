package com.galtaren.finance.fx;

import com.galtaren.persistence.Entity;

/**
 * This is a composite Entity to hold the variable currency side and
 * base currency side FX Rates
 */
public interface FXSideRates extends Entity {
   /**
    * Gets the variable currency side FXRate
    */
   FXRate getVariableCurrencySideRate();
   /**
    * Sets the variable currency side FXRate
    */
   void setVariableCurrencySideRate(FXRate fxRate);

   /**
    * Gets the base currency side FXRate
    */
   FXRate getBaseCurrencySideRate();
   /**
    * Sets the base currency side FXRate
    */
   void setBaseCurrencySideRate(FXRate fxRate);
}
