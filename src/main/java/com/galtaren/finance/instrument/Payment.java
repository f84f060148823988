/*
 * Declares a payment made of an amount of an instrument, a date, and the paying and receiving
 * counterparties. Amount and instrument can be handled singly or together through the
 * AmountOfInstrument; PaymentC implements it.
 */
package com.galtaren.finance.instrument;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.time.IdcDate;

public interface Payment
{
    public AmountOfInstrument getAmountOfInstrument();
    public void setAmountOfInstrument( AmountOfInstrument ai);

    public double getPaymentAmount();
    public void setPaymentAmount( double amount);

    public Instrument getPaymentInstrument();
    public void setPaymentInstrument(Instrument instrument);

    public IdcDate getPaymentDate();
    public void setPaymentDate(IdcDate date);

    public Counterparty getPayingCounterparty();
    public void setPayingCounterparty(Counterparty cpty);

    public Counterparty getReceivingCounterparty();
    public void setReceivingCounterparty(Counterparty cpty);
}
