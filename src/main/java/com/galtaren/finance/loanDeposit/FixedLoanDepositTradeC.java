package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.financialEventParameters.FixedInterestPaymentParameters;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.InterestRateUnits;

import java.text.NumberFormat;

/**
 * A trade with a single initial principal, amortization, and fixed interest rate.
 * This class is reused by the FixedLoanTradeC and FixedDepositTradeC classes.
 *
 */
public class FixedLoanDepositTradeC extends LoanDepositTradeC implements FixedLoanDepositTrade {

	/**
	 * Generates a name from the fixed interest rate, formatted as a percentage.
	 *
	 * @return generated name.
	 */
	protected String generatedName() {
		// Empty when no fixed rate is set, so callers never get null.
		String returnString = "";

		FixedInterestRate fir = getFixedInterestRate();
		if (fir != null) {
			double fixedRateAmount = fir.getInterestRateAmount();
			// The stored amount is a fraction, so 0.0525 becomes 5.25 before the percent sign is
			// added.
			fixedRateAmount = fixedRateAmount * 100;

			// Uses the default locale, so grouping and decimal separators vary by platform.
			NumberFormat numberFormat = NumberFormat.getInstance();
			// Gives at least four decimals, so 0.0525 formats as "5.2500%".
			numberFormat.setMinimumFractionDigits(4);
            returnString = numberFormat.format(fixedRateAmount) + '%';
		}

		return returnString;
	}

	/**
	 * Gets the FixedInterestPaymentParameters.
	 *
	 * @return The InterestPaymentParameters property value.
	 */
	protected FixedInterestPaymentParameters getFixedInterestPaymentParameters() {
		// The cast holds only for trades whose interest parameters were built as fixed ones, as
		// the factory does.
		return (FixedInterestPaymentParameters) getInterest();
	}

	/**
	 * Gets the FixedInterestRate.
	 */
	@Override
	public FixedInterestRate getFixedInterestRate() {
		return getFixedInterestPaymentParameters().getFixedInterestRate();
	}

	/**
	 * Gets the fixedInterestRateAmount.
	 */
	@Override
	public double getFixedInterestRateAmount() {
		// Throws if no fixed rate is set, unlike getFixedInterestRateUnits.
		return getFixedInterestRate().getInterestRateAmount();
	}

	/**
	 * Gets the units for the trade's fixed-rate InterestRateUnits object.
 	 */
	public InterestRateUnits getFixedInterestRateUnits() {
		FixedInterestRate fir = getFixedInterestRate();
		// Returns null when no fixed rate is set.
		return (fir != null) ? getFixedInterestRate().getInterestRateUnits() : null;
	}

	/**
	 * Sets the dayCount property of the trade, and the daycount for embeded objects where required.
	 *
	 * @param aDayCount The new DayCount value
	 */
	@Override
	public void setDayCount(DayCount aDayCount) {
		super.setDayCount(aDayCount);
		// The units are updated only when a fixed rate with units is set, because the units are
		// not created on demand here.
		InterestRateUnits units = getFixedInterestRateUnits();
		if (units != null) {
			units.setDayCount(aDayCount);
		}
	}

	/**
	 * Sets the FixedInterestRate.
	 */
	@Override
	public void setFixedInterestRate(FixedInterestRate aFixedInterestRate) {
		getFixedInterestPaymentParameters().setFixedInterestRate(aFixedInterestRate);
	}

	/**
	 * Sets the fixedInterestRateAmount.
	 */
	@Override
	public void setFixedInterestRateAmount(double anAmount) {
		// Needs an existing fixed rate, since only its amount is changed.
		getFixedInterestRate().setInterestRateAmount(anAmount);
	}

	/**
	 * Sets the FixedInterestRateUnits.
	 */
	public void setFixedInterestRateUnits(InterestRateUnits anInterestRateUnits) {
		// Replaces the units on the existing fixed rate, which must be set.
		getFixedInterestRate().setInterestRateUnits(anInterestRateUnits);
	}
}
