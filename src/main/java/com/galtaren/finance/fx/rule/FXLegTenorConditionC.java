package com.galtaren.finance.fx.rule;

import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSettlementDateRule;
import com.galtaren.finance.rule.TenorCondition;
import com.galtaren.finance.rule.TenorConditionC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.IdcDate;

/**
 * Tenor condition on an FX leg that compares the leg's tenor, or its value date, against the
 * tenor1 and tenor2 bounds held by this condition.
 */
public class FXLegTenorConditionC extends TenorConditionC implements TenorCondition {
	

  /**
   * Determines whether the fx leg of the subject matches with respect to its tenor or value date.
   * The FXLeg may have a value date or a tenor assigned to it.
   * The tenor1 and tenor2 are taken from this object.
   * @param subject the object from which the FXLeg is obtained.
   * @return the result of comparing the leg's tenor or value date against tenor1 and tenor2.
   */
  public boolean isMatch(Object subject) {
    IdcDate valueDate1 = null;
    IdcDate valueDate2 = null;
    
    FXLeg fxLeg = (FXLeg) getObjectProperty(subject);
    if ( fxLeg == null  ){
	  log.error("FXLegTenorConditionC -- no fx leg found");
	  return false;
    }

    FXPaymentParameters fxParams = fxLeg.getFXPayment();
    Tenor fxTenor = fxParams.getTenor();

    // A named tenor on the payment takes precedence, and the value date is compared only when no
    // named tenor is set.
    if ( fxTenor != null && fxTenor.getName() != null ) {
        if (log.isDebugEnabled()){
        	log.debug( "FXLegTenorConditionC : isMatch(Object) "  + fxTenor);
	    }
    	return compare( fxParams.getTenor(), getTenor1(), getTenor2());
    } else {
        if (fxParams.getValueDate() != null) {
	        // Each bound tenor is turned into a value date from the trade date using the rate
	        // basis' settlement rule, so both sides of the comparison are dates.
	        FXSettlementDateRule dateRule1 = fxParams.getFXRate().getFXRateBasis().getFXSettlementDateRule(getTenor1());
			// A missing rule leaves that bound's date null, and the comparison still runs with it.
			if (dateRule1 == null ) {
				log.error("FXLegTenorConditionC -- no fx settlement date rule found.");
	        }
			else {
				valueDate1 = dateRule1.getValueDate(fxParams.getFXRate().getFXRateBasis(), fxLeg.getTrade().getTradeDate(), getTenor1());
			}
			
			FXSettlementDateRule dateRule2 = fxParams.getFXRate().getFXRateBasis().getFXSettlementDateRule(getTenor2());
			if (dateRule2 == null ) {
				log.error("FXLegTenorConditionC -- no fx settlement date rule found.");
	        }
			else {
				valueDate2 = dateRule2.getValueDate(fxParams.getFXRate().getFXRateBasis(), fxLeg.getTrade().getTradeDate(), getTenor2());
			}

	        return compare( fxParams.getValueDate(), valueDate1, valueDate2 );
        } else {
            // With neither a named tenor nor a value date, the comparison falls back to the raw
            // tenor, which may be null or unnamed here.
            return compare( fxParams.getTenor(), getTenor1(), getTenor2());
        }
    }
  }
}
