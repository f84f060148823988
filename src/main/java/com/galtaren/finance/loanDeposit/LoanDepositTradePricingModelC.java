package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.InstrumentFactory;
import com.galtaren.finance.pricing.PricingModelC;

import java.util.ArrayList;

/** Implementor for a Loan/Deposit Trade pricing model.
  */
public class LoanDepositTradePricingModelC extends PricingModelC implements LoanDepositTradePricingModel	{
	/**
	 * Shared by every instance because it is static; this class never fills it.
	 */
	private static ArrayList pricingObjectives = new ArrayList();
	/** <p>This method returns amount and instrument involved in a payment event under a particular trade.</p>
	  * @param paymentEvent is payment event whose amount is to be returned.
	  * @return AmountOfInstrument object which has the amount and instrument.
	  */
	private AmountOfInstrument computePayment(PaymentEvent paymentEvent)
	  {
	  	// The cast throws ClassCastException when the payment instrument is not a Currency.
	  	Currency currency = (Currency)paymentEvent.getPaymentInstrument();
	  	double amount = paymentEvent.getPaymentAmount();
	  	AmountOfInstrument aoi = InstrumentFactory.newAmountOfInstrument(amount,currency);
	  	return aoi;
	  }

}
