/*
 * Holds one named spread value, optionally tied to an FX rate that controls how the value is
 * printed as text.
 */
package com.galtaren.finance.fx;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * <code>SpreadElementC</code>
 */
public class SpreadElementC implements SpreadElement {

    static Log log = LogFactory.getLog(SpreadElementC.class);
    static NumberFormat spreadFormatter = new DecimalFormat(
            "#.####################");

    String spreadName;
    String spreadReadingName;
    double spreadValue;
    FXRate fxRate;


    public SpreadElementC() {
    }

    /**
     * Leaves fxRate null, so getSpreadValueString prints the value in Java's default double form.
     */
    public SpreadElementC(String spreadName, double spreadValue) {
        this.spreadName = spreadName;
        this.spreadValue = spreadValue;
    }

    public SpreadElementC(String spreadName, double spreadValue, FXRate fxRate) {
        this.spreadName = spreadName;
        this.spreadValue = spreadValue;
        this.fxRate = fxRate;
    }

    public String getSpreadName() {
        return spreadName;
    }

    public void setSpreadName(String spreadName) {
        this.spreadName = spreadName;
    }

    public double getSpreadValue() {
        return spreadValue;
    }

    public void setSpreadValue(double spreadValue) {
        this.spreadValue = spreadValue;
    }

    /**
     * Produces a compact form such as NM=name,VAL=value; the FX rate is not included.
     */
    public String toString() {
        return new StringBuilder()
                .append("NM=").append(spreadName).append(",")
                .append("VAL=").append(spreadValue)
                .toString();
    }

    public FXRate getFxRate() {
        return fxRate;
    }

    public void setFxRate(FXRate fxRate) {
        this.fxRate = fxRate;
    }

    /**
     * With an FX rate set, the value is formatted by that rate's forward points format, which is
     * fetched with a null argument on each call; otherwise String.valueOf is used, so 0.5 becomes
     * "0.5".
     */
    public String getSpreadValueString() {
        if (fxRate != null) {
            NumberFormat spreadFormatter = fxRate.getForwardPointsFormat(null);
            return spreadFormatter.format(spreadValue);
        } else {
            return String.valueOf(spreadValue);
        }
    }
}
