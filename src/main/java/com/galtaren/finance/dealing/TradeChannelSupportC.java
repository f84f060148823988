/*
 * Holds which trading modes are supported as bits of a single int, using the
 * TradeChannelSupportFlags constants. Each setter turns one bit on or off and leaves the others
 * alone, and each query tests one bit. The two aggregate queries OR several bit tests together.
 * There is no state beyond that int, so toString shows it as a plain decimal number.
 */
package com.galtaren.finance.dealing;

import com.galtaren.persistence.DependentC;

/**
 *An internal implementation of {@link TradeChannelSupport}.
 */
 public class TradeChannelSupportC extends DependentC implements TradeChannelSupport, TradeChannelSupportFlags{

    /**
     * Starts as ESP_SPOT (0x01), so a new instance reports ESP spot as supported and every other
     * mode, including all RFS variants, as unsupported.
     */
    private int tradeChannelSupportFlags= ESP_SPOT;

    public TradeChannelSupportC() {
    }

    /**
     * @see TradeChannelSupport#isESPSpotSupported()
     */
    public boolean isESPSpotSupported() {
        // Masking keeps only the ESP_SPOT bit, and the result is nonzero exactly when that bit is
        // set. All flag values are positive and below the sign bit, so the > 0 test behaves like
        // != 0 for every flag here.
        return (tradeChannelSupportFlags & ESP_SPOT) > 0;
    }

    /**
     * @see TradeChannelSupport#setESPSpotSupported(boolean)
     */
    public void setESPSpotSupported(boolean spotESP) {
        // Setting ORs the bit in, and clearing ANDs with its complement. Example: from the default
        // 0x01, setESPSpotSupported(false) gives 0x01 & ~0x01 = 0, and true gives 0x01 again.
        // Repeating either call changes nothing.
        tradeChannelSupportFlags = spotESP ? tradeChannelSupportFlags | ESP_SPOT : tradeChannelSupportFlags & ~ESP_SPOT;
    }

    /**
     * @see TradeChannelSupport#isESPOutrightSupported()
     */
    public boolean isESPOutrightSupported() {
        return (tradeChannelSupportFlags & ESP_OUTRIGHT) > 0;
    }

    /**
     * @see TradeChannelSupport#setESPOutrightSupported(boolean)
     */
    public void setESPOutrightSupported(boolean outrightESP) {
        tradeChannelSupportFlags = outrightESP ? tradeChannelSupportFlags | ESP_OUTRIGHT : tradeChannelSupportFlags & ~ESP_OUTRIGHT;
    }

    /**
     * @see TradeChannelSupport#isESPSwapSupported()
     */
    public boolean isESPSwapSupported() {
        return (tradeChannelSupportFlags & ESP_SWAP) > 0;
    }

    /**
     * @see TradeChannelSupport#setESPSwapSupported(boolean)
     */
    public void setESPSwapSupported(boolean swapESP) {
        tradeChannelSupportFlags = swapESP ? tradeChannelSupportFlags | ESP_SWAP : tradeChannelSupportFlags & ~ESP_SWAP;
    }

    /**
     * @see TradeChannelSupport#isRFSSpotSupported()
     */
    public boolean isRFSSpotSupported() {
        return (tradeChannelSupportFlags & RFS_SPOT) > 0;
    }

    /**
     * @see TradeChannelSupport#setRFSSpotSupported(boolean)
     */
    public void setRFSSpotSupported(boolean spotRFS) {
        tradeChannelSupportFlags = spotRFS ? tradeChannelSupportFlags | RFS_SPOT : tradeChannelSupportFlags & ~RFS_SPOT;
    }

    /**
     * @see TradeChannelSupport#isRFSOutrightSupported()
     */
    public boolean isRFSOutrightSupported() {
        return (tradeChannelSupportFlags & RFS_OUTRIGHT) > 0;
    }

    /**
     * @see TradeChannelSupport#setRFSOutrightSupported(boolean)
     */
    public void setRFSOutrightSupported(boolean outrightRFS) {
        tradeChannelSupportFlags = outrightRFS ? tradeChannelSupportFlags | RFS_OUTRIGHT : tradeChannelSupportFlags & ~RFS_OUTRIGHT;
    }

    /**
     * @see TradeChannelSupport#isRFSSwapSupported()
     */
    public boolean isRFSSwapSupported() {
        return (tradeChannelSupportFlags & RFS_SWAP) > 0;
    }

    /**
     * @see TradeChannelSupport#setRFSSwapSupported(boolean)
     */
    public void setRFSSwapSupported(boolean swapRFS) {
        tradeChannelSupportFlags = swapRFS ? tradeChannelSupportFlags | RFS_SWAP : tradeChannelSupportFlags & ~RFS_SWAP;
    }

    /**
     * @see TradeChannelSupport#isNDFSupported()
     */
    public boolean isNDFSupported() {
        return (tradeChannelSupportFlags & NDF) > 0;
    }

    /**
     * @see TradeChannelSupport#setNDFSupported(boolean)
     */
    public void setNDFSupported(boolean isNDF) {
        tradeChannelSupportFlags = isNDF ? tradeChannelSupportFlags | NDF : tradeChannelSupportFlags & ~NDF;
    }

    /**
     * @see TradeChannelSupport#isFSRSupported()
     */
    public boolean isFSRSupported() {
        return (tradeChannelSupportFlags & FSR) > 0;
    }

    /**
     * @see TradeChannelSupport#setFSRSupported(boolean)
     */
    public void setFSRSupported(boolean fsr) {
        tradeChannelSupportFlags = fsr ? tradeChannelSupportFlags | FSR : tradeChannelSupportFlags & ~FSR;
    }

    /**
     * @see TradeChannelSupport#isSSPSupported()
     */
    public boolean isSSPSupported() {
        return (tradeChannelSupportFlags & SSP) > 0;
    }

    /**
     * @see TradeChannelSupport#setSSPSupported(boolean)
     */
    public void setSSPSupported(boolean ssp) {
        tradeChannelSupportFlags = ssp ? tradeChannelSupportFlags | SSP : tradeChannelSupportFlags & ~SSP;
    }

    /**
     * @see TradeChannelSupport#isESPSupported()
     */
    public boolean isESPSupported(){
      // True when at least one of the three ESP bits (0x01, 0x02, 0x04) is set, that is when the
      // mask ANDed with 0x07 is nonzero.
      return  isESPSpotSupported() || isESPOutrightSupported() || isESPSwapSupported();
    }

    /**
     * @see TradeChannelSupport#isRFSSupported()
     */
   public boolean isRFSSupported(){
      // Counts NDF, FSR and SSP as RFS modes alongside the three RFS product bits, so this is true
      // when any bit from 0x08 to 0x100 is set. Example: flags 0x41 (ESP spot plus NDF) make both
      // isESPSupported and isRFSSupported true.
      return  isRFSSpotSupported() || isRFSOutrightSupported()
               || isRFSSwapSupported() || isNDFSupported() || isFSRSupported() || isSSPSupported();
    }

    /**
     * Prints the raw bit mask in decimal. The default gives TradeChannelSupportC{1}, and ESP spot
     * plus RFS swap (0x21) gives TradeChannelSupportC{33}.
     */
    public String toString() {
        return new StringBuilder(100)
        .append("TradeChannelSupportC{")
        .append(tradeChannelSupportFlags)
        .append('}').toString();
    }
}
