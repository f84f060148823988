/*
 * Persistent payment entity that keeps its amount and instrument inside one AmountOfInstrument, so
 * those accessors read and write that object rather than fields of their own. The counterparties
 * sit in EclipseLink value holders.
 */
package com.galtaren.finance.instrument;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class PaymentC  extends EntityC implements Payment,  Entity{

	/**
	 * Starts as an empty amount from the factory, so setPaymentAmount and setPaymentInstrument
	 * work on a new payment. After setAmountOfInstrument(null), those calls throw
	 * NullPointerException.
	 */
	AmountOfInstrument amountOfInstrument= InstrumentFactory.newAmountOfInstrument();
	/**
	 * The getters unwrap and cast the held value, which stays null until a counterparty is set.
	 */
	ValueHolderInterface payingCounterparty = new ValueHolder();
	ValueHolderInterface receivingCounterparty = new ValueHolder();
	IdcDate paymentDate;

	public AmountOfInstrument getAmountOfInstrument()
	{
		return amountOfInstrument;
	}
	public void setAmountOfInstrument( AmountOfInstrument ai)
	{
		amountOfInstrument=ai;
	}

	public double getPaymentAmount()
	{
		return getAmountOfInstrument().getAmount();
	}
	public void setPaymentAmount( double amount)
	{
		getAmountOfInstrument().setAmount(amount);
	}

	public Instrument getPaymentInstrument()
	{
		return getAmountOfInstrument().getInstrument();
	}
	public void setPaymentInstrument(Instrument instrument)
	{
		getAmountOfInstrument().setInstrument(instrument);
	}

	public IdcDate getPaymentDate()
	{
		return paymentDate;
	}
	public void setPaymentDate(IdcDate date)
	{
		paymentDate=date;
	}

	public Counterparty getPayingCounterparty()
	{
		return (Counterparty)(payingCounterparty.getValue());
	}

	public void setPayingCounterparty(Counterparty cpty)
	{
		payingCounterparty.setValue(cpty);
	}

	public Counterparty getReceivingCounterparty()
	{
		return (Counterparty)(receivingCounterparty.getValue());
	}

	public void setReceivingCounterparty(Counterparty cpty)
	{
		receivingCounterparty.setValue(cpty);
	}
}
