package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.priceable.Priceable;

import java.util.List;
import java.util.Vector;

/**
 * A calculator that prices objectives, keeping an ordered objective list and a parent model for
 * fallback.
 */
public interface PricingModel extends Calculator {
/**
 * Return the list of PricingObjectives this model can satisfy.
 */
public abstract List getDependentPricingObjectives();
/**
 * Return the parent PricingModel.
 */
public abstract PricingModel getParent();
/**
 * Return the PricingObjective entries of the receiver.
 */
public abstract Vector getPricingObjectiveEntries();
/**
 * The receiver prices aPriceable as aPricingObjective.
 */
public abstract void price(Priceable aPriceable, PricingObjective aPricingObjective, PricingSession aSession, PriceablePricingResultCache aCache) throws PricingException;
/**
 * Price aPriceable for each PricingObjective in aListOfPricingObjectives.
 */
public abstract void price(Priceable aPriceable, List aListOfPricingObjectives, PricingSession aSession, PriceablePricingResultCache aCache);
/**
 * Set the list of PricingObjectives this model can satisfy.
 */
public abstract void setDependentPricingObjectives(List aList);
/**
 * Set the parent PricingModel.
 */
public abstract void setParent(PricingModel aPricingModel);
/**
 * Set the PricingObjective entries of the receiver.
 */
public abstract void setPricingObjectiveEntries(Vector aVector);
}
