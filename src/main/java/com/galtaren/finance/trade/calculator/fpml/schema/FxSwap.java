package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML fxSwap product: its near and far legs.
 */
@XmlType(name = "FxSwap", propOrder = {"nearLeg", "farLeg"})
public class FxSwap extends Product {

    // The near leg is written before the far leg, per propOrder; each is a full FxSwapLeg.
    protected FxSwapLeg nearLeg;
    protected FxSwapLeg farLeg;

    public void setNearLeg(FxSwapLeg value) {
        this.nearLeg = value;
    }

    public void setFarLeg(FxSwapLeg value) {
        this.farLeg = value;
    }
}
