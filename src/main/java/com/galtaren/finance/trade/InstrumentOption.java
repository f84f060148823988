/*
 * Declares the contract for an option trade: its exercise schedule (begin and end dates, calendar,
 * date rule, exercise rule, expiration), its underlying and settlement instruments and amounts,
 * strike, term and delivery term, and its premium and contingent payment events. Direction,
 * call/put and settlement style each have boolean queries and setters, and the last two are also
 * exposed as single-character indicators.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.exerciseRule.ExerciseRule;
import com.galtaren.finance.financialEvent.ContingentPaymentEvent;
import com.galtaren.finance.financialEvent.PremiumPaymentEvent;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.util.List;

public interface InstrumentOption extends Trade {

	/** "C" corresponds to the value for a Call Option. */
	public static final char CALL_OPTION = 'C';
	
	/**
	 * PUT_OPTION has the same value 'P' as PHYSICAL_SETTLEMENT, so a bare 'P' means put or
	 * physical settlement only through the indicator it is passed to.
	 */
	public static final char PUT_OPTION = 'P';
	
	/**
	 * CASH_SETTLEMENT reuses 'C' from CALL_OPTION, so these constants belong with
	 * setSettlementIndicator and getSettlementIndicator, and the call/put pair belongs with
	 * setCallPutIndicator.
	 */
	public static final char CASH_SETTLEMENT = 'C';
	
	public static final char PHYSICAL_SETTLEMENT = 'P';
	
	ContingentPaymentEvent getContingentPaymentEvent();

	IdcDate getExerciseBeginDate();

	BusinessCalendar getExerciseBusinessCalendar();

	DateRule getExerciseDateRule();

	IdcDate getExerciseEndDate();

	ExerciseRule getExerciseRule();

	IdcDateTime getExpirationDateTime();

	double getSettlementAmount();

	Instrument getSettlementInstrument();

	double getStrikePrice();

	DatePeriod getTerm();

	DatePeriod getDeliveryTerm();

	Instrument getUnderlyingInstrument();

	double getUnderlyingAmount();

	void invalidateTransients();

	boolean isBuy();

	boolean isSell();

	boolean isCall();

	boolean isPut();

	char getCallPutIndicator();

	boolean isPhysicalSettlement();

	boolean isCashSettlement();

	char getSettlementIndicator();

	void setContingentPaymentEvent(ContingentPaymentEvent contingentPaymentEvent);

	void setExerciseBeginDate(IdcDate exerciseBeginDate);

	void setExerciseBusinessCalendar(BusinessCalendar exerciseBusinessCalendar);

	void setExerciseDateRule(DateRule exerciseDateRule);

	void setExerciseEndDate(IdcDate exerciseEndDate);

	void setExerciseRule(ExerciseRule exerciseRule);

	void setExpirationDateTime(IdcDateTime expirationDateTime);

	void setBuy();

	void setSell();

	void setCall();

	void setPut();

	void setCallPutIndicator(char indicator);

	void setPhysicalSettlement();

	void setCashSettlement();

	void setSettlementIndicator(char indicator);

	void addPremiumPaymentEvent(PremiumPaymentEvent fe);

	void setSettlementAmount(double amt);

	void setSettlementInstrument(Instrument val);

	void setStrikePrice(double strikePrice);

	void setTerm(DatePeriod term);

	void setUnderlyingInstrument(Instrument underlyingInstrument);

	void setUnderlyingAmount(double underlyingAmount);

	IdcDate getDeliveryDate();

	/**
	 * The List is raw, so callers must cast each element themselves.
	 */
	List getPremiumPaymentEvents();

	void setDeliveryDate(IdcDate deliveryDate);

	void setDeliveryTerm(DatePeriod deliveryTerm);

	void setBuy(boolean isBuy);
}
