/*
 * Keeps a two-leg swap's legs A and B in EclipseLink value holders and creates them on first use:
 * a getter that finds a holder empty calls the subclass's createLegs, which hands its new legs to
 * addDefaultLegs. Who pays is stored on each leg as the reference "counterpartyA" or
 * "counterpartyB", and the payer lookups and the fixed-payer setting all read leg A's paying
 * reference.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.trade.FixedInterestTradeLeg;
import com.galtaren.finance.trade.FloatingInterestTradeLeg;
import com.galtaren.finance.trade.InterestTradeLeg;
import com.galtaren.finance.trade.TradeC;

import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class SwapC extends TradeC implements Swap {
	
	private ValueHolderInterface legA = new ValueHolder();
	private ValueHolderInterface legB = new ValueHolder();
	
	/**
	 * By default l1 becomes leg A, paid by counterparty A, and l2 becomes leg B, paid by
	 * counterparty B; both are also added to the inherited tradeLegs collection, so each call
	 * appends two more legs.
	 */
	protected void addDefaultLegs(InterestTradeLeg l1, InterestTradeLeg l2){
		l1.setPayingCounterpartyReference("counterpartyA");
		l1.setReceivingCounterpartyReference("counterpartyB");
		l2.setPayingCounterpartyReference("counterpartyB");
		l2.setReceivingCounterpartyReference("counterpartyA");
		setLegA(l1);
		setLegB(l2);
		((Collection)tradeLegs.getValue()).add(l1);
		((Collection)tradeLegs.getValue()).add(l2);
	}

	protected abstract void createLegs();

	@Override
	public InterestTradeLeg getCounterpartyAPaysLeg() {
		// Only leg A's payer is checked, and leg B is taken to hold the opposite role.
		if (getLegA().getPayingCounterpartyReference().equals("counterpartyA")){
			return getLegA();
		}
		else return getLegB();
	}

	@Override
	public InterestTradeLeg getCounterpartyBPaysLeg() {
		if (getLegA().getPayingCounterpartyReference().equals("counterpartyA")){
			return getLegB();
		}
		else return getLegA();
	}

	/**
	 * Assumes createLegs passed the fixed leg first, as the fixed-float subclasses do.
	 */
	public FixedInterestTradeLeg getFixedLeg() {
		return (FixedInterestTradeLeg) getLegA();
	}

	public FloatingInterestTradeLeg getFloatingLeg() {
		return (FloatingInterestTradeLeg) getLegB();
	}

	protected InterestTradeLeg getLegA() {
		if (legA.getValue() == null) {
			createLegs();
		}
		return (InterestTradeLeg) legA.getValue();
	}

	protected InterestTradeLeg getLegB() {
		if (legB.getValue() == null) {
			createLegs();
		}
		return (InterestTradeLeg) this.legB.getValue();
	}

	/** Returns the live collection of this swap's trade legs,
	 *  creating the default legs first if they do not exist yet.
	 **/  
	@Override
	public Collection getTradeLegs() {
		// Only leg A is checked, because createLegs fills both holders together.
		if (legA.getValue() == null) {
			createLegs();
		}
		return (Collection) tradeLegs.getValue();
	}

	public void setCounterpartyAPaysFixed() {
		// intentionally does nothing
	}
	
	public void setCounterpartyAPaysFixed(boolean cptyAPaysFixed){
		// Switches only when the request differs from the current state: from the defaults, false
		// flips the references so counterparty A pays leg B, and a second false then changes
		// nothing.
		if (cptyAPaysFixed != getLegA().getPayingCounterpartyReference().equals("counterpartyA")){
			switchLegCounterparties();
		}
	}

	public boolean isCounterpartyAPaysFixed() {
		return (getLegA().getPayingCounterpartyReference().equals("counterpartyA"));
	}

	private void setLegA(InterestTradeLeg l1){
		l1.setTrade(this);
		legA.setValue(l1);
	}

	private void setLegB(InterestTradeLeg l2){
		l2.setTrade(this);
		legB.setValue(l2);
	}

	private void switchLegCounterparties() {
		InterestTradeLeg swapLegA = getLegA();
		InterestTradeLeg swapLegB = getLegB();
		// Leg A's references are saved before the next two lines overwrite them.
		String legAPaying = swapLegA.getPayingCounterpartyReference();
		String legAReceiving = swapLegA.getReceivingCounterpartyReference();
		swapLegA.setPayingCounterpartyReference(swapLegB.getPayingCounterpartyReference());
		swapLegA.setReceivingCounterpartyReference(swapLegB.getReceivingCounterpartyReference());
		swapLegB.setPayingCounterpartyReference(legAPaying);
		swapLegB.setReceivingCounterpartyReference(legAReceiving);
	}
	
}
