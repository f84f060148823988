package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

//****************************************************************************
//                            DriftCurveMapElementC
//****************************************************************************
/**
 * Implementation of the <i>DriftCurveMapElement</i> interface.
 * <p>
 */

public class DriftCurveMapElementC extends EntityC implements DriftCurveMapElement {

    //variables
    /**
     * The Currency object associated with this drift curve map element.
     * Default: none.
     */
    private ValueHolderInterface currency;

    /**
     * The DriftCurveMap object that contains this drift cuvre map element.
     * Default: none.
     */
    private ValueHolderInterface driftCurveMap = new ValueHolder();

    /**
     * The interest rate index classification for this element
     * Default: none.
     */
    private ValueHolderInterface interestRateIndexClassification = new ValueHolder();

    /**
     * The <tt>MarketDataElement</tt> classification that contains the elements
     * with the same drift characteristics.
     * Default: none.
     */
    private ValueHolderInterface marketDataElementClassification;


    //constructor
    /**
     * Public no-argument constructor for this class.
     */
    public DriftCurveMapElementC() {
        super();
        // Both holders start empty, so getCurrency returns null until setCurrency is called, and
        // matches then throws on the null currency.
        currency = new ValueHolder();
        marketDataElementClassification = new ValueHolder();
    }

    /**
     * Returns the Currency object associated with this drift curve map element.
     */
    public Currency getCurrency() {
        return (Currency)currency.getValue();
    }

    /**
     * Returns the DriftCurveMap object that contains this drift curve map element.
     */
    public DriftCurveMap getDriftCurveMap() {
        return (DriftCurveMap)getDriftCurveMapHolder().getValue();
    }

    /**
     * Gets the value holder for the DriftCurveMap object that contains this drift cuvre map element.
     */
    public ValueHolderInterface getDriftCurveMapHolder() {
        return driftCurveMap;
    }

    /**
     * Returns the MarketDataElementMask or null if it is not set.
     */
    public MarketDataElementMask getDriftCurveMarketDataElementMask() {
        // Always returns null; no mask is stored on this element.
        MarketDataElementMask mdem = null;
        return mdem;
    }

    /**
     * Returns the interest rate index classification object.
     */
    public InterestRateIndexClassification getInterestRateIndexClassification() {
        return (InterestRateIndexClassification)getInterestRateIndexClassificationHolder().getValue();
    }

    /**
     * Gets the value holder for the interest rate index classification for this element
     */
    public ValueHolderInterface getInterestRateIndexClassificationHolder() {
        return interestRateIndexClassification;
    }

    /**
     * Returns the <tt>MarketDataElementClassification</tt> for this object.
     */
    public MarketDataElementClassification getMarketDataElementClassification() {
        return (MarketDataElementClassification)marketDataElementClassification.getValue();
    }


    /**
     * Returns true if the given drift curve map element is identical to this drift curve map element in all key attributes.
     */
    public boolean matches(DriftCurveMapElement anElement) {
        boolean result = false;

        // Only the currency is compared, so two elements that differ in classification still
        // match. The currency of this element must not be null, while the currency of the argument
        // may be null depending on isSameAs.
        result = anElement != null &&
                 getCurrency().isSameAs(anElement.getCurrency());

        return result;
    }

    /**
     * Sets the currency object associated with this drift curve map element.
     * @param newValue The currency object associated with this drift curve map element.
     */
    public void setCurrency(Currency newValue) {
        // Writes into the existing holder, so a holder installed by the persistence layer is kept
        // and not replaced.
        currency.setValue(newValue);
    }

    /**
     * Sets the DriftCurveMap object that contains this drift curve map element.
     * @param aMap The DriftCurveMap obkect that contains this drift curve map element.
     */
    public void setDriftCurveMap(DriftCurveMap aMap) {
        // Only this side is set; the map's element list is not updated. Use
        // addDriftCurveMapElement to link both sides.
        getDriftCurveMapHolder().setValue(aMap);
    }

    /**
     * Sets the value holder for the DriftCurveMap object that contains this drift curve map element.
     * @param newValue The value holder for the DriftCurveMap object that contains this drift curve map element.
     */
    public void setDriftCurveMapHolder(ValueHolderInterface newValue) {
        driftCurveMap = newValue;
    }


    /**
     * Sets the classification of interest rate indexes that applies to this sceanario element factor.
     * @param aClassification The interest rate index classification.
     */
    public void setInterestRateIndexClassification(InterestRateIndexClassification aClassification) {
        getInterestRateIndexClassificationHolder().setValue(aClassification);
    }

    /**
     * Sets the value holder for the classification of interest rate indexes that applies to this sceanario element factor.
     * @param newValue The value holder for the interest rate index classification.
     */
    public void setInterestRateIndexClassificationHolder(ValueHolderInterface newValue) {
        interestRateIndexClassification = newValue;
    }

    /**
     * Sets the <tt>MarketDataElementClassification</tt> object common to all elements in this drift curve map element.
     * @param newValue The <tt>MarketDataElementClassification</tt> object common to all elements in this drift curve map element.
     */
    public void setMarketDataElementClassification(MarketDataElementClassification newValue) {
        marketDataElementClassification.setValue(newValue);
    }

}

//******************************  END of DriftCurveMapElementC
