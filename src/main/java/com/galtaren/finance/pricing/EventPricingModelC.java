/*
 * Abstract base for event pricing models, adding no members of its own to PricingModelC.
 */
package com.galtaren.finance.pricing;

public abstract class EventPricingModelC
    extends PricingModelC implements EventPricingModel {

}
