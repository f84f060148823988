/*
 * Gives an FX trade one leg, kept among its trade legs under the SINGLE_LEG name and created on
 * first access.
 */
package com.galtaren.finance.fx;

/**
 * <code>FXSingleLegC</code>
 */
public class FXSingleLegC extends FXTradeC implements FXSingleLeg {
   /**
    * @see FXSingleLeg#getFXLeg()
    * @return fx leg
    */
   public FXLeg getFXLeg() {
      FXLeg fxLeg = (FXLeg) getTradeLeg(FXSingleLeg.SINGLE_LEG);
      if (fxLeg == null) {
         fxLeg = FXFactory.newFXLeg();
         fxLeg.setName(FXSingleLeg.SINGLE_LEG);
         // When the new leg has a registered object, that object is the one added and returned.
         if (fxLeg.getRegisteredObject() != null) {
            fxLeg = (FXLeg) fxLeg.getRegisteredObject();
         }
         getTradeLegs().add(fxLeg);
      }
      return fxLeg;
   }
}
