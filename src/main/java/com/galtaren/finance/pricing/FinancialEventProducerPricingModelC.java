/*
 * Pricing model for financial event producers that implements the calculator interfaces it
 * combines. Each Priceable overload casts its argument to FinancialEventProducer and forwards to
 * the typed overload, so a priceable of another type fails with a ClassCastException. Of the typed
 * overloads, only accrual does work here. It collects the interest payment events the producer
 * creates, prices each one whose period spans the session's valuation date through that event's
 * own pricing model in a sub-cache, and adds each resulting flow collection to the net flows of
 * this priceable's result. The payment, PV, PV01 and additional-payment PV typed overloads have
 * empty bodies.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.financialEvent.FinancialEventCollectionC;
import com.galtaren.finance.financialEvent.InterestPaymentEvent;
import com.galtaren.finance.financialEvent.filter.ConditionFactory;
import com.galtaren.finance.financialEventBuilder.FinancialEventProducer;
import com.galtaren.finance.instrument.InstrumentFlowCollection;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FinancialEventProducerPricingModelC
    extends PricingModelC implements FinancialEventProducerPricingModel {
  /**
   * Index of the PV objective in the dependent objectives list. It is the parent's count, taken
   * through super at field initialization, so it names the slot this class's
   * getNumberOfDependentPricingObjectives override adds after the parent's slots. For example, if
   * the parent reports 2 dependents, the PV objective sits at index 2 and this class reports 3.
   */
  protected final int PV_OBJECTIVE_INDEX = super.
      getNumberOfDependentPricingObjectives();

  public void computeAccrual(FinancialEventProducer priceable, PricingObjective
                             objective, PricingSession pricingSession,
                             PriceablePricingResultCache cache) {
    // The objective's result is reused from the cache and reset first, so flows left from an
    // earlier computation are not added into the net again.
    PricingResult result = cache.getOrCreatePricingResult(objective);
    result.initialize();
    // The objective's result must be an InstrumentFlowCollectionPricingResult, or this cast throws
    // ClassCastException.
    InstrumentFlowCollection flows = ( (
        InstrumentFlowCollectionPricingResult) result).
        getInstrumentFlowCollection();
    IdcDate valuationDate = pricingSession.getValuationDate();
    List events = null;
    try {
      // The producer's events are copied into a new list and filtered to instances of the interest
      // payment event class, which is looked up by name.
      Class ipEventClass = Class.forName(
          "com.galtaren.finance.financialEvent.InterestPaymentEvent");
      events = new FinancialEventCollectionC(new ArrayList(priceable.createFinancialEvents()),
          ConditionFactory.newIsInstanceOf(ipEventClass)).getEvents();
    }
    catch (ClassNotFoundException e) {
    }
    // One sub-cache is shared by all events. Its priceable is switched to the current event before
    // each computation, and the result is read back right after it.
    PriceablePricingResultCache subCache = cache.getOrCreateSubCache();
    for (Iterator iterator = events.iterator(); iterator.hasNext(); ) {
      InterestPaymentEvent ipEvent = (InterestPaymentEvent) (iterator.next());
      // Only events that begin before the valuation date and end after it are priced, as decided
      // by isEarlierThan and isLaterThan. Events lying wholly before or after that date add
      // nothing.
      if (ipEvent.getBeginDate().isEarlierThan(valuationDate) &&
          ipEvent.getEndDate().isLaterThan(valuationDate)) {
        subCache.setPriceable(ipEvent);
        try {
          // The session picks the pricing model for the event itself, so accrual is computed by
          // that event's model rather than by this one, with the same objective.
          PricingModel pricingModel = pricingSession.getPricingModel(ipEvent);
          objective.compute(ipEvent, pricingSession, subCache, pricingModel);
        }
        catch (PricingException e) {
          // Failures are logged, not rethrown, and the event is skipped and adds nothing to the
          // net.
          log.error("Error getting pricing model or in computing accrual objective", e);
          continue;
        }
        // The sub-cache result for the same objective is read back, and it too must be an
        // InstrumentFlowCollectionPricingResult.
        PricingResult accrualResult = subCache.getPricingResult(objective);
        InstrumentFlowCollection accrual = ( (
            InstrumentFlowCollectionPricingResult) accrualResult).
            getInstrumentFlowCollection();
        // Adds this event's accrual into the net of the producer's result, so several spanning
        // events each add their own share.
        flows.addToNet(accrual);
      }
    }
  }

  public void computeAccrual(Priceable priceable, PricingObjective objective,
                             PricingSession pricingSession,
                             PriceablePricingResultCache cache) {
    computeAccrual( (FinancialEventProducer) priceable, objective, pricingSession,
                   cache);
  }

  /**
   * Empty, so calling this through the Priceable overload leaves the cache untouched.
   */
  public void computeAdditionalPaymentPV(FinancialEventProducer priceable,
                                         PricingObjective objective,
                                         PricingSession pricingSession,
                                         PriceablePricingResultCache cache) {}

  public void computeAdditionalPaymentPV(Priceable priceable,
                                         PricingObjective objective,
                                         PricingSession pricingSession,
                                         PriceablePricingResultCache cache) {
    computeAdditionalPaymentPV( (FinancialEventProducer) priceable, objective,
                               pricingSession, cache);

  }

  /**
   * Empty, like the PV, PV01 and additional-payment PV typed overloads; the Priceable overloads
   * only cast and forward to them.
   */
  public void computePayment(FinancialEventProducer priceable,
                             PricingObjective objective,
                             PricingSession pricingSession,
                             PriceablePricingResultCache cache) {}

  public void computePayment(Priceable priceable, PricingObjective objective,
                             PricingSession pricingSession,
                             PriceablePricingResultCache cache) {
    computePayment( (FinancialEventProducer) priceable, objective, pricingSession,
                   cache);
  }

  public void computePV(FinancialEventProducer priceable,
                        PricingObjective objective, PricingSession pricingSession,
                        PriceablePricingResultCache cache) {}

  public void computePV(Priceable priceable, PricingObjective objective,
                        PricingSession pricingSession,
                        PriceablePricingResultCache cache) {
    computePV( (FinancialEventProducer) priceable, objective, pricingSession,
              cache);
  }

  public void computePV01(FinancialEventProducer priceable,
                          PricingObjective objective,
                          PricingSession pricingSession,
                          PriceablePricingResultCache cache) {}

  public void computePV01(Priceable priceable, PricingObjective objective,
                          PricingSession pricingSession,
                          PriceablePricingResultCache cache) {
    computePV01( (FinancialEventProducer) priceable, objective, pricingSession,
                cache);
  }

  /**
   * Reports one more dependent objective than the parent, and PV_OBJECTIVE_INDEX points at that
   * added slot.
   */
  protected int getNumberOfDependentPricingObjectives() {
    int numberOfDependentPricingObjectives = super.
        getNumberOfDependentPricingObjectives();
    numberOfDependentPricingObjectives++;
    return numberOfDependentPricingObjectives;
  }

  /**
   * Returns the dependent objective at PV_OBJECTIVE_INDEX cast to PricingObjective, so the list
   * must hold more entries than that index.
   */
  protected PricingObjective getPVObjective() {
    Object objective = getDependentPricingObjectives().get(PV_OBJECTIVE_INDEX);
    return (PricingObjective) objective;
  }


}
