package com.galtaren.finance.marketData;

import com.galtaren.rule.ClassificationCondition;
import com.galtaren.rule.DateTimeCondition;
import com.galtaren.rule.InstanceOfCondition;
import com.galtaren.rule.PredicateCondition;

import java.util.Collection;

public interface MarketDataElementMask extends PredicateCondition {
    /**
     * These names are set on the nested conditions when they are attached, so a condition can be
     * told apart among the mask's owned conditions.
     */
    public final static String INSTANCE_OF_CONDITION = "instance";
    public final static String CLASSIFICATION_CONDITION = "classification";
    public final static String EFFECTIVE_DATETIME_CONDITION = "effectiveDateTime";

    /**
     * Return the collection of elements that match this mask.
     */
    public Collection select(Collection marketDataElements);

    /**
     * Return the market data element classification.
     */
    public MarketDataElementClassification getClassification();

    /**
     * Return the market data element interface. This is a class name. The mask will only select
     * elements that support or implement this class.
     */
    public Class getMarketDataElementInterface();

    /**
     * Return true if the given market data element matches this mask.
     */
    public boolean matches(MarketDataElement element);

    /**
     * Set the market data element classification. This is what the market data elements selected
     * must be classified by.
     */
    public void setClassification(MarketDataElementClassification aClassification);

    /**
     * Set the market data element interface. This is a market data element interface. The mask will
     * select elements that support this interface.
     */
    public void setMarketDataElementInterface(Class anInterface);

    /**
     * Same value as getClassification; both names are kept on the interface.
     */
    public MarketDataElementClassification getMarketDataElementClassification();

    public void setMarketDataElementClassification(MarketDataElementClassification aClassification);

    /**
     * Nested rule to compare current MarketDataElement with class, if instance of condition.
     */
    InstanceOfCondition getInstanceOfCondition();

    /**
     * Implementations name the given condition with INSTANCE_OF_CONDITION.
     */
    void setInstanceOfCondition(InstanceOfCondition c);

    /**
     * Nested rule to compare current MarketDataElement with classification.
     */
    ClassificationCondition getClassificationCondition();

    /**
     * Implementations name the given condition with CLASSIFICATION_CONDITION.
     */
    void setClassificationCondition(ClassificationCondition c);

    /**
     * Nested rule to compare current time with effective date from MarketDataElement.
     */
    DateTimeCondition getEffectiveDateTimeCondition();

    /**
     * Implementations name the given condition with EFFECTIVE_DATETIME_CONDITION.
     */
    void setEffectiveDateTimeCondition(DateTimeCondition c);

    /**
     * If true, calculate the value of the mask (if the strategy supports calculation).
     */
    boolean isCalculate();

    /**
     * Defaults to true in MarketDataElementMaskC.
     */
    void setCalculate(boolean flag);

    /**
     * Uses information from the mask to create and return a MarketDataElement of the appropriate
     * class.
     */
    MarketDataElement newMarketDataElement();
}
