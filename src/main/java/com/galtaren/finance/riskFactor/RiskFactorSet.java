package com.galtaren.finance.riskFactor;

import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.persistence.NamedEntity;

import java.util.ListIterator;

/**
  * The RiskFactorSet is a {@link NamedEntity} that defines a collection of {@link RiskFactor RiskFactors} that are used for a specific purpose. 
  */
public interface RiskFactorSet extends NamedEntity {
/**
 * Flag to be used to name the ValueHolder for this {@link RiskFactorSet}'s {@link RiskFactorSetClassification}.
 */
static final String RiskFactorSetClassification = "riskFactorClassification";
/**
 * Adds the specified {@link RiskFactorContext} to this {@link RiskFactorSet}.
 * If this {@link RiskFactorSet} already contains the {@link RiskFactorContext}, nothing is added.
 * @param aRiskFactorContext to be added to this {@link RiskFactorSet}
 * @return True if {@link RiskFactorContext} was added, else false is returned.
 */
public boolean addRiskFactorContext(RiskFactorContext aRiskFactorContext);
/**
 * Adds the specified {@link ListIterator} of {@link RiskFactorContext RiskFactorContexts} to this {@link RiskFactorSet}.
 * Only missing {@link RiskFactorContext RiskFactorContexts} are added.
 * @param riskFactorContexts to be added to this {@link RiskFactorSet}
 * @return True if all the {@link RiskFactorContext RiskFactorContexts} were added, else false is returned.
 */
public boolean addRiskFactorContexts(ListIterator riskFactorContexts);
/**
 * Test for the if this {@link RiskFactorSet} contains the specified RiskFactorContext. A RiskFactorContext is determined to be a 
 * match by testing for RiskFactor equality (RiskFactor.isSameAs(RiskFactor)).
 * @param aRiskFactorContext that is used to search within this RiskFactorSet for a match.
 * @return true if the RiskFactorContext is a contained in this RiskFactorSet, else false.
 */
public boolean contains(RiskFactorContext aRiskFactorContext);
/** 
 * Returns the {@link RiskFactorContext} that matches the {@link RiskFactor} that is specified. A {@link RiskFactorContext}
 * is determined to be a match by testing for {@link RiskFactor} equality (RiskFactor.equals(RiskFactor)).
 * 
 * @param aRiskFactor is the {@link RiskFactor} being used to locate a {@link RiskFactorContext} in this {@link RiskFactorSet}.
 * @return a {@link RiskFactorContext} matching the specified {@link RiskFactor}, or null if no matching RiskFactorContext is available.
 */
public RiskFactorContext getRiskFactorContext(RiskFactor aRiskFactor);
/**
 * Returns the collection of the {@link RiskFactorContext RiskFactorContexts} that this {@link RiskFactorSet} holds.
 * 
 * @return a {@link ListIterator} containing the {@link RiskFactorContext RiskFactorContexts} held by this {@link RiskFactorSet}.
 */
public ListIterator getRiskFactorContexts();
/**
 * Returns a set of the {@link RiskFactorContext RiskFactorContexts} that this {@link RiskFactorSet} holds that are 
 * associated with a specific {@link com.galtaren.finance.marketData.MarketDataElement}.
 * @return a {@link ListIterator} containing the {@link RiskFactorContext RiskFactorContexts} held by this {@link RiskFactorSet}.
 */
public ListIterator getRiskFactorContexts(com.galtaren.finance.marketData.MarketDataElement aMarketDataElement);
/**
 * Gets the {@link RiskFactorSetClassification} assigned to this {@link RiskFactorSet}. Each {@link RiskFactorSet} should 
 * be classified indicating the type or category of RiskFactorSet it represents.
 * @return {@link RiskFactorSetClassification}
 */
public RiskFactorSetClassification getRiskFactorSetClassification();
/**
 * Removes the specified {@link RiskFactorContext} from this {@link RiskFactorSet}. A {@link RiskFactorContext}
 * is determined to be a match by testing for {@link RiskFactor} equality (RiskFactor.isSameAs(RiskFactor)).
 * @param aContext to be removed from this {@link RiskFactorSet}
 * @return True if {@link RiskFactorContext} was removed, else false is returned.
 */
public boolean removeRiskFactorContext(RiskFactorContext aContext);
/**
 * Removes the specified {@link ListIterator List} of {@link RiskFactorContext RiskFactorContexts} from this {@link RiskFactorSet}.
 * Only contained {@link RiskFactorContext RiskFactorContexts} are removed. A {@link RiskFactorContext} is determined to be a match by testing
 * for {@link RiskFactor} equality (RiskFactor.isSameAs(RiskFactor)).
 * @param contexts to be removed from this {@link RiskFactorSet}
 * @return True if all the {@link RiskFactorContext RiskFactorContexts} were removed, else false is returned.
 */
public boolean removeRiskFactorContexts(ListIterator contexts);
/** Allows the {@link RiskFactorSet} classification to be changed.
 *
 *  @param newValue com.galtaren.finance.riskFactorSetClassification;
 */
public void setRiskFactorSetClassification(RiskFactorSetClassification newValue);
}
