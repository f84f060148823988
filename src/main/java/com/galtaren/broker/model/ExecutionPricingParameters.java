package com.galtaren.broker.model;

import com.galtaren.persistence.Dependent;

/**
 * Pricing settings for execution: RFS switch, spot and MDS switch and the pricing type.
 */
public interface ExecutionPricingParameters extends Dependent {

    /**
     * returns true if RFS is allowed
     * 
     * @return
     */
    boolean isRFSEnabled();

    /**
     * sets isRFSEnabled
     * 
     * @param isRFSEnabled
     */
    void setRFSEnabled(boolean isRFSEnabled);

    /**
     * returns true if spot and MDS are enabled
     * 
     * @return
     */
    boolean isSpotAndMDSEnabled();

    /**
     * Turns spot and MDS on or off.
     */
    void setSpotAndMDSEnabled(boolean isSpotMDSEnabled);

    /**
     * Returns the name of Execution Pricing Type
     * 
     * @return
     */
    String getPricingTypeName();

    /**
     * 
     * @return ExecutionPricingType
     */
    ExecutionPricingType getPricingType();

    /**
     * sets pricing type
     * 
     * @param pricingType
     */
    void setPricingType(ExecutionPricingType pricingType);

    /**
     * 
     * @return ExecutionPricingParameters
     */
    ExecutionPricingParameters persistableCopy();

}
