package com.galtaren.finance.user;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.Entity;
import com.galtaren.user.DisplayPreference;

/**
 * Per-trade-type display preference for a user, tied to a trade classification and a display
 * preference.
 */
public interface TradeTypePref extends Entity{
  public void setTradeType (TradeClassification tradeType);
  public TradeClassification getTradeType();

  public void setUserPref (DisplayPreference userPref);
  public DisplayPreference getUserPref();

  /**
   *
   * @return boolean True if the state is anonymous
   */
  public boolean isAnonymousTrader ();

  /**
   *
   * @param state boolean True if anonymous
   */
  public void setAnonymousTrader (boolean state);

  /**
   *
   * @param state boolean True if the trade type is included
   */
  public void setIncludedTradeType(boolean state);

  /**
   *
   * @return boolean True if the trade type is included
   */
  public boolean isIncludedTradeType();

	/**
	 * 
	 * @return int The expiry time
	 */
  public int getExpiryTime();
  
	/**
	 * 
	 * @param newTime int The new expiry time
	 * @throws IdcIllegalArgumentException If the given time is negative
	 */
  public void setExpiryTime(int newTime) throws IdcIllegalArgumentException;
}
