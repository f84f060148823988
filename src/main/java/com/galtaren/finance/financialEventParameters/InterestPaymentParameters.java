package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.instrument.Instrument;

/**
 * Parameters for an interest payment schedule. Implementations copy these values onto each
 * interest payment event they build.
 */
public interface InterestPaymentParameters extends PaymentEventParameters {
	/**
	 * Returns the instrument of the payment.
	 *
	 * @return the instrument.
	 * @see #setInstrument
	 */
	Instrument getInstrument();

	char getPaymentTiming();

	/**
	 * Holds a BigDecimal rounding mode constant. The default implementation uses ROUND_HALF_UP.
	 */
	int getRoundingType();

	/**
	 * Optional parameters for a short or long first period. A null value means no begin stub is
	 * set.
	 */
	StubPeriodPaymentParameters getBeginStub();

	/**
	 * Optional parameters for a short or long last period. A null value means no end stub is set.
	 */
	StubPeriodPaymentParameters getEndStub();

    void setInstrument(Instrument anInstrument);

    /**
     * Sets the payment timing for the interest payment. The payment timing can be either 'B' (beginning of period) or
     * 'E' (end of period).
     *
     * @param paymentTiming the timing for the interest payment.
     * @see #getPaymentTiming
     */
    void setPaymentTiming(char paymentTiming);

	void setRoundingType(int roundingType);

    void setBeginStub(StubPeriodPaymentParameters param);

    void setEndStub(StubPeriodPaymentParameters param);

    /**
     *
     * Returns the scaling factor used to determine the actual amount received if the underlying interest rate calculation
     * produces a positive result. By default, this is 1.0. If set to 0.5, for example, 50% of the interest amount is
     * used for the payment event.
     *
     * @return the percentage of an interest payment that will be received if the underlying interest calculation
     *         is positive.
     */
    double getPaymentPercentage();

    /**
     * Sets the scaling factor used to determine the actual amount received if the underlying interest rate calculation
     * produces a positive result. By default, this is 1.0. If set to 0.5, for example, 50% of the interest amount is
     * used for the payment event.
     *
     * @param aPercentage the percentage of an interest payment that will be received if the underlying interest
     *        calculation is positive.
     */
    void setPaymentPercentage(double aPercentage);

    /**
     * The interest calculation settings that belong to this payment.
     */
    InterestCalculationParameters getCalculation();

	void setCalculation(InterestCalculationParameters calculation);

	/**
	 * Returns the reset settings that drive a floating rate. The base implementation returns null.
	 */
	InterestRateResetParameters getRateReset();

}
