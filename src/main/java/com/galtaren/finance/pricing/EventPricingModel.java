/*
 * Marker interface that adds no members to PricingModel and only groups event pricing models.
 */
package com.galtaren.finance.pricing;

public interface EventPricingModel extends PricingModel {

}
