/*
 * Marker interface: instrument payment parameters with no members of their own.
 */
package com.galtaren.finance.financialEventParameters;

public interface InterestCapitalizationParameters extends InstrumentPaymentParameters
{
}
