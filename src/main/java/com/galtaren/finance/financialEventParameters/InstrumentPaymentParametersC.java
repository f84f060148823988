/*
 * Stores a payment amount and an instrument and offers a cached AmountOfInstrument view whose
 * setters write through to these fields. Any change to the amount or the instrument drops the
 * cache, so the next view is rebuilt from the current values.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.AmountOfInstrumentC;
import com.galtaren.finance.instrument.Instrument;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class InstrumentPaymentParametersC extends PaymentEventParametersC implements InstrumentPaymentParameters
{
	private double amount;
	private ValueHolderInterface instrument = new ValueHolder();

	/**
	 * Transient, so Java serialization skips it. resetTransients and both field setters clear it.
	 */
	private transient AmountOfInstrument ami;

	public InstrumentPaymentParametersC()
	{
		super();
		amount = 0.0;
	}

	public void resetTransients()
	{
		super.resetTransients();
		ami = null;
	}

	public Instrument getInstrument()
	{
		return (Instrument) instrument.getValue();
	}

	public void setInstrument(Instrument anInstrument)
	{
		instrument.setValue(anInstrument);
		ami = null;
	}

	public double getAmount()
	{
		return amount;
	}

	public void setAmount(double anAmount)
	{
		amount = anAmount;
		ami = null;
	}

	public class AMI extends AmountOfInstrumentC
	{
		InstrumentPaymentParameters owner;

		public AMI(InstrumentPaymentParameters params)
		{
			owner = params;
			// Calls the superclass setters directly, so building the view does not write back to
			// the owner.
			super.setAmount(params.getAmount());
			super.setInstrument(params.getInstrument());
		}

		/**
		 * Writing through to the owner also clears the owner's cache. After view.setAmount(5),
		 * getAmount() returns 5 and the next getAmountOfInstrument() returns a new view.
		 */
		public void setAmount(double amt)
		{
			super.setAmount(amt);
			owner.setAmount(amt);
		}

		public void setInstrument(Instrument instr)
		{
			super.setInstrument(instr);
			owner.setInstrument(instr);
		}

	}


	public AmountOfInstrument getAmountOfInstrument()
	{
		if (ami == null)
			ami = new AMI(this);
		return ami;
	}

	public void setAmountOfInstrument(AmountOfInstrument amtOfInstr)
	{
		// Passing the cached view back is a no-op, since its values already match. A null argument
		// returns here only while no view is cached.
		if (ami == amtOfInstr)
			return;
		setAmount(amtOfInstr.getAmount());
		setInstrument(amtOfInstr.getInstrument());
	}

	public void setFinancialEventValues( PaymentEvent e )
	{
		super.setFinancialEventValues( e );
		e.setPaymentAmount( getAmount() );
		e.setPaymentInstrument( getInstrument() );
		e.setPaymentAmountSet( true );
	}
}
