/*
 * Selects zero curves by market data classification, instrument and rate index classification, and
 * creates ZeroCurveC as its element type. Any criterion left null acts as a wildcard in
 * attributesMatch. equals and hashCode compare the instrument and index classification by short
 * name, on top of the superclass comparison.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementMaskC;

public class ZeroCurveMarketDataElementMaskC extends MarketDataElementMaskC implements ZeroCurveMarketDataElementMask {
    private Instrument instrument;
    private InterestRateIndexClassification interestRateIndexClassification;

    /**
     * Declares ZeroCurve as the element interface, matching the ZeroCurveC that
     * createMarketDataElement returns.
     */
    public ZeroCurveMarketDataElementMaskC() {
        setMarketDataElementInterface(ZeroCurve.class);
    }

    @Override
    protected boolean attributesMatch(MarketDataElement aMarketDataElement) {
        ZeroCurve zeroCurve = (ZeroCurve) aMarketDataElement;
        if (marketDataElementClassificationsMatch(zeroCurve)) {
            if (getInstrument() == null && getInterestRateIndexClassification() == null) {
                return true;
            }
            if (getInstrument() == null) {
                if (zeroCurve.getInterestRateIndexClassification().getShortName().equals(getInterestRateIndexClassification().getShortName())) {
                    return true;
                }
                return false;
            } else if (getInterestRateIndexClassification() == null) {
                return zeroCurve.getInstrument().isSameAs(getInstrument());
            } else {
                return zeroCurve.getInterestRateIndexClassification().getShortName().equals(getInterestRateIndexClassification().getShortName()) && zeroCurve.getInstrument().isSameAs(getInstrument());
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object object) {
        if (!super.equals(object)) {
            return false;
        }
        ZeroCurveMarketDataElementMaskC castObject = (ZeroCurveMarketDataElementMaskC) object;
        if (this.instrument == null) {
            if (castObject.getInstrument() != null) {
                return false;
            }
        } else if (castObject.getInstrument() == null || !this.instrument.getShortName().equals(castObject.getInstrument().getShortName())) {
            return false;
        }
        if (this.interestRateIndexClassification == null) {
            if (castObject.getInterestRateIndexClassification() != null) {
                return false;
            }
            return true;
        } else if (castObject.getInterestRateIndexClassification() == null || !this.interestRateIndexClassification.getShortName().equals(castObject.getInterestRateIndexClassification().getShortName())) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Instrument getInstrument() {
        return this.instrument;
    }

    @Override
    public InterestRateIndexClassification getInterestRateIndexClassification() {
        return this.interestRateIndexClassification;
    }

    @Override
    public int hashCode() {
        int prime = 1000003;
        int result = super.hashCode();
        if (this.instrument != null) {
            result = (prime * result) + this.instrument.getShortName().hashCode();
        }
        if (this.interestRateIndexClassification != null) {
            result = (prime * result) + this.interestRateIndexClassification.getShortName().hashCode();
        }
        return result;
    }

    /**
     * A null classification on either side counts as a match, so isSameAs decides only when both
     * the mask and the element have one.
     */
    protected boolean marketDataElementClassificationsMatch(MarketDataElement aMarketDataElement) {
        MarketDataElementClassification myCls = getMarketDataElementClassification();
        MarketDataElementClassification otherCls = aMarketDataElement.getMarketDataElementClassification();
        boolean classificationsMatch = true;
        if (!(myCls == null || otherCls == null)) {
            classificationsMatch = myCls.isSameAs(otherCls);
        }
        return classificationsMatch;
    }

    @Override
    public void setInstrument(Instrument anInstrument) {
        this.instrument = anInstrument;
    }

    @Override
    public void setInterestRateIndexClassification(InterestRateIndexClassification aninterestRateIndexClassification) {
        this.interestRateIndexClassification = aninterestRateIndexClassification;
    }

    @Override
    public String toString() {
        // Uses the ISO name when the instrument is a Currency; fields that are not set print as null.
        Instrument tempInstrument = getInstrument();
        String tempString = String.valueOf(tempInstrument instanceof Currency ? ((Currency) tempInstrument).getISOName() : tempInstrument) + '_' + String.valueOf(getInterestRateIndexClassification());
        // The classification suffix is added only when one is set, giving instrument_index or
        // instrument_index_classification.
        MarketDataElementClassification mdec = getMarketDataElementClassification();
        if (mdec != null) {
            tempString = String.valueOf(tempString) + '_' + mdec.toString();
        }
        return tempString;
    }

    @Override
    protected MarketDataElement createMarketDataElement() {
        return new ZeroCurveC();
    }
}
