package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.persistence.Entity;

//****************************************************************************
//                             DriftCurveMapElement
//****************************************************************************
/**
 * The <tt>DriftCurveMapElement</tt> class allows for association of a drift factor to
 * the currency and risk factor subset to be drifted.  A drift curve map is constructed
 * of DriftCurveMapElements.
 * As each scenario identifies a risk factor, the drift curve map is
 * checked to see if an element is present for the scenario.  If so, the appropriate drift
 * factor (for the applicable horizon) is applied to the scenario element values.  The application
 * drift can be modified using a <tt>ModifierType</tt> enumeration type.
 * <p>
 */

public interface DriftCurveMapElement extends Entity {

    /**
     * Returns the Currency object associated with this drift curve map element.
     */
    Currency getCurrency();

    /**
     * Returns the DriftCurveMap object that contains this drift curve map element.
     */
    DriftCurveMap getDriftCurveMap();

    /**
     * Returns the MarketDataElementMask or null if it is not set.
     */
    MarketDataElementMask getDriftCurveMarketDataElementMask();

    /**
     * Returns the interest rate index classification object.
     */
    InterestRateIndexClassification getInterestRateIndexClassification();

    /**
     * Returns the <tt>MarketDataElementClassification</tt> object common to all elements in this drift curve map element.
     */
    MarketDataElementClassification getMarketDataElementClassification();

    /**
     * Returns true if the given drift curve map element is identical to this drift curve map element in all key attributes.
     */
    boolean matches(DriftCurveMapElement anElement);

    /**
     * Sets the Currency object associated with this drift curve map element.
     * @param newValue The currency object associated with this drift curve map element.
     */
    void setCurrency(Currency newValue);

    /**
     * Sets the DriftCurveMap object that contains this drift curve map element.
     * @param aMap The drift curve map that contains this drift curve map element.
     */
    void setDriftCurveMap(DriftCurveMap aMap);

    /**
     * Sets the classification of interest rate indexes that applies to this sceanario element factor.
     * @param newValue The interest rate index classification for this element.
     */
    void setInterestRateIndexClassification(InterestRateIndexClassification newValue);

    /**
     * Sets the <tt>MarketDataElementClassification</tt> object common to all elements in this drift curve map element.
     * @param newValue The <tt>MarketDataElementClassification</tt> object common to all elements in this drift curve map element.
     */
    void setMarketDataElementClassification(MarketDataElementClassification newValue);


}

//******************************  END of DriftCurveMapElement
