/*
 * End-of-day message handler that resets the credit utilization cache and then clears the
 * subscription manager's dealing limits and lock map. When the end-of-day stale option is on,
 * cached utilizations are only marked stale; when it is off, they are rebuilt at once. Failures
 * are logged as warnings and the message is returned unchanged.
 */
package com.galtaren.finance.creditLimit.handler;

import com.galtaren.finance.creditLimit.CreditLimitSubscriptionManagerC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;

/**
 * Event handler for resetting the cached credit utilizations
 * at the end of the business day.
 *
 */
public class CreditUtilizationCacheResetHandlerC implements MessageHandler {

	protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
	
	public Message handle(Message message) {
		try {
			log.info("CURH.handle : Resetting all credit utilizations in cache at the end of business day.");
			
			// Choose between marking every cached utilization stale and rebuilding them all now.
			if (CreditConfigurationFactory.getCreditConfigurationMBean().isCreditEndOfDayCacheEntryStaleEnabled()) {
				CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().setAllCreditUtilizationsStale();
			} else {
				CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().rebuildAllCreditUtilizations();
			}
			
			// Runs only after the cache step; if that step throws, the catch skips both
			// subscription calls.
			CreditLimitSubscriptionManagerC.getInstance().removeCreditDealingLimitsAtEOD();
			CreditLimitSubscriptionManagerC.getInstance().resetLockMap();
		} catch (Exception e){
			log.warn("CURH.handle : Error resetting credit cache.", e);
		}
		return message;
	}
}
