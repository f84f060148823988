package com.galtaren.finance.trade;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.util.Factory;

/**
 * Central registry of creation methods for extensions of Trade/TradeLeg package. Each factory method has an overridable
 * implementation to support projections of the finance.trade package. Other classes should use this factory
 * to instantiate the basic classes of the trade package. This provides the flexibility to subclass the basic classes and
 * overload the factory if necessary.
 */
public class TradeFactory extends Factory { // CLASS ATTRIBUTES //
    /**
     * Maximum note length in characters; callers are expected to check against it before storing a
     * note.
     */
    public final static int NOTE_LENGTH_LIMIT = 255;
    // factory instance to be projected
    protected static TradeFactory current = new TradeFactory();


    // TRADECLASSIFICATION//

    protected TradeClassification _newTradeClassification() {
        return new TradeClassificationC();
    }

    protected TradeLegClassification _newTradeLegClassification() {
        return new TradeLegClassificationC();
    }

    protected TradeStatus _newTradeStatus() {
        return new TradeStatusC();
    }

    public static TradeClassification newTradeClassification() {
        return current._newTradeClassification();
    }

    public static TradeLegClassification newTradeLegClassification() {
        return current._newTradeLegClassification();
    }

    public static TradeStatus newTradeStatus() {
        return current._newTradeStatus();
    }

    /**
     * ExternalSystemId  factory delegator
     *
     */
    protected ExternalSystemId _newExternalSystemId() {
        return new TradeExternalSystemIdC();
    }

    public static ExternalSystemId newExternalSystemId() {
        return current._newExternalSystemId();
    }


    // CUSTOM FIELD //

    /**
     * TradeCustomField factory delegator
     *
     */
    protected CustomField _newTradeCustomField() {
        return new TradeCustomFieldC();
    }

    public static CustomField newTradeCustomField() {
        return current._newTradeCustomField();
    }

    /**
     * TradeCustomField factory delegator
     *
     */
    protected CustomField _newTradeCustomField(String aKey, Object aValue) {
        return new TradeCustomFieldC(aKey, aValue);
    }

    public static CustomField newTradeCustomField(String aKey, Object aValue) {
        return current._newTradeCustomField(aKey, aValue);
    }


    // CUSTOM FIELD //

    /**
     * TradeLegCustomField factory delegator
     *
     */
    protected CustomField _newTradeLegCustomField() {
        return new TradeLegCustomFieldC();
    }

    public static CustomField newTradeLegCustomField() {
        return current._newTradeLegCustomField();
    }

    /**
     * TradeLegCustomField factory delegator
     *
     */
    protected CustomField _newTradeLegCustomField(String aKey, Object aValue) {
        return new TradeLegCustomFieldC(aKey, aValue);
    }

    public static CustomField newTradeLegCustomField(String aKey, Object aValue) {
        return current._newTradeLegCustomField(aKey, aValue);
    }

    // ALLOCATION PACKAGE //

    /**
     * FixedInterestTradeLeg factory method
     */
    public static FixedInterestTradeLeg newFixedInterestTradeLeg() {
        return current._newFixedInterestTradeLeg();
    }

    /**
     * Overridable implementation of FixedInterestTradeLeg factory method.
     */
    public FixedInterestTradeLeg _newFixedInterestTradeLeg() {
        return new FixedInterestTradeLegC();
    }


    /**
     * AllocationTable factory method
     */
    public static AllocationTable newAllocationTable() {
        return current._newAllocationTable();
    }

    /**
     * Overridable implementation of AllocationTable factory method.
     */
    public AllocationTable _newAllocationTable() {
        return new AllocationTableC();
    }

    /**
     * CounterpartyAllocationTable factory method
     */
    public static CounterpartyAllocationTable newCounterpartyAllocationTable() {
        return current._newCounterpartyAllocationTable();
    }

    /**
     * Overridable implementation of CounterpartyAllocationTable factory method.
     */
    public CounterpartyAllocationTable _newCounterpartyAllocationTable() {
        return new CounterpartyAllocationTableC();
    }

    /**
     * TradeCounterpartyAllocation factory method
     */
    public static TradeCounterpartyAllocation newTradeCounterpartyAllocation() {
        return current._newTradeCounterpartyAllocation();
    }

    /**
     * Overridable implementation of TradeCounterpartyAllocation factory method.
     */
    public TradeCounterpartyAllocation _newTradeCounterpartyAllocation() {
        return new TradeCounterpartyAllocationC();
    }

    public static AllocationTemplate newAllocationTemplate() {
        return current._newAllocationTemplate();
    }

    public AllocationTemplate _newAllocationTemplate() {
        return new AllocationTemplateC();
    }

    /**
     * CptyTrade factory methods
     */
    protected CptyTrade _newCptyTrade() {
        return new CptyTradeC();
    }

    public static CptyTrade newCptyTrade() {
        return current._newCptyTrade();
    }

}
