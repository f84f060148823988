package com.galtaren.finance.positions;

import com.galtaren.finance.fx.FXRate;

/**
 * An FX Position.
 */
public class FXPositionC extends PositionC implements FXPosition {
    /**
     * The FX rate of this position.
     *
     * @see com.galtaren.finance.fx.FXRate
     */
    protected FXRate fxRate = null;

    /**
     * Default constructor.
     */
    FXPositionC() {
    }

    @Override
    public FXRate getFXRate() {
        return fxRate;
    }


	@Override
	public void resetTransients() {
		// Base class transients are reset first, then the rate's own.
		super.resetTransients();
		// The rate is optional, so it is only reset when one has been set.
		if (fxRate != null)
			fxRate.resetTransients();
	}

	@Override
	public void setFXRate(FXRate fxRate) {
		this.fxRate = fxRate;
    }
}
