/*
 * Holds a counterparty credit limit rule, its credit utilizations and a trade entity, all set by
 * the public constructor. When a message is handled, it queues the utilizations on two tasks from
 * the credit utilization manager: the persistence task, keyed by the rule, and the notification
 * task, with the session context user. Nothing is queued unless periodic persistence is enabled,
 * the trade is not a warm-up object and the server is not warming up.
 */
package com.galtaren.finance.creditLimit.handler;

import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.Entity;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.util.IdcUtilC;

import java.util.Collection;

/**
 * Message handler that queues up the credit utilizations for periodic persistence and for notification.
 *
 *
 */
public class CreditUtilizationNotificationCommitHandlerC implements MessageHandler {

	/**
	 * Logs under the CreditAdminServiceLoggerC category, not this class's own.
	 */
	protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
	private Collection<CreditUtilization> creditUtils;
	private CounterpartyCreditLimitRule counterpartyCreditLimitRule;
	private Entity creditEntity;

	public CreditUtilizationNotificationCommitHandlerC(
		CounterpartyCreditLimitRule cclr, Collection<CreditUtilization> utils, Entity trade) {
		this();

		this.creditUtils = utils;
		this.counterpartyCreditLimitRule = cclr;
		this.creditEntity = trade;
	}

	/**
	 * Default constructor.
	 */
	private CreditUtilizationNotificationCommitHandlerC() {
	}

	/** {@inheritDoc} */
	@Override
	public Message handle(Message message) {
		try {
			// All three checks must pass; for example, while the server warms up nothing is
			// queued.
			if(CreditLimitConstants.configMBean.isCreditUtilizationPeriodicPersistenceEnabled() &&
				/*TRADE object hasn't been warmed up, and server isn't warming up.*/
				!IdcUtilC.isWarmUpObject(creditEntity) && !RuntimeFactory.getServerRuntimeMBean().isServerWarmingUp()) {
				CreditUtilizationManagerC.getInstance().getCreditUtilizationPersistenceTask()
					.addCreditUtilizations(counterpartyCreditLimitRule, creditUtils);
				CreditUtilizationManagerC.getInstance().getCreditUtilizationNotificationTask()
					.addCreditUtilizations(creditUtils, CreditUtilC.getSessionContextUser());
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so a failure never reaches the caller.
			log.error(new StringBuilder(200)
				.append("CreditUtilizationNotificationCommitHandlerC.handle.ERROR : Error sending notifications for ")
				.append("credit utils=").append(creditUtils)
				.toString(), e);
		}
		// The incoming message is returned unchanged, whether or not queuing ran or succeeded.
		return message;
	}
}
