/*
 * Nets instrument flows by key: addToNet either adds an amount into the live flow that has the
 * same instrument, payer and receiver, or fills a new one. The totals, matches and subtract
 * methods read flows through iterator. Only the first sizeOfUsedInstrumentFlows list entries are
 * live, and initialize resets that count without discarding objects, so later additions overwrite
 * old flows. A flow reference held across initialize may therefore come back holding another key.
 */
package com.galtaren.finance.instrument;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.persistence.EntityC;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InstrumentFlowCollectionC implements InstrumentFlowCollection {

	private List  instrumentFlows			 = new ArrayList();
	/**
	 * Count of live flows at the front of instrumentFlows. It stays between 0 and
	 * instrumentFlows.size() because it grows only when a slot is reused or appended.
	 */
	private int sizeOfUsedInstrumentFlows = 0;

	public InstrumentFlowCollectionC() {
		super();
	}

	public void addToNet(
			double anAmount,
			Instrument anInstruemnt,
			Counterparty aPayingCounterparty,
			Counterparty aReceivingCounterparty) {

		// Example: adding 100 and then 40 for instrument X from A to B leaves one flow of 140.
		// Adding 40 from B to A instead creates a second flow rather than offsetting the first.
		InstrumentFlow flow = findMatchingInstrumentFlow
		                      (
		                      anInstruemnt,
		                      aPayingCounterparty,
		                      aReceivingCounterparty
		                      );

		//If the InstrumentFlow is not found make a new on :
		if (flow != null) {
			double amt = flow.getAmount();
			flow.setAmount(anAmount + amt);
			// Writes the given instrument back onto the matched flow, so the flow takes the
			// caller's instrument object even though the two already matched.
			flow.setInstrument(anInstruemnt);		 // reset instrument
		}
		else {
			// reuse a flow left over from before initialize() when one is available
			if (sizeOfUsedInstrumentFlows< instrumentFlows.size()) {
				flow = (InstrumentFlow    )  instrumentFlows.get(sizeOfUsedInstrumentFlows);
			} else {
				flow = InstrumentFactory.newInstrumentFlow();
				instrumentFlows.add(flow);
			}


			flow .setPayingCounterparty    (aPayingCounterparty);
			flow .setReceivingCounterparty (aReceivingCounterparty  );
			flow .setAmount        (anAmount);
			flow .setInstrument			   (anInstruemnt);
			sizeOfUsedInstrumentFlows++;
		}
	}

	public void addToNet(InstrumentFlow aFlow) {

		Counterparty   aPayingCounterparty = aFlow . getPayingCounterparty();
		Counterparty   aReceivingCounterparty = aFlow . getReceivingCounterparty();
		Instrument anInstruemnt          = aFlow . getInstrument();
		double anAmount                = aFlow . getAmount();

		addToNet
		(
		anAmount,
		anInstruemnt,
		aPayingCounterparty,
		aReceivingCounterparty
		);

	}

	/**
	 * Adds the other collection's flows one at a time, so they are netted into matching keys here
	 * rather than appended side by side.
	 */
	public void addToNet(InstrumentFlowCollection aCollection) {
		Iterator iter = aCollection.iterator();

		while (iter.hasNext() ) {
			InstrumentFlow flow        = (InstrumentFlow)        iter.next();
			this .addToNet(flow);
		}
	}


	public Iterator allUniqueInstruments ()
	{
		List instList = new ArrayList();
		Iterator iter = this.iterator();
		while (iter.hasNext())
		{
			InstrumentFlow flow = (InstrumentFlow) iter.next();
			flow.getPayingCounterparty();

			Instrument inst = flow.getInstrument();

			if (!instList.contains(inst))
				instList.add(inst);
		}

		return instList.iterator();
	}
	/**
	 * Copies by netting this collection into a fresh collection from the factory, so the copy gets
	 * its own flow objects with the same keys and amounts.
	 */
	public InstrumentFlowCollection copy () {
		InstrumentFlowCollection flows = InstrumentFactory.
										 newInstrumentFlowCollection();

		flows.addToNet(this);

		return flows;
	}

	/**
	 * The loop does not stop at a hit, so if several live flows share a key the last one is
	 * returned; null means that no live flow matches.
	 */
	private InstrumentFlow findMatchingInstrumentFlow(
			Instrument anInstruemnt,
			Counterparty aPayingCounterparty,
			Counterparty aReceivingCounterparty) {

		InstrumentFlow flow = null;
		boolean matched = false;

		Iterator  iter = iterator();

		while( iter.hasNext()) {

			InstrumentFlow testFlow = (InstrumentFlow) iter.next();


			matched = testFlow.matches
					  (
					  anInstruemnt,
					  aPayingCounterparty,
					  aReceivingCounterparty
					  );


			if (matched) {
				flow  = testFlow;
			}
		}



		return flow;
	}

	/**
	 * Net from the given counterparty's side: what it receives minus what it pays in that
	 * instrument. For example, receiving 100 and paying 30 gives 70.
	 */
	public double getTotalNet(Counterparty aPayingCounterparty, Instrument anInstruemnt)
	{
		double pay =getTotalPay(aPayingCounterparty, anInstruemnt);
		double receive = getTotalReceive(aPayingCounterparty, anInstruemnt);
		double total= receive - pay;

		return total;
	}

	/**
	 * @return double
	 */
	public double getTotalPay (
				Counterparty aPayingCounterparty,
				Instrument anInstruemnt){
		double total = 0;

		for( Iterator iter = iterator(); iter.hasNext(); )  {

			InstrumentFlow flow = (InstrumentFlow) iter.next();
			Counterparty aPayingCounterParty =
				flow.getPayingCounterparty();

			//If one of them is null and the other one is not, do not
			//consider it. Note : Need to check for null because a user
			//may create a new entry without assigning the value
			//because them have not determined what the value is yet.
			Instrument inst = flow.getInstrument();

			// A flow counts only when the requested payer and the flow's payer are both null or
			// both present, so a flow still missing its payer is skipped for a named counterparty.
			if ( (aPayingCounterparty == null && aPayingCounterParty != null)
					|| (aPayingCounterparty != null && aPayingCounterParty == null) ) {
				;
			}
			else if (
					(EntityC.isEntitiesMatch(aPayingCounterparty, aPayingCounterParty) || (aPayingCounterparty.getShortName().equals( aPayingCounterParty.getShortName())))
					&& (EntityC.isEntitiesMatch(anInstruemnt, inst))
					) {

				total = total + flow.getAmount();

			}

		}

		return total;
	}

	/**
	 * @param aReceivingCounterparty Counterparty
	 * @return double
	 */
	public double getTotalReceive
		   (
		   	Counterparty aReceivingCounterparty,
		   	Instrument   anInstruemnt
		   ) {

		double total = 0;

		for( Iterator iter = iterator(); iter.hasNext(); )  {

			InstrumentFlow flow = (InstrumentFlow) iter.next();
			Counterparty aReceivingCounterParty =
				flow  . getReceivingCounterparty();

			//If one of them is null and the other one is not, do not
			//consider it. Note : Need to check for null because a user
			//may create a new entry without assigning the value
			//because them have not determined what the value is yet.
			Instrument inst = flow.getInstrument();

			if
			  (
				(
				(aReceivingCounterparty == null)
				&&
				(aReceivingCounterParty	 != null)
				)
			  ||
				(
				(aReceivingCounterparty	 != null)
				&&
				(aReceivingCounterParty	 == null)
				)
			  )
			  {
				 ;
			  }
			else if ( (EntityC.isEntitiesMatch(aReceivingCounterparty, aReceivingCounterParty)
					|| (aReceivingCounterparty.getShortName().equals( aReceivingCounterParty.getShortName())))
					&& (EntityC.isEntitiesMatch(anInstruemnt, inst))
					) {
					total = total + flow.getAmount();
			}

		}

		return total;
	}

	public void initialize() {
		sizeOfUsedInstrumentFlows = 0;
	}

	/**
	 * @return java.util.Iterator
	 */
	public Iterator iterator() {
		// Only the live prefix is returned, so stale flows kept for reuse never reach callers.
		List subList = instrumentFlows.subList(0,sizeOfUsedInstrumentFlows);
		return     subList.iterator();
	}

	/**
	 * Compares position by position, so collections with the same keys in a different order do not
	 * match. Both must also hold the same number of live flows.
	 */
	public boolean matches( InstrumentFlowCollection flows) {

		Iterator iter = iterator();
		Iterator anIter = flows.iterator();

		boolean matched=true;
		while (iter.hasNext() && anIter.hasNext()) {

			InstrumentFlow  flow = (InstrumentFlow)iter.next();
			InstrumentFlow anFlow = (InstrumentFlow)anIter.next();

			matched = flow.matches(anFlow);

			if (!matched)
				break;
		}



		if (iter.hasNext() || anIter.hasNext() )
			matched = false;

		return matched;
	}

	/**
	 * Pairs flows by position once matches has confirmed equal length and matching keys at each
	 * position. For example, 140 minus 40 for the same key leaves 100.
	 */
	public void subtract(InstrumentFlowCollection anInstrumentFlowCollection) throws IllegalArgumentException {

		//verify that the two InstrumentFlowCollections match
		boolean matched = matches( anInstrumentFlowCollection) ;
		if (!matched ) {
			String str = "InstrumentFlowCollection does not match with this object.";
			throw new IllegalArgumentException (str);
		}


		Iterator iter = iterator();
		Iterator anIter = anInstrumentFlowCollection.iterator();

		while (iter.hasNext() && anIter.hasNext()) {

			InstrumentFlow  flow = (InstrumentFlow)iter.next();
			InstrumentFlow anFlow = (InstrumentFlow)anIter.next();

			flow.subtract(anFlow);

		}



	}
	public String toString()
	{
		List aList;
		aList = instrumentFlows.subList(0,sizeOfUsedInstrumentFlows);
		ArrayList temp = new ArrayList(aList);
		return ""+temp;
	}


}
