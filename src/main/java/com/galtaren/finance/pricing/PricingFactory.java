package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;
import com.galtaren.util.Factory;

/**
 * Static entry points that delegate to the protected instance methods of current, so a subclass
 * instance can change what gets built.
 */
public class PricingFactory extends Factory {
/**	The current PricingFactory instance */
protected static PricingFactory current = new PricingFactory();
/**
 * Create a AggregatedPricingResult.
 */
protected AggregatedPricingResult _newAggregatedPricingResult() {
	return new AggregatedPricingResultC();
}
/**
 * Create a AggregatingPricingSession.
 */
protected AggregatingPricingSession _newAggregatingPricingSession() {
	return new AggregatingPricingSessionC();
}
/**
 * Create a DoublePricingResult.
 */
protected DoublePricingResult _newDoublePricingResult() {
	return new DoublePricingResultC();
}
/**
 * Create a DoublePricingResult for a given Priceable and PricingObjective..
 */
protected DoublePricingResult _newDoublePricingResult(Priceable aPriceable, PricingObjective aPricingObjective) {

	DoublePricingResult result = _newDoublePricingResult();
	// Sets the priceable and the objective on the fresh result.
	initializePricingResult(result, aPriceable, aPricingObjective);

	return result;
}
/**
 * Create a FixedInterestRatePricingResult.
 */
protected FixedInterestRatePricingResult _newFixedInterestRatePricingResult() {
	return new FixedInterestRatePricingResultC();
}
/**
 * Create a FixedInterestRatePricingResult for a given Priceable and PricingObjective.
 */
protected FixedInterestRatePricingResult _newFixedInterestRatePricingResult(Priceable aPriceable, PricingObjective aPricingObjective) {

	FixedInterestRatePricingResult result = _newFixedInterestRatePricingResult();
	initializePricingResult(result, aPriceable, aPricingObjective);

	return result;
}
/**
 * Create a InstrumentFlowCollectionPricingResult.
 */
protected InstrumentFlowCollectionPricingResult _newInstrumentFlowCollectionPricingResult() {
	return new InstrumentFlowCollectionPricingResultC();
}
/**
 * Create a InstrumentFlowCollectionPricingResult for a given Priceable and PricingObjective.
 */
protected InstrumentFlowCollectionPricingResult _newInstrumentFlowCollectionPricingResult(Priceable aPriceable, PricingObjective aPricingObjective) {

	InstrumentFlowCollectionPricingResult result = _newInstrumentFlowCollectionPricingResult();
	initializePricingResult(result, aPriceable, aPricingObjective);

	return result;
}
/**
 * Create a PricingClassification.
 */
protected PricingClassification _newPricingClassification() {
	return new PricingClassificationC();
}
/**
 * Create a PricingClassification.
 */
protected PricingClassification _newPricingClassification(PricingModel aModel, PricingDataMap aPricingDataMap) {

	// Created through the overridable no-argument method, so a subclass's classification type is
	// still the one that is populated.
	PricingClassification classification = _newPricingClassification();
	classification.setPricingModel(aModel);
	classification.setPricingDataMap(aPricingDataMap);

	return classification;
}
/**
 * Create a PricingDataMap.
 */
protected PricingDataMap _newPricingDataMap() {
	return new PricingDataMapC();
}
/**
 * Create a PricingResult.
 */
protected PricingResult _newPricingResult() {
	return new PricingResultC();
}
/**
 * Create a PricingResult for a given Priceable and PricingObjective.
 */
protected PricingResult _newPricingResult(Priceable aPriceable, PricingObjective aPricingObjective) {

	PricingResult result = _newPricingResult();
	initializePricingResult(result, aPriceable, aPricingObjective);

	return result;
}
/**
 * Create a PricingResultSet.
 */
protected PricingResultSet _newPricingResultSet() {
	return new PricingResultSetC();
}
/**
 * Create a PricingResultSet.
 */
protected PricingResultSet _newPricingResultSet(int aNumberOfAggregates) {
	return new PricingResultSetC(aNumberOfAggregates);
}
/**
 * Create a PricingSession.
 */
protected PricingSession _newPricingSession() {
	return new PricingSessionC();
}
/**
 * Create a PricingSession from a Memento.
 */
protected AggregatingPricingSession _newPricingSession(AggregatingPricingSessionMemento aMemento) {
	return new AggregatingPricingSessionC(aMemento);
}
/**
 * Create a PricingSession from a Memento.
 */
protected PricingSession _newPricingSession(PricingSessionMemento aMemento) {

	// Checks run from most to least specific; this order matters if the scenario-batch and
	// aggregating mementos are subclasses of the plain memento, since a plain check placed first
	// would catch them.
	if (aMemento instanceof ScenarioBatchPricingSessionMementoC) {
		return new ScenarioBatchPricingSessionC((ScenarioBatchPricingSessionMemento)aMemento);
	} else if (aMemento instanceof AggregatingPricingSessionMementoC) {
		return new AggregatingPricingSessionC((AggregatingPricingSessionMemento)aMemento);
	} else if (aMemento instanceof PricingSessionMementoC) {
		return new PricingSessionC(aMemento);
	} else {
		// A memento of none of the known concrete classes yields null rather than an exception.
		return null;
	}
}
/**
 * Create a PricingSession from a Memento.
 */
protected ScenarioBatchPricingSession _newPricingSession(ScenarioBatchPricingSessionMemento aMemento) {
	return new ScenarioBatchPricingSessionC(aMemento);
}
/**
 * Create a PricingSessionMemento from a PricingSession.
 */
protected AggregatingPricingSessionMemento _newPricingSessionMemento(AggregatingPricingSession aPricingSession) {
	return new AggregatingPricingSessionMementoC(aPricingSession);
}
/**
 * Create a PricingSessionMemento from a PricingSession.
 */
protected PricingSessionMemento _newPricingSessionMemento(PricingSession aPricingSession) {

	// Same most-specific-first ordering as the memento-to-session overload.
	if (aPricingSession instanceof ScenarioBatchPricingSessionC) {
		return new ScenarioBatchPricingSessionMementoC((ScenarioBatchPricingSession)aPricingSession);
	} else if (aPricingSession instanceof AggregatingPricingSessionC) {
		return new AggregatingPricingSessionMementoC((AggregatingPricingSession)aPricingSession);
	} else if (aPricingSession instanceof PricingSessionC) {
		return new PricingSessionMementoC(aPricingSession);
	} else {
		// An unrecognized session class yields a null memento.
		return null;
	}
}
/**
 * Create a PricingSessionMemento from a PricingSession.
 */
protected ScenarioBatchPricingSessionMemento _newPricingSessionMemento(ScenarioBatchPricingSession aPricingSession) {
	return new ScenarioBatchPricingSessionMementoC(aPricingSession);
}
/**
 * Create a ScenarioBatchPricingResult.
 */
protected ScenarioBatchPricingResult _newScenarioBatchPricingResult() {
	return new ScenarioBatchPricingResultC();
}
/**
 * Create a ScenarioBatchPricingResult.
 */
protected ScenarioBatchPricingResult _newScenarioBatchPricingResult(int aNumberOfScenarios) {
	return new ScenarioBatchPricingResultC(aNumberOfScenarios);
}
/**
 * Create a ScenarioBatchPricingSession.
 */
protected ScenarioBatchPricingSession _newScenarioBatchPricingSession() {
	return new ScenarioBatchPricingSessionC();
}
/**
 * Create a PricingDataMap.
 */
protected PricingDataMap _newSmartPricingDataMap() {
	// Builds a SmartPricingDataMapC behind the plain PricingDataMap type.
	return new SmartPricingDataMapC();
}
/**
 * Initialize a PricingResult with a Priceable and Objective.
 */
private void initializePricingResult(PricingResult aResult, Priceable aPriceable, PricingObjective aPricingObjective) {

	// Shared by every initialized result variant so they are populated the same way.
	aResult.setPriceable(aPriceable);
	aResult.setObjective(aPricingObjective);
}
/**
 * Create a AggregatedPricingResult.
 */
public static AggregatedPricingResult newAggregatedPricingResult() {
	return current._newAggregatedPricingResult();
}
/**
 * Create a AggregatingPricingSession.
 */
public static AggregatingPricingSession newAggregatingPricingSession() {
	return current._newAggregatingPricingSession();
}
/**
 * Create a DoublePricingResult.
 */
public static DoublePricingResult newDoublePricingResult() {
	return current._newDoublePricingResult();
}
/**
 * Create a DoublePricingResult for a given Priceable and PricingObjective..
 */
public static DoublePricingResult newDoublePricingResult(Priceable aPriceable, PricingObjective aPricingObjective) {
	return current._newDoublePricingResult(aPriceable, aPricingObjective);
}
/**
 * Create a FixedInterestRatePricingResult.
 */
public static FixedInterestRatePricingResult newFixedInterestRatePricingResult() {
	return current._newFixedInterestRatePricingResult();
}
/**
 * Create a FixedInterestRatePricingResult for a given Priceable and PricingObjective.
 */
public static FixedInterestRatePricingResult newFixedInterestRatePricingResult(Priceable aPriceable, PricingObjective aPricingObjective) {
	return current._newFixedInterestRatePricingResult(aPriceable, aPricingObjective);
}
/**
 * Create a InstrumentFlowCollectionPricingResult.
 */
public static InstrumentFlowCollectionPricingResult newInstrumentFlowCollectionPricingResult() {
	return current._newInstrumentFlowCollectionPricingResult();
}
/**
 * Create a InstrumentFlowCollectionPricingResult for a given Priceable and PricingObjective.
 */
public static InstrumentFlowCollectionPricingResult newInstrumentFlowCollectionPricingResult(Priceable aPriceable, PricingObjective aPricingObjective) {
	return current._newInstrumentFlowCollectionPricingResult(aPriceable, aPricingObjective);
}
/**
 * Create a PricingClassification.
 */
public static PricingClassification newPricingClassification() {
	return current._newPricingClassification();
}
/**
 * Create a PricingClassification.
 */
public static PricingClassification newPricingClassification(PricingModel aModel, PricingDataMap aPricingDataMap) {
	return current._newPricingClassification(aModel, aPricingDataMap);
}
/**
 * Create a PricingDataMap.
 */
public static PricingDataMap newPricingDataMap() {
	return current._newPricingDataMap();
}
/**
 * Create a PricingResult.
 */
public static PricingResult newPricingResult() {
	return current._newPricingResult();
}
/**
 * Create a PricingResult for a given Priceable and PricingObjective.
 */
public static PricingResult newPricingResult(Priceable aPriceable, PricingObjective aPricingObjective) {
	return current._newPricingResult(aPriceable, aPricingObjective);
}
/**
 * Create a PricingResultSet.
 */
public static PricingResultSet newPricingResultSet() {
	return current._newPricingResultSet();
}
/**
 * Create a PricingResultSet.
 */
public static PricingResultSet newPricingResultSet(int aNumberOfAggregates) {
	return current._newPricingResultSet(aNumberOfAggregates);
}
/**
 * Create a PricingSession.
 */
public static PricingSession newPricingSession() {
	return current._newPricingSession();
}
/**
 * Create a PricingSession from a Memento.
 */
public static AggregatingPricingSession newPricingSession(AggregatingPricingSessionMemento aMemento) {
	return current._newPricingSession(aMemento);
}
/**
 * Create a PricingSession from a Memento.
 */
public static PricingSession newPricingSession(PricingSessionMemento aMemento) {
	// Overloads are resolved at compile time; a subtype memento held in a PricingSessionMemento
	// variable reaches the instanceof dispatch.
	return current._newPricingSession(aMemento);
}
/**
 * Create a PricingSession from a Memento.
 */
public static ScenarioBatchPricingSession newPricingSession(ScenarioBatchPricingSessionMemento aMemento) {
	return current._newPricingSession(aMemento);
}
/**
 * Create a PricingSessionMemento from a PricingSession.
 */
public static AggregatingPricingSessionMemento newPricingSessionMemento(AggregatingPricingSession aPricingSession) {
	return current._newPricingSessionMemento(aPricingSession);
}
/**
 * Create a PricingSessionMemento from a PricingSession.
 */
public static PricingSessionMemento newPricingSessionMemento(PricingSession aPricingSession) {
	// As with sessions, the static type picks the overload; the general one dispatches by runtime
	// class.
	return current._newPricingSessionMemento(aPricingSession);
}
/**
 * Create a PricingSessionMemento from a PricingSession.
 */
public static ScenarioBatchPricingSessionMemento newPricingSessionMemento(ScenarioBatchPricingSession aPricingSession) {
	return current._newPricingSessionMemento(aPricingSession);
}
/**
 * Create a ScenarioBatchPricingResult.
 */
public static ScenarioBatchPricingResult newScenarioBatchPricingResult() {
	return current._newScenarioBatchPricingResult();
}
/**
 * Create a ScenarioBatchPricingResult.
 */
public static ScenarioBatchPricingResult newScenarioBatchPricingResult(int aNumberOfScenarios) {
	return current._newScenarioBatchPricingResult(aNumberOfScenarios);
}
/**
 * Create a ScenarioBatchPricingSession.
 */
public static ScenarioBatchPricingSession newScenarioBatchPricingSession() {
	return current._newScenarioBatchPricingSession();
}
/**
 * Create a PricingDataMap.
 */
public static PricingDataMap newSmartPricingDataMap() {
	return current._newSmartPricingDataMap();
}
}
