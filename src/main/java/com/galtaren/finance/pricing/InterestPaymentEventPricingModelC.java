/*
 * Prices an interest payment event that groups interest calculation events. computeAccrual calls
 * computePayment into the same cache and reads the paying counterparty's total in the payment
 * instrument. It then books the share accrued up to the valuation date as a net flow.
 * computeDPvOfRate prices each calculation event's fixed rate through that event's own pricing
 * model, in one shared sub-cache. It sums notional times year fraction over the events, then
 * scales the sum by the payment's interest percentage. Two objective slots follow the parent's:
 * computed interest, then fixed rate.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.accrualDayCount.AccrualDayCount;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.InterestPaymentEvent;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.instrument.InstrumentFlowCollection;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.time.IdcDate;

public class InterestPaymentEventPricingModelC extends PaymentEventPricingModelC
implements InterestPaymentEventPricingModel {
	private static boolean DEBUG = false;

	/**
	 * Computed interest takes the first slot after the parent's count and the fixed rate the next
	 * one, matching the +2 in getNumberOfDependentPricingObjectives.
	 */
	protected final int COMPUTED_INTEREST_OBJECTIVE_INDEX = super
			.getNumberOfDependentPricingObjectives();
	protected final int FIXED_RATE_OBJECTIVE_INDEX = super
			.getNumberOfDependentPricingObjectives() + 1;

	/**
	 * Stores the accrued share of the payment as a net flow from payer to receiver under
	 * accrualObjective.
	 */
	public void computeAccrual(InterestPaymentEvent event,
			PricingObjective accrualObjective,
			PricingSession pricingSession, PriceablePricingResultCache cache) {
		PricingResult result = cache.getOrCreatePricingResult(accrualObjective);

		result.setPriceable(event);
		result.initialize();

		PricingObjective paymentObjective = getPaymentObjective();
		// The payment is computed into the same cache first, because the read just below expects
		// the payment objective's result to be there.
		computePayment(event, paymentObjective,
				pricingSession, cache);

		PricingResult paymentResult = cache.getPricingResult(paymentObjective);
		InstrumentFlowCollection flows = ((InstrumentFlowCollectionPricingResult) paymentResult)
				.getInstrumentFlowCollection();
		double paymentAmount = flows.getTotalPay(event.getPayingCounterparty(),
				event.getPaymentInstrument());
		AccrualDayCount accrualDayCount = event.getAccrualDayCount();
		// Arguments are the accrual start (the period begin), the valuation date, and the period's
		// begin and end, giving the part of the period elapsed by the valuation date.
		double accrualFraction = accrualDayCount.fractionOfPeriod(
				event.getBeginDate(), pricingSession.getValuationDate(),
				event.getBeginDate(), event.getEndDate());
		InstrumentFlowCollection accrual = ((InstrumentFlowCollectionPricingResult) result)
				.getInstrumentFlowCollection();
		// Example: a payment of 25,000 with an accrual fraction of 0.4 books 10,000 from payer to
		// receiver.
		accrual.addToNet(paymentAmount * accrualFraction, 
				event.getPaymentInstrument(),
				event.getPayingCounterparty(), event.getReceivingCounterparty());
	}

	public void computeAccrual(Priceable priceable,
			PricingObjective accrualObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
	    computeAccrual((InterestPaymentEvent)priceable, accrualObjective, pricingSession, cache);
    }
	   
	/**
	 * Stores the change in this payment's summed simple interest per unit change in the rate.
	 * Rates enter the interest linearly, so that change is the sum of notional times year
	 * fraction, scaled by the interest payment percentage.
	 */
	public void computeDPvOfRate(InterestPaymentEvent event,
			PricingObjective dPvOfRateObjective,
			PricingSession pricingSession, PriceablePricingResultCache cache) {
		PricingResult result = cache.getOrCreatePricingResult(
				dPvOfRateObjective);

		result.setPriceable(event);
		result.initialize();

		/*Determine the total length of the payment period.
		Then return the value of the Interest Payment Percentage times the
		total length of the payment period adjusted by the appropriate day count
		fractions*/
		double total = 0.0;
		// One sub-cache serves every calculation event. Each pass resets its priceable and
		// recomputes the fixed-rate result, so only the rate of the current event is held at any
		// time.
		PriceablePricingResultCache subCache = cache.getOrCreateSubCache();

		PricingObjective fixedRateObjective = getFixedRateObjective();

		InterestCalculationEvent icEvent =  event.getFirstCalculationEvent();
		InterestCalculationEvent lastICEvent =  event.getLastCalculationEvent();

		// The loop runs while the current period begins no later than lastICEvent, the last
		// calculation event of the payment.
		for (int i = 0; icEvent != null && icEvent.getBeginDate().isEarlierThanOrEqualTo(lastICEvent.getBeginDate()); i++) {
			// Each calculation event is priced by its own classification's model, which must
			// implement InterestCalculationEventPricingModel.
			InterestCalculationEventPricingModel icEventPM =
					(InterestCalculationEventPricingModel) icEvent.getPricingClassification().getPricingModel();

			subCache.setPriceable(icEvent);
			icEventPM.computeFixedRate(icEvent, fixedRateObjective, pricingSession, subCache);
			PricingResult rateResult = subCache.getPricingResult(
					fixedRateObjective);
			FixedInterestRate rate = ((FixedInterestRatePricingResult) rateResult).
					getFixedInterestRate();
			double principal = icEvent.getNotionalAmount();

			// The rate's amount is not used in the total; the rate is needed only for its day
			// count, which sets the year fraction.
			DayCount dayCount = rate.getInterestRateUnits().getDayCount();
			IdcDate beginDate = icEvent.getBeginDate();
			IdcDate endDate = icEvent.getEndDate();
			double fraction = dayCount.fractionOfYear(beginDate, endDate);

			// Example: two quarterly periods on 1,000,000 with fractions of 0.25 each add up to
			// 500,000 before scaling.
			total += principal * fraction;
			// Walks forward through getNextEvent. The loop stops when the next event is null or
			// begins after lastICEvent, and every event in between must be an
			// InterestCalculationEvent.
			icEvent = (InterestCalculationEvent) icEvent.getNextEvent();
			if (DEBUG)
				log.debug("period = " + (i + 1) + '\t' +
						"Rate = " + rate.getInterestRateAmount() + '\t' +
						"Frac = " + fraction + '\t' +
						"Total = " + total);
		}
		// Example: a total of 500,000 with a percentage of 1.0 stays 500,000; with 0.5 it becomes
		// 250,000.
		total *= event.getInterestPaymentPercentage();
		((DoublePricingResult) result).setValue(total);
	}
	   
	public void computeDPvOfRate(Priceable priceable,
			PricingObjective dPvOfRateObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
	    computeDPvOfRate((InterestPaymentEvent)priceable, dPvOfRateObjective, pricingSession, cache);
    }
	   
	public void computePayment(InterestPaymentEvent event,
			PricingObjective paymentObjective,
			PricingSession pricingSession, PriceablePricingResultCache cache) {
		// The payment result is created or reused and reset before a net flow is added from the
		// paying to the receiving counterparty.
		PricingResult result = cache.getOrCreatePricingResult(paymentObjective);

		result.setPriceable(event);
		result.initialize();

		double total = 0.0;
		cache.getOrCreateSubCache();

		getComputedInterestObjective();

		InstrumentFlowCollection payment = ((InstrumentFlowCollectionPricingResult) result)
				.getInstrumentFlowCollection();
		payment.addToNet(total, 
				event.getPaymentInstrument(),
				event.getPayingCounterparty(), event.getReceivingCounterparty());
	}

	/**
	 * Both overloads cast to InterestPaymentEvent and delegate, so any other priceable type throws
	 * ClassCastException.
	 */
	public void computePayment(PaymentEvent priceable,
			PricingObjective paymentObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
	    computePayment((InterestPaymentEvent)priceable, paymentObjective, pricingSession, cache);
    }
	   
	public void computePayment(Priceable priceable,
			PricingObjective paymentObjective, PricingSession pricingSession,
			PriceablePricingResultCache cache) {
	    computePayment((InterestPaymentEvent)priceable, paymentObjective, pricingSession, cache);
    }
	   
	protected PricingObjective getComputedInterestObjective() {
		Object objective =
				getDependentPricingObjectives().get(COMPUTED_INTEREST_OBJECTIVE_INDEX);

		return (PricingObjective) objective;
	}
	
	protected PricingObjective getFixedRateObjective() {
		Object objective =
				getDependentPricingObjectives().get(FIXED_RATE_OBJECTIVE_INDEX);

		return (PricingObjective) objective;
	}
	
	protected int getNumberOfDependentPricingObjectives() {
		return super.getNumberOfDependentPricingObjectives() + 2;
	}
}
