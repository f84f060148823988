package com.galtaren.finance.creditLimit.admin;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowManagerC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.functor.CreditEnableNotificationFunctorC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheResetNotificationFunctorC;
import com.galtaren.finance.creditLimit.handler.CreateCptyRuleCreditUtilizationCommitHandlerC;
import com.galtaren.log.Log;
import com.galtaren.message.MessageEvent;
import com.galtaren.persistence.EntityService;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * Administrative operations that enable, disable, activate or inactivate credit for a provider
 * organization and its counterparty rules. Each change runs in its own credit transaction, is
 * audited, and queues remote notification functors with the commit.
 */
public class CreditLimitAdminServiceC implements CreditLimitAdminService {


    private Log log = com.galtaren.log.LogFactory.getLog(CreditAdminServiceLoggerC.class);

    /**
     * These lists of read-only classes are filled once, when the class loads. Each kind of
     * transaction passes its own list to startTransaction.
     */
    private static Vector<Class> readOnlyClasses = new Vector<Class>(16);
    private static Vector<Class> ruleSetTransactionReadOnlyClasses = new Vector<Class>(25);
    private static Vector<Class> orgFunctionTransactionReadOnlyClasses = new Vector<Class>(15);
    private static Vector<Class> cptyRuleTransactionReadOnlyClasses = new Vector<Class>(25);
    protected CreditWorkflowManagerC creditWorkflowManager = new CreditWorkflowManagerC();

    protected static final String INSUFFICIENT_PARAMETERS_ERROR = "Insufficient parameters";

    /**
     * Runs once per class load, so every instance shares the same read-only class lists.
     */
    static
    {
        setReadOnlyClasses();
        setOrgFunctionTransactionReadOnlyClasses();
        setRuleSetTransactionReadOnlyClasses();
        setCptyRuleTransactionReadOnlyClasses();
    }

    @Override
    public void setCreditEnabled(Organization creditProviderOrg, boolean enable)
    {
        long t0 = System.currentTimeMillis();
        if(log.isDebugEnabled())
        {
            StringBuilder msgBldr = new StringBuilder(200);
            msgBldr.append("CLAS.setCreditEnabled : Begin. creditProviderOrg=").append(creditProviderOrg);
            msgBldr.append(",enable=").append(enable);
            log.debug(msgBldr.toString());
        }
        // Invalid providers are rejected before any lookup or transaction.
        if(!validateCreditProvider(creditProviderOrg, "setCreditEnabled"))
            return;

        IdcTransaction tx = null;
        try
        {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
            // The current value is compared before any transaction is opened. A repeated request
            // therefore produces no transaction, no audit entry and no notifications, only an info
            // log.
            if(clrs.isEnabled()==enable)
            {
                StringBuilder msgBldr = new StringBuilder(200);
                msgBldr.append("CLAS.setCreditEnabled : Specified value is same as existing. org=").append(creditProviderOrg.getShortName());
                msgBldr.append(",enable=").append(enable);
                msgBldr.append(",existing=").append(clrs.isEnabled());
                log.info(msgBldr.toString());
                return;
            }
            tx = CreditUtilC.startTransaction(ruleSetTransactionReadOnlyClasses);
            // The change is made on the copy registered in the transaction just started, so that
            // it is committed by endTransaction. The cached instance read above is used only for
            // the comparison.
            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet)clrs.getRegisteredObject();
            if(log.isDebugEnabled())
            {
                StringBuilder msgBldr = new StringBuilder(200);
                msgBldr.append("CLAS.setCreditEnabled : org=").append(creditProviderOrg.getShortName());
                msgBldr.append(",enable=").append(enable);
                msgBldr.append(",existing=").append(registeredClrs.isEnabled());
                msgBldr.append(",newTx=").append(tx!=null);
                log.debug(msgBldr.toString());
            }
            registeredClrs.setEnabled(enable);

            CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelCreditEnable(creditProviderOrg, enable);

            // The same event drives both the local utilization update and the remote functors, so
            // both always agree on enable versus disable.
            MessageEvent messageEvent = (enable) ? CreditMessageEvent.ENABLECREDIT : CreditMessageEvent.DISABLECREDIT;
            // A local utilization update is sent for the whole provider organization. The null
            // arguments leave the counterparty-specific parts unset.
            creditWorkflowManager.sendCreditUtilizationUpdate(null, creditProviderOrg, null, null, messageEvent);

            java.util.HashMap<String, String> propertiesMap = new HashMap<String, String>(1);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("event", messageEvent.getName());
            // Remote functors are queued on the current transaction with the shared properties
            // map. The enable-notification functor is always queued. The event-specific functor is
            // queued only when one is registered for the event name.
            CreditUtilC.getTransaction().addRemoteFunctor(CreditEnableNotificationFunctorC.class.getName(), propertiesMap);
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(messageEvent.getName());
            if(remoteFunctor!=null)
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            else
                log.info("CLAS.setCreditEnabled : No remote notification functor registered. event="+messageEvent.getName());
            // All side effects above are committed or dispatched together. Any exception before
            // this point goes to the catch block, which releases the transaction.
            CreditUtilC.endTransaction(tx);
            if(log.isDebugEnabled())
            {
                StringBuilder msgBldr = new StringBuilder(200);
                msgBldr.append("CLAS.setCreditEnabled : End. creditProviderOrg=").append(creditProviderOrg.getShortName());
                msgBldr.append(" took ms=").append(System.currentTimeMillis()-t0);
                log.debug(msgBldr.toString());
            }
        }
        catch(Exception e)
        {
            log.warn("CLAS.setCreditEnabled : org="+creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }
    /**
     * Returns true only when every rule is disabled, including when the collection is empty. Any
     * exception while reading a rule is logged and treated as a refusal (false), so a failure
     * never lets inactivation proceed.
     */
    private boolean validateCreditRuleInactivate(Collection<CounterpartyCreditLimitRule> cclrs){
    	try{

    	for(CounterpartyCreditLimitRule cclr : cclrs){
	    	Organization providerOrg = ((CreditLimitRuleSet)cclr.getRuleSet()).getOrganization();
	        Organization creditCptyOrg = cclr.getTradingPartyOrganization();
	        TradingParty creditCpty = cclr.getTradingParty();
	        if (cclr.isEnabled())
			{
				log.info(new StringBuilder(200)
						.append("CLAS.validateCreditInactivate : Cannot inactivate as credit is enabled for cptyOrg=")
						.append(creditCptyOrg.getShortName()).append(",creditCpty=").append(creditCpty)
						.append(",creditProviderOrg=").append(providerOrg.getShortName()).toString());
				return false;
			}
    	}
    	return true;
    	}catch(Exception e){
    		log.warn("CLAS.validateCreditRuleInactivate : cclrs="+cclrs, e);
    		return false;
    	}
    }

    /**
     * A single-rule form of the check above. An enabled rule, or any exception, yields false.
     */
    private boolean validateCreditRuleInactivate(CounterpartyCreditLimitRule cclr){
    	try{

	    	Organization providerOrg = ((CreditLimitRuleSet)cclr.getRuleSet()).getOrganization();
	        Organization creditCptyOrg = cclr.getTradingPartyOrganization();
	        TradingParty creditCpty = cclr.getTradingParty();
	        if (cclr.isEnabled())
			{
				log.info(new StringBuilder(200)
						.append("CLAS.validateCreditInactivate : Cannot inactivate as credit is enabled for cptyOrg=")
						.append(creditCptyOrg.getShortName()).append(",creditCpty=").append(creditCpty)
						.append(",creditProviderOrg=").append(providerOrg.getShortName()).toString());
				return false;
			}
    	return true;
    	}catch(Exception e){
    		log.warn("CLAS.validateCreditRuleInactivate : cclr="+cclr, e);
    		return false;
    	}
    }

    @Override
    public void setCounterpartyCreditLimitRuleEnable(Organization creditProviderOrg, Organization counterPartyOrg, boolean isEnabled) {

        // Only organization-level credit is changed here. When credit is configured per
        // counterparty, the call logs at debug level and does nothing.
        boolean isOrgLevel = CreditUtilC.isOrgLevelCredit(creditProviderOrg, counterPartyOrg);
        if (isOrgLevel) {
            Collection<CounterpartyCreditLimitRule> creditLimitRules = CreditUtilC.queryAllCounterpartyCreditLimitRulesForCounterpartyOrganization(creditProviderOrg, counterPartyOrg, true);

            // The rule is chosen from the active rules of the counterparty organization. If none
            // is found, the method returns without changes.
            CounterpartyCreditLimitRule cclr = CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(creditLimitRules);
            long t0 = System.currentTimeMillis();

            if (cclr == null) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setCounterpartyCreditLimitRulesActive : No counterparty credit limit rule to set Enabled =").append(isEnabled)
                        .toString());
                return;
            }

            // A request that matches the current enabled flag is skipped, so nothing is audited or
            // notified.
            if (cclr.isEnabled() == isEnabled) {
                log.debug(new StringBuilder(200)
                        .append("CLAS.setCounterpartyCreditLimitRulesActive : Begin. creditProviderOrg=").append(creditProviderOrg).append(" cclrs=")
                        .append(cclr).append(", No Change hence skipping")
                        .toString());
                return;
            }
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(200)
                        .append("CLAS.setCounterpartyCreditLimitRulesActive : Begin. creditProviderOrg=").append(creditProviderOrg).append(" cclrs=")
                        .append(cclr).append(",Enabled=").append(isEnabled)
                        .toString());
            }
            IdcTransaction tx = null;
            try {
                tx = CreditUtilC.startTransaction(cptyRuleTransactionReadOnlyClasses);
                // From here on, cclr refers to the transaction's registered copy. Edits go to that
                // copy so they are committed with the transaction.
                cclr = (CounterpartyCreditLimitRule) cclr.getRegisteredObject();
                cclr.setEnabled(isEnabled);

                CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelCreditEnable(creditProviderOrg, true, null, counterPartyOrg, isEnabled);

                MessageEvent messageEvent = (isEnabled) ? CreditMessageEvent.ENABLECREDIT : CreditMessageEvent.DISABLECREDIT;
                // The map carries both the provider and counterparty organization GUIDs, so
                // receivers can limit their work to that pair.
                java.util.HashMap<String, String> propertiesMap = new HashMap<String, String>(2);
                propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
                propertiesMap.put("CreditCounterpartyOrganization", counterPartyOrg.getGUID());
                propertiesMap.put("event", messageEvent.getName());

                // The counterparty-level paths also queue a utilization cache reset functor. The
                // organization-wide enable path does not.
                CreditUtilC.getTransaction().addRemoteFunctor(CreditEnableNotificationFunctorC.class.getName(), propertiesMap);
                CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);
                //add remote functor registered with credit remote notification functor server for event
                Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(messageEvent.getName());
                if (remoteFunctor != null) {
                    CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
                } else {
                    log.info("CLAS.setCounterpartyCreditLimitRulesActive : No remote notification functor registered. event=" + messageEvent.getName());
                }
                CreditUtilC.endTransaction(tx);
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder(200)
                            .append("CLAS.setCounterpartyCreditLimitRulesActive : End. creditProviderOrg=").append(creditProviderOrg.getShortName())
                            .append(",cclr=").append(cclr)
                            .append(" took ms=").append(System.currentTimeMillis() - t0)
                            .toString());
                }
            } catch (Exception e) {
                log.warn("CLAS.setCounterpartyCreditLimitRulesActive : org=" + creditProviderOrg.getShortName() + " ,cclr=" + cclr, e);
                CreditUtilC.releaseTransaction(tx);
            }
        } else {
            log.debug(new StringBuilder(200)
                    .append("CLAS.setCounterpartyCreditLimitRulesActive : Credit Configuration is at Counterparty Organization Level, hence skipping change for Couterparty Organization")
                    .append(counterPartyOrg.getShortName())
                    .append(" Credit Proivder Org ").append(creditProviderOrg.getShortName()).append(", hence skipping")
                    .toString());
        }
    }


    @Override
    public void setCounterpartyCreditLimitRuleActive(Organization creditProviderOrg, Organization counterPartyOrg, Character status)
    {
        // As with enabling, status changes apply only to organization-level credit. Otherwise
        // nothing is changed.
        boolean   isOrgLevel = CreditUtilC.isOrgLevelCredit(creditProviderOrg, counterPartyOrg);
    	if(isOrgLevel)
    	{
           Collection<CounterpartyCreditLimitRule> creditLimitRules = CreditUtilC.queryAllCounterpartyCreditLimitRulesForCounterpartyOrganization(creditProviderOrg, counterPartyOrg,true);

           CounterpartyCreditLimitRule cclr = CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(creditLimitRules);
           long t0 = System.currentTimeMillis();

           if(cclr == null)
           {
               log.info(new StringBuilder(200)
                   .append("CLAS.setCounterpartyCreditLimitRulesActive : No counterparty credit limit rule to set status=").append(status)
                   .toString());
                return;
           }


        if(log.isDebugEnabled())
        {
            log.debug(new StringBuilder(200)
                .append("CLAS.setCounterpartyCreditLimitRulesActive : Begin. creditProviderOrg=").append(creditProviderOrg).append(" cclrs=")
                .append(cclr).append(",status=").append(status)
                .toString());
        }

        // `status` is unboxed here, outside the try block, so it must be non-null. For 'P', an
        // enabled rule blocks the change and the method returns without opening a transaction.
        if('P' == status.charValue() && !validateCreditRuleInactivate(cclr))
        	return;

        IdcTransaction tx = null;

        try
        {
            tx = CreditUtilC.startTransaction(cptyRuleTransactionReadOnlyClasses);
            EntityService es = EntityServiceFactory.getEntityService();
            es.setStatus(cclr, status);
            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyCreditLimitRule(cclr, status);
            // Any status other than 'A' is announced as INACTIVATECREDIT.
            MessageEvent messageEvent = ('A' == status.charValue()) ? CreditMessageEvent.ACTIVATECREDIT : CreditMessageEvent.INACTIVATECREDIT;

            java.util.HashMap<String, String> propertiesMap = new HashMap<String, String>(2);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("CreditCounterpartyOrganization", counterPartyOrg.getGUID());
            propertiesMap.put("event", messageEvent.getName());

            CreditUtilC.getTransaction().addRemoteFunctor(CreditEnableNotificationFunctorC.class.getName(), propertiesMap);
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);
            //add remote functor registered with credit remote notification functor server for event
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(messageEvent.getName());
            if(remoteFunctor!=null)
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            else
                log.info("CLAS.setCounterpartyCreditLimitRulesActive : No remote notification functor registered. event="+messageEvent.getName());
            CreditUtilC.endTransaction(tx);
            if(log.isDebugEnabled())
            {
                log.debug(new StringBuilder(200)
                    .append("CLAS.setCounterpartyCreditLimitRulesActive : End. creditProviderOrg=").append(creditProviderOrg.getShortName())
                    .append(",cclr=").append(cclr)
                    .append(" took ms=").append(System.currentTimeMillis()-t0)
                    .toString());
            }
        }
        catch(Exception e)
        {
            log.warn("CLAS.setCounterpartyCreditLimitRulesActive : org="+creditProviderOrg.getShortName()+" ,cclr="+cclr, e);
            CreditUtilC.releaseTransaction(tx);
        }
    	} else {
            log.debug(new StringBuilder(200)
                        .append("CLAS.setCounterpartyCreditLimitRulesActive : Credit Configuration is at Counterparty Organization Level, hence skipping change for Couterparty Organization")
                        .append(counterPartyOrg.getShortName())
                        .append(" Credit Proivder Org ").append(creditProviderOrg.getShortName()).append(", hence skipping")
                        .toString());
    	}
    }

    /**
     * Set credit limit rule status to active or inactive for a set of counterparty credit limit rules which
     * belong to the same credit provider organization.
     * @param cclrs a set of counterparty credit limit rules which belong to the same credit provider organization.
     * @param status set to 'A' for active, 'P' for inactive.
     */
    @Override
    public void setCounterpartyCreditLimitRulesActive(Collection<CounterpartyCreditLimitRule> cclrs, Character status)
    {
        long t0 = System.currentTimeMillis();
        // A null or empty collection is logged and ignored. This must come before the first
        // element is read below.
        if(cclrs==null || cclrs.size()==0)
        {
            log.info(new StringBuilder(200)
                .append("CLAS.setCounterpartyCreditLimitRulesActive : No counterparty credit limit rule to set status=").append(status)
                .toString());
            return;
        }
        // The provider organization is read from the first rule only, so callers must pass rules
        // that all belong to one credit provider. Rules from other providers would be updated, but
        // their notifications would carry the first rule's provider GUID.
        Organization creditProviderOrg = ((CreditLimitRuleSet)(((CounterpartyCreditLimitRule)cclrs.toArray()[0])).getRuleSet()).getOrganization();


        if(log.isDebugEnabled())
        {
            log.debug(new StringBuilder(200)
                .append("CLAS.setCounterpartyCreditLimitRulesActive : Begin. creditProviderOrg=").append(creditProviderOrg).append(" cclrs=")
                .append(cclrs).append(",status=").append(status)
                .toString());
        }

        // Inactivation is all or nothing. If any rule in the batch is still enabled, the method
        // returns before a transaction is opened, and no rule changes status. The check runs only
        // for 'P'. Any other status skips it.
        if('P' == status.charValue() && !validateCreditRuleInactivate(cclrs))
        	return;

        IdcTransaction tx = null;

        try
        {
            tx = CreditUtilC.startTransaction(cptyRuleTransactionReadOnlyClasses);
            EntityService es = EntityServiceFactory.getEntityService();
            // All rules are updated through the entity service in a single call, inside the one
            // transaction, so they commit together.
            es.setStatus(cclrs, status);
            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyCreditLimitRules(cclrs, status);
            // Any status other than 'A' is announced as INACTIVATECREDIT, even though 'P' is the
            // only value validated above.
            MessageEvent messageEvent = ('A' == status.charValue()) ? CreditMessageEvent.ACTIVATECREDIT : CreditMessageEvent.INACTIVATECREDIT;

            java.util.HashMap<String, String> propertiesMap = new HashMap<String, String>(2);
            // Only one provider GUID is sent, which relies on the single-provider rule stated
            // above.
            propertiesMap.put("CreditProviderOrganization"           , creditProviderOrg.getGUID()                        );

	    	// The HashSet removes duplicate counterparty organizations. For example, three rules
	    	// spread over two organizations give two GUIDs. Rules whose trading party organization
	    	// is null contribute nothing. The iteration order, and so the order of GUIDs in the
	    	// joined string, is not defined.
	    	Collection<String> tpOrgs = new java.util.HashSet<String>(cclrs.size());
	    	for (CounterpartyCreditLimitRule cclr : cclrs ) {
	    		if(cclr.getTradingPartyOrganization()!=null)
                        tpOrgs.add(cclr.getTradingPartyOrganization().getGUID());
	        }

            StringBuilder cptyOrgGuidsBldr = new StringBuilder(128);
            int count=0;
            for(String guid : tpOrgs) {
                if(count>0)
                    cptyOrgGuidsBldr.append(',');
                cptyOrgGuidsBldr.append(guid);
                count++;
            }
            String cptyOrgGuids = cptyOrgGuidsBldr.toString();
            // The "CreditCptyOrgs" key is added only when at least one GUID was collected.
            // Receivers must therefore handle the key being absent.
            if(cptyOrgGuids!=null && cptyOrgGuids.length()>0)
                propertiesMap.put("CreditCptyOrgs"       , cptyOrgGuids.toString()   );

            propertiesMap.put("event"         , messageEvent.getName()                             );

            CreditUtilC.getTransaction().addRemoteFunctor(CreditEnableNotificationFunctorC.class.getName(), propertiesMap);
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);
            //add remote functor registered with credit remote notification functor server for event
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(messageEvent.getName());
            if(remoteFunctor!=null)
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            else
                log.info("CLAS.setCounterpartyCreditLimitRulesActive : No remote notification functor registered. event="+messageEvent.getName());


            // Utilization creation is deferred to commit handlers, so it runs only if the
            // transaction commits. One handler is queued per rule, and only when activating.
            if (status.charValue() == 'A') // If the status is active then create the credit utility for the rules
            {
                for( CounterpartyCreditLimitRule cptyRule : cclrs){
                    CreditUtilC.getTransaction().addCommitHandler(new CreateCptyRuleCreditUtilizationCommitHandlerC(creditProviderOrg, cptyRule));
                }
            }
            CreditUtilC.endTransaction(tx);
            if(log.isDebugEnabled())
            {
                log.debug(new StringBuilder(200)
                    .append("CLAS.setCounterpartyCreditLimitRulesActive : End. creditProviderOrg=").append(creditProviderOrg.getShortName())
                    .append(",cclrs=").append(cclrs)
                    .append(" took ms=").append(System.currentTimeMillis()-t0)
                    .toString());
            }
        }
        catch(Exception e)
        {
            log.warn("CLAS.setCounterpartyCreditLimitRulesActive : org="+creditProviderOrg.getShortName()+" ,cclrs="+cclrs, e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

}
