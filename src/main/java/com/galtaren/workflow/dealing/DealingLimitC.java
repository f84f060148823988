package com.galtaren.workflow.dealing;

import com.galtaren.finance.counterparty.LegalEntity;

/**
 * Represents dealing limits.
 *
 */
public class DealingLimitC
    implements DealingLimit {

  private double[] bidLimits, offerLimits;
  private double minimumLimit;
  private boolean multiTier = false;
  private DealingLimitClassification classification;
  private String errorCode;
  private double originalLimit = DEFAULT_LIMIT;
  private LegalEntity takerPBLegalEntity, makerPBLegalEntity;
  /**
   * Returns the bid limit as single value.
   * For multi-tiered bid limits last upper limit is returned.
   *
   * @return  bidLimit the bid limit amount
   */
  public double getBidLimit() {

    double bidLimit = DEFAULT_LIMIT;
    if (bidLimits != null) {
      if (isMultiTier()) {
        // For multi-tier limits this returns the last tier as stored, even when that tier is
        // DEFAULT_LIMIT.
        bidLimit = bidLimits[bidLimits.length - 1];
      } else {
        // For single-value limits, all non-negative tiers are summed. For example, {100, -1, 50}
        // gives 150, and an array with no non-negative tier gives DEFAULT_LIMIT.
        for (double bidLimit1 : bidLimits) {
          if (bidLimit1 >= 0) {
            bidLimit = bidLimit == DEFAULT_LIMIT ? 0 : bidLimit;
            bidLimit += bidLimit1;
          }
        }
      }
    }
    return bidLimit;
  }

  /**
   * Sets the first tier of the bid limit, keeping the lower of the existing
   * and given values. Negative values are ignored.
   *
   * @param bidLimit the bid limit amount
   */
  public void setBidLimit(double bidLimit) {
    if (bidLimits == null) {
      // Creates a single unset tier so the first non-negative value is taken as is rather than
      // compared.
      bidLimits = new double[] {DEFAULT_LIMIT};
    }
    setBidLimit(bidLimit, 0);
  }


  /**
   * Returns the OFFER limit as single value.
   * For multi-tiered OFFER limits last upper limit is returned.
   *
   * @return the OFFER limit amount
   */
  public double getOfferLimit() {

    double offerLimit = DEFAULT_LIMIT;
    if (offerLimits != null) {
      if (isMultiTier()) {
        offerLimit = offerLimits[offerLimits.length - 1];
      } else {
        for (double offerLimit1 : offerLimits) {
          if (offerLimit1 >= 0) {
            offerLimit = offerLimit == DEFAULT_LIMIT ? 0 : offerLimit;
            offerLimit += offerLimit1;
          }
        }
      }
    }
    return offerLimit;
  }

  /**
   * Sets the first tier of the OFFER limit, keeping the lower of the existing
   * and given values. Negative values are ignored.
   * @param offerLimit the offer limit amount
   */
  public void setOfferLimit(double offerLimit) {
    if (offerLimits == null) {
      // Creates a single unset tier so the first non-negative value is taken as is rather than
      // compared.
      offerLimits = new double[] {DEFAULT_LIMIT};
    }
    setOfferLimit(offerLimit, 0);
  }

  /**
   * Sets the BID limit of the given tier if that tier exists, keeping the
   * lower of the existing and given values. Negative values are ignored.
   * @param bidLimit the bid limit amount
   * @param tier index of the tier
   */
  public void setBidLimit(double bidLimit, int tier) {
    // A negative value, a null array or a tier index at or past the array length leaves the limits
    // unchanged.
    if ((bidLimit >= 0) && (bidLimits != null) && (bidLimits.length > tier)) {
      double existingLimit = bidLimits[tier];
      // An unset tier takes the new value. Otherwise the lower of the two values is kept.
      bidLimits[tier] = existingLimit != DEFAULT_LIMIT
                                         ? existingLimit > bidLimit ? bidLimit :
                                         existingLimit : bidLimit;
    }
  }

  /**
   * Sets the OFFER limit of the given tier if that tier exists, keeping the
   * lower of the existing and given values. Negative values are ignored.
   * @param offerLimit the offer limit amount
   * @param tier index of the tier
   */
  public void setOfferLimit(double offerLimit, int tier) {
    if ((offerLimit >= 0) && (offerLimits != null) && (offerLimits.length > tier)) {
      double existingLimit = offerLimits[tier];
      // An unset tier takes the new value. Otherwise the lower of the two values is kept.
      offerLimits[tier] = existingLimit !=
          DEFAULT_LIMIT ? existingLimit > offerLimit ? offerLimit :
          existingLimit : offerLimit;
    }
  }

  public String toString() {

    StringBuilder buf = new StringBuilder(200);
    // Single-tier arrays are not listed here; their value appears through bL and oL.
    if ((bidLimits != null) && (bidLimits.length > 1)) {
      buf.append("bLimits=");
      for (double bidLimit : bidLimits) {
        buf.append(bidLimit).append(',');
      }
    }
    if ((offerLimits != null) && (offerLimits.length > 1)) {
      buf.append(",oLimits=");
      for (double offerLimit : offerLimits) {
        buf.append(offerLimit).append(',');
      }
    }
    buf.append("bL=").append(getBidLimit()).append(",oL=").append(
        getOfferLimit()).append(",minLimit=").append(getMinimumLimit()).
        append(",multiTier=").append(multiTier).append(",origLimit=").append(
        originalLimit);
    return buf.toString();
  }

  /**
   * Returns multi-tiered bid limits in double array format
   */
  public double[] getBidLimits() {
    return bidLimits;
  }

  /**
   * Sets the multi-tiered bid limits in double array format
   */
  public void setBidLimits(double[] bidLimits) {
    // The array is stored by reference, so a caller that changes it afterwards changes these
    // limits.
    this.bidLimits = bidLimits;
  }

  /**
   * Returns multi-tiered offer limits in double array format
   */
  public double[] getOfferLimits() {
    return offerLimits;
  }

  /**
   * Sets the multi-tiered offer limits in double array format
   */
  public void setOfferLimits(double[] offerLimits) {
    this.offerLimits = offerLimits;
  }

  /**
   * Returns the minimum limit
   * @return minimumLimit
   */
  public double getMinimumLimit() {
    return minimumLimit;
  }

  /**
   * Sets the minimum limit
   * @param minimumLimit
   */
  public void setMinimumLimit(double minimumLimit) {
    this.minimumLimit = minimumLimit;
  }

  public DealingLimitClassification getClassification() {
    return classification;
  }

  /**
   * Classification of the DealingLimit.
   *
   * @param clsf The classification to set.
   */
  public void setClassification(DealingLimitClassification clsf) {
    this.classification = clsf;
  }

  /**
   * Whether this dealingLimit encapsulates multi-tier limits
   *
   * @return       boolean
   */
  public boolean isMultiTier() {
    return multiTier;
  }

  /**
   * Indicates that the dealingLimit encapsulates multi-tier limits.
   *
   * @param  multiTierLimits
   */
  public void setMultiTier(boolean multiTierLimits) {
    this.multiTier = multiTierLimits;
  }

  /**
   * Applies the given limits to this dealing limit, keeping the lower value
   * of each tier where set, and takes over the given error code if none is set.
   *
   * @param  dealingLimit
   */
  public void apply(DealingLimit dealingLimit) {
    // For each side, the tiers of the given limit are merged into this object's tiers.
    setBidLimits(applyLimits(dealingLimit.getBidLimits(), getBidLimits()));
    setOfferLimits(applyLimits(dealingLimit.getOfferLimits(), getOfferLimits()));
    // An error code that is already set wins over the given limit's error code.
    if (getErrorCode() == null && dealingLimit.getErrorCode() != null) {
      setErrorCode(dealingLimit.getErrorCode());
    }
  }

  /**
   * Resets all current limit values to DEFAULT_LIMIT.
   *
   */
  public void reset() {
    // Reset keeps the array lengths, so the tier count survives and each tier simply becomes
    // unset.
    if (bidLimits != null) {
      for (int i = 0; i < bidLimits.length; i++) {
        bidLimits[i] = DealingLimit.DEFAULT_LIMIT;
      }
    }
    if (offerLimits != null) {
      for (int i = 0; i < offerLimits.length; i++) {
        offerLimits[i] = DealingLimit.DEFAULT_LIMIT;
      }
    }
  }

  /**
  * Error code for scenarios where operations on dealing limits
    * could not succeed.
  *
  * @return String
  */
  public String getErrorCode() {
    return errorCode;
  }

  /**
  * Sets the error code for this dealing limit.
  *
  * @param code
  */
  public void setErrorCode(String code) {
    this.errorCode = code;
  }

  /**
   * Returns the original limit before setting bid and offer.
   * @return original limit
   */
  public double getOriginalLimit() {
    return originalLimit;
  }

  /**
   * Stores the original limit.
   * @param amt original limit.
   */
  public void setOriginalLimit(double amt) {
    originalLimit = amt;
  }

  /**
   * @return takerPBLegalEntity
   */
  public LegalEntity getTakerPBLegalEntity() {
    return takerPBLegalEntity;
  }

  /**
   * Sets the taker Responsible PB LegalEntity
   * @param le taker responsible pb legal entity
   */
  public void setTakerPBLegalEntity(LegalEntity le) {
    takerPBLegalEntity = le;
  }

  /**
   * @return makerPBLegalEntity
   */
  public LegalEntity getMakerPBLegalEntity() {
    return makerPBLegalEntity;
  }

  /**
   * @param le maker responsible pb legal entity
   */
  public void setMakerPBLegalEntity(LegalEntity le) {
    makerPBLegalEntity = le;
  }

  /**
   * If either array is null, toLimits is returned unchanged. For equal lengths it is updated in
   * place and returned. For unequal lengths a new array is returned, cut to the shorter length, so
   * {100,200,300} merged with {150,50} gives {100,50}.
   */
  private double[]  applyLimits(double[] fromLimits, double[] toLimits) {

    if (toLimits != null && fromLimits != null) {
     int length = toLimits.length > fromLimits.length ? fromLimits.length
     : toLimits.length;

     if (toLimits.length != fromLimits.length) {
       double[] newTiers = new double[length];
       for (int i = 0; i < length; i++) {
         newTiers[i] = getMinimumLimit(toLimits[i], fromLimits[i]);
       }
       return newTiers;
     }

      for (int i = 0; i < length; i++) {
        toLimits[i] = getMinimumLimit(toLimits[i], fromLimits[i]);
      }
    }

    return toLimits;
  }

  /**
   * DEFAULT_LIMIT on one side yields the other side, or DEFAULT_LIMIT if that side is negative.
   * Otherwise the smaller value wins, so 300 and 200 give 200.
   */
  private double getMinimumLimit(double limit1, double limit2) {

    if (limit2 == DEFAULT_LIMIT) {
      return limit1 >= 0 ? limit1 : DEFAULT_LIMIT;
    } else if (limit1 == DEFAULT_LIMIT) {
      return limit2 >= 0 ? limit2 : DEFAULT_LIMIT;
    }
    return limit2 > limit1 ? limit1 : limit2;
  }
}
