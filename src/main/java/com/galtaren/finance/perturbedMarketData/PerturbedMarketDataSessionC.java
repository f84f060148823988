package com.galtaren.finance.perturbedMarketData;

import com.galtaren.finance.marketData.IllegalAncestorLevelException;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.marketData.MarketDataSessionC;
import com.galtaren.finance.riskFactor.RiskFactorSet;
import com.galtaren.finance.scenario.Scenario;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfaceMarketDataElementMask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * A perturbed market data session applies a scenario to market data provided from its base class sessions.
 *
 *
 */
public class PerturbedMarketDataSessionC extends MarketDataSessionC implements PerturbedMarketDataSession
{
	/**
	 * Supplies the risk factor contexts per element; setting it empties the perturbation cache.
	 */
	private 	RiskFactorSet	riskFactorSet;
	/**
	 * Null means the base scenario, in which unperturbed data is served.
	 */
	private transient Scenario scenario;
	/**
	 * Maps a mask to the list of perturbed elements built for it; only masks that produced
	 * perturbed data get an entry.
	 */
	protected transient HashMap perturbedMarketDataCache = new HashMap();

/**
 * PerturbedMarketDataSessionC constructor comment.
 */
public PerturbedMarketDataSessionC() {
	super();
}
/**
 * Applies the scenario to all cached perturbed elements; a null scenario clears the cache.
 */
public void apply(Scenario aScenario) 
{
	// The scenario is stored before the cache is handled, so elements built later also use it.
	scenario = aScenario;
    
    if (aScenario == null) {
       	// Returning to base discards every perturbed element; they are rebuilt on the next
       	// perturbed request.
       	getPerturbedMarketDataCache().clear();
    } else {
        java.util.Iterator cachedPerturbedData = getPerturbedMarketDataCache().values().iterator();
    	while (cachedPerturbedData.hasNext()) {
            // Cached elements are re-applied in place rather than rebuilt, so cached lists stay
            // valid across scenarios.
            java.util.ListIterator marketData = ((ArrayList) cachedPerturbedData.next()).listIterator();
			while (marketData.hasNext()) {
                ((PerturbedMarketDataElement) marketData.next()).apply(aScenario);
    	    }
        } 
    }	
}
/**
 * Subclasses must provide an implementation of this method to clear data members marked as transient.
 */
protected void clearTransients() 
{	
    super.clearTransients();
	// The cache holds elements derived from the risk factor set, so it must be emptied whenever
	// transients are reset.
	perturbedMarketDataCache.clear();
}
/**
 * Clone method comment.
 */
public Object clone() {
	PerturbedMarketDataSessionC clone = (PerturbedMarketDataSessionC) super.clone();

	if (clone != null) {
		// A clone starts in the base scenario with its own empty cache, sharing no perturbed
		// elements with the source.
		clone.scenario = null;
		clone.perturbedMarketDataCache = new HashMap();
	}
	return clone;
}
/**
 * equals method comment.
 */
public boolean equals(Object obj) 
{
 	if (this == obj) return true;
	if (!super.equals (obj)) return false;

	// The cast relies on super.equals having already rejected objects of other types.
	PerturbedMarketDataSession aMarketDataSession = (PerturbedMarketDataSession) obj;
	if (riskFactorSet == null) {
		if (aMarketDataSession.getRiskFactorSet() != null) 	return false;
	} else {
		if (!riskFactorSet.equals(aMarketDataSession.getRiskFactorSet())) return false;
	}
	return true;
}
/**
 * Returns a list of risk factor contexts associated with the supplied market data element.
 * @param aMarketDataElement com.galtaren.finance.marketData.MarketDataElement
 * @return ListIterator
 */
protected ListIterator getAssociatedRiskFactorContexts(
	MarketDataElement aMarketDataElement) 
{
	return getRiskFactorSet().getRiskFactorContexts(aMarketDataElement);
}
/**
 * Provides a MarketDataElements Iterator; an error is logged and passed on.
 * @return java.util.ListIterator
 */
public ListIterator getMarketDataElements() throws IllegalAncestorLevelException 
{
    // Exceptions from the base class are logged and passed on to the caller.
    java.util.ListIterator it = null;
 	
	try
	{
		it = super.getMarketDataElements();
	}

	catch (Exception e)
	{
		log.error("PerturbedMarketDataSessionC: error in getMarketDataElements", e);
		throw e;
	}

	return it;
}
/**
 * Provides a MarketDataElements Iterator.
 *
 * @param aMarketDataElementMask The data element to filter on.
 * @return ListIterator An iterator over elements of the type given by aMarketDataElementMask.
 */
public ListIterator getMarketDataElements(MarketDataElementMask aMarketDataElementMask)
		throws IllegalAncestorLevelException 
{
      	java.util.ListIterator it = null;
      	
      	try 
      	{
      		// The base scenario and unsupported masks bypass perturbation and the cache
      		// completely.
      		if (isBaseScenario() || !supportsPerturbation(aMarketDataElementMask)) {
      				return super.getMarketDataElements(aMarketDataElementMask);
      		} 
      		else 
      		{
				// A cached list holds only the perturbed elements, so on a cache hit the elements
				// that have no risk factor contexts are still taken from the base session.
				ArrayList cachedData = (ArrayList) getPerturbedMarketDataCache().get(aMarketDataElementMask);

			    java.util.ListIterator normalMarketData = super.getMarketDataElements (aMarketDataElementMask);
                ArrayList perturbedData = cachedData != null ? cachedData : new ArrayList();
                ArrayList unperturbedData = new ArrayList();
                while (normalMarketData.hasNext()) {
                    MarketDataElement mde = (MarketDataElement) normalMarketData.next();
                    java.util.ListIterator associatedRiskFactorContexts = getAssociatedRiskFactorContexts (mde);
                    // Elements without contexts pass through unchanged; the rest are wrapped and
                    // have the scenario applied.
                    if (!associatedRiskFactorContexts.hasNext()) {
                        unperturbedData.add (mde);
                    } else if (cachedData == null) {
                        perturbedData.add (getPerturbedMarketDataElement(mde, associatedRiskFactorContexts));
                    }
                }           
                // If there is any perturbed data, cache it so later calls for the same mask
			    // return the cached perturbed elements.
			    if (cachedData == null && !perturbedData.isEmpty()) {
					getPerturbedMarketDataCache().put(aMarketDataElementMask, perturbedData);
				}
                // The returned list puts unperturbed elements first, then perturbed ones, so order
                // differs from the base session.
                unperturbedData.addAll (perturbedData);
                it = unperturbedData.listIterator();
      		}
        }
      	catch(Exception e) 
      	{
      		log.error("PerturbedMarketDataSessionC: error in getMarketDataElements", e);
      		throw e;
       	}
       	
      	return it;
}
/**
 * getPerturbedMarketDataCache method comment.
 */
protected HashMap getPerturbedMarketDataCache() {
	return perturbedMarketDataCache;
}
/**
 * Returns the perturbed version of the market data element.
 * @param aMarketDataElement MarketDataElement
 * @param associatedRiskFactorContexts ListIterator
 * @return PerturbedMarketDataElement
 */
protected PerturbedMarketDataElement getPerturbedMarketDataElement(
        MarketDataElement aMarketDataElement,
        ListIterator associatedRiskFactorContexts)
{
    // Throws for anything other than a zero curve; the caller logs it and passes it on.
    PerturbedMarketDataElement aPerturbedMDE = PerturbedMarketDataFactory.newPerturbedMarketDataElement(aMarketDataElement);
    aPerturbedMDE.setRiskFactorContexts (associatedRiskFactorContexts);
    // Requires a non-null scenario; callers reach this only outside the base scenario.
    aPerturbedMDE.apply (getScenario());
    aPerturbedMDE.setModifierType(getScenario().getModifierType());
    return aPerturbedMDE;
}
/**
 * Used for persistence
 * @return riskFactorSet
 */
public RiskFactorSet getRiskFactorSet() {
	return riskFactorSet;
}
/**
 * @return The associated scenario.
 */
public Scenario getScenario() { return scenario; }
/**
 * hashCode method comment.
 */
public int hashCode() {
	// 0x80000000 marks an uncomputed hash; the final mask keeps any computed value non-negative,
	// so it never equals the marker.
	if (myHash != 0x80000000)	return myHash;

	// Called for its side effect of setting myHash from the base class fields.
	super.hashCode();

	int result = myHash;

	// Example: base hash 7 with set hash 2 gives 7 * 1000003 + 2 = 7000023.
	if (riskFactorSet != null) result = result*1000003 + riskFactorSet.hashCode();

	myHash = result & 0x7FFFFFFF;
	return myHash;
}
/**
 * Is the current set of market data the base case?
 * @return boolean
 */
protected boolean isBaseScenario () {
	return scenario == null; 
	
 }
/**
 * Used for persistence
 * @param newValue RiskFactorSet
 */
public void setRiskFactorSet(RiskFactorSet newValue) {
	this.riskFactorSet = newValue;
   	// Cached perturbed elements were built from the old set, so they are dropped.
   	clearTransients();
}
/**
 * Is this market data element one for which we can provide perturbed data?
 * @param aMask MarketDataElementMask
 * @return boolean
 * returns false for implied volatility surface masks, true otherwise
 */
protected boolean supportsPerturbation(MarketDataElementMask aMask)
{
    // Implied volatility surface masks and their subclasses are always served unperturbed.
    return !ImpliedVolatilitySurfaceMarketDataElementMask.class.isAssignableFrom(aMask.getClass()); 
}
}
