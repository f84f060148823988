package com.galtaren.finance.instrument;

/**
 * AmountOfInstrument encapsulates an {@link Instrument} with a total size of
 * that instrument.
 */
public interface AmountOfInstrument {

	/**
	 * Adds an AmountOfInstrument if and only if the instruments are the same.
	 * Throws an unchecked IllegalArgumentException if the instruments are 
	 * different.
	 */
	public void add(AmountOfInstrument amtOfInst)  throws IllegalArgumentException; 
	
	/**
	 * Adds a double amount to this AmountOfInstrument.
	 */
	public void addAmount(double amt); 
	
	/**
	 * Divides this AmountOfInstrument by a double.
	 */
	public void divideAmount(double amt); 

	/**
	 * Returns the amount.
	 */
	public double getAmount(); 
	
	/**
	 * Returns the instrument.
	 */
	public Instrument getInstrument(); 
	
	/**
	 * Multiplies this AmountOfInstrument by a double.
	 */
	public void multiplyAmount(double amt);
	
	/**
	 * Sets the amount.
	 */
	public void setAmount(double amt);
	
	/**
	 * Sets the instrument.
	 */
	public void setInstrument(Instrument inst);
	
	/**
	 * Subtracts an AmountOfInstrument from this AmountOfInstrument if and only
	 * if the Instruments are the same.  Throws an unchecked 
	 * IllegalArgumentException if the instruments are different.
	 */
	public void subtract(AmountOfInstrument amtOfInst)  throws IllegalArgumentException; 
	
	/**
	 * Subtracts a double from this AmountOfInstrument.
	 */
	public void subtractAmount(double amt);
	
	/**
	 * Makes a clone copy of the this object.
	 */
	public Object clone();
}
