/*
 * Collects seventeen long timestamp fields for one quoted request, each with a getter, a setter
 * and a short serialization key. Together they follow the rate through adaptor, application,
 * aggregation and customer, then the acceptance and the order match. Values are only stored here,
 * never computed or compared. Because 0 is both the default and the value reset writes, a 0 cannot
 * be told apart from a time that was never set. Calling reset between requests lets one instance
 * be reused.
 */
package com.galtaren.model.dealing;

import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;

/**
 * Contains the timestamps related to a request for quote sent by a client,
 * used to measure latency in quoted trading.
 */
@ClassSerializer(name = "qret")
public class QuotedRequestEventTimes {

	/**
	 * All fields are primitive longs with no initializer, so each starts at 0, and each one is
	 * written by NumberSerializer under its short key.
	 */
	@FieldSerializer(shortName = "ret", serializeUsing = NumberSerializer.class)
	private long rateEffectiveTime;

	@FieldSerializer(shortName = "rrbat", serializeUsing = NumberSerializer.class)
	private long rateReceivedByAdaptorTime;

	@FieldSerializer(shortName = "rsbat", serializeUsing = NumberSerializer.class)
	private long rateSentByAdaptorTime;

	@FieldSerializer(shortName = "rrbapt", serializeUsing = NumberSerializer.class)
	private long rateReceivedByAppTime;

	@FieldSerializer(shortName = "rpbapt", serializeUsing = NumberSerializer.class)
	private long rateProcessedByAppTime;

	@FieldSerializer(shortName = "rsbapt", serializeUsing = NumberSerializer.class)  
	private long rateSentByAppTime;

	@FieldSerializer(shortName = "ragrt", serializeUsing = NumberSerializer.class)
	private long rateAggregatedTime;

	@FieldSerializer(shortName = "rqt", serializeUsing = NumberSerializer.class)
	private long rateQueriedTime;

	@FieldSerializer(shortName = "rst", serializeUsing = NumberSerializer.class)  
	private long rateSentTime;

	/**
	 * Nothing here makes later stages hold larger values. For example, rateSentTime 1000 and
	 * rateReceivedByCustomerTime 1005 give a gap of 5, but a reversed pair gives a negative gap
	 * that no check rejects.
	 */
	@FieldSerializer(shortName = "rrbct", serializeUsing = NumberSerializer.class)
	private long rateReceivedByCustomerTime;

	@FieldSerializer(shortName = "rdbct", serializeUsing = NumberSerializer.class)
	private long rateDisplayedByCustomerTime;

	@FieldSerializer(shortName = "rat", serializeUsing = NumberSerializer.class)
	private long rateAcceptedTime;

	@FieldSerializer(shortName = "ast", serializeUsing = NumberSerializer.class)  
	private long acceptanceSentTime;

	@FieldSerializer(shortName = "arbapt", serializeUsing = NumberSerializer.class)
	private long acceptanceReceivedByAppTime;

	@FieldSerializer(shortName = "ombapt", serializeUsing = NumberSerializer.class)
	private long orderMatchedByAppTime;

	/**
	 * acceptanceSentByAppTime is declared after orderMatchedByAppTime, although its getter and
	 * setter appear before that field's pair; reset clears both.
	 */
	@FieldSerializer(shortName = "asbat", serializeUsing = NumberSerializer.class)
	private long acceptanceSentByAppTime;
	
	/**
	 * nextRateReceivedByAppTime is declared last and, like every other field, is cleared by reset.
	 */
	@FieldSerializer(shortName = "nrrbapt", serializeUsing = NumberSerializer.class)
	private long nextRateReceivedByAppTime;

	/**
	 * The no-argument constructor leaves every field at 0, the same state reset produces, so a new
	 * instance and a reset one hold identical values.
	 */
	public QuotedRequestEventTimes() {
		
	}
	
	public long getRateEffectiveTime() {
		return rateEffectiveTime;
	}

	public void setRateEffectiveTime(long rateEffectiveTime) {
		this.rateEffectiveTime = rateEffectiveTime;
	}

	public long getRateReceivedByAdaptorTime() {
		return rateReceivedByAdaptorTime;
	}

	public void setRateReceivedByAdaptorTime(long rateReceivedByAdaptorTime) {
		this.rateReceivedByAdaptorTime = rateReceivedByAdaptorTime;
	}

	public long getRateSentByAdaptorTime() {
		return rateSentByAdaptorTime;
	}

	public void setRateSentByAdaptorTime(long rateSentByAdaptorTime) {
		this.rateSentByAdaptorTime = rateSentByAdaptorTime;
	}

	public long getRateReceivedByAppTime() {
		return rateReceivedByAppTime;
	}

	public void setRateReceivedByAppTime(long rateReceivedByAppTime) {
		this.rateReceivedByAppTime = rateReceivedByAppTime;
	}

	public long getRateProcessedByAppTime() {
		return rateProcessedByAppTime;
	}

	public void setRateProcessedByAppTime(long rateProcessedByAppTime) {
		this.rateProcessedByAppTime = rateProcessedByAppTime;
	}

	public long getRateSentByAppTime() {
		return rateSentByAppTime;
	}

	public void setRateSentByAppTime(long rateSentByAppTime) {
		this.rateSentByAppTime = rateSentByAppTime;
	}

	public long getRateAggregatedTime() {
		return rateAggregatedTime;
	}

	public void setRateAggregatedTime(long rateAggregatedTime) {
		this.rateAggregatedTime = rateAggregatedTime;
	}

	public long getRateQueriedTime() {
		return rateQueriedTime;
	}

	public void setRateQueriedTime(long rateQueriedTime) {
		this.rateQueriedTime = rateQueriedTime;
	}

	public long getRateSentTime() {
		return rateSentTime;
	}

	public void setRateSentTime(long rateSentTime) {
		this.rateSentTime = rateSentTime;
	}

	public long getRateReceivedByCustomerTime() {
		return rateReceivedByCustomerTime;
	}

	public void setRateReceivedByCustomerTime(long rateReceivedByCustomerTime) {
		this.rateReceivedByCustomerTime = rateReceivedByCustomerTime;
	}

	public long getRateDisplayedByCustomerTime() {
		return rateDisplayedByCustomerTime;
	}

	public void setRateDisplayedByCustomerTime(long rateDisplayedByCustomerTime) {
		this.rateDisplayedByCustomerTime = rateDisplayedByCustomerTime;
	}

	public long getRateAcceptedTime() {
		return rateAcceptedTime;
	}

	public void setRateAcceptedTime(long rateAcceptedTime) {
		this.rateAcceptedTime = rateAcceptedTime;
	}

	public long getAcceptanceSentTime() {
		return acceptanceSentTime;
	}

	public void setAcceptanceSentTime(long acceptanceSentTime) {
		this.acceptanceSentTime = acceptanceSentTime;
	}

	public long getAcceptanceReceivedByAppTime() {
		return acceptanceReceivedByAppTime;
	}

	public void setAcceptanceReceivedByAppTime(long acceptanceReceivedByAppTime) {
		this.acceptanceReceivedByAppTime = acceptanceReceivedByAppTime;
	}

	public long getAcceptanceSentByAppTime() {
		return acceptanceSentByAppTime;
	}

	public void setAcceptanceSentByAppTime(long acceptanceSentByAppTime) {
		this.acceptanceSentByAppTime = acceptanceSentByAppTime;
	}

	public long getOrderMatchedByAppTime() {
		return orderMatchedByAppTime;
	}

	public void setOrderMatchedByAppTime(long orderMatchedByAppTime) {
		this.orderMatchedByAppTime = orderMatchedByAppTime;
	}
	
	public long getNextRateReceivedByAppTime() {
		return nextRateReceivedByAppTime;
	}

	public void setNextRateReceivedByAppTime(long nextRateReceivedByAppTime) {
		this.nextRateReceivedByAppTime = nextRateReceivedByAppTime;
	}

	/**
	 * Writes 0 into each of the seventeen fields, one assignment per field, so the object can
	 * serve another request without stale times. A field added to the class must also be added
	 * here, or its old value survives the reset.
	 */
	public void reset() {
		rateEffectiveTime = 0l;
		rateReceivedByAdaptorTime = 0l;
		rateSentByAdaptorTime = 0l;
		rateReceivedByAppTime = 0l;
		rateProcessedByAppTime = 0l;
		rateSentByAppTime = 0l;
		rateAggregatedTime = 0l;
		rateQueriedTime = 0l;
		rateSentTime = 0l;
		rateReceivedByCustomerTime = 0l;
		rateDisplayedByCustomerTime = 0l;
		rateAcceptedTime = 0l;
		acceptanceSentTime = 0l;
		acceptanceReceivedByAppTime = 0l;
		orderMatchedByAppTime = 0l;
		acceptanceSentByAppTime = 0l;
		nextRateReceivedByAppTime = 0l;
	}
}
