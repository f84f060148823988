/*
 * Creates the financial event objects of this package, each as its concrete C implementation,
 * through a two-level scheme: every public static newX method forwards to the matching protected
 * _newX method on the shared instance held in current. Most creators just construct the object;
 * _newInterestPaymentEvent also sets a payment percentage before returning it, and the custom
 * field creator comes in a no-argument form and a key/value form. Each call returns a fresh
 * object, and nothing is cached between calls.
 */
package com.galtaren.finance.financialEvent;

import com.galtaren.persistence.CustomField;
import com.galtaren.util.Factory;

/**
 *  Implements a generic Factory for all sub-types of @see com.galtaren.finance.financialEvent.FinancialEvent.
 *
 */

public class FinancialEventFactory extends Factory
{

    /**
     * Shared instance that all static creators call through. Because it is protected and
     * non-final, code in this package or a subclass can reassign it, which changes what every
     * static newX method returns.
     */
    protected static FinancialEventFactory current =new FinancialEventFactory ();
/**
 *  Creates a new AmortizationSchedule.
 */
protected AmortizationSchedule _newAmortizationSchedule()
{
	return new AmortizationScheduleC();
}
/**
 *  Creates a new ContingentCurrencyPaymentEvent.
 */
protected ContingentCurrencyPaymentEvent _newContingentCurrencyPaymentEvent()
{
	return new ContingentCurrencyPaymentEventC();
}
/**
 *  Creates a new FinancialEventClassification.
 */
protected FinancialEventClassification _newFinancialEventClassification()
{
	return new FinancialEventClassificationC();
}
/**
 *  Creates a new InterestCalculationEvent.
 */
protected InterestCalculationEvent _newInterestCalculationEvent()
{
	return new InterestCalculationEventC();
}
/**
 *  Creates a new InterestPaymentEvent.
 */
protected InterestPaymentEvent _newInterestPaymentEvent()
{
	double DEFAULT_INTEREST_PAYMENT_PERCENTAGE = 1.0;
	InterestPaymentEvent interestPaymentEvent = new InterestPaymentEventC();

	// Stores 1.0 as the interest payment percentage, the same value the InterestPaymentEventC
	// constructor assigns, so a factory-made event starts with that percentage.
	interestPaymentEvent.setInterestPaymentPercentage(DEFAULT_INTEREST_PAYMENT_PERCENTAGE);

	return interestPaymentEvent;
}
/**
 *  Creates a new SingleInterestRateResetEvent.
 */
protected SingleInterestRateResetEvent _newSingleInterestRateResetEvent()
{
	return new SingleInterestRateResetEventC();
}
/**
 *  Creates a new PaymentEvent.
 */
protected PaymentEvent _newPaymentEvent()
{
	return new PaymentEventC();
}
/**
 *  Creates a new PrincipalPaymentEvent.
 */
protected PrincipalPaymentEvent _newPrincipalPaymentEvent()
{
	return new PrincipalPaymentEventC();
}
/**
 *  Returns a new AmortizationSchedule.
 */
static public AmortizationSchedule newAmortizationSchedule()
{
	// Each static creator goes through current rather than constructing directly, so the result
	// depends on which instance current holds at call time.
	return current._newAmortizationSchedule();
}
/**
 *  Returns a new ContingentCurrencyPaymentEvent.
 */
static public ContingentCurrencyPaymentEvent newContingentCurrencyPaymentEvent()
{
	return current._newContingentCurrencyPaymentEvent();
}
/**
 *  Returns a new FinancialEventClassification.
 */
static public FinancialEventClassification newFinancialEventClassification()
{
	return current._newFinancialEventClassification();
}
/**
 *  Returns a new InterestCalculationEvent.
 */
static public InterestCalculationEvent newInterestCalculationEvent()
{
	return current._newInterestCalculationEvent();
}
/**
 *  Returns a new InterestPaymentEvent.
 */
static public InterestPaymentEvent newInterestPaymentEvent()
{
	return current._newInterestPaymentEvent();
}
/**
 *  Returns a new SingleInterestRateResetEvent.
 */
static public SingleInterestRateResetEvent newSingleInterestRateResetEvent()
{
	return current._newSingleInterestRateResetEvent();
}
/**
 *  Returns a new PaymentEvent.
 */
static public PaymentEvent newPaymentEvent()
{
	return current._newPaymentEvent();
}
/**
 *  Returns a new PrincipalPaymentEvent.
 */
static public PrincipalPaymentEvent newPrincipalPaymentEvent()
{
	return current._newPrincipalPaymentEvent();
}

/**
 * Returns a PremiumPaymentEventC with no settings applied, unlike the interest payment creator.
 */
protected PremiumPaymentEvent _newPremiumPaymentEvent()
{
	PremiumPaymentEvent premiumPaymentEvent = new PremiumPaymentEventC();
	return premiumPaymentEvent;
}
static public PremiumPaymentEvent newPremiumPaymentEvent()
{
	return current._newPremiumPaymentEvent();
}

protected CustomField _newFinancialEventCustomField ()
{
    return new FinancialEventCustomFieldC();
}

static public CustomField newFinancialEventCustomField ()
{
    return current._newFinancialEventCustomField ();
}

/**
 * Passes the key and value straight to the FinancialEventCustomFieldC constructor; the static
 * overload below forwards them unchanged.
 */
protected CustomField _newFinancialEventCustomField(String aKey, Object aValue)
{
    return new FinancialEventCustomFieldC (aKey, aValue);
}

static public CustomField newFinancialEventCustomField (String aKey, Object aValue)
{
    return current._newFinancialEventCustomField (aKey, aValue);
}

protected MultipleInterestRateResetEvent _newMultipleInterestRateResetEvent()
{
	return new MultipleInterestRateResetEventC();
}

static public MultipleInterestRateResetEvent newMultipleInterestRateResetEvent()
{
	return current._newMultipleInterestRateResetEvent();
}

}
