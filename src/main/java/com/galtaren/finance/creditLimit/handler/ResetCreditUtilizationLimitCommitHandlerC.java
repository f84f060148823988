package com.galtaren.finance.creditLimit.handler;

import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.DailyCreditUtilization;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;

import java.util.Collection;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This handler updates all <code>DailyCreditUtilization</code>s whose maximum
 * limit has been overriden, and unset the overridden amount.
 */
public class ResetCreditUtilizationLimitCommitHandlerC implements MessageHandler {

	protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

	/**
	 * Limit for maximum number of credit utilization commit.
	 */
	protected int commitBatchSize = 5;

	/**
	 * Counter to know the number of retries for a commit on optimistic lock
	 * exception.
	 */
	protected int retry = 0;

	/**
	 * Maximum number of retries of a task for a commit on optimistic lock
	 * exception.
	 */
	protected int MAX_RETRY_LIMIT = 3;

	private CreditLimitRule creditLimitRule;

	public ResetCreditUtilizationLimitCommitHandlerC(CreditLimitRule clr) {
		this();
		this.creditLimitRule = clr;
	}

	private ResetCreditUtilizationLimitCommitHandlerC() {
	}

	public Message handle(Message message) {

		try {

			// A null result from a failed query passes through as null, and resetCreditLimit then
			// does nothing.
			Collection<CreditUtilization> creditUtils = getCreditUtilizationsWithOverriddenLimit(creditLimitRule);

			if (log.isInfoEnabled())
				log
						.info("ResetCreditUtilizationLimitCommitHandlerC.handle.INFO : Resetting daily credit limits for rule="
								+ creditLimitRule
								+ " overridden utils="
								+ creditUtils);

			// The first pass batches commits; a false result means at least one batch hit an
			// optimistic lock while other batches may already be committed.
			boolean result = resetCreditLimit(creditUtils, false);

			if (!result) {
				// Optimistic lock exception occured,
				++retry;
				// Only one retry pass is ever made from handle; retry exceeding the limit needs
				// several calls on the same handler instance.
				if (retry > MAX_RETRY_LIMIT) {
					log
							.warn("ResetCreditUtilizationLimitCommitHandlerC.handle.WARN : Maximum retries reached on optimistic lock exception. CreditLimitRule="
									+ creditLimitRule);
				} else {
					// Now commit all credit utilizations by updating each one
					// individually.
					commitBatchSize = 1;
					// The retry reloads the list and refreshes each object so stale versions from
					// the failed pass are not reused.
					resetCreditLimit(
							getCreditUtilizationsWithOverriddenLimit(creditLimitRule),
							true);
				}
			}
		} catch (Exception e) {
			log
					.error(
							"ResetCreditUtilizationLimitCommitHandlerC.handle.ERROR ; credit limit rule="
									+ creditLimitRule, e);
		}

		return message;
	}

	/**
	 * It returns credit utilizations whose limit has been overridden.
	 * 
	 * @return Collection of credit utilizations whose limit has been overriden.
	 */
	private Collection<CreditUtilization> getCreditUtilizationsWithOverriddenLimit(
			CreditLimitRule clr) {

		try {
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression expr = eb.get("limitAmount").notNull().and(
					eb.get("creditLimitRule").equal(clr));
			return PersistenceFactory.newSession().readAllObjects(
					DailyCreditUtilization.class, expr);

		} catch (Exception e) {
			log
					.error(
							"ResetCreditUtilizationLimitCommitHandlerC.getCreditUtilizationsWithOverriddenLimit.ERROR. dclr="
									+ clr, e);
		}

		return null;
	}

	/**
	 * This method batch commits daily credit utilizations.
	 * 
	 * @param creditUtils
	 *            Collection of daily credit utilizations.
	 * @return true, if credit limit is reset without any error, else false.
	 */
	private boolean resetCreditLimit(Collection<CreditUtilization> creditUtils,
			boolean refresh) {

		boolean result = true;

		try {
			if (creditUtils != null && !creditUtils.isEmpty()) {
				int num = 0;
				// Each batch gets its own unit of work so a lock failure only loses the objects in
				// that batch.
				UnitOfWork uow = PersistenceFactory.newSession()
						.acquireUnitOfWork();

				for (CreditUtilization cu : creditUtils) {

					if (refresh) {
						cu = (CreditUtilization) uow.refreshObject(cu);
					}

					CreditUtilization registeredCu = (CreditUtilization) uow
							.registerObject(cu);

					registeredCu.setLimitAmount(null); // Set overridden max
														// limit to null

					// Check if limit has been reached to commit the
					// transaction to the database.
					if (++num > commitBatchSize) {
						if (!commitTransaction(uow)) {
							result = false;
						}
						// num is not reset, so after the first commit every later object triggers
						// its own commit.
						uow = PersistenceFactory.newSession()
								.acquireUnitOfWork();
					}
				}

				// Commit remaining credit utilizations for the
				// CptyCreditUtillization.
				if (num > 0)
					if (!commitTransaction(uow)) {
						result = false;
					}
			}
		} catch (Exception e) {
			log
					.error(
							"ResetCreditUtilizationLimitCommitHandlerC.resetCreditLimit.ERROR",
							e);
		}
		return result;
	}

	private boolean commitTransaction(UnitOfWork uow) {
		try {
			// Only an optimistic lock is turned into false; any other failure escapes to
			// resetCreditLimit.
			uow.commit();
			return true;
		} catch (IdcOptimisticLockException iole) {
			log
					.warn("ResetCreditUtilizationLimitCommitHandlerC.commitTransaction.WARN : Optimistic lock exception occured for credit limit rule="
							+ creditLimitRule);
			return false;
		}
	}

}
