package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.amortization.AmortizationCalculator;
import com.galtaren.finance.financialEvent.AmortizationSchedule;
import com.galtaren.finance.financialEvent.PrincipalPaymentEvent;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
    This class represents the minimum set of parameters need to calculate and
 * build a amortization schedule events.
 */
public class PrincipalAmortizationParametersC extends InstrumentPaymentParametersC
                                                  implements PrincipalAmortizationParameters
{
    /**
     * The default is 0, treated as notional only, so a schedule exchanges no principal unless a
     * type is set.
     */
    private int exchangeType = PrincipalAmortizationParameters.EXCHANGE_METHOD_NONE;
    private double finalAmount = 0.0D;
    private double initialAmount = 0.0D;
    private int firstAmortizationPeriod = 0;
    private int lastAmortizationPeriod = 0;
    private ValueHolderInterface amortizationCalculator = new ValueHolder();

public PrincipalAmortizationParametersC()
{
}
/**
 * Get the AmortizationCalculator. This is used to determine the amortization schedule
 * @return com.galtaren.finance.amortization.AmortizationCalculator
 */
public AmortizationCalculator getAmortizationCalculator()
{
    return (AmortizationCalculator)amortizationCalculator.getValue();
}
/**
 * Get the PrincipalExchangePattern method. Possibilities are
 * EXCHANGE_METHOD_BOTH, EXCHANGE_METHOD_ALL, etc.
 * @return int
 */
public int getExchangeType()
{
    return exchangeType;
}
/**
 * Get the final amount of the amortization schedule
 * @return double
 */
public double getFinalAmount()
{
    return finalAmount;
}
/**
 * Get the initial amount of the amortization schedule
 * @return double
 */
public double getInitialAmount()
{
    return initialAmount;
}
/**
 * Get the step amount of the amortization schedule
 * @return double
 */
public double getStepAmount()
{
    // The step amount shares storage with the inherited amount, so setAmount and setStepAmount
    // overwrite each other.
    return super.getAmount();
}
/**
 * Sets the AmortizationCalculator. This is used to determine the amortization schedule
 * @param amortCalc com.galtaren.finance.amortization.AmortizationCalculator
 */
public void setAmortizationCalculator(AmortizationCalculator amortCalc)
{
    amortizationCalculator.setValue(amortCalc);
}
/**
 * Sets the type of PrincipalExchangePattern methods.
 * @param tp int
 */
public void setExchangeType(int tp)
{
    exchangeType = tp;
}
/**
 * Set the final amount of the amortization schedule
 * @param anAmount double
 */
public void setFinalAmount(double anAmount)
{
    finalAmount = anAmount;
}
/**
 * Set the initial amount of the amortization schedule
 * @param anAmount double
 */
public void setInitialAmount(double anAmount)
{
    initialAmount = anAmount;
}
/**
 * Set the step amount of the amortization schedule
 * @param anAmount double
 */
public void setStepAmount(double anAmount)
{
    super.setAmount (anAmount);
}


public void setFinancialEventValues (AmortizationSchedule event)
{
    super.setFinancialEventValues (event);
    // Copies every schedule setting onto the event; the super call runs first so these values are
    // written after any inherited values.
    event.setInitialBalanceAmount(getInitialAmount());
    event.setFinalBalanceAmount(getFinalAmount());
    event.setStepAmount(getStepAmount());
    event.setAmortizationCalculator(getAmortizationCalculator());
    event.setFirstAmortizationPeriod(getFirstAmortizationPeriod());
    event.setLastAmortizationPeriod(getLastAmortizationPeriod());
    event.setExchangeType(getExchangeType());
}

public void setFinancialEventValues (PrincipalPaymentEvent event)
{
    super.setFinancialEventValues (event);
    // Resets the payment so the amortization calculator, or the builder for the first event, must
    // set the amount; the false flag marks it as not yet computed.
    event.setPaymentAmount(0.0D);
    event.setOutstandingBalanceAmount(0.0D);
    event.setPaymentAmountSet (false);


}

/**
 * Get the period number of the first period after the initial amount
 * @return int
 */
public int getFirstAmortizationPeriod()
{
    return firstAmortizationPeriod;
}
/**
 * Get the period number of the last period before the final amount
 * @return int
 */
public int getLastAmortizationPeriod()
{
    return lastAmortizationPeriod;
}
/**
 * Set the period number of the first period after the initial amount
 * @param number int
 */
public void setFirstAmortizationPeriod(int number)
{
    firstAmortizationPeriod = number;
}
/**
 * Set the period number of the last period before the final amount
 * @param number int
 */
public void setLastAmortizationPeriod(int number)
{
    lastAmortizationPeriod = number;
}
}
