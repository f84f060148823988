/*
 * Holds per-request transient state for an order request: up to eleven boolean options packed into
 * one int bit set, a map of named processing times, exclusion and preferred-provider lists,
 * free-text details, and two doubles for a peg price and a market range. Each boolean accessor
 * pair goes through isFlagEnabled, enableFlag and disableFlag on the shared flags field. reset
 * returns the instance to its empty state while keeping existing collection instances, so one
 * object can be reused across requests.
 */
package com.galtaren.model.dealing;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Transient attributes of an order request
 */

public class OrderRequestAttributes {
    /**
     * Each constant is a distinct single bit, 1 << 0 through 1 << 10, so any combination fits in
     * the int flags and each can be tested on its own. A new flag needs the next unused shift, and
     * in Java a shift of 32 or more wraps around and would collide with an existing bit.
     */
    private interface Flags {
        int IGNORE_TRADES_ENABLED_CHECK = 1;
        int VALIDATED = 1 << 1;
        int ORDER_AMOUNT_VALIDATIONS_DISABLED = 1 << 2;
        int RELOADED_ORDER_REQUEST = 1 << 3;
        int EXECUTION_SUSPENDED = 1 << 4;
        int USE_AVERAGE_RATE_AS_ORDER_RATE = 1 << 5;
        int CANCELLATION_DONE = 1 << 6;
        int POPULATED_FROM_WFMSG_PARAMS = 1 << 7;
        int CANCELLATION_ON_STARTUP = 1 << 8;
        int REPLACE_REQUEST = 1 << 9;
        int IGNORE_ORDER_EXECUTION_ENABLED_CHECK = 1 << 10;
    }
    
    /**
     * Starts at 0, with every flag off, and is changed only through enableFlag and disableFlag.
     */
    private int flags;
    private Map<String, Long> processingTimes;
    private String orderRequestDetails;
    private List exclusionList;
    private String exclusionListToBroker;
    private List preferredProviders;
    private double pegPriceOnSubmission;
    private double marketRange;

    /**
     * Creates a ConcurrentHashMap on first use, so getProcessingTimes returns null until a time is
     * added or a map is set. A repeated function name replaces the earlier time, and a null name
     * makes ConcurrentHashMap throw NullPointerException.
     */
    public void addProcessingTime(String function, long time) {
        if (processingTimes == null) {
            processingTimes = new ConcurrentHashMap<String, Long>();
        }
        processingTimes.put(function, time);
    }

    public Map<String, Long> getProcessingTimes() {
        return processingTimes;
    }

    /**
     * The supplied map becomes the live store: later addProcessingTime calls write into it and
     * reset clears it, which affects any other holder of the same map.
     */
    public void setProcessingTimes(Map<String, Long> processingTimes) {
        this.processingTimes = processingTimes;
    }

    public String getExclusionListToBroker() {
        return exclusionListToBroker;
    }

    public void setExclusionListToBroker(String exclusionListToBroker) {
        this.exclusionListToBroker = exclusionListToBroker;
    }

    public String getOrderRequestDetails() {
        return orderRequestDetails;
    }

    public void setOrderRequestDetails(String orderRequestDetails) {
        this.orderRequestDetails = orderRequestDetails;
    }

    public List getExclusionList() {
        return exclusionList;
    }

    /**
     * The list is kept by reference and reset clears it in place, so a list shared with a caller
     * is emptied too. An unmodifiable list would make reset throw UnsupportedOperationException.
     */
    public void setExclusionList(List exclusionList) {
        this.exclusionList = exclusionList;
    }

    public List getPreferredProviders() {
        return preferredProviders;
    }

    public void setPreferredProviders(List preferredProviders) {
        this.preferredProviders = preferredProviders;
    }

    public double getPegPriceOnSubmission() {
        return pegPriceOnSubmission;
    }

    public void setPegPriceOnSubmission(double pegPriceOnSubmission) {
        this.pegPriceOnSubmission = pegPriceOnSubmission;
    }
    
    /**
     * This accessor pair, like every boolean accessor pair below, reads or writes a single bit of
     * flags and leaves the other bits unchanged.
     */
    public boolean isCancellationDone() {
        return isFlagEnabled(Flags.CANCELLATION_DONE);
    }

    public void setCancellationDone(boolean cancellationDone) {
        if (cancellationDone) {
            enableFlag(Flags.CANCELLATION_DONE);
        } else {
            disableFlag(Flags.CANCELLATION_DONE);
        }
    }
    
    public boolean isIgnoreTradesEnabledCheck() {
        return isFlagEnabled(Flags.IGNORE_TRADES_ENABLED_CHECK);
    }

    public void setIgnoreTradesEnabledCheck(boolean ignoreTradesEnabledCheck) {
        if (ignoreTradesEnabledCheck) {
            enableFlag(Flags.IGNORE_TRADES_ENABLED_CHECK);
        } else {
            disableFlag(Flags.IGNORE_TRADES_ENABLED_CHECK);
        }
    }

    public boolean isIgnoreOrderExecutionEnabledCheck() {
        return isFlagEnabled(Flags.IGNORE_ORDER_EXECUTION_ENABLED_CHECK);
    }

    public void setIgnoreOrderExecutionEnabledCheck(boolean ignoreOrderExecutionEnabledCheck) {
        if (ignoreOrderExecutionEnabledCheck) {
            enableFlag(Flags.IGNORE_ORDER_EXECUTION_ENABLED_CHECK);
        } else {
            disableFlag(Flags.IGNORE_ORDER_EXECUTION_ENABLED_CHECK);
        }
    }

    public void setValidated(boolean isValidated) {
        if (isValidated) {
            enableFlag(Flags.VALIDATED);
        } else {
            disableFlag(Flags.VALIDATED);
        }
    }
    
    public boolean isValidated() {
        return isFlagEnabled(Flags.VALIDATED);
    }

    public boolean isReloadedOrderRequest() {
        return isFlagEnabled(Flags.RELOADED_ORDER_REQUEST);
    }

    public void setReloadedOrderRequest(boolean reloadedOrderRequest) {
        if (reloadedOrderRequest) {
            enableFlag(Flags.RELOADED_ORDER_REQUEST);
        } else {
            disableFlag(Flags.RELOADED_ORDER_REQUEST);
        }
    }

    public boolean isUseAverageRateAsOrderRate() {
        return isFlagEnabled(Flags.USE_AVERAGE_RATE_AS_ORDER_RATE);
    }

    public void setUseAverageRateAsOrderRate(boolean useAverageRateAsOrderRate) {
        if (useAverageRateAsOrderRate) {
            enableFlag(Flags.USE_AVERAGE_RATE_AS_ORDER_RATE);
        } else {
            disableFlag(Flags.USE_AVERAGE_RATE_AS_ORDER_RATE);
        }
    }

    public boolean isPopulatedFromWorkflowMessageParameters() {
        return isFlagEnabled(Flags.POPULATED_FROM_WFMSG_PARAMS);
    }

    public void setPopulatedFromWorkflowMessageParameters(boolean isPopulatedFromWorkflowMessageParameters) {
        if (isPopulatedFromWorkflowMessageParameters) {
            enableFlag(Flags.POPULATED_FROM_WFMSG_PARAMS);
        } else {
            disableFlag(Flags.POPULATED_FROM_WFMSG_PARAMS);
        }
    }

    public boolean isCancellationOnStartup() {
        return isFlagEnabled(Flags.CANCELLATION_ON_STARTUP);
    }

    public void setCancellationOnStartup(boolean isCancellationOnStartup) {
        if (isCancellationOnStartup) {
            enableFlag(Flags.CANCELLATION_ON_STARTUP);
        } else {
            disableFlag(Flags.CANCELLATION_ON_STARTUP);
        }
    }

    public boolean isReplaceRequest() {
        return isFlagEnabled(Flags.REPLACE_REQUEST);
    }

    public void setReplaceRequest(boolean isReplaceRequest) {
        if(isReplaceRequest) {
            enableFlag(Flags.REPLACE_REQUEST);
        } else {
            disableFlag(Flags.REPLACE_REQUEST);
        }
    }

    /**
     * Returns true only when every bit of the mask is set. For example, with flags 66 (bits 64 and
     * 2), CANCELLATION_DONE 64 gives 66 & 64 = 64, true, while REPLACE_REQUEST 512 gives 0, false.
     */
    private boolean isFlagEnabled(int flag) {
        return (flags & flag) == flag;
    }

    private void enableFlag(int flag) {
        this.flags |= flag;
    }

    /**
     * Clears only the given bit: with flags 66, disabling VALIDATED 2 computes 66 & ~2 = 64, which
     * leaves CANCELLATION_DONE set.
     */
    private void disableFlag(int flag) {
        this.flags &= ~flag;
    }

    public double getMarketRange() {
        return marketRange;
    }

    public void setMarketRange(double marketRange) {
        this.marketRange = marketRange;
    }

    /**
     * Zeroing flags turns every option off at once. The collections are cleared rather than
     * dropped, so the same instances are reused and processingTimes stays non-null once created.
     */
    public void reset() {
        this.flags = 0;
        if (this.processingTimes != null) {
            this.processingTimes.clear();
        }
        this.orderRequestDetails = null;
        if (this.exclusionList != null) {
            this.exclusionList.clear();
        }
        this.exclusionListToBroker = null;
        if (this.preferredProviders != null) {
            this.preferredProviders.clear();
        }
        this.pegPriceOnSubmission = 0.0;
        this.marketRange = 0.0;
    }

}
