package com.galtaren.finance.financialEvent;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.exerciseCondition.ExerciseCondition;
import com.galtaren.finance.exerciseRule.ExerciseRule;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Generic representation of a financial option.
 */
public class ContingentPaymentEventC extends PaymentEventC implements ContingentPaymentEvent
{
    /**
     * Lazy holders are created in the constructor; their getters return the holders' empty value
     * until something is set.
     */
    protected ValueHolderInterface exerciseCondition;
    protected ValueHolderInterface exerciseRule;
    protected ValueHolderInterface exerciseDateRule;

    /** Actual instrument representing what will get delivered, or payment when cashSettled */
    protected ValueHolderInterface settledInstrument;

    /** 'C' for a call option, 'P' for a put option */
    protected char callPutIndicator = 'C';

    /** 'P' for physical settlement, 'C' for cash settlement */
    protected char physicalIndicator = 'P';

    /**
     * Holds only this field; a subclass may mirror the value elsewhere, as
     * ContingentCurrencyPaymentEventC does with its FX rate.
     */
    protected double strikePrice = 0.0;

    protected double settlementAmount = 0.0;

    protected double volatility = 0.0;

    /** The DayCount for volatility, e.g. Actual_365, Actual_360 ... */
    protected ValueHolderInterface volatilityDayCount;

    /** This defines the expiry date, time, and time zone of the option */
    protected IdcDateTime expirationDateTime;
    
    /**
     * Held directly, not in a ValueHolder, and null until it is set.
     */
    protected BusinessCalendar exerciseBusCal;

    /** Creates a new ContingentPaymentEventC*/
	public ContingentPaymentEventC()
    {
        this.exerciseBusCal = null;

        this.exerciseCondition = new ValueHolder();
        this.exerciseRule = new ValueHolder();
        this.exerciseDateRule = new ValueHolder();

        this.settledInstrument = new ValueHolder();

        this.volatilityDayCount = new ValueHolder();

    }

    /** Returns the callPutIndicator */
    public char getCallPutIndicator()
    {
        return callPutIndicator;
    }

    /** Returns the ContingentPaymentEvents exerciseBeginDate */
    public IdcDate getExerciseBeginDate()
    {
        // Exercise begin and end dates are just the event's own begin and end dates, so setting
        // one also changes the other view.
        return getBeginDate();
    }

    /** Returns the ContingentPaymentEvents exerciseBusinessCalendar */
    public BusinessCalendar getExerciseBusinessCalendar()
    {
        return exerciseBusCal;
    }

    /** Returns the ContingentPaymentEvents exerciseCondition */
    public ExerciseCondition getExerciseCondition()
    {
        return (ExerciseCondition) exerciseCondition.getValue();
    }

    /** Returns the ContingentPaymentEvents exerciseEndDate */
    public IdcDate getExerciseEndDate()
    {
        return getEndDate(); 
    }

    /** Returns the ContingentPaymentEvents exerDateRule */
    public DateRule getExerciseDateRule()
    {
        return (DateRule) exerciseDateRule.getValue();
    }

    /** Returns the ContingentPaymentEvents exerciseRule */
    public ExerciseRule getExerciseRule()
    {
        return (ExerciseRule) exerciseRule.getValue();
    }

    /** Returns the expirationDateTime */
    public IdcDateTime getExpirationDateTime()
    {
        return expirationDateTime;        
    }

    /** Returns the ContingentPaymentEvents settlementAmount*/
	public double getSettlementAmount()
    {
        return settlementAmount;
    }

    /** Returns the ContingentPaymentEvents settledInstrument*/
	public Instrument getSettlementInstrument()
    {
        return (Instrument) settledInstrument.getValue();
    }

    /** Returns the ContingentPaymentEvents StrikePrice value */
	public double getStrikePrice()
    {
        return strikePrice;
    }

    /** Returns the ContingentPaymentEvents underlyingInstrument */
    public Instrument getUnderlyingInstrument()
    {
        return getContainingInstrument();
    }

    /** Returns the underlyingAmount */
    public double getUnderlyingAmount()
    {
        // The underlying amount is the payment amount; the two setters write the same value.
        return getPaymentAmount();
    }

    public double getVolatility()
    {
        return volatility;
    }

    public DayCount getVolatilityDayCount()
    {
        return (DayCount) volatilityDayCount.getValue();
    }

    /**
     * Returns a boolean indicating whether the ContingentPaymentEvent
     * is a callOption or not
     */
    public boolean isCallOption()
    {
        // Any indicator other than 'C' or 'P' makes both isCallOption and isPutOption false.
        return callPutIndicator == 'C';
    }

    /**
     * Returns a boolean indicating whether the ContingentPaymentEvent
     * is a putOption or not
     */
    public boolean isPutOption()
    {
        return callPutIndicator == 'P';
    }

    /**
     * Returns a boolean indicating whether the ContingentPaymentEvent
     * has physical settlements
     */
    public boolean isPhysicalSettlement()
    {
        // As with the call/put flag, an indicator other than 'P' or 'C' makes both settlement
        // checks false.
        return physicalIndicator == 'P';
    }

    /**
     * Returns a boolean indicating whether the ContingentPaymentEvent
     * has cash settlements
     */
    public boolean isCashSettlement()
    {
        return physicalIndicator == 'C';
    }

    /** Stores the value of the exerciseBeginDate passed in */
    public void setExerciseBeginDate(IdcDate exerciseBeginDate)
    {
        this.setBeginDate(exerciseBeginDate);
    }
    
    /** Stores the value of the exerBusCal passed in */
    public void setExerciseBusinessCalendar(BusinessCalendar exerBusCal)
    {
        this.exerciseBusCal = exerBusCal;
    }
    
    /** Stores the value of the exerCondition passed in */
    public void setExerciseCondition(ExerciseCondition exerciseCondition)
    {
        this.exerciseCondition.setValue(exerciseCondition);
    }

    /** Stores the value of the exerciseEndDate passed in */
    public void setExerciseEndDate(IdcDate exerciseEndDate)
    {
        this.setEndDate(exerciseEndDate);
        // The expiration is rebuilt from the date alone, so any time or zone set earlier with
        // setExpirationDateTime is overwritten. A null date throws before the expiration is set,
        // while setEndDate has already run.
        this.expirationDateTime = exerciseEndDate.toIdcDateTime();
    }

    /** Stores the value of the exerDateRule passed in */
    public void setExerciseDateRule(DateRule exerDateRule)
    {
        this.exerciseDateRule.setValue(exerDateRule);
    }

    /** Stores the value of the exerciseRule passed in */
    public void setExerciseRule(ExerciseRule exerciseRule)
    {
        this.exerciseRule.setValue(exerciseRule);
    }
    
    /** Stores the value of the expirationDateTime passed in and sets the endDate equal to the date in that instance.
     * This does not take any business calendars into account.
     */
    public void setExpirationDateTime(IdcDateTime expDate)
    {
        // The end date and the expiration are kept in step; the order of the setters decides which
        // one wins.
        this.setEndDate(expDate.getDate());        
        this.expirationDateTime = expDate;
    }
    
    /** sets the option to a CallOption
     */
    public void setCallOption()
    {
        callPutIndicator = 'C';
    }

    /** sets the option to a PutOption
     */
    public void setPutOption()
    {
        callPutIndicator = 'P';
    }

    /** sets the call/put indicator
     */
    public void setCallPutIndicator(char indicator)
    {
        // No check is made here; see isCallOption and isPutOption for how other characters behave.
        callPutIndicator = indicator;
    }

    /**
     * Sets the ContingentPaymentEvent's settlement to Physical settlement 
     */
    public void setPhysicalSettlement()
    {
        physicalIndicator = 'P';
    }

    /**
     * Sets the ContingentPaymentEvent's settlement to Cash settlement 
     */
    public void setCashSettlement()
    {
        physicalIndicator = 'C';
    }

    /**
     * Sets the ContingentPaymentEvent's settlement indicator 
     */
    public void setSettlementIndicator(char indicator)
    {
        // Stored as given; only 'P' and 'C' are recognised by the checks.
        physicalIndicator = indicator;
    }

    /** Sets the ContingentPaymentEvent's settlement Amount 
     * 
     * @param settlementAmount - Settlement Amount in instrument currency
     */
    public void setSettlementAmount(double settlementAmount)
    {
        this.settlementAmount = settlementAmount;
    }

    /** Sets the ContingentPaymentEvent's settlement Instrument 
     * 
     * @param settlementInstrument - Information concerning the instrument 
     * to be settled
     */
    public void setSettlementInstrument(Instrument settlementInstrument)
    {
        this.settledInstrument.setValue(settlementInstrument);
        // Also becomes the payment instrument, so both getters see the same instrument.
        setPaymentInstrument(settlementInstrument);
    }

    /** Sets the ContingentPaymentEvent's strike price 
     *  
     * @param strikePrice - Strike price
     */
	public void setStrikePrice(double strikePrice)
    {
        this.strikePrice = strikePrice;
    }

    /** Sets the ContingentPaymentEvent's underlying instrument - 
     * Sets the containing instrument 
     * 
     * @param underlying - Instrument containing the underlying instrument
     */
    public void setUnderlyingInstrument(Instrument underlying)
    {
        // The underlying is stored as the containing instrument; getContainingInstrument returns
        // the same object.
        setContainingInstrument(underlying);
    }

    /**
     * Sets the ContingentPaymentEvent from its paymentAmount value 
     * 
     * @param underlyingAmount - Underlying Amount
     */
    public void setUnderlyingAmount(double underlyingAmount)
    {
        setPaymentAmount(underlyingAmount);
    }

    public void setVolatility(double vol)
    {
        volatility = vol;
    }

    public void setVolatilityDayCount(DayCount dc)
    {
        volatilityDayCount.setValue(dc);
    }

}
