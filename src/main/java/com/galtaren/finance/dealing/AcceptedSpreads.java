package com.galtaren.finance.dealing;

/**
 * Container for accepted skew spreads.
 */
public class AcceptedSpreads {

    /**
     * The skewed price.
     */
    private boolean isSkewedPrice;

    /**
     * The bid skew spread.
     */
    private double bidSkewSpread;

    /**
     * The offer skew spread.
     */
    private double offerSkewSpread;

    /**
     * The bid gb skew spread.
     */
    private double bidSkewGBSpread;

    /**
     * The offer gb skew spread.
     */
    private double offerSkewGBSpread;

    /**
     * Method to get whether it is a skewed price or not
     * @return boolean.
     */
    public boolean isSkewedPrice() {
        // The bid and offer spreads are plain values. This class does not enforce any link between
        // them and this flag.
        return isSkewedPrice;
    }

    /**
     * Set skewed price flag.
     */
    public void setSkewedPrice(boolean isSkewedPrice) {
        this.isSkewedPrice = isSkewedPrice;
    }

    /**
     * Method to get the bid skew spread.
     */
    public double getBidSkewSpread() {
        return bidSkewSpread;
    }

    /**
     * Set the bid skew spread.
     */
    public void setBidSkewSpread(double bidSkewSpread) {
        this.bidSkewSpread = bidSkewSpread;
    }

    /**
     * Method to get the offer skew spread.
     */
    public double getOfferSkewSpread() {
        return offerSkewSpread;
    }

    /**
     * Set the offer skew spread.
     */
    public void setOfferSkewSpread(double offerSkewSpread) {
        this.offerSkewSpread = offerSkewSpread;
    }

    /**
     * Method to get the bid gb skew spread.
     */
    public double getBidSkewGBSpread() {
        return bidSkewGBSpread;
    }

    /**
     * This setter and the getters below only store and return the values. No validation or
     * defaulting is applied.
     */
    public void setBidSkewGBSpread(double bidSkewGBSpread) {
        this.bidSkewGBSpread = bidSkewGBSpread;
    }

    /**
     * Returns 0.0 until the value is set.
     */
    public double getOfferSkewGBSpread() {
        return offerSkewGBSpread;
    }

    public void setOfferSkewGBSpread(double offerSkewGBSpread) {
        this.offerSkewGBSpread = offerSkewGBSpread;
    }

}
