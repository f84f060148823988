package com.galtaren.finance.fraTrade;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.financialEvent.FinancialEventClassification;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.InterestPaymentEvent;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.financialEvent.SingleInterestRateResetEvent;
import com.galtaren.finance.financialEvent.filter.ConditionFactory;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRate.CompoundingCalculator;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Concrete implementation of the <b>FRATrade </b> interface. Instances of this
 * class are created by the FRAFactory.
 *
 * @see com.galtaren.finance.fraTrade.FRAFactory
 */
public class FRATradeC extends TradeC implements FRATrade {
    /**
     * discountCurveRateIndexClassification property
     */
    private ValueHolderInterface discountCurveRateIndexClassification = new ValueHolder();

    /**
     * forecastCurveRateIndexClassification property
     */
    private ValueHolderInterface forecastCurveRateIndexClassification = new ValueHolder();

    /**
     * anchorDate property
     */
    protected IdcDate anchorDate;

    /**
     * counterparty A receives the fra rate if true, else counterparty B
     * receives the fra rate.
     */
    protected boolean doesCounterpartyAReceiveFRARate;

    /**
     * paymentCalendar property
     */
    protected BusinessCalendar paymentCalendar;

    /**
     * resetCalendar property
     */
    protected BusinessCalendar resetCalendar;

    /**
     * premiumPaymentEvent property
     */
    protected transient PaymentEvent premiumPaymentEvent;

    /**
     * settlementPaymentEvent property
     */
    protected transient InterestPaymentEvent settlementPaymentEvent;

    /**
     * settlementCalculationEvent property
     */
    protected transient InterestCalculationEvent settlementCalculationEvent;

    /**
     * settlementRateResetEvent property
     */
    protected transient SingleInterestRateResetEvent settlementRateResetEvent;

    /**
     * Period added to the anchor date to give the unadjusted settlement date.
     */
    private DatePeriod settlementTerm;

    private DatePeriod unadjustedSettlementTerm;

    /**
     * Returns anchorDate.
     *
     * @return anchorDate
     */
    public IdcDate getAnchorDate() {
        return this.anchorDate;
    }

    /**
     * Hook for subclasses to supply the anchor date used in date derivation; here it is the stored
     * date.
     */
    protected IdcDate getComputedAnchorDate() {
        return this.anchorDate;
    }

    /**
     * @return day count
     */
    public DayCount getDayCount() {
        return null;
    }

    /**
     * @return fra rate
     */
    public double getFRARateAmount() {
        return getSettlementRateResetEvent().getFloatingInterestRate().getSpreadRateAmount();
    }

    /**
     * @return interest index
     */
    public InterestRateIndex getInterestRateIndex() {
        return getSettlementRateResetEvent().getFloatingInterestRate().getInterestRateIndex();
    }

    /**
     * @return notional amount
     */
    public double getNotionalAmount() {
        return getSettlementCalculationEvent().getNotionalAmount();
    }

    /**
     * @return notional instrument
     */
    public Instrument getNotionalInstrument() {
        return getSettlementPaymentEvent().getPaymentInstrument();
    }

    /**
     * Returns paymentCalendar.
     *
     * @return paymentCalendar
     */
    public BusinessCalendar getPaymentCalendar() {
        return this.paymentCalendar;
    }

    /**
     * @return payment amount
     */
    public double getPremiumPaymentAmount() {
        return getPremiumPaymentEvent().getPaymentAmount();
    }

    /**
     * @return payment date
     */
    public IdcDate getPremiumPaymentDate() {
        return getPremiumPaymentEvent().getPaymentDate();
    }

    /**
     * @return premiun payment event
     */
    public PaymentEvent getPremiumPaymentEvent() {
        // The result is cached until invalidateTransients is called. An empty event collection
        // makes get(0) throw, and an event that is not a PaymentEvent makes the cast fail.
        if (this.premiumPaymentEvent == null) {
            // return payment event with payment type classification
            // instance created as a premium payment.
            List candidatePremiumPaymentEvents = getFinancialEventCollection().where(ConditionFactory.newFinancialEventClassificationIsInstanceOf(FinancialEventClassification.class)).getEvents();

            if (candidatePremiumPaymentEvents.size() > 0) {
                this.premiumPaymentEvent = (PaymentEvent) candidatePremiumPaymentEvents.get(0);
            } else { // fall back to the first event of the trade
                this.premiumPaymentEvent = (PaymentEvent) getFinancialEventCollection().getEvents().get(0);
            }
        }

        return this.premiumPaymentEvent;
    }

    /**
     * @return premiun payment instrument
     */
    public Instrument getPremiumPaymentInstrument() {
        return getPremiumPaymentEvent().getPaymentInstrument();
    }

    /**
     * Returns resetCalendar.
     *
     * @return resetCalendar
     */
    public BusinessCalendar getResetCalendar() {
        return this.resetCalendar;
    }

    /**
     * Returns the rollConvention from the payment calendar.
     *
     * @returns RollConvention
     * @see com.galtaren.finance.dateGeneration.RollConvention
     */
    public RollConvention getRollConvention() {
        return getPaymentCalendar().getRollConvention();
    }

    /**
     * @return settlement calculation event
     */
    public InterestCalculationEvent getSettlementCalculationEvent() {
        if (this.settlementCalculationEvent == null) {
            // Takes the first InterestCalculationEvent and caches it. If there is none, get(0)
            // throws.
            this.settlementCalculationEvent = (InterestCalculationEvent) getFinancialEventCollection().where(ConditionFactory.newIsInstanceOf(InterestCalculationEvent.class)).getEvents().get(0);
        }

        return this.settlementCalculationEvent;
    }

    /**
     * @return settlement payment event
     */
    public InterestPaymentEvent getSettlementPaymentEvent() {
        if (this.settlementPaymentEvent == null) {
            // Uses the same classification filter as the premium payment lookup, so both may
            // resolve to the same event.
            this.settlementPaymentEvent = (InterestPaymentEvent) getFinancialEventCollection().where(ConditionFactory.newFinancialEventClassificationIsInstanceOf(FinancialEventClassification.class)).getEvents().get(0);
        }

        return this.settlementPaymentEvent;
    }

    /**
     * @return settlement rate reset event
     */
    public SingleInterestRateResetEvent getSettlementRateResetEvent() {
        if (this.settlementRateResetEvent == null) {
            // Takes the first SingleInterestRateResetEvent and caches it. If there is none, get(0)
            // throws.
            this.settlementRateResetEvent = (SingleInterestRateResetEvent) getFinancialEventCollection().where(ConditionFactory.newIsInstanceOf(SingleInterestRateResetEvent.class)).getEvents().get(0);
        }

        return this.settlementRateResetEvent;
    }

    public void invalidateTransients() {
        this.premiumPaymentEvent = null;
        this.settlementPaymentEvent = null;
        this.settlementCalculationEvent = null;
        this.settlementRateResetEvent = null;
    }

    /**
     * Sets a new anchor date.
     *
     * @param anchorDate   The new anchor date.
     */
    public void setAnchorDate(IdcDate anchorDate) {
        this.anchorDate = anchorDate;
    }

    /**
     * @param dayCount day count
     */
    public void setDayCount(DayCount dayCount) {
        // The day count is applied both to the calculation period and to the reset rate's units,
        // so the two stay consistent.
        getSettlementCalculationEvent().setCalculationPeriodDayCount(dayCount);

        getSettlementRateResetEvent().getFloatingInterestRate().getInterestRateUnits().setDayCount(dayCount);

        // The rate units take the index's compounding calculator only when they have none; an
        // existing calculator is kept.
        if (getSettlementRateResetEvent().getFloatingInterestRate().getInterestRateUnits().getCompoundingCalculator() == null) {
            CompoundingCalculator compounding = getInterestRateIndex().getInterestRateUnits().getCompoundingCalculator();

            getSettlementRateResetEvent().getFloatingInterestRate().getInterestRateUnits().setCompoundingCalculator(compounding);
        }
    }

    public void setDoesCounterpartyAReceiveFRARate(boolean cptyAReceives) {
        this.doesCounterpartyAReceiveFRARate = cptyAReceives;
    }

    /**
     * @param fraRate fra rate amount
     */
    public void setFRARateAmount(double fraRate) {
        getSettlementRateResetEvent().getFloatingInterestRate().setSpreadRateAmount(fraRate);
    }

    /**
     * @param interestRateIndex interest rate index
     */
    public void setInterestRateIndex(InterestRateIndex interestRateIndex) {
        getSettlementRateResetEvent().getFloatingInterestRate().setInterestRateIndex(interestRateIndex);
    }

    /**
     * @param notionalAmount notional amount
     */
    public void setNotionalAmount(double notionalAmount) {
    }

    /**
     * @param anInstrument notional instrument
     */
    public void setNotionalInstrument(Instrument anInstrument) {
        getSettlementPaymentEvent().setPaymentInstrument(anInstrument);
    }

    /**
     * Sets paymentCalendar.
     *
     * @param paymentCalendar
     */
    public void setPaymentCalendar(BusinessCalendar paymentCalendar) {
        this.paymentCalendar = paymentCalendar;
    }

    /**
     * @param premiumPaymentAmount payment amount
     */
    public void setPremiumPaymentAmount(double premiumPaymentAmount) {
        getPremiumPaymentEvent().setPaymentAmount(premiumPaymentAmount);
    }

    /**
     * @param premiumPaymentDate payment date
     */
    public void setPremiumPaymentDate(IdcDate premiumPaymentDate) {
        getPremiumPaymentEvent().setPaymentDate(premiumPaymentDate);
        // Begin, end and payment dates are set to the same day, so the premium event covers a
        // single date.
        getPremiumPaymentEvent().setBeginDate(premiumPaymentDate);
        getPremiumPaymentEvent().setEndDate(premiumPaymentDate);
    }

    /**
     * @param p premiun payment event
     */
    public void setPremiumPaymentEvent(PaymentEvent p) {
        this.premiumPaymentEvent = p;
        // The event is added to the collection as well as cached, so it is found again after
        // invalidateTransients. Calling this twice adds the event twice.
        getFinancialEventCollection().addElement(p);
        p.setContainingTrade(this);
    }

    /**
     * @param premiumPaymentInstrument premiun payment instrument
     */
    public void setPremiumPaymentInstrument(Instrument premiumPaymentInstrument) {
        getPremiumPaymentEvent().setPaymentInstrument(premiumPaymentInstrument);
    }

    /**
     * Sets resetCalendar.
     *
     * @param resetCalendar
     */
    public void setResetCalendar(BusinessCalendar resetCalendar) {
        this.resetCalendar = resetCalendar;
    }

    /**
     * Sets both the reset calendar and payment calendar to the specified roll
     * convention.
     *
     * @param rollConvention
     * @see com.galtaren.finance.dateGeneration.RollConvention
     */
    public void setRollConvention(RollConvention rollConvention) {
        // Both calendars must be set before this is called.
        getPaymentCalendar().setRollConvention(rollConvention);
        getResetCalendar().setRollConvention(rollConvention);
    }

    /**
     * @param c settlement calculation event
     */
    public void setSettlementCalculationEvent(InterestCalculationEvent c) {
        this.settlementCalculationEvent = c;
        // The event is added to the collection so that the lazy lookup finds it once the cache is
        // cleared.
        getFinancialEventCollection().addElement(c);
        c.setContainingTrade(this);
    }

    /**
     * @param p settlement payment event
     */
    public void setSettlementPaymentEvent(InterestPaymentEvent p) {
        this.settlementPaymentEvent = p;
        getFinancialEventCollection().addElement(p);
        p.setContainingTrade(this);
    }

    /**
     * @param c settlement rate reset event
     */
    public void setSettlementRateResetEvent(SingleInterestRateResetEvent c) {
        this.settlementRateResetEvent = c;
        getFinancialEventCollection().addElement(c);
        c.setContainingTrade(this);
    }

    /**
     * @return true if counterparty A receives the fra rate
     */
    public boolean doesCounterpartyAReceiveFRARate() {
        return this.doesCounterpartyAReceiveFRARate;
    }

    public InterestRateIndexClassification getDiscountCurveRateIndexClassification() {
        return (InterestRateIndexClassification) this.discountCurveRateIndexClassification.getValue();
    }

    public InterestRateIndexClassification getForecastCurveRateIndexClassification() {
        return (InterestRateIndexClassification) this.forecastCurveRateIndexClassification.getValue();
    }

    public IdcDate getMaturityDate() {
        // The adjusted date is cached once computed. Later changes to the calendar or the term are
        // not picked up until maturityDate is cleared.
        if (maturityDate == null) {
            maturityDate = getPaymentCalendar().businessDateFor(getUnadjustedMaturityDate());
        }

        return maturityDate;
    }

    /**
     * Returns the settlement date, adjusted to a business date of the payment calendar.
     *
     * @return settlementDate
     */
    public IdcDate getSettlementDate() {
        // Cached like the maturity date; the payment calendar must be set.
        if (settlementDate == null) {
            settlementDate = getPaymentCalendar().businessDateFor(getUnadjustedSettlementDate());
        }

        return settlementDate;
    }

    /**
     * @return Settlement term
     */
    public DatePeriod getSettlementTerm() {
        return settlementTerm;
    }

    /**
     * Returns maturity date. Date is not adjusted for holidays.
     *
     * @return maturity date
     */
    public IdcDate getUnadjustedMaturityDate() {
        IdcDate ued = this.unadjustedMaturityDate;

        if (ued == null) {
            // With no stored date, the maturity date is derived as the anchor date plus the trade
            // term, for example an anchor date plus six months.
            ued = getComputedAnchorDate().addDatePeriod(getTerm());
        }

        return ued;
    }

    /**
     * Returns settlement date. Date is not adjusted for holidays.
     *
     * @return settlement date
     */
    public IdcDate getUnadjustedSettlementDate() {
        IdcDate ubd = this.unadjustedSettlementDate;

        if (ubd == null) {
            // With no stored date, the settlement date is derived as the anchor date plus the
            // settlement term, for example an anchor date plus three months. The anchor date must
            // not be null.
            ubd = getComputedAnchorDate().addDatePeriod(getSettlementTerm());
        }

        return ubd;
    }

    /**
     * @param discountCurve
     */
    public void setDiscountCurveRateIndexClassification(InterestRateIndexClassification discountCurve) {
        this.discountCurveRateIndexClassification.setValue(discountCurve);
    }

    /**
     * @param forecastCurve
     */
    public void setForecastCurveRateIndexClassification(InterestRateIndexClassification forecastCurve) {
        this.forecastCurveRateIndexClassification.setValue(forecastCurve);
    }

    /**
     * @param settlementTerm - for fra rate
     */
    public void setSettlementTerm(DatePeriod settlementTerm) {
        this.settlementTerm = settlementTerm;
    }
}
