package com.galtaren.broker.model;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

/**
 * Represents the execution rules for trade execution at a per currency pair level.
 */
public interface ExecutionRule extends NamedEntity {

    /**
     * @return the ruleConditions
     */
    Collection<ExecutionRuleCondition> getExecutionRuleConditions();


    /**
     * @param executionRuleConditions the execution rule conditions to set
     */
    void setExecutionRuleConditions(
            Collection<ExecutionRuleCondition> executionRuleConditions);


    /**
     * @param ruleCondition the execution rule condition to remove
     */
    void removeExecutionRuleCondition(
            ExecutionRuleCondition ruleCondition);


    /**
     * @param ruleCondition the execution rule condition to add
     */
    void addExecutionRuleCondition(
            ExecutionRuleCondition ruleCondition);


    /**
     * Clears all rule conditions
     */
    void clearExecutionRuleConditions();


    /**
     * @return the brokerOrganizationFunction
     */
    BrokerOrganizationFunction getBrokerOrganizationFunction();


    /**
     * @param brokerOrganizationFunction the brokerOrganizationFunction to set
     */
    void setBrokerOrganizationFunction(BrokerOrganizationFunction brokerOrganizationFunction);


    /**
     * The configuration this rule is attached to.
     */
    Configuration getConfiguration();

    /**
     * Sets the configuration this rule is attached to.
     */
    void setConfiguration(Configuration configuration);


    /**
     * Returns the ExecutionCondition that applies to the currency pair.
     * If none found at currency pair level, then at currency pair group, then if
     * another one isn't found then returns the default case.
     * @param ccyPair The CurrencyPair object
     * @return ExecutionRuleCondition
     */
    ExecutionRuleCondition getExecutionRuleCondition(CurrencyPair ccyPair);


    /**
     * Returns the execution rule condition that's marked as default.
     * @return ExecutionRuleCondition
     */
    ExecutionRuleCondition getDefaultExecutionRuleCondition();


    /**
     * Creates a persistable copy of the this entity.
     * Makes a copy by value of the execution rule conditions.
     * @return ExecutionRule
     */
    ExecutionRule persistableCopy();

}
