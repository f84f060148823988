package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingModel;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This is an abstract class that contains the all the methods common to any parameter class that needs to implement {@link com.galtaren.finance.financialEventParameters.PriceableEventParameters}.
 * It inherits from DateGenerationEventParametersC.
 * This class should never be instantiated itself but should be inherited instead.
 */
public abstract class PriceableEventParametersC extends DateGenerationEventParametersC implements PriceableEventParameters
{
    /**
     * The three references are held in EclipseLink value holders so they can be loaded lazily;
     * each starts as an empty holder, never null, so the getters below need no null check.
     */
    private ValueHolderInterface pricingModel = new ValueHolder();
    private ValueHolderInterface pricingDataMap = new ValueHolder();
    private ValueHolderInterface pricingClassification = new ValueHolder();

    /**
     * Constructs PriceableEventParametersC
     */
    public PriceableEventParametersC()
    {
    }

    public PricingClassification getPricingClassification()
    {
        // Returns null until a classification is set or loaded; the cast fails if the holder was
        // given another type.
        return ((PricingClassification) pricingClassification.getValue());
    }

    public PricingDataMap getPricingDataMap()
    {
        return ((PricingDataMap) pricingDataMap.getValue());
    }

    public PricingModel getPricingModel()
    {
        return ((PricingModel) pricingModel.getValue());
    }

    public void setPricingClassification(PricingClassification aPricingClassification)
    {
        // Replaces the holder's content rather than the holder itself, which keeps any
        // lazy-loading wrapper installed by persistence.
        pricingClassification.setValue(aPricingClassification);
    }

    public void setPricingDataMap(PricingDataMap aPricingDataMap)
    {
        pricingDataMap.setValue(aPricingDataMap);
    }

    public void setPricingModel(PricingModel aPricingModel)
    {
        pricingModel.setValue(aPricingModel);
    }

}
