package com.galtaren.finance.pricing;

import com.galtaren.persistence.Entity;

/**
 * 
 * <p>
 * Specifies a pairing between a PricingModel and PricingObjective the PricingModel claims it can
 * compute
 * </p>
 */
public interface PricingObjectiveEntry extends Entity
{

    /**
     * Returns the value of index.
     * 
     * @return int
     */
    public int getIndex();

    /**
     * Returns the value of pricingModel.
     * 
     * @return PricingModel
     */
    public PricingModel getPricingModel();

    /**
     * Returns the value of pricingObjective.
     * 
     * @return PricingObjective
     */
    public PricingObjective getPricingObjective();

    /**
     * Sets the value of index.
     * 
     * @param index
     *            The value to assign index.
     */
    public void setIndex(int index);

    /**
     * Sets the value of pricingModel.
     * 
     * @param pricingModel
     *            The value to assign pricingModel.
     */
    public void setPricingModel(PricingModel pricingModel);

    /**
     * Sets the value of pricingObjective.
     * 
     * @param pricingObjective
     *            The value to assign pricingObjective.
     */
    public void setPricingObjective(PricingObjective pricingObjective);
}
