package com.galtaren.finance.financialEvent;

/**
 * Adds a stored premium percentage to a payment event; nothing ties it to the payment amount here.
 */
public class PremiumPaymentEventC 
	extends PaymentEventC 
	implements PremiumPaymentEvent 
{
	/**
	 * Defaults to 0 until set.
	 */
	protected double premiumPercentage = 0.0d;

	public PremiumPaymentEventC() {
		super();
	}
	
	/**
	 * Return the premium percentage expressed in terms of the notional amount.
	 */
	public double getPremiumPercentage() {
		return premiumPercentage;
	}
	
	public void setPremiumPercentage( double percentage) {
		premiumPercentage = percentage;
	}
}
