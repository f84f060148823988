package com.galtaren.finance.fx;

import java.util.Collections;
import java.util.Map;

/**
 * A Spreaded Rate is an FX Rate that contains a breakdown of the
 * spreads which in turn produce the all-in /
 * combined rate.  It also shows each individual element which
 * contributed to the overall pricing decison as well
 * as some characteristics of each rate element
 */
public class SpreadedRateC extends FXRateC implements STPFXCoverRate {

    /**
     * Keyed by spread name. It stays null until it is set, and reads as an empty map until then.
     */
    private Map<String, SpreadElement> spreadMap;
    private double baseRate;
    private double baseForwardPoints;
    private double baseSpotRate;


    /**
     * Returns a read-only view, so later changes to the map that was set still show through.
     */
    public Map<String, SpreadElement> getSpreadsForDownload() {
        return spreadMap == null ? Collections.<String, SpreadElement>emptyMap() : Collections.unmodifiableMap(spreadMap);
    }

    public void setSpreadsForDownload(Map<String, SpreadElement> spreadMap) {
        this.spreadMap = spreadMap;
    }

    public double getBaseRate() {
        return baseRate;
    }

    public void setBaseRate(double baseRate) {
        this.baseRate = baseRate;
    }

    public double getBaseForwardPoints() {
        return baseForwardPoints;
    }

    public void setBaseForwardPoints(double baseForwardPoints) {
        this.baseForwardPoints = baseForwardPoints;
    }

    public double getBaseSpotRate() {
        return baseSpotRate;
    }

    public void setBaseSpotRate(double baseSpotRate) {
        this.baseSpotRate = baseSpotRate;
    }
}
