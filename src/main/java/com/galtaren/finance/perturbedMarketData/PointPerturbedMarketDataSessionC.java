package com.galtaren.finance.perturbedMarketData;

import com.galtaren.finance.marketData.MarketDataElement;

import java.util.ListIterator;

/**
 *  Implementation of PerturbedMarketDataSession that will take a particular
 *  marketDataElement and associated riskFactorContexts and return a
 *  point perturbed market data element.
 *
 *  @see com.galtaren.finance.perturbedMarketData.PerturbedMarketDataSessionC
 *  @see com.galtaren.finance.perturbedMarketData.PerturbedMarketDataElement
 */
public class PointPerturbedMarketDataSessionC extends PerturbedMarketDataSessionC {
    //
    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------
    //
    /**
     *  Default constructor.
     */
    public PointPerturbedMarketDataSessionC() {
        super();
    }
    //
    //-----------------------------------------------------------------------
    // Protected behaviors
    //-----------------------------------------------------------------------
    //
    /**
     *  Create and return a new point perturbed market data element.
     */
    protected PerturbedMarketDataElement getPerturbedMarketDataElement(MarketDataElement aMarketDataElement, ListIterator associatedRiskFactorContexts) {
        // The order here matters. The risk factor contexts must be set before apply, because apply
        // reads them. The modifier type is only set after apply, which does not depend on it but
        // is needed later when discount factors are computed.
        PerturbedMarketDataElement aPerturbedMDE = PerturbedMarketDataFactory.newPointPerturbedMarketDataElement(aMarketDataElement);
        aPerturbedMDE.setRiskFactorContexts(associatedRiskFactorContexts);
        aPerturbedMDE.apply(getScenario());
        aPerturbedMDE.setModifierType(getScenario().getModifierType());
        return aPerturbedMDE;
    }
}
