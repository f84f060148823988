/*
 * Holds one amount of an instrument going from a paying counterparty to a receiving one, on top of
 * the amount and instrument kept by AmountOfInstrumentC. getPay and getReceive return that amount
 * signed from a given counterparty's side. matches compares the instrument and both counterparties
 * through EntityC.isEntitiesMatch, and subtract checks matches before it lowers the amount.
 * InstrumentFlowCollectionC uses matches to net flows that share a key.
 */
package com.galtaren.finance.instrument;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.persistence.EntityC;

public class InstrumentFlowC extends AmountOfInstrumentC implements InstrumentFlow {

	private Counterparty payingCounterparty = null;
	private Counterparty receivingCounterparty = null;

	public InstrumentFlowC() {
		super();
	}


	  /**
	   * Example with amount 100, payer A and receiver B: getPay(A) is 100 and getPay(B) is -100. A
	   * counterparty that is neither of these, or a different instrument, throws
	   * IllegalArgumentException.
	   */
	  public double getPay(Counterparty aCounterparty, Instrument anInstruemnt)
		 throws IllegalArgumentException {

		 Instrument inst   = getInstrument();

		 if (!EntityC.isEntitiesMatch(anInstruemnt, inst)) {
			String str =
				"Unable to complete: " +
				"Instrument is not the same with the one used in payment."
				;
			throw new IllegalArgumentException(str);
		}

		double amount = 0d;

		// The payer test comes first, so a flow whose payer and receiver are the same entity is
		// reported as a positive pay.
		if (EntityC.isEntitiesMatch(aCounterparty, payingCounterparty)) {
			amount = getAmount();
		}
		else if (EntityC.isEntitiesMatch(aCounterparty, receivingCounterparty)) {
			amount = - getAmount();
		}
		else {
			String str = "Unable to complete: " +
						 "Irrelavent Couterparty. ";
			throw new IllegalArgumentException(str);
		}

		return amount;
	 }

	 /**
	 * @return Counterparty
	 */
	public Counterparty getPayingCounterparty() {
		return payingCounterparty;
	}

	/**
	 * Mirror of getPay: with amount 100, payer A and receiver B, getReceive(B) is 100 and
	 * getReceive(A) is -100.
	 */
	public double getReceive(Counterparty aCounterparty, Instrument anInstruemnt)
		 throws IllegalArgumentException {


		 Instrument inst   = getInstrument();

		 if (!EntityC.isEntitiesMatch(anInstruemnt, inst)) {
			String str =
				"Unable to complete: " +
				"Instrument is not the same with the one used in payment."
				;
			throw new IllegalArgumentException(str);
		}

		double amount = 0d;

		if (EntityC.isEntitiesMatch(aCounterparty, payingCounterparty)) {
			amount = - getAmount();
		}
		else if (EntityC.isEntitiesMatch(aCounterparty, receivingCounterparty)) {
			amount = getAmount() ;
		}
		else {
			String str = "Unable to complete: " +
						 "Irrelavent Couterparty. ";
			throw new IllegalArgumentException(str);
		}

		return amount;
	}

	 /**
	 * @return Counterparty
	 */
	public Counterparty getReceivingCounterparty() {
		return receivingCounterparty;
	}

	public boolean matches(Instrument anInstruemnt,
	                       Counterparty aPayingCounterparty,
	                       Counterparty aReceivingCounterparty) {

		boolean matched = false;

		Instrument inst   = getInstrument();

		// All three parts must match, so a flow that differs only in direction, with payer and
		// receiver swapped, counts as a different flow.
		if( EntityC.isEntitiesMatch(anInstruemnt, inst                 ) &&
		    EntityC.isEntitiesMatch(aPayingCounterparty, payingCounterparty   ) &&
		    EntityC.isEntitiesMatch(aReceivingCounterparty, receivingCounterparty)
	      ) {
			matched = true;
		}

		return matched;
	}

	public boolean matches(InstrumentFlow aFlow) {

		Instrument anInstruemnt      = aFlow .getInstrument();
		Counterparty   aPayingCounterparty = aFlow .getPayingCounterparty();
		Counterparty   aReceivingCounterparty = aFlow .getReceivingCounterparty();


		boolean matched = matches (anInstruemnt,
		                           aPayingCounterparty,
		                           aReceivingCounterparty
		                           );

		return matched;
	}


	 /**
	 * @param fromCounterparty Counterparty
	 */
	public void setPayingCounterparty(Counterparty fromCounterparty) {
		payingCounterparty = fromCounterparty;
	}

	/**
	 * @param toCounterparty Counterparty
	 */
	public void setReceivingCounterparty(Counterparty toCounterparty) {
		receivingCounterparty = toCounterparty;
	}

	/**
	 * Only a flow with the same instrument, payer and receiver can be subtracted. The amounts are
	 * then subtracted with no floor, so 30 minus 50 leaves -20.
	 */
	public void subtract(InstrumentFlow aFlow) throws IllegalArgumentException {
		// verify that the two objects match
		boolean matched = matches(aFlow);

		if (!matched) {
			String str = "Unable to complete: " +
						 "InstrumentFlows do not match.";

			throw new IllegalArgumentException(str);
		}

		double amount = getAmount() - aFlow.getAmount() ;
		setAmount(amount);
	}
	public String toString() {
		// Shows only the payer and the amount; the receiver and the instrument do not appear.
		return ""+payingCounterparty + " pays " + getAmount();
	}
}
