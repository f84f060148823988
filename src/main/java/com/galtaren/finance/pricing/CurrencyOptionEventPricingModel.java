/*
 * Extends the contingent event pricing model contract with building option pricing parameters for
 * a contingent payment event.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.financialEvent.ContingentPaymentEvent;

/**
 *  Currency Option Event Pricing Model
 */

public interface CurrencyOptionEventPricingModel
    extends ContingentEventPricingModel  {

  OptionPricingParameter getOptionPricingParameter(ContingentPaymentEvent event, PricingSession pricingSession);

}
