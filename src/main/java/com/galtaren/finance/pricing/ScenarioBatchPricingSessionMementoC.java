/*
 * Records a scenario batch pricing session for persistence. On top of the superclass state, it
 * keeps the scenario batch in an EclipseLink ValueHolder and stores the market data session as a
 * perturbed market data session memento. That is why the saved session must be a
 * PerturbedMarketDataSession.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.perturbedMarketData.PerturbedMarketDataFactory;
import com.galtaren.finance.perturbedMarketData.PerturbedMarketDataSession;
import com.galtaren.finance.perturbedMarketData.PerturbedMarketDataSessionMemento;
import com.galtaren.finance.scenario.ScenarioBatch;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ScenarioBatchPricingSessionMementoC extends AggregatingPricingSessionMementoC
    implements ScenarioBatchPricingSessionMemento {
    /**
     * Access goes through the indirection holder's getValue and setValue, which allows EclipseLink
     * to load the batch lazily.
     */
    private ValueHolderInterface scenarioBatch = new ValueHolder();

public ScenarioBatchPricingSessionMementoC() {
    super();
}

public ScenarioBatchPricingSessionMementoC(ScenarioBatchPricingSession aPricingSession) {
    super(aPricingSession);
    this.scenarioBatch.setValue(aPricingSession.getScenarioBatch());
    // Runs after super, so this perturbed memento replaces any market data memento the superclass
    // constructor recorded.
    this.setMarketDataSessionMemento(PerturbedMarketDataFactory.newPerturbedMarketDataSessionMemento((PerturbedMarketDataSession) aPricingSession.getMarketDataSession()));
}

public com.galtaren.finance.marketData.MarketDataSession getMarketDataSession() {
    // Builds a new perturbed session from the stored memento on every call instead of returning a
    // held instance.
    return PerturbedMarketDataFactory.newPerturbedMarketDataSession((PerturbedMarketDataSessionMemento) marketDataSessionMemento);
}

public ScenarioBatch getScenarioBatch() {
    return (ScenarioBatch) scenarioBatch.getValue();
}

public void setMarketDataSession(com.galtaren.finance.marketData.MarketDataSession newValue) {
    this.setMarketDataSessionMemento(PerturbedMarketDataFactory.newPerturbedMarketDataSessionMemento((PerturbedMarketDataSession) newValue));
}

public void setScenarioBatch(ScenarioBatch newValue) {
    scenarioBatch.setValue(newValue);
}
}
