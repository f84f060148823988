/*
 * Contract for a principal payment that belongs to an amortization schedule, with a notional flag
 * and an outstanding balance amount.
 */
package com.galtaren.finance.financialEvent;

public interface PrincipalPaymentEvent extends PaymentEvent {    
    public AmortizationSchedule getAmortizationSchedule();
    public boolean isNotional();
    public void setAmortizationSchedule(AmortizationSchedule schedule);
	public double getOutstandingBalanceAmount();
	public void setNotional(boolean isNotional);
	public void setOutstandingBalanceAmount(double outstandingBalanceAmount);


}
