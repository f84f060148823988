/*
 * Holds a pair of FX rates, one for the variable currency side and one for the base currency side,
 * as a persistent entity.
 */
package com.galtaren.finance.fx;

import com.galtaren.persistence.EntityC;

public class FXSideRatesC extends EntityC implements FXSideRates {
   private FXRate variableCurrencySideRate;
   private FXRate baseCurrencySideRate;

   /**
    * Resets this entity's own transients first, then passes the reset on to each side rate that is
    * set; a null side is skipped.
    */
   public void resetTransients() {
      super.resetTransients();
      if (variableCurrencySideRate != null) {
         variableCurrencySideRate.resetTransients();
      }
      if (baseCurrencySideRate != null) {
         baseCurrencySideRate.resetTransients();
      }
   }

   public FXRate getVariableCurrencySideRate() {
      return variableCurrencySideRate;
   }

   public void setVariableCurrencySideRate(FXRate fxRate) {
      this.variableCurrencySideRate = fxRate;
   }

   public FXRate getBaseCurrencySideRate() {
      return baseCurrencySideRate;
   }

   public void setBaseCurrencySideRate(FXRate fxRate) {
      this.baseCurrencySideRate = fxRate;
   }
}
