/*
 * Implementation that adds nothing beyond InstrumentPaymentParametersC's amount, instrument and
 * event values.
 */
package com.galtaren.finance.financialEventParameters;

public class InterestCapitalizationParametersC extends InstrumentPaymentParametersC
	implements InterestCapitalizationParameters
{
}
