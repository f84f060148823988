package com.galtaren.finance.interestRateOption;

import com.galtaren.util.Factory;

/**
 * Factory for creating Interest Rate Option related objects.
 */
public class InterestRateOptionFactory extends Factory {

    /**
     * Every static factory method delegates to this shared instance, so a subclass installed here
     * changes what all of them create.
     */
    protected static InterestRateOptionFactory current = new InterestRateOptionFactory();

    /**
     * Returns the concrete builder type, not an interface, so callers of the static method get
     * InterestRateOptionFinancialEventBuilderC directly.
     */
    protected InterestRateOptionFinancialEventBuilderC _newInterestRateOptionFinancialEventBuilder() {
        return new InterestRateOptionFinancialEventBuilderC();
    }

    /**
     * Returns an instance of class InterestRateCapFloor.
     * 
     * @return InterestRateCapFloor
     */
    protected InterestRateCapFloor _newInterestRateCapFloor() {
        InterestRateCapFloor interestRateCapFloor = new InterestRateCapFloorC();
        return interestRateCapFloor;
    }

    /**
     * Returns an instance of class InterestRateCapFloorLeg
     * 
     * @return a new instance of class InterestRateCapFloorLeg
     */
    protected InterestRateCapFloorLeg _newInterestRateCapFloorLeg() {
        return new InterestRateCapFloorLegC();
    }

    /**
     * Returns an instance of class InterestRateCapFloorTradePricingModel
     * 
     * @return a new instance of class InterestRateCapFloorTradePricingModel
     */
    protected InterestRateCapFloorTradePricingModel _newInterestRateCapFloorTradePricingModel() {
        InterestRateCapFloorTradePricingModel pm = new InterestRateCapFloorTradePricingModelC();
        return pm;
    }

    /**
     * Returns an instance of class InterestRateOptionFinancialEventBuilder
     * 
     * @return a new instance of class InterestRateOptionFinancialEventBuilder
     */
    public static InterestRateOptionFinancialEventBuilderC newInterestRateOptionFinancialEventBuilder() {
        return current._newInterestRateOptionFinancialEventBuilder();
    }

    /**
     * Returns an instance of class InterestRateCapFloor.
     * 
     * @return InterestRateCapFloor
     */
    public static InterestRateCapFloor newInterestRateCapFloor() {
        return current._newInterestRateCapFloor();
    }

    /**
     * @return InterestRateCapFloorLeg
     */
    public static InterestRateCapFloorLeg newInterestRateCapFloorLeg() {
        return current._newInterestRateCapFloorLeg();
    }

    /**
     * Returns an instance of class InterestRateCapFloorTradePricingModel
     * 
     * @return a new instance of class InterestRateCapFloorTradePricingModel
     */
    public static InterestRateCapFloorTradePricingModel newInterestRateCapFloorTradePricingModel() {
        return current._newInterestRateCapFloorTradePricingModel();
    }

    /**
     * Factory method for the cap InterestRateOptionCalculator
     */
    protected InterestRateOptionCalculator _newCapInterestRateOptionCalculator() 
    {
      // Cap and floor calculators share the InterestRateOptionCalculator type; only the factory
      // method chosen decides which one is built.
      return new CapInterestRateOptionCalculatorC();
    }
    
    /**
    * Factory method for the floor InterestRateOptionCalculator
    */
   protected InterestRateOptionCalculator _newFloorInterestRateOptionCalculator() 
   {
     return new FloorInterestRateOptionCalculatorC();
   }
    
    /**
     * Factory method for the cap InterestRateOptionCalculator
     */
    public static InterestRateOptionCalculator newCapInterestRateOptionCalculator() 
    {
      return current._newCapInterestRateOptionCalculator();
    }
    
    /**
    * Factory method for the floor InterestRateOptionCalculator
    */
   public static InterestRateOptionCalculator newFloorInterestRateOptionCalculator() 
   {
     return current._newFloorInterestRateOptionCalculator();
   }
   
   /**
    * Factory method for InterestRateOptionCalculationEvent
    */
   protected InterestRateOptionCalculationEvent _newInterestRateOptionCalculationEvent() 
   {
     return new InterestRateOptionCalculationEventC();
   }
   
   /**
    * Factory method for InterestRateOptionCalculationEvent
    */
   public static InterestRateOptionCalculationEvent newInterestRateOptionCalculationEvent() 
   {
     return current._newInterestRateOptionCalculationEvent();
   }
    
    
    /**
     * Factory method for InterestRateOptionEventParameters
     */
    protected InterestRateOptionEventParameters 
        _newInterestRateOptionEventParameters() 
    {
      // Construction and initialization are separate steps so a subclass can override the
      // initialization hook alone and keep the concrete type.
      InterestRateOptionEventParameters param = 
            new InterestRateOptionEventParametersC();
      // The hook runs before the parameters are returned, so whatever defaults a subclass sets are
      // already in place for the caller.
      initializeInterestRateOptionEventParameters( param );
      return param;
    }
    
    /**
     * Default initialization of the InterestRateOptionEventParameters
     */
    protected void initializeInterestRateOptionEventParameters( 
            InterestRateOptionEventParameters param ) 
    {
     // do nothing
    }
        
    /**
     * Returns an new instance of the InterestRateOptionEventParameters
     */
    public static InterestRateOptionEventParameters 
        newInterestRateOptionEventParameters() 
    {
      return current._newInterestRateOptionEventParameters();
    }

}
