package com.galtaren.finance.perturbedMarketData;

import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.quoteSource.QuoteSource;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.util.IdcUtilC;

import java.util.ListIterator;
import java.util.Vector;

/**
 * Most accessors delegate to the original element, so that element must be set before they are
 * called or they throw NullPointerException. The matching setters are no-ops, so these values
 * cannot be overridden here.
 */
public abstract class PerturbedMarketDataElementC extends NamedEntityC implements MarketDataElement, PerturbedMarketDataElement
{
    private 		com.galtaren.finance.methodologyConfiguration.ModifierType 	modifierType;
	private 		com.galtaren.finance.marketData.MarketDataElement 			originalMarketDataElement;
    private 	Vector 		riskFactorContexts;

/**
 * PerturbedMarketDataElementC constructor comment.
 */
public PerturbedMarketDataElementC() {
	super();
}
/**
 * PerturbedMarketDataElementC constructor comment.
 */
public PerturbedMarketDataElementC(MarketDataElement aMDE)
{
    this();
	// Set directly instead of through the setter, so the constructor does not depend on an
	// overridable method.
	originalMarketDataElement = aMDE;
}
/**
 * apply method comment.
 */
public abstract void apply(com.galtaren.finance.scenario.Scenario aScenario);
/**
 * Returns the point in time for which the element is currently effective. 
 * That is, the time for which the element is a snapshot.
 * @return com.galtaren.time.IdcDateTime
 */
public IdcDateTime getEffDateTime() {
	return getOriginalMarketDataElement().getEffDateTime();
}
/**
 * Returns the point in time for which the element is currently effective. 
 * That is, the time for which the element is a snapshot.
 * @return IdcDateTime
 */
public IdcDateTime getEffectiveDateTime() {
	return getOriginalMarketDataElement().getEffectiveDateTime();
}
/**
 * Returns the point in time for which the element is currently effective. 
 * @return IdcDate
 */
public IdcDate getEffectiveDate() {
	return getOriginalMarketDataElement().getEffectiveDate();
}
/**
 * Returns the last time this element was updated by the client.

 * @return IdcDateTime the last update.
 */
public IdcDateTime getLastUpdated() {
	return getOriginalMarketDataElement().getLastUpdated();
}
/**
 * Returns the style of the market data element (eg. currency, region, etc.).
 */
public MarketDataElementClassification getMarketDataElementClassification() 
{
	return getOriginalMarketDataElement().getMarketDataElementClassification();
	
}
/**
 * Returns the style of the market data element.
 * @return com.galtaren.finance.marketData.MarketDataElementClassification
 */
public com.galtaren.finance.marketData.MarketDataElementClassification getClassification() 
{
	return getOriginalMarketDataElement().getClassification();
	
}
/**
 * Get the mask that defines this market data element.
 * @return MarketDataElementMask
 */
public MarketDataElementMask  getMarketDataElementMask() 
{
	return getOriginalMarketDataElement().getMarketDataElementMask();
}

/**
 * Returns the market data set of this market data element.
 * @return MarketDataSet
 */
public MarketDataSet getMarketDataSet()
{
	return getOriginalMarketDataElement().getMarketDataSet();
}
/**
 * Gets the modifierType attribute of this object
 *
 * @return The modifierType value
 */
public com.galtaren.finance.methodologyConfiguration.ModifierType getModifierType() {
    return modifierType;
}
/**
 * Gets the originalMarketDataElement attribute of this object
 *
 * @return The originalMarketDataElement value
 */
public com.galtaren.finance.marketData.MarketDataElement getOriginalMarketDataElement()
{
	return originalMarketDataElement;
}
/**
 * Gets the riskFactorContexts attribute of this object
 *
 * @return The riskFactorContexts value
 */
public ListIterator getRiskFactorContexts() {
    // Built from the stored vector on every call; the caller's traversal cannot disturb the stored
    // order.
    return IdcUtilC.getListIteratorFromJUVector(this.riskFactorContexts);
}
/**
 * Always returns false for a perturbed element.
 * @return boolean
 * @param other com.galtaren.finance.marketData.MarketDataElement
 */
public boolean isEquivalentTo(MarketDataElement other) {
	// A perturbed element is never equivalent to another element, not even itself, so
	// equivalence-based matching always treats it as distinct.
	return false;
}
/**
 * Ignored; the effective time comes from the original element.
 * @param aDateTime IdcDateTime
 */
public void setEffDateTime(com.galtaren.time.IdcDateTime aDateTime) {}
/**
 * Ignored; the effective time comes from the original element.
 * @param aDateTime IdcDateTime
 */
public void setEffectiveDateTime(com.galtaren.time.IdcDateTime aDateTime) {}
/**
 * Ignored; the effective date comes from the original element.
 * @param aDate IdcDate
 */
public void setEffectiveDate(IdcDate aDate) {}
/**
 * Ignored; the last update comes from the original element.
 * @param newValue IdcDateTime the last update.
 */
public void setLastUpdated(IdcDateTime newValue) {}
/**
 * Ignored; the classification comes from the original element.
 */
public void setMarketDataElementClassification(MarketDataElementClassification aMarketDataElementClassification) {}
/**
 * Ignored; the classification comes from the original element.
 * @param aMarketDataElementClassification MarketDataElementClassification
 */
public void setClassification(MarketDataElementClassification aMarketDataElementClassification) {}

/**
 * Ignored like the other classification setters; the classification always comes from the original
 * element.
 */
public void setMarketDataElementClassificationForTOPLink(MarketDataElementClassification aClassification) {}

/**
 * Ignored; the market data set comes from the original element.
 * @param aMarketDataSet MarketDataSet
 */
public void setMarketDataSet(MarketDataSet aMarketDataSet) {}
/**
 * Sets the modifierType attribute of this object
 *
 * @param newValue The new modifierType value
 */
public void setModifierType(com.galtaren.finance.methodologyConfiguration.ModifierType newValue) {
    this.modifierType = newValue;
}
/**
 * Sets the originalMarketDataElement attribute of this object
 *
 * @param newValue The new originalMarketDataElement value
 */
public void setOriginalMarketDataElement(com.galtaren.finance.marketData.MarketDataElement newValue)
{
	this.originalMarketDataElement = newValue;
}
/**
 * Sets the riskFactorContexts attribute of this object
 *
 * @param riskFactorContextsIterator The new riskFactorContexts value
 */
public void setRiskFactorContexts(ListIterator riskFactorContextsIterator) 
{
    // Copies the iterator's remaining elements into a vector, consuming the iterator passed in.
    this.riskFactorContexts = IdcUtilC.getJUVectorFrom(riskFactorContextsIterator);
}

/**
 * Does this element have the specified attributes.
 * @param aMarketDataElement com.galtaren.finance.marketData.MarketDataElement
 * @return boolean
 */
public boolean matches(MarketDataElement aMarketDataElement) {
	// Matching is decided entirely by the original element; throws NullPointerException if none
	// has been set.
	return originalMarketDataElement.matches(aMarketDataElement);
	
}

/**
 * Is the stale flag true?
 * @return boolean
 */
public boolean isStale() {return false;}

/**
 * Ignored; the element never reports itself stale.
 */
public void setStale(boolean newStale) {}


/**
 * No feed system is held here; getter returns null and the setter is ignored.
 */
public ExternalSystem getMarketDataFeedSystem() {return null;}

public void setMarketDataFeedSystem(ExternalSystem sys) {}

/**
 * No feed id is held here; getter returns null and the setter is ignored.
 */
public String getMarketDataFeedId() {return null;}

public void setMarketDataFeedId(String feed) {}

public ExternalSystemId getMarketDataFeedSystemId() { return null; }

/**
 * No quote source is held here, so this always returns null.
 */
public QuoteSource getQuoteSource() {return null;}
/**
 * Is the realtime flag true?
 * @return boolean
 */
public boolean isRealtime() {
	return false;
}
/**
 * Ignored; the element is never realtime.
 * @param newRealtime boolean
 */
public void setRealtime(boolean newRealtime) {}
}
