/*
 * Holds the settings of one automatic cover rule as a plain mutable bean. Its fields are a cover
 * direction, an execution style, a limit range and a TOB range each paired with its own boolean
 * flag, a pair of base-currency amount bounds, and two long expiry values. Unlike
 * CustomExecutionRule it has no serialization annotations. The accessors store and return values
 * unchanged and check nothing, so keeping the bounds consistent is up to callers.
 */
package com.galtaren.model.ems;

public class EMSAutoCoverExecutionRule {

    /**
     * A two-value choice; the field using it has no default, so it is null on a new instance until
     * set.
     */
    public enum PositionCoverType {
        COVER,
        UNWIND
    }

    /**
     * These constants use mixed case, so toString prints them exactly as declared, for example
     * LimitRangeToMarketTOB.
     */
    public enum ExecutionType {
        Market, MarketTOB, LimitRangeToMarketTOB, LimitRangeToMarket
    }

    private PositionCoverType positionCoverType;
    private ExecutionType executionType;

    /**
     * The flag and the range are independent fields, so setting a range does not turn its flag on;
     * both start at false and 0.0.
     */
    private boolean limitRangeEnabled;
    private double limitRange;

    /**
     * This pair mirrors the limit pair: the flag defaults to false and the range defaults to 0.0.
     */
    private boolean TOBRangeEnabled;
    private double TOBRange;

    /**
     * The defaults span 0.0 to Double.MAX_VALUE, so an unset rule has no upper bound; no setter
     * checks that min stays at or below max.
     */
    private double minBaseCcyAmount = 0.0;
    private double maxBaseCcyAmount = Double.MAX_VALUE;

    /**
     * Both are primitive longs that default to 0; this class does not fix their unit.
     */
    private long limitExecutionExpiry;
    private long orderExpiry;

    public PositionCoverType getPositionCoverType() {
        return positionCoverType;
    }

    public void setPositionCoverType(PositionCoverType positionCoverType) {
        this.positionCoverType = positionCoverType;
    }

    public ExecutionType getExecutionType() {
        return executionType;
    }

    public void setExecutionType(ExecutionType executionType) {
        this.executionType = executionType;
    }

    public boolean isLimitRangeEnabled() {
        return limitRangeEnabled;
    }

    public void setLimitRangeEnabled(boolean limitRangeEnabled) {
        this.limitRangeEnabled = limitRangeEnabled;
    }

    public double getLimitRange() {
        return limitRange;
    }

    public void setLimitRange(double limitRange) {
        this.limitRange = limitRange;
    }

    public boolean isTOBRangeEnabled() {
        return TOBRangeEnabled;
    }

    public void setTOBRangeEnabled(boolean TOBRangeEnabled) {
        this.TOBRangeEnabled = TOBRangeEnabled;
    }

    public double getTOBRange() {
        return TOBRange;
    }

    public void setTOBRange(double TOBRange) {
        this.TOBRange = TOBRange;
    }

    public double getMinBaseCcyAmount() {
        return minBaseCcyAmount;
    }

    public void setMinBaseCcyAmount(double minBaseCcyAmount) {
        this.minBaseCcyAmount = minBaseCcyAmount;
    }

    public double getMaxBaseCcyAmount() {
        return maxBaseCcyAmount;
    }

    public void setMaxBaseCcyAmount(double maxBaseCcyAmount) {
        this.maxBaseCcyAmount = maxBaseCcyAmount;
    }

    public long getLimitExecutionExpiry() {
        return limitExecutionExpiry;
    }

    public void setLimitExecutionExpiry(long limitExecutionExpiry) {
        this.limitExecutionExpiry = limitExecutionExpiry;
    }

    public long getOrderExpiry() {
        return orderExpiry;
    }

    public void setOrderExpiry(long orderExpiry) {
        this.orderExpiry = orderExpiry;
    }

    @Override
    public String toString() {
        // Seeds the builder with the class name before the fields are appended; the label
        // tobRangeEnabled is lower case while TOBRange keeps the field's own case.
        final StringBuilder sb = new StringBuilder(300).append("EMSAutoCoverExecutionRule{");
        sb.append("positionCoverType=").append(positionCoverType);
        sb.append(", executionType=").append(executionType);
        sb.append(", limitRangeEnabled=").append(limitRangeEnabled);
        sb.append(", limitRange=").append(limitRange);
        sb.append(", tobRangeEnabled=").append(TOBRangeEnabled);
        sb.append(", TOBRange=").append(TOBRange);
        sb.append(", minBaseCcyAmount=").append(minBaseCcyAmount);
        sb.append(", maxBaseCcyAmount=").append(maxBaseCcyAmount);
        sb.append(", limitExecutionExpiry=").append(limitExecutionExpiry);
        sb.append(", orderExpiry=").append(orderExpiry);
        // Closes the brace opened in the seed string, giving output such as
        // EMSAutoCoverExecutionRule{positionCoverType=null, ...}.
        sb.append('}');
        return sb.toString();
    }
}
