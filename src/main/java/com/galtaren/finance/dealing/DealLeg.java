package com.galtaren.finance.dealing;

import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.persistence.Dependent;

/**
 * Deal Leg interface 
 */
public interface DealLeg extends Dependent {

	/**
	 * @return logical leg name
	 */
	public String getLegName();
	
	/**
	 * @param aName logical leg name
	 */
	public void setLegName(String aName);
	
	/**
	 * @return the legClassification
	 */
	public TradeLegClassification getLegClassification();

	/**
	 * @param legClassification the legClassification to set
	 */
	public void setLegClassification(
		TradeLegClassification legClassification);
}
