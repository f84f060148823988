package com.galtaren.finance.aggregationRule;

import com.galtaren.persistence.NamedEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * An abstract class providing the basic implementation of
 * classes which correspond to NamedEntitys as aggregation
 * rule attributes.
 */
public abstract class NamedEntityAggregationAttributeRuleC extends AggregationAttributeRuleC implements NamedEntityAggregationAttributeRule {
	/**
	 * The value holder lets the persistence layer load the named entity lazily.
	 */
	private ValueHolderInterface namedEntity = new ValueHolder();
public NamedEntityAggregationAttributeRuleC() {
	super();
}
public NamedEntity getNamedEntity() {
	return (NamedEntity) namedEntity.getValue();
}
public void setNamedEntity(NamedEntity newValue) {
	this.namedEntity.setValue(newValue);
}
}
