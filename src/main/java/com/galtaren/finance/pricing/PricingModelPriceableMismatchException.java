/*
 * Signals a mismatch between a pricing model and a priceable: the originating exception goes to
 * PricingException, and the model's long name becomes the first message parameter.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;

/**
 * 
 * <p>
 * Title: PricingModelPriceableMismatchException
 * </p>
 */
public class PricingModelPriceableMismatchException extends PricingException
{

    protected PricingModelPriceableMismatchException()
    {
        super();
    }

    public PricingModelPriceableMismatchException(Exception originatingException, PricingModel pm,
            Priceable p)
    {
        super(originatingException);

        String priceableName = "";
        setMessageParameters(pm.getLongName(), priceableName);
    }

}
