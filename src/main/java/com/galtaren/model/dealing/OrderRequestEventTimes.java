/*
 * Stores fifteen long values, one for each event in an order request's handling, in a mutable bean
 * with a plain getter and setter for each field. Every field is annotated for the serialize
 * package with a short name and NumberSerializer, and six of the fields also name a view class. No
 * method computes one time from another. reset sets all fifteen fields back to 0 so one instance
 * can be filled again, and toString gives a one-line text form.
 */
package com.galtaren.model.dealing;

import com.galtaren.model.dealing.views.OrderRequestAmendView;
import com.galtaren.model.dealing.views.OrderRequestCancelView;
import com.galtaren.model.dealing.views.OrderRequestReloadView;
import com.galtaren.model.dealing.views.OrderRequestTriggeredView;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;

/**
 * Registered with the serialize package under the class name "oret". A new instance starts with
 * every field at 0 because all fields are primitive longs.
 */
@ClassSerializer(name = "oret")
public class OrderRequestEventTimes {

    /**
     * Every field in this class uses NumberSerializer and has a shortName that no other field here
     * uses. A field without a views attribute, like this one, names no view class.
     */
    @FieldSerializer(shortName = "sbc", serializeUsing = NumberSerializer.class)
    private long sentByConsumer;

    @FieldSerializer(shortName = "rt", serializeUsing = NumberSerializer.class)
    private long receivedTime;

    /**
     * Kept as a separate long beside receivedTime. No method here derives one from the other, so
     * callers must set both.
     */
    @FieldSerializer(shortName = "rtn", serializeUsing = NumberSerializer.class)
    private long receivedTimeNano;

    @FieldSerializer(shortName = "st", serializeUsing = NumberSerializer.class)
    private long submissionTime;

    @FieldSerializer(shortName = "stn", serializeUsing = NumberSerializer.class)
    private long submissionTimeNano;

    /**
     * First of the six fields that name a view class. This one names OrderRequestReloadView, while
     * the three cancellation fields all share OrderRequestCancelView.
     */
    @FieldSerializer(shortName = "rldt", serializeUsing = NumberSerializer.class, views = OrderRequestReloadView.class)
    private long reloadedTime;

    @FieldSerializer(shortName = "trt", serializeUsing = NumberSerializer.class, views = OrderRequestTriggeredView.class)
    private long triggerReachedAtTime;

    @FieldSerializer(shortName = "afmy", serializeUsing = NumberSerializer.class)
    private long availableForMatchingTime;

    @FieldSerializer(shortName = "crt", serializeUsing = NumberSerializer.class, views = OrderRequestCancelView.class)
    private long cancellationReceivedTime;

    @FieldSerializer(shortName = "crtn", serializeUsing = NumberSerializer.class, views = OrderRequestCancelView.class)
    private long cancellationReceivedTimeNano;

    @FieldSerializer(shortName = "rfmt", serializeUsing = NumberSerializer.class)
    private long removedFromMatchingTime;

    @FieldSerializer(shortName = "cnt", serializeUsing = NumberSerializer.class, views = OrderRequestCancelView.class)
    private long cancellationTime;

    @FieldSerializer(shortName = "et", serializeUsing = NumberSerializer.class)
    private long expirationTime;

    @FieldSerializer(shortName = "ct", serializeUsing = NumberSerializer.class)
    private long completedTime;

    @FieldSerializer(shortName = "at", serializeUsing = NumberSerializer.class, views = OrderRequestAmendView.class)
    private long amendTime;


    /**
     * Leaves all fifteen fields at 0, the same state that reset produces.
     */
    public OrderRequestEventTimes() {
    }


    /**
     * Each getter returns the stored long as it is. 0 comes back both before the setter runs and
     * after reset, so 0 cannot tell an unset time from one set to 0 on purpose.
     */
    public long getSentByConsumer() {
        return sentByConsumer;
    }

    /**
     * Like every setter here, it stores the value without checking it. Negative values are kept,
     * and nothing enforces an order between the times, such as submissionTime not coming before
     * receivedTime.
     */
    public void setSentByConsumer(long sentByConsumer) {
        this.sentByConsumer = sentByConsumer;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getReceivedTimeNano() {
        return receivedTimeNano;
    }

    public void setReceivedTimeNano(long receivedTimeNano) {
        this.receivedTimeNano = receivedTimeNano;
    }

    public long getTriggerReachedAtTime() {
        return triggerReachedAtTime;
    }

    public void setTriggerReachedAtTime(long triggerReachedAtTime) {
        this.triggerReachedAtTime = triggerReachedAtTime;
    }

    public long getAvailableForMatchingTime() {
        return availableForMatchingTime;
    }

    public void setAvailableForMatchingTime(long availableForMatchingTime) {
        this.availableForMatchingTime = availableForMatchingTime;
    }

    public long getCancellationReceivedTime() {
        return cancellationReceivedTime;
    }

    public void setCancellationReceivedTime(long cancellationReceivedTime) {
        this.cancellationReceivedTime = cancellationReceivedTime;
    }

    public long getCancellationReceivedTimeNano() {
        return cancellationReceivedTimeNano;
    }

    public void setCancellationReceivedTimeNano(long cancellationReceivedTimeNano) {
        this.cancellationReceivedTimeNano = cancellationReceivedTimeNano;
    }

    public long getRemovedFromMatchingTime() {
        return removedFromMatchingTime;
    }

    public void setRemovedFromMatchingTime(long removedFromMatchingTime) {
        this.removedFromMatchingTime = removedFromMatchingTime;
    }

    public long getCancellationTime() {
        return cancellationTime;
    }

    public void setCancellationTime(long cancellationTime) {
        this.cancellationTime = cancellationTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public long getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(long completedTime) {
        this.completedTime = completedTime;
    }

    public long getAmendTime() {
        return amendTime;
    }

    public void setAmendTime(long amendTime) {
        this.amendTime = amendTime;
    }

    public long getSubmissionTime() {
        return submissionTime;
    }

    public void setSubmissionTime(long submissionTime) {
        this.submissionTime = submissionTime;
    }

    public long getSubmissionTimeNano() {
        return submissionTimeNano;
    }

    public void setSubmissionTimeNano(long submissionTimeNano) {
        this.submissionTimeNano = submissionTimeNano;
    }

    public long getReloadedTime() {
        return reloadedTime;
    }

    public void setReloadedTime(long reloadedTime) {
        this.reloadedTime = reloadedTime;
    }

    /**
     * Writes 0 to each of the fifteen declared fields, so a reused instance carries no time from
     * its previous use. A field added to the class needs a line here as well.
     */
    public void reset() {
        sentByConsumer = 0;
        receivedTime = 0;
        receivedTimeNano = 0;
        submissionTime = 0;
        submissionTimeNano = 0;
        reloadedTime = 0;
        triggerReachedAtTime = 0;
        availableForMatchingTime = 0;
        cancellationReceivedTime = 0;
        cancellationReceivedTimeNano = 0;
        removedFromMatchingTime = 0;
        cancellationTime = 0;
        expirationTime = 0;
        completedTime = 0;
        amendTime = 0;
    }

    @Override
    public String toString() {
        // Builds the text by concatenating long values. For a new or reset instance every listed
        // value appears as 0, as in "OrderRequestEventTimes{sentByConsumer=0, receivedTime=0,
        // ...}".
        return "OrderRequestEventTimes{" +
                "sentByConsumer=" + sentByConsumer +
                ", receivedTime=" + receivedTime +
                ", receivedTimeNano=" + receivedTimeNano +
                ", submissionTime=" + submissionTime +
                ", submissionTimeNano=" + submissionTimeNano +
                ", triggerReachedAtTime=" + triggerReachedAtTime +
                ", availableForMatchingTime=" + availableForMatchingTime +
                ", cancellationReceivedTime=" + cancellationReceivedTime +
                ", removedFromMatchingTime=" + removedFromMatchingTime +
                ", cancellationTime=" + cancellationTime +
                ", expirationTime=" + expirationTime +
                ", completedTime=" + completedTime +
                ", amendTime=" + amendTime +
                '}';
    }
}
