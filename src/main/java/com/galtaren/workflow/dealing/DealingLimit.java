package com.galtaren.workflow.dealing;

import com.galtaren.finance.counterparty.LegalEntity;

import java.io.Serializable;

/**
 * Represents dealing limits.
 * <p>
 * The bid and offer limits could either be defined as single values or
 * multi-tiered values. The setters/getters for these attributes are
 * overloaded to support both.
 */
public interface DealingLimit extends Serializable {

  /**
   * Marks a tier or value as unset. Any negative value is likewise treated as "no limit" by the
   * setters and the non-tiered getters.
   */
  double DEFAULT_LIMIT = -1.0;

  /**
   * Returns the bid limit as single value.
   * For multi-tiered bid limits last upper limit is returned.
   *
   * @return  bidLimit the bid limit amount
   */
  double getBidLimit();

  /**
   * Sets the first tier of the bid limit, keeping the lower of the existing
   * and given values. Negative values are ignored.
   *
   * @param bidLimit the bid limit amount
   */
  void setBidLimit(double bidLimit);

  /**
   * Returns the OFFER limit as single value.
   * For multi-tiered OFFER limits last upper limit is returned.
   *
   * @return the OFFER limit amount
   */
  double getOfferLimit();

  /**
   * Sets the first tier of the OFFER limit, keeping the lower of the existing
   * and given values. Negative values are ignored.
   * @param offerLimit the offer limit amount
   */
  void setOfferLimit(double offerLimit);

  /**
   * Sets the BID limit of the given tier if that tier exists, keeping the
   * lower of the existing and given values. Negative values are ignored.
   * @param bidLimit the bid limit amount
   * @param tier index of the tier
   */
  void setBidLimit(double bidLimit, int tier);

  /**
   * Sets the OFFER limit of the given tier if that tier exists, keeping the
   * lower of the existing and given values. Negative values are ignored.
   * @param offerLimit the offer limit amount
   * @param tier index of the tier
   */
  void setOfferLimit(double offerLimit, int tier);

  /**
     * Returns multi-tiered bid limits in double array format
     */
  double[] getBidLimits();

  /**
   * Sets the multi-tiered bid limits in double array format
   */
  void setBidLimits(double[] bidLimits);

  /**
   * Returns multi-tiered offer limits in double array format
   */
  double[] getOfferLimits();

  /**
   * Sets the multi-tiered offer limits in double array format
   */
  void setOfferLimits(double[] offerLimits);

  /**
   * Returns the minimum limit
   * @return minimumLimit
   */
  double getMinimumLimit();

  /**
   * Sets the minimum limit
   * @param minimumLimit
   */
  void setMinimumLimit(double minimumLimit);

  /**
   * Classification of the DealingLimit.
   */
  DealingLimitClassification getClassification();

  /**
   * Classification of the DealingLimit.
   *
   * @param clsf The classification to set.
   */
  void setClassification(DealingLimitClassification clsf);

  /**
   * Whether this dealingLimit encapsulates multi-tier limits
   *
   * @return       boolean
   */
  boolean isMultiTier();

  /**
   * Indicates that the dealingLimit encapsulates multi-tier limits.
   *
   * @param  multiTierLimits
   */
  void setMultiTier(boolean multiTierLimits);

  /**
   * Applies the given limits to this dealing limit, keeping the lower value
   * of each tier where set, and takes over the given error code if none is set.
   *
   * @param  dealingLimit
   */
  void apply(DealingLimit dealingLimit);

  /**
   * Resets all current limit values to DEFAULT_LIMIT.
   *
   */
  void reset();

 /**
   * Error code for scenarios where operations on dealing limits
   * could not succeed.
   *
   * @return String
   */
  String getErrorCode();

  /**
   * Sets the error code for this dealing limit.
   *
   * @param code
   */
  void setErrorCode(String code);

  /**
   * Returns the original limit before setting bid and offer.
   * @return original limit
   */
  double getOriginalLimit();

  /**
   * Stores the original limit.
   * @param amt original limit.
   */
  void setOriginalLimit(double amt);

  /**
   * @return takerPBLegalEntity
   */
  LegalEntity getTakerPBLegalEntity();

  /**
   * Sets the taker Responsible PB LegalEntity
   * @param le taker responsible pb legal entity
   */
  void setTakerPBLegalEntity(LegalEntity le);

  /**
   * @return makerPBLegalEntity
   */
  LegalEntity getMakerPBLegalEntity();

  /**
   * @param le maker responsible pb legal entity
   */
  void setMakerPBLegalEntity(LegalEntity le);

}
