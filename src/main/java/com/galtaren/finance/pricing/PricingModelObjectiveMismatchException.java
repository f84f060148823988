package com.galtaren.finance.pricing;

/**
 * 
 * <p>
 * Thrown by {@link PricingModel}s when they are provided with a {@link PricingObjective} they
 * cannot compute
 * </p>
 */
public class PricingModelObjectiveMismatchException extends PricingException
{

    /**
     * The no-arg constructor leaves the message parameters unset.
     */
    protected PricingModelObjectiveMismatchException()
    {
        super();
    }

    public PricingModelObjectiveMismatchException(Exception originatingException, PricingModel pm,
            PricingObjective objective)
    {
        super(originatingException);
        // pm and objective must be non-null. Their long names fill the message parameters in that
        // order.
        setMessageParameters(pm.getLongName(), objective.getLongName());
    }

}
