package com.galtaren.finance.creditLimit.admin;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitException;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import java.util.Vector;

/**
 * @see CreditLimitAdminService
 */
public class CreditLimitAdminServiceC implements CreditLimitAdminService {

    /**
     * The log category is taken from CreditAdminServiceLoggerC, not from this class.
     */
    private Log log = LogFactory.getLog (CreditAdminServiceLoggerC.class);

    /**
     * This is shared by every instance and passed to startTransaction by the org function setters.
     * Each of those calls then passes tx to addReadOnlyClass with the rule set class.
     */
    private static Vector<Class> readOnlyClasses = new Vector<> (16);

    /**
     * This is the read-only class list for transactions that change the org-level rule set
     * percentages.
     */
    private static Vector<Class> ruleSetTransactionReadOnlyClasses = new Vector<> (25);

    /**
     * This is the read-only class list for transactions that change a counterparty credit limit
     * rule.
     */
    private static Vector<Class> cptyRuleTransactionReadOnlyClasses = new Vector<> (25);

    public void setDefaultDailyNettingMethodology (Organization creditProviderOrg,
                                                   CreditUtilizationCalculator nettingCalc) {
        // The start time is used only for the elapsed milliseconds in the closing debug log.
        long t0 = System.currentTimeMillis();

        if (log.isDebugEnabled()) {
            log.debug (new StringBuilder (200)
                          .append ("CLAS.setDefaultDailyNettingMethodology : Begin. creditProviderOrg=")
                          .append (creditProviderOrg).append (",nettingCalc=").append (nettingCalc).toString());
        }

        // Check if organization is a valid credit provider organization
        if (!validateCreditProvider (creditProviderOrg, "setDefaultDailyNettingMethodology")) {
            // An invalid credit provider ends the call quietly. validateCreditProvider gets the
            // method name, which it can use in its own reporting.
            return;
        }

        // Check if the calculator matches credit provider daily settlement classification
        if ((nettingCalc != null)
            && !CreditUtilC.validateCreditUtilizationCalculator (nettingCalc,
                                                                 CreditLimitConstants.DAILY_SETTLEMENT_CLASSIFICATION)) {
            log.warn ("CLAS.setDefaultDailyNettingMethodology : Not a matching calculator. calc=" + nettingCalc);
            // A calculator that does not match the daily settlement classification is rejected
            // with an exception. This throw is outside the try, so it reaches the caller instead
            // of being swallowed.
            throw new CreditLimitException ("Credit.Admin.Netting.Calculator.Validation.Error", nettingCalc);
        }

        IdcTransaction tx = null;
        try {
            //Get the old calc for auditing
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction (creditProviderOrg);

            // The current calculator is read before any transaction starts and is kept as the old
            // value for the audit.
            CreditUtilizationCalculator existingDailyCalc = orgFunc.getDefaultDailyCreditUtilizationCalculator();

            // Nothing changes when both the old and new calculators are null, or when the old one
            // is the same as the new one. A null old calculator with a non-null new one goes on to
            // the update. isSameAs is called on the old calculator, so a null new value still
            // reaches it when an old one exists.
            if (((nettingCalc == null) && (existingDailyCalc == null)) ||
                    ((existingDailyCalc != null) && existingDailyCalc.isSameAs (nettingCalc))) {
                log.info (new StringBuilder (200).append (
                            "CLAS.setDefaultDailyNettingMethodology : Same as existing calculator. calc=").append (
                            nettingCalc).append (",creditProviderOrg=").append (
                            creditProviderOrg.getShortName()).append (",existingDailyCalc=").append (
                            existingDailyCalc).toString());
                return;

            }

            // The transaction is opened only after the no-op check, so an unchanged value never
            // opens a transaction and the early return has nothing to release.
            tx = CreditUtilC.startTransaction (readOnlyClasses);

            // Rule set class is kept read-only in this transaction
            addReadOnlyClass (tx, CreditLimitRuleSetC.class);

            // The update is applied to the object returned by getRegisteredObject once the
            // transaction has started, not to the instance read above. That earlier instance only
            // supplies the old calculator for the audit record.
            CreditLimitOrgFunction registeredOrgFunc = (CreditLimitOrgFunction) orgFunc.getRegisteredObject();

            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setDefaultDailyNettingMethodology : org=")
                              .append (creditProviderOrg.getShortName()).append (",nettingCalc=").append (nettingCalc).append (
                             ",existingDailyCalc").append (
                             existingDailyCalc).append (",newTx=").append (tx != null).toString());
            }

            // The new calculator is also taken through getRegisteredObject before it is assigned.
            // A null argument clears the org's default daily calculator.
            registeredOrgFunc.setDefaultDailyCreditUtilizationCalculator ((nettingCalc != null)
                                                                          ? (CreditUtilizationCalculator) nettingCalc.getRegisteredObject()
                                                                          : null);

            // The audit gets the calculator read before the change and the calculator as passed
            // in. It runs before endTransaction, so its call happens inside the open transaction.
            CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelDailyNettingMethodology (creditProviderOrg,
                                                                                              existingDailyCalc,
                                                                                              nettingCalc);

            CreditUtilC.endTransaction (tx);
            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setDefaultDailyNettingMethodology : End. creditProviderOrg=")
                              .append (creditProviderOrg.getShortName()).append (" took ms=")
                              .append (System.currentTimeMillis() - t0).toString());
            }
        } catch (Exception e) {
            log.warn ("CLAS.setDefaultDailyNettingMethodology : org=" + creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction (tx);
        }
    }

    /**
     * Returns null both when the organization is not a valid credit provider and when the lookup
     * fails. Callers cannot tell those cases apart from an org with no currency set.
     */
    public Currency getDefaultLimitCurrency (Organization creditProviderOrg) {

        if (!validateCreditProvider (creditProviderOrg, "getDefaultLimitCurrency")) {
            return null;
        }

        try {
            return CreditUtilC.getCreditLimitOrgFunction (creditProviderOrg).getCreditLimitCurrency();
        } catch (Exception e) {
            log.warn ("CLAS.getDefaultLimitCurrency : Error getting default limit " +
                         "currency for creditProviderOrg=" + creditProviderOrg, e);
            return null;
        }
    }

    public void setDefaultLimitCurrency (Organization creditProviderOrg, Currency ccy) {
        long t0 = System.currentTimeMillis();

        if (log.isDebugEnabled()) {
            log.debug (new StringBuilder (200)
                          .append ("CLAS.setDefaultLimitCurrency : Begin. creditProviderOrg=")
                          .append (creditProviderOrg).append (",ccy=").append (ccy).toString());
        }

        // Check if organization is a valid credit provider organization
        if (!validateCreditProvider (creditProviderOrg, "setDefaultLimitCurrency")) {
            return;
        }

        // Check if currency passed in is not null
        if (ccy == null) {
            log.debug (new StringBuilder (200).append ("CLAS.setDefaultLimitCurrency : Invalid currency=").append (
                          ccy).toString());
            // This throw is before the try, so it propagates to the caller.
            throw new CreditLimitException ("Credit.Admin.Limit.Currency.Validation.Error", ccy);
        }

        IdcTransaction tx = null;
        try {
            //Get the old ccy for auditing
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction (creditProviderOrg);
            Currency existingLimitCcy = orgFunc.getCreditLimitCurrency();

            //Check if new ccy is same as old ccy
            if (ccy.isSameAs (existingLimitCcy)) {
                log.info (new StringBuilder (200).append (
                             "CLAS.setDefaultLimitCurrency : Same as existing currency. ccy=").append (ccy).append (
                             ",creditProviderOrg=").append (creditProviderOrg.getShortName()).append (
                             ",existingLimitCcy=").append (existingLimitCcy).toString());
                return;
            }

            // The transaction starts only after the same-value check, so repeated identical
            // updates cost no transaction.
            tx = CreditUtilC.startTransaction (readOnlyClasses);

            // Rule set class is kept read-only in this transaction
            addReadOnlyClass (tx, CreditLimitRuleSetC.class);

            CreditLimitOrgFunction registeredOrgFunc = (CreditLimitOrgFunction) orgFunc.getRegisteredObject();

            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setDefaultLimitCurrency : org=")
                              .append (creditProviderOrg.getShortName()).append (",ccy=").append (ccy).append (
                             ",existingCcy=")
                              .append (existingLimitCcy).append (",newTx=").append (tx != null).toString());
            }

            // The currency is registered in the transaction before it is assigned. The audit below
            // receives the unregistered instance passed in.
            Currency registeredCcy = (Currency) ccy.getRegisteredObject();
            registeredOrgFunc.setCreditLimitCurrency (registeredCcy);

            CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelLimitCurrency (creditProviderOrg,
                                                                                    existingLimitCcy,
                                                                                    ccy);

            CreditUtilC.endTransaction (tx);

            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setDefaultLimitCurrency : End. creditProviderOrg=")
                              .append (creditProviderOrg.getShortName())
                              .append (" took ms=").append (System.currentTimeMillis() - t0).toString());
            }
        } catch (Exception e) {
            log.warn ("CLAS.setDefaultLimitCurrency : org=" + creditProviderOrg.getShortName(), e);
            // Failures after validation are logged and swallowed. The method returns normally with
            // no change applied.
            CreditUtilC.releaseTransaction (tx);
        }
    }

    /**
     * @see CreditLimitRuleSet#setNotificationPercentage
     */
    public void setNotificationPercentage (Organization creditProviderOrg, double percentage) {
        long t0 = System.currentTimeMillis();

        if (log.isDebugEnabled()) {
            log.debug (new StringBuilder (200)
                          .append ("CLAS.setNotificationPercentage : Begin. creditProviderOrg=")
                          .append (creditProviderOrg).append (",percentage=").append (percentage).toString());
        }

        // Check if organization is a valid credit provider organization
        if (!validateCreditProvider (creditProviderOrg, "setNotificationPercentage")) {
            return;
        }

        // The range check is done by CreditUtilC.validateUtilizationPercentage. A rejected value
        // throws before any transaction, and the exception reaches the caller.
        if (!CreditUtilC.validateUtilizationPercentage (percentage)) {
            throw new CreditLimitException ("Credit.Admin.Notification.Percentage.Validation.Error",
                                            Double.valueOf (percentage));
        }

        // This lookup is outside the try, so a failure here propagates. In the org-level
        // setWarningPercentage the same lookup sits inside the try and is caught.
        CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet (creditProviderOrg);

        IdcTransaction tx = null;

        try {
            Double existingPercentage = clrs.getNotificationPercentage();

            // The values are compared with exact double equality, so for example 80.0 against 80.0
            // skips the update while 80.0 against 80.00001 writes it. A null existing percentage
            // always leads to a write.
            if ((existingPercentage != null) && (existingPercentage.doubleValue() == percentage)) {
                log.info (new StringBuilder (200)
                             .append ("CLAS.setNotificationPercentage : New value is same as existing value. org=")
                             .append (creditProviderOrg.getShortName()).append (",percentage=").append (percentage)
                             .append (",existing=").append (existingPercentage).toString());
                return;
            }

            //Start the transaction only if it is not the same as old value
            tx = CreditUtilC.startTransaction (ruleSetTransactionReadOnlyClasses);

            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject();

            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setNotificationPercentage : org=")
                              .append (creditProviderOrg.getShortName()).append (",percentage=").append (percentage)
                              .append (",existing=").append (existingPercentage)
                              .append (",new tx=").append (tx != null).toString());
            }

            registeredClrs.setNotificationPercentage (percentage);

            // The new value for the audit is read back from the registered rule set, so the audit
            // records what the setter stored, not the raw argument.
            CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelNotificationPercentage (creditProviderOrg,
                                                                                             existingPercentage,
                                                                                             registeredClrs.getNotificationPercentage());

            CreditUtilC.endTransaction (tx);
            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setNotificationPercentage : End. creditProviderOrg=")
                              .append (creditProviderOrg.getShortName()).append (",percentage=").append (percentage)
                              .append (" took ms=").append (System.currentTimeMillis() - t0).toString());
            }
        } catch (Exception e) {
            log.warn ("CLAS.setNotificationPercentage : org=" + creditProviderOrg.getShortName(), e);
            // Errors inside the try are logged and swallowed, and the transaction is released.
            CreditUtilC.releaseTransaction (tx);
        }
    }

    /**
     * @see CounterpartyCreditLimitRule#setNotificationPercentage
     */
    public void setNotificationPercentage (Organization creditProviderOrg, TradingParty creditCpty,
                                           double percentage) {
        long t0 = System.currentTimeMillis();

        if (log.isDebugEnabled()) {
            log.debug (new StringBuilder (200)
                          .append ("CLAS.setNotificationPercentage : Begin. creditProviderOrg=")
                          .append (creditProviderOrg).append (",creditCpty=").append (creditCpty).append (
                         ",percentage=")
                          .append (percentage).toString());
        }

        // Check if organization is a valid credit provider organization and the counterparty
        // is a valid credit counterparty for the credit provider
        if (!validateCreditCounterparty (creditProviderOrg, creditCpty, "setNotificationPercentage")) {
            // validateCreditCounterparty checks the provider and the counterparty together. If it
            // fails, the call returns without changing anything.
            return;
        }

        // Check if percentage is valid
        if (!CreditUtilC.validateUtilizationPercentage (percentage)) {
            log.debug (new StringBuilder (200)
                          .append ("CLAS.setNotificationPercentage : Invalid notification percentage=")
                          .append (percentage).toString());
            throw new CreditLimitException ("Credit.Admin.Notification.Percentage.Validation.Error",
                                            Double.valueOf (percentage));
        }

        // The trading party is resolved for the provider org before the active rule lookup.
        TradingParty creditTp = CounterpartyUtilC.getTradingParty (creditCpty, creditProviderOrg);

        IdcTransaction tx = null;

        try {
            //Get the active cclr for the counterparty
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty (
                                                  creditProviderOrg,
                                                  creditTp);
            // With no active counterparty rule there is nothing to update. The method warns and
            // returns before any transaction is opened.
            if (cclr == null) {
                log.warn (
                   "CLAS.setNotificationPercentage : No counterparty credit limit rule for org=" +
                   creditProviderOrg.getShortName() + ",tp=" + creditCpty.getShortName());
                return;
            }

            Double existingPercentage = cclr.getNotificationPercentage();

            //Check if new percentage same as existing percentage
            if ((existingPercentage != null) && (existingPercentage.doubleValue() == percentage)) {
                log.info (new StringBuilder (200)
                             .append ("CLAS.setNotificationPercentage : New value is same as existing value. org=")
                             .append (creditProviderOrg.getShortName()).append (",tp=").append (creditTp.getShortName())
                             .append (",percentage=")
                             .append (percentage).append (",existing=").append (existingPercentage)
                             .append (",new tx=").append (tx != null).toString());
                return;
            }

            // The transaction uses the counterparty rule read-only list, not the rule set list.
            tx = CreditUtilC.startTransaction (cptyRuleTransactionReadOnlyClasses);

            CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cclr.getRegisteredObject();

            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setNotificationPercentage : org=")
                              .append (creditProviderOrg.getShortName()).append (",tp=").append (creditTp.getShortName())
                              .append (
                             ",percentage=").append (percentage).append (",existing=").append (existingPercentage)
                              .append (",new tx=").append (tx != null).toString());
            }

            registeredCclr.setNotificationPercentage (percentage);

            // A rule with no trading party is treated as counterparty-org level for the audit.
            // This is read from the rule found by the lookup, not from the registered copy.
            boolean isCptyOrgLevel = cclr.getTradingParty() == null;

            // The audit gets both the counterparty and its legal entity organization, with the old
            // value read before the change and the new value read back from the registered rule.
            CreditLimitAdminAuditManagerC.getInstance()
                                         .auditCounterpartyLevelNotificationPercentage (creditProviderOrg,
                                                                                        isCptyOrgLevel,
                                                                                        creditCpty,
                                                                                        creditCpty.getLegalEntityOrganization(),
                                                                                        existingPercentage,
                                                                                        registeredCclr.getNotificationPercentage());

            CreditUtilC.endTransaction (tx);

            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setNotificationPercentage : End. creditProviderOrg=")
                              .append (creditProviderOrg.getShortName()).append (",creditCpty=").append (
                             creditCpty.getShortName())
                              .append (",percentage=").append (percentage)
                              .append (" took ms=").append (System.currentTimeMillis() - t0).toString());
            }
        } catch (Exception e) {
            log.warn ("CLAS.setNotificationPercentage : org=" + creditProviderOrg.getShortName(), e);
            // Failures after validation are logged and swallowed, with the transaction released. A
            // null rule or an unchanged value returns earlier without opening one.
            CreditUtilC.releaseTransaction (tx);
        }
    }

    /**
     * @see CreditLimitRuleSet#setWarningPercentage
     */
    public void setWarningPercentage (Organization creditProviderOrg, double percentage) {
        long t0 = System.currentTimeMillis();

        if (log.isDebugEnabled()) {
            log.debug (new StringBuilder (200)
                          .append ("CLAS.setWarningPercentage : Begin. creditProviderOrg=")
                          .append (creditProviderOrg).append (",percentage=").append (percentage).toString());
        }

        // Check if organization is a valid credit provider organization
        if (!validateCreditProvider (creditProviderOrg, "setWarningPercentage")) {
            return;
        }

        // Check if percentage is valid
        if (!CreditUtilC.validateUtilizationPercentage (percentage)) {
            log.debug (new StringBuilder (200)
                          .append ("CLAS.setWarningPercentage : Invalid warning percentage=")
                          .append (percentage).toString());

            // An invalid warning percentage throws before the try, so it reaches the caller.
            throw new CreditLimitException ("Credit.Admin.Warning.Percentage.Validation.Error", Double.valueOf (percentage));
        }

        IdcTransaction tx = null;

        try {
            // Here the rule set lookup is inside the try, so a failure to find it is logged and
            // swallowed, not thrown.
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet (creditProviderOrg);
            Double existingPercentage = clrs.getWarningPercentage();

            //Check if existing warning percentage is same as new warning percent
            if ((existingPercentage != null) && (existingPercentage.doubleValue() == percentage)) {
                log.info (new StringBuilder (200)
                             .append ("CLAS.setWarningPercentage : New value is same as existing value. org=")
                             .append (creditProviderOrg.getShortName())
                             .append (",percentage=").append (percentage).append (",existing=").append (
                             existingPercentage)
                             .append (",new tx=").append (tx != null).toString());
                return;
            }

            //Start the transaction only if it is not the same as old value
            tx = CreditUtilC.startTransaction (ruleSetTransactionReadOnlyClasses);

            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject();

            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setWarningPercentage : org=")
                              .append (creditProviderOrg.getShortName()).append (",percentage=").append (percentage)
                              .append (",existing=").append (registeredClrs.getWarningPercentage())
                              .append (",new tx=").append (tx != null).toString());
            }

            registeredClrs.setWarningPercentage (percentage);

            // The audit records the value read before the change against the value the registered
            // rule set now holds.
            CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelWarningPercentage (creditProviderOrg,
                                                                                        existingPercentage,
                                                                                        registeredClrs.getWarningPercentage());

            CreditUtilC.endTransaction (tx);
            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setWarningPercentage : End. creditProviderOrg=")
                              .append (creditProviderOrg.getShortName()).append (
                             ",percentage=").append (percentage).append (" took ms=")
                              .append (System.currentTimeMillis() - t0).toString());
            }

            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setWarningPercentage : End. creditProviderOrg=")
                              .append (creditProviderOrg.getShortName()).append (
                             ",percentage=").append (percentage).append (" took ms=")
                              .append (System.currentTimeMillis() - t0).toString());
            }
        } catch (Exception e) {
            log.warn ("CLAS.setWarningPercentage : org=" + creditProviderOrg.getShortName(), e);
            // Errors after validation are logged here and the transaction is released. The caller
            // sees a normal return.
            CreditUtilC.releaseTransaction (tx);
        }
    }

    /**
     * @see CounterpartyCreditLimitRule#setWarningPercentage
     */
    public void setWarningPercentage (Organization creditProviderOrg, TradingParty creditCpty, double percentage) {
        long t0 = System.currentTimeMillis();

        if (log.isDebugEnabled()) {
            log.debug (new StringBuilder (200)
                          .append ("CLAS.setWarningPercentage : Begin. creditProviderOrg=")
                          .append (creditProviderOrg).append (",creditCpty=").append (creditCpty).append (
                         ",percentage=")
                          .append (percentage).toString());
        }

        // Check if organization is a valid credit provider organization and the counterparty
        // is a valid credit counterparty for the credit provider
        if (!validateCreditCounterparty (creditProviderOrg, creditCpty, "setWarningPercentage")) {
            // An invalid provider or counterparty ends the call without an exception.
            return;
        }

        // Check if percentage is valid
        if (!CreditUtilC.validateUtilizationPercentage (percentage)) {
            log.debug (new StringBuilder (200)
                          .append ("CLAS.setWarningPercentage : Invalid warning percentage=")
                          .append (percentage).toString());

            // A percentage rejected by the shared validator throws before any lookup or
            // transaction.
            throw new CreditLimitException ("Credit.Admin.Warning.Percentage.Validation.Error", Double.valueOf (percentage));
        }

        TradingParty creditTp = CounterpartyUtilC.getTradingParty (creditCpty, creditProviderOrg);

        IdcTransaction tx = null;

        try {
            //Get the active cclr for the counterparty
            CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty (
                                                  creditProviderOrg,
                                                  creditTp);
            // With no active rule for this trading party the method only warns. No rule is
            // created.
            if (cclr == null) {
                log.warn (
                        "CLAS.setWarningPercentage : No counterparty credit limit rule for org=" +
                        creditProviderOrg.getShortName() + ",tp=" + creditCpty.getShortName());
                return;
            }

            Double existingPercentage = cclr.getWarningPercentage();

            //Check if new warning percentage is same as existing warning percentage
            if ((existingPercentage != null) && (existingPercentage.doubleValue() == percentage)) {
                log.info (new StringBuilder (200)
                              .append ("CLAS.setWarningPercentage : New value is same as existing value. org=")
                              .append (creditProviderOrg.getShortName()).append (",tp=").append (
                             creditTp.getShortName())
                              .append (",percentage=").append (percentage).append (",existing=").append (
                             existingPercentage)
                              .append (",new tx=").append (tx != null).toString() );
                return;
            }

            // The counterparty rule read-only list is used for this transaction.
            tx = CreditUtilC.startTransaction (cptyRuleTransactionReadOnlyClasses);

            CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cclr.getRegisteredObject();

            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setWarningPercentage : org=")
                              .append (creditProviderOrg.getShortName()).append (",tp=").append (creditTp.getShortName())
                              .append (
                             ",percentage=").append (percentage).append (",existing=").append (existingPercentage)
                              .append (",new tx=").append (tx != null).toString());
            }

            registeredCclr.setWarningPercentage (percentage);

            // Org level means the active rule has no trading party. The audit uses this to tell a
            // counterparty-org rule from a trading-party rule.
            boolean isCptyOrgLevel = cclr.getTradingParty() == null;

            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelWarningPercentage (creditProviderOrg,
                                                                                                 isCptyOrgLevel,
                                                                                                 creditCpty,
                                                                                                 creditCpty.getLegalEntityOrganization(),
                                                                                                 existingPercentage,
                                                                                                 registeredCclr.getWarningPercentage());

            CreditUtilC.endTransaction (tx);
            if (log.isDebugEnabled()) {
                log.debug (new StringBuilder (200)
                              .append ("CLAS.setWarningPercentage : End. creditProviderOrg=")
                              .append (creditProviderOrg.getShortName()).append (",creditCpty=").append (
                             creditCpty.getShortName())
                              .append (",percentage=").append (percentage)
                              .append (" took ms=").append (System.currentTimeMillis() - t0).toString());
            }
        } catch (Exception e) {
            log.warn ("CLAS.setWarningPercentage : org=" + creditProviderOrg.getShortName(), e);
            // Any failure after the transaction may have started is logged, and the transaction is
            // released. Nothing is rethrown.
            CreditUtilC.releaseTransaction (tx);
        }
    }


}
