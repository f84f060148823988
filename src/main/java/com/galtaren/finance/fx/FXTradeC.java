package com.galtaren.finance.fx;

import com.galtaren.finance.trade.TradeC;

import java.util.Collection;

/**
 * <code>FXTradeC</code>
 */
public abstract class FXTradeC extends TradeC implements FXTrade {
   /**
    * Both fields cache the first non-null value found on the legs and are not persisted. A null
    * result is not cached, so the next call searches again.
    */
   private transient FXRateBasis fxRateBasis;
   private transient FXRateConvention fxRateConvention;

   /**
    * @see com.galtaren.finance.fx.FXTrade#getFXRateBasis()
    * @return fx rate basis or null if no basis is set in legs
    */
   public FXRateBasis getFXRateBasis() {
      if (fxRateBasis == null) {
         Collection<FXLeg> legs = (Collection<FXLeg>) getTradeLegs();
         // Legs are taken in collection order, and the first leg whose rate has a basis wins.
         for (FXLeg fxLeg : legs) {
            FXRate fxRate = fxLeg.getFXPayment().getFXRate();
            if (fxRate != null) {
               if (fxRate.getFXRateBasis() != null) {
                  fxRateBasis = fxRate.getFXRateBasis();
                  break;
               }
            }
         }
      }
      return fxRateBasis;
   }

   /**
    * @see FXTrade#getFXRateConvention() 
    * @return fx rate convention or null if no convention is set in legs
    */
   public FXRateConvention getFXRateConvention() {
      if (fxRateConvention == null) {
         Collection<FXLeg> legs = (Collection<FXLeg>) getTradeLegs();
         for (FXLeg fxLeg : legs) {
            FXRate fxRate = fxLeg.getFXPayment().getFXRate();
            if (fxRate != null) {
               if (fxRate.getFXRateConvention() != null) {
                  fxRateConvention = fxRate.getFXRateConvention();
                  break;
               }
            }
         }
      }
      return fxRateConvention;
   }
}
