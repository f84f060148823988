package com.galtaren.finance.fx;

/**
 * <code>SpreadElement</code>
 */
public interface SpreadElement {

    String getSpreadName();

    void setSpreadName(String spreadName);

    double getSpreadValue();

    void setSpreadValue(double spreadValue);

    /**
     * FXRate for additional processing
     *  - convert to a forward points
     */
    FXRate getFxRate();

    /**
     * FXRate for additional processing
     *  - convert to a forward points
     */
    void setFxRate(FXRate fxRate);

    /**
     * converts spread to string
     *  - using the FXRate's forward points format when an FXRate is set
     */
    String getSpreadValueString();

}
