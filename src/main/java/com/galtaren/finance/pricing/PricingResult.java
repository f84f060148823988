package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;
import com.galtaren.persistence.Entity;

/**
 * 
 * <p>
 * Encapsulates the result of the pricing of a Priceable by a PricingModel. The PricingResult is
 * uniquely determined by the pricing of a parent Priceable. The PricingResultSet provides a
 * collection of PricingResults. Such a collection of PricingResults is typically uniquely
 * determined by a given parent PricingResult.
 * </p>
 * 
 */
public interface PricingResult extends Entity
{

    /**
     * Spawns a pricing result to be used as a child when creating a new pricing result.
     * 
     * @return a new pricing result
     */
    public PricingResult copy();

    /**
     * Returns the value of objective.
     * 
     * @return PricingObjective
     */
    public PricingObjective getObjective();

    /**
     * Returns the immediate parent PricingResult.
     * 
     * @return the parent PricingResult or null
     */
    public PricingResult getParentPricingResult();

    /**
     * Returns the Priceable that this PricingResult prices.
     * 
     * @return Priceable
     */
    public Priceable getPriceable();

    /**
     * Returns the collection of PricingResults.
     * 
     * @return PricingResultSet
     */
    public PricingResultSet getPricingResultSet();

    /**
     * Called upon retrieval from persistent store to give the object a chance to re-initialize any
     * transient members.
     */
    public void initialize();

    /**
     * Returns true if this PricingResult "matches" the pattern.
     * 
     * @param pattern
     * @return boolean
     */
    public boolean matches(PricingResult pattern);

    /**
     * Sets the value of objective.
     * 
     * @param objective
     *            The value to assign objective.
     */
    public void setObjective(PricingObjective objective);

    /**
     * Sets the immediate parent PricingResult.
     * 
     * @param parentPricingResult
     */
    public void setParentPricingResult(PricingResult parentPricingResult);

    /**
     * Sets the Priceable that this PricingResult prices.
     * 
     * @param aPriceable
     *            The aPriceable to set
     */
    public void setPriceable(Priceable aPriceable);

    /**
     * Sets the collection of PricingResults.
     * 
     * @param pricingResultSet
     */
    public void setPricingResultSet(PricingResultSet pricingResultSet);
}
