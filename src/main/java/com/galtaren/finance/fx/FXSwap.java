package com.galtaren.finance.fx;

/**
 * An FX Swap 
 */
public interface FXSwap extends FXTrade {
   /**
    * Leg names are looked up by getTradeLeg. FXSwapC creates a missing leg on first access.
    */
   public static final String NEAR_LEG = "nearLeg";
   public static final String FAR_LEG = "farLeg";



   /**
    * near leg of the swap
    * @return near leg
    */
   public FXLeg getNearLeg();

   /**
    * far leg of the swap
    * @return far leg
    */
   public FXLeg getFarLeg();

   /**
    * Gets the FXRate which represents the difference between
    * the far leg and the near leg rates
    */
   FXRate getSwapFXRate();
   /**
    * Sets the far leg's forward points to the forward points
    * of the given rate plus the near leg's forward points
    * @param fxRate swap rate
    */
   void setSwapFXRate(final FXRate fxRate);
}
