package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML spot rate source: primary and secondary sources and the fixing time.
 */
@XmlType(name = "FxSpotRateSource", propOrder = {"primaryRateSource", "secondaryRateSource", "fixingTime"})
public class FxSpotRateSource {

    protected InformationSource primaryRateSource;
    // A null secondary source is left out of the output, as is any other null field.
    protected InformationSource secondaryRateSource;
    protected BusinessCenterTime fixingTime;

    public void setPrimaryRateSource(InformationSource value) {
        this.primaryRateSource = value;
    }

    public void setSecondaryRateSource(InformationSource value) {
        this.secondaryRateSource = value;
    }

    public void setFixingTime(BusinessCenterTime value) {
        this.fixingTime = value;
    }
}
