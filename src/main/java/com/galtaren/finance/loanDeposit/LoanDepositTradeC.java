package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.financialEventParameters.FinancialEventParameters;
import com.galtaren.finance.financialEventParameters.InterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.PrincipalAmortizationParameters;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.instrument.InstrumentFactory;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 *Loan-Deposit Trade can be used to model borrowing or an investment activity where a principal is exchanged in the beginning, and series of interest payments are made until maturity when the principal is exchanged again.  
 */
@SuppressWarnings("unchecked")
public class LoanDepositTradeC extends TradeC implements LoanDepositTrade
{
	/**The classification of the index used for computing discounts.*/
	private ValueHolderInterface discountIndexClassification;
	/**The list of financial event parameters for this trade.   */
	private ValueHolderInterface financialEventParameters = new ValueHolder(new Vector());

	/**	Default constructor.	*/
	public LoanDepositTradeC()
	{
		// The holder starts empty, so getDiscountIndexClassification returns null until a
		// classification is set.
		discountIndexClassification = new ValueHolder();
	}

	/**
	 * Adds a financial event parameter object to this trade.
	 * @param aFinancialEventParam A financial event parameter object that needs to be added to the trade.
	 */
	public void addFinancialEventParameters(FinancialEventParameters aFinancialEventParam)
	{
		// The vector is the live list inside the holder, so adding to it changes the trade's
		// parameters directly without calling setFinancialEventParameters.
		Vector financialEventParamsList = getFinancialEventParameters();
		financialEventParamsList.addElement(aFinancialEventParam);
		// The back-reference is set after the element is added, so the parameter and trade point
		// at each other once this returns.
		aFinancialEventParam.setContainingTrade(this);
	}
	/**
	 * Returns the anchor date in a month. Default value is null.
	 * @return The anchor day in a month.
	 */
	public Integer getAnchorDayInMonth()
	{
		// Throws NullPointerException when no InterestPaymentParameters has been added, as do all
		// the delegating getters and setters below.
		return getInterest().getAnchorDayInMonth();
	}
	/**
	 * Returns the business calendar against which intermediate date generation will be done.
	 * @return The business calendar for date generation.
	 */
	public BusinessCalendar getCalendar()
	{
		return getInterest().getBusinessCalendar();
	}
	/**
	 * Returns the date generation rule which defines whether this trade is forward, backward or floating dated, and how the anchor date is used to date generation period.
	 * @return The date rule of the trade.
	 */
	public DateRule getDateRule()
	{
		return getInterest().getDateRule();
	}
	/**
	 * Returns the day count for interest accrual.
	 * @return The day count for interest accrual.
	 */
	public DayCount getDayCount()
	{
	   // Always null here, whatever setDayCount was given.
	   return null;	//interest doesn't know about dayCount yet
	}
	/**
	 * Returns the InterestRateIndexIndexClassification that is to be used for computing the discounts in the project of future interest payments.
	 * @return The InterestRateIndexIndexClassification for discounting.
	 */
	public InterestRateIndexClassification getDiscountIndexClassification()
	{
		return (InterestRateIndexClassification)discountIndexClassification.getValue();
	}
	public ValueHolderInterface getDiscountIndexClassificationHolder()
	{
		return discountIndexClassification;
	}
	/**
	 * Returns the financial event parameters that govern the details of the initial as well as intermediate events.
	 * @return A list of financial event parameter objects.
	 */
	public Vector getFinancialEventParameters()
	{
		// The live vector is returned, so callers that modify it change this trade's parameters.
		return (Vector)financialEventParameters.getValue();
	}
	public ValueHolderInterface getFinancialEventParametersHolder()
	{
		return financialEventParameters;
	}
	/**
	 * Returns the amount and the instrument of the borrowing or deposit at the beginning the trade. Returns null if the principal has no instrument.
	 * @return the initial exchange amount for this trade.
	 */
	public AmountOfInstrument getInitialExchange()
	{
		// Stays null when the principal has no instrument, so callers must handle a null exchange
		// even when an amount is set.
		AmountOfInstrument aoi = null;
		// Throws NullPointerException when no PrincipalAmortizationParameters has been added.
		PrincipalAmortizationParameters prinAmortParam = getPrincipal();
		double amount = prinAmortParam.getInitialAmount();
		Instrument instr = prinAmortParam.getInstrument();
		if(instr != null)
		{
			aoi = InstrumentFactory.newAmountOfInstrument(amount,instr);
		}
		return aoi;
	}
	/**Returns the amount and instrument of the initial borrowing/notional invested in deposit
		* @return the initial borrowing/notional invested in this trade
		*/
	public AmountOfInstrument getInitialPrincipalAmount()
	{
		// Unlike getInitialExchange, this builds the amount even when the instrument is null.
		return InstrumentFactory.newAmountOfInstrument(getPrincipal().getInitialAmount(),getPrincipal().getInstrument());
	}
	/**
	 * Returns the interest parameters for this trade.
	 * @return interest parameters for this trade.
	 */
	public InterestPaymentParameters getInterest()
	{
		Vector parameters = getFinancialEventParameters();
		InterestPaymentParameters interestPmtParam = null;
		// The scan keeps going to the end, so when several interest parameters are present the
		// last one in the list wins.
		for (int i=0; i < parameters.size(); i++) 
		{
			FinancialEventParameters financialEventParam = (FinancialEventParameters)parameters.elementAt(i);
			if(financialEventParam instanceof InterestPaymentParameters)
			{
				interestPmtParam = (InterestPaymentParameters)financialEventParam;
			}
		}	
		// Null when the list has no InterestPaymentParameters.
		return interestPmtParam;
	}
	/**
	 * Returns the units of interestRate like basis point or 1.
	 * @return The units for interest rate.
	 */
	public InterestRateUnits getInterestRateUnit()
	{
	   // Always null here; setInterestRateUnits stores nothing.
	   return null;	//interest doesn't know about interestRateUnits yet
	}
	/**Returns the principal amortization parameters for this trade.
	  * @return PrinicalAmortizationParameter for this trade. */
	public PrincipalAmortizationParameters getPrincipal()
	{
		Vector parameters = getFinancialEventParameters();
		PrincipalAmortizationParameters princAmortParam = null;
		// As in getInterest, the last matching entry in the list is returned, not the first.
		for (int i=0; i < parameters.size(); i++) 
		{
			FinancialEventParameters financialEventParam = (FinancialEventParameters)parameters.elementAt(i);
			if(financialEventParam instanceof PrincipalAmortizationParameters)
			{
				princAmortParam = (PrincipalAmortizationParameters)financialEventParam;
			}
		}	
		return princAmortParam;
	}
	/**
	 * Returns the eventGenerationDirection to be used for date generations. B for backward, F for forward.
	 * @return The eventGenerationDirection indicator.
	 */
	public char getEventGenerationDirection()
	{
		InterestPaymentParameters intPmtParam = getInterest();
		return intPmtParam.getDateGenerationDirection();
	}
	/**
	 * Returns the begin stub length. S = short front stub, L = long front stub, U = unspecified.
	 * @return The begin stub length indicator.
	 */
	public char getBeginStubLengthIndicator()
	{
		return getInterest().getBeginStubLength();
	}
	/**
	 * Returns the end stub length. S = short back stub, L = long back stub, U = unspecified.
	 * @return The end stub length indicator.
	 */
	public char getEndStubLengthIndicator()
	{
		return getInterest().getEndStubLength();
	}
	/** Returns the same as getSettlementDate().
	 * @return The value date of this trade.
	 */
	public IdcDate getValueDate()
	{
	    return getSettlementDate();
	}
	/** Returns whether counterparty A is borrowing. Always false for this trade.
	  * @return indicator which says whether counterparty A is borrowing.
	  */
	public boolean isCptyABorrowing()
	{
		// This is fixed and does not depend on the trade's counterparties or principal.
		return false;
	}
	/**
	 * Removes a financial event parameter object from the trade.
	 * @param aFinancialEventParam  A financial event parameter object that needs to be removed from the trade.
	 */
	public void removeFinancialEventParameters(FinancialEventParameters aFinancialEventParam)
	{
		Vector financialEventParamsList = getFinancialEventParameters();
		// The contains check keeps removeElement from running for a parameter that is not in the
		// list.
		if(financialEventParamsList.contains(aFinancialEventParam))
			financialEventParamsList.removeElement(aFinancialEventParam);
		// The back-reference is cleared even when the parameter was never in this trade's list.
		aFinancialEventParam.setContainingTrade(null);
	}
	/**
	 * Sets the anchor date in a month. Default value is null.
	 * @param dayInMonth The anchor day in a month.
	 */
	public void setAnchorDate(Integer dayInMonth)
	{
		// Same effect as setAnchorDayInMonth; both write the interest parameters' anchor day.
		getInterest().setAnchorDayInMonth(dayInMonth);
	}
	/**
	 * Sets the anchor day in month for interest rates.
	 * @param dayInMonth the day in month indicator for anchor date.
	 */
	public void setAnchorDayInMonth(Integer dayInMonth)
	{
		getInterest().setAnchorDayInMonth(dayInMonth);
	}
	/**
	 * Sets the business calendar which will be used for intermediate date generation.
	 * @param businessCalendar the business calendar for date generation.
	 */
	public void setCalendar(BusinessCalendar businessCalendar)
	{
		// The calendar goes to both the interest and the principal parameters, so both need to be
		// present.
		getInterest().setBusinessCalendar(businessCalendar);
		getPrincipal().setBusinessCalendar(businessCalendar);
	}
	/**
	 * Sets the date generation rule which defines whether this trade is forward, backward or floating dated, and how the anchor date is used to date generation period.
	 * @param aDateRule the date rule of the trade.
	 */
	public void setDateRule(DateRule aDateRule)
	{
		getInterest().setDateRule(aDateRule);
	}
	/**
	 * Accepts the day counter to use in computing interest. The interest parameters
	 * don't know about day counts yet, so the value is not stored.
	 * @param aDayCount is day counting method like ACT/360.
	 */
	public void setDayCount(DayCount aDayCount)
	{
	    // Only looks up the interest parameters, so it throws when they are missing, and the day
	    // count is dropped.
	    getInterest();
	}
	/**
	 * Sets the InterestRateIndexIndexClassification which is used for computing the discounts.
	 * @param discountIndex the InterestRateIndexIndexClassification to be used for discounting. 
	 */
	public void setDiscountIndexClassification(InterestRateIndexClassification discountIndex)
	{
		discountIndexClassification.setValue(discountIndex);
	}
    /**
     * Sets the discount index ValueHolder.
     * @param newHolder the new discount index ValueHolder.
     */
	public void setDiscountIndexClassificationHolder(ValueHolderInterface newHolder)
	{
		// Replaces the holder itself, so any value set through the old holder is no longer seen.
		discountIndexClassification = newHolder;
	}
	/**
	 * Sets the financial event parameters for this trade.
	 * @param newParamList A list of financial event parameter objects.
	 */
	public void setFinancialEventParameters(Vector newParamList)
	{
		// Replaces the whole list and leaves containing-trade links on the elements as they were.
		financialEventParameters.setValue(newParamList);
	}
    /**
     * Sets the financial event parameter ValueHolder.
     * @param newHolder the new financial event parameter ValueHolder.
     */
	public void setFinancialEventParametersHolder(ValueHolderInterface newHolder)
	{
		financialEventParameters = newHolder;
	}
	/**
	 * Sets the initial exchange amount. 
	 * @param initialExchange The initialExchange to set.
	 */
	public void setInitialExchange(AmountOfInstrument initialExchange)
	{
		PrincipalAmortizationParameters prinParam = getPrincipal();
		// A null exchange resets the principal to amount 0 and no instrument rather than leaving
		// the old values.
		if(initialExchange != null)
		{
			prinParam.setInitialAmount(initialExchange.getAmount());
			prinParam.setInstrument(initialExchange.getInstrument());
		}
		else
		{
			prinParam.setInitialAmount(0);
			prinParam.setInstrument(null);
		}
	}
	/**Sets the initial borrowing/notional invested in the deposit and instrument(currency) invested in
	* @param anAmountOfInstr the initial borrowing/notional invested in the deposit in a currency
	*/
   public void setInitialPrincipalBalance(AmountOfInstrument anAmountOfInstr)
   {
   	// Throws NullPointerException on a null argument, unlike setInitialExchange.
   	Instrument ccy = anAmountOfInstr.getInstrument();
   	   // The interest parameters take the principal's currency so interest and principal use the
   	   // same instrument.
   	   getInterest().setInstrument(ccy);
	   getPrincipal().setInitialAmount(anAmountOfInstr.getAmount());
	   getPrincipal().setInstrument(anAmountOfInstr.getInstrument());
    }
   /**
	 * Sets the units of interestRate like basis point or 1.
	 * @param interestRateUnits is interest rate's unit like basis point used in LoanDepositTrades.
	 */
	public void setInterestRateUnits(InterestRateUnits interestRateUnits)
	{
	    //doesn't know about units of interest rate yet
	}
	/** Sets the maturity date of a loan/deposit trade. 
	  * @param aDate The maturityDate. */
	public void setMaturityDate(IdcDate aDate)
	{
		// The trade's own maturity is set first; the interest and principal end dates are then
		// kept equal to it.
		super.setMaturityDate(aDate);
		getInterest().setEndDate(aDate);
		getPrincipal().setEndDate(aDate);
	}
	/**
	 * Sets the maturity date of this trade.
	 * @param aDate The maturity date of this trade.
	 */
	public void setMaturityDateOnTrade(IdcDate aDate)
	{
		// Same as setMaturityDate, so the end dates are cascaded here as well.
		setMaturityDate(aDate);
	}
	/**
	 * Sets the eventGenerationDirection to be used for date generations. B for backward, F for forward.
	 * @param aDirection The eventGenerationDirection indicator.
	 */
	public void setEventGenerationDirection(char aDirection)
	{
	     // only forward and backward are supported; anything other than F is treated as B
	     InterestPaymentParameters intPmtParam = getInterest();
		if(aDirection == 'F')
		{
			// Only 'F' keeps forward generation; any other character, including lowercase 'f', is
			// stored as 'B'.
			intPmtParam.setDateGenerationDirection('F');
		}
		else
		{
			intPmtParam.setDateGenerationDirection('B');
		}
	}
	/**
	 * Sets the begin stub length. S = short front stub, L = long front stub, U = unspecified.
	 * @param indicator The begin stub length indicator.
	 */
	public void setBeginStubLengthIndicator(char indicator)
	{
		getInterest().setBeginStubLength(indicator);
	}
	/**
	 * Sets the end stub length. S = short back stub, L = long back stub, U = unspecified.
	 * @param indicator The end stub length indicator.
	 */
	public void setEndStubLengthIndicator(char indicator)
	{
		getInterest().setEndStubLength(indicator);
	}

	/** Sets the term of the loan/deposit trade. 
	  * @param aTerm The term of the trade. */
	public void setTerm(DatePeriod aTerm)
	{
		// The term is copied to the interest parameters only, not to the principal.
		super.setTerm(aTerm);
		getInterest().setTerm(aTerm);
	}
	/**
	 * Sets the term of this trade.
	 * @param aTerm The term of this trade.
	 */
	public void setTermOnTrade(DatePeriod aTerm)
	{
		setTerm(aTerm);
	}
	/**
	 * Sets the value date of this trade.
	 * @param aDate the date when this trade will be settled. Same as settlementDate.
	 */
	public void setValueDate(IdcDate aDate)
	{
        // The value date is stored as the settlement date and also becomes the interest begin and
        // accrual begin dates and the principal begin date, so all four stay equal.
        setSettlementDate(aDate);
        getInterest().setBeginDate(aDate);
        getInterest().setAccrualBeginDate(aDate);
		getPrincipal().setBeginDate(aDate);
	}
}
