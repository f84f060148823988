/*
 * Narrows a MatchEvent to a single order leg: it types the order request ref as SingleLegOrder and
 * reads the first match leg for the verified and pending amounts.
 */
package com.galtaren.model.dealing;

import com.galtaren.spaces.serialize.ClassSerializer;

import java.util.List;

@ClassSerializer(name="slom")
public class SingleLegOrderMatch extends MatchEvent {
	public SingleLegOrderMatch() {
		// Installs a fresh MatchEventPQ and an empty SingleLegOrder ref, so those getters return
		// objects until a setter replaces them.
		super(1);
		setMatchEventPQ(new MatchEventPQ());
		setOrderRequestRef(new DealingModelRef<SingleLegOrder>());
	}
	
	@Override
	public DealingModelRef<SingleLegOrder> getOrderRequestRef() {
		// Unchecked cast of the parent's ref, which holds only while any ref set on this match
		// holds SingleLegOrder objects.
		return (DealingModelRef<SingleLegOrder>) super.getOrderRequestRef();
	}
	
	@Override
	public SingleLegOrder getOrderRequest() {
		return getOrderRequestRef().getObject();
	}
	
	public MatchEventLeg getMatchEventLeg() {
		return getMatchEventLegs().get(0);
	}
	
	public MatchEventPQ.QuoteDescriptor getMatchedQuote() {
		if (getMatchEventPQ() != null) {
			return getMatchEventPQ().getMatchedQuote();
		}
		
		return null;
	}
	
	public MatchEventPQ.QuoteDescriptor getQuoteForTradeRequest() {
		if (getMatchEventPQ() != null) {
			return getMatchEventPQ().getQuoteForTradeRequest();
		}
		
		return null;
	}
	
	public List<SingleLegTrade> getSingleLegTrades() {
		// Unchecked cast: the list is returned typed as SingleLegTrade without checking any
		// element.
		return (List<SingleLegTrade>)getTrades();
	}
	
	public double getVerifiedAmount() {
		return getMatchEventLeg().getVerifiedDealtCurrencyAmount();
	}
	
	public double getPendingAmount() {
		return getMatchEventLeg().getPendingAmount();
	}
}
