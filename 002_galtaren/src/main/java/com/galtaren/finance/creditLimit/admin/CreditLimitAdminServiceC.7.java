package com.galtaren.finance.creditLimit.admin;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitException;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditWorkflowManagerC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.functor.CreditEnableNotificationFunctorC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheResetNotificationFunctorC;
import com.galtaren.finance.creditLimit.handler.ReinitializeCreditCounterpartyOrganizationHandlerC;
import com.galtaren.finance.creditLimit.handler.ReinitializeCreditProviderHandlerC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.MarketDataSetC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import java.util.HashMap;
import java.util.Vector;

public class CreditLimitAdminServiceC implements CreditLimitAdminService {

	/**
	 * The logger is created from the shared credit admin logger class, so these messages share
	 * that logger's name and level.
	 */
	private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

	// classes that are registered read-only when a credit admin transaction is started
	private static Vector<Class> readOnlyClasses = new Vector<Class>(16);

	/**
	 * Sends the credit utilization update messages, such as the one for a removed relationship.
	 */
	protected CreditWorkflowManagerC creditWorkflowManager = new CreditWorkflowManagerC();

	/**
	 * Removes the credit relationship between a credit provider (organization)
	 * and a credit counterparty by inactivating the counterparty credit limit rule.
	 * <p>
	 * @param creditProviderOrg
	 *            the credit limit provider / organization
	 * @param creditCpty
	 *            the credit counterparty
	 */
	@Override
	public void removeCreditRelationship(Organization creditProviderOrg, TradingParty creditCpty) {

		long t0 = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200)
					.append("CLAS.removeCreditRelationship : Begin. creditProviderOrg=")
					.append(creditProviderOrg).append(",creditCpty=").append(creditCpty)
					.toString());
		}

		// Validation failure is a silent return here, while setupCreditProvider and the
		// reinitialize methods throw on bad input.
		if (!validateCreditCounterparty(creditProviderOrg, creditCpty,
				"removeCreditRelationship")) {
			return;
		}

		IdcTransaction tx = null;
		try {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200)
						.append("CLAS.removeCreditRelationship : org=")
						.append(creditProviderOrg.getShortName()).append(",creditCpty=")
						.append(creditCpty.getShortName()).toString());
			}

			// getActiveCounterpartyCreditLimitRuleForTradingParty
			// searches based on TradingParty.
			// This operation must be performed on a Trading Party related to
			// the
			// creditProviderOrg.
			TradingParty creditTp = CounterpartyUtilC
					.getTradingParty(creditCpty, creditProviderOrg);

			CounterpartyCreditLimitRule cclr = CreditUtilC
					.getActiveCounterpartyCreditLimitRuleForTradingParty(
							creditProviderOrg, creditTp);
			if (cclr != null) {
				// if we are using org level exposure , we should not
				// disable/inactivate the
				// counterparty credit limit rule set
				if (cclr.isOrgLevel()) {
					log.info(new StringBuilder(200)
							.append("CLAS.removeCreditRelationship : Skipping inactivation due to org level exposure. creditProviderOrg=")
							.append(creditProviderOrg.getShortName()).append(",creditCpty=")
							.append(creditCpty.getShortName()).toString());
					// Returning here, before startTransaction, leaves nothing to release and sends
					// no update or remote notification, so the relationship stays fully in place
					// under org level exposure.
					return;
				}

				((CreditLimitRuleSetC) cclr.getRuleSet()).resetTransients();

				// The transaction starts only after the rule is known to exist and not to be org
				// level, so the other branches never open one.
				tx = CreditUtilC.startTransaction(readOnlyClasses);
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder(200)
							.append("CLAS.removeCreditRelationship : org=")
							.append(creditProviderOrg.getShortName()).append(",creditCpty=")
							.append(creditCpty.getShortName()).append(",new tx=")
							.append(tx != null).toString());
				}

				// inactivate the counterparty credit limit rule
				CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cclr
						.getRegisteredObject();
				// The change goes on the registered copy inside the transaction, not on the cached
				// cclr, so it is written only when endTransaction commits.
				registeredCclr.setActive(false);

				// no credit utilization is passed for this event
				creditWorkflowManager.sendCreditUtilizationUpdate(creditCpty,
						creditProviderOrg, null, null,
						CreditMessageEvent.REMOVECREDITRELATIONSHIP);

				// register the functor for remote notification
				HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
				propertiesMap.put("CreditProviderOrganization",
						creditProviderOrg.getGUID());
				// The counterparty organization comes from the rule, not from creditCpty, so it is
				// the organization actually tied to the inactivated rule.
				propertiesMap.put("CreditCounterpartyOrganization",
						cclr.getTradingPartyOrganization().getGUID());
				propertiesMap.put("event",
						CreditMessageEvent.REMOVECREDITRELATIONSHIP.getName());
				// Both remote functors get the same map, so each sees the provider GUID, the
				// counterparty organization GUID and the event name under the same keys.
				CreditUtilC.getTransaction().addRemoteFunctor(
						CreditEnableNotificationFunctorC.class.getName(), propertiesMap);

				CreditUtilC.getTransaction().addRemoteFunctor(
						CreditUtilizationCacheResetNotificationFunctorC.class.getName(),
						propertiesMap);

				// register the custom remote notification functor
				Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance()
						.getCreditRemoteTransactionFunctor(
								CreditMessageEvent.REMOVECREDITRELATIONSHIP.getName());
				if (remoteFunctor != null) {
					// "CreditCounterparty" is added only for the custom functor, but the map is
					// shared. Because it is added after the first two functors are registered,
					// whether they see the key depends on whether the map is copied at
					// registration.
					propertiesMap.put("CreditCounterparty", creditCpty.getGUID());
					CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(),
							propertiesMap);
				} else {
					log.info(new StringBuilder(200)
							.append("CLAS.removeCreditRelationship : No remote notification functor registered. event=")
							.append(CreditMessageEvent.REMOVECREDITRELATIONSHIP.getName())
							.toString());
				}

				// end transaction and commit
				CreditUtilC.endTransaction(tx);
			} else {
				log.info(new StringBuilder(200).append(
						"CLAS.removeCreditRelationship : No existing credit relationship. creditProviderOrg=")
						.append(creditProviderOrg.getShortName()).append(",creditCpty=")
						.append(creditCpty.getShortName()).toString());
			}

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200)
						.append("CLAS.removeCreditRelationship : End. creditProviderOrg=")
						.append(creditProviderOrg.getShortName()).append(",creditCpty=")
						.append(creditCpty.getShortName()).append(" took ms=")
						.append(System.currentTimeMillis() - t0).toString());
			}

		} catch (Exception e) {
			log.warn(
					new StringBuilder(200).append("CLAS.removeCreditRelationship : creditProviderOrg=")
							.append(creditProviderOrg.getShortName()).append(",creditCpty=")
							.append(creditCpty.getShortName()).toString(), e);
			// Only the failure path releases the transaction; on success endTransaction has
			// already committed it. tx is still null here if the failure happened before
			// startTransaction, for example while looking up the rule.
			CreditUtilC.releaseTransaction(tx);
		}
	}

	/**
	 * Sets up the specified organization as a credit provider.
	 * <p>
	 * The credit limit rule set and market data set are allocated and linked to
	 * the credit provider's credit limit org function.
	 * <p>
	 * @param creditProviderOrg
	 *            the credit provider (organization)
	 * @param mds
	 *            the market data set that is associated with rates for
	 *            this credit provider.
	 */
	@Override
	public void setupCreditProvider(Organization creditProviderOrg, MarketDataSet mds) {

		long t0 = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200)
					.append("CLAS.setupCreditProvider : Begin. creditProviderOrg=")
					.append(creditProviderOrg).toString());
		}

		// A null provider throws instead of being logged and ignored, unlike the failures caught
		// further down.
		if (creditProviderOrg == null) {
			log.warn("CLAS.setupCreditProvider : Parameters not specified.");
			throw new IdcRuntimeException(new IllegalArgumentException(
					"Insufficient parameters"));
		}

		// This check runs before any transaction is opened, so a provider without a reporting
		// currency fails with a CreditLimitException and nothing to roll back.
		if (CreditUtilC.getReportingCurrency(creditProviderOrg) == null) {
			log.warn(new StringBuilder(200)
					.append("CLAS.setupCreditProvider : No reporting currency for creditProviderOrg=.")
					.append(creditProviderOrg).toString());
			throw new CreditLimitException(
					"Credit.Admin.Limit.Currency.Validation.Error", creditProviderOrg);
		}

		IdcTransaction tx = null;
		try {

			CreditLimitRuleSet clrs = CreditUtilC
					.getCreditLimitRuleSet(creditProviderOrg);
			if (clrs == null) {

				// The transaction is opened only when no rule set exists yet, so a repeated call
				// for an existing provider changes nothing and only logs.
				tx = CreditUtilC.startTransaction(readOnlyClasses);
				// the organization is used by createCreditLimitRuleSet method
				removeReadOnlyClass(tx, OrganizationC.class);
				// market data set is used by createCreditLimitRuleSet
				// method and createCreditLimitOrgFunction method
				addReadOnlyClass(tx, MarketDataSetC.class);
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder(200)
							.append("CLAS.setupCreditProvider : org=")
							.append(creditProviderOrg.getShortName()).append(",new tx=")
							.append(tx != null).toString());
				}

				Organization registeredCreditProviderOrg = (Organization) creditProviderOrg
						.getRegisteredObject();

				/*
				 * Get- or create the new CreditLimitOrgFunction.
				 */
				CreditLimitOrgFunction orgFunc = CreditUtilC
						.getCreditLimitOrgFunction(registeredCreditProviderOrg);

				if (orgFunc == null) {
					// The org function is reused when it already exists, so a provider that kept
					// its org function but lost its rule set gets only a new rule set linked to
					// it.
					orgFunc = createCreditLimitOrgFunction(
							registeredCreditProviderOrg, mds);
				}

				/*
				 * create the new CreditLimitRuleSet.
				 */
				clrs = createCreditLimitRuleSet(registeredCreditProviderOrg, mds);

				/*
				 * link the rule set and the market data set to the org function.
				 */
				CreditLimitOrgFunction registeredOrgFunc = (CreditLimitOrgFunction) orgFunc
						.getRegisteredObject();
				// The rule set from createCreditLimitRuleSet is linked as returned, while the
				// market data set is linked through its registered copy.
				registeredOrgFunc.setCreditLimitRuleSet(clrs);
				registeredOrgFunc.setMarketDataSet((MarketDataSet) mds
						.getRegisteredObject());

				// end transaction and commit
				CreditUtilC.endTransaction(tx);
			} else {
				log.info("CLAS.setupCreditProvider : Already a credit provider. org="
						+ creditProviderOrg.getShortName());
			}

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200)
						.append("CLAS.setupCreditProvider : End. creditProviderOrg=")
						.append(creditProviderOrg.getShortName()).append(" took ms=")
						.append(System.currentTimeMillis() - t0).toString());
			}
		} catch (Exception e) {
			log.warn("CLAS.setupCreditProvider : org=" + creditProviderOrg.getShortName(), e);
			// Exceptions are logged and not rethrown, so callers cannot tell a failed setup from a
			// successful one. This includes a null mds, which fails at getRegisteredObject.
			CreditUtilC.releaseTransaction(tx);
		}
	}

	/**
	 * Re-initializes the credit limit rule set of the specified credit provider.
	 * <p>
	 * The re-initialization is done by a commit handler; the change is audited
	 * and remote servers are notified.
	 * <p>
	 * @param creditProviderOrg
	 *            the credit limit provider / organization
	 */
	@Override
	public void reinitialize(Organization creditProviderOrg) {

		long t0 = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).append("CLAS.reinitialize : Begin. creditProviderOrg=")
					.append(creditProviderOrg).toString());
		}

		if (!validateCreditProvider(creditProviderOrg, "CLAS.reinitialize")) {
			log.warn("CLAS.reinitialize : Parameters not specified.");
			throw new IdcRuntimeException(new IllegalArgumentException(
					"Insufficient parameters"));
		}

		IdcTransaction tx = null;
		try {
			// Every admin transaction starts from the shared readOnlyClasses list, and this method
			// then adds CreditLimitRuleSet for this transaction only.
			tx = CreditUtilC.startTransaction(readOnlyClasses);
			// keep credit limit rule sets read-only in this transaction
			addReadOnlyClass(tx, CreditLimitRuleSet.class);
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).append("CLAS.reinitialize : org=")
						.append(creditProviderOrg.getShortName()).append(",existing tx=")
						.append(tx != null).toString());
			}

			// The actual re-initialization runs in the commit handler, so it happens only if
			// endTransaction commits. An exception later in this method, such as in the audit,
			// drops the handler together with the transaction.
			CreditUtilC.getTransaction().addCommitHandler(
					new ReinitializeCreditProviderHandlerC(creditProviderOrg));

			// audit the re-initialization
			CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelClientReinitialize(
					creditProviderOrg);

			// register the functor for remote notification
			HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
			propertiesMap.put("CreditProviderOrganization",
					creditProviderOrg.getGUID());
			propertiesMap.put("event",
					CreditMessageEvent.REINITIALIZECREDITPROVIDER.getName());
			CreditUtilC.getTransaction().addRemoteFunctor(
					CreditEnableNotificationFunctorC.class.getName(), propertiesMap);
			CreditUtilC.getTransaction().addRemoteFunctor(
					CreditUtilizationCacheResetNotificationFunctorC.class.getName(),
					propertiesMap);

			// register the custom remote notification functor
			Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance()
					.getCreditRemoteTransactionFunctor(
							CreditMessageEvent.REINITIALIZECREDITPROVIDER.getName());
			// The custom functor, when one is registered for this event, gets the same map with
			// only the provider GUID and the event name.
			if (remoteFunctor != null) {
				CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(),
						propertiesMap);
			} else {
				log.info(new StringBuilder(200)
						.append("CLAS.reinitialize : No remote notification functor registered. event=")
						.append(CreditMessageEvent.REINITIALIZECREDITPROVIDER.getName()).toString());
			}

			// end transaction and commit
			CreditUtilC.endTransaction(tx);

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200)
						.append("CLAS.reinitialize : End. creditProviderOrg=")
						.append(creditProviderOrg.getShortName()).append(" took ms=")
						.append(System.currentTimeMillis() - t0).toString());
			}
		} catch (Exception e) {
			log.warn("CLAS.reinitialize : org=" + creditProviderOrg.getShortName(), e);
			CreditUtilC.releaseTransaction(tx);
		}
	}

	/**
	 * Registers a commit handler that re-initializes credit for one counterparty organization of
	 * the provider, then notifies remote servers with both organization GUIDs.
	 */
	@Override
	public void reinitializeCreditCounterpartyOrganization(
			Organization creditProviderOrg, Organization creditCptyOrg) {

		long t0 = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug("CLAS.reinitializeCreditCounterpartyOrganization : Begin. creditProviderOrg="
					+ creditProviderOrg);
		}

		if (!validateCreditProvider(creditProviderOrg,
				"CLAS.reinitializeCreditCounterpartyOrganization")) {
			log.warn("CLAS.reinitializeCreditCounterpartyOrganization : Parameters not specified.");
			throw new IdcRuntimeException(new IllegalArgumentException(
					"Insufficient parameters"));
		}

		IdcTransaction tx = null;
		try {
			tx = CreditUtilC.startTransaction(readOnlyClasses);
			// keep credit limit rule sets read-only in this transaction
			addReadOnlyClass(tx, CreditLimitRuleSet.class);
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).append(
						"CLAS.reinitializeCreditCounterpartyOrganization : org=")
						.append(creditProviderOrg.getShortName()).append(",existing tx=")
						.append(tx != null).toString());
			}

			// Counterparty-level re-initialization is also deferred to commit; unlike
			// reinitialize, no audit entry is written for it.
			CreditUtilC.getTransaction().addCommitHandler(
					new ReinitializeCreditCounterpartyOrganizationHandlerC(creditProviderOrg,
							creditCptyOrg));

			// The "End" timing is logged before the remote functors are registered and before the
			// commit, so it leaves out those steps.
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).append(
						"CLAS.reinitializeCreditCounterpartyOrganization : End. creditProviderOrg=")
						.append(creditProviderOrg.getShortName()).append(" took ms=")
						.append(System.currentTimeMillis() - t0).toString());
			}

			// register the functor for remote notification
			HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
			propertiesMap.put("CreditProviderOrganization",
					creditProviderOrg.getGUID());
			// creditCptyOrg is not validated, so a null counterparty organization fails here,
			// after the commit handler is added, and the transaction is released.
			propertiesMap.put("CreditCounterpartyOrganization",
					creditCptyOrg.getGUID());
			propertiesMap.put("event",
					CreditMessageEvent.REINITIALIZECREDITCOUNTERPARTYORG.getName());
			CreditUtilC.getTransaction().addRemoteFunctor(
					CreditEnableNotificationFunctorC.class.getName(), propertiesMap);
			CreditUtilC.getTransaction().addRemoteFunctor(
					CreditUtilizationCacheResetNotificationFunctorC.class.getName(),
					propertiesMap);

			// register the custom remote notification functor
			Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance()
					.getCreditRemoteTransactionFunctor(
							CreditMessageEvent.REINITIALIZECREDITCOUNTERPARTYORG.getName());
			if (remoteFunctor != null) {
				CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(),
						propertiesMap);
			} else {
				log.info(new StringBuilder(200)
						.append("CLAS.reinitializeCreditCounterpartyOrganization : No remote notification functor registered. event=")
						.append(CreditMessageEvent.REINITIALIZECREDITCOUNTERPARTYORG.getName())
						.toString());
			}

			// end transaction and commit
			CreditUtilC.endTransaction(tx);
		} catch (Exception e) {
			log.warn(
					"CLAS.reinitializeCreditCounterpartyOrganization : org="
							+ creditProviderOrg.getShortName(), e);
			CreditUtilC.releaseTransaction(tx);
		}

	}

	/**
	 * Dispatches a CREDITADMIN message to the admin method that matches its event name. Parameters
	 * the event does not use are read anyway and may be null. The same message is always returned,
	 * and any failure is only logged.
	 */
	@Override
	public WorkflowMessage process(WorkflowMessage wm) {

		try {
			if ("CREDITADMIN".equals(wm.getTopic())) {
				Organization creditProviderOrg = (Organization) wm
						.getParameterValue("CreditProviderOrganization");
				Organization creditCptyOrg = (Organization) wm
						.getParameterValue("CreditCounterpartyOrganization");
				TradingParty creditCpty = (TradingParty) wm
						.getParameterValue("CreditCounterparty");
				CreditLimitClassification clsf = (CreditLimitClassification) wm
						.getParameterValue("CreditLimitClassification");
				MarketDataSet mds = (MarketDataSet) wm.getParameterValue("MarketDataSet");

				if (CreditMessageEvent.ENABLECREDIT.getName().equals(wm.getEventName())) {
					// A counterparty in the message makes enable or disable apply to that
					// counterparty only; without one it applies to the whole provider.
					if (creditCpty != null) {
						setCreditEnabled(creditProviderOrg, creditCpty, true);
					} else {
						setCreditEnabled(creditProviderOrg, true);
					}
				} else if (CreditMessageEvent.DISABLECREDIT.getName().equals(
						wm.getEventName())) {
					if (creditCpty != null) {
						setCreditEnabled(creditProviderOrg, creditCpty, false);
					} else {
						setCreditEnabled(creditProviderOrg, false);
					}
				} else if (CreditMessageEvent.UPDATELIMIT.getName().equals(wm.getEventName())) {
					Currency ccy = (Currency) wm
							.getParameterValue("CreditLimitCurrency");
					Double limit = (Double) wm
							.getParameterValue("CreditLimitAmount");
					IdcDate date = (IdcDate) wm
							.getParameterValue("CreditUtilizationDate");
					if (date != null) {
						setCreditLimit(creditProviderOrg, creditCpty, clsf, limit, ccy, date);
					} else {
						// Without a utilization date the limit is unboxed, so this overload needs
						// a non-null "CreditLimitAmount"; the dated overload takes the Double as
						// it is.
						setCreditLimit(creditProviderOrg, creditCpty, clsf, limit.doubleValue(),
								ccy);
					}

				} else if (CreditMessageEvent.SETCOUNTERPARTYEXPOSURE.getName().equals(
						wm.getEventName())) {
					setLegalEntityExposureLevel(creditProviderOrg, creditCptyOrg);
				} else if (CreditMessageEvent.SETCREDITRELATIONSHIP.getName().equals(
						wm.getEventName())) {
					establishCreditRelationship(creditProviderOrg, creditCpty);
				} else if (CreditMessageEvent.SETCREDITUTILIZATIONCALCULATOR.getName().equals(
						wm.getEventName())) {
					CreditUtilizationCalculator calc = (CreditUtilizationCalculator) wm
							.getParameterValue("CreditUtilizationCalculator");
					setNettingMethodology(creditProviderOrg, creditCpty, clsf, calc);
				} else if (CreditMessageEvent.SETORGEXPOSURE.getName().equals(wm.getEventName())) {
					setOrganizationExposureLevel(creditProviderOrg, creditCptyOrg);
				} else if (CreditMessageEvent.REMOVECREDITRELATIONSHIP.getName().equals(
						wm.getEventName())) {
					removeCreditRelationship(creditProviderOrg, creditCpty);
				} else if (CreditMessageEvent.SETUPCREDITPROVIDER.getName().equals(
						wm.getEventName())) {
					setupCreditProvider(creditProviderOrg, mds);
				} else if (CreditMessageEvent.REINITIALIZECREDITPROVIDER.getName().equals(
						wm.getEventName())) {
					reinitialize(creditProviderOrg);
				} else if (CreditMessageEvent.REINITIALIZECREDITCOUNTERPARTYORG.getName()
						.equals(wm.getEventName())) {
					reinitializeCreditCounterpartyOrganization(creditProviderOrg, creditCptyOrg);
				} else {
					// Reached when the topic is CREDITADMIN but the event name matches no known
					// event; the event name is not included in the log.
					log.warn("CLAS.process : Unsupported topic=" + wm.getTopic());
				}
			} else {
				log.warn("CLAS.process : Invalid topic=" + wm.getTopic());
			}
		} catch (Exception e) {
			// Exceptions from any handler end here and are not rethrown; the caller still gets wm
			// back.
			log.warn("CLAS.process : topic=" + wm.getTopic() + ",event=" + wm.getEventName());
		}

		return wm;
	}

}
