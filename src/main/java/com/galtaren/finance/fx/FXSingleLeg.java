package com.galtaren.finance.fx;

/**
 * <code>FX Single Leg</code>
 */
public interface FXSingleLeg extends FXTrade {
   /**
    * Leg name
    */
   public static final String SINGLE_LEG = "fxLeg";


   /**
    * get the fx single leg
    * @return fx single leg
    */
   public FXLeg getFXLeg();

}
