package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;
import com.galtaren.persistence.Entity;

import java.util.Collection;
import java.util.ListIterator;

/**
 * 
 * <p>
 * Specifies a collection of pricing results. First, information is parameterized: the combination of
 * parent pricing results and underlying model from a pricing session.
 * </p>
 */
public interface PricingResultSet extends Entity
{

    /**
     * Add a single PricingResult to the PricingResultSet.
     * 
     * @param pricingResult
     */
    public boolean add(PricingResult pricingResult);

    /**
     * Add a collection of PricingResults to the PricingResultSet.
     * 
     * @param pricingResults
     */
    public boolean addAll(Collection pricingResults);

    /**
     * Remove all the PricingResults.
     * 
     */
    public void clear();

    /**
     * Finds a pricing result that corresponds to the specified Priceable for the specified objective.
     * 
     * @param aPriceable
     * @param aObjective
     * @return PricingResult
     */
    public PricingResult getMatchingResult(Priceable aPriceable, PricingObjective aObjective);

    /**
     * Returns the immediate parent PricingResultSet.
     * 
     * @return the parent PricingResultSet or null
     */
    public PricingResultSet getParentPricingResultSet();

    /**
     * Gets the PricingResult at the specified position in this PricingResultSet.
     * 
     * @param index
     *            index of element to return.
     * @return the element at the specified position in this list.
     */
    public PricingResult getPricingResult(int index);

    /**
     * Gets the list iterator of PricingResults.
     * 
     * @return list iterator
     */
    public ListIterator getPricingResults();

    /**
     * Returns the value of pricingSession.
     * 
     * @return PricingSession
     */
    public PricingSession getPricingSession();

    /**
     * Returns the number of PricingResults in this set.
     * 
     * @return int
     */
    public int getSize();

    /**
     * Remove a single PricingResult from the set.
     * 
     * @param pricingResult
     */
    public boolean remove(PricingResult pricingResult);

    /**
     * Sets the immediate parent PricingResultSet
     * 
     * @param parentResultSet
     */
    public void setParentPricingResultSet(PricingResultSet parentResultSet);

    /**
     * Sets the value of pricingSession.
     * 
     * @param pricingSession
     *            The value to assign pricingSession.
     */
    public void setPricingSession(PricingSession pricingSession);
}
