/*
 * Presents an OrderRequest as a single-leg order through flat getters and setters. They forward to
 * the parent's components: the first request leg, order expiry, client descriptor, order trigger,
 * order visibility, execution instructions and event times. The class keeps no state of its own
 * except a transient bookId. String overloads of several setters turn a name into an enum constant
 * with valueOf and then call the typed setter. The delegates do not check those component objects
 * for null, so the parent must supply them before these accessors are used.
 */
package com.galtaren.model.dealing;

import com.galtaren.model.dealing.descriptor.ClientDescriptor;
import com.galtaren.model.dealing.descriptor.CoveredOrderRequestDescriptor;
import com.galtaren.model.ems.BookId;
import com.galtaren.spaces.serialize.ClassSerializer;

import java.util.List;

/**
 * Registered under the ClassSerializer name "slo"; the class declares no FieldSerializer fields of
 * its own.
 */
@ClassSerializer(name="slo")
public class SingleLegOrder extends OrderRequest {
	/**
	 * bookId is transient, so standard Java serialization skips it. It also has no FieldSerializer
	 * annotation, and in this class it is written only by setBookId.
	 */
	private transient BookId bookId;
	
	public SingleLegOrder() {
		// Passes 1 to the OrderRequest constructor. getRequestLeg reads index 0 of getRequestLegs,
		// so it throws IndexOutOfBoundsException if that list is empty.
		super(1);
	}
	
	public BookId getBookId() {
		return bookId;
	}
	
	public void setBookId(BookId bookId) {
		this.bookId = bookId;
	}
	
	/**
	 * Provides the UID of the order request covered by this order.
	 * 
	 * @return UID of the covered order request, or null if there is none
	 */
	public String getCoveredOrderId() {
		// Checks both the descriptor and its ref for null and returns null at either gap. The
		// referenced request's UID is returned only when both exist.
		CoveredOrderRequestDescriptor desc = getCoveredOrderRequest();
		
		if (desc != null) {
			DealingModelRef<OrderRequest> ref = desc.getOrderRequestRef();
			if (ref != null) {
				return ref.getUid();
			}
		}
		
		return null;
	}
	
	public String getOriginatingOrderId() {
		// Returns null when the originating descriptor holds no ref, but the descriptor returned
		// by getOriginatingOrderRequest is dereferenced directly, so the parent must supply one.
		DealingModelRef<OrderRequest> ref = getOriginatingOrderRequest().getOrderRequestRef();
		if (ref != null) {
			return ref.getUid();
		}
		
		return null;
	}
	
	public OrderRequest.RequestLeg getRequestLeg() {
		return getRequestLegs().get(0);
	}
	
	/**
	 * Each order-level amount and rate getter here reads from the single leg returned by
	 * getRequestLeg.
	 */
	public double getOrderSpotRate() {
		return getRequestLeg().getSpotRate();
	}
	
	public double getOrderAmount() {
		return getRequestLeg().getAmount();
	}
	
	public double getOrderFilledAmount() {
		return getRequestLeg().getFilledAmount();
	}
	
	public double getPendingDealtCurrencyAmount() {
		return getRequestLeg().getPendingDealtCurrencyAmount();
	}
	
	public double getOrderAverageFillRate() {
		return getRequestLeg().getAverageRate();
	}
	
	/**
	 * TimeInForce.valueOf needs the exact constant name: any other string throws
	 * IllegalArgumentException, and null throws NullPointerException. The same holds for the other
	 * String overloads below.
	 */
	public void setTimeInForce(String timeInForce) {
		setTimeInForce(TimeInForce.valueOf(timeInForce));
	}
	
	public TimeInForce getTimeInForce() {
		// Time in force and expire time are both read and written through the parent's order
		// expiry object.
		return getOrderExpiry().getTimeInForce();
	}
	
	public void setTimeInForce(TimeInForce timeInForce) {
		 getOrderExpiry().setTimeInForce(timeInForce);
	}
	
	public long getExpireTime() {
		return getOrderExpiry().getExpireTime();
	}
	
	public void setExpireTime(long expireTime) {
		getOrderExpiry().setExpireTime(expireTime);
	}
	
	public String getClientReferenceId() {
		// Client values are kept in the parent's client descriptor, so setting one here changes
		// what every other reader of that descriptor sees.
		return getClientDescriptor().getClientReferenceId();
	}
	
	public void setClientReferenceId(String clientReferenceId) {
		getClientDescriptor().setClientReferenceId(clientReferenceId);
	}
	
	public String getSourceMessageId() {
		return getClientDescriptor().getSourceMessageId();
	}
	
	public void setSourceMessageId(String sourceMessageId) {
		getClientDescriptor().setSourceMessageId(sourceMessageId);
	}
		
	public String getChannel() {
		return getClientDescriptor().getChannel();
	}
	
	public void setChannel(String channel) {
		getClientDescriptor().setChannel(channel);
	}
	
	public String getClientName() {
		return getClientDescriptor().getClientName();
	}
	
	public void setClientName(String clientName) {
		getClientDescriptor().setClientName(clientName);
	}
	
	public String getClientVersion() {
		return getClientDescriptor().getClientVersion();
	}
	
	public void setClientVersion(String clientVersion) {
		getClientDescriptor().setClientVersion(clientVersion);
	}
	
	public String getClientCompactionVersion() {
		return getClientDescriptor().getClientCompactionVersion();
	}
	
	/**
	 * Writes the client compaction version even though the parameter is named clientVersion; it
	 * does not set the value getClientVersion returns.
	 */
	public void setClientCompactionVersion(String clientVersion) {
		getClientDescriptor().setClientCompactionVersion(clientVersion);
	}
	
	public ClientDescriptor.PriceDisplayType getPriceDisplayType() {
		return getClientDescriptor().getPriceDisplayType();
	}
	
	public void setPriceDisplayType(ClientDescriptor.PriceDisplayType priceDisplayType) {
		getClientDescriptor().setPriceDisplayType(priceDisplayType);
	}
	
	public void setPriceDisplayType(String priceDisplayType) {
		getClientDescriptor().setPriceDisplayType(ClientDescriptor.PriceDisplayType.valueOf(priceDisplayType));
	}
	
	public OrderTrigger.Type getStopLossTriggerType() {
		// The stop-loss accessors map onto the parent's order trigger, where the trigger rate,
		// original trigger rate and triggered-by rate are three separate values.
		return getOrderTrigger().getTriggerType();
	}
	
	public void setStopLossTriggerType(OrderTrigger.Type triggerType) {
		getOrderTrigger().setTriggerType(triggerType);
	}
	
	public void setStopLossTriggerType(String triggerType) {
		setStopLossTriggerType(OrderTrigger.Type.valueOf(triggerType));
	}
	
	public double getStopLossTriggerRate() {
		return getOrderTrigger().getTriggerRate();
	}
	
	public void setStopLossTriggerRate(double triggerRate) {
		getOrderTrigger().setTriggerRate(triggerRate);
	}
	
	public double getStopLossOriginalTriggerRate() {
		return getOrderTrigger().getOriginalTriggerRate();
	}
	
	public void setStopLossTriggeredByRate(double triggeredByRate) {
		getOrderTrigger().setTriggeredByRate(triggeredByRate);
	}
	
	public double getStopLossTriggeredByRate() {
		return getOrderTrigger().getTriggeredByRate();
	}
	
	public void setStopLossOriginalTriggerRate(double triggerRate) {
		getOrderTrigger().setOriginalTriggerRate(triggerRate);
	}
	
	public OrderVisibility.Type getOrderVisibilityType() {
		return getOrderVisibility().getType();
	}
	
	public void setOrderVisibilityType(OrderVisibility.Type type) {
		getOrderVisibility().setType(type);
	}
	
	public void setOrderVisibilityType(String type) {
		setOrderVisibilityType(OrderVisibility.Type.valueOf(type));
	}
	
	/**
	 * Max show amount and original max show amount go through two separate accessors on the order
	 * visibility object.
	 */
	public double getMaxShowAmount() {
		return getOrderVisibility().getMaxShowAmount();
	}
	
	public void setMaxShowAmount(double maxShowAmount) {
		getOrderVisibility().setMaxShowAmount(maxShowAmount);
	}
	
	public double getOriginalMaxShowAmount() {
		return getOrderVisibility().getOriginalMaxShowAmount();
	}
	
	public void setOriginalMaxShowAmount(double maxShowAmount) {
		getOrderVisibility().setOriginalMaxShowAmount(maxShowAmount);
	}
	
	public int getExecutionFlags() {
		return getExecutionInstructions().getExecutionFlags();
	}
	
	public void setExecutionFlags(int executionFlags) {
		getExecutionInstructions().setExecutionFlags(executionFlags);
	}
	
	public List<String> getPreferredProviders() {
		return getExecutionInstructions().getPreferredProviders();
	}
	
	public void setPreferredProviders(List<String> preferredProviders) {
		getExecutionInstructions().setPreferredProviders(preferredProviders);
	}
	
	public List<String> getDerivedPreferredProviders() {
		return getExecutionInstructions().getDerivedPreferredProviders();
	}
	
	public void setDerivedPreferredProviders(List<String> providers) {
		getExecutionInstructions().setDerivedPreferredProviders(providers);
	}
	
	public String getCommaSeparatedPreferredProviders() {
		// Returns whatever ExecutionInstructions builds from its providers; no joining happens in
		// this class.
		return getExecutionInstructions().getCommaSeparatedPreferredProviders();
	}
	
	public ExecutionInstructions.SecondaryPricePriority getSecondaryPricePriority() {
		return getExecutionInstructions().getSecondaryPricePriority();
	}
	
	public void setSecondaryPricePriority(ExecutionInstructions.SecondaryPricePriority secondaryPricePriority) {
		getExecutionInstructions().setSecondaryPricePriority(secondaryPricePriority);
	}
	
	public void setSecondaryPricePriority(String secondaryPricePriority) {
		setSecondaryPricePriority(ExecutionInstructions.SecondaryPricePriority.valueOf(secondaryPricePriority));
	}
	
	public OrderStrategy getOrderStrategy() {
		return getExecutionInstructions().getOrderStrategy();
	}
	
	public ExecutionInstructions.CoverExecutionDescriptor getCoverExecutionDescriptor() {
		return getExecutionInstructions().getCoverExecutionDescriptor();
	}
	
	// Bit 0x1000 of the execution flags marks a strategy order
	public boolean isStrategyOrder() {
		// For example, flags 0x1003 give 0x1003 & 0x1000 = 0x1000, so the order is a strategy
		// order, while flags 0x0003 give 0 and it is not.
		return (getExecutionFlags() & 0x00001000) == 0x00001000;
	}
	
	public OrderStrategy.ActionOnExpirationType getActionOnExpiration() {
		// Returns null instead of failing when the execution instructions hold no order strategy.
		if (getOrderStrategy() != null) {
			return getOrderStrategy().getActionOnExpiration();
		}
		
		return null;
	}
	
	public long getSubmissionTime() {
		// Submission time comes from the parent's order request event times, which must be
		// present.
		return getOrderRequestEventTimes().getSubmissionTime();
	}
	
	public void setTriggeredBy(String triggeredBy) {
		getOrderTrigger().setTriggeredBy(triggeredBy);
	}
	
	public String getTriggeredBy() {
		return getOrderTrigger().getTriggeredBy();
	}
}
