/*
 * Creates FX dealing limits and limit collections through a static instance. Each public static
 * method calls a protected method on that instance to build the concrete object.
 */
package com.galtaren.workflow.dealing.fx;

import com.galtaren.util.Factory;

/**
 * Factory for creating FX dealing limit entities.
 *
 *
 */
public class FXWorkflowFactory extends Factory {

    /**
     * Protected and not final, so a subclass or same-package code can assign another factory, and
     * both static methods then create through it.
     */
    protected static FXWorkflowFactory current = new FXWorkflowFactory();

    public static FXDealingLimit newFXDealingLimit() {
        return current._newFXDealingLimit();
    }

    protected FXDealingLimit _newFXDealingLimit() {
        return new FXDealingLimitC();
    }

    public static FXDealingLimitCollection newFXDealingLimitCollection() {
        return current._newFXDealingLimitCollection();
    }

    protected FXDealingLimitCollection _newFXDealingLimitCollection() {
        return new FXDealingLimitCollectionC();
    }
}
