package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.financialEventParameters.FinancialEventParameters;
import com.galtaren.finance.financialEventParameters.InterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.PrincipalAmortizationParameters;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

/**
 * The base interface which defines the property methods common between
 * fixed-rate or floating-rate loan deposit trades.
 * 
 * @see FixedLoanDepositTrade
 * @see FloatLoanDepositTrade
 * 
 */
public interface LoanDepositTrade extends Trade {

    /**
     * Add a FinancialEventParameter to the deals schedule.
     * 
     * @param aFinancialEventParameters
     *            FinancialEventParameters
     */
    public void addFinancialEventParameters(final FinancialEventParameters aFinancialEventParameters);

    /**
     * Gets the day of the month on which the deal is anchored.
     * 
     * @return Integer The day of the month on which the deal is anchored.
     */
    public Integer getAnchorDayInMonth();

    /**
     * Gets the dates' calendar adjustments.
     * 
     * @return BusinessCalendar The dates' calendar adjustments.
     */
    public BusinessCalendar getCalendar();

    /**
     * Gets the dates' adjustments.
     * 
     * @return DateRule The dates' adjustments.
     */
    public DateRule getDateRule();

    /**
     * Gets the DayCount.
     * 
     * @return DayCount The DayCount.
     */
    public DayCount getDayCount();

    /**
     * Gets the discount InterestRateIndexClassification used by the trade.
     * 
     * @return InterestRateIndexClassification
     */
    public InterestRateIndexClassification getDiscountIndexClassification();

	/**
     * Returns the AmountOfInstrument representing the initial exchange of the trade.
     * @return AmountOfInstrument
	 */
    public AmountOfInstrument getInitialExchange();

	/**
     * Returns the AmountOfInstrument representing the inital pricipal balance of the trade.
     * @return AmountOfInstrument
	 */
    public AmountOfInstrument getInitialPrincipalAmount();

	/**
	 * Get the interest payment parameters set.
	 * @return InterestPaymentParameters.
	 */
    public InterestPaymentParameters getInterest();

	/**
	 * Get the interest rate units
	 * @return InterestRateUnits
	 */
	public InterestRateUnits getInterestRateUnit();

    /**
     * Gets the trade's maturity date.
     *
     * @return IdcDate The maturity date.
     */
    public IdcDate getMaturityDate();

    /**
     * Get the principal payment parameters set.
     * @return PrincipalAmortizationParameters.
     */
    public PrincipalAmortizationParameters getPrincipal();

    /**
     * Gets the direction in which event generation proceeds from the anchor date.
     * 
     * @return char
     */
    public char getEventGenerationDirection();

	/**
	 * Returns the {@link StubLengthIndicator} of the first accrual period of this trade.
	 * 
	 * @return char
	 */
	public char getBeginStubLengthIndicator();

	/**
	 * Returns the {@link StubLengthIndicator} of the last accrual period of this trade.
	 * 
	 * @return char
	 */
	public char getEndStubLengthIndicator();

    /**
     * Gets the trade's term which forms the basis of the maturity date.
     *
     * @return Recurrence term for the trade.
     */
    public DatePeriod getTerm();

    /**
     * Gets the trade's value date.
     * 
     * @return IdcDate The value date.
     */
    public IdcDate getValueDate();

    /**
     * Indicates if the Cpty is borrower.
     * @return boolean
     */
    public boolean isCptyABorrowing();

    /**
     * Remove a FinancialEventParameter from the deals schedule, if present.
     * 
     * @param aFinancialEventParameters
     *            FinancialEventParameters
     */
    public void removeFinancialEventParameters(final FinancialEventParameters aFinancialEventParameters);

    /**
     * Sets the day of the month on which the deal is anchored.
     * 
     * @param anAnchorDayInMonth
     *            The day of the month.
     */
    public void setAnchorDayInMonth(final Integer anAnchorDayInMonth);

    /**
     * Sets the dates' calendar adjustments.
     * 
     * @param aCalendar
     *            The dates' calendar adjustments.
     */
    public void setCalendar(final BusinessCalendar aCalendar);

    /**
     * Sets the dates' adjustments.
     * 
     * @param aDateRule
     *            The dates' adjustments.
     */
    public void setDateRule(final DateRule aDateRule);

    /**
     * Set the DayCount.
     * 
     * @param aDayCount
     *            The DayCount value.
     */
    public void setDayCount(final DayCount aDayCount);

    /**
     * Sets the discount InterestRateIndexClassification.
     * 
     * @param discountIndexClassification
     *            InterestRateIndexClassification
     */
    public void setDiscountIndexClassification(final InterestRateIndexClassification discountIndexClassification);

	/**
     * Set the AmountOfInstrument representing the initial exchange of the trade.
     * @param anInitialExchange
	 */
    public void setInitialExchange(AmountOfInstrument anInitialExchange);

	/**
     * Sets the AmountOfInstrument representing the initial pricipal balance of the trade.
     * @param anInitialPrincipalAmount amount of the trade.
	 */
    public void setInitialPrincipalBalance(AmountOfInstrument anInitialPrincipalAmount);

	/**
	 * Sets the interestRateUnits.
	 * @param anInterestRateUnits InterestRateUnits
	 */
	public void setInterestRateUnits(InterestRateUnits anInterestRateUnits);

	/**
	 * Set the trade's maturity date.
	 * @param aDate IdcDate representing the maturity date.
	 */
	public void setMaturityDate(IdcDate aDate);

	/**
	 * Set the trade's maturity date.
	 * @param aDate IdcDate representing the maturity date.
	 */
	public void setMaturityDateOnTrade(IdcDate aDate);

	/**
	 * Sets the direction (F or B) of dates in the event generation process.
     * @param aDirection The direction to set.
	 */
	public void setEventGenerationDirection(char aDirection);

	/**
	 * Sets the {@link StubLengthIndicator} of the first accrual period of this trade.
	 * 
	 * @param aBeginStubLengthIndicator the value to set
	 */
	public void setBeginStubLengthIndicator(char aBeginStubLengthIndicator);

	/**
	 * Sets the {@link StubLengthIndicator} of the last accrual period of this trade.
	 * 
	 * @param anEndStubLengthIndicator the endStubLengthIndicator to set
	 */
	public void setEndStubLengthIndicator(char anEndStubLengthIndicator);

	/**
	 * Sets the trade's term which forms the basis of the maturity date.
	 *
	 * @param aTerm recurrence term for the trade
	 */
	public void setTerm(DatePeriod aTerm);

	/**
	 * Sets the trade's term which forms the basis of the maturity date.
	 *
	 * @param aTerm - recurrence term for the trade
	 */
	public void setTermOnTrade(DatePeriod aTerm);	

	/**
	 * Sets the trade's value date.
	 *
	 * @param aDate
	 *            The value date.
	 */
	public void setValueDate(final IdcDate aDate);
}
