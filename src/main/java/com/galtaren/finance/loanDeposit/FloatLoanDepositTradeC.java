package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.financialEventParameters.FloatingInterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.InterestRateResetParameters;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.FloatingInterestRate;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.quoteSource.QuoteSource;
import com.galtaren.finance.zeroCurve.ZeroCurveFactory;
import com.galtaren.finance.zeroCurve.ZeroCurvePricingDataElement;

/**
 *
 * A trade with a single initial principal, amortization, and floating interest rate.
 * This class is reused by the FloatLoanTradeC and FloatDepositTradeC classes.
 * 
 */
public class FloatLoanDepositTradeC extends LoanDepositTradeC implements FloatLoanDepositTrade {

	/**
	 * Gets the value of first fix rate.
	 * 
	 * @return the value of first fix rate
	 */
	public Double getFirstFixingInterestRateAmount() {
		// Null means no first fixing was given.
		return getRateReset().getFirstFixingRateAmount();
	}

	/**
	 * Get the forecast curve classification.
	 * 
	 * @return InterestRateIndexClassification
	 */
	public InterestRateIndexClassification getForecastCurveIndexClassification() {
		// Throws when there is no floating rate or no index on it.
		return getFloatingInterestRate().getInterestRateIndex().getInterestRateIndexClassification();
	}

	/**
	 * Gets the forecast pricing data element.
	 * 
	 * @return The forecast pricing data element
	 */
	private ZeroCurvePricingDataElement getForecastPricingDataElement() {
		// The currency of the initial principal limits the curve search to that instrument.
		Instrument currency = getInitialPrincipalAmount().getInstrument();
		ZeroCurvePricingDataElement forecastPDE = ZeroCurveFactory.newZeroCurvePricingDataElement();

		// The requirement index and the mask classification both come from the same floating rate
		// index, so the two always agree.
		forecastPDE.setRequirementRateIndex(getFloatingInterestRate().getInterestRateIndex());
		forecastPDE.setMaskInstrument(currency);
		forecastPDE.setMaskRateIndexClassification(getForecastCurveIndexClassification());

		return forecastPDE;
	}

	/**
	 * Gets the trade's FloatingInterestRate object.
	 * 
	 * @return FloatingInterestRate
	 */
	public FloatingInterestRate getFloatingInterestRate() {
		InterestRateResetParameters rateResetParams = getRateReset();
		// This can be null; the override getters and setters below check for it, and the other
		// callers do not.
		FloatingInterestRate interestRate = rateResetParams.getFloatingInterestRate();
		return interestRate;
	}

	/**
	 * Get the units of the rate index that is used by rate resets throughout the trade.
	 * 
	 * @return The interest rate units.
	 */
	public InterestRateUnits getIndexOverrideInterestRateUnits() {
		FloatingInterestRate interestRate = getFloatingInterestRate();
		// Null when there is no floating rate.
		return interestRate == null ? null : interestRate.getInterestRateUnits();
	}

	/**
	 * Get the quote source of the rate index that is used by rate resets throughout the trade.
	 * 
	 * @return The quote source
	 */
	public QuoteSource getIndexOverrideQuoteSource() {
		FloatingInterestRate interestRate = getFloatingInterestRate();
		return interestRate == null ? null : interestRate.getQuoteSource();
	}

	/**
	 * Get the settlement calendar of the rate index that is used by rate resets throughout the trade.
	 * 
	 * @return the settlement calendar
	 */
	public BusinessCalendar getIndexOverrideSettlementCalendar() {
		FloatingInterestRate interestRate = getFloatingInterestRate();
		return interestRate == null ? null : interestRate.getSettlementCalendar();
	}

	/**
	 * Gets the rate InterestRateIndex used by the trade.
	 * 
	 * @return InterestRateIndex
	 */
	public InterestRateIndex getInterestRateIndex() {
		FloatingInterestRate indexWithSpreadRate = getFloatingInterestRate();
		// Null when there is no floating rate, in line with getInterestRateIndexHolder.
		if(indexWithSpreadRate == null) return null;
		return indexWithSpreadRate.getInterestRateIndex();
	}

	/**
	 * Returns the interest rate index holder.
	 * 
	 * @return The interest rate index.
	 */
	public InterestRateIndex getInterestRateIndexHolder() {
		FloatingInterestRate indexWithSpreadRate = getFloatingInterestRate();
		return indexWithSpreadRate == null ? null : indexWithSpreadRate.getInterestRateIndex();
	}

	/**
	 * Gets the trade rate reset parameters.
	 * 
	 * @return The rate reset parameters.
	 */
	private InterestRateResetParameters getRateReset() {
		// The reset parameters live inside the floating interest payment parameters, so the trade
		// must have been built as a floating one.
		return getFloatingInterestPaymentParameters().getRateReset();
	}

	/**
	 * Gets the interest rate spread object; no spread is held, so this always returns null.
	 * @return null
	 */
	public FixedInterestRate getInterestRateSpread() {
		FloatingInterestRate indexWithSpreadRate = getFloatingInterestRate();
		// No spread is held, so all the spread accessors below give 0.0 or null and their setters
		// do nothing.
		return null;
	}

	/**
	 * Gets the interest rate spread amount.
	 * @return Returns the interestRateSpreadAmount.
	 */
	public double getInterestRateSpreadAmount() {
		FixedInterestRate fixedRate = getInterestRateSpread();
		// Gives 0.0 when there is no spread, which is always the case here.
		return fixedRate == null ? 0.0 : fixedRate.getInterestRateAmount();
	}

	/**
	 * Returns the units of this interest rate spread value.
	 * @return The InterestRateUnits.
	 */
	public InterestRateUnits getInterestRateSpreadUnits() {
		FixedInterestRate fixedRate = getInterestRateSpread();
		return fixedRate == null ? null : fixedRate.getInterestRateUnits();
	}

	/**
	 * Gets the rates reset business calendar.
	 *
	 * @return rates reset business calendar
	 */
	public BusinessCalendar getRateResetBusinessCalendar() {
		// Reads only the floating rate's calendar, but the setter also writes it to the reset
		// parameters.
		return getFloatingInterestRate().getSettlementCalendar();
	}

	/**
	 * Gets the FloatingInterestPaymentParameters.
	 * 
	 * @return The InterestPaymentParameters property value.
	 */
	protected FloatingInterestPaymentParameters getFloatingInterestPaymentParameters() {
		// The cast holds only for trades built with floating interest parameters, as the factory
		// does.
		return (FloatingInterestPaymentParameters) getInterest();
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.loanDeposit.FloatLoanDepositTrade#ignoreUnitsOfSpread()
	 */
	public boolean ignoreUnitsOfSpread() {
		// Always false; setIgnoreUnitsOfSpread does not store a value.
		return false;
	}


	/**
	 * Sets the dateRule property of the superclass trade and of dateRule property of the interest rate reset object.
	 * 
	 * @param aDateRule The new DateRule value
	 */
	public void setDateRule(DateRule aDateRule) {
		super.setDateRule(aDateRule);
		// The rate resets get the same date rule so that reset dates line up with payment dates.
		getRateReset().setDateRule(aDateRule);
	}

	/**
	 * Sets the dayCount property of the trade, and the daycount for embeded objects where required.
	 * 
	 * @param aDayCount The new DayCount value
	 */
	public void setDayCount(DayCount aDayCount) {
		super.setDayCount(aDayCount);
		FloatingInterestRate floatingRate = getFloatingInterestRate();
		// When the units are missing, they are created here so the day count has something to
		// attach to.
		InterestRateUnits iru = floatingRate.getInterestRateUnits();
		if (iru == null) {
			InterestRateIndex idx = floatingRate.getInterestRateIndex();
			// Cloning the index units keeps this trade's day count from changing the shared index.
			if (idx != null)
				iru = (InterestRateUnits) idx.getInterestRateUnits().clone();
			else
				iru = InterestRateFactory.newInterestRateUnits();
			floatingRate.setInterestRateUnits(iru);
		}
		// The day count is applied even to units that already existed.
		iru.setDayCount(aDayCount);
	}

	/**
	 * Sets the first fixing rate.
	 * @param anAmount The first fixing rate.
	 */
	public void setFirstFixingInterestRateAmount(Double anAmount) {
		getRateReset().setFirstFixingRateAmount(anAmount);
	}

	/**
	 * Sets the trade's FloatingInterestRate object.
	 * @param floatingRate FloatingInterestRate
	 */
	public void setFloatingInterestRate(FloatingInterestRate floatingRate) {
		getRateReset().setFloatingInterestRate(floatingRate);
	}

	/**
	 * Set the mask (requirement) forecast curve rate index classification.
	 * @param indexClsf The mask (requirement) forecast curve rate index classification.
	 */
	public void setForecastCurveIndexClassification(InterestRateIndexClassification indexClsf) {
		// This changes the classification on the index object itself, so every other holder of
		// that index also sees the change.
		getFloatingInterestRate().getInterestRateIndex().setInterestRateIndexClassification(indexClsf);
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.loanDeposit.FloatLoanDepositTrade#setIgnoreUnitsOfSpread(boolean)
	 */
	public void setIgnoreUnitsOfSpread(boolean aBoolean) {}

	/**
	 * Sets the units of the rate index that is used by rate resets.
	 * @param anInterestRateUnits The interest rate units.
	 */
	public void setIndexOverrideInterestRateUnits(InterestRateUnits anInterestRateUnits) {
		FloatingInterestRate interestRate = getFloatingInterestRate();
		// Without a floating rate this does nothing.
		if (interestRate != null)
			interestRate.setInterestRateUnits(anInterestRateUnits);
	}

	/**
	 * Sets the quote source of the rate index that is used by rate resets.
	 * @param quoteSource The quote source.
	 */
	public void setIndexOverrideQuoteSource(QuoteSource quoteSource) {
		FloatingInterestRate interestRate = getFloatingInterestRate();
		if (interestRate != null)
			interestRate.setQuoteSource(quoteSource);
	}

	/**
	 * Sets the settlement calendar of the rate index that is used by rate resets.
	 * @param settlementCalendar The settlement calendar.
	 */
	public void setIndexOverrideSettlementCalendar(BusinessCalendar settlementCalendar) {
		FloatingInterestRate interestRate = getFloatingInterestRate();
		if (interestRate != null)
			interestRate.setSettlementCalendar(settlementCalendar);
	}

	/**
	 * Sets the rate InterestRateIndex for the trade, if a floating rate is present.
	 *
	 * @param index InterestRateIndex
	 */
	public void setInterestRateIndex(InterestRateIndex index) {
		FloatingInterestRate indexWithSpreadRate = getFloatingInterestRate();
		if(indexWithSpreadRate != null) indexWithSpreadRate.setInterestRateIndex(index);
	}

	/**
	 * Set the interest rate spread object; no spread is held, so this does nothing.
	 * @param aFixedInterestRate new interest rate spread object
	 */
	public void setInterestRateSpread(FixedInterestRate aFixedInterestRate) {
	}

	/**
	 * Set the interest rate spread amount.
	 * @param anAmount The interest rate spread amount.
	 */
	public void setInterestRateSpreadAmount(double anAmount) {
		FixedInterestRate fixedRate = getInterestRateSpread();
		if (fixedRate != null)
			fixedRate.setInterestRateAmount(anAmount);
	}

	/**
	 * Sets the units of this interest rate spread value.
	 * @param anInterestRateUnits The InterestRateUnits.
	 */
	public void setInterestRateSpreadUnits(InterestRateUnits anInterestRateUnits) {
		FixedInterestRate fixedRate = getInterestRateSpread();
		if (fixedRate != null)
			fixedRate.setInterestRateUnits(anInterestRateUnits);
	}

	/**
	 * Sets the rate reset business calendar.
	 *
	 * @param businessCalendar rate reset business calendar
	 */
	public void setRateResetBusinessCalendar(BusinessCalendar businessCalendar) {
		getFloatingInterestRate().setSettlementCalendar(businessCalendar);
		// The calendar is written to both places, so the reset parameters and the rate stay in
		// step.
		getRateReset().setBusinessCalendar(businessCalendar);
	}

	/**
	 * Sets the direction (F or B) of dates in the event generation process.
	 * 
	 * @param aDirection
	 *            the direction to set
	 */
	@Override
	public void setEventGenerationDirection(char aDirection) {
		super.setEventGenerationDirection(aDirection);
		InterestRateResetParameters param = getRateReset();
		// Any value other than 'F' is taken as backward.
		if (aDirection == 'F')
			param.setDateGenerationDirection('F');
		else
			param.setDateGenerationDirection('B');
	}
}
