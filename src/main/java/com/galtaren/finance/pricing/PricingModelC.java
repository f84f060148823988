package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.priceable.Priceable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Keeps two views of the same objectives, a list and index-ordered entries; each setter rebuilds
 * the other view.
 */
public class PricingModelC extends CalculatorC implements PricingModel {

    /** The parent pricing model. */
	private ValueHolderInterface parentPricingModel;	// PricingModel;
				
	/** The PricingObjective entries. */
	protected Vector pricingObjectiveEntries;

	/** The PricingObjectives this model can price. */
    protected List dependentPricingObjectives = new ArrayList();		// PricingObjective;
  
public PricingModelC() {
	super();
	
	//Initialize
	pricingObjectiveEntries = new Vector();	
	parentPricingModel = new ValueHolder();
}
/**
 * Return the list of PricingObjectives this model can satisfy.
 *
 */
public List getDependentPricingObjectives() {
	return dependentPricingObjectives;
}
/**
 * Currently always returns 0.
 *
 */
protected int getNumberOfDependentPricingObjectives() {
	
	int numberOfDependentPricingObjectives = 0;
	
	return numberOfDependentPricingObjectives;
}
/**
 * Return the parent PricingModel.
 *
 */
public PricingModel getParent() {
	return (PricingModel)parentPricingModel.getValue();
}
public Vector getPricingObjectiveEntries() {
	return pricingObjectiveEntries;
}
/**
 * The receiver prices aPriceable as aPricingObjective.
 *
 */
public void price(Priceable aPriceable, PricingObjective aPricingObjective, PricingSession aSession, PriceablePricingResultCache aCache) throws PricingException {

		try{
			// Attempt to price the PricingObjective with the local model.
			aPricingObjective.compute(aPriceable, aSession, aCache, this);

		} catch (PricingException e) {
			// Couldn't compute.  Attempt to price the PricingObjective with the parent model.			
			if (getParent() != null) {
				try{
					// Attempt to price the PricingObjective with the parent model. 
					aPricingObjective.compute(aPriceable, aSession, aCache, getParent());
					return;
					
				} catch (PricingException ee) {
					// A failure in the parent surfaces instead of the local failure.
					throw ee;
				}
			}
			
			// With no parent, the original local failure is rethrown.
			throw e;
		}		
}
/**
 * Price aPriceable for each PricingObjective in aListOfPricingObjectives.
 *
 */
public void price(Priceable aPriceable, List aListOfPricingObjectives, PricingSession aSession, PriceablePricingResultCache aCache) {
		
	PricingObjective pricingObjective = null;
	
	// The first failing objective stops the loop and its exception reaches the caller; later
	// objectives in the list are not priced.
	try {
		for (int i = 0; i < aListOfPricingObjectives.size(); i++) {
			pricingObjective = (PricingObjective)aListOfPricingObjectives.get(i);
			price(aPriceable, pricingObjective, aSession, aCache);
		}

	} catch (PricingException e1) {
			throw e1;
	}
}
/**
 * Set the PricingObjectives and rebuild the PricingObjective entries from them.
 *
 */
public void setDependentPricingObjectives(List aList) {
	dependentPricingObjectives = aList;
	
	// Existing entries are discarded; each new entry's index is the objective's position in the
	// list.
	pricingObjectiveEntries.removeAllElements();
	
	List tempObjectives = dependentPricingObjectives;
	for (int i = 0; i < tempObjectives.size(); i++) {
		PricingObjective obj = (PricingObjective)tempObjectives.get(i);
		PricingObjectiveEntry entry = PricingModelFactory.newPricingObjectiveEntry();
		entry.setPricingModel(this);
		entry.setPricingObjective(obj);
		entry.setIndex(i);
		pricingObjectiveEntries.addElement(entry);
	}
}
public void setParent(PricingModel aModel) {
	parentPricingModel.setValue(aModel);
}
/**
 * Set the PricingObjective entries and derive the PricingObjectives ordered by entry index.
 *
 */
public void setPricingObjectiveEntries(Vector aVector) {
	pricingObjectiveEntries = aVector;
	
	// A sorted map keyed by entry index gives the objective order regardless of vector order;
	// entries sharing an index keep only the last objective.
	java.util.TreeMap mapOfType = new TreeMap();	
	
    for (int i = 0; i < aVector.size(); i++) {
        PricingObjectiveEntry entry = (PricingObjectiveEntry) aVector.elementAt(i);
		Integer type = new Integer(entry.getIndex());
		PricingObjective objective = entry.getPricingObjective();
		mapOfType.put(type, objective);     
	}
	
	// For entries with indexes 2, 0 and 1, the objectives come out in order 0, 1, 2.
	List objectives = new java.util.ArrayList(mapOfType.values());
	dependentPricingObjectives = objectives;
}
}
