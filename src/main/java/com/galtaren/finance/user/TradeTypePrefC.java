/*
 * Links a trade classification to a display preference, with flags for anonymous trading and
 * inclusion plus a non-negative expiry time. The classification and preference sit in EclipseLink
 * value holders. Persistence can swap in its own holders through the holder setters, and the plain
 * getters and setters work on whichever holder is current.
 */
package com.galtaren.finance.user;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.EntityC;
import com.galtaren.user.DisplayPreference;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class TradeTypePrefC
extends EntityC
implements TradeTypePref {

  private ValueHolderInterface tradeTypeHolder = new ValueHolder();
  private ValueHolderInterface userPrefHolder = new ValueHolder();
  private boolean anonymousTrader = false;
  private boolean includedTradeType = true;
  /**
   * The defaults are not anonymous, included, and expiry 3600, which matches what
   * FinanceUserFactory sets.
   */
  private int expiryTime = 3600;

  public TradeTypePrefC() {}

  public int getExpiryTime(){
  	return expiryTime;
  }
  
  public TradeClassification getTradeType () {
    return (TradeClassification) tradeTypeHolder.getValue();
  }

  public ValueHolderInterface getTradeTypeHolder() {
    return tradeTypeHolder;
  }

  public DisplayPreference getUserPref () {
    return(DisplayPreference) userPrefHolder.getValue();
  }

  public ValueHolderInterface getUserPrefHolder() {
    return userPrefHolder;
  }

  public boolean isAnonymousTrader () {
    return anonymousTrader;
  }

  public boolean isIncludedTradeType() {
    return includedTradeType;
  }

  public void setAnonymousTrader (boolean state) {
    anonymousTrader = state;
  }

  public void setExpiryTime (int newTime) throws IdcIllegalArgumentException {
    // Zero is accepted; a negative value throws before assignment, so the previous expiry stays in
    // place.
    if (newTime < 0) {
      throw new IdcIllegalArgumentException(
          "Expiry time must not be negative");
    }
    expiryTime = newTime;
  }

  public void setIncludedTradeType (boolean state) {
    includedTradeType = state;
  }

  public void setTradeType (TradeClassification newTradeType) {
    tradeTypeHolder.setValue(newTradeType);
  }

  /**
   * Replacing the holder drops any value set earlier through setTradeType; later reads and writes
   * go to the new holder.
   */
  public void setTradeTypeHolder(ValueHolderInterface newTradeTypeHolder) {
    tradeTypeHolder = newTradeTypeHolder;
  }

  public void setUserPref (DisplayPreference newUserPref) {
    userPrefHolder.setValue(newUserPref);
  }

  public void setUserPrefHolder(ValueHolderInterface newUserPrefHolder) {
    userPrefHolder = newUserPrefHolder;
  }
}
