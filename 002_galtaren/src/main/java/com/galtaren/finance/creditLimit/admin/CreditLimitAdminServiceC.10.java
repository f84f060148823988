package com.galtaren.finance.creditLimit.admin;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunctionC;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowManagerC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheResetNotificationFunctorC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationRecalculationHandlerC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageEvent;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class CreditLimitAdminServiceC implements CreditLimitAdminService {
    private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

    /**
     * Shared across all instances and passed to every transaction start; addReadOnlyClass calls in
     * the setters register more classes per transaction.
     */
    private static Vector<Class> readOnlyClasses = new Vector<Class>(16);

    /**
     * Used only by the counterparty-level setters to push a utilization update for the change.
     */
    protected CreditWorkflowManagerC creditWorkflowManager = new CreditWorkflowManagerC();

    @Override
    public void setApplyPandL(Organization creditProviderOrg,
                              TradingParty creditCpty,
                              CreditLimitClassification clsf,
                              Boolean applyPandL) {
        long t0 = System.currentTimeMillis();

        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).
                      append("CLAS.setApplyPandL : Begin. creditProviderOrg=").
                      append(creditProviderOrg).
                      append(",creditCpty=").
                      append(creditCpty).
                      append(",clsf=").
                      append(clsf).toString());
        }

        // A missing classification is the one input that throws; an invalid provider or
        // counterparty only returns quietly.
        if (clsf == null) {
            log.warn("CLAS.setApplyPandL : Parameters not specified.");
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
        }


        // Validation failure returns without a change; the validator is expected to do its own
        // logging.
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty,
                                        "setApplyPandL")) {
            return;
        } else {

            // The rule lookup uses the trading party resolved against the provider org, not the
            // caller's counterparty object as passed.
            TradingParty creditTp = CounterpartyUtilC.
                                    getTradingParty(creditCpty, creditProviderOrg);
            IdcTransaction tx = null;

            try {

                // Only the active counterparty rule is considered; with none, the change is
                // skipped with a warning rather than creating one.
                CounterpartyCreditLimitRule cptyRule =
                        CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(
                                creditProviderOrg, creditTp); //acquiring active cpty credit limit rule for trading party

                if (cptyRule == null) {
                    log.warn(new StringBuilder(200).
                             append("CLAS.setApplyPandL : No cpty rule. applyPandL=").
                             append(applyPandL).
                             append(",creditProviderOrg=").
                             append(creditProviderOrg.getShortName()).
                             append(",creditCpty=").
                             append(creditCpty.getShortName()).
                             append(",clsf=").
                             append(clsf.getShortName()).toString());
                    return;
                }

                // The credit limit rule is picked from the counterparty rule's children by
                // classification; no match means nothing to update.
                CreditLimitRule clr = CreditUtilC.getCreditLimitRule(
                        cptyRule, clsf);

                if (clr == null) {
                    log.warn(new StringBuilder(200).
                             append(
                                     "CLAS.setApplyPandL : No credit limit rule found in cpty rule=").
                             append(cptyRule).
                             append(",creditProviderOrg=").
                             append(creditProviderOrg).
                             append(",clsf=").
                             append(clsf).toString());
                    return;
                }

                Boolean existingApplyPandL = clr.isApplyPandL();
                // Two nulls, or two equal values, count as no change and return before any
                // transaction starts, so nothing is audited, sent or recalculated.
                if (((applyPandL == null) && (existingApplyPandL == null))
                    || ((applyPandL != null) && (existingApplyPandL != null)
                        && applyPandL.equals(existingApplyPandL))) {
                    log.info(new StringBuilder(200).
                             append(
                                     "CLAS.setApplyPandL : Same as existing applyPandL=").
                             append(applyPandL).
                             append(",creditProviderOrg=").
                             append(creditProviderOrg.getShortName()).
                             append(",creditCpty=").
                             append(creditCpty.getShortName()).
                             append(",clsf=").
                             append(clsf.getShortName()).toString());
                    return;
                }


                // Read-only classes are registered so the org function and rule set are not
                // written back when only the rule changes.
                tx = CreditUtilC.startTransaction(
                        readOnlyClasses);

                addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
                addReadOnlyClass(tx, CreditLimitRuleSetC.class);
                // Changes are made on the registered copy inside the transaction; the clr fetched
                // earlier is only read for the comparison and passed to the commit handler.
                CreditLimitRule registeredClr = (CreditLimitRule) clr.
                                                getRegisteredObject();

                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder(200).
                              append("CLAS.setApplyPandL : cptyRule=").
                              append(cptyRule)
                              .append(",creditLimitRule=").
                              append(clr).
                              append(",rules=").
                              append(cptyRule.
                                      getChildrenRules()).
                              append(",new tx=").
                              append(tx != null).toString());
                }
                registeredClr.setApplyPandL(applyPandL);

                // A rule without a trading party belongs to the whole counterparty organization,
                // and the audit records which of the two levels was changed.
                boolean isCptyOrgLevel = (cptyRule.getTradingParty() == null);
                CreditLimitAdminAuditManagerC.getInstance()
                        .auditCounterpartyLevelApplyPandL(
                                creditProviderOrg,
                                isCptyOrgLevel,
                                creditCpty,
                                creditCpty.getLegalEntityOrganization(),
                                applyPandL);

                // The event chosen here drives both the utilization update and the remote functor
                // lookup, so enable and disable must stay mapped to distinct events or remote
                // listeners cannot tell the two changes apart.
                MessageEvent messageEvent = (applyPandL.booleanValue() ?
                                             CreditMessageEvent.ENABLEPANDL :
                                             CreditMessageEvent.DISABLEPANDL);


                // The utilization update goes out while the transaction is still open, before
                // endTransaction commits the rule change.
                creditWorkflowManager.sendCreditUtilizationUpdate(
                        creditCpty, creditProviderOrg, null,
                        null, messageEvent);

                // Utilization recalculation is deferred to a commit handler so it runs only when
                // the change is committed; a released transaction skips it.
                CreditUtilC.getTransaction().addCommitHandler(
                        new CreditUtilizationRecalculationHandlerC(clr));


                // Add credit remote notification transaction functor.
                HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
                propertiesMap.put(
                        "CreditProviderOrganization",
                        creditProviderOrg.getGUID());
                propertiesMap.put(
                        "CreditCounterpartyOrganization",
                        cptyRule.getTradingPartyOrganization().getGUID());
                propertiesMap.put(
                        "event",
                        messageEvent.getName());
                // An org-level rule has no trading party, so the counterparty key is left out and
                // the receiver sees only the two organization GUIDs and the event.
                if (cptyRule.getTradingParty() != null) {
                    propertiesMap.put(
                            "CreditCounterparty",
                            cptyRule.getTradingParty().getGUID());
                }
                // The cache reset functor is queued before the event-specific one and receives the
                // map as it stands now, with the counterparty entry present only when the rule is
                // bound to a trading party.
                CreditUtilC.getTransaction().addRemoteFunctor(
                        CreditUtilizationCacheResetNotificationFunctorC.
                        class.getName(), propertiesMap);

                // A second remote functor is looked up per event name and is optional; when none
                // is registered for this event only the cache reset notification is sent and the
                // gap is logged at info level.
                Class remoteFunctor = CreditRemoteNotificationFunctorServerC.
                                      getInstance().getCreditRemoteTransactionFunctor(
                        messageEvent.getName());
                if (remoteFunctor != null) {
                    // The shared map is reused for the event-specific functor, so this put
                    // overwrites any counterparty GUID taken from the rule and always carries the
                    // caller's counterparty instead.
                    propertiesMap.put(
                            "CreditCounterparty",
                            creditCpty.getGUID());
                    CreditUtilC.getTransaction().addRemoteFunctor(
                            remoteFunctor.getName(), propertiesMap);
                } else {
                    log.info(
                            "CLAS.setApplyPandL : No remote notification functor registered. event=" +
                            messageEvent.getName());
                }


                CreditUtilC.endTransaction(tx);


                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder(200).append(
                            "CLAS.setApplyPandL : End. creditProviderOrg=").
                              append(creditProviderOrg.getShortName()).
                              append(",creditCpty=").
                              append(creditCpty.getShortName()).
                              append(",clsf=").
                              append(clsf.getShortName()).
                              append(",applyPandL=").
                              append(applyPandL).
                              append(" took ms=").
                              append(System.currentTimeMillis() -
                                     t0).toString());
                }

            } catch (Exception e) {
                // Any failure after the transaction started is logged and the transaction
                // released, so the change and its queued handlers and functors are dropped; the
                // caller gets no exception.
                log.
                        warn("CLAS.setApplyPandL : org=" +
                             creditProviderOrg.getShortName(), e);
                CreditUtilC.releaseTransaction(tx);
            }

        }


    }

    @Override
    public Boolean isDefaultIgnoreCurrDatePositions(Organization
            creditProviderOrg) {

        // An invalid provider yields null, the same value returned when the flag is unset or the
        // lookup throws, so callers cannot tell these apart.
        if (!validateCreditProvider(creditProviderOrg,
                                    "isDefaultIgnoreCurrDatePositions")) {
            return null;
        }

        try {
            return CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).
                    ignoreCurrentDatePositions();
        }
        catch (Exception e) {
            log.warn(
                    "CLAS.isDefaultIgnoreCurrDatePositions : Error getting default IgnoreCurrDatePositions flag for creditProviderOrg=" +
                    creditProviderOrg, e);
            return null;
        }
    }


    @Override
    public void setDefaultIgnoreCurrDatePositions(Organization creditProviderOrg,
                                                  Boolean ignoreCurrDatePositions) {
        long t0 = System.currentTimeMillis();

        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).
                      append(
                              "CLAS.setDefaultIgnoreCurrDatePositions : Begin. creditProviderOrg=").
                      append(creditProviderOrg).
                      append(",ignoreCurrDatePositions=").
                      append(ignoreCurrDatePositions).toString());

        }

        if (!validateCreditProvider(creditProviderOrg,
                                    "setDefaultIgnoreCurrDatePositions")) {
            return;
        } else {

            IdcTransaction tx = null;

            try {

                CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);

                // The current default is read from the rule set before a transaction is opened so
                // that an unchanged value costs no transaction.
                Boolean existingIgnoreCurrDatePositions = clrs.ignoreCurrentDatePositions();
                if (((ignoreCurrDatePositions == null) &&
                     (existingIgnoreCurrDatePositions == null))
                    ||
                    ((existingIgnoreCurrDatePositions != null) &&
                     (ignoreCurrDatePositions != null)) &&
                    existingIgnoreCurrDatePositions.equals(
                            ignoreCurrDatePositions)) {
                    log.info(new StringBuilder(200).
                             append(
                                     "CLAS.setDefaultIgnoreCurrDatePositions : Same as existing IgnoreCurrentDatePositions. ignoreCurrDatePositions=").
                             append(ignoreCurrDatePositions).
                             append(",creditProviderOrg=").
                             append(creditProviderOrg.getShortName()).
                             append(",existingIgnoreCurrDatePositions=").
                             append(
                                     existingIgnoreCurrDatePositions).toString());
                    return;
                }

                tx = CreditUtilC.startTransaction(readOnlyClasses);
                // Only the org function is read-only here because the rule set itself is the
                // object being modified.
                addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
                CreditLimitRuleSet registeredClrs =
                        (CreditLimitRuleSet) clrs.getRegisteredObject();

                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder(200).
                              append(
                                      "CLAS.setDefaultIgnoreCurrDatePositions : org=").
                              append(
                                      creditProviderOrg.getShortName()).
                              append(",ignoreCurrDatePositions=").
                              append(
                                      ignoreCurrDatePositions).
                              append(",existingIgnoreCurrDatePositions").
                              append(
                                      existingIgnoreCurrDatePositions).
                              append(",newTx=").
                              append((tx != null)).toString());

                }
                registeredClrs.setIgnoreCurrentDatePositions(
                        ignoreCurrDatePositions);

                // Turning the flag at org level can affect every rule in the set, so all rules are
                // handed to the recalculation handler to run on commit.
                CreditUtilC.getTransaction().addCommitHandler(
                        new CreditUtilizationRecalculationHandlerC(
                                clrs.getRules(), false));

                CreditLimitAdminAuditManagerC.getInstance().
                        auditOrgLevelIgnoreCurrentDatePositions(
                                creditProviderOrg,
                                ignoreCurrDatePositions);


                MessageEvent messageEvent =
						(ignoreCurrDatePositions.booleanValue() ?
						 CreditMessageEvent.ENABLEIGNORECURRENTDATEPOSITIONS :
						 CreditMessageEvent.DISABLEIGNORECURRENTDATEPOSITIONS);

				// The org-level notice carries only the provider GUID and event, with no
				// counterparty keys, so receivers reset cache for the whole provider.
				HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
				propertiesMap.put(
						"CreditProviderOrganization",
						creditProviderOrg.getGUID());
				propertiesMap.put(
						"event",
						messageEvent.getName());

				// Unlike the counterparty-level setter, no utilization update is sent and no
				// event-specific remote functor is looked up for the org default.
				CreditUtilC.getTransaction().addRemoteFunctor(
						CreditUtilizationCacheResetNotificationFunctorC.class.getName(),
						propertiesMap);

                CreditUtilC.endTransaction(tx);

                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder(200).
                              append(
                                      "CLAS.setDefaultIgnoreCurrDatePositions : End. creditProviderOrg=").
                              append(
                                      creditProviderOrg.getShortName()).
                              append(" took ms=").
                              append(
                                      System.currentTimeMillis() -
                                      t0).
                              toString());

                }

            } catch (Exception e) {
                // On failure the transaction is released, which drops the recalculation handler
                // and the remote functor queued above.
                log.warn(
                        "CLAS.setDefaultIgnoreCurrDatePositions : org=" +
                        creditProviderOrg.getShortName(), e);
                CreditUtilC.releaseTransaction(tx);
            }

        }

    }

    @Override
    public Boolean isIgnoreCurrDatePositions(Organization creditProviderOrg,
                                             TradingParty creditCpty,
                                             CreditLimitClassification clsf) {

        if ((clsf == null) || !validateCreditCounterparty(creditProviderOrg,
                                                          creditCpty,
                                                          "isIgnoreCurrDatePositions")) {
            return null;
        } else {

            try {

                // This read path looks up the rule with the caller's counterparty directly,
                // without resolving a trading party against the provider org first.
                CounterpartyCreditLimitRule cptyRule = CreditUtilC.
                        getActiveCounterpartyCreditLimitRuleForTradingParty(
                                creditProviderOrg, creditCpty);

                if (cptyRule == null) {

                    log.info("CLAS.isIgnoreCurrDatePositions : No cpty rule for org=" +
                             creditProviderOrg);
                    return null;

                }

                 // The children are copied into a new list before iterating, so the loop walks a
                 // snapshot of the rule's children.
                 Collection<CreditLimitRule> rules = new ArrayList<CreditLimitRule>(
                                                                 cptyRule.getChildrenRules());
                 for (CreditLimitRule clr : rules) {
                  			// The first child whose classification matches wins; a null result can
                  			// mean either no match or a matching rule with the flag unset.
                  			if (clsf.isSameAs(clr.getClassification())) {
                  				return clr.ignoreCurrentDatePositions();
                  			}
                  	 }

              log.info("CLAS.isIgnoreCurrDatePositions : No credit limit rule with the clsf=" + clsf);
               return null;

            }
            catch (Exception e) {
                // Errors are logged and fall through to the final null rather than being rethrown.
                log.
                        warn(
                                "CLAS.isIgnoreCurrDatePositions : Error getting igonore currentdate positions for creditProviderOrg=" +
                                creditProviderOrg + ",creditCpty=" +
                                creditCpty + ",clsf=" + clsf, e);
            }
        }
        return null;
    }


    @Override
    public void setIgnoreCurrDatePositions(Organization creditProviderOrg,
                                           TradingParty creditCpty,
                                           CreditLimitClassification clsf,
                                           Boolean ignoreCurrDatePositions) {

        long t0 = System.currentTimeMillis();

        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).
                      append(
                              "CLAS.setIgnoreCurrDatePositions : Begin. creditProviderOrg=").
                      append(creditProviderOrg).
                      append(",creditCpty=").
                      append(creditCpty).
                      append(",clsf=").
                      append(clsf).toString());

        }

        // As with the PandL setter, a missing classification throws while other invalid input
        // returns silently.
        if (clsf == null) {
            log.
                    warn("CLAS.setIgnoreCurrDatePositions : Parameters not specified.");
            throw new IdcRuntimeException(new IllegalArgumentException(
                    "Insufficient parameters"));
        }

        if (!validateCreditCounterparty(creditProviderOrg, creditCpty,
                                        "setIgnoreCurrDatePositions")) {
            return;
        } else {

            TradingParty creditTp =
                    CounterpartyUtilC.getTradingParty(creditCpty,
                    creditProviderOrg);
            IdcTransaction tx = null;

            try {

                CounterpartyCreditLimitRule cptyRule =
                        CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(
                                creditProviderOrg, creditTp);

                if (cptyRule == null) {
                    log.warn(new StringBuilder(200).
                             append(
                                     "CLAS.setIgnoreCurrDatePositions : No cpty rule. ignoreCurrDatePositions=").
                             append(ignoreCurrDatePositions).
                             append(",creditProviderOrg=").
                             append(creditProviderOrg.getShortName()).
                             append(",creditCpty=").
                             append(creditCpty.getShortName()).
                             append(",clsf=").
                             append(clsf.getShortName()).
                             toString());
                    return;
                }

                CreditLimitRule clr = CreditUtilC.getCreditLimitRule(
                        cptyRule, clsf);

                if (clr == null) {
                    log.warn(new StringBuilder(200).
                             append(
                                     "CLAS.setIgnoreCurrDatePositions : No credit limit rule found in cpty rule=").
                             append(cptyRule).
                             append(",creditProviderOrg=").
                             append(creditProviderOrg).
                             append(",clsf=").
                             append(clsf).toString());
                    return;
                }

                // The same null-aware comparison as for PandL: no-op changes return before the
                // transaction, audit and notifications.
                Boolean existingIgnoreCurrDatePositions = clr.ignoreCurrentDatePositions();

                if (((ignoreCurrDatePositions == null) &&
                     (existingIgnoreCurrDatePositions == null))
                    ||
                    ((ignoreCurrDatePositions != null) &&
                     (existingIgnoreCurrDatePositions != null) &&
                     ignoreCurrDatePositions.equals(existingIgnoreCurrDatePositions))) {
                    log.info(new StringBuilder(200).
                             append(
                                     "CLAS.setIgnoreCurrDatePositions : Same as existing ignoreCurrDatePositions=").
                             append(ignoreCurrDatePositions).
                             append(",creditProviderOrg=").
                             append(creditProviderOrg.getShortName()).
                             append(",creditCpty=").
                             append(creditCpty.getShortName()).
                             append(",clsf=").
                             append(clsf.getShortName()).toString());
                    return;
                }

                tx = CreditUtilC.startTransaction(
                        readOnlyClasses);

                addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
                addReadOnlyClass(tx, CreditLimitRuleSetC.class);
                CreditLimitRule registeredClr = (CreditLimitRule) clr.
                        getRegisteredObject();

                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder(200).
                              append(
                                      "CLAS.setIgnoreCurrDatePositions : cptyRule=").
                              append(
                                      cptyRule)
                              .
                              append(",creditLimitRule=").
                              append(
                                      clr).append(",rules=").
                              append(cptyRule.getChildrenRules()).append(
                            ",new tx=").
                              append((tx != null)).toString());
                }
                registeredClr.setIgnoreCurrentDatePositions(
                        ignoreCurrDatePositions);

                // The audit distinguishes an org-level rule, one with no trading party, from a
                // rule for a single trading party.
                boolean isCptyOrgLevel = (cptyRule.getTradingParty() == null);
                CreditLimitAdminAuditManagerC.getInstance().
                        auditCounterpartyLevelIgnoreCurrentDatePositions(
                                creditProviderOrg,
                                isCptyOrgLevel,
                                creditCpty,
                                creditCpty.getLegalEntityOrganization(),
                                ignoreCurrDatePositions);

                MessageEvent messageEvent =
						(ignoreCurrDatePositions.booleanValue() ?
						 CreditMessageEvent.ENABLEIGNORECURRENTDATEPOSITIONS :
						 CreditMessageEvent.DISABLEIGNORECURRENTDATEPOSITIONS);


                creditWorkflowManager.sendCreditUtilizationUpdate(
						creditCpty, creditProviderOrg, null,
						null, messageEvent);

				// Recalculation runs only for this one rule, on commit.
				CreditUtilC.getTransaction().addCommitHandler(
						new CreditUtilizationRecalculationHandlerC(clr));


				// Add credit remote notification transaction functor.
				HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
				propertiesMap.put(
						"CreditProviderOrganization",
						creditProviderOrg.getGUID());
				propertiesMap.put(
						"CreditCounterpartyOrganization",
						cptyRule.getTradingPartyOrganization().getGUID());
				propertiesMap.put(
						"event",
						messageEvent.getName());
				if (cptyRule.getTradingParty() != null) {
					propertiesMap.put(
							"CreditCounterparty",
							cptyRule.getTradingParty().getGUID());
				}
				CreditUtilC.getTransaction().addRemoteFunctor(
						CreditUtilizationCacheResetNotificationFunctorC.class.getName(),
						propertiesMap);

				// When an event-specific functor exists, the counterparty entry is replaced with
				// the caller's counterparty GUID before it is queued.
				Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance()
						.getCreditRemoteTransactionFunctor(messageEvent.getName());
				if (remoteFunctor != null) {
					propertiesMap.put(
							"CreditCounterparty",
							creditCpty.getGUID());
					CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(),
							propertiesMap);
				}
				else {
					log.info(
							"CLAS.setIgnoreCurrDatePositions : No remote notification functor registered. event=" +
							messageEvent.getName());
				}


                CreditUtilC.endTransaction(tx);

                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder(200).
                              append(
                                      "CLAS.setIgnoreCurrDatePositions : End. creditProviderOrg=").
                              append(creditProviderOrg.getShortName()).
                              append(",creditCpty=").
                              append(creditCpty.getShortName()).
                              append(",clsf=").
                              append(clsf.getShortName()).
                              append(",ignoreCurrDatePositions=").
                              append(ignoreCurrDatePositions).
                              append(" took ms=").
                              append(System.currentTimeMillis() -
                                     t0).toString());
                }

            } catch (Exception e) {
                // A failure releases the transaction, so the flag change and all queued
                // notifications are discarded without telling the caller.
                log.
                        warn("CLAS.setIgnoreCurrDatePositions : org=" +
                             creditProviderOrg.getShortName(), e);
                CreditUtilC.releaseTransaction(tx);
            }
        }
    }

    @Override
    public Tenor getDefaultMinimumTenor(Organization creditProviderOrg) {

        if (!validateCreditProvider(creditProviderOrg, "getDefaultMinimumTenor")) {
            return null;
        }

        try {
            // The minimum tenor comes from the provider's rule set and may be null; lookup errors
            // are logged and also yield null.
            Tenor t = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).
                      getMinimumTenor();

            return t;
        }
        catch (Exception e) {
            log.
                    warn(
                            "CLAS.getDefaultMinimumTenor : Error getting default minimum tenor for creditProviderOrg=" +
                            creditProviderOrg, e);
            return null;
        }
    }



}
