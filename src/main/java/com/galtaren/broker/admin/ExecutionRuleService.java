package com.galtaren.broker.admin;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.ExecutionRule;
import com.galtaren.broker.model.ExecutionRuleCondition;

import java.util.Collection;

/**
 * Defines the service interface responsible for defining execution rules
 */
public interface ExecutionRuleService {

    /**
     * Apply the given ESP execution rule to configuration specified.
     * <P>
     * ESP execution rule service
     *
     * @param rule the execution rule.
     * @param executionRuleConditions the execution rule conditions.
     * @param configuration the configuration for which the execution method applies.
     * @see #setRfsExecutionRuleConditions(ExecutionRule, Collection, Configuration)
     * @see #setAutoCoverExecutionRuleConditions(ExecutionRule, Collection, Configuration)
     */
    public abstract void setEspExecutionRuleConditions(ExecutionRule rule,
                          Collection<ExecutionRuleCondition> executionRuleConditions,
                          Configuration configuration);

    /**
     * Apply the given RFS execution rule to configuration specified.
     * <P>
     * RFS execution rule service
     *
     * @param executionRule the execution rule.
     * @param executionRuleConditions the execution rule conditions.
     * @param configuration the configuration for which the execution method applies.
     * @see #setEspExecutionRuleConditions(ExecutionRule, Collection, Configuration)
     * @see #setAutoCoverExecutionRuleConditions(ExecutionRule, Collection, Configuration)
     */
    public abstract void setRfsExecutionRuleConditions(ExecutionRule executionRule,
            Collection<ExecutionRuleCondition> executionRuleConditions, Configuration configuration);

    /**
     * Apply the given AutoCover execution rule to configuration specified.
     * <P>
     * AutoCover execution rule service
     *
     * @param rule the execution rule.
     * @param executionRuleConditions the execution rule conditions.
     * @param configuration the configuration for which the execution method applies.
     * @see #setEspExecutionRuleConditions(ExecutionRule, Collection, Configuration)
     * @see #setRfsExecutionRuleConditions(ExecutionRule, Collection, Configuration)
     */
    public abstract void setAutoCoverExecutionRuleConditions(ExecutionRule rule,
                          Collection<ExecutionRuleCondition> executionRuleConditions,
                          Configuration configuration);

}
