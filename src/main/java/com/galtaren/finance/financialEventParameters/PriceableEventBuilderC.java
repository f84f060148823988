package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.PriceableEvent;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;

/**
 * {@link PriceableEventParameters} builder. Using the input parameters and adjusted
 * and unadjusted dates, this builder constructs the corresponding priceable events.
 *
 */

public abstract class PriceableEventBuilderC extends DateGenerationEventBuilderC implements FinancialEventBuilder {
	/**
	 * Returns the parameters for this builder.
	 *
	 * @return the parameters object for this builder.
	 */
	private PriceableEventParameters getParameters() {
		return (PriceableEventParameters)fep;
	}

    /**
     * Sets the input priceable event, <code>e</code>, with the values assigned from the priceable
     * event parameters object.
     *
     * @param e the instance whose attributes are to be set.
     */
    protected void setFinancialEventValues(PriceableEvent e) {
        // The superclass values are copied first. The pricing settings are then set on top of
        // them.
        super.setFinancialEventValues(e);

        e.setPricingClassification(getParameters().getPricingClassification());
        e.setPricingDataMap(getParameters().getPricingDataMap());
        e.setPricingModel(getParameters().getPricingModel());
    }


}
