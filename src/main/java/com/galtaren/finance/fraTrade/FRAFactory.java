package com.galtaren.finance.fraTrade;

import com.galtaren.finance.trade.TradeFinancialEventBuilder;
import com.galtaren.util.Factory;

/**
 * FRAFactory encapsulates the class selection and creation of FRA-specific
 * domain objects. Because subclasses may specialize or replace any
 * FRA-specific class, instances should be created through this class.
 */
public class FRAFactory extends Factory {
    /*
     * The factory instance used by the static creation methods.
     */
    protected static FRAFactory current = new FRAFactory();

    /**
     * Creates a new FRATradeFinancialEventBuilder object.
     */
    public TradeFinancialEventBuilder _newFRATradeFinancialEventBuilder() {
        return new FRATradeFinancialEventBuilderC();
    }

    /**
     * Static entry point; delegates to the shared factory instance so a subclass assigned to
     * current can supply its own builder class.
     */
    public static TradeFinancialEventBuilder newFRATradeFinancialEventBuilder() {
        return current._newFRATradeFinancialEventBuilder();
    }

    /**
     * Creates a new FRATrade object.
     */
    protected FRATrade _newFRATrade() {
        return new FRATradeC();
    }

    /**
     * Static entry point; a subclass installed as current can return its own FRATrade
     * implementation from the protected hook.
     */
    public static FRATrade newFRATrade() {
        return current._newFRATrade();
    }
}
