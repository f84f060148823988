package com.galtaren.finance.aggregationRule;

import com.galtaren.persistence.NamedEntity;

/**
 * Describes aggregation rule attributes which correspond
 * to NamedEntitys.
 */
public interface NamedEntityAggregationAttributeRule extends AggregationAttributeRule {
/**
 * The entity that parameterizes the rule, such as a maturity band definition set.
 */
public NamedEntity getNamedEntity();
public void setNamedEntity(NamedEntity newValue);
}
