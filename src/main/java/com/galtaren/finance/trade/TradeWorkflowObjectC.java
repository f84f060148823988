package com.galtaren.finance.trade;

import com.galtaren.finance.counterparty.Counterparty;

/**
 * Holds a trade together with the workflow event that concerns it.
 */
public class TradeWorkflowObjectC {
	/**
	 * The trade's object ID and the event name form the toString key, for example "123~AMEND".
	 */
	Trade trd;
	String event;
	Counterparty oldCptyOnTrade; // counterparty the trade had before the event changed it

	boolean isCptyAModified; // whether the update came from counterparty A rather than counterparty B

	
	public TradeWorkflowObjectC(Trade trd, String event, Counterparty oldCptyOnTrade, boolean cptyAModified) {
		super();
		this.trd = trd;
		this.event = event;
		this.oldCptyOnTrade = oldCptyOnTrade;
		this.isCptyAModified = cptyAModified;
	}

	public Trade getTrd() {
		return this.trd;
	}
	
	public String getEvent() {
		return this.event;
	}
	
	public Counterparty getOldCptyOnTrade() {
		return this.oldCptyOnTrade;
	}
	
	public boolean isCptyAModified() {
		return this.isCptyAModified;
	}
	
	@Override
	public String toString() {
		// The output needs a non-null trade; a null one throws.
		return this.trd.getObjectID() + "~" + this.event;
	}
}
