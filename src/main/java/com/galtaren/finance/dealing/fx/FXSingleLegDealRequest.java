package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.DealRequest;

/**
 * Interface for a deal requests received from a client with a single FX quote
 * leg.
 */
public interface FXSingleLegDealRequest extends DealRequest {

	/**
	 * Get the single FX quote leg requested by the client.
	 */
	FXQuoteLeg getFXQuoteLeg();

	/**
	 * Set the single FX quote leg requested by the client.
	 */
	void setFXQuoteLeg(FXQuoteLeg quoteLeg);
}
