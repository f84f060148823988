package com.galtaren.finance.fx;

import com.galtaren.finance.trade.Trade;

/**
 * An FX Trade may have one or more legs and the implementing class will
 * have semantic meaning about this.
 */
public interface FXTrade extends Trade {
   /**
    * fx rate basis for the trade 
    * @return fx rate basis
    */
   public FXRateBasis getFXRateBasis();

   /**
    * fx rate convention for the trade 
    * @return fx rate convention
    */
   public FXRateConvention getFXRateConvention();

}
