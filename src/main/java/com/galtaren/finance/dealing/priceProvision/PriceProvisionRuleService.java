package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.user.Organization;

/**
 * The implementor of this interface applies price provisioning logic as per the rules defined in
 * financial institution (FI) service
 */
public interface PriceProvisionRuleService {

	/**
	 * Accepts a quote and the currency on which the quote is to be provisioned. Gets the provisioning and provisioning limits for the combination of currency and FI organization. Calculates the
	 * customised spread for the customer based on the existing spot rate on the quote.
	 * 
	 * @param quote
	 *            : The quote on which the provisioning logic will be applied
	 * @param fiOrg
	 *            : The FI organization for whom the provisioning is to be applied
	 * @param ccyPair
	 *            : The currency on which the provisioning logic is to be applied
	 * @param tradeLegClass : Used to get rule based on Trade type
	 * @param isMultiTier  : Indicates if the server is multi-tiered. True else false
	 */
	public void applyPriceProvisionRules(Quote quote, Organization fiOrg, CurrencyPair ccyPair, TradeLegClassification tradeLegClass, boolean isMultiTier);

	/**
	 * Accepts a quote and the currency on which the quote is to be provisioned. Gets the provisioning and provisioning limits for the combination of currency and FI organization. Calculates the
	 * customized spread for the customer based on the existing spot rate on the quote.
	 * 
	 * @param org
	 *            : The LP organization
	 * @param fiOrg
	 *            : The FI organization for whom the provisioning is to be applied
	 * @param ccyPair
	 *            : The currency on which the provisioning logic is to be applied
     * @param bidLimits : bid tiers as amount/rate pairs
	 * @param offerLimits : offer tiers as amount/rate pairs
	 * @param conv : rate convention to be used
	 * @param tradeLegClass : Used to get rule based on Trade type
     * @param isMultiTier : true if it's for multi tier
	 */
	public void applyPriceProvisionRules(Organization org, Organization fiOrg, CurrencyPair ccyPair, double[][] bidLimits, double[][] offerLimits, FXRateConvention conv, TradeLegClassification tradeLegClass, boolean isMultiTier);

}
