package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

import java.util.Objects;

/**
 * 
 * <p>
 * Encapsulates the result of the pricing of a Priceable by a PricingModel.
 * </p>
 */
public class PricingResultC extends EntityC implements PricingResult
{
	/**
	 * The priceable is held directly. The objective, parent and result set each sit in a value
	 * holder.
	 */
	protected Priceable priceable;
	protected ValueHolderInterface objective;
	protected ValueHolderInterface parentPricingResult = new ValueHolder();
	protected ValueHolderInterface pricingResultSet = new ValueHolder();

    /**
     * Constructor creates the PricingResult.
     */
    public PricingResultC()
    {
        super();
        this.objective = new ValueHolder();
    }

    /**
     * Spawns a pricing result to be used as a child when creating a new pricing result.
     * 
     * @return a new pricing result
     */
    public PricingResult copy()
    {
        // The returned result starts empty. No priceable, objective, parent or result set is taken
        // from this one, so the caller must set what the child needs.
        PricingResult msr = PricingFactory.newPricingResult();

        return msr;
    }

    /**
     * Returns the value of objective.
     * 
     * @return PricingObjective
     */
    public PricingObjective getObjective()
    {
        return (PricingObjective) objective.getValue();
    }

    /**
     * Returns the immediate parent PricingResult.
     * 
     * @return the parent PricingResult or null
     */
    public PricingResult getParentPricingResult()
    {
        return (PricingResult) parentPricingResult.getValue();
    }
    
    /**
     * The holder accessors get or replace the holder itself. The typed getters and setters read
     * and write the value inside the current holder.
     */
    public ValueHolderInterface getParentPricingResultHolder()
    {
        return parentPricingResult;
    }
    

    /**
     * Returns the Priceable that this PricingResult prices.
     * 
     * @return Priceable
     */
    public Priceable getPriceable()
    {
        return priceable;
    }

    /**
     * Returns the collection of PricingResults.
     * 
     * @return PricingResultSet
     */
    public PricingResultSet getPricingResultSet()
    {
        return (PricingResultSet) pricingResultSet.getValue();
    }

    public ValueHolderInterface getPricingResultSetHolder()
    {
        return pricingResultSet;
    }
    
    /**
     * Called upon retrieval from persistent store to give the object a chance to re-initialize any
     * transient members.
     */
    public void initialize()
    {
    }

    /**
     * Returns true if this PricingResult "matches" the pattern.
     * 
     * @param pattern
     * @return boolean
     */
    public boolean matches(PricingResult pattern)
    {
        if (pattern == null)
        {
            // A null pattern never matches.
            return false;
        }

        //
        // Make sure the classes match
        //
        if (!pattern.getClass().isInstance(this))
        {
            // This result must be an instance of the pattern's class. A pattern of a superclass
            // therefore matches subclass results, but not the reverse.
            return false;
        }
        //
        // Make sure the objectives match, compared by short name.
        //
        if ((pattern.getObjective() != null) && !Objects.equals(pattern.getObjective().getShortName(), getObjective().getShortName()))
        {
            // A pattern without an objective matches any objective. Otherwise this result's
            // objective must be set, since its short name is read.
            return false;
        }
        //
        // Make sure the priceables match.
        //
        if ((pattern.getPriceable() != null) & (pattern.getPriceable() != getPriceable()))
        {
            // A pattern without a priceable matches any priceable. Otherwise the priceable must be
            // the very same object, not merely an equal one.
            return false;
        }
        //
        // If we get here, then we have a match.
        //
        return true;
    }

    /**
     * Sets the value of objective.
     * 
     * @param o
     *            The value to assign objective.
     */
    public void setObjective(PricingObjective o)
    {
        this.objective.setValue(o);
    }

    /**
     * Sets the immediate parent PricingResult.
     * 
     * @param r
     */
    public void setParentPricingResult(PricingResult r)
    {
        this.parentPricingResult.setValue(r);
    }
    
    public void setParentPricingResultHolder(ValueHolderInterface v)
    {
        this.parentPricingResult = v;
    }

    /**
     * Sets the Priceable that this PricingResult prices.
     * 
     * @param p
     */
    public void setPriceable(Priceable p)
    {
        this.priceable = p;
    }

    /**
     * Sets the collection of PricingResults.
     * 
     * @param r
     */
    public void setPricingResultSet(PricingResultSet r)
    {
        this.pricingResultSet.setValue(r);
    }

    /**
     * Sets the holder of the collection of PricingResults.
     * 
     * @param v
     */
    public void setPricingResultSetHolder(ValueHolderInterface v)
    {
        this.pricingResultSet = v;
    }

    public String toString()
    {
    	String priceableStr;
    	
    	if(this.priceable == null)
    		priceableStr = "null";
    	else
    	{
    		priceableStr = this.priceable.getClass().toString();
    		// Keeps only the simple class name. For example, "class a.b.Swap" becomes "Swap".
    		priceableStr = priceableStr.substring( priceableStr.lastIndexOf('.') + 1);
    	}
    	
        // The objective must be set here, since its short name is printed.
        return "Priceable: " + priceableStr + "; Objective: " + this.getObjective().getShortName() + ' ';
    }
}
