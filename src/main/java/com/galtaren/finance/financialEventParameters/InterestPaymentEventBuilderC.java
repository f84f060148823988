/*
 * Event builder registered for interest payment parameters. It keeps the base payment-event
 * building, and getPaymentEventClass returns the class of a throwaway interest payment event made
 * by the factory.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.FinancialEventFactory;
import com.galtaren.finance.financialEvent.InterestPaymentEvent;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;

public class InterestPaymentEventBuilderC extends PaymentEventBuilderC
	implements FinancialEventBuilder
{
	private InterestPaymentParameters getParameters(){
		return (InterestPaymentParameters)fep;
	}

	protected void setFinancialEventValues( InterestPaymentEvent e )
	{
		super.setFinancialEventValues( e );
	}

	protected Class getPaymentEventClass(){
		return FinancialEventFactory.newInterestPaymentEvent().getClass();
	}
}
