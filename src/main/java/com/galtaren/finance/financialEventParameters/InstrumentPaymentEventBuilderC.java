/*
 * Event builder registered for instrument payment parameters. Both of its overrides only call the
 * PaymentEventBuilderC versions, so events are built exactly as the base payment builder builds
 * them.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;

import java.util.Collection;

public class InstrumentPaymentEventBuilderC extends PaymentEventBuilderC
    implements FinancialEventBuilder
{
	private InstrumentPaymentParameters getParameters()
	{
		return (InstrumentPaymentParameters) fep;
	}

	protected void setFinancialEventValues( PaymentEvent e )
	{
		super.setFinancialEventValues( e );
	}

	//----------------------
	//FEB API
	//----------------------   
	public Collection createFinancialEvents()
	{
		return super.createFinancialEvents();
	}
}
