package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.InterestPaymentEvent;
import com.galtaren.finance.instrument.Instrument;

import java.math.BigDecimal;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Base class for interest payment parameters. References to other objects sit in lazy value
 * holders, so each getter reads them through getValue().
 */
public abstract class InterestPaymentParametersC extends PaymentEventParametersC implements InterestPaymentParameters {
	private ValueHolderInterface calculation;

	private ValueHolderInterface instrument;
	private ValueHolderInterface beginStub;
	private ValueHolderInterface endStub;

	private double paymentPercentage;
	private int roundingType;

	public InterestPaymentParametersC() {
		super();

		// Each holder must exist before any getter runs. Otherwise getValue() would throw a
		// NullPointerException on a fresh instance.
		calculation = new ValueHolder();
		instrument = new ValueHolder();
		beginStub = new ValueHolder();
		endStub = new ValueHolder();

		// The default of 1.0 passes the full positive interest amount to the payment.
		paymentPercentage = 1.0;
		roundingType = BigDecimal.ROUND_HALF_UP;
	}

	public InterestCalculationParameters getCalculation() {
		return (InterestCalculationParameters)calculation.getValue();
	}

	/**
	 * Links the calculation back to this object as its container. A null params throws after the
	 * holder has already been set, which leaves the holder cleared.
	 */
	public void setCalculation(InterestCalculationParameters params) {
		calculation.setValue(params);
		params.setContainingFinancialEventParameters(this);
	}

	public Instrument getInstrument() {
		return (Instrument)instrument.getValue();
	}

	public int getRoundingType() {
		return roundingType;
	}

	public StubPeriodPaymentParameters getBeginStub() {
		return (StubPeriodPaymentParameters)beginStub.getValue();
	}

	public StubPeriodPaymentParameters getEndStub() {
		return (StubPeriodPaymentParameters)endStub.getValue();
	}

    public void setInstrument(Instrument anInstrument) {
		instrument.setValue(anInstrument);
	}

	public void setRoundingType(int newRoundingType) {
		this.roundingType = newRoundingType;
	}

    public void setBeginStub(StubPeriodPaymentParameters param) {
		beginStub.setValue(param);
	}

    public void setEndStub(StubPeriodPaymentParameters param) {
		endStub.setValue(param);
	}

    /**
     *
     * Returns the scaling factor used to determine the actual amount received if the underlying interest rate calculation
     * produces a positive result. By default, this is 1.0. If set to 0.5, for example, 50% of the interest amount is
     * used for the payment event.
     *
     * @return the percentage of an interest payment that will be received if the underlying interest calculation
     *         is positive.
     */
    public double getPaymentPercentage() {
        return paymentPercentage;
    }

    /**
     * Sets the scaling factor used to determine the actual amount received if the underlying interest rate calculation
     * produces a positive result. By default, this is 1.0. If set to 0.5, for example, 50% of the interest amount is
     * used for the payment event.
     *
     * @param aPercentage the percentage of an interest payment that will be received if the underlying interest
     *        calculation is positive.
     */
    public void setPaymentPercentage(double aPercentage) {
        paymentPercentage = aPercentage;
    }

    /**
     * This is fixed-rate behaviour. The floating rate builder casts to
     * FloatingInterestPaymentParameters, whose override is used instead.
     */
    public InterestRateResetParameters getRateReset() {
    	return null;
    }

    /**
     * A one-way copy of information from <code>this</code> parameter to the
     * given interest payment event, <code>e</code>.
     *
     * @param e the payment event to which attributes will be set.
     */
    public void setFinancialEventValues(InterestPaymentEvent e) {

    	super.setFinancialEventValues(e);

        // The percentage and rounding are copied before the amount is cleared, so a later
        // calculation uses the current settings.
        e.setInterestPaymentPercentage(getPaymentPercentage());

        e.setRoundingType(getRoundingType());

        // Clear any values calculated previously
        e.setCalculatedAmount(null);
        // The amount is reset to 0.0 and flagged as not set, so a rebuilt event is recalculated
        // rather than reusing a stale amount.
        e.setPaymentAmount(0.0);
        e.setPaymentAmountSet(false);

    }

    /**
     * Each subclass supplies the calculation-event copy for its own rate type.
     */
    abstract public void setFinancialEventValues(InterestCalculationEvent e);
}
