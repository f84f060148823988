package com.galtaren.finance.fx;

/**
 * The custom FX rate basis has some properties set by the client and others set by the parent rate
 * convention. The custom FX rate basis essentially turns into a wrapper for the parent rate
 * convention.
 */
public interface CustomFXRateBasis extends FXRateBasis {

    /**
     * Returns the parent FX Rate Basis.
     */
    public FXRateBasis getParent();

    /**
     * Must be set before the delegating getters are used, as they dereference the parent.
     */
    public void setParent(FXRateBasis anFXRateBasis);

}
