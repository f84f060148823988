package com.galtaren.finance.creditLimit.admin;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunctionC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads and updates the minimum and maximum tenor limits, both at the provider's rule-set
 * (default) level and on a single counterparty's active rule. Every setter follows the same steps:
 * validate, skip if unchanged, update inside a transaction, audit, then queue a remote
 * notification. Getters return null on invalid input, on a missing rule, or on any exception.
 */
public class CreditLimitAdminServiceC implements CreditLimitAdminService
{
	/**
	 * Log.
	 */
	private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

	/**
	 * Shared by all instances and passed to every org-level transaction. The declared capacities
	 * are only initial sizes.
	 */
	private static Vector<Class> readOnlyClasses = new Vector<Class>(16);
	/**
	 * Passed to counterparty-rule transactions instead of the org-level list.
	 */
	private static Vector<Class> cptyRuleTransactionReadOnlyClasses = new Vector<Class>(25);

	@Override
    public Tenor getMinimumTenor(Organization creditProviderOrg, TradingParty creditCpty)
    {
    	// Returns null without logging an error when validation fails. A null return therefore
    	// means invalid input, no rule, a failure, or simply no tenor set.
    	if (!this.validateCreditCounterparty(creditProviderOrg, creditCpty, "getMinimumTenor"))
    	{ return null; }

    	try
        {
    		// Unlike the setters, the rule is looked up with creditCpty as passed, without
    		// resolving it to the provider's trading party first.
    		CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
    		if (cptyRule == null)
    		{
    			this.log.info("CLAS.getMinimumTenor : No cpty rule for org="+creditProviderOrg);
    			return null;
    		}
    		
    		return cptyRule.getMinimumTenor();
        }
        catch (Exception e)
        {
        	this.log.warn(new StringBuilder(200).
            		append("CLAS.getMinimumTenor : Error getting minimum tenor ").
            		append("for creditProviderOrg=").append(creditProviderOrg).
            		append(",creditCpty=").append(creditCpty).toString(), e);
            return null;
        }
    }

	@Override
    public void setDefaultMinimumTenor(Organization creditProviderOrg, Tenor minimumTenor)
    {
        // t0 is taken before validation so the debug timing covers the whole call.
        final long t0 = System.currentTimeMillis();
        if (this.log.isDebugEnabled())
        {
            this.log.debug(new StringBuilder(200)
                    .append("CLAS.setDefaultMinimumTenor : Begin. ")
                    .append("creditProviderOrg=").append(creditProviderOrg).append(",minimumTenor=").append(minimumTenor)
                    .toString());
        }

        if (!this.validateCreditProvider(creditProviderOrg, "setDefaultMinimumTenor")) { return; }

        IdcTransaction tx = null;
        try
        {
            final CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
            // A null existing tenor means no default is set. Passing null clears a default that
            // was set.
            final Tenor existingMinTenor = clrs.getMinimumTenor();

            // Do nothing if the value of the minimum tenor hasn't changed.
            if ((minimumTenor == null && existingMinTenor == null)
            		|| (existingMinTenor != null && minimumTenor != null
            		&& existingMinTenor.compareTo(minimumTenor) == 0))
            {
                this.log.info(new StringBuilder(200)
                        .append("CLAS.setDefaultMinimumTenor : Same as existing tenor. ")
                        .append("minimumTenor=").append(minimumTenor)
                        .append(",creditProviderOrg=").append(creditProviderOrg.getShortName())
                        .append(",existingMinTenor=").append(existingMinTenor)
                        .toString());
                return;
            }

            // The transaction is started only after the no-op check, so an unchanged value never
            // opens or releases a transaction. CreditLimitOrgFunctionC is then marked read-only in
            // addition to the shared list.
            tx = CreditUtilC.startTransaction(readOnlyClasses);
            this.addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
            
            // The setter is called on the registered copy of the rule set so the change belongs to
            // this transaction. The existing value read earlier from the cached set is what gets
            // audited as the old value.
            final CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet)clrs.getRegisteredObject();
            if (this.log.isDebugEnabled())
            {
                this.log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultMinimumTenor : ")
                        .append("org=").append(creditProviderOrg.getShortName()).append(",minimumTenor=").append(minimumTenor)
                        .append(",existingMinTenor=").append(existingMinTenor)
                        .append(",newTx=").append(tx != null)
                        .toString());
            }
            registeredClrs.setMinimumTenor(minimumTenor);
            
            // Auditing happens before endTransaction. If the commit fails, the audit call has
            // already run.
            CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelMinimumTenor(creditProviderOrg, existingMinTenor, minimumTenor);

            // Send remote-notification for this settings change.
            final HashMap<String, String> propertiesMap = new HashMap<String, String>(1);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETMINIMUMTENOR.getName());
            // The remote functor is added to the current transaction, so the notification is tied
            // to the commit of this change. If no functor is registered, the change is still saved
            // and only an info message is logged.
            final Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETMINIMUMTENOR.getName());
            if (remoteFunctor != null)
            { CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap); }
            else
            { this.log.info("CLAS.setDefaultMinimumTenor : No remote notification functor registered. event="+CreditMessageEvent.SETMINIMUMTENOR.getName()); }
            
            CreditUtilC.endTransaction(tx);

            if (this.log.isDebugEnabled())
            {
                this.log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultMinimumTenor : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(" took ms=").append(System.currentTimeMillis() - t0)
                        .toString());
            }
        }
        catch (Exception e)
        {
        	this.log.warn("CLAS.setDefaultMinimumTenor : org="+creditProviderOrg.getShortName(), e);
        	// tx is still null if the failure happened before startTransaction, so
        	// releaseTransaction may receive null here. Exceptions are logged and swallowed, and
        	// callers get no signal that the update failed.
        	CreditUtilC.releaseTransaction(tx);
        }
    }

	@Override
    public void setMinimumTenor(Organization creditProviderOrg, TradingParty creditCpty, Tenor minimumTenor)
    {
        final long t0 = System.currentTimeMillis();
        if (this.log.isDebugEnabled())
        {
            this.log.debug(new StringBuilder(200)
                    .append("CLAS.setMinimumTenor : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",minimumTenor=").append(minimumTenor)
                    .toString());
        }

        if (!this.validateCreditCounterparty(creditProviderOrg, creditCpty, "setMinimumTenor")) { return; }
        
        // The counterparty is resolved to the provider's own trading party before the rule lookup.
        // The getters look the rule up with creditCpty directly.
        final TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);

        IdcTransaction tx = null;
        try
        {
        	// A missing active rule is only logged at warn level and the method returns; no rule
        	// is created and no transaction is started.
        	CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
            if (cptyRule == null)
            {
            	this.log.warn(new StringBuilder(200)
                        .append("CLAS.setMinimumTenor : No cpty rule. ")
                        .append("minimumTenor=").append(minimumTenor)
                        .append(",creditProviderOrg=").append(creditProviderOrg.getShortName())
                        .append(",creditCpty=").append(creditCpty.getShortName())
                        .toString());
            	return;
            }

            final Tenor existingMinTenor = cptyRule.getMinimumTenor();
            // Do nothing if the value of the minimum tenor hasn't changed.
            if ((minimumTenor == null && existingMinTenor == null)
            		|| (existingMinTenor != null && minimumTenor != null
            		&& existingMinTenor.compareTo(minimumTenor) == 0))
            {
            	this.log.info(new StringBuilder(200)
                        .append("CLAS.setMinimumTenor : Same as existing minimum tenor=").append(minimumTenor)
                        .append(",existing=").append(existingMinTenor)
                        .append(",creditProviderOrg=").append(creditProviderOrg.getShortName())
                        .append(",creditCpty=").append(creditCpty.getShortName())
                        .toString());
                return;
            }

            // Counterparty rule updates use their own read-only class list, separate from the
            // org-level list used by the default-tenor setters. Changing which list is passed
            // changes what this transaction may modify.
            tx = CreditUtilC.startTransaction(cptyRuleTransactionReadOnlyClasses);
            final CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule)cptyRule.getRegisteredObject();
            if (this.log.isDebugEnabled())
            {
                this.log.debug(new StringBuilder(200)
                        .append("CLAS.setMinimumTenor : cptyRule=").append(cptyRule)
                        .append(",minimumTenor=").append(minimumTenor)
                        .append(",existing=").append(existingMinTenor)
                        .append(",new tx=").append(tx != null)
                        .toString());
            }
            
            // The change is applied to the registered copy obtained inside the transaction, not to
            // the cached rule, so it is persisted only when endTransaction commits. On any
            // exception the catch releases the transaction and the cached rule keeps its old
            // value.
            registeredCclr.setMinimumTenor(minimumTenor);

            // A rule with no trading party belongs to the counterparty organization rather than to
            // the single trading party. The audit records which of the two levels was changed.
            final boolean isCptyOrgLevel = (cptyRule.getTradingParty() == null);
            
            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelMinimumTenor(creditProviderOrg, isCptyOrgLevel,
            		creditCpty, creditCpty.getLegalEntityOrganization(),
            		existingMinTenor, minimumTenor);

            // Send remote-notification for this settings change.
            final HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            // The counterparty organization GUID is taken from the rule, not from creditCpty, so
            // an organization-level rule identifies the organization whose rule changed.
            propertiesMap.put("CreditCounterpartyOrganization", cptyRule.getTradingPartyOrganization().getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETMINIMUMTENOR.getName());
            final Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETMINIMUMTENOR.getName());
            if (remoteFunctor != null)
            {
                // The counterparty GUID is added only when a functor is registered, because the
                // map is sent only in that case.
                propertiesMap.put("CreditCounterparty", creditCpty.getGUID());
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            }
            else
            { this.log.info("CLAS.setMinimumTenor : No remote notification functor registered. event="+CreditMessageEvent.SETMINIMUMTENOR.getName()); }

            CreditUtilC.endTransaction(tx);
            if (this.log.isDebugEnabled())
            {
            	this.log.debug(new StringBuilder(200)
                        .append("CLAS.setMinimumTenor : End. creditProviderOrg=").append(creditProviderOrg.getShortName())
                        .append(",creditCpty=").append(creditCpty.getShortName())
                        .append(",minimumTenor=").append(minimumTenor)
                        .append(" took ms=").append(System.currentTimeMillis() - t0)
                        .toString());
            }
        }
        catch (Exception e)
        {
        	this.log.warn("CLAS.setMinimumTenor : org="+creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

	@Override
    public Tenor getDefaultMaximumTenor(Organization creditProviderOrg)
    {
        if (!this.validateCreditProvider(creditProviderOrg, "getDefaultMaximumTenor")) { return null; }

        try
        { return CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).getMaximumTenor(); }
        catch (Exception e)
        {
            this.log.warn("CLAS.getDefaultMaximumTenor : Error getting default maximum tenor for creditProviderOrg="+creditProviderOrg, e);
            return null;
        }
    }

	@Override
    public Tenor getMaximumTenor(Organization creditProviderOrg, TradingParty creditCpty)
    {
    	if (!this.validateCreditCounterparty(creditProviderOrg, creditCpty, "getMaximumTenor"))
    	{ return null; }
    	
        try
        {
        	CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
        	if (cptyRule == null)
        	{
        		this.log.info("CLAS.getMaximumTenor : No cpty rule for org="+creditProviderOrg);
        		return null;
        	}
        	
        	return cptyRule.getMaximumTenor();
        }
        catch (Exception e)
        {
        	this.log.warn(new StringBuilder(200).
            		append("CLAS.getMaximumTenor : Error getting maximum tenor").
            		append(" for creditProviderOrg=").append(creditProviderOrg).
            		append(",creditCpty=").append(creditCpty).
            		toString(), e);
            return null;
        }
    }

	@Override
    public void setDefaultMaximumTenor(Organization creditProviderOrg, Tenor maximumTenor)
    {
        final long t0 = System.currentTimeMillis();
        if (this.log.isDebugEnabled())
        {
            this.log.debug(new StringBuilder(200)
                    .append("CLAS.setDefaultMaximumTenor : Begin. ")
                    .append("creditProviderOrg=").append(creditProviderOrg).append(",maximumTenor=").append(maximumTenor)
                    .toString());
        }

        if (!this.validateCreditProvider(creditProviderOrg, "setDefaultMaximumTenor")) { return; }

        IdcTransaction tx = null;
        try
        {
            final CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
            final Tenor existingMaxTenor = clrs.getMaximumTenor();

            // Do nothing if the value of the maximum tenor hasn't changed.
            if ((maximumTenor == null && existingMaxTenor == null)
            		|| (existingMaxTenor != null && maximumTenor != null
            		&& existingMaxTenor.compareTo(maximumTenor) == 0))
            {
                this.log.info(new StringBuilder(200)
                        .append("CLAS.setDefaultMaximumTenor : Same as existing tenor. ")
                        .append("maximumTenor=").append(maximumTenor)
                        .append(",creditProviderOrg=").append(creditProviderOrg.getShortName())
                        .append(",existingMaxTenor=").append(existingMaxTenor)
                        .toString());
                return;
            }

            // Same ordering as setDefaultMinimumTenor: the transaction is opened only once a real
            // change is known.
            tx = CreditUtilC.startTransaction(readOnlyClasses);
            this.addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
            
            final CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet)clrs.getRegisteredObject();
            if (this.log.isDebugEnabled())
            {
                this.log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultMaximumTenor : ")
                        .append("org=").append(creditProviderOrg.getShortName()).append(",maximumTenor=").append(maximumTenor)
                        .append(",existingMaxTenor=").append(existingMaxTenor)
                        .append(",newTx=").append(tx != null)
                        .toString());
            }
            registeredClrs.setMaximumTenor(maximumTenor);
            
            // The audit receives the value read before the update as the old tenor.
            CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelMaximumTenor(creditProviderOrg,
            		existingMaxTenor, maximumTenor);

            // Send remote-notification for this settings change.
            final HashMap<String, String> propertiesMap = new HashMap<String, String>(1);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETMAXIMUMTENOR.getName());
            final Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETMAXIMUMTENOR.getName());
            if (remoteFunctor != null)
            { CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap); }
            else
            { this.log.info("CLAS.setDefaultMaximumTenor : No remote notification functor registered. event="+CreditMessageEvent.SETMAXIMUMTENOR.getName()); }

            CreditUtilC.endTransaction(tx);
            if (this.log.isDebugEnabled())
            {
            	this.log.debug(new StringBuilder(200)
                		.append("CLAS.setDefaultMaximumTenor : End. ")
                		.append("creditProviderOrg=").append(creditProviderOrg.getShortName())
                		.append(" took ms=").append(System.currentTimeMillis() - t0)
                		.toString());
            }
        }
        catch (Exception e)
        {
        	this.log.warn("CLAS.setDefaultMaximumTenor : org="+creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

	@Override
    public void setMaximumTenor(Organization creditProviderOrg, TradingParty creditCpty, Tenor maximumTenor)
    {
        final long t0 = System.currentTimeMillis();
        if (this.log.isDebugEnabled())
        {
            this.log.debug(new StringBuilder(200)
                    .append("CLAS.setMaximumTenor : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",maximumTenor=").append(maximumTenor)
                    .toString());
        }

        // Validation runs before the transaction variable exists, so an invalid call never reaches
        // the release in the catch.
        if (!this.validateCreditCounterparty(creditProviderOrg, creditCpty, "setMaximumTenor")) { return; }
        
        final TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);

        IdcTransaction tx = null;
        try
        {
        	CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
            if (cptyRule == null)
            {
            	this.log.warn(new StringBuilder(200)
                        .append("CLAS.setMaximumTenor : No cpty rule. ")
                        .append("maximumTenor=").append(maximumTenor)
                        .append(",creditProviderOrg=").append(creditProviderOrg.getShortName())
                        .append(",creditCpty=").append(creditCpty.getShortName())
                        .toString());
            	return;
            }

            // The comparison uses the cached rule's value, read before the transaction is started.
            final Tenor existingMaxTenor = cptyRule.getMaximumTenor();
            // Do nothing if the value of the maximum tenor hasn't changed.
            if ((maximumTenor == null && existingMaxTenor == null)
            		|| (existingMaxTenor != null && maximumTenor != null
            		&& existingMaxTenor.compareTo(maximumTenor) == 0))
            {
            	this.log.info(new StringBuilder(200)
                        .append("CLAS.setMaximumTenor : Same as existing maximum tenor=").append(maximumTenor)
                        .append(",existing=").append(existingMaxTenor)
                        .append(",creditProviderOrg=").append(creditProviderOrg.getShortName())
                        .append(",creditCpty=").append(creditCpty.getShortName())
                        .toString());
                return;
            }

            tx = CreditUtilC.startTransaction(cptyRuleTransactionReadOnlyClasses);
            final CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule)cptyRule.getRegisteredObject();
            if (this.log.isDebugEnabled())
            {
                this.log.debug(new StringBuilder(200)
                        .append("CLAS.setMaximumTenor : cptyRule=").append(cptyRule)
                        .append(",maximumTenor=").append(maximumTenor)
                        .append(",existing=").append(existingMaxTenor)
                        .append(",new tx=").append(tx != null)
                        .toString());
            }
            registeredCclr.setMaximumTenor(maximumTenor);

            // Same organization-level test as in setMinimumTenor.
            final boolean isCptyOrgLevel = (cptyRule.getTradingParty() == null);
            
            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelMaximumTenor(creditProviderOrg, isCptyOrgLevel,
            		creditCpty, creditCpty.getLegalEntityOrganization(),
            		existingMaxTenor, maximumTenor);
            
            // Send remote-notification for this settings change.
            final HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            // As in setMinimumTenor, the counterparty organization comes from the rule.
            propertiesMap.put("CreditCounterpartyOrganization", cptyRule.getTradingPartyOrganization().getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETMAXIMUMTENOR.getName());
            final Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETMAXIMUMTENOR.getName());
            if (remoteFunctor != null)
            {
                propertiesMap.put("CreditCounterparty", creditCpty.getGUID());
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            }
            else
            { this.log.info("CLAS.setMaximumTenor : No remote notification functor registered. event="+CreditMessageEvent.SETMAXIMUMTENOR.getName()); }

            CreditUtilC.endTransaction(tx);
            if (this.log.isDebugEnabled())
            {
            	this.log.debug(new StringBuilder(200)
                        .append("CLAS.setMaximumTenor : End. creditProviderOrg=").append(creditProviderOrg.getShortName())
                        .append(",creditCpty=").append(creditCpty.getShortName())
                        .append(",maximumTenor=").append(maximumTenor)
                        .append(" took ms=").append(System.currentTimeMillis() - t0)
                        .toString());
            }
        }
        catch (Exception e)
        {
        	this.log.warn("CLAS.setMaximumTenor : org="+creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

	@Override
    public Boolean isDefaultUpdateBalanceWithPL(Organization creditProviderOrg)
    {
        if (!this.validateCreditProvider(creditProviderOrg, "isDefaultUpdateBalanceWithPL")) { return null; }

        // Returns a Boolean rather than a boolean so that validation failure and errors can be
        // reported as null, separate from false.
        try
        { return CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).isUpdateBalanceWithPL(); }
        catch (Exception e)
        {
            this.log.warn("CLAS.isDefaultUpdateBalanceWithPL : Error getting default updateBalanceWithPL flag for creditProviderOrg="+creditProviderOrg, e);
            return null;
        }
    }

}
