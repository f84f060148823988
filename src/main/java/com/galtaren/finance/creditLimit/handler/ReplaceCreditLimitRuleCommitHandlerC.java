/*
 * Replaces a credit limit rule when a change is committed. In one unit of work it detaches the old
 * rule from the counterparty rule that is the new rule's parent, then deletes the old rule. After
 * that it creates credit utilizations for the new rule over the provider org's utilization period,
 * recalculates them and evicts the cached utilizations for that counterparty. handle delegates to
 * removeExistingCreditLimitRule, which calls itself again on optimistic lock conflicts, so the
 * retries and refreshRules fields carry state between attempts.
 */
package com.galtaren.finance.creditLimit.handler;

import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Update Handler to update the existing rule by removing it from it's parent
 * and delete it..
 */
public class ReplaceCreditLimitRuleCommitHandlerC implements MessageHandler {

	protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

	private CreditLimitRule existingCreditLimitRule;
	private CreditLimitRule newCreditLimitRule;
	private Organization creditProviderOrg;
	/**
	 * Counts optimistic lock retries; once it exceeds 3 the handler gives up, so at most four
	 * retries follow the first attempt.
	 */
	private int retries = 0;
	/**
	 * When true, the old rule is reloaded through the unit of work before registering, so an
	 * attempt works on current database state; it starts true.
	 */
	private boolean refreshRules = true;

	public ReplaceCreditLimitRuleCommitHandlerC(Organization org,
			CreditLimitRule oldClr, CreditLimitRule newClr) {
		this();
		this.creditProviderOrg = org;
		this.existingCreditLimitRule = oldClr;
		this.newCreditLimitRule = newClr;
	}

	private ReplaceCreditLimitRuleCommitHandlerC() {
	}

	public Message handle(Message message) {

		try {

			// Failures inside are caught and logged there, so the incoming message is returned
			// unchanged whether or not the replacement succeeded.
			removeExistingCreditLimitRule();

		} catch (Exception e) {
			log.error("ReplaceCreditLimitRuleCommitHandlerC.handle.ERROR : "
					+ this, e);
		}

		return message;
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder(100);
		strBuilder.append("creditProviderOrg").append("=").append(
				creditProviderOrg);
		strBuilder.append(",").append("existing").append("=").append(
				existingCreditLimitRule);
		strBuilder.append(",").append("new").append("=").append(
				newCreditLimitRule);
		return strBuilder.toString();
	}

	private void removeExistingCreditLimitRule() {

		try {

			UnitOfWork uow = PersistenceFactory.newSession()
					.acquireUnitOfWork();

			// The parent of the new rule is used as the counterparty rule, so the new rule must
			// already be attached to it; the cast fails for any other parent type.
			CounterpartyCreditLimitRule cptyRule = (CounterpartyCreditLimitRule) newCreditLimitRule
					.getParentRule();

			// With no existing rule nothing is deleted, but the unit of work is still committed
			// and utilizations for the new rule are still built.
			if (existingCreditLimitRule != null) {

				if (refreshRules) {
					existingCreditLimitRule = (CreditLimitRule) uow
							.refreshObject(existingCreditLimitRule);
					cptyRule = (CounterpartyCreditLimitRule) uow
							.registerObject(cptyRule);
				}

				CounterpartyCreditLimitRule registeredCptyRule = (CounterpartyCreditLimitRule) uow
						.registerObject(cptyRule);
				CreditLimitRule registeredExistingClr = (CreditLimitRule) uow
						.registerObject(existingCreditLimitRule);
				// The child is removed from the registered parent and its back reference is
				// cleared before deletion, so the parent's children no longer hold the deleted
				// rule at commit.
				registeredCptyRule.getChildrenRules().remove(
						registeredExistingClr);
				registeredExistingClr.setParentRule(null);
				uow.deleteObject(registeredExistingClr);

			}

			uow.commit();

			IdcDate startDate = DateTimeFactory.newDate();
			DatePeriod dp = CreditUtilC
					.getCreditLimitOrgFunction(creditProviderOrg)
					.getCreditUtilizationPeriod();
			// For example, a 30-day period gives utilizations from today to today plus 30 days.
			IdcDate endDate = startDate.addDays(dp.asDays());
			CreditUtilizationManagerC.getInstance().createCreditUtilizations(
					newCreditLimitRule, startDate, endDate, creditProviderOrg,
					false);
			new CreditUtilizationRecalculationHandlerC(newCreditLimitRule)
					.handle(MessageFactory.newWorkflowMessage());

			//
			// clear cache
			//
			if (CreditUtilC.isOrgLevelCreditExposure(cptyRule)) {
				// With org-level exposure the cache is cleared for the whole counterparty
				// organization; otherwise it is cleared only for the trading party.
				CreditUtilizationManagerC.getInstance()
						.getCreditUtilizationCache()
						.removeCounterpartyOrganizationCreditUtilizations(
								creditProviderOrg,
								cptyRule.getTradingPartyOrganization());
			} else {
				CreditUtilizationManagerC.getInstance()
						.getCreditUtilizationCache()
						.removeTradingPartyCreditUtilizations(
								creditProviderOrg, cptyRule.getTradingParty());
			}

		} catch (IdcOptimisticLockException iole) {

			log
					.warn(
							"ReplaceCreditLimitRuleCommitHandlerC.removeExistingCreditLimitRule.WARN : Optimistic lock happened. "
									+ this, iole);

			if (retries > 3) {
				log
						.error("ReplaceCreditLimitRuleCommitHandlerC.removeExistingCreditLimitRule.ERROR : Exceeded optimistic lock retries.");
			} else {
				++retries;
				refreshRules = true;
				// The recursive call repeats every step, including utilization creation, with a
				// fresh unit of work.
				removeExistingCreditLimitRule();
			}

		} catch (Exception e) {
			log
					.error(
							"ReplaceCreditLimitRuleCommitHandlerC.removeExistingCreditLimitRule.ERROR : "
									+ this, e);
		}
	}
}
