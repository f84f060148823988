/*
 * Models an FX swap as two named trade legs, near and far, each created and added on first access,
 * and derives a swap rate as far minus near. The swap rate object is cached in a transient field
 * that resetTransients clears, but its values are recomputed on every read.
 */
package com.galtaren.finance.fx;

public class FXSwapC extends FXTradeC implements FXSwap {
   private transient FXRate swapFXRate;


   public void resetTransients() {
      super.resetTransients();
      this.swapFXRate = null;

   }


   public FXLeg getFarLeg() {
      FXLeg farLeg = (FXLeg) getTradeLeg(FAR_LEG);
      if (farLeg == null) {
         farLeg = FXFactory.newFXLeg();
         farLeg.setName(FAR_LEG);
         if (farLeg.getRegisteredObject() != null) {
            farLeg = (FXLeg) farLeg.getRegisteredObject();
         }
         getTradeLegs().add(farLeg);
      }
      return farLeg;
   }

   public FXLeg getNearLeg() {
      FXLeg nearLeg = (FXLeg) getTradeLeg(NEAR_LEG);
      if (nearLeg == null) {
         nearLeg = FXFactory.newFXLeg();
         nearLeg.setName(NEAR_LEG);
         if (nearLeg.getRegisteredObject() != null) {
            nearLeg = (FXLeg) nearLeg.getRegisteredObject();
         }
         getTradeLegs().add(nearLeg);
      }
      return nearLeg;
   }


   public FXRate getSwapFXRate() {
      if (swapFXRate == null) {
         swapFXRate = FXFactory.newFXRate();
      }
      // Copies the far leg's rate so the other fields come from it, then overwrites forward points
      // and rate with far minus near; for example, far points 12.5 and near points 2.5 give 10.
      swapFXRate.copy(getFarLeg().getFXPayment().getFXRate());
      swapFXRate.setForwardPoints(
            getFarLeg().getFXPayment().getFXRate().getForwardPoints() -
                  getNearLeg().getFXPayment().getFXRate().getForwardPoints());
      swapFXRate.setRate(getFarLeg().getFXPayment().getFXRate().getRate() -
                           getNearLeg().getFXPayment().getFXRate().getRate());
      return swapFXRate;
   }


   /**
    * Only the far leg's forward points change, set to the given points plus the near leg's; the
    * far rate value is left as it is.
    */
   public void setSwapFXRate(final FXRate fxRate) {
      getFarLeg().getFXPayment().getFXRate().setForwardPoints(
            fxRate.getForwardPoints() + 
            getNearLeg().getFXPayment().getFXRate().getForwardPoints());
   }

}
