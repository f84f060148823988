package com.galtaren.finance.fraTrade;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.InterestPaymentEvent;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.financialEvent.SingleInterestRateResetEvent;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

/**
 * A simple valuable object class to hold FRA trade.
 */
public interface FRATrade extends Trade {

    /**
     * Base date from which the settlement and maturity dates are derived by adding the settlement
     * term and the trade term.
     */
    IdcDate getAnchorDate();

    /**
     * FRATradeC returns null here, even after setDayCount has been called.
     */
    DayCount getDayCount();

    /**
     * In FRATradeC this is the spread amount of the settlement reset event's floating rate.
     */
    double getFRARateAmount();

    InterestRateIndex getInterestRateIndex();

    /**
     * In FRATradeC this is read from the settlement calculation event; the setter there has no
     * effect.
     */
    double getNotionalAmount();

    /**
     * @return notional instrument
     */
    Instrument getNotionalInstrument();

    BusinessCalendar getPaymentCalendar();

    double getPremiumPaymentAmount();

    IdcDate getPremiumPaymentDate();

    PaymentEvent getPremiumPaymentEvent();

    Instrument getPremiumPaymentInstrument();

    BusinessCalendar getResetCalendar();

    /**
     * In FRATradeC this is read from the payment calendar, which must be set first.
     */
    RollConvention getRollConvention();

    InterestCalculationEvent getSettlementCalculationEvent();

    InterestPaymentEvent getSettlementPaymentEvent();

    SingleInterestRateResetEvent getSettlementRateResetEvent();

    /**
     * sets anchor date
     */
    void setAnchorDate(IdcDate anchorDate);

    void setDayCount(DayCount dayCount);

    /**
     * Decides which counterparty the event builder makes the receiver of the settlement payment.
     */
    void setDoesCounterpartyAReceiveFRARate(boolean cptyAReceives);

    /**
     * sets fra rate amount
     */
    void setFRARateAmount(double fraRate);

    /**
     * sets interest rate index
     */
    void setInterestRateIndex(InterestRateIndex interestRateIndex);

    void setNotionalAmount(double notionalAmount);

    /**
     * @param anInstrument notional instrument
     */
    void setNotionalInstrument(Instrument anInstrument);

    /**
     * sets payment calendar
     */
    void setPaymentCalendar(BusinessCalendar paymentCalendar);

    void setPremiumPaymentAmount(double premiumPaymentAmount);

    /**
     * sets premium payment date
     */
    void setPremiumPaymentDate(IdcDate premiumPaymentDate);

    void setPremiumPaymentEvent(PaymentEvent p);

    void setPremiumPaymentInstrument(Instrument premiumPaymentInstrument);

    /**
     * sets reset calendar
     */
    void setResetCalendar(BusinessCalendar resetCalendar);

    /**
     * sets roll convention
     */
    void setRollConvention(RollConvention rollConvention);

    void setSettlementCalculationEvent(InterestCalculationEvent c);

    void setSettlementPaymentEvent(InterestPaymentEvent p);

    void setSettlementRateResetEvent(SingleInterestRateResetEvent c);

    /**
     * Clears the cached settlement and premium events so that they are looked up again from the
     * event collection.
     */
    void invalidateTransients();

    /**
     * @return true if counterparty A receives fra rate
     */
    boolean doesCounterpartyAReceiveFRARate();

    /**
     * Get the discountCurve interest rate index classification to specify the zero curve for isolated
     * discounting.
     * @return InterestRateIndexClassification instance this is a discounting curve derivative of the base InterestRateIndex
     */
    InterestRateIndexClassification getDiscountCurveRateIndexClassification();

    /**
     * Get the forecastCurve interest rate index classification to specify the zero curve for isolated
     * forecast curve.
     * @return InterestRateIndexClassification instance this is a forecast curve derivative of the base InterestRateIndex
     */
    InterestRateIndexClassification getForecastCurveRateIndexClassification();

    /**
     * @return Settlement term
     */
    DatePeriod getSettlementTerm();

    /**
     * sets the discountCurve interest rate index classification to specify the zero curve for isolated discounting.
     * @param discountCurve
     */
    void setDiscountCurveRateIndexClassification(InterestRateIndexClassification discountCurve);

    /**
     * sets the forecastCurve interest rate index classification to specify the zero curve for isolated forecasting.
     * @param forecastCurve
     */
    void setForecastCurveRateIndexClassification(InterestRateIndexClassification forecastCurve);

    /**
     * sets settlement term
     * @param settlementTerm - for fra rate
     */
    void setSettlementTerm(DatePeriod settlementTerm);
}
