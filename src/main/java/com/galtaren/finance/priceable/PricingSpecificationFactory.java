package com.galtaren.finance.priceable;

import com.galtaren.util.Factory;

/**
 * A factory to control creation of PricingSpecifications
 * 
 * @see com.galtaren.finance.priceable.PricingSpecification
 * 
 */
public class PricingSpecificationFactory extends Factory {

    /**
     * singleton class instance
     */
    protected static PricingSpecificationFactory current = new PricingSpecificationFactory();


    /**
     * Internal default constructor. 
     */
    private PricingSpecificationFactory() {
        super();
    }


   /**
    * Creates a new PricingSpecification. This method should be called to create new PricingSpecification instances
    * instead of directly using the constructor.
    * 
    * @return a new PricingSpecification
    */
    protected PricingSpecification _newPricingSpecification() {
        return new PricingSpecificationC();
    }

   /**
    * Creates a new PricingSpecification. This method should be called to create new PricingSpecification instances
    * instead of directly using the constructor.
    * 
    * @return a new PricingSpecification
    */
    public static PricingSpecification newPricingSpecification() {
        return current._newPricingSpecification();
    }
    
    /**
     * Resets the currently registered PricingSpecificationFactory. This method should generally only be called in a static
     * context during initialization.
     * 
     * @param newInstance the factory to register
     */
    protected static void setInstance(PricingSpecificationFactory newInstance) {
        current = newInstance;
    }

}
