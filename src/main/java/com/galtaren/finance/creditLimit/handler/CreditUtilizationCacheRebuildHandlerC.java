/*
 * End-of-day message handler that schedules a delayed rebuild of every cached credit utilization.
 * It acts only when the end-of-day stale option is on, the same option under which the reset
 * handler marks all cached utilizations stale; otherwise it only logs. The message is returned
 * unchanged, and failures are logged.
 */
package com.galtaren.finance.creditLimit.handler;

import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;

/**
 * Event handler for rebuilding the cached credit utilizations
 * at the end of the business day.
 *
 */
public class CreditUtilizationCacheRebuildHandlerC implements MessageHandler {

	protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
	
	public Message handle(Message message) {
		try {
			log.warn("CreditUtilizationCacheRebuildHandlerC.handle.INFO : Rebuilding all credit utilizations " +
					"in cache at the end of business day.");
	        // With the option off nothing is rebuilt here; the delay value is read from the same
	        // configuration.
	        if (CreditConfigurationFactory.getCreditConfigurationMBean().isCreditEndOfDayCacheEntryStaleEnabled()) {
	            CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().
	                rebuildAllCreditUtilizationsWithDelay(CreditConfigurationFactory.getCreditConfigurationMBean().getCreditEndOfDayCacheEntryRebuildDelay());
	        }			
		} catch (Exception e) {
            // Any failure, including in reading configuration, is logged and the message is still
            // returned.
            log.error("CreditUtilizationCacheRebuildHandlerC.handle.ERROR : Error sending notifications.", e);
        }
		return message;
	}
}
