/*
 * Payment leg whose parameters sit in an EclipseLink ValueHolder and are created by the factory
 * the first time they are read.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.financialEventParameters.FinancialEventParametersFactory;
import com.galtaren.finance.financialEventParameters.InstrumentPaymentParameters;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class PaymentTradeLegC extends TradeLegC implements PaymentTradeLeg {

	protected ValueHolderInterface payment = new ValueHolder();

	
	@Override
    public InstrumentPaymentParameters getPayment() {

		// A read never returns null. After setPayment(null), the next read creates and stores
		// fresh default parameters.
		if (payment.getValue() == null) {

			payment.setValue(FinancialEventParametersFactory
					.newInstrumentPaymentParameters());
		}

		return (InstrumentPaymentParameters) payment.getValue();
	}

	
	@Override
    public void setPayment(InstrumentPaymentParameters params) {
		payment.setValue(params);
	}

}
