package com.galtaren.finance.fx;

/**
 * Default implementation of FXSSPTrade.
 */
public class FXSSPTradeC extends FXTradeC implements FXSSPTrade {

    /**
        Returns the FXLeg with the specified tenor name from the fx trade
     */
    public FXLeg getFXLeg(String tenorName) {
        // The tenor name is used as the leg key; the cast assumes every leg of this trade is an
        // FXLeg.
        return (FXLeg) getTradeLeg(tenorName);
    }
}
