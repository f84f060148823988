package com.galtaren.finance.pricing;

import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * 
 * <p>
 * Implements straight-forward aspects of PricingObjectiveEntry
 * </p>
 */
public class PricingObjectiveEntryC extends EntityC implements PricingObjectiveEntry
{
	/**
	 * Model and objective are kept in value holders for the persistence layer. A freshly built
	 * entry returns null from both getters until the setters are called.
	 */
	private ValueHolderInterface pricingModel = new ValueHolder();
	private ValueHolderInterface pricingObjective = new ValueHolder();
    /**
     * Defaults to 0 when never set.
     */
    private int index;

    /**
     * Constructor creates the PricingObjectiveEntry.
     */
    public PricingObjectiveEntryC()
    {
        super();
    }

    /**
     * Returns the value of index.
     * 
     * @return int
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Returns the value of pricingModel.
     * 
     * @return PricingModel
     */
    public PricingModel getPricingModel()
    {
        return (PricingModel) pricingModel.getValue();
    }

    /**
     * Returns the value of pricingObjective.
     * 
     * @return PricingObjective
     */
    public PricingObjective getPricingObjective()
    {
        return (PricingObjective) pricingObjective.getValue();
    }

    /**
     * Sets the value of index.
     * 
     * @param anIndex
     *            The value to assign index.
     */
    public void setIndex(int anIndex)
    {
        index = anIndex;
    }

    /**
     * Sets the value of pricingModel.
     * 
     * @param aModel
     *            The value to assign pricingModel.
     */
    public void setPricingModel(PricingModel aModel)
    {
        // Changes the holder's value in place, so the holder object the persistence layer knows
        // stays the same.
        pricingModel.setValue(aModel);
    }

    /**
     * Sets the value of pricingObjective.
     * 
     * @param anObjective
     *            The value to assign pricingObjective.
     */
    public void setPricingObjective(PricingObjective anObjective)
    {
        pricingObjective.setValue(anObjective);
    }
}
