package com.galtaren.finance.instrument;

import com.galtaren.persistence.DependentC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The default implementation of {@link com.galtaren.finance.instrument.AmountOfInstrument}.
 */
public class AmountOfInstrumentC extends DependentC implements AmountOfInstrument, Cloneable {
	
	private double amount;
	/** The instrument. */
	private ValueHolderInterface instrument;
	
	/** Default constructor. */
	public AmountOfInstrumentC() {
		super();
		instrument = new ValueHolder();
	}
	
	/**
	 * Construct an AmountOfInstrument with an amount and an instrument
	 */
	public AmountOfInstrumentC(double newAmount, Instrument newInstrument) {
		// Runs the default constructor first so the instrument holder exists before setAmount
		// reads it.
		this();
		// The amount is set before the instrument, so it is unrounded here and rounded once
		// setInstrument assigns the instrument.
		setAmount(newAmount);
		setInstrument(newInstrument);
	}



	/** Cloning routine. */
	@Override
    public Object clone() {
		// The instrument is set before the amount so the copied amount is rounded with that
		// instrument's rules.
		AmountOfInstrument ai = new AmountOfInstrumentC();
		ai.setInstrument(getInstrument());
		ai.setAmount(getAmount());
		return ai;
	}

	/**
	 * Copy constructor.
	 * @param original the original to copy.
	 */
	public AmountOfInstrumentC(AmountOfInstrumentC original) {
		this();
		// Copies the raw field; setInstrument on the next line then rounds it.
		setAmount(original.amount);
		setInstrument(original.getInstrument());
	}

	/**
	 * See {@link AmountOfInstrument#add(com.galtaren.finance.instrument.AmountOfInstrument)} for a description,
	 * please.
	 */
	public void add(AmountOfInstrument amtOfInst) throws IllegalArgumentException {
		Instrument inst = amtOfInst.getInstrument();
		// Throws NullPointerException, not IllegalArgumentException, when the argument's
		// instrument is null.
		if (!inst.equals(this.getInstrument())) {
			String str = "Unable to add: Instrument is not the " + 
			             "same with the one in this class.";
			throw new IllegalArgumentException(str);
		}
		addAmount(amtOfInst.getAmount());
	}

	/**
	 * See {@link AmountOfInstrument#addAmount(double)} for a description,
	 * please.
	 */
	public void addAmount(double amt) {
		setAmount(getAmount() + amt);
	}

	/**
	 * See {@link AmountOfInstrument#divideAmount(double)} for a description,
	 * please.
	 */
	public void divideAmount(double amt) {
		// No check for zero, so dividing by zero yields infinity or NaN as in plain double
		// arithmetic.
		setAmount(getAmount() / amt);
	}
	
	/**
	 * See {@link AmountOfInstrument#getAmount()} for a description,
	 * please.
	 */
	public double getAmount() {
		return amount;
	}

	/**
	 * See {@link AmountOfInstrument#getInstrument()} for a description,
	 * please.
	 */
	public Instrument getInstrument() {
		return (Instrument)instrument.getValue();
	}

	/**
	 * See {@link AmountOfInstrument#multiplyAmount(double)} for a description,
	 * please.
	 */
	public void multiplyAmount(double amt) {
		setAmount(getAmount() * amt);
	}

	/**
	 * See {@link AmountOfInstrument#setAmount(double)} for a description,
	 * please.
	 */
	public void setAmount(double amt) {
		// Every change to the amount passes through here, so the stored amount is always rounded
		// whenever an instrument is set.
		if (getInstrument() != null)
			amount = getInstrument().round(amt);
		else
			amount = amt;
	}

	/**
	 * See {@link AmountOfInstrument#setInstrument(Instrument)} for a description,
	 * please.
	 */
	public void setInstrument(Instrument inst) {
		instrument.setValue(inst);
		// Re-applies the rounding of the new instrument to the amount already stored.
		setAmount(getAmount());  // so it gets rounded
	}

	/**
	 * See {@link AmountOfInstrument#subtract(com.galtaren.finance.instrument.AmountOfInstrument)} for a description,
	 * please.
	 */
	public void subtract(AmountOfInstrument amtOfInst)  throws IllegalArgumentException {
		Instrument inst = amtOfInst.getInstrument();
		// Instruments are compared with equals, so two equal but distinct instrument objects are
		// accepted.
		if (!inst.equals(this.getInstrument())) {
			String str = "Unable to subtract: Instrument is not the " + 
			             "same with the one in this class.";
			throw new IllegalArgumentException(str);
		}
		subtractAmount(amtOfInst.getAmount());
	}

	/**
	 * See {@link AmountOfInstrument#subtractAmount(double)} for a description,
	 * please.
	 */
	public void subtractAmount(double amt) {
		setAmount(getAmount() - amt);
	}

	/**
	 * See {@link Object#toString()} for a description, please.
	 */
	@Override
    public String toString() {
		return getInstrument() + " " + getAmount();
	}
}
