/*
 * Contract for a trade leg carrying a single set of instrument payment parameters.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.financialEventParameters.InstrumentPaymentParameters;

public interface PaymentTradeLeg extends TradeLeg {

	public InstrumentPaymentParameters getPayment();

	public void setPayment(InstrumentPaymentParameters payment);

}
