package com.galtaren.finance.financialEvent;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.exerciseCondition.ExerciseCondition;
import com.galtaren.finance.exerciseRule.ExerciseRule;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

/**
 * Model for common elements of any ContingentPaymentEvent
 */
public interface ContingentPaymentEvent extends PaymentEvent
{
    /** Returns the ContingentPaymentEvents exerciseBeginDate */
    public IdcDate getExerciseBeginDate();

    /** Returns the ContingentPaymentEvents exerciseBusinessCalendar */
    public BusinessCalendar getExerciseBusinessCalendar();

    /** Returns the ContingentPaymentEvents exerciseCondition */
    public ExerciseCondition getExerciseCondition();

    /** Returns the ContingentPaymentEvents exerciseDateRule */
    public DateRule getExerciseDateRule();

    /** Returns the ContingentPaymentEvents exerciseEndDate */
    public IdcDate getExerciseEndDate();

    /** Returns the ContingentPaymentEvents exerciseRule */
    public ExerciseRule getExerciseRule();

    /** Returns the ContingentPaymentEvents expirationDateTime */
    public IdcDateTime getExpirationDateTime();

    /** Returns the ContingentPaymentEvents settlementAmount */
	public double getSettlementAmount();

    /** Returns the ContingentPaymentEvents settlementInstrument */
	public Instrument getSettlementInstrument();

    /** Returns the ContingentPaymentEvents StrikePrice value */
	public double getStrikePrice();

    /** Returns the ContingentPaymentEvents underlyingInstrument */
    public Instrument getUnderlyingInstrument();

    /** Returns the underlyingAmount */
    public double getUnderlyingAmount();

    /**
     * Returns the underlying asset's volatility 
     */
    public double getVolatility();

    /**
     * Returns the DayCount for volatility 
     */
    public DayCount getVolatilityDayCount();

    /**
     * Returns a boolean indicating whether the ContingentPaymentEvent
     * is a callOption or not
     */
    public boolean isCallOption();

    /**
     * Returns a boolean indicating whether the ContingentPaymentEvent
     * is a putOption or not
     */
    public boolean isPutOption();

    /**
     * Returns a boolean indicating whether the ContingentPaymentEvent
     * has physical settlements
     */
    public boolean isPhysicalSettlement();

    /**
     * Returns a boolean indicating whether the ContingentPaymentEvent
     * has cash settlements
     */
    public boolean isCashSettlement();

    /** Stores the value of the exerciseBeginDate passed in */
    public void setExerciseBeginDate(IdcDate exerciseBeginDate);

    /** Stores the value of the exerciseBusCal passed in */
    public void setExerciseBusinessCalendar(BusinessCalendar businessCal);

    /** Stores the value of the exerCondition passed in */
    public void setExerciseCondition(ExerciseCondition exerCondition);

    /** Stores the value of the exerDateRule passed in */
    public void setExerciseDateRule(DateRule exerDateRule);

    /** Stores the value of the exerciseEndDate passed in */
    public void setExerciseEndDate(IdcDate exerciseEndDate);

    /** Stores the value of the exerciseRule passed in */
    public void setExerciseRule(ExerciseRule exerciseRule);

    /**
     * In ContingentPaymentEventC this also moves the end date to the date part of expDate, without
     * regard to any business calendar.
     */
    public void setExpirationDateTime(IdcDateTime expDate);

    /** sets the option to a CallOption
     */
    public void setCallOption();

    /** sets the option to a PutOption
     */
    public void setPutOption();

    /** sets the call/put indicator
     */
    public void setCallPutIndicator(char indicator);

    /**
     * Sets the ContingentPaymentEvent's settlement to Physical settlement 
     */
    public void setPhysicalSettlement();

    /**
     * Sets the ContingentPaymentEvent's settlement to Cash settlement 
     */
    public void setCashSettlement();

    /**
     * Sets the ContingentPaymentEvent's settlement indicator 
     */
    public void setSettlementIndicator(char indicator);

    /** Stores the value of the settlementAmount passed in */
    public void setSettlementAmount(double settlementAmount);

    /** Stores the value of the settlementInstrument passed in */
	public void setSettlementInstrument(Instrument settlementInstrument);

	/** Sets the ContingentPaymentEvent from its StrikePrice value */
	public void setStrikePrice(double strikePrice);

	/** Sets the contained or underlying instrument */
	public void setUnderlyingInstrument(Instrument underlying);

	/** Sets the ContingentPaymentEvent from its paymentAmount value */
	public void setUnderlyingAmount(double underlyingAmount);

    /**
     * Stores the underlying asset's volatility 
     */
    public void setVolatility(double vol);

    /**
     * Sets the DayCount for volatility
     */
    public void setVolatilityDayCount(DayCount dc);
}
