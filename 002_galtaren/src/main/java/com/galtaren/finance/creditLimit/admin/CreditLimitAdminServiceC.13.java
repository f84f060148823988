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
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.functor.CreditCurrencyPairGroupNotificationFunctorC;
import com.galtaren.finance.creditLimit.functor.CreditEnableNotificationFunctorC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheResetNotificationFunctorC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationRecalculationHandlerC;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageEvent;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/** Credit Limit Admin Service C containing methods that do creation, update and delete operations to the credit system. */
public class CreditLimitAdminServiceC
implements CreditLimitAdminService
{
    private Log log = LogFactory.getLog (CreditAdminServiceLoggerC.class);

    /** Read-only classes for general credit admin transactions. */
    private static Vector<Class> readOnlyClasses = new Vector <Class> (16);

    /** Read-only classes for credit limit rule set transactions. */
    private static Vector<Class> ruleSetTransactionReadOnlyClasses = new Vector <Class> (25);

    /** Read-only classes for counterparty credit limit rule transactions. */
    private static Vector<Class> cptyRuleTransactionReadOnlyClasses = new Vector <Class> (25);

    /**
     * Get the Daily PL flag
     * @param creditProviderOrg
     * @param creditCpty
     * @param clsf
     * @return dailyPL flag
     */
    @Override
    public Boolean isDailyPL (Organization creditProviderOrg,
        TradingParty creditCpty, CreditLimitClassification clsf)
    {
        if (clsf == null || ! validateCreditCounterparty (creditProviderOrg, creditCpty, "isDailyPL"))
            return null;

        try
        {
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty
                (creditProviderOrg, creditCpty);
            if (cptyRule == null)
            {
                log.info ("CLAS.isDailyPL : No cpty rule for org=" + creditProviderOrg);
                return null;
            }

            Collection <CreditLimitRule> rules = new ArrayList <CreditLimitRule> (cptyRule.getChildrenRules ());
            for (CreditLimitRule clr : rules)
            {
                if (clsf.isSameAs (clr.getClassification ()))
                    return clr.isDailyPL ();
            }
            log.info ("CLAS.isDailyPL : No credit limit rule with the clsf=" + clsf);
        }
        catch (Exception e)
        {
            log.warn ("CLAS.isDailyPL : Error getting dailyPL flag for creditProviderOrg=" + creditProviderOrg +
                ",creditCpty=" + creditCpty + ",clsf=" + clsf, e);
        }
        return null;
    }

    /**
     * Set the Daily PL flag
     * @param creditProviderOrg
     * @param creditCpty
     * @param clsf
     * @param dailyPL flag
     */
    @Override
    public void setDailyPL (Organization creditProviderOrg, TradingParty creditCpty,
        CreditLimitClassification clsf, Boolean dailyPL)
    {
        // Entry point for changing the daily PL flag on one classification's rule under the
        // provider's active counterparty rule. The call is a no-op when the counterparty fails
        // validation, no rule exists or the value is unchanged, and any exception is logged and
        // the transaction released rather than rethrown.
        long t0 = System.currentTimeMillis ();
        if (log.isDebugEnabled ()) log.debug ("CLAS.setDailyPL : Begin. creditProviderOrg=" +
            creditProviderOrg + ",creditCpty=" + creditCpty + ",clsf=" + clsf);
        if (clsf == null)
        {
            log.warn ("CLAS.setDailyPL : Parameters not specified.");
            throw new IdcRuntimeException (new IllegalArgumentException ("Insufficient parameters"));
        }

        if (! validateCreditCounterparty (creditProviderOrg, creditCpty, "setDailyPL"))
            return;
        TradingParty creditTp = CounterpartyUtilC.getTradingParty (creditCpty, creditProviderOrg);

        IdcTransaction tx = null;
        try
        {
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty
                (creditProviderOrg, creditTp);
            if (cptyRule == null)
            {
                log.warn ("CLAS.setDailyPL : No cpty rule. dailyPL=" + dailyPL + ",creditProviderOrg=" +
                    creditProviderOrg.getShortName () + ",creditCpty=" + creditCpty.getShortName () +
                    ",clsf=" + clsf.getShortName ());
                return;
            }

            CreditLimitRule clr = CreditUtilC.getCreditLimitRule (cptyRule, clsf);
            if (clr == null)
            {
                log.warn ("CLAS.setDailyPL : No credit limit rule found in cpty rule=" + cptyRule +
                    ",creditProviderOrg=" + creditProviderOrg + ",clsf=" + clsf);
                return;
            }

            // Null and null count as equal, so clearing an already unset flag opens no
            // transaction. A change from null to false or from true to null still writes.
            Boolean existingDailyPL = clr.isDailyPL ();
            if (dailyPL == null && existingDailyPL == null || dailyPL != null && existingDailyPL != null &&
                dailyPL.equals (existingDailyPL))
            {
                log.info ("CLAS.setDailyPL : Same as existing dailyPL=" + dailyPL + ",creditProviderOrg=" +
                    creditProviderOrg.getShortName () + ",creditCpty=" + creditCpty.getShortName () +
                    ",clsf=" + clsf.getShortName ());
                return;
            }

            // The transaction starts only after all the lookups and the equality check, so the
            // early returns above never leave a transaction open.
            tx = CreditUtilC.startTransaction (readOnlyClasses);
            addReadOnlyClass (tx, CreditLimitOrgFunctionC.class);
            addReadOnlyClass (tx, CreditLimitRuleSetC.class);

            // Changes must go to the registered copy held by the transaction; setting the flag on
            // the cached rule would not be committed.
            CreditLimitRule registeredClr = (CreditLimitRule) clr.getRegisteredObject ();
            if (log.isDebugEnabled ()) log.debug ("CLAS.setDailyPL : cptyRule=" + cptyRule +
                ",creditLimitRule=" + clr + ",rules=" + cptyRule.getChildrenRules () +
                ",new tx=" + (tx != null));
            registeredClr.setDailyPL (dailyPL);

            // A null flag is reported to listeners as a disable event.
            MessageEvent messageEvent = ((dailyPL != null) && dailyPL.booleanValue ()) ?
                CreditMessageEvent.ENABLEDAILYPL : CreditMessageEvent.DISABLEDAILYPL;

            // audit
            boolean isCptyOrgLevel = (cptyRule.getTradingParty () == null);
            CreditLimitAdminAuditManagerC.getInstance ().auditCounterpartyLevelSetDailyPL (creditProviderOrg,
                isCptyOrgLevel, creditCpty, creditCpty.getLegalEntityOrganization(), dailyPL);

            // Update credit utilization - Recalculate local cache upon commit completion.
            CreditUtilC.getTransaction ().addCommitHandler (new CreditUtilizationRecalculationHandlerC (clr));

            // Notify remote servers to reset their credit utilization cache so credit checks do not use stale information.
            HashMap <String, String> propertiesMap = new HashMap <String, String> (3);
            propertiesMap.put ("CreditProviderOrganization", creditProviderOrg.getGUID ());
            // The counterparty organization comes from the rule's trading party organization,
            // which may be an organization-level rule rather than the passed counterparty.
            propertiesMap.put ("CreditCounterpartyOrganization", cptyRule.getTradingPartyOrganization ().getGUID ());
            propertiesMap.put ("event", messageEvent.getName ());
            // The counterparty key is present only for a rule tied to a specific trading party; an
            // organization-level rule sends no counterparty.
            if (cptyRule.getTradingParty () != null)
                propertiesMap.put ("CreditCounterparty", cptyRule.getTradingParty ().getGUID ());
            CreditUtilC.getTransaction ().addRemoteFunctor
            (CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);

            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance ().getCreditRemoteTransactionFunctor (messageEvent.getName ());
            if (remoteFunctor != null)
            {
                // This put changes the same map already handed to the cache-reset functor above,
                // so that functor may also see the counterparty key afterwards, even for an
                // organization-level rule.
                propertiesMap.put ("CreditCounterparty", creditCpty.getGUID ());
                CreditUtilC.getTransaction ().addRemoteFunctor (remoteFunctor.getName (), propertiesMap);
            }
            else
                log.info ("CLAS.setDailyPL : No remote notification functor registered. event=" +
                    messageEvent.getName ());

            CreditUtilC.endTransaction (tx);

            if (log.isDebugEnabled ()) log.debug ("CLAS.setDailyPL : End. creditProviderOrg=" +
                creditProviderOrg.getShortName () + ",creditCpty=" + creditCpty.getShortName () +
                ",clsf=" + clsf.getShortName () + ",dailyPL=" + dailyPL + " took ms=" + (System.currentTimeMillis() - t0));
        }
        catch (Exception e)
        {
            log.warn ("CLAS.setDailyPL : org=" + creditProviderOrg.getShortName (), e);
            // Called with a null transaction when the failure happens before the transaction
            // starts.
            CreditUtilC.releaseTransaction(tx);
        }

    }

    /**
     * Set the Trading Status flag.
     * @param creditProviderOrg
     * @param creditStatus
     */
    @Override
    public void setCreditStatus (Organization creditProviderOrg, Integer creditStatus)
    {
        // Status codes: 0 turns credit checking off, 1 makes it active, and 2 suspends trading.
        // Any other value leaves the label empty but is still treated as enabled and not
        // suspended. A null status throws NullPointerException here, before validation and outside
        // the try block.
        long t0 = System.currentTimeMillis ();
        String creditStatusStr = "";
        // The label is used for logging and audit.
        if (creditStatus.intValue () == 0)
            creditStatusStr = "No Check";
        else if (creditStatus.intValue () == 1)
            creditStatusStr = "Active";
        else if (creditStatus.intValue () == 2)
            creditStatusStr = "Suspend";

        if (log.isDebugEnabled ()) log.debug ("CLAS.setCreditStatus : Begin. creditProviderOrg=" +
            creditProviderOrg + ",creditStatus=" + creditStatusStr);
        if (! validateCreditProvider (creditProviderOrg, "setCreditStatus"))
            return;

        IdcTransaction tx = null;
        try
        {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet (creditProviderOrg);
            boolean suspend = creditStatus.intValue () == 2;
            boolean creditEnabled = creditStatus.intValue () != 0;
            int crCreditStatus = CreditUtilC.getCreditStatus (clrs);
            // This compares an Integer with an int that is autoboxed, so a request matching the
            // current status returns before any transaction starts.
            if (creditStatus.equals (crCreditStatus))
            {
                // Both values logged here are the requested label; since the values are equal,
                // this does no harm.
                log.info ("CLAS.setCreditStatus : Same as specified value =" + creditStatusStr +
                    ",existing=" + creditStatusStr + ",cpo=" + creditProviderOrg.getShortName ());
                return;
            }

            tx = CreditUtilC.startTransaction (ruleSetTransactionReadOnlyClasses);
            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject ();
            // Disabling credit (status 0) leaves the existing suspended flag untouched, because it
            // is written only when credit is enabled. For example, going from 2 to 0 keeps
            // tradingSuspended true on the rule set.
            registeredClrs.setEnabled (creditEnabled);
            // The existing status is turned into a label with anything other than 0 or 2 shown as
            // Active. This label goes into the audit record as the old value.
            String crCreditStatusStr = (crCreditStatus == 0) ? "No Check"
                : (crCreditStatus == 2) ? "Suspend" : "Active";
            if (log.isDebugEnabled ()) log.debug ("CLAS.setCreditStatus : clrs=" + clrs +
                ",creditStatus=" + creditStatusStr + ",existing=" + crCreditStatusStr + ",new tx=" + (tx != null));

            if (creditEnabled)
                registeredClrs.setTradingSuspended (suspend);

            // audit
            CreditLimitAdminAuditManagerC.getInstance ().auditOrgLevelCreditStatus (creditProviderOrg, crCreditStatusStr, creditStatusStr);

            HashMap <String, String> propertiesMap = new HashMap <String, String> (3);
            propertiesMap.put ("CreditProviderOrganization", creditProviderOrg.getGUID ());
            // Event by status: 0 gives NOCHECK, 2 gives SUSPENDTRADING, and 1 or any other value
            // gives ACTIVETRADING.
            String eventName = creditEnabled ?
                (suspend ?  CreditMessageEvent.SUSPENDTRADING.getName () : CreditMessageEvent.ACTIVETRADING.getName ())
                : CreditMessageEvent.NOCHECK.getName ();
            propertiesMap.put ("event", eventName);
            CreditUtilC.getTransaction ().addRemoteFunctor (
                CreditEnableNotificationFunctorC.class.getName (), propertiesMap);

            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance ().getCreditRemoteTransactionFunctor (eventName);
            // The same properties map goes to both functors; here it carries no counterparty keys
            // because the change is at the provider level.
            if (remoteFunctor != null)
                CreditUtilC.getTransaction ().addRemoteFunctor (remoteFunctor.getName (), propertiesMap);
            else
                log.info ("CLAS.setCreditStatus : No remote notification functor registered. event=" + eventName);

            CreditUtilC.endTransaction (tx);

            if (log.isDebugEnabled ()) log.debug ("CLAS.setCreditStatus : End. creditProviderOrg=" +
                creditProviderOrg.getShortName () + ",creditStatus=" + creditStatusStr + " took ms=" + (System.currentTimeMillis() - t0));
        }
        catch (Exception e)
        {
            log.warn ("CLAS.setCreditStatus : org=" + creditProviderOrg.getShortName () + ", creditStatus=" +
                creditStatusStr, e);
            CreditUtilC.releaseTransaction (tx);
        }
    }

    /**
     * Set the Trading Status flag.
     * @param creditProviderOrg
     * @param creditCpty
     * @param creditStatus
     */
    @Override
    public void setCreditStatus (Organization creditProviderOrg, TradingParty creditCpty,
        Integer creditStatus)
    {
        // Counterparty-level version of the status change, using the same 0/1/2 codes as the
        // provider-level overload. A null status throws NullPointerException here, before
        // validation and outside the try block.
        long t0 = System.currentTimeMillis ();
        String creditStatusStr = "";
        if (creditStatus.intValue () == 0)
            creditStatusStr = "No Check";
        else if (creditStatus.intValue () == 1)
            creditStatusStr = "Active";
        else if (creditStatus.intValue () == 2)
            creditStatusStr = "Suspend";

        if (log.isDebugEnabled ()) log.debug ("CLAS.setCreditStatus : Begin. creditProviderOrg=" +
            creditProviderOrg + ",creditCpty=" + creditCpty + ",creditStatus=" + creditStatusStr);
        if (! validateCreditCounterparty (creditProviderOrg, creditCpty, "setCreditStatus"))
            return;

        // The counterparty is resolved to the provider's own trading party view before the active
        // rule is looked up.
        TradingParty creditTp = CounterpartyUtilC.getTradingParty (creditCpty, creditProviderOrg);

        IdcTransaction tx = null;
        try
        {
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty (
                creditProviderOrg, creditTp);
            if (cptyRule == null)
            {
                log.warn ("CLAS.setCreditStatus : No cpty rule. creditStatus=" + creditStatusStr +
                    ",creditProviderOrg=" + creditProviderOrg.getShortName () + ",creditCpty=" +
                    creditCpty.getShortName ());
                return;
            }

            boolean suspend = creditStatus.intValue () == 2;
            boolean creditEnabled = creditStatus.intValue () != 0;
            // The current status is read from the counterparty rule, not from the provider's rule
            // set.
            int crCreditStatus = CreditUtilC.getCreditStatus (cptyRule);
            if (creditStatus.equals (crCreditStatus))
            {
                log.info ("CLAS.setCreditStatus : Same as specified value =" + creditStatusStr +
                    ",existing=" + creditStatusStr + ",creditProviderOrg=" + creditProviderOrg.getShortName () +
                    ",creditCpty=" + creditCpty.getShortName ());
                return;
            }

            tx = CreditUtilC.startTransaction (cptyRuleTransactionReadOnlyClasses);
            CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cptyRule.getRegisteredObject ();
            // As at provider level, status 0 changes only the enabled flag and keeps any earlier
            // suspended flag.
            registeredCclr.setEnabled (creditEnabled);
            String crCreditStatusStr = (crCreditStatus == 0) ? "No Check"
                    : (crCreditStatus == 2) ? "Suspend" : "Active";
            if (log.isDebugEnabled ()) log.debug ("CLAS.setCreditStatus : cptyRule=" + cptyRule +
                ",creditStatus=" + creditStatusStr + ",existing=" + crCreditStatusStr + ",new tx=" + (tx != null));

            // A rule with no trading party is an organization-level rule; the audit records that
            // distinction.
            boolean isCptyOrgLevel = (cptyRule.getTradingParty () == null);

            if (creditEnabled)
                registeredCclr.setTradingSuspended (suspend);

            // audit
            CreditLimitAdminAuditManagerC.getInstance ().auditCounterpartyLevelCreditStatus (creditProviderOrg,
                isCptyOrgLevel, creditCpty, creditCpty.getLegalEntityOrganization (), crCreditStatusStr, creditStatusStr);

            HashMap <String, String> propertiesMap = new HashMap <String, String> (3);
            propertiesMap.put ("CreditProviderOrganization", creditProviderOrg.getGUID ());
            propertiesMap.put ("CreditCounterpartyOrganization", cptyRule.getTradingPartyOrganization ().getGUID ());
            String eventName = creditEnabled ?
                (suspend ?  CreditMessageEvent.SUSPENDTRADING.getName () : CreditMessageEvent.ACTIVETRADING.getName ())
                : CreditMessageEvent.NOCHECK.getName ();
            propertiesMap.put ("event", eventName);
            CreditUtilC.getTransaction ().addRemoteFunctor (CreditEnableNotificationFunctorC.class.getName(), propertiesMap);

            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance ().getCreditRemoteTransactionFunctor (eventName);
            if (remoteFunctor != null)
            {
                // The counterparty key is added only for the event-specific functor, but the map
                // is shared, so the enable notification functor queued above may see it as well.
                propertiesMap.put ("CreditCounterparty", creditCpty.getGUID ());
                CreditUtilC.getTransaction ().addRemoteFunctor (remoteFunctor.getName (), propertiesMap);
            }
            else
                log.info ("CLAS.setCreditStatus : No remote notification functor registered. event=" + eventName);

            CreditUtilC.endTransaction (tx);

            if (log.isDebugEnabled ()) log.debug ("CLAS.setCreditStatus : End. creditProviderOrg=" +
                creditProviderOrg.getShortName () + ",creditCpty=" + creditCpty.getShortName () +
                ",creditStatus=" + creditStatusStr + " took ms=" + (System.currentTimeMillis() - t0));
        }
        catch (Exception e)
        {
            log.warn ("CLAS.setCreditStatus : org=" + creditProviderOrg.getShortName () + ", creditStatus=" +
                creditStatusStr, e);
            CreditUtilC.releaseTransaction (tx);
        }
    }


    /**
    * Set the currency pair group that allows exemption from limit checks.
    * @param cpo
    * @param cpg
    */
    @Override
    public void setCurrencyPairGroupExemption (Organization cpo, CurrencyPairGroup cpg)
    {
        // The timestamp is discarded, and this method logs no elapsed time.
        System.currentTimeMillis ();
        IdcTransaction tx = null;

        // A null group is a valid request and clears the exemption; only the provider is
        // validated.
        if (! validateCreditProvider (cpo, "setCurrencyPairGroupExemption"))
            return;

        try {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(cpo);
            CurrencyPairGroup existingCpg = clrs.getExemptCurrencyPairGroup();
            // Null and null count as equal, as does the same group by isSameAs, so repeating a
            // request or clearing twice writes nothing.
            if (cpg == null && existingCpg == null || existingCpg != null && cpg != null && existingCpg.isSameAs(cpg)) {
                log.info("CLAS.setCurrencyPairGroupExemption : Same as existing ccy pair group. newCpg="
                        + cpg + ",existing=" + existingCpg + ",cpo=" + cpo.getShortName());
                return;
            }

            tx = CreditUtilC.startTransaction(ruleSetTransactionReadOnlyClasses);
            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject();
            // The write goes to the registered rule set so it is committed with the transaction.
            registeredClrs.setExemptCurrencyPairGroup(cpg);

            //  Audit
            CreditLimitAdminAuditManagerC.getInstance().auditCurrencyPairGroupExemption(cpo, existingCpg, cpg);

            HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
            propertiesMap.put ("CreditProviderOrganization", cpo.getGUID());
            // This is a fixed event name, not one of the CreditMessageEvent constants, so the
            // lookup below finds a functor only if one is registered under this exact string.
            String eventName = "CurrencyPairExempt";
            propertiesMap.put ("event", eventName);
            CreditUtilC.getTransaction().addRemoteFunctor(CreditCurrencyPairGroupNotificationFunctorC.class.getName(), propertiesMap);

            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(eventName);
            if (remoteFunctor != null)
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            else
                log.info("CLAS.setCreditStatus : No remote notification functor registered. event=" + eventName);

            CreditUtilC.endTransaction(tx);
        }
        catch (Exception e)
        {
            log.warn("CLAS.setCurrencyPairGroupExemption : org=" + cpo.getShortName() + ", CurrencyPairGroup="
                    + (null!=cpg?cpg.getShortName():"NA"), e);
            CreditUtilC.releaseTransaction(tx);
        }
  }

}
