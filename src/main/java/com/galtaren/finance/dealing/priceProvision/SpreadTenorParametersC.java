package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.TenorParametersC;

/**
 * Each spread tenor parameter is a tenor and its corresponding bid and offer spread values.
 *
 */
public class SpreadTenorParametersC extends TenorParametersC implements
        SpreadTenorParameters {

    public SpreadTenorParametersC() {
    }

    /**
     * val1 is the bid spread and val2 the offer spread.
     */
    public SpreadTenorParametersC(Tenor tenor, double val1, double val2) {
        super(tenor, val1, val2);
    }

    /**
     * Returns the bid spread value.
     */
    public double getBidSpread() {
        return getValue1();
    }

    /**
     * Sets the bid spread value.
     *
     * @param bidSpread
     */
    public void setBidSpread(double bidSpread) {
        setValue1(bidSpread);
    }

    /**
     * Returns the offer spread value.
     */
    public double getOfferSpread() {
        return getValue2();
    }

    /**
     * Sets the offer spread value.
     *
     * @param offerSpread
     */
    public void setOfferSpread(double offerSpread) {
        setValue2(offerSpread);
    }

    /**
     * @return string info
     */
    public String getToString() {
        StringBuffer str = new StringBuffer();
        // Without a tenor the result is an empty string, not a partial description.
        if (getTenor() != null) {
            str.append("Tenor:").append(getTenor().getName()).append(",")
               .append("bid:").append(getBidSpread()).append(",")
               .append("offer:").append(getOfferSpread()).append(",");
        }
        return str.toString();
    }
}
