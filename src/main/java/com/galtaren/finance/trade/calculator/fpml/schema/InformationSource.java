package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML information source: the provider and its page.
 */
@XmlType(name = "InformationSource", propOrder = {"rateSource", "rateSourcePage"})
public class InformationSource {

    protected InformationProvider rateSource;
    // The page pairs with rateSource; a null page is left out and only the provider is written.
    protected RateSourcePage rateSourcePage;

    public void setRateSource(InformationProvider value) {
        this.rateSource = value;
    }

    public void setRateSourcePage(RateSourcePage value) {
        this.rateSourcePage = value;
    }
}
