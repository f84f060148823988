package com.galtaren.model.dealing;

import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

/**
 * Holds a reference to a {@link FXRateBasis}, identified by FXRateConventionName
 * and currency pair.
 *
 */
@ClassSerializer(name="fxrbr")
public class FXRateBasisRef {

    /**
     * The rate convention name of the {@link FXRateBasis}.
     */
    @FieldSerializer(shortName="fxrcn", serializeUsing=StringSerializer.class)
    private String fxRateConventionName;

    /**
     * The currency pair name of the {@link FXRateBasis}. Ex: GBPUSD.
     */
    @FieldSerializer(shortName="ccyp", serializeUsing=StringSerializer.class)
    private String ccyPair;

    /**
     * Transient, so only the convention name and currency pair are serialized, and this field is
     * null after loading until it is set again.
     */
    private transient FXRateBasis fxRateBasis;

    /**
     * @return the fxRateConventionName
     */
    public String getFxRateConventionName() {
        return fxRateConventionName;
    }

    /**
     * @param fxRateConventionName the fxRateConventionName to set
     */
    public void setFxRateConventionName(String fxRateConventionName) {
        this.fxRateConventionName = fxRateConventionName;
    }

    /**
     * @return the currency pair name
     */
    public String getCcyPair() {
        return ccyPair;
    }

    /**
     * @param ccyPair the currency pair name to set
     */
    public void setCcyPair(String ccyPair) {
        this.ccyPair = ccyPair;
    }

    /**
     * @return the fxRateBasis
     */
    public Object getFxRateBasis() {
        // The field is typed as the rate basis, but callers get only Object and must cast it.
        return fxRateBasis;
    }

    /**
     * @param fxRateBasis the fxRateBasis to set
     */
    public void setFxRateBasis(FXRateBasis fxRateBasis) {
        this.fxRateBasis = fxRateBasis;
    }

    /**
     * Reset the attributes.
     */
    public void reset() {
        // Clears all three fields so the reference can be reused for another rate basis.
        this.fxRateConventionName = null;
        this.ccyPair = null;
        this.fxRateBasis = null;
    }

    @Override
    public String toString() {
        return "FXRateBasisRef{" +
                "fxRateConventionName=" + fxRateConventionName +
                ", ccyPair=" + ccyPair +
                ", fxRateBasis=" + fxRateBasis +
                '}';
    }

}
