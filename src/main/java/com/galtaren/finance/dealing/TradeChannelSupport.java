package com.galtaren.finance.dealing;

import com.galtaren.persistence.Dependent;

/**
 * This interface describes whether particular trade channels or products are supported.
 * 
 * 
 */
public interface TradeChannelSupport extends Dependent
{

    /**
     * Returns whether Spot Esp is supported.
     * 
     * @return true if spot esp is supported.
     */
    public abstract boolean isESPSpotSupported();

    /**
     * Sets whether Spot Esp is supported.
     * 
     * @param supported
     *            true, if spot esp is supported.
     */
    public abstract void setESPSpotSupported(boolean supported);

    /**
     * Returns whether Outright Esp is supported.
     * 
     * @return true if outright esp is supported.
     */
    public abstract boolean isESPOutrightSupported();

    /**
     * Sets whether Outright Esp is supported.
     * 
     * @param supported
     *            true, if outright esp is supported.
     */
    public abstract void setESPOutrightSupported(boolean supported);

    /**
     * Returns whether Swap Esp is supported.
     * 
     * @return true if swap esp is supported.
     */
    public abstract boolean isESPSwapSupported();

    /**
     * Sets whether Swap Esp is supported.
     * 
     * @param supported
     *            true, if swap esp is supported.
     */
    public abstract void setESPSwapSupported(boolean supported);

    /**
     * Returns whether Spot RFS is supported.
     * 
     * @return true if spot RFS is supported.
     */
    public abstract boolean isRFSSpotSupported();

    /**
     * Sets whether Spot RFS is supported.
     * 
     * @param supported
     *            true, if spot RFS is supported.
     */
    public abstract void setRFSSpotSupported(boolean supported);

    /**
     * Returns whether Outright RFS is supported.
     * 
     * @return true if outright RFS is supported.
     */
    public abstract boolean isRFSOutrightSupported();

    /**
     * Sets whether Outright RFS is supported.
     * 
     * @param supported
     *            true, if outright RFS is supported.
     */
    public abstract void setRFSOutrightSupported(boolean supported);

    /**
     * Returns whether Swap RFS is supported.
     * 
     * @return true if swap RFS is supported.
     */
    public abstract boolean isRFSSwapSupported();

    /**
     * Sets whether Swap RFS is supported.
     * 
     * @param supported
     *            true, if swap RFS is supported.
     */
    public abstract void setRFSSwapSupported(boolean supported);

    /**
     * Sets whether NDF is supported.
     * 
     * @param supported
     *            true, if NDF is supported.
     */
    public abstract void setNDFSupported(boolean supported);

    /**
     * Returns whether NDF is supported.
     * 
     * @return true if NDF is supported.
     */
    public abstract boolean isNDFSupported();

    /**
     * Returns whether Forward Starting Rate is supported.
     * 
     * @return true if Forward Starting Rate is supported.
     */
    public abstract boolean isFSRSupported();

    /**
     * Sets whether Forward Starting Rate is supported.
     * 
     * @param supported
     *            true, if Forward Starting Rate is supported.
     */
    public abstract void setFSRSupported(boolean supported);

    /**
     * Returns whether SSP is supported.
     * 
     * @return true if SSP is supported.
     */
    public abstract boolean isSSPSupported();

    /**
     * Sets whether SSP is supported.
     * 
     * @param supported
     *            true, if SSP is supported.
     */
    public abstract void setSSPSupported(boolean supported);

    /**
     * Returns whether ESP is supported.
     * 
     * @return true if ESP is supported.
     */
    public abstract boolean isESPSupported();

    /**
     * Returns whether RFS is supported.
     * 
     * @return true if RFS is supported.
     */
    public abstract boolean isRFSSupported();
}
