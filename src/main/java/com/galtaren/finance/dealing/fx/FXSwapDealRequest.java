package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.DealRequest;

/**
 * Interface for a deal requests received from a client with two FX quote legs
 */
public interface FXSwapDealRequest extends DealRequest {
	
	/**
	 * Getter for the near quote leg. The implementation creates it on first access.
	 */
	FXQuoteLeg getNearQuoteLeg();
	/**
	 * Set near leg of an extended FX quote request.
	 */
	void setNearQuoteLeg(FXQuoteLeg quoteLeg);
	
	/**
	 * Getter for the far quote leg. The implementation creates it on first access.
	 */
	FXQuoteLeg getFarQuoteLeg();
	/**
	 * Set far leg of an extended FX quote request
	 */
	void setFarQuoteLeg(FXQuoteLeg quoteLeg);
}
