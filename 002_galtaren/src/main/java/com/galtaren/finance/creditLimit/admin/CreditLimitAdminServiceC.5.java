package com.galtaren.finance.creditLimit.admin;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitException;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunctionC;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowManagerC;
import com.galtaren.finance.creditLimit.DailyCreditLimitRule;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class CreditLimitAdminServiceC implements CreditLimitAdminService {

	/**
	 * log
	 */
	private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

	/**
	 * Read-only classes used within idc transactions
	 */
	private static Vector<Class> readOnlyClasses = new Vector<>(16);

	/**
	 * Read-only classes used within idc transactions pertaining to the org function
	 */
	private static Vector<Class> orgFunctionTransactionReadOnlyClasses = new Vector<>(15);

	/**
	 * Manager that exposes credit workflow methods.
	 */
	protected CreditWorkflowManagerC creditWorkflowManager = new CreditWorkflowManagerC();

	/**
	 * This API returns the credit limit currency for the passed in organization
	 * and counterparty for the credit limit classification.
	 *
	 * @param creditProviderOrg the credit provider organization.
	 * @param creditCpty        Represents the party that is in debt to the provider
	 *                          organization.
	 * @param clsf              the credit limit classification.
	 */
	@Override
	public Currency getCreditLimitCurrency(Organization creditProviderOrg, TradingParty creditCpty,
	                                       CreditLimitClassification clsf) {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).append("CLAS.getCreditLimitCurrency : Begin. creditProviderOrg=")
					.append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf)
					.toString());
		}

		// Only clsf is checked here; creditProviderOrg and creditCpty are checked by
		// validateCreditCounterparty, which returns false instead of throwing.
		if (clsf == null) {
			log.warn("CLAS.getCreditLimitCurrency : Parameters not specified.");
			throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
		}

		if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "getCreditLimitCurrency")) {
			return null;
		}

		try {

			CounterpartyCreditLimitRule cclr =
					CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
			// With no active counterparty rule the org function's default currency is returned,
			// not null.
			if (cclr == null) {
				log.warn("CLAS.getCreditLimitCurrency : No cpty rule found for org=" + creditProviderOrg.getShortName()
						+ ",creditCpty=" + creditCpty.getShortName());

				return CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg).getCreditLimitCurrency();
			}

			Collection<CreditLimitRule> rules = CreditUtilC.getCreditLimitRules(cclr);
			CreditLimitRule clr;
			for (CreditLimitRule rule : rules) {

				clr = rule;

				// The first rule whose classification matches wins; if none match, null is
				// returned after an info log.
				if (clsf.isSameAs(clr.getClassification())) {
					return clr.getCurrency();
				}
			}

			log.info(new StringBuilder(200).append("CLAS.getCreditLimitCurrency : No credit limit rule with clsf=")
					.append(clsf.getShortName()).append(",creditProviderOrg=")
					.append(creditProviderOrg.getShortName()).append(",creditCpty=")
					.append(creditCpty.getShortName()).toString());

		} catch (Exception e) {
			// Lookup failures are logged and turned into a null return, the same result as "no
			// matching rule".
			log.warn("CLAS.getCreditLimitCurrency : org=" + creditProviderOrg.getShortName() + ",creditCpty="
					+ creditCpty.getShortName(), e);
		}

		return null;
	}

	/**
	 * This API sets an amount and currency limit for the credit limit
	 * classification for a credit relationship between this organization and
	 * the specified party. If the amount matches the existing credit limit,
	 * then nothing will happen.
	 *
	 * @param creditProviderOrg the credit provider organization. The credit
	 *                          provider provides limit to the other organization for credit
	 *                          exposure.
	 * @param creditCpty        Represents the party that is in debt to the provider
	 *                          organization.
	 * @param clsf              the credit limit classification.
	 * @param limit             the limit amount.
	 * @param ccy               the limit currency.
	 */
	@Override
	public void setCreditLimit(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf,
	                           double limit, Currency ccy) {
		long t0 = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).append("CLAS.setCreditLimit : Begin. creditProviderOrg=")
					.append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf)
					.append(",ccy=").append(ccy).toString());
		}

		// clsf and ccy are checked before the counterparty so that missing arguments throw, while
		// an invalid counterparty only returns.
		if ((clsf == null) || (ccy == null)) {
			log.warn("CLAS.setCreditLimit : Parameters not specified.");
			throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
		}

		if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "setCreditLimit")) {
			return;
		}

		if (!CreditUtilC.validateCreditLimit(limit)) {
			throw new CreditLimitException("Credit.Admin.Limit.Amount.Validation.Error", Double.valueOf(limit));
		}

		// The counterparty is resolved to the provider's own trading party before the rule lookup,
		// so the rule comes from the provider's side of the relationship.
		TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
		IdcTransaction tx = null;

		try {

			// /////////////////////////////////////////////////////////////
			// drill down to get the credit limit rule to be updated. If these
			// drill downs do not result in a credit limit rule, then bail out.
			// We do not know which credit limit rule that the client is
			// referring too otherwise.
			// /////////////////////////////////////////////////////////////

			CounterpartyCreditLimitRule cclr =
					CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
			// Without a counterparty rule or a matching classification rule the target is unknown,
			// so the call returns quietly without changing anything.
			if (cclr == null) {
				log.warn("CLAS.setCreditLimit : No counterparty rule found for org=" + creditProviderOrg.getShortName()
						+ ",creditCpty=" + creditCpty.getShortName());
				return;
			}

			CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cclr, clsf);
			if (clr == null) {
				log.warn(new StringBuilder(200)
						.append("CLAS.setCreditLimit : No credit limit rule for creditProviderOrg=")
						.append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",cclr=")
						.append(cclr).append(",creditRules=").append(cclr.getChildrenRules()).toString());
				return;
			}

			double existingLimit = clr.getLimitAmount();
			// An exact double comparison: only a bit-identical limit is skipped, so a value
			// differing in the last digit still opens a transaction, audits and notifies.
			if (existingLimit == limit) {
				log.info(new StringBuilder(200).append("CLAS.setCreditLimit : Same as existing value. org=")
						.append(creditProviderOrg.getShortName()).append(",tp=").append(creditCpty.getShortName())
						.append(",newAmt=").append(limit).append(",existing=").append(existingLimit).append(",ccy=")
						.append(ccy).append(",existing=").append(clr.getCurrency()).append(",clsf=")
						.append(clsf.getShortName()).append(",new tx=").append((tx != null)).toString());
				return;
			}

			// /////////////////////////////////////////////////////////////
			// open an idc transaction.
			// /////////////////////////////////////////////////////////////

			tx = CreditUtilC.startTransaction(readOnlyClasses);
			// The org function is marked read-only, so this transaction never writes it even if it
			// is touched while the limit is changed.
			addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);

			// /////////////////////////////////////////////////////////////
			// register with the transaction.
			// /////////////////////////////////////////////////////////////

			CreditLimitRule registeredClr = (CreditLimitRule) clr.getRegisteredObject();

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).append("CLAS.setCreditLimit : org=")
						.append(creditProviderOrg.getShortName()).append(",tp=").append(creditCpty.getShortName())
						.append(",newAmt=").append(limit).append(",existing=").append(existingLimit).append(",ccy=")
						.append(ccy).append(",existing=").append(registeredClr.getCurrency()).append(",clsf=")
						.append(clsf.getShortName()).append(",new tx=").append((tx != null)).toString());
			}

			// /////////////////////////////////////////////////////////////
			// update the credit limit rule with the new limit amount.
			// /////////////////////////////////////////////////////////////

			if ((registeredClr.getCurrency() != null) && !registeredClr.getCurrency().isSameAs(ccy)) {
				// The transaction is released here because the IdcRuntimeException thrown next is
				// caught by the catch block below, which logs it and returns; callers never see
				// it.
				CreditUtilC.releaseTransaction(tx);
				throw new IdcRuntimeException(
						new UnsupportedOperationException("Credit currency modification is not supported."));
			}

			/*
			 * This call modifies the credit limit rule, so it has to be
			 * done on the registered object
			 */
			registeredClr.setLimitAmount(limit);

			// Add to the audit stack.
			boolean isCptyOrgLevel = (cclr.getTradingParty() == null);
			CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelCreditLimit(creditProviderOrg,
					isCptyOrgLevel, creditCpty, creditCpty.getLegalEntityOrganization(), existingLimit, limit,
					registeredClr.getCreditUtilizationCalculator());

			// Reset the notification date time only if the new limit is greater than the existing limit
			// Do it for the entire ruleset
			if (limit > existingLimit) {

				if (log.isDebugEnabled()) {
					log.debug(
							"CLAS.setCreditLimit.DEBUG : reset the notification date time since new limit is greater than existing limit."
									+ " creditProviderOrg=" + creditProviderOrg.getShortName());
				}

				// The dates live on the counterparty rule rather than the limit rule, so that rule
				// must also be registered with the open transaction before it is changed.
				CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cclr.getRegisteredObject();

				registeredCclr.setNotificationDate(null);
				registeredCclr.setWarningDate(null);
				registeredCclr.setSuspensionDate(null);
			}

			/**
			 * Sending a credit utilization update
			 */
			creditWorkflowManager.sendCreditUtilizationUpdate(creditCpty, creditProviderOrg, null, null,
					CreditMessageEvent.UPDATELIMIT);

			/**
			 * Remote notification on credit limit update.
			 */
			HashMap<String, String> propertiesMap = new HashMap<>(1);
			propertiesMap.put("CreditProviderOrganization",
					creditProviderOrg.getGUID());

			propertiesMap.put("event", CreditMessageEvent.UPDATELIMIT.getName());
			Class<?> remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance()
					.getCreditRemoteTransactionFunctor(CreditMessageEvent.UPDATELIMIT.getName());

			if (remoteFunctor != null) {
				propertiesMap.put("CreditCounterparty", creditCpty.getGUID());

				// The remote functor is added to the transaction returned by
				// CreditUtilC.getTransaction(), so it goes out with the commit in endTransaction;
				// the counterparty GUID is added to the map only in this branch.
				CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
			} else {
				log.info("CLAS.setCreditLimit : No remote notification functor registered. event=" + CreditMessageEvent.UPDATELIMIT.getName());
			}

			// /////////////////////////////////////////////////////////////
			// close the transaction.
			// /////////////////////////////////////////////////////////////

			CreditUtilC.endTransaction(tx);

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).append("CLAS.setCreditLimit : End. creditProviderOrg=")
						.append(creditProviderOrg.getShortName()).append(",creditCpty=")
						.append(creditCpty.getShortName()).append(",clsf=").append(clsf.getShortName()).append(",ccy=")
						.append(ccy).append(" took ms=").append((System.currentTimeMillis() - t0)).toString());
			}
		} catch (Exception e) {
			// Every failure after validation ends here: it is logged and the transaction, if
			// opened, is released, so no exception reaches the caller.
			log.warn("CLAS.setCreditLimit : org=" + creditProviderOrg.getShortName(), e);
			CreditUtilC.releaseTransaction(tx);
		}

	}

	@Override
	public void setCreditLimit(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf,
	                           Double limit, Currency ccy, IdcDate date) {
		long t0 = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).append("CLAS.setCreditLimit : Begin. creditProviderOrg=")
					.append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf)
					.append(",ccy=").append(ccy).append(",date=").append(date).append(",limit=").append(limit).toString());
		}

		// A null limit is allowed here, unlike the primitive overload, and is stored as the day's
		// limit; only a negative non-null limit is rejected up front.
		if ((clsf == null) || (ccy == null) || (date == null) || (limit != null && limit < 0)) {
			log.warn("CLAS.setCreditLimit : Parameters not specified.");
			throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
		}

		if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "setCreditLimit")) {
			return;
		}

		if (limit != null && !CreditUtilC.validateCreditLimit(limit)) {
			throw new CreditLimitException("Credit.Admin.Limit.Amount.Validation.Error", limit);
		}

		TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
		IdcTransaction tx = null;

		try {
			// /////////////////////////////////////////////////////////////
			// drill down to get the credit limit rule to be updated. If these
			// drill downs do not result in a credit limit rule, then bail out.
			// We do not know which credit limit rule that the client is
			// referring too otherwise.
			// /////////////////////////////////////////////////////////////


			CounterpartyCreditLimitRule cclr =
					CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
			if (cclr == null) {
				log.warn("CLAS.setCreditLimit : No credit limit ruleset found for org="
						+ creditProviderOrg.getShortName());
				return;
			}

			CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cclr, clsf);
			if (clr == null) {
				log.warn("CLAS.setCreditLimit : No credit limit rule found for org=" + creditProviderOrg.getShortName()
						+ ",clsf=" + clsf);
				return;
			}

			// Only daily rules carry a per-date limit; for any other rule type this overload
			// changes nothing and only logs.
			if (clr instanceof DailyCreditLimitRule) {
				DailyCreditLimitRule dclr = (DailyCreditLimitRule) clr;
				CreditUtilization cu =
						CreditUtilizationManagerC.getInstance().getCreditUtilizationForDate(dclr, date);
				// With no utilization for the date nothing is created; the call only logs a
				// warning and returns without a transaction.
				if (cu != null) {
					Double existingLimit = cu.getLimitAmount();
					// Two null limits count as unchanged; a null and a non-null limit count as a
					// change, so clearing or first setting a daily limit goes ahead.
					if ((existingLimit == null && limit == null) || (existingLimit != null && limit != null && existingLimit.doubleValue() == limit.doubleValue())) {
						log.info(new StringBuilder(200)
								.append("CLAS.setCreditLimit : Same as existing value. Daily credit limit rule. org=")
								.append(creditProviderOrg.getShortName()).append(",tp=")
								.append(creditCpty.getShortName()).append(",newAmt=").append(limit).append(",existing=")
								.append(existingLimit).append(",date=").append(date).append(",ccy=").append(ccy)
								.append(",existing=").append(cu.getCurrency()).append(",clsf=")
								.append(clsf.getShortName()).append(",new tx=").append((tx != null)).toString());
						return;
					}

					// /////////////////////////////////////////////////////////////
					// open an idc transaction.
					// /////////////////////////////////////////////////////////////

					tx = CreditUtilC.startTransaction(readOnlyClasses);
					addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
					CreditUtilization registeredCu = (CreditUtilization) cu.getRegisteredObject();

					if (log.isDebugEnabled()) {
						log.debug(new StringBuilder(200)
								.append("CLAS.setCreditLimit : Daily credit limit rule. org=")
								.append(creditProviderOrg.getShortName()).append(",tp=")
								.append(creditCpty.getShortName()).append(",newAmt=").append(limit).append(",existing=")
								.append(existingLimit).append(",date=").append(date).append(",ccy=").append(ccy)
								.append(",existing=").append(registeredCu.getCurrency()).append(",clsf=")
								.append(clsf.getShortName()).append(",new tx=").append((tx != null)).toString());
					}

					// /////////////////////////////////////////////////////////////
					// update the credit utilization with the new limit amount.
					// /////////////////////////////////////////////////////////////

					if ((registeredCu.getCurrency() != null) && !registeredCu.getCurrency().isSameAs(ccy)) {
						// This mirrors the currency check in the other overload: release first,
						// because the exception is swallowed by the catch below.
						CreditUtilC.releaseTransaction(tx);
						throw new IdcRuntimeException(
								new UnsupportedOperationException("Credit currency modification is not supported."));
					}
					registeredCu.setLimitAmount(limit);

					// Add to the audit stack.
					boolean isCptyOrgLevel = (cclr.getTradingParty() == null);

					CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelCreditLimitOnDate(
							creditProviderOrg, isCptyOrgLevel, creditCpty, creditCpty.getLegalEntityOrganization(),
							existingLimit, limit, date);

					/**
					 * Sending a credit utilization update
					 */
					creditWorkflowManager.sendCreditUtilizationUpdate(creditCpty, creditProviderOrg, null, null,
							CreditMessageEvent.UPDATELIMIT);

					/**
					 * Remote notification on credit limit update.
					 */
					HashMap<String, String> propertiesMap = new HashMap<>(1);
					propertiesMap.put("CreditProviderOrganization",
							creditProviderOrg.getGUID());

					propertiesMap.put("event", CreditMessageEvent.UPDATELIMIT.getName());
					Class<?> remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance()
							.getCreditRemoteTransactionFunctor(CreditMessageEvent.UPDATELIMIT.getName());

					if (remoteFunctor != null) {
						propertiesMap.put("CreditCounterparty", creditCpty.getGUID());

						CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
					} else {
						log.info("CLAS.setCreditLimit : No remote notification functor registered. event=" + CreditMessageEvent.UPDATELIMIT.getName());
					}

					// /////////////////////////////////////////////////////////////
					// close the transaction.
					// /////////////////////////////////////////////////////////////

					CreditUtilC.endTransaction(tx);
				} else {
					log.warn(new StringBuilder(200)
							.append("CLAS.setCreditLimit : No credit utilization for date. org=")
							.append(creditProviderOrg.getShortName()).append(",tp=")
							.append(creditCpty.getShortName()).append(",newAmt=").append(limit).append(",existing=")
							.append(clr.getLimitAmount()).append(",ccy=").append(ccy).append(",existing=")
							.append(clr.getCurrency()).append(",date=").append(date).append(",clsf=")
							.append(clsf.getShortName()).append(",new tx=").append((tx != null)).toString());
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder(200)
							.append("CLAS.setCreditLimit : Not a Daily credit limit rule. org=")
							.append(creditProviderOrg.getShortName()).append(",tp=")
							.append(creditCpty.getShortName()).append(",newAmt=").append(limit).append(",existing=")
							.append(clr.getLimitAmount()).append(",ccy=").append(ccy).append(",existing=")
							.append(clr.getCurrency()).append(",clsf=").append(clsf.getShortName()).append(",new tx=")
							.append((tx != null)).toString());
				}
			}

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).append("CLAS.setCreditLimit : End. creditProviderOrg=")
						.append(creditProviderOrg.getShortName()).append(",creditCpty=")
						.append(creditCpty.getShortName()).append(",clsf=").append(clsf.getShortName()).append(",ccy=")
						.append(ccy).append(",date=").append(date).append(" took ms=")
						.append((System.currentTimeMillis() - t0)).toString());
			}
		} catch (Exception e) {
			log.warn("CLAS.setCreditLimit : org=" + creditProviderOrg.getShortName(), e);
			CreditUtilC.releaseTransaction(tx);
		}
	}

	/**
	 * This api sets whether the org level credit exposure should be used by default for
	 * credit limit checking within a credit provider organization.
	 *
	 * @param creditProviderOrg the credit provider organization.
	 * @param isOrgLevel        true to use the org level credit exposure by default.
	 */
	@Override
	public void setDefaultExposureLevel(Organization creditProviderOrg, boolean isOrgLevel) {
		long t0 = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).append("CLAS.setDefaultExposureLevel : Begin. creditProviderOrg=")
					.append(creditProviderOrg).append(",isOrgLevel=").append(isOrgLevel).toString());
		}

		if (!validateCreditProvider(creditProviderOrg, "setDefaultExposureLevel")) {
			return;
		}

		IdcTransaction tx = null;

		try {

			// /////////////////////////////////////////////////////////////
			// skip if the exposure level is unchanged.
			// /////////////////////////////////////////////////////////////

			CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg);

			// No transaction is opened when the flag already matches, so repeated calls neither
			// write nor audit.
			if (orgFunc.isOrgLevelCreditExposure() == isOrgLevel) {
				log.info(new StringBuilder(200)
						.append("CLAS.setDefaultExposureLevel : Specified value is same as existing. org=")
						.append(creditProviderOrg.getShortName()).append(",isOrgLevel=").append(isOrgLevel)
						.append(",existing=").append(orgFunc.isOrgLevelCreditExposure()).toString());
				return;
			}

			// /////////////////////////////////////////////////////////////
			// open an idc transaction.
			// /////////////////////////////////////////////////////////////

			tx = CreditUtilC.startTransaction(orgFunctionTransactionReadOnlyClasses);

			// /////////////////////////////////////////////////////////////
			// register with the transaction.
			// /////////////////////////////////////////////////////////////

			CreditLimitOrgFunction registeredOrgFunc = (CreditLimitOrgFunction) orgFunc.getRegisteredObject();

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).append("CLAS.setDefaultExposureLevel : org=")
						.append(creditProviderOrg.getShortName()).append(",isOrgLevel=").append(isOrgLevel)
						.append(",existing=").append(registeredOrgFunc.isOrgLevelCreditExposure()).append(",newTx=")
						.append((tx != null)).toString());
			}

			// /////////////////////////////////////////////////////////////
			// update the org function with new exposure level.
			// /////////////////////////////////////////////////////////////

			registeredOrgFunc.setOrgLevelCreditExposure(isOrgLevel);

			// add to the audit stack.
			CreditLimitAdminAuditManagerC.getInstance()
					.auditOrgLevelDefaultCreditExposure(creditProviderOrg, isOrgLevel);

			// /////////////////////////////////////////////////////////////
			// close the transaction.
			// /////////////////////////////////////////////////////////////

			CreditUtilC.endTransaction(tx);

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).append("CLAS.setDefaultExposureLevel : End. creditProviderOrg=")
						.append(creditProviderOrg.getShortName()).append(" took ms=")
						.append((System.currentTimeMillis() - t0)).toString());
			}
		} catch (Exception e) {
			// As in setCreditLimit, the failure is logged and swallowed after the transaction is
			// released.
			log.warn("CLAS.setDefaultExposureLevel : org=" + creditProviderOrg.getShortName(), e);
			CreditUtilC.releaseTransaction(tx);
		}
	}

}
