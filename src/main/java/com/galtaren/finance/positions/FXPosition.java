package com.galtaren.finance.positions;

import com.galtaren.finance.fx.FXRate;

/**
 * Position that carries an FX rate alongside the common position fields.
 */
public interface FXPosition extends Position {
    /**
     * Return the fxRate property.
     *
     * @return the fxRate
     */
    FXRate getFXRate();

    /**
     * Set the fxRate property of the FXPosition.
     *
     * @param fxRate the fxRate to set
     */
    void setFXRate(FXRate fxRate);

}
