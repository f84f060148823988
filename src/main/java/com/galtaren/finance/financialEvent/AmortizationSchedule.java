package com.galtaren.finance.financialEvent;

import com.galtaren.finance.amortization.AmortizationCalculator;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.time.IdcDate;

/**
 * Model for common elements of any AmortizationSchedule
 */
public interface AmortizationSchedule extends PriceableEvent
{
    /**
    * Gets percentage balance reflected in final principal payment
    *
    */
    public double getFinalBalanceAmount();

    /**
     * Gets initial balance in notional currency amount
     */
    public double getInitialBalanceAmount();

    /** Gets the principal instrument*/
    public Instrument getPrincipalInstrument();

    /**
    * Gets step increment for calculated amortization
    *
    */
    public double getStepAmount();

    /** Gets instrument's AmortizationCalculator */
    public AmortizationCalculator getAmortizationCalculator();

    /** 
     * Determines current balance of this AmortizationSchedule based on parameters and
     * regularly scheduled payment amounts.
     * Current balance to be calculated as of given balanceDate including any payment events on that date.
     * Does not account for potential discrepancies between scheduled and actual amounts owed.
     */
    public double getOutstandingBalanceAmount (IdcDate balanceDate);

    /**
    * Sets percentage balance reflected in final principal payment
    *
    */
    public void setFinalBalanceAmount(double anAmount);

    /**
     * Sets initial balance in notional currency amount
     */
    public void setInitialBalanceAmount(double anAmount);

    /** Sets the principal instrument*/
    public void setPrincipalInstrument(Instrument anInstrument);

    /**
    * Sets step increment for calculated amortization
    *
    */
    public void setStepAmount(double amount);

    /** Sets instrument's AmortizationCalculator */
    public void setAmortizationCalculator(AmortizationCalculator calculator);

    /**
     * Gets the n in: where the first amortization event happens in the n-th regular payment period
     */
    public int getFirstAmortizationPeriod ();

    /**
     * Gets the n in: where the last amortization event happens in the n-th regular payment period
     */
    public int getLastAmortizationPeriod ();

    /**
     * Sets the n in: where the first amortization event happens in the n-th regular payment period
     */
    public void setFirstAmortizationPeriod (int n);

    /**
     * Sets the n in: where the last amortization event happens in the n-th regular payment period
     */
    public void setLastAmortizationPeriod (int n);

    /**
     * Gets exchange type -- whether the principal will be paid initially,
     * amortized during the bond's life and then balance paid out at def-
     * ault or in consideration for calls. 0 -> none; 1 -> final; 
     * 2 -> initial; 3 -> initial & final.
     */
    public int getExchangeType ();

    /**
     * Sets exchange type -- whether the principal will be paid initially,
     * amortized during the bond's life and then balance paid out at def-
     * ault or in consideration for calls. 0 -> none; 1 -> final; 
     * 2 -> initial; 3 -> initial & final.
     */
    public void setExchangeType (int type);

    /**
     * Returns event corresponding to first amortization period 
     */
    public PrincipalPaymentEvent getFirstAmortizationEvent();


    /**
     * Returns event corresponding to last amortization period
     */
    public PrincipalPaymentEvent getLastAmortizationEvent();

}
