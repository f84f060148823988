package com.galtaren.broker.model;

/**
 * The custom condition under which a customer order is filled in full.
 */
public enum CustomConditionForFullFill {

    /**
     * The only constant; valueOf accepts exactly this name, case included.
     */
    TwentyFivePercentage
}
