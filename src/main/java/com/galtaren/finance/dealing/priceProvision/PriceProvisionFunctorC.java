package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.session.RemoteTransactionNotification;
import com.galtaren.user.Organization;

import java.util.HashMap;

/**
 * PriceProvisionFunctorC is a RemoteTransactionNotification that removes entries
 * from the price provision parameters cache when the underlying data changes.
 */

public class PriceProvisionFunctorC implements RemoteTransactionNotification {
	/**
	 * Invalidates the cache entry named by a committed remote transaction. It only removes; the
	 * entry is rebuilt on the next lookup.
	 */
	private Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Removes the cache entry in PriceProvisionCacheC for the liquidity provider,
	 * fi and currency pair given in props.
	 * 
	 * @param props -
	 *            entries are the liquidity provider guid, the fi guid, the base currency
	 *            and the variable currency. The currency pair is only built when both
	 *            currencies are given.
	 */
	@Override
    @SuppressWarnings("unchecked")
    public void onCommit(HashMap props) {
		// Each value is read as a String GUID or currency code. A missing entry leaves the
		// matching argument null.
		String providerOrgGuid = (String)props.get("PROVIDER_ORGANIZATION");
		String fiOrgGuid = (String)props.get("FI_ORGANIZATION");
		String baseCcy = (String)props.get("BASE_CURRENCY");
		String varCcy = (String)props.get("VARIABLE_CURRENCY");
		
		log.info(new StringBuilder(100).append("Remove the cache entry for the lp: ").append(providerOrgGuid)
                .append(" ,fi: ").append(fiOrgGuid).append(" .ccyPair:").append(baseCcy).append(varCcy).toString());
		
		Organization lpOrg = null;
		Organization fiOrg = null;
		CurrencyPair ccyPair = null;
		EntityReference ef = null;
		
		// The organization is resolved from its GUID through an entity reference. Only the short
		// name is used, to build the cache key.
		if (providerOrgGuid != null){	
			ef = MessageFactory.newEntityReference();
			ef.setClassName(Organization.class.getName());			
			ef.setGuid(providerOrgGuid);
			lpOrg = (Organization) ef.getEntity(); 
		}
		
		if (fiOrgGuid != null){
			ef = MessageFactory.newEntityReference();
			ef.setClassName(Organization.class.getName());			
			ef.setGuid(fiOrgGuid);
			fiOrg = (Organization) ef.getEntity(); 
		}
			
		// A pair is built only when both currencies are present.
		if ((baseCcy != null) && (varCcy != null))
			ccyPair = CurrencyFactory.newCurrencyPair(baseCcy, varCcy);
		
		// This evicts only from PriceProvisionCacheC. PriceProvisionRuleCacheC is not touched
		// here.
		PriceProvisionCacheC.getInstance().removePriceProvParamEntry(lpOrg,fiOrg,ccyPair);
	}


}
