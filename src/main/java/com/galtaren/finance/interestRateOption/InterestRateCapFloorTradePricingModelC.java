/*
 * Prices a cap/floor trade by sending each objective out to the trade's own financial events and
 * folding the per-event answers into one result for the trade. Delta, gamma, rho, theta and vega
 * add up the double results of the option calculation events. PV nets the instrument flows of
 * payment events dated after the valuation date. Volatility takes the first event value that is
 * not near zero. Each method first casts the priceable and returns early when the cached result
 * already belongs to this trade. It then initializes that result and reuses one sub-cache for the
 * per-event work, pricing each event with the model the session picks for it.
 */
package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.financialEvent.filter.ConditionFactory;
import com.galtaren.finance.instrument.InstrumentFlowCollection;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.priceable.PriceableUtilC;
import com.galtaren.finance.pricing.DoublePricingResult;
import com.galtaren.finance.pricing.FinancialEventProducerPricingModelC;
import com.galtaren.finance.pricing.InstrumentFlowCollectionPricingResult;
import com.galtaren.finance.pricing.PriceablePricingResultCache;
import com.galtaren.finance.pricing.PricingException;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.finance.pricing.PricingModelPriceableMismatchException;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.finance.pricing.PricingResult;
import com.galtaren.finance.pricing.PricingSession;
import com.galtaren.time.IdcDate;

import java.util.Iterator;
import java.util.List;

public class InterestRateCapFloorTradePricingModelC extends FinancialEventProducerPricingModelC implements
		InterestRateCapFloorTradePricingModel {

	private static transient boolean	DEBUG	= false;

	/**
	 * @param priceable
	 * @return InterestRateCapFloor
	 */
	private InterestRateCapFloor castToInterestRateCapFloor(Priceable priceable) {
		InterestRateCapFloor trade = null;
		try {
			trade = (InterestRateCapFloor) priceable;
		}
		catch (ClassCastException e) {
			// A priceable of the wrong type surfaces as a PricingModelPriceableMismatchException
			// carrying this model and the priceable. Each compute method lets it propagate before
			// touching the cache.
			throw new PricingModelPriceableMismatchException(e, this, priceable);
		}
		return trade;
	}

	public void computeDelta(Priceable priceable, PricingObjective deltaObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {

		// cast and check for correct type
		InterestRateCapFloor trade = castToInterestRateCapFloor(priceable);

		// check cache and return if already done
		PricingResult result = cache.getOrCreatePricingResult(deltaObjective);
		// On a cache hit, the result stored for this objective is already bound to this trade, so
		// it was computed earlier and is left unchanged.
		if (PriceableUtilC.isPriceablesMatch(result.getPriceable(), trade)) {
			return;
		}
		// initialize the result
		result.setPriceable(trade);
		// Binding the result to the trade is what later calls test on their cache check. The
		// running sum below builds on whatever value initialize leaves.
		result.initialize();

		pricingSession.getValuationDate();
		List events = null;

		try {
			// The interface is loaded by name and filtered with an instance-of condition, so every
			// event implementing it is kept, including subclasses, and payment events are left
			// out.
			Class pEventClass = Class.forName("com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent");
			events = trade.getFinancialEventCollection().where(ConditionFactory.newIsInstanceOf(pEventClass))
					.getEvents();
		}
		catch (ClassNotFoundException e) {
			;
		}

		DoublePricingResult theResult = (DoublePricingResult) result;
		// One sub-cache serves all events; setPriceable rebinds it to the current event before
		// that event's delta is computed and read back.
		PriceablePricingResultCache subCache = cache.getOrCreateSubCache();

		// With no calculation events the loop does nothing, and the trade result keeps its
		// initialized value.
		Iterator iterator = events.iterator();
		while (iterator.hasNext()) {
			InterestRateOptionCalculationEvent cEvent = (InterestRateOptionCalculationEvent) iterator.next();
			subCache.setPriceable(cEvent);
			try {
				PricingModel pm = pricingSession.getPricingModel(cEvent);
				// Each event's objective is priced by the model the session returns for that
				// event, not by this trade model.
				deltaObjective.compute(cEvent, pricingSession, subCache, pm);
			}
			catch (PricingException e) {
				// A failing event is logged and skipped, so it adds nothing while the remaining
				// events still count; the delta is the sum over the events that priced.
				log.error("Error getting pricing model or in computing delta objective", e);
				continue;
			}
			PricingResult deltaResult = subCache.getPricingResult(deltaObjective);
			double delta = ((DoublePricingResult) deltaResult).getValue();
			// For example, event deltas of 0.3 and -0.1, with a third event failing, leave the
			// result 0.2 above its initialized value.
			double value = theResult.getValue() + delta;
			theResult.setValue(value);
		}

	}

	/**
	 * Follows the same steps as computeDelta, adding each calculation event's gamma, taken from
	 * that event's own pricing model, into the trade result.
	 */
	public void computeGamma(Priceable priceable, PricingObjective gammaObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {

		// cast and check for correct type
		InterestRateCapFloor trade = castToInterestRateCapFloor(priceable);

		// check cache and return if already done
		PricingResult result = cache.getOrCreatePricingResult(gammaObjective);
		if (PriceableUtilC.isPriceablesMatch(result.getPriceable(), trade)) {
			return;
		}
		// initialize the result
		result.setPriceable(trade);
		result.initialize();

		pricingSession.getValuationDate();
		List events = null;

		try {
			Class pEventClass = Class.forName("com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent");
			events = trade.getFinancialEventCollection().where(ConditionFactory.newIsInstanceOf(pEventClass))
					.getEvents();
		}
		catch (ClassNotFoundException e) {
			;
		}

		DoublePricingResult theResult = (DoublePricingResult) result;
		PriceablePricingResultCache subCache = cache.getOrCreateSubCache();

		Iterator iterator = events.iterator();
		while (iterator.hasNext()) {
			InterestRateOptionCalculationEvent cEvent = (InterestRateOptionCalculationEvent) iterator.next();
			// The shared sub-cache is pointed at this event so the gamma read back below belongs
			// to it.
			subCache.setPriceable(cEvent);
			try {
				PricingModel pm = pricingSession.getPricingModel(cEvent);
				gammaObjective.compute(cEvent, pricingSession, subCache, pm);
			}
			catch (PricingException e) {
				// The event is skipped after logging and contributes no gamma.
				log.error("Error getting pricing model or in computing gamma objective", e);
				continue;
			}
			PricingResult gammaResult = subCache.getPricingResult(gammaObjective);
			double gamma = ((DoublePricingResult) gammaResult).getValue();
			// For example, events with gammas 0.02 and 0.05 add 0.07 to the trade result.
			double value = theResult.getValue() + gamma;
			theResult.setValue(value);
		}

	}

	/**
	 * Nets future payment-event flows instead of adding up calculation-event doubles. The cached
	 * result must be an InstrumentFlowCollectionPricingResult for the flows lookup to succeed.
	 */
	public void computePV(Priceable priceable, PricingObjective pvObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
		// cast and check for correct type
		InterestRateCapFloor trade = castToInterestRateCapFloor(priceable);

		// check cache and return if already done
		PricingResult result = cache.getOrCreatePricingResult(pvObjective);
		if (PriceableUtilC.isPriceablesMatch(result.getPriceable(), trade)) {
			return;
		}

		// initialize the result
		result.setPriceable(trade);
		result.initialize();

		// Per-event flow collections are netted into this collection, so it is filled in place and
		// the result needs no setValue call.
		InstrumentFlowCollection flows = ((InstrumentFlowCollectionPricingResult) result)
				.getInstrumentFlowCollection();

		// payments on or before this date are skipped
		IdcDate valuationDate = pricingSession.getValuationDate();

		List events = null;

		try {
			// Only payment events are priced for PV; calculation events feed the greek methods
			// instead.
			Class pEventClass = Class.forName("com.galtaren.finance.financialEvent.PaymentEvent");
			events = trade.getFinancialEventCollection().where(ConditionFactory.newIsInstanceOf(pEventClass))
					.getEvents();
		}
		catch (ClassNotFoundException e) {
			;
		}

		PriceablePricingResultCache subCache = cache.getOrCreateSubCache();

		Iterator iterator = events.iterator();
		while (iterator.hasNext()) {
			PaymentEvent pEvent = (PaymentEvent) iterator.next();
			// The test is inclusive, so a payment falling on the valuation date itself is left
			// out. For example, valuing on a payment day drops that payment, and only later
			// payments reach the sub-cache.
			if (pEvent.getPaymentDate().isEarlierThanOrEqualTo(valuationDate)) {
				continue;
			}
			subCache.setPriceable(pEvent);
			try {
				PricingModel pm = pricingSession.getPricingModel(pEvent);
				pvObjective.compute(pEvent, pricingSession, subCache, pm);
			}
			catch (PricingException e) {
				log.error("Error getting pricing model or in computing PV objective", e);
				// The payment is skipped after logging, so the PV nets only the payments that
				// priced.
				continue;
			}
			PricingResult pvResult = subCache.getPricingResult(pvObjective);
			InstrumentFlowCollection pv = ((InstrumentFlowCollectionPricingResult) pvResult)
					.getInstrumentFlowCollection();
			// addToNet merges this payment's flows into the trade total.
			flows.addToNet(pv);
		}

	}

	/**
	 * Follows the same accumulation as computeDelta over calculation events, using the rho
	 * objective.
	 */
	public void computeRho(Priceable priceable, PricingObjective rhoObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {

		// cast and check for correct type
		InterestRateCapFloor trade = castToInterestRateCapFloor(priceable);

		// check cache and return if already done
		PricingResult result = cache.getOrCreatePricingResult(rhoObjective);
		if (PriceableUtilC.isPriceablesMatch(result.getPriceable(), trade)) {
			return;
		}
		// initialize the result
		result.setPriceable(trade);
		result.initialize();

		pricingSession.getValuationDate();
		List events = null;

		try {
			Class pEventClass = Class.forName("com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent");
			events = trade.getFinancialEventCollection().where(ConditionFactory.newIsInstanceOf(pEventClass))
					.getEvents();
		}
		catch (ClassNotFoundException e) {
			;
		}

		DoublePricingResult theResult = (DoublePricingResult) result;
		PriceablePricingResultCache subCache = cache.getOrCreateSubCache();

		Iterator iterator = events.iterator();
		while (iterator.hasNext()) {
			InterestRateOptionCalculationEvent cEvent = (InterestRateOptionCalculationEvent) iterator.next();
			// The shared sub-cache is rebound per event before its rho is computed.
			subCache.setPriceable(cEvent);
			try {
				PricingModel pm = pricingSession.getPricingModel(cEvent);
				rhoObjective.compute(cEvent, pricingSession, subCache, pm);
			}
			catch (PricingException e) {
				log.error("Error getting pricing model or in computing rho objective", e);
				// The event is skipped after logging and contributes no rho.
				continue;
			}
			PricingResult rhoResult = subCache.getPricingResult(rhoObjective);
			double rho = ((DoublePricingResult) rhoResult).getValue();
			// For example, rhos of 12.5 and -4.0 leave the trade result 8.5 above its initialized
			// value.
			double value = theResult.getValue() + rho;
			theResult.setValue(value);
		}

	}

	/**
	 * Follows the same accumulation as computeDelta over calculation events, using the theta
	 * objective.
	 */
	public void computeTheta(Priceable priceable, PricingObjective thetaObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {

		// cast and check for correct type
		InterestRateCapFloor trade = castToInterestRateCapFloor(priceable);

		// check cache and return if already done
		PricingResult result = cache.getOrCreatePricingResult(thetaObjective);
		if (PriceableUtilC.isPriceablesMatch(result.getPriceable(), trade)) {
			return;
		}
		// initialize the result
		result.setPriceable(trade);
		result.initialize();

		pricingSession.getValuationDate();
		List events = null;

		try {
			Class pEventClass = Class.forName("com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent");
			events = trade.getFinancialEventCollection().where(ConditionFactory.newIsInstanceOf(pEventClass))
					.getEvents();
		}
		catch (ClassNotFoundException e) {
			;
		}

		DoublePricingResult theResult = (DoublePricingResult) result;
		PriceablePricingResultCache subCache = cache.getOrCreateSubCache();

		Iterator iterator = events.iterator();
		while (iterator.hasNext()) {
			InterestRateOptionCalculationEvent cEvent = (InterestRateOptionCalculationEvent) iterator.next();
			subCache.setPriceable(cEvent);
			try {
				PricingModel pm = pricingSession.getPricingModel(cEvent);
				thetaObjective.compute(cEvent, pricingSession, subCache, pm);
			}
			catch (PricingException e) {
				log.error("Error getting pricing model or in computing thetaObjective", e);
				// The event is skipped after logging and contributes no theta.
				continue;
			}
			PricingResult thetaResult = subCache.getPricingResult(thetaObjective);
			double theta = ((DoublePricingResult) thetaResult).getValue();
			// Thetas add directly: for example, -0.01 and -0.02 give -0.03 on top of the
			// initialized value.
			double value = theResult.getValue() + theta;
			theResult.setValue(value);
		}

	}

	/**
	 * Follows the same accumulation as computeDelta over calculation events, using the vega
	 * objective.
	 */
	public void computeVega(Priceable priceable, PricingObjective vegaObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {

		// cast and check for correct type
		InterestRateCapFloor trade = castToInterestRateCapFloor(priceable);

		// check cache and return if already done
		PricingResult result = cache.getOrCreatePricingResult(vegaObjective);
		if (PriceableUtilC.isPriceablesMatch(result.getPriceable(), trade)) {
			return;
		}
		// initialize the result
		result.setPriceable(trade);
		result.initialize();

		pricingSession.getValuationDate();
		List events = null;

		try {
			Class pEventClass = Class.forName("com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent");
			events = trade.getFinancialEventCollection().where(ConditionFactory.newIsInstanceOf(pEventClass))
					.getEvents();
		}
		catch (ClassNotFoundException e) {
			;
		}

		DoublePricingResult theResult = (DoublePricingResult) result;
		PriceablePricingResultCache subCache = cache.getOrCreateSubCache();

		Iterator iterator = events.iterator();
		while (iterator.hasNext()) {
			InterestRateOptionCalculationEvent cEvent = (InterestRateOptionCalculationEvent) iterator.next();
			subCache.setPriceable(cEvent);
			try {
				PricingModel pm = pricingSession.getPricingModel(cEvent);
				vegaObjective.compute(cEvent, pricingSession, subCache, pm);
			}
			catch (PricingException e) {
				log.error("Error getting pricing model or in computing vega objective", e);
				// The event is skipped after logging and contributes no vega.
				continue;
			}
			PricingResult vegaResult = subCache.getPricingResult(vegaObjective);
			double vega = ((DoublePricingResult) vegaResult).getValue();
			// For example, vegas of 1.5 and 2.0 add 3.5 to the trade result.
			double value = theResult.getValue() + vega;
			theResult.setValue(value);
		}

	}

	/**
	 * Unlike the greeks, volatility is not added up: the trade takes one event's value, from the
	 * first event whose result is not within 1e-9 of zero.
	 */
	public void computeVolatility(Priceable priceable, PricingObjective volatilityObjective,
			PricingSession pricingSession, PriceablePricingResultCache cache) {

		// cast and check for correct type
		InterestRateCapFloor trade = castToInterestRateCapFloor(priceable);

		// check cache and return if already done
		PricingResult result = cache.getOrCreatePricingResult(volatilityObjective);
		if (PriceableUtilC.isPriceablesMatch(result.getPriceable(), trade)) {
			return;
		}
		// initialize the result
		result.setPriceable(trade);
		result.initialize();

		pricingSession.getValuationDate();
		List events = null;

		try {
			Class pEventClass = Class.forName("com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent");
			events = trade.getFinancialEventCollection().where(ConditionFactory.newIsInstanceOf(pEventClass))
					.getEvents();
		}
		catch (ClassNotFoundException e) {
			;
		}

		DoublePricingResult theResult = (DoublePricingResult) result;
		PriceablePricingResultCache subCache = cache.getOrCreateSubCache();

		// Starting at zero lets the loop condition admit the first event.
		double value = 0.0;

		// stops at the first event that gives a non-negligible volatility
		final double SMALL = 1e-9;
		Iterator iterator = events.iterator();
		// The loop runs while events remain and the latest value is near zero. For example, event
		// values 0.0, 0.18 and 0.22 stop after the second with 0.18. If every value is near zero,
		// the last one examined is kept.
		while (iterator.hasNext() && (Math.abs(value) < SMALL)) {
			InterestRateOptionCalculationEvent cEvent = (InterestRateOptionCalculationEvent) iterator.next();
			subCache.setPriceable(cEvent);
			try {
				PricingModel pm = pricingSession.getPricingModel(cEvent);
				volatilityObjective.compute(cEvent, pricingSession, subCache, pm);
			}
			catch (PricingException e) {
				// Here a PricingException is only logged; the loop still reads the sub-cache
				// result for this event and takes its value.
				log.error("Error getting pricing model or in computing volatility objective", e);
			}
			PricingResult volatilityResult = subCache.getPricingResult(volatilityObjective);
			double volatility = ((DoublePricingResult) volatilityResult).getValue();
			value = volatility;
			// The stored value is overwritten on each pass, so the trade result ends as the value
			// of the last event examined.
			theResult.setValue(value);
		}

	}

}
