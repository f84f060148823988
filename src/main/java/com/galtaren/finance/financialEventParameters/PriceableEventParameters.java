/*
 * Adds the pricing classification, pricing data map and pricing model to the date-generation
 * parameters; the priceable-event builder copies all three onto each event it builds.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingModel;

public interface PriceableEventParameters extends DateGenerationEventParameters {

    PricingClassification getPricingClassification();

	PricingDataMap getPricingDataMap();

	PricingModel getPricingModel();

	void setPricingClassification(PricingClassification pricingClassification);

	void setPricingDataMap(PricingDataMap pricingData);

	void setPricingModel(PricingModel pricingModel);

}
