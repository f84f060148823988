package com.galtaren.finance.fxVolatility;

import com.galtaren.exception.IdcUnexpectedObjectException;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.curve.DatePeriodDoubleCurvePoint;
import com.galtaren.finance.pricing.OptionPricingParameter;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfaceC;
import com.galtaren.time.DatePeriod;

import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class FXImpliedVolatilitySurfaceC extends ImpliedVolatilitySurfaceC implements FXImpliedVolatilitySurface {
    /**
     * Held in a persistence value holder so that it can be lazily loaded.
     */
    protected ValueHolderInterface settledCurrency = new ValueHolder();
/**
 * Adds the rule that both currencies are set, on top of the inherited integrity rules.
 */
protected void checkVolatilitySurfaceIntegrity() {
    super.checkVolatilitySurfaceIntegrity();
    if (getDealtCurrency()==null){
        throw new IdcUnexpectedObjectException("fx volatility surface dealt currency not set");
    }
    if (getSettledCurrency()==null){
        throw new IdcUnexpectedObjectException("fx volatility surface Settled currency not set");
    }
}
public Currency getDealtCurrency() {
    return (Currency)getInstrument();
}
public Currency getSettledCurrency() {
    return (Currency)settledCurrency.getValue();
}
/**
 * Returns the volatility for the tenor from valuation date to start date,
 * linearly interpolated between the surrounding curve points.
 * @return double
 * @param optionParam OptionPricingParameter
 */
public double getVolatility(OptionPricingParameter optionParam) {
    // The lookup tenor runs from the valuation date to the start date of the option.
    DatePeriod tenor = optionParam.getValuationDate().datePeriodTo(optionParam.getStartDate());
    Vector points = (Vector) this.getDatePeriodDoubleCurvePointsHolder().getValue();

    // An empty curve yields NaN rather than an exception.
    if (points.size() <= 0) {
        return Double.NaN;
    }
    
    DatePeriod earlyTenor = null;
    DatePeriod lateTenor = null;

    double earlyVol = Double.NaN;
    double lateVol = Double.NaN;
    
    //  search for the early and late tenors pairs 
    //	to interpolate on
    for (int i = 0; i < points.size(); i++)
    {
        DatePeriodDoubleCurvePoint crvPoint = (DatePeriodDoubleCurvePoint) points.elementAt(i);
        DatePeriod thisTenor = crvPoint.getDatePeriod();
        if ( thisTenor.isGreaterThan(tenor))
        {
            if ( lateTenor == null || thisTenor.isLessThan(lateTenor) )
            {
                lateTenor = thisTenor;
                lateVol = crvPoint.getValue();
            }
        }
        else //this tenor is less than or equal to the requested tenor
        {
            if ( earlyTenor == null || earlyTenor.isLessThan(thisTenor) )
            {
                earlyTenor = thisTenor;
                earlyVol = crvPoint.getValue();  		
            }
        }
    }

    // Outside the curve the nearest end value is used flat, with no extrapolation.
    if ( earlyTenor  == null ) //the tenor is before the first vol point
    {//use the end vol
        return lateVol;
    }
    if ( lateTenor  == null )//the tenor is after the last vol point
    {//use the end vol
        return earlyVol;
    }
    // This is a reference comparison. The loop puts each point in only one bucket, so this branch
    // is not expected to trigger.
    if ( earlyTenor == lateTenor )
    {
        return earlyVol;
    }

    //compute the interpolation factor
        double interpFactor = (tenor.asYears()-earlyTenor.asYears())/(lateTenor.asYears()-earlyTenor.asYears()); 
    double atmVolatility = earlyVol + interpFactor*(lateVol - earlyVol);
    return atmVolatility;
}
	
public void setDealtCurrency(Currency newDealtCurrency) {
    setInstrument(newDealtCurrency);
}
public void setSettledCurrency(Currency newSettledCurrency) {
    settledCurrency.setValue(newSettledCurrency);
}
}
