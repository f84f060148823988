/*
 * Holds a condition's execution pricing settings: two flags and a pricing type, which is kept as
 * the enum constant's name string and resolved back to an ExecutionPricingType on read.
 * persistableCopy copies all three values into a fresh instance from ModelFactory, and equals and
 * toString compare and render the same three values.
 */
package com.galtaren.broker.model;

import com.galtaren.persistence.DependentC;

public class ExecutionPricingParametersC extends DependentC implements ExecutionPricingParameters {
    private boolean isRFSEnabled;
    private boolean isSpotAndMDSEnabled;
    /**
     * Stored as the constant's name rather than the enum, and starts as PriceAtSize so a new
     * instance resolves to a type before any setter runs.
     */
    private String pricingType = ExecutionPricingType.PriceAtSize.name();

    public void resetTransients() {
        super.resetTransients();
    }

    /**
     * @return the isRFSEnabled
     */
    public boolean isRFSEnabled() {
        return isRFSEnabled;
    }


    /**
     * @param rfsEnabled the isRFSEnabled to set
     */
    public void setRFSEnabled(boolean rfsEnabled) {
        this.isRFSEnabled = rfsEnabled;
    }


    /**
     * @return the isSpotAndMDSEnabled
     */
    public boolean isSpotAndMDSEnabled() {
        return isSpotAndMDSEnabled;
    }


    /**
     * @param spotAndMDSEnabled the isSpotAndMDSEnabled to set
     */
    public void setSpotAndMDSEnabled(boolean spotAndMDSEnabled) {
        this.isSpotAndMDSEnabled = spotAndMDSEnabled;
    }


    @Override
    public String getPricingTypeName() {
        return pricingType;
    }

    /**
     * @return the pricingType
     */
    public ExecutionPricingType getPricingType() {
        // Resolves the stored name through the enum's lookup map, which returns null if the string
        // matches no constant.
        return ExecutionPricingType.getExecutionPricingType(pricingType);
    }

    /**
     * @param pricingType the pricingType to set
     */
    public void setPricingType(ExecutionPricingType pricingType) {
        // A null argument throws NullPointerException here, since name() is called on it.
        this.pricingType = pricingType.name();
    }

    @Override
    public ExecutionPricingParameters persistableCopy() {
        ExecutionPricingParameters pricingParameters = ModelFactory.getInstance().newExecutionPricingParameters();
        // Values pass through the new instance's setters; both flags are primitives and the type
        // is an enum constant.
        pricingParameters.setPricingType(getPricingType());
        pricingParameters.setRFSEnabled(isRFSEnabled());
        pricingParameters.setSpotAndMDSEnabled(isSpotAndMDSEnabled());
        return pricingParameters;
    }

    public boolean equals(ExecutionPricingParameters other) {
        // Using == on pricing types works because each enum constant is a single instance, so two
        // names that both fail to resolve yield null and compare equal.
        return (other != null) && (this.getPricingType() == other.getPricingType())
                && (this.isRFSEnabled() == other.isRFSEnabled()) && (this.isSpotAndMDSEnabled() == other.isSpotAndMDSEnabled());
    }


    public String toString() {
        // Renders the raw fields comma-separated, for example true,false,PriceAtSize.
        StringBuilder sb = new StringBuilder(150)
                .append(isRFSEnabled)
                .append(',')
                .append(isSpotAndMDSEnabled)
                .append(',')
                .append(pricingType);
        return sb.toString();
    }

}
