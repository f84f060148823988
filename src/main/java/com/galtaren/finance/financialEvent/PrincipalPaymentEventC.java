/*
 * A principal payment event whose amortization schedule is not stored separately. The schedule is
 * the containing financial event, so setting one replaces the other. The notional flag and the
 * outstanding balance are plain fields that default to false and 0.0.
 */
package com.galtaren.finance.financialEvent;

public class PrincipalPaymentEventC extends PaymentEventC implements PrincipalPaymentEvent {

	private boolean isNotional;
	private double outstandingBalanceAmount;

 /**
  * Get the amortization schedule containing this event
  */

    public AmortizationSchedule getAmortizationSchedule() {
		// The cast throws ClassCastException if the container was set to some other kind of event,
		// and a null container gives null.
		return (AmortizationSchedule) getContainingFinancialEvent();
	}

	public boolean isNotional() {
		return isNotional;
	}

	public void setAmortizationSchedule( AmortizationSchedule schedule) {
		setContainingFinancialEvent( schedule);
	}
    
    
	public double getOutstandingBalanceAmount() {
		return outstandingBalanceAmount;
	}
	

	public void setNotional( boolean isNotional) {
		this.isNotional = isNotional;
	}
	
    
	public void setOutstandingBalanceAmount( double newOutstandingBalanceAmount) {
		outstandingBalanceAmount = newOutstandingBalanceAmount;
	}
}
