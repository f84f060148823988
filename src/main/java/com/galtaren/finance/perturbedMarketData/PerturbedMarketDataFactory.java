/*
 * Builds perturbed market data sessions, their mementos and perturbed or point-perturbed zero
 * curves. Each public static method forwards to a protected instance method on the shared current
 * instance, so replacing current with a subclass changes what every static method builds. Sessions
 * built from a market data set or a memento always get their source policy from MarketDataFactory,
 * and zero curves get a linear interpolator unless one is passed in.
 */
package com.galtaren.finance.perturbedMarketData;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.interpolator.Interpolator;
import com.galtaren.finance.interpolator.InterpolatorFactory;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataFactory;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.zeroCurve.ZeroCurve;
import com.galtaren.time.IdcDateTime;
import com.galtaren.util.Factory;

public class PerturbedMarketDataFactory extends Factory
{
	/**
	 * Every static method delegates to this instance; it is protected and not final, so it can be
	 * reassigned.
	 */
	protected static PerturbedMarketDataFactory current = new PerturbedMarketDataFactory();
/**
 * PerturbedMarketDataFactory constructor comment.
 */
protected PerturbedMarketDataFactory() {
	super();
}
/**
 * _newPerturbedMarketDataSession method comment.
 */
protected PerturbedMarketDataSession _newPerturbedMarketDataSession(MarketDataSet aMarketDataSet) {
	PerturbedMarketDataSession session = new PerturbedMarketDataSessionC();
	// The source policy is not taken from any argument; a policy is obtained from
	// MarketDataFactory on each call.
	session.setMarketDataSourcePolicy(MarketDataFactory.newSharedMarketDataSourcePolicy());
	session.setMarketDataSet(aMarketDataSet);
	return session;
}
/**
 * _newPerturbedMarketDataSession method comment.
 */
protected PerturbedMarketDataSession _newPerturbedMarketDataSession(PerturbedMarketDataSessionMemento memento) {
	PerturbedMarketDataSession session = new PerturbedMarketDataSessionC();
	session.setMarketDataSet (memento.getMarketDataSet());
	session.setAncestorLevel (memento.getAncestorLevel());
	IdcDateTime aDate;
	// Null dates in the memento are skipped, which leaves the values the new session already holds
	// instead of overwriting them with null.
	if ((aDate = memento.getEarliestDate()) != null)
		session.setEarliestDate	(aDate);
	if ((aDate = memento.getLatestDate()) != null)
		session.setLatestDate (aDate);
	session.setShouldBeUnique (memento.getShouldBeUnique());

	// On PerturbedMarketDataSessionC this setter also calls clearTransients, which empties the
	// session's cache of perturbed elements.
	session.setRiskFactorSet(memento.getRiskFactorSet());
	// The memento records no source policy, so the restored session always gets one from
	// MarketDataFactory.
	session.setMarketDataSourcePolicy(MarketDataFactory.newSharedMarketDataSourcePolicy());
	return session;
}
/**
 * _newPerturbedMarketDataSessionMemento method comment.
 */
protected PerturbedMarketDataSessionMemento _newPerturbedMarketDataSessionMemento(PerturbedMarketDataSession session) {
	// Copies the six fields that the memento-based constructor restores, including null dates; the
	// source policy and the current scenario are not recorded, so a restored session starts with
	// no scenario, which means the base case.
	PerturbedMarketDataSessionMemento memento = new PerturbedMarketDataSessionMementoC();
	memento.setMarketDataSet (session.getMarketDataSet());
	memento.setAncestorLevel (session.getAncestorLevel());
	memento.setEarliestDate	(session.getEarliestDate());
	memento.setLatestDate (session.getLatestDate());
	memento.setShouldBeUnique (session.getShouldBeUnique());

	memento.setRiskFactorSet(session.getRiskFactorSet());
	return memento;
}
/**
 * _newPerturbedZeroCurve method comment.
 */
protected PerturbedZeroCurve _newPerturbedZeroCurve(ZeroCurve aCurve, Interpolator interpolator) {
    return new PerturbedZeroCurveC(aCurve, interpolator);
}

/**
 * _newPointPerturbedMarketDataSession method comment.
 */
protected PerturbedMarketDataSession _newPointPerturbedMarketDataSession(MarketDataSet aMarketDataSet) {
	// Same steps as _newPerturbedMarketDataSession, but the session is a
	// PointPerturbedMarketDataSessionC.
	PerturbedMarketDataSession session = new PointPerturbedMarketDataSessionC();
	session.setMarketDataSet(aMarketDataSet);
	session.setMarketDataSourcePolicy(MarketDataFactory.newSharedMarketDataSourcePolicy());
	return session;
}
/**
 * _newPointPerturbedZeroCurve method comment.
 */
protected PerturbedZeroCurve _newPointPerturbedZeroCurve(ZeroCurve aCurve, Interpolator interpolator) {
    return new PointPerturbedZeroCurveC(aCurve, interpolator);
}
/**
 * Creates a perturbed version of the given market data element; only zero curves are supported.
 */
public static PerturbedMarketDataElement newPerturbedMarketDataElement(MarketDataElement aMarketDataElement) {
	// Only ZeroCurve instances are accepted; any other element throws IdcRuntimeException naming
	// its class, which PerturbedMarketDataSessionC logs and passes on. A null argument fails
	// instanceof, then throws NullPointerException on getClass.
	if (aMarketDataElement instanceof ZeroCurve)
		return newPerturbedZeroCurve((ZeroCurve) aMarketDataElement);
	else	
		throw new IdcRuntimeException ("NO PERTURBED MARKET DATA ELEMENT FOR "+aMarketDataElement.getClass().getName());	
}
/**
 * newPerturbedMarketDataSession method comment.
 */
public static PerturbedMarketDataSession newPerturbedMarketDataSession(MarketDataSet aMarketDataSet) {
	return current._newPerturbedMarketDataSession(aMarketDataSet);
}
/**
 * newPerturbedMarketDataSession method comment.
 */
public static PerturbedMarketDataSession newPerturbedMarketDataSession(PerturbedMarketDataSessionMemento memento) {
	return current._newPerturbedMarketDataSession(memento);
}
/**
 * newPerturbedMarketDataSessionMemento method comment.
 */
public static PerturbedMarketDataSessionMemento newPerturbedMarketDataSessionMemento(PerturbedMarketDataSession session) {
	return current._newPerturbedMarketDataSessionMemento(session);
}
/**
 * newPerturbedZeroCurve method comment.
 */
public static PerturbedZeroCurve newPerturbedZeroCurve(ZeroCurve aCurve) {
    // With no interpolator given, a linear one from InterpolatorFactory is used.
    return current._newPerturbedZeroCurve(aCurve, InterpolatorFactory.newLinearInterpolator());
}
/**
 * newPerturbedZeroCurve method comment.
 */
public static PerturbedZeroCurve newPerturbedZeroCurve(ZeroCurve aCurve, Interpolator interpolator) {
	return current._newPerturbedZeroCurve(aCurve, interpolator);
}
/**
 * Creates a point-perturbed version of the given market data element; only zero curves are supported.
 */
public static PerturbedMarketDataElement newPointPerturbedMarketDataElement(MarketDataElement aMarketDataElement) {
	// Same type check as newPerturbedMarketDataElement, and the same exception message, so the
	// message alone does not show which path failed.
	if (aMarketDataElement instanceof ZeroCurve)
		return newPointPerturbedZeroCurve((ZeroCurve) aMarketDataElement);
	else	
		throw new IdcRuntimeException ("NO PERTURBED MARKET DATA ELEMENT FOR "+aMarketDataElement.getClass().getName());	
}
/**
 * newPointPerturbedMarketDataSession method comment.
 */
public static PerturbedMarketDataSession newPointPerturbedMarketDataSession(com.galtaren.finance.marketData.MarketDataSet aMarketDataSet) {
	return current._newPointPerturbedMarketDataSession(aMarketDataSet);
}
/**
 * newPointPerturbedZeroCurve method comment.
 */
public static PerturbedZeroCurve newPointPerturbedZeroCurve(ZeroCurve aCurve) {
    return current._newPointPerturbedZeroCurve(aCurve, InterpolatorFactory.newLinearInterpolator());
}
/**
 * newPointPerturbedZeroCurve method comment.
 */
public static PerturbedZeroCurve newPointPerturbedZeroCurve(ZeroCurve aCurve, Interpolator interpolator) {
	return current._newPointPerturbedZeroCurve(aCurve, interpolator);
}
}
