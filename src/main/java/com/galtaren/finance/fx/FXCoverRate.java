package com.galtaren.finance.fx;

import com.galtaren.persistence.Entity;

import java.util.List;
import java.util.Map;

/**
 * An entity which stores FX cover rates.
 * <br>
 *
 */
public interface FXCoverRate extends Entity {

    /**
     * Spread name keys for addSpread and getSpread. They are stored as "name:value" pairs in the
     * spreads string, so the names must not contain ',' or ':'.
     */
    String PM_MIN_SPREAD = "PMMinSprd";

    String PM_MAX_SPREAD = "PMMaxSprd";

    String PM_MKT_SPREAD = "PMMktSprd";

    String PM_SPOT_SPREAD = "PMSpotSprd";

    String PM_FWD_SPREAD = "PMFwdSprd";

    String PM_NEAR_SPREAD = "PMNearSprd";

    String PM_FAR_SPREAD = "PMFarSprd";

    /**
     * The PP keys are a separate family from the PM keys above. Each key is its own entry in the
     * spread map.
     */
    String PP_SPOT_SPREAD = "PPSpotSprd";

    String PP_FWD_SPREAD = "PPFwdSprd";

    String PP_NEAR_SPREAD = "PPNearSprd";

    String PP_FAR_SPREAD = "PPFarSprd";

    String PP_CUST_SPREAD = "PPCustSprd";

    String PP_PTS_SPREAD = "PPPtsSprd";

    /**
     * Pre and post variants are distinct keys, stored and looked up independently of the plain
     * spot, fwd, near and far spreads.
     */
    String PM_PRE_SPOT_SPREAD = "PMPreSpotSpread";

    String PM_POST_SPOT_SPREAD = "PMPostSpotSpread";

    String PM_PRE_FWD_SPREAD = "PMPreFwdSpread";

    String PM_POST_FWD_SPREAD = "PMPostFwdSpread";

    String PM_PRE_NEAR_SPREAD = "PMPreNearSpread";

    String PM_POST_NEAR_SPREAD = "PMPostNearSpread";

    String PM_PRE_FAR_SPREAD = "PMPreFarSpread";

    String PM_POST_FAR_SPREAD = "PMPostFarSpread";

    String PP_PRE_SPOT_SPREAD = "PPPreSpotSpread";

    String PP_POST_SPOT_SPREAD = "PPPostSpotSpread";

    String PP_PRE_FWD_SPREAD = "PPPreFwdSpread";

    String PP_POST_FWD_SPREAD = "PPPostFwdSpread";

    String PP_PRE_NEAR_SPREAD = "PPPreNearSpread";

    String PP_POST_NEAR_SPREAD = "PPPostNearSpread";

    String PP_PRE_FAR_SPREAD = "PPPreFarSpread";

    String PP_POST_FAR_SPREAD = "PPPostFarSpread";

    /**
     * Returns the FXRate.
     *
     * @return FXRate
     */
    FXRate getFXRate();

    /**
     * Sets the FXRate.
     *
     * @param fxRate FXRate
     */
    void setFXRate(FXRate fxRate);

    /**
     * Adds a spread.
     *
     * @param spreadName String
     * @param spreadValue double
     */
    void addSpread(String spreadName, double spreadValue);

    /**
     * Removes a spread.
     *
     * @param spreadName String
     */
    void removeSpread(String spreadName);

    /**
     * Returns a spread.
     *
     * @param spreadName String
     * @return double
     */
    double getSpread(String spreadName);

    /**
     * Returns a spread Element.
     *
     * @param spreadName String
     * @return SpreadElement
     */
    SpreadElement getSpreadElement(String spreadName);

    /**
     * Returns all spreads.
     *
     * @return Map
     */
    Map<String, SpreadElement> getAllSpreads();

    /**
     * Adds the specified spread elements.
     *
     * @param spreadElements List
     */
    void addSpreadElements(List<SpreadElement> spreadElements);

    /**
     * Adds the specified spread element.
     *
     * @param spreadElement SpreadElement
     */
    void addSpread(SpreadElement spreadElement);

    /**
     * Returns the spreads as a string.
     *
     * @return String
     */
    String getSpreads();

    /**
     * Returns the FXRate without spreads included in calculation.
     *
     * @return FXRate
     */
    FXRate getMarketFxRate();

    /**
     * Sets the FXRate without spreads included in calculation.
     *
     * @param mRate FXRate
     */
    void setMarketFxRate(FXRate mRate);

    /**
     * Copies the rate.
     *
     * @param fromRate FxCoverRate
     */
    void copy(FXCoverRate fromRate);

    /**
     * Sets the cover trade fx cover rate.
     *
     * @param cRate FXCoverRate
     */
    void setCoverTradeFXCoverRate(FXCoverRate cRate);

    /**
     * Returns the cover rate to be used in cover trade calculations.
     *
     * @return FXCoverRate
     */
    FXCoverRate getCoverTradeFXCoverRate();
}
