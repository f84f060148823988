/*
 * Adapts the interest-calculation pricing model to FRA trades. The first method subtracts the
 * reset event's floating-rate spread from a basic rate over the reset period. The second scales an
 * interest amount by a forward discount factor taken from the payment instrument's discount curve.
 */
package com.galtaren.finance.fraTrade;

import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.InterestPaymentEvent;
import com.galtaren.finance.financialEvent.InterestRateCalculationEvent;
import com.galtaren.finance.financialEvent.SingleInterestRateResetEvent;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.FloatingInterestRate;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.pricing.InterestCalculationEventPricingModelC;
import com.galtaren.finance.pricing.PricingSession;
import com.galtaren.finance.zeroCurve.ZeroCurve;
import com.galtaren.time.IdcDate;

/**
 * FRAInterestCalculationEventPricingModelC calculates the interest amount
 * payable on a FRA trade.
 */
public class FRAInterestCalculationEventPricingModelC extends InterestCalculationEventPricingModelC {
    private static boolean DEBUG = false;

    /**
     * Returns basic rate minus spread: a basic rate of 5.0 and a spread of 4.5 give 0.5.
     */
    protected FixedInterestRate addSpreadToBasicRate(FixedInterestRate basicRate, InterestCalculationEvent event, InterestRateCalculationEvent ircEvent) {
        // Throws ClassCastException unless the calculation event is a
        // SingleInterestRateResetEvent.
        SingleInterestRateResetEvent resetEvent = (SingleInterestRateResetEvent) ircEvent;
        FixedInterestRate resultRate = null;
        FloatingInterestRate floatingRate = resetEvent.getFloatingInterestRate();
        // Cloning the units keeps the negation below from touching the floating rate's own units.
        FixedInterestRate negatedSpread = InterestRateFactory.newFixedInterestRate((InterestRateUnits) floatingRate.getInterestRateUnits().clone(), floatingRate.getSpreadRateAmount());

        negatedSpread.setInterestRateAmount((-1.0d) * negatedSpread.getInterestRateAmount());
        // Works on a clone so the caller's basicRate is left unchanged by add.
        resultRate = (FixedInterestRate) basicRate.clone();
        resultRate.add(negatedSpread, resetEvent.getBeginDate(), resetEvent.getEndDate());

        return resultRate;
    }

    /**
     * Multiplies by the forward discount factor over the event's dates: 10,000 with a factor of
     * 0.98 gives 9,800.
     */
    protected double adjustInterestAmount(PricingSession ps, InterestCalculationEvent icEvent, double interestAmount) {
        double result = interestAmount;
        double forwardDiscountFactor = 0.0d;
        IdcDate beginDate = icEvent.getBeginDate();
        IdcDate endDate = icEvent.getEndDate();
        // The containing event must be an InterestPaymentEvent, or the cast throws.
        Instrument instrument = ((InterestPaymentEvent) icEvent.getContainingFinancialEvent()).getPaymentInstrument();

        ZeroCurve discountCurve = ps.getDiscountCurve(icEvent, instrument);
        forwardDiscountFactor = discountCurve.getForwardDiscountFactor(beginDate, endDate);

        result *= forwardDiscountFactor;

        return result;
    }

    protected int getNumberOfDependentPricingObjectives() {
        int numberOfDependentPricingObjectives = super.getNumberOfDependentPricingObjectives();

        return numberOfDependentPricingObjectives;
    }
}
