/*
 * Payment parameters naming an instrument and an amount of it. The two are also exposed together
 * as one AmountOfInstrument, which the implementation keeps in step with the separate fields.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.Instrument;

public interface InstrumentPaymentParameters extends PaymentEventParameters
{
	public Instrument getInstrument();
	public void setInstrument(Instrument anInstrument);

	public double getAmount();
	public void setAmount(double anAmount);
	
	public AmountOfInstrument getAmountOfInstrument();
	public void setAmountOfInstrument(AmountOfInstrument anAmountOfInstrument);
}
