package com.galtaren.SEF;

import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;

import quickfix.fix43.TradeCaptureReport;

/**
 * Copies mid rates from a SEF trade's FX legs into a FIX 4.3 trade capture report.
 */
public class FIXSEFCoreUtilC {

    /**
     * Nothing is written when the counterparty trade has no legal entity, or when SEFUtilC says
     * that entity's report should not carry mid rates.
     */
    public static void setMidRate(TradeCaptureReport tcr, CptyTrade trade, Trade sefTrade) {
        if(trade.getLegalEntity() == null) {
            return;
        }
        
        if(SEFUtilC.hasMidRateInFIXReport(trade.getLegalEntity(), sefTrade)) {
            setMidRate(tcr, sefTrade, SEFUtilC.FIX_FIELD_MIDRATE);
            // The far-leg field is set only when a leg named "farLeg" exists, so single-leg trades
            // get just the near field.
            setMidRate(tcr, sefTrade, SEFUtilC.FIX_FIELD_FAR_MIDRATE, "farLeg");
        }
    }

    private static void setMidRate(TradeCaptureReport tcr, Trade trade, int fieldCode, String legId) {
        TradeLeg leg = trade.getTradeLeg(legId);
        setMidRate(tcr, trade, fieldCode, leg);
    }
    
    /**
     * The leg is cast to FXLeg without a check, so a non-FX leg throws ClassCastException. A
     * missing leg, payment or mid rate leaves the field unset.
     */
    private static void setMidRate(TradeCaptureReport tcr, Trade trade, int fieldCode, TradeLeg leg) {

        if(leg != null) {          
            FXPaymentParameters fxParams = ((FXLeg) leg).getFXPayment();
            if(fxParams == null || fxParams.getFXMidRate() == null) {
                return;
            }
            double midRate = fxParams.getFXMidRate().getRate();
            tcr.setDouble(fieldCode, midRate);
        }
    }

    /**
     * Looks up "nearLeg" first and then "fxLeg", so swaps and single-leg trades both fill the near
     * mid-rate field.
     */
    private static void setMidRate(TradeCaptureReport tcr, Trade trade, int fieldCode) {
        
        TradeLeg leg = trade.getTradeLeg("nearLeg");
        if(leg == null) {
            leg = trade.getTradeLeg("fxLeg");
        }
        setMidRate(tcr, trade, fieldCode, leg);                            
    }
}
