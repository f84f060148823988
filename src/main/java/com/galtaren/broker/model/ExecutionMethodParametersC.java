package com.galtaren.broker.model;

import com.galtaren.persistence.DependentC;

/**
 * Class contains all the execution method parameters
 * 
 * 
 */
@SuppressWarnings("serial")
public class ExecutionMethodParametersC extends DependentC implements ExecutionMethodParameters {

    /**
     * Stored as the constant name and converted back through CoverExecutionMethod lookup.
     */
    private String coverExecutionMethod = CoverExecutionMethod.Cover.name();

    private boolean isVWAPEnabled;

    private boolean isNoPriceCheckEnabled;

    private boolean isFOKEnabled;

    private boolean isRangeEnabled;

    private double range;

    /**
     * Stored as the constant name, with Pips as the default.
     */
    private String rangeType = ExecutionRangeType.Pips.name();

    /**
     * Sets the same defaults as the field initializers: Cover, every flag false, range 0.0 and
     * Pips.
     */
    public ExecutionMethodParametersC() {
        coverExecutionMethod = CoverExecutionMethod.Cover.name();
        isVWAPEnabled = false;
        isNoPriceCheckEnabled = false;
        isFOKEnabled = false;
        isRangeEnabled = false;
        range = 0.0;
        rangeType = ExecutionRangeType.Pips.name();
    }

    /**
     * Holds no transient fields of its own, so it only calls the parent.
     */
    @Override
    public void resetTransients() {
        super.resetTransients();
    }

    /**
     * Returns the stored name without any lookup.
     */
    @Override
    public String getCoverExecutionMethodName() {
        return this.coverExecutionMethod;
    }

    /**
     * Returns the CoverExecutionMethod for this ExecutionMethodParameter
     * 
     * @return the CoverExecutionMethod
     */
    @Override
    public CoverExecutionMethod getCoverExecutionMethod() {
        // Returns null if the stored name matches no constant.
        return CoverExecutionMethod.getCoverExecutionMethod(coverExecutionMethod);
    }

    /**
     * Sets the CoverExecutionMethod, stored by its name
     * 
     * @param coverExecutionMethod
     */
    @Override
    public void setCoverExecutionMethod(CoverExecutionMethod coverExecutionMethod) {
        // Stores name(), so a null argument throws NullPointerException.
        this.coverExecutionMethod = coverExecutionMethod.name();
    }

    /**
     * Returns true if VWAP is enabled for this ExecutionMethodParameter
     * 
     * @return
     */
    @Override
    public boolean isVWAPEnabled() {
        return this.isVWAPEnabled;
    }

    /**
     * Sets VWAPEnabled flag of this ExecutionMethodParameter
     * 
     * @param VWAPEnabled
     */
    @Override
    public void setVWAPEnabled(boolean VWAPEnabled) {
        this.isVWAPEnabled = VWAPEnabled;
    }

    /**
     * Returns the if NoPriceCheck enabled for this ExecutionMethodParameter
     * 
     * @return
     */
    @Override
    public boolean isNoPriceCheckEnabled() {
        return this.isNoPriceCheckEnabled;
    }

    /**
     * Sets NoPriceCheckEnabled flag of this ExecutionMethodParameter
     * 
     * @param noPriceCheckEnabled
     */
    @Override
    public void setNoPriceCheckEnabled(boolean noPriceCheckEnabled) {
        // Stores the flag as given.
        isNoPriceCheckEnabled = noPriceCheckEnabled;
    }

    /**
     * Returns the if fill or kill enabled for this ExecutionMethodParameter
     * 
     * @return
     */
    @Override
    public boolean isFOKEnabled() {
        return this.isFOKEnabled;
    }

    /**
     * Sets FOK or not
     * 
     * @param FOKEnabled
     */
    @Override
    public void setFOKEnabled(boolean FOKEnabled) {
        this.isFOKEnabled = FOKEnabled;
    }

    /**
     * Returns true if range is enabled for this ExecutionMethodParameter
     * 
     * @return
     */
    @Override
    public boolean isRangeEnabled() {
        return this.isRangeEnabled;
    }

    /**
     * Sets isRangeEnabled flag of rule parameters
     * 
     * @param rangeEnabled
     */
    @Override
    public void setRangeEnabled(boolean rangeEnabled) {
        this.isRangeEnabled = rangeEnabled;
    }

    /**
     * Gets the range value set for this ExecutionMethodParameter
     * 
     * @return
     */
    @Override
    public double getRange() {
        return this.range;
    }

    /**
     * Sets the range value
     * 
     * @param range
     */
    @Override
    public void setRange(double range) {
        this.range = range;
    }

    /**
     * Returns the name of the range type
     * 
     * @return
     */
    @Override
    public String getRangeTypeName() {
        // Returns the raw stored name.
        return rangeType;
    }

    /**
     * Returns the range type
     * 
     * @return
     */
    @Override
    public ExecutionRangeType getRangeType() {
        // Converts the stored name back to the enum constant.
        return ExecutionRangeType.getExecutionRangeType(rangeType);
    }

    /**
     * Sets range type
     * 
     * @param rangeType
     */
    @Override
    public void setRangeType(ExecutionRangeType rangeType) {
        // Stores name(), so a null argument throws NullPointerException.
        this.rangeType = rangeType.name();
    }

    /**
     * Returns a persistable copy of this ExecutionMethodParameters
     * 
     * @return
     */
    @Override
    public ExecutionMethodParameters persistableCopy() {

        // Builds a fresh instance through the factory and copies each property over one at a time.
        ExecutionMethodParameters ruleParameters = ModelFactory.getInstance().newExecutionMethodParameters();

        // The enum round trip keeps the stored name the same in the copy.
        ruleParameters.setCoverExecutionMethod(getCoverExecutionMethod());
        ruleParameters.setFOKEnabled(isFOKEnabled());
        ruleParameters.setNoPriceCheckEnabled(isNoPriceCheckEnabled());
        ruleParameters.setRange(getRange());
        ruleParameters.setRangeEnabled(isRangeEnabled());
        ruleParameters.setVWAPEnabled(isVWAPEnabled());
        ruleParameters.setRangeType(getRangeType());

        return ruleParameters;
    }

    /**
     * Checks whether the given <code>ExecutionMethodParameters</code> is equal to it. Compares property values of rule
     * parameters
     * 
     * @param other
     * 
     * @return
     */
    public boolean equals(ExecutionMethodParameters other) {
        // An overload, not an override of Object.equals, so it is used only when the static type
        // is ExecutionMethodParameters. Range is compared with ==, and a null cover method throws.
        return other != null && this.getRange() == other.getRange()
                && this.getRangeTypeName().equals(other.getRangeTypeName())
                && this.getRangeType() == other.getRangeType() && this.getCoverExecutionMethod().equals(other.getCoverExecutionMethod())
                && this.isRangeEnabled() == other.isRangeEnabled()
                && this.isFOKEnabled() == other.isFOKEnabled() && this.isNoPriceCheckEnabled() == other.isNoPriceCheckEnabled()
                && this.isVWAPEnabled() == other.isVWAPEnabled();
    }

    /**
     * Returns a string representation of ExecutionMethodParameters
     * 
     * @return
     */
    @Override
    public String toString() {
        // Output is cover method, VWAP, FOK, range enabled, no price check, range and range type,
        // separated by commas.
        StringBuilder sb = new StringBuilder(150);
        sb.append(coverExecutionMethod).append(',');
        sb.append(isVWAPEnabled).append(',');
        sb.append(isFOKEnabled).append(',');
        sb.append(isRangeEnabled).append(',');

        sb.append(isNoPriceCheckEnabled).append(',');
        sb.append(range).append(',');
        sb.append(rangeType);

        return sb.toString();
    }
}
