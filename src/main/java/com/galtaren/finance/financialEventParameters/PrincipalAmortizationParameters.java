package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.amortization.AmortizationCalculator;

/**
 * This interface represents the minimum set of parameters needed to calculate and
 * build a repeating set fixed principal payment events. It currently is an aggregate
 * interface containing others that represent subsets. The general pattern that
 * this interface assumes and identifies is that the amortization schedule wil effect
 * several ways to set the schedule of principal payments. First, an initial and
 * final amount is given, and the second is the means. Or means have been introduced (see AmortizationCalculator)
 * The means are implced based on an interface to an AmortizationCalculator.
 */
public interface PrincipalAmortizationParameters   extends InstrumentPaymentParameters
{
    //--------------------------------------
    // Exchange Specification
    //--------------------------------------
    int EXCHANGE_METHOD_ALL = 7;                	// 7
    /**
     * Each name on the right is an alias with the same code as the one before it, so switch
     * statements may use either spelling, but the two names can never appear as separate cases.
     */
    int EXCHANGE_METHOD_ACTUAL = EXCHANGE_METHOD_ALL;   // 7
    int EXCHANGE_METHOD_NONE = 0;               	// 0
    int EXCHANGE_METHOD_NOTIONAL = EXCHANGE_METHOD_NONE; // 0
    int EXCHANGE_METHOD_BOTH = 5;                	// 5
    int EXCHANGE_METHOD_INITIAL_AND_FINAL = EXCHANGE_METHOD_BOTH; // 5
    int EXCHANGE_METHOD_FINAL = 4;              	// 4
    int EXCHANGE_METHOD_END = EXCHANGE_METHOD_FINAL;  // 4
    int EXCHANGE_METHOD_INITIAL = 1;            	// 1
    int EXCHANGE_METHOD_FRONT = EXCHANGE_METHOD_INITIAL;  // 1
    int EXCHANGE_METHOD_NO_INITIAL = 6;            // 6
    /**
     * Note the lower-case "l" in AllBUTINITIAL; the builder's switch refers to this exact
     * spelling.
     */
    int EXCHANGE_METHOD_AllBUTINITIAL = EXCHANGE_METHOD_NO_INITIAL;  // 6
    int EXCHANGE_METHOD_NO_FINAL = 3;         	// 3
    int EXCHANGE_METHOD_ALLBUTFINAL = EXCHANGE_METHOD_NO_FINAL;  // 3

    /**
     * Holds the seven distinct codes, 0, 1 and 3 to 7, in no numeric order. No code 2 is defined.
     * Aliases are left out so no value is listed twice.
     */
    static final int[] EXCHANGE_METHOD_TYPES = {
                                                   PrincipalAmortizationParameters.EXCHANGE_METHOD_ALL,
                                                   PrincipalAmortizationParameters.EXCHANGE_METHOD_BOTH,
                                                   PrincipalAmortizationParameters.EXCHANGE_METHOD_FINAL,
                                                   PrincipalAmortizationParameters.EXCHANGE_METHOD_INITIAL,
                                                   PrincipalAmortizationParameters.EXCHANGE_METHOD_NONE,
                                                   PrincipalAmortizationParameters.EXCHANGE_METHOD_NO_FINAL,
                                                   PrincipalAmortizationParameters.EXCHANGE_METHOD_NO_INITIAL};

    /**
     * Get the AmortizationCalculator. This is used to determine the amortization schedule
     * @return com.galtaren.finance.amortization.AmortizationCalculator
     */
    public AmortizationCalculator getAmortizationCalculator();

    /**
     * Sets the AmortizationCalculator. This is used to determine the amortization schedule
     * @param amortCalc com.galtaren.finance.amortization.AmortizationCalculator
     */
    public void setAmortizationCalculator(AmortizationCalculator amortCalc);

    /**
     * Get the PrincipalExchangePattern method. Possibilities are
     * EXCHANGE_METHOD_BOTH, EXCHANGE_METHOD_ALL, etc.
     * @return int
     */
    public int getExchangeType();

    /**
     * Get the initial amount of the amortization schedule
     * @return double
     */
    public double getInitialAmount();

    /**
     * Get the final amount of the amortization schedule
     * @return double
     */
    public double getFinalAmount();

    /**
     * Get the step amount of the amortization schedule
     * @return double
     */
    public double getStepAmount();


    /**
     * Sets the integer that identifies the type of exchange method
    **/
    void setExchangeType(int tp);

    /**
     * Set the initial amount of the amortization schedule
     * @param anAmount double
     */
    public void setInitialAmount(double anAmount);

    /**
     * Set the final amount of the amortization schedule
     * @param anAmount double
     */
    public void setFinalAmount(double anAmount);

    /**
     * Set the step amount of the amortization schedule
     * @param anAmount double
     */
    public void setStepAmount(double anAmount);

    /**
     * Get the period number of the first period after the initial amount
     * @return int
     */
    public int getFirstAmortizationPeriod();

    /**
     * Get the period number of the last period before the final amount
     * @return int
     */
    public int getLastAmortizationPeriod();

    /**
     * Set the period number of the first period after the initial amount
     * @param number int
     */
    public void setFirstAmortizationPeriod(int number);

    /**
     * Set the period number of the last period before the final amount
     * @param number int
     */
    public void setLastAmortizationPeriod(int number);


}
