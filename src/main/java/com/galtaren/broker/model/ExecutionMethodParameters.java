package com.galtaren.broker.model;

import com.galtaren.persistence.Dependent;

/**
 * Interface contains all the execution method parameters
 * 
 * 
 */
public interface ExecutionMethodParameters extends Dependent {

    /**
     * Returns the CoverExecutionMethod for this ExecutionMethodParameter
     * 
     * @return the CoverExecutionMethod
     */
    CoverExecutionMethod getCoverExecutionMethod();

    /**
     * Sets the CoverExecutionMethod
     * 
     * @param coverExecutionMethod
     */
    void setCoverExecutionMethod(CoverExecutionMethod coverExecutionMethod);

    /**
     * Returns true if VWAP is enabled for this ExecutionMethodParameter
     * 
     * @return
     */
    boolean isVWAPEnabled();

    /**
     * Sets VWAPEnabled flag of this ExecutionMethodParameter
     * 
     * @param VWAPEnabled
     */
    void setVWAPEnabled(boolean VWAPEnabled);

    /**
     * Returns the if NoPriceCheck enabled for this ExecutionMethodParameter
     * 
     * @return
     */
    boolean isNoPriceCheckEnabled();

    /**
     * Sets NoPriceCheckEnabled flag of this ExecutionMethodParameter
     * 
     * @param noPriceCheckEnabled
     */
    void setNoPriceCheckEnabled(boolean noPriceCheckEnabled);

    /**
     * Returns the if fill or kill enabled for this ExecutionMethodParameter
     * 
     * @return
     */
    boolean isFOKEnabled();

    /**
     * Sets FOK or not
     * 
     * @param FOKEnabled
     */
    void setFOKEnabled(boolean FOKEnabled);

    /**
     * Returns true if range is enabled for this ExecutionMethodParameter
     * 
     * @return
     */
    boolean isRangeEnabled();

    /**
     * Sets isRangeEnabled flag of rule parameters
     * 
     * @param rangeEnabled
     */
    void setRangeEnabled(boolean rangeEnabled);

    /**
     * Gets the range value set for this ExecutionMethodParameter
     * 
     * @return
     */
    double getRange();

    /**
     * Sets the range value
     * 
     * @param range
     */

    void setRange(double range);

    /**
     * Returns the range type
     * 
     * @return
     */

    ExecutionRangeType getRangeType();

    /**
     * Sets range type
     * 
     * @param rangeType
     */
    void setRangeType(ExecutionRangeType rangeType);

    /**
     * Returns a persistable copy of this ExecutionMethodParameters
     * 
     * @return
     */
    ExecutionMethodParameters persistableCopy();

    /**
     * Returns the stored name of the range type, without conversion.
     */
    String getRangeTypeName();

    /**
     * Returns the stored name of the cover method, without conversion.
     */
    String getCoverExecutionMethodName();
}
