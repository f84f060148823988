package com.galtaren.finance.riskFactor;

import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The RiskFactorSet is a {@link NamedEntity} that defines a collection of {@link RiskFactor RiskFactors} that are used for a specific purpose.
 */
public class RiskFactorSetC extends NamedEntityC implements RiskFactorSet {
	/**
	 * Contexts live in a Vector inside a ValueHolder so the list can be loaded lazily; it starts
	 * empty, not null.
	 */
	private ValueHolderInterface riskFactorContexts = new ValueHolder(new Vector());
	/**
	 * Starts empty, so the classification is null until set.
	 */
	private ValueHolderInterface riskFactorSetClassification = new ValueHolder();
public RiskFactorSetC() {
    super();
}
/**
 * Adds the specified {@link RiskFactorContext} to this {@link RiskFactorSet}.
 * If this {@link RiskFactorSet} already contains the {@link RiskFactorContext}, nothing is added.
 * @param aRiskFactorContext to be added to this {@link RiskFactorSet}
 * @return True if {@link RiskFactorContext} was added, else false is returned.
 */
public boolean addRiskFactorContext(RiskFactorContext aRiskFactorContext) {
    // A duplicate is a context whose risk factor isSameAs one already held; a null argument throws
    // NullPointerException in contains.
    if (!this.contains(aRiskFactorContext)) {
        // The back pointer is set before the add, and only when the context is really added, so a
        // rejected duplicate keeps its old set.
        aRiskFactorContext.setRiskFactorSet(this);
        ((Vector) this.getRiskFactorContextsHolder().getValue()).addElement(aRiskFactorContext);
        return true;
    } else
        return false;
}
/**
 * Adds the specified {@link ListIterator} of {@link RiskFactorContext RiskFactorContexts} to this {@link RiskFactorSet}.
 * Only missing {@link RiskFactorContext RiskFactorContexts} are added.
 * @param riskFactorContexts to be added to this {@link RiskFactorSet}
 * @return True if all the {@link RiskFactorContext RiskFactorContexts} were added, else false is returned.
 */
public boolean addRiskFactorContexts(ListIterator riskFactorContexts) {
    // Every element is tried even after a failure; false only means at least one was a duplicate.
    // An empty iterator returns true.
    boolean result = true;
    while (riskFactorContexts.hasNext())
        if (!this.addRiskFactorContext((RiskFactorContext) riskFactorContexts.next()))
            result = false;
    return result;
}
/**
 * Test for the if this {@link RiskFactorSet} contains the specified RiskFactorContext. A RiskFactorContext is determined to be a
 * match by testing for RiskFactor equality (RiskFactor.isSameAs(RiskFactor)).
 * @param aRiskFactorContext that is used to search within this RiskFactorSet for a match.
 * @return true if the RiskFactorContext is a contained in this RiskFactorSet, else false.
 */
public boolean contains(RiskFactorContext aRiskFactorContext) {
    // A linear scan, so each add costs time in proportion to the set's size.
    ListIterator contents = this.getRiskFactorContexts();
    while (contents.hasNext())
        if (aRiskFactorContext.matches((RiskFactorContext) contents.next())) {
            return true;
        }
    return false;
}
/**
 * Returns the index of the first occurrence of the specified {@link RiskFactorContext} in the list of {@link RiskFactorContext RiskFactorContexts} maintained by this {@link RiskFactorSet}.
 * A {@link RiskFactorContext} is determined to be a match by {@link RiskFactorContext#matches(RiskFactorContext)}.
 *
 * @param aContext is the {@link RiskFactorContext} to search for.
 * @return the index of the first occurrence of the {@link RiskFactorContext} in this {@link RiskFactorSet}, or -1 if none matches.
 */
private int getContextIndex(RiskFactorContext aContext) {
    // Reads the live Vector, so the returned index is valid only until the list changes.
    Vector contexts = (Vector) this.getRiskFactorContextsHolder().getValue();
    for (int index = 0; index < contexts.size(); index++) {
        RiskFactorContext context = (RiskFactorContext) contexts.elementAt(index);
        // Matching is called on the stored context, the reverse of contains; any context stored
        // without a risk factor throws here.
        if (context.matches(aContext)) {
            return index;
        }
    }
    return -1;
}
/**
 * Returns the {@link RiskFactorContext} that matches the {@link RiskFactor} that is specified. A {@link RiskFactorContext}
 * is determined to be a match by testing for {@link RiskFactor} equality (RiskFactor.equals(RiskFactor)).
 * 
 * @param aRiskFactor is the {@link RiskFactor} being used to locate a {@link RiskFactorContext} in this {@link RiskFactorSet}.
 * @return a {@link RiskFactorContext} matching the specified {@link RiskFactor}, or null if no matching RiskFactorContext is available.
 */
public RiskFactorContext getRiskFactorContext(RiskFactor aRiskFactor) {
    // This lookup uses equals, not isSameAs as contains and remove do, so the two can disagree for
    // a factor that is the same entity but not equal.
    ListIterator contexts = this.getRiskFactorContexts();
    while (contexts.hasNext()) {
        RiskFactorContext aContext = (RiskFactorContext) contexts.next();
        // Throws NullPointerException if a stored context has no risk factor; only the first match
        // is returned.
        if (aContext.getRiskFactor().equals(aRiskFactor))
            return aContext;
    }
    return null;
}
/**
 * Returns the collection of the {@link RiskFactorContext RiskFactorContexts} that this {@link RiskFactorSet} holds.
 * 
 * @return a {@link ListIterator} containing the {@link RiskFactorContext RiskFactorContexts} held by this {@link RiskFactorSet}.
 */
public ListIterator getRiskFactorContexts() {
    // The caller gets an iterator built from the live Vector by the utility, so whether changes
    // show through depends on that utility.
    Vector contextsVector = (Vector) this.getRiskFactorContextsHolder().getValue();
    return IdcUtilC.getListIteratorFromJUVector(contextsVector);
}
/**
 * Returns a set of the {@link RiskFactorContext RiskFactorContexts} that this {@link RiskFactorSet} holds that are 
 * associated with a specific {@link com.galtaren.finance.marketData.MarketDataElement}.
 * @return a {@link ListIterator} containing the {@link RiskFactorContext RiskFactorContexts} held by this {@link RiskFactorSet}.
 */
public ListIterator getRiskFactorContexts(com.galtaren.finance.marketData.MarketDataElement aMarketDataElement) {
    // Filters every context in this set; the result may be empty but is never null.
    return this.getRiskFactorContexts(aMarketDataElement, this.getRiskFactorContexts());
}
/**
 * Returns a set of the {@link RiskFactorContext RiskFactorContexts} that this {@link RiskFactorSet} holds that are 
 * associated with a specific {@link com.galtaren.finance.marketData.MarketDataElement}. This method can operate on a subset of
 * this {@link RiskFactorSet}'s {@link RiskFactorContext RiskFactorContexts}.
 * @return a {@link ListIterator} containing the {@link RiskFactorContext RiskFactorContexts} held by this {@link RiskFactorSet}.
 */
protected ListIterator getRiskFactorContexts(com.galtaren.finance.marketData.MarketDataElement aMarketDataElement, ListIterator contexts) {
    // A new list is built, so later changes to the set do not affect the returned iterator.
    ArrayList riskFactorContexts = new ArrayList();
    while (contexts.hasNext()) {
        RiskFactorContext aContext = (RiskFactorContext) contexts.next();
        // A context whose factor does not override isAssociated never matches, since the base
        // class returns false.
        if (aContext.isAssociated(aMarketDataElement))
            riskFactorContexts.add(aContext);
    }
    return riskFactorContexts.listIterator();
}
/**
 * Returns the ValueHolder for the collection of the {@link RiskFactorContext RiskFactorContexts} that this {@link RiskFactorSet} holds.
 * 
 * @return the ValueHolder holding a {@link Vector} of the {@link RiskFactorContext RiskFactorContexts} held by this {@link RiskFactorSet}.
 */
public ValueHolderInterface getRiskFactorContextsHolder()
{
	return riskFactorContexts;
}
/**
 * Gets the {@link RiskFactorSetClassification} assigned to this {@link RiskFactorSet}. Each {@link RiskFactorSet} should 
 * be classified indicating the type or category of RiskFactorSet it represents.
 * @return {@link RiskFactorSetClassification}
 */
public RiskFactorSetClassification getRiskFactorSetClassification()
{
	return (RiskFactorSetClassification) getRiskFactorSetClassificationHolder().getValue();
}
/**
 * Gets the RiskFactorSetClassification ValueHolderInterface for this RiskFactorSet. Each {@link RiskFactorSet} is classified indicating 
 * the type or category of RiskFactorSet that it represents.
 * @return the RiskFactorSetClassification ValueHolderInterface 
 */
public ValueHolderInterface getRiskFactorSetClassificationHolder()
{
	return riskFactorSetClassification;
}
/**
 * Removes the specified {@link RiskFactorContext} from this {@link RiskFactorSet}. A {@link RiskFactorContext}
 * is determined to be a match by testing for {@link RiskFactor} equality (RiskFactor.isSameAs(RiskFactor)).
 * @param aContext to be removed from this {@link RiskFactorSet}
 * @return True if {@link RiskFactorContext} was removed, else false is returned.
 */
public boolean removeRiskFactorContext(RiskFactorContext aContext) {
    // Matching is by risk factor, so a different context object with the same factor removes the
    // stored one.
    int index = this.getContextIndex(aContext);
    if (index > -1) {
        Vector contexts = (Vector) this.getRiskFactorContextsHolder().getValue();
        // The removed context keeps its back pointer to this set.
        contexts.removeElementAt(index);
        return true;
    } else
        return false;

}
/**
 * Removes the specified {@link ListIterator List} of {@link RiskFactorContext RiskFactorContexts} from this {@link RiskFactorSet}.
 * Only contained {@link RiskFactorContext RiskFactorContexts} are removed. A {@link RiskFactorContext} is determined to be a match by testing 
 * for {@link RiskFactor} equality (RiskFactor.isSameAs(RiskFactor)).
 * @param contexts to be removed from this {@link RiskFactorSet}
 * @return True if all the {@link RiskFactorContext RiskFactorContexts} were removed, else false is returned.
 */
public boolean removeRiskFactorContexts(ListIterator contexts) {

    // Every element is tried; false means at least one was not found. An empty iterator returns
    // true.
    boolean result = true;
    while (contexts.hasNext())
        if (!this.removeRiskFactorContext((RiskFactorContext) contexts.next()))
            result = false;
    return result;
}
/**
 * Sets the ValueHolder for the collection of the {@link RiskFactorContext RiskFactorContexts} that this {@link RiskFactorSet} holds.
 * @param newValue the ValueHolderInterface containing {@link RiskFactorContext RiskFactorContexts} held by this {@link RiskFactorSet}.
 */
public void setRiskFactorContextsHolder(ValueHolderInterface newValue) {
    // Replacing the holder drops the current list; the new holder must hold a Vector or later
    // casts fail.
    this.riskFactorContexts = newValue;
}
/**
 * Allows the classification to be changed.
 *
 *  @param newValue com.galtaren.finance.riskFactor.RiskFactorSetClassification;
 */
public void setRiskFactorSetClassification(RiskFactorSetClassification newValue)
{
	getRiskFactorSetClassificationHolder().setValue(newValue);
}
/**
 * set the ValueHolderInterface for the RiskFactorSet classification.
 *
 *  @param newValue org.eclipse.persistence.indirection.ValueHolderInterface;
 */
public void setRiskFactorSetClassificationHolder(ValueHolderInterface newValue) {
    // Replaces the holder itself, as done by the persistence layer.
    this.riskFactorSetClassification = newValue;
}
}
