package com.galtaren.finance.creditLimit.admin;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitException;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowManagerC;
import com.galtaren.finance.creditLimit.DailyCreditLimitRule;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

// Credit limit administration at organisation and counterparty level.
public class CreditLimitAdminServiceC implements CreditLimitAdminService {

    private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
    /**
     * Classes passed as read-only when a transaction is started for an org-level rule set change.
     * Nothing in this class adds to the vector, so it stays empty unless filled from elsewhere.
     */
    private static Vector<Class> ruleSetTransactionReadOnlyClasses = new Vector<Class>(25);
    /**
     * Read-only class list for transactions that change a counterparty credit limit rule. It is
     * filled the same way as the rule set list.
     */
    private static Vector<Class> cptyRuleTransactionReadOnlyClasses = new Vector<Class>(25);
    protected CreditWorkflowManagerC creditWorkflowManager = new CreditWorkflowManagerC();

    /**
     * Sets the suspension percentage on the provider's credit limit rule set. The outcome is
     * audited, sent as a utilization update and announced through a remote functor if one is
     * registered. Returns without error if the provider fails validation. Throws
     * CreditLimitException if the percentage is rejected, before any transaction starts.
     */
    @Override
    public void setSuspensionPercentage(Organization creditProviderOrg, double percentage) {
        boolean isDebugEnabled = log.isDebugEnabled();
        long t0 = System.currentTimeMillis();
        if (isDebugEnabled)
            log.debug(new StringBuilder(200).
                    append("CLAS.setSuspensionPercentage : Begin. ").
                    append("creditProviderOrg=").append(creditProviderOrg).
                    append(",percentage=").append(percentage).
                    toString());

        if (!validateCreditProvider(creditProviderOrg, "setSuspensionPercentage"))
            return;

        if (!CreditUtilC.validateUtilizationPercentage(percentage)) {
            log.debug(new StringBuilder(200).
                    append("CLAS.setSuspensionPercentage : Invalid suspension percentage=").
                    append(percentage).
                    toString());
            throw new CreditLimitException("Credit.Admin.Suspension.Percentage.Validation.Error", Double.valueOf(percentage));
        }

        IdcTransaction tx = null;
        try {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
            Double existingPercentage = clrs.getSuspensionPercentage();
            // Double is unboxed here, so this is a numeric compare and not a reference compare. A
            // null existing value always counts as a change. When the value is the same, no
            // transaction, audit or message is produced.
            if (existingPercentage != null && existingPercentage == percentage) {
                log.info(new StringBuilder(200).
                        append("CLAS.setSuspensionPercentage : New value is same as existing value. ").
                        append("org=").append(creditProviderOrg.getShortName()).
                        append(",percentage=").append(percentage).
                        append(",existing=").append(existingPercentage).
                        toString());
                return;
            }

            // Only the registered object from the transaction is changed. The cached clrs is read
            // first, so its value can still give the "existing" figure for the audit.
            tx = CreditUtilC.startTransaction(ruleSetTransactionReadOnlyClasses);
            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject();

            if (isDebugEnabled) {
                log.debug(new StringBuilder(200).
                        append("CLAS.setSuspensionPercentage : org=").append(creditProviderOrg.getShortName()).
                        append(",percentage=").append(percentage).
                        append(",existing=").append(existingPercentage).
                        append(",new tx=").append(tx != null).
                        toString());
            }
            
            registeredClrs.setSuspensionPercentage(percentage);
            // The audit records the value read back from the registered object, so it shows what
            // was stored.
            CreditLimitAdminAuditManagerC.getInstance().
                    auditOrgLevelSuspensionPercentage(creditProviderOrg,
                    existingPercentage,
                    registeredClrs.getSuspensionPercentage());

            // The counterparty is null, so the update covers the provider organisation as a whole.
            creditWorkflowManager.sendCreditUtilizationUpdate(null,
                    creditProviderOrg, null, null, CreditMessageEvent.SETSUSPENSIONPERCENTAGE);

            HashMap<String, String> propertiesMap = new HashMap<String, String>(1);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETSUSPENSIONPERCENTAGE.getName());
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().
                getCreditRemoteTransactionFunctor(
                        CreditMessageEvent.SETSUSPENSIONPERCENTAGE.getName());            
            if (remoteFunctor != null) {
                // The functor is added to the current transaction, not to tx itself. It is queued
                // before endTransaction, so it goes out with that commit.
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            } else {
                log.info("CLAS.setSuspensionPercentage : No remote notification functor registered. " +
                        "event=" + CreditMessageEvent.SETSUSPENSIONPERCENTAGE.getName());
            }
            // Anything thrown up to and including this point falls into the catch, where the
            // transaction is released. The caller sees no exception.
            CreditUtilC.endTransaction(tx);

            if (isDebugEnabled) {
                log.debug(new StringBuilder(200).
                    append("CLAS.setSuspensionPercentage : End. ").
                    append("creditProviderOrg=").append(creditProviderOrg.getShortName()).
                    append(",percentage=").append(percentage).
                    append(" took ms=").append(System.currentTimeMillis() - t0).
                    toString());
            }
        } catch (Exception e) {
            log.warn("CLAS.setSuspensionPercentage : org=" + creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

    /**
     * Counterparty-level version of the suspension percentage setter. It works on the active
     * counterparty rule for the provider's trading party. It does nothing if the counterparty
     * fails validation or has no active rule.
     */
    @Override
    public void setSuspensionPercentage(Organization creditProviderOrg, TradingParty creditCpty, double percentage) {
        boolean isDebugEnabled = log.isDebugEnabled();
        long t0 = System.currentTimeMillis();
        if (isDebugEnabled)
            log.debug(new StringBuilder(200).
                    append("CLAS.setSuspensionPercentage : Begin. ").
                    append("creditProviderOrg=").append(creditProviderOrg).
                    append(",creditCpty=").append(creditCpty).
                    append(",percentage=").append(percentage).
                    toString());

        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "setSuspensionPercentage"))
            return;

        if (!CreditUtilC.validateUtilizationPercentage(percentage)) {
            log.debug(new StringBuilder(200).
                    append("CLAS.setSuspensionPercentage : Invalid suspension percentage=").
                    append(percentage).
                    toString());
            throw new CreditLimitException("Credit.Admin.Suspension.Percentage.Validation.Error", Double.valueOf(percentage));
        }
        // The counterparty is mapped to the provider's own trading party before the rule lookup,
        // so the rule is found from the provider's side.
        TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);

        IdcTransaction tx = null;
        try {
            CounterpartyCreditLimitRule cclr =
                    CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
            if (cclr == null) {
                log.warn("CLAS.setSuspensionPercentage : No counterparty credit limit rule for org=" +
                        creditProviderOrg.getShortName() + ",tp=" + creditCpty.getShortName());
                return;
            }
            
            Double existingPercentage = cclr.getSuspensionPercentage();
            // The same unboxed compare as at org level. A null existing value is always treated as
            // a change.
            if (existingPercentage != null && existingPercentage == percentage) {
                log.info(new StringBuilder(200).
                        append("CLAS.setSuspensionPercentage : New value is same as existing value. ").
                        append("org=").append(creditProviderOrg.getShortName()).
                        append(",tp=").append(creditTp.getShortName()).
                        append(",percentage=").append(percentage).
                        append(",existing=").append(existingPercentage).
                        append(",new tx=").append(tx != null).
                        toString());
                return;
            }

            tx = CreditUtilC.startTransaction(cptyRuleTransactionReadOnlyClasses);
            CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cclr.getRegisteredObject();

            if (isDebugEnabled) {
                log.debug(new StringBuilder(200).
                        append("CLAS.setSuspensionPercentage : org=").append(creditProviderOrg.getShortName()).
                        append(",tp=").append(creditTp.getShortName()).
                        append(",percentage=").append(percentage).
                        append(",existing=").append(existingPercentage).
                        append(",new tx=").append(tx != null).
                        toString());
            }

            registeredCclr.setSuspensionPercentage(percentage);
            // A rule with no trading party applies to the whole counterparty organisation. The
            // audit records this level.
            boolean isCptyOrgLevel = cclr.getTradingParty() == null;
            CreditLimitAdminAuditManagerC.getInstance().
                    auditCounterpartyLevelSuspensionPercentage(creditProviderOrg,
                    isCptyOrgLevel,
                    creditCpty,
                    creditCpty.getLegalEntityOrganization(),
                    existingPercentage, registeredCclr.getSuspensionPercentage());

            creditWorkflowManager.sendCreditUtilizationUpdate(creditCpty,
                    creditProviderOrg, null, null, CreditMessageEvent.SETSUSPENSIONPERCENTAGE);

            HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
            propertiesMap.put("CreditProviderOrganization",
                    creditProviderOrg.getGUID());
            propertiesMap.put("CreditCounterpartyOrganization",
                    cclr.getTradingPartyOrganization().getGUID());
            // The counterparty GUID is sent only for rules tied to a trading party. Org-level
            // rules leave it out.
            if (cclr.getTradingParty() != null) {
                propertiesMap.put("CreditCounterparty", cclr.getTradingParty().getGUID());
            }
            propertiesMap.put("event", CreditMessageEvent.SETSUSPENSIONPERCENTAGE.getName());

            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().
                getCreditRemoteTransactionFunctor(
                        CreditMessageEvent.SETSUSPENSIONPERCENTAGE.getName());            
            if (remoteFunctor != null) {
                // When a functor exists, this overwrites the entry set above. The caller's
                // creditCpty GUID is always sent, even for org-level rules.
                propertiesMap.put("CreditCounterparty", creditCpty.getGUID());
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            } else {
                log.info("CLAS.setSuspensionPercentage : No remote notification functor registered. " +
                        "event=" + CreditMessageEvent.SETSUSPENSIONPERCENTAGE.getName());
            }         
            CreditUtilC.endTransaction(tx);

            if (isDebugEnabled) {
                log.debug(new StringBuilder(200).
                        append("CLAS.setSuspensionPercentage : End. ").
                        append("creditProviderOrg=").append(creditProviderOrg.getShortName()).
                        append(",creditCpty=").append(creditCpty.getShortName()).
                        append(",percentage=").append(percentage).
                        append(" took ms=").append(System.currentTimeMillis() - t0).
                        toString());
            }
        } catch (Exception e) {
            log.warn("CLAS.setSuspensionPercentage : org=" + creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

    /**
     * Sets or clears the org-level notification email. A null email clears it and skips format
     * validation. A non-null email that fails validation throws CreditLimitException. No
     * utilization update or remote functor is sent for this change.
     */
    @Override
    public void setNotificationEmailAddress(Organization creditProviderOrg, String email) {
        boolean isDebugEnabled = log.isDebugEnabled();
        long t0 = System.currentTimeMillis();
        if (isDebugEnabled)
            log.debug(new StringBuilder(200).
                    append("CLAS.setNotificationEmailAddress : Begin. ").
                    append("creditProviderOrg=").append(creditProviderOrg).
                    append(",email=").append(email).
                    toString());

        if (!validateCreditProvider(creditProviderOrg, "setNotificationEmailAddress"))
            return;

        if (email != null) {
            if (!CreditUtilC.validateEmailIds(email)) {
                log.debug(new StringBuilder(200).
                        append("CLAS.setNotificationEmailAddress : Invalid email address=").
                        append(email).
                        toString());
                throw new CreditLimitException("Credit.Admin.Notification.Email.Validation.Error", email);
            }
        }

        IdcTransaction tx = null;
        try {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);

            String existingEmail = clrs.getNotificationEmailAddress();
            // Null-safe equality. Setting null over null, or the same string again, is a no-op
            // with no audit.
            if ((existingEmail == null && email == null) ||
                    (existingEmail != null && email != null && existingEmail.equals(email))) {
                log.info(new StringBuilder(200).
                        append("CLAS.setNotificationEmailAddress : Same as existing value. ").
                        append("org=").append(creditProviderOrg.getShortName()).
                        append(",email=").append(email).
                        append(",existing=").append(existingEmail).
                        append(",new tx=").append(tx != null).
                        toString());
                return;
            }

            tx = CreditUtilC.startTransaction(ruleSetTransactionReadOnlyClasses);
            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject();

            if (isDebugEnabled) {
                log.debug(new StringBuilder(200).
                        append("CLAS.setNotificationEmailAddress : org=").append(creditProviderOrg.getShortName()).
                        append(",email=").append(email).
                        append(",existing=").append(existingEmail).
                        append(",new tx=").append(tx != null).
                        toString());
            }

            registeredClrs.setNotificationEmailAddress(email);
            CreditLimitAdminAuditManagerC.getInstance().
                    auditOrgLevelNotificationEmailAddress(creditProviderOrg,
                    existingEmail, email);

            CreditUtilC.endTransaction(tx);

            if (isDebugEnabled) {
                log.debug(new StringBuilder(200).
                    append("CLAS.setNotificationEmailAddress : End. ").
                    append("creditProviderOrg=").append(creditProviderOrg.getShortName()).
                    append(",email=").append(email).
                    append(" took ms=").append(System.currentTimeMillis() - t0).
                    toString());
            }
        } catch (Exception e) {
            log.warn("CLAS.setNotificationEmailAddress : org=" + creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

    /**
     * Counterparty-level notification email setter. It follows the org-level rules for null and
     * unchanged values. It returns quietly if validation fails or no active counterparty rule
     * exists.
     */
    @Override
    public void setNotificationEmailAddress(Organization creditProviderOrg, TradingParty creditCpty, String email) {
        boolean isDebugEnabled = log.isDebugEnabled();
        long t0 = System.currentTimeMillis();
        if (isDebugEnabled)
            log.debug(new StringBuilder(200).
                    append("CLAS.setNotificationEmailAddress : Begin. ").
                    append("creditProviderOrg=").append(creditProviderOrg).
                    append(",creditCpty=").append(creditCpty).
                    append(",email=").append(email).
                    toString());

        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "setNotificationEmailAddress"))
            return;

        if (email != null) {
            if (!CreditUtilC.validateEmailIds(email)) {
                log.debug(new StringBuilder(200).
                    append("CLAS.setNotificationEmailAddress : Invalid email address=").
                    append(email).
                    toString());
                throw new CreditLimitException("Credit.Admin.Notification.Email.Validation.Error", email);
            }
        }
        
        IdcTransaction tx = null;
        try {
            // This mapping happens inside the try, unlike in the suspension setter. A failure here
            // is logged rather than thrown.
            TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);

            CounterpartyCreditLimitRule cclr =
                CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
            if (cclr == null) {
                log.warn("CLAS.setNotificationEmailAddress : No counterparty credit limit rule for org=" +
                        creditProviderOrg.getShortName() + ",tp=" + creditCpty.getShortName());
                return;
            }
            
            String existingEmail = cclr.getNotificationEmailAddress();
            if ((existingEmail == null && email == null) ||
                    (existingEmail != null && email != null && existingEmail.equals(email))) {
                log.info(new StringBuilder(200).
                        append("CLAS.setNotificationEmailAddress : Same as existing value. ").
                        append("org=").append(creditProviderOrg.getShortName()).
                        append(",tp=").append(creditTp.getShortName()).
                        append(",email=").append(email).
                        append(",existing=").append(existingEmail).
                        append(",new tx=").append(tx != null).
                        toString());
                return;
            }

            tx = CreditUtilC.startTransaction(cptyRuleTransactionReadOnlyClasses);
            CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cclr.getRegisteredObject();

            if (isDebugEnabled) {
                log.debug(new StringBuilder(200).
                        append("CLAS.setNotificationEmailAddress : org=").append(creditProviderOrg.getShortName()).
                        append(",tp=").append(creditTp.getShortName()).
                        append(",email=").append(email).
                        append(",existing=").append(existingEmail).
                        append(",new tx=").append(tx != null).
                        toString());
            }

            registeredCclr.setNotificationEmailAddress(email);
            // True when the rule covers the whole counterparty organisation rather than one
            // trading party. The audit records this level.
            boolean isCptyOrgLevel = cclr.getTradingParty() == null;

            CreditLimitAdminAuditManagerC.getInstance().
                    auditCounterpartyLevelNotificationEmailAddress(creditProviderOrg,
                    isCptyOrgLevel,
                    creditCpty,
                    creditCpty.getLegalEntityOrganization(),
                    existingEmail, email);
            
            CreditUtilC.endTransaction(tx);

            if (isDebugEnabled) {
                log.debug(new StringBuilder(200).
                        append("CLAS.setNotificationEmailAddress : End. ").
                        append("creditProviderOrg=").append(creditProviderOrg.getShortName()).
                        append(",creditCpty=").append(creditCpty.getShortName()).
                        append(",email=").append(email).
                        append(" took ms=").append(System.currentTimeMillis() - t0).
                        toString());
            }
        } catch (Exception e) {
            log.warn("CLAS.setNotificationEmailAddress : org=" + creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

    /**
     * Returns the configured limit amount of the first rule whose classification matches clsf.
     * Returns 0.0 when validation fails, when there is no active rule, when nothing matches, or on
     * any error. So 0.0 cannot be told apart from a real zero limit. A null clsf throws
     * IdcRuntimeException.
     */
    @Override
    public double getCreditLimit(Organization creditProviderOrg, TradingParty creditCpty,
                                 CreditLimitClassification clsf) {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).
                    append("CLAS.getCreditLimit : Begin. ").
                    append("creditProviderOrg=").append(creditProviderOrg).
                    append(",creditCpty=").append(creditCpty).
                    append(",clsf=").append(clsf).
                    toString());
        }

        if (clsf == null) {
            log.warn("CLAS.getCreditLimit : Parameters not specified.");
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
        }

        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "getCreditLimit")) {
            return 0.0;
        }

        try {
            // The caller's creditCpty is used directly here. It is not mapped to the provider's
            // trading party as the setters do.
            CounterpartyCreditLimitRule cclr =
                CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
            if (cclr == null) {
                log.warn("CLAS.getCreditLimit : No cpty rule found for org="
                        + creditProviderOrg.getShortName()
                        + ",creditCpty=" + creditCpty.getShortName());
                return 0.0;
            }
            
            Collection<CreditLimitRule> rules = CreditUtilC.getCreditLimitRules(cclr);
            // Only the first matching classification counts. Any later rule with the same
            // classification is ignored.
            for (CreditLimitRule clr : rules) {
                if (clsf.isSameAs(clr.getClassification())) {
                    return clr.getLimitAmount();
                }
            }
            log.info(new StringBuilder(200).
                    append("CLAS.getCreditLimit : No credit limit rule with clsf=").append(clsf).
                    append(",creditProviderOrg=").append(creditProviderOrg.getShortName()).
                    append(",creditCpty=").append(creditCpty.getShortName()).
                    toString());
        } catch (Exception e) {
            log.warn("CLAS.getCreditLimit : org=" + creditProviderOrg.getShortName() +
                    ",creditCpty=" + creditCpty.getShortName(), e);
        }
        return 0.0;
    }

    /**
     * Date-aware lookup. A daily rule gives the limit from that date's credit utilization. Any
     * other rule gives its configured amount. A null clsf or date throws IdcRuntimeException.
     * Other failures return 0.0.
     */
    @Override
    public double getCreditLimit(Organization creditProviderOrg, TradingParty creditCpty,
                                 CreditLimitClassification clsf, IdcDate date) {
        boolean isDebugEnabled = log.isDebugEnabled();
        if (isDebugEnabled) {
            log.debug(new StringBuilder(200).
                    append("CLAS.getCreditLimit : Begin. ").
                    append("creditProviderOrg=").append(creditProviderOrg).
                    append(",creditCpty=").append(creditCpty).
                    append(",clsf=").append(clsf).
                    append(",date=").append(date).
                    toString());
        }

        if (clsf == null || date == null) {
            log.warn("CLAS.getCreditLimit : Parameters not specified.");
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
        }

        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "getCreditLimit")) {
            return 0.0;
        }
        
        try {
            CounterpartyCreditLimitRule cclr =
                CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
            if (cclr == null) {
                log.warn("CLAS.getCreditLimit : No counterparty credit limit rule found for org="
                        + creditProviderOrg.getShortName()
                        + ",creditCpty=" + creditCpty.getShortName());
                return 0.0;
            }

            Collection<CreditLimitRule> rules = CreditUtilC.getCreditLimitRules(cclr);
            for (CreditLimitRule clr : rules) {
                if (clsf.isSameAs(clr.getClassification())) {
                    if (clr instanceof DailyCreditLimitRule) {
                        DailyCreditLimitRule dclr = (DailyCreditLimitRule) clr;
                        CreditUtilization cu = CreditUtilizationManagerC.getInstance().
                                getCreditUtilizationForDate(dclr, date);
                        // With no utilization for the date, the loop goes on to later rules. If
                        // none of them yields a value, the method returns 0.0.
                        if (cu != null) {
                            return cu.getLimit();
                        } else {
                            log.warn("CLAS.getCreditLimit : No credit utilization found for org=" +
                                    creditProviderOrg.getShortName() + ",creditCpty=" +
                                    creditCpty.getShortName());
                        }
                    } else {
                        return clr.getLimitAmount();
                    }
                }
            }
        } catch (Exception e) {
            log.warn("CLAS.getCreditLimit : org=" + creditProviderOrg.getShortName(), e);
        }
        return 0.0;
    }

}
