/*
 * Prices a list of priceables once as a base case and then once per scenario of a scenario batch,
 * adding each converted amount into an aggregated result chosen by bucket number. The
 * three-argument price sets up the result set, then runs priceRiskMtm and priceScenarios. Each
 * pass prices every priceable through its model into a new cache, reduces the result to one number
 * with extractConvertedAmount and adds it to the bucket at the same list index. Before each pass,
 * the market data session is cast to PerturbedMarketDataSession and has a scenario, or null,
 * applied.
 */
package com.galtaren.finance.pricing;

import com.galtaren.exception.IdcUnimplementedException;
import com.galtaren.finance.aggregationRule.AggregationBucketIdentifier;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.InstrumentFactory;
import com.galtaren.finance.instrument.InstrumentFlowCollection;
import com.galtaren.finance.perturbedMarketData.PerturbedMarketDataSession;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.scenario.Scenario;
import com.galtaren.finance.scenario.ScenarioBatch;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ScenarioBatchPricingSessionC extends AggregatingPricingSessionC
    implements ScenarioBatchPricingSession {
    /**
     * Supplies the scenarios walked by priceScenarios and the scenario count used by
     * getNewPricingResult; it is null after the no-argument constructor until setScenarioBatch is
     * called, and both of those uses then throw NullPointerException.
     */
    private ScenarioBatch scenarioBatch;

public ScenarioBatchPricingSessionC() {
    super();
}

/**
 * Takes the scenario batch from the memento after the superclass has restored its own state.
 */
public ScenarioBatchPricingSessionC(ScenarioBatchPricingSessionMemento aMemento) {
    super(aMemento);
    scenarioBatch = aMemento.getScenarioBatch();
}

/**
 * Adds to, rather than replaces, the bucket's risk MTM value, so priceables that share a bucket
 * sum together; the bucket's result must be a ScenarioBatchPricingResult or the cast fails.
 */
protected void addRiskMtmResult(
    double amount,
    AggregationBucketIdentifier anAggregationBucketIdentifier) {
    ScenarioBatchPricingResult aResult = (ScenarioBatchPricingResult) getPricingResult(anAggregationBucketIdentifier);
    aResult.setRiskMtmValue(aResult.getRiskMtmValue() + amount);
}

/**
 * The scenario number is the zero-based index that priceScenarios assigns.
 */
protected void addScenarioResult(
    double amount,
    AggregationBucketIdentifier anAggregationBucketIdentifier,
    int scenarioNumber) {
    ScenarioBatchPricingResult aResult = (ScenarioBatchPricingResult) getPricingResult(anAggregationBucketIdentifier);
    aResult.addResult(amount, scenarioNumber);
}

/**
 * Nets the flows from counterparty A's side of the payment event's trade for each unique
 * instrument, taken to be a Currency, converts each net and sums them. For example, nets of 100
 * and -50 that convert to 100 and -40 give 60, and an empty collection gives 0.0. The priceable
 * must be a PaymentEvent and the result an InstrumentFlowCollectionPricingResult, or a cast fails.
 */
protected double extractConvertedAmount(PricingResult aPricingResult) {
    InstrumentFlowCollection instrumentFlowCollection =
      ((InstrumentFlowCollectionPricingResult) aPricingResult).getInstrumentFlowCollection();
    Iterator allInstruments = instrumentFlowCollection.allUniqueInstruments();
    Counterparty aCparty = ((PaymentEvent) aPricingResult.getPriceable()).getContainingTrade().getCounterpartyA();
    double total = 0.0;
    // One AmountOfInstrument is reused: amount and instrument are reset for each currency, and the
    // converted value is read back from the same object after convertToValuationCurrency.
    AmountOfInstrument aoi = InstrumentFactory.newAmountOfInstrument();
    while (allInstruments.hasNext()) {
        Currency aCurrency = (Currency) allInstruments.next();
        double amount = instrumentFlowCollection.getTotalNet(aCparty,aCurrency);
        aoi.setAmount(amount);
        aoi.setInstrument(aCurrency);
        convertToValuationCurrency(aoi);
        total += aoi.getAmount();
    }
    return total;
}
/**
 * Each new result is sized from the batch's scenario count, the same batch whose scenarios
 * priceScenarios numbers from zero.
 */
protected AggregatedPricingResult getNewPricingResult()
    {
    return PricingFactory.newScenarioBatchPricingResult(getScenarioBatch().getNumberOfScenarios());
    }

    protected PricingResult getPricingResult(AggregationBucketIdentifier anAggregationBucketIdentifier) {
        return getPricingResultSet().getPricingResult(anAggregationBucketIdentifier.getBucketNumber());
    }
public ScenarioBatch getScenarioBatch() {
    return scenarioBatch;
}

/**
 * Unimplemented
 */
public void price(Priceable priceable, PricingObjective pricingObjective) {
    throw new IdcUnimplementedException();
}

/**
 * Unimplemented
 */
public void price(Priceable priceable, List pricingObjectives) {
    throw new IdcUnimplementedException();
}

/**
 * Price the priceables in the List depending on the pricingObjective.  Results are put into the appropriate
 * AggregatedPricingResults.
 * @param priceables the List of priceables
 * @param pricingObjective the objective
 * @param aggregationBucketIdentifiers contains indices into the PricingResultSet which contains the results.
 */

public void price(List priceables, PricingObjective pricingObjective, List aggregationBucketIdentifiers) {
	// The result set and its results must exist before either pass adds into them; the base pass
	// runs first, and the last scenario stays applied to the market data session afterwards.
	createPricingResultSet();
	precreatePricingResults(pricingObjective);    
    priceRiskMtm(priceables, pricingObjective, aggregationBucketIdentifiers);
    priceScenarios(priceables, pricingObjective, aggregationBucketIdentifiers);
}

public void price(List priceables, List pricingObjectives) {
    throw new IdcUnimplementedException();
}

/**
 * Priceables and aggregationBuckets are paired by index, so aggregationBuckets needs at least as
 * many entries as priceables; null is applied as the scenario for this base pass.
 */
protected void priceRiskMtm(List priceables, PricingObjective pricingObjective, List aggregationBuckets) {
    ((PerturbedMarketDataSession) getMarketDataSession()).apply(null);

	// This cache serves only this pass, and each scenario pass builds its own.
	PriceablePricingResultCache cache = PricingModelFactory.newPriceablePricingResultCache();
    for (int index = 0; index < priceables.size(); index++) {
        AggregationBucketIdentifier anAggregationBucketIdentifier =
            (AggregationBucketIdentifier) aggregationBuckets.get(index);
        Priceable aPriceable = (Priceable) priceables.get(index);
        privatePrice(aPriceable, pricingObjective, cache);
        // Each result is read back by objective right after its priceable is priced, before the
        // next priceable is priced into the same cache.
        PricingResult result = cache.getPricingResult(pricingObjective);
        addRiskMtmResult(this.extractConvertedAmount(result),  anAggregationBucketIdentifier);
    }

}

/**
 * Runs the same loop as priceRiskMtm under whatever scenario priceScenarios has applied, and
 * writes to slot scenarioIndex.
 */
protected void priceScenario(List priceables, PricingObjective pricingObjective, List aggregationBuckets, int scenarioIndex) {

	PriceablePricingResultCache cache = PricingModelFactory.newPriceablePricingResultCache();
    for (int index = 0; index < priceables.size(); index++) {
        AggregationBucketIdentifier anAggregationBucketIdentifier =
            (AggregationBucketIdentifier) aggregationBuckets.get(index);
        Priceable aPriceable = (Priceable) priceables.get(index);
        privatePrice(aPriceable, pricingObjective, cache);

        PricingResult result = cache.getPricingResult(pricingObjective);
        addScenarioResult(this.extractConvertedAmount(result), anAggregationBucketIdentifier, scenarioIndex);
    }

}

/**
 * Applies scenarios in iterator order and numbers them from zero; a batch of three fills slots 0,
 * 1 and 2, and an empty batch adds no scenario results.
 */
public void priceScenarios(List priceables, PricingObjective pricingObjective, List aggregationBucketIdentifiers) {
    ListIterator scenarios = getScenarioBatch().getScenarios();
    int scenarioIndex = 0;
    while (scenarios.hasNext()) {
    	((PerturbedMarketDataSession)getMarketDataSession()).apply((Scenario) scenarios.next());
        priceScenario(priceables, pricingObjective,aggregationBucketIdentifiers, scenarioIndex);
        scenarioIndex++;
    }
}

/**
 * The model receives this session and the shared cache, and callers read the result from that
 * cache.
 */
protected void privatePrice(Priceable aPriceable, PricingObjective aPricingObjective, PriceablePricingResultCache cache) {
    PricingModel aPricingModel = getPricingModel(aPriceable);
    aPricingModel.price(aPriceable, aPricingObjective, this, cache);
}

public void setScenarioBatch(ScenarioBatch newScenarioBatch) {
    scenarioBatch = newScenarioBatch;
}
}
