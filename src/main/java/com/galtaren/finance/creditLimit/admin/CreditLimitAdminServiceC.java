package com.galtaren.finance.creditLimit.admin;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitClassificationC;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitException;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunctionC;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditTenorProfile;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC;
import com.galtaren.finance.creditLimit.CreditUtilizationEventC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowManagerC;
import com.galtaren.finance.creditLimit.DailyCreditLimitRule;
import com.galtaren.finance.creditLimit.DailyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.DailyCreditUtilizationC;
import com.galtaren.finance.creditLimit.MarginTemplate;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationFactory;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.calculator.CreditLimitRuleCreationCalculatorFactory;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.functor.CreditCurrencyPairGroupNotificationFunctorC;
import com.galtaren.finance.creditLimit.functor.CreditEnableNotificationFunctorC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheResetNotificationFunctorC;
import com.galtaren.finance.creditLimit.handler.CreateCptyRuleCreditUtilizationCommitHandlerC;
import com.galtaren.finance.creditLimit.handler.CreateCreditUtilizationCommitHandlerC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationRecalculationHandlerC;
import com.galtaren.finance.creditLimit.handler.ReinitializeCreditCounterpartyOrganizationHandlerC;
import com.galtaren.finance.creditLimit.handler.ReinitializeCreditProviderHandlerC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.currency.CurrencyPairGroupC;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.MarketDataSetC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.EntityService;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSetIndex;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserC;
import com.galtaren.workflow.StateC;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

	@Override
	public void setCreditEnabled(Organization creditProviderOrg, TradingParty creditCpty, boolean enable) {
		long t0 = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).
					append("CLAS.setCreditEnabled : Begin.").
					append(" creditProviderOrg=").append(creditProviderOrg).
					append(",creditCpty=").append(creditCpty).
					append(",enable=").append(enable).toString());
		}
		// validate credit provider and credit counterparty
		if (! validateCreditCounterparty(creditProviderOrg, creditCpty, "setCreditEnabled")) {
			return;
		}
		
		// The counterparty is resolved against the provider organization. All rule lookups and
		// audits below use this resolved trading party.
		TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
		IdcTransaction tx = null;
		try {
			// get the counterparty limit rules: the organization and tp rules are expected.
			Collection<CounterpartyCreditLimitRule> cclrs = CreditUtilC.getAllCounterpartyCreditLimitRulesForTradingParty(
															creditProviderOrg, creditTp,false);
			// Exactly two rules are expected: the organization-level one and the
			// trading-party-level one. Any other count, including null or empty, ends the call
			// with a warning and changes nothing.
			if (cclrs == null || cclrs.size() !=2 ) {
				log.warn(new StringBuilder(200).
						append("CLAS.setCreditEnabled : No counterparty credit limit rule for org=").append(creditProviderOrg.getShortName()).
						append(",tp=").append(creditCpty.getShortName()).
						append(",cclrs=").append(cclrs).toString());
				return;
			}
			
			CounterpartyCreditLimitRule orgRule = CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(cclrs);
			CounterpartyCreditLimitRule tpRule = CreditUtilC.getTradingPartyLevelCounterpartyCreditLimitRule(cclrs);
			
			if (orgRule.isEnabled() == enable && tpRule.isEnabled() == enable) {
				log.info(new StringBuilder(200).
						append("CLAS.setCreditEnabled : Specified value is same as existing.").
						append(" org=").append(creditProviderOrg.getShortName()).
						append(",tp=").append(creditTp.getShortName()).
						append(",enable=").append(enable).
						append(",existing=").append(orgRule.isEnabled()).toString());
				return;
			}

			// The transaction is opened only after the no-change check, so a call that changes
			// nothing never starts or releases a transaction. The classes in
			// cptyRuleTransactionReadOnlyClasses are the ones this transaction opens with as
			// read-only.
			tx = CreditUtilC.startTransaction(cptyRuleTransactionReadOnlyClasses);
			CounterpartyCreditLimitRule registeredOrgCclr = (CounterpartyCreditLimitRule) orgRule.getRegisteredObject();
			CounterpartyCreditLimitRule registeredTpCclr = (CounterpartyCreditLimitRule) tpRule.getRegisteredObject();
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).
						append("CLAS.setCreditEnabled : ").
						append(" org=").append(creditProviderOrg.getShortName()).
						append(",tp=").append(creditTp.getShortName()).
						append(",enable=").append(enable).
						append(",existing=").append(orgRule.isEnabled()).
						append(",new tx=").append(tx != null).toString());
			}

			// The active rule is looked up only to tell the audit whether the counterparty is set
			// at organization level, which is the case when its trading party is null. If no rule
			// is found, the flag stays false and the update still goes ahead.
			CounterpartyCreditLimitRule cclr = CreditUtilC.
								getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
			boolean isCptyOrgLevel = false;
			if (cclr != null) {
				isCptyOrgLevel = cclr.getTradingParty() == null;
			}
			else {
				log.warn(new StringBuilder(200).
						append("CLAS.setCreditEnabled : No cpty rule.").
						append(" creditProviderOrg=").append(creditProviderOrg.getShortName()).
						append(",creditCpty=").append(creditCpty.getShortName()).toString());
			}
			// Both the organization-level and the trading-party-level rule get the same flag, so
			// the two stay in step. The no-change check above returns only when both already match
			// the requested value.
			registeredOrgCclr.setEnabled(enable);
			registeredTpCclr.setEnabled(enable);
			// audit the credit enablement
			CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelCreditEnable(creditProviderOrg, isCptyOrgLevel, 
					creditTp, creditTp.getLegalEntityOrganization(), enable);
			
			// add the remote notification
			// Notification Request
			MessageEvent messageEvent = (enable?CreditMessageEvent.ENABLECREDIT:CreditMessageEvent.DISABLECREDIT);

			creditWorkflowManager.sendCreditUtilizationUpdate(creditCpty, creditProviderOrg, null, null, messageEvent);

			// add the remote functor for the credit enablement
			HashMap<String, String> propertiesMap = new HashMap<String, String>(2);
			propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
			propertiesMap.put("CreditCounterpartyOrganization", creditTp.getLegalEntityOrganization().getGUID());
			propertiesMap.put("event", messageEvent.getName());
			CreditUtilC.getTransaction().addRemoteFunctor(CreditEnableNotificationFunctorC.class.
														getName(), propertiesMap);							

				// An event-specific remote functor is optional. When none is registered for the
				// event name, only the generic enable notification functor above is queued.
				Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().
												getCreditRemoteTransactionFunctor(messageEvent.getName());
				if (remoteFunctor != null) {
					CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
				}
				else {
					log.info("CLAS.setCreditEnabled : No remote notification functor registered. event=" + messageEvent.getName());
				}
			
			CreditUtilC.endTransaction(tx);

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).
						append("CLAS.setCreditEnabled : End. creditProviderOrg=").
						append(creditProviderOrg.getShortName()).
						append(",creditCpty=").append(creditCpty.getShortName()).
						append(" took ms=").append(System.currentTimeMillis() - t0).toString());

			}
			
		} catch (Exception e) {
			log.warn("CLAS.setCreditEnabled : org=" + creditProviderOrg.getShortName() + ",creditCpty=" + creditCpty,e);
			CreditUtilC.releaseTransaction(tx);
		}
	}

	@Override
	public CreditUtilizationCalculator getNettingMethodology(Organization creditProviderOrg, TradingParty creditCpty,
			CreditLimitClassification existingClsf) {
		// validate the credit provider, credit cpty
		if (existingClsf == null) {
			log.info(new StringBuilder(200).
					append("CLAS.getNettingMethodology : Parameters not specified.").
					append(" creditProviderOrg=").append(creditProviderOrg).
					append(",creditCpty=").append(creditCpty).
					append(",existingClsf=").append(existingClsf).toString());
			throw new IdcIllegalArgumentException("Parameters not specified");
		}

		if (! validateCreditCounterparty(creditProviderOrg, creditCpty, "getNettingMethodology")) {
			return null;
		}
		
		// get the credit limit rule
		try {
			// get the active cpty rule.
			CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
			if (cptyRule == null) {
				log.info("CLAS.getNettingMethodology : No cpty rule for org=" + creditProviderOrg);
				return null;
			}
			// get the rules
			Collection<CreditLimitRule> rules = new ArrayList<CreditLimitRule>(cptyRule.getChildrenRules());
			// traverse through the rule set.
			Iterator ruleIterator = rules.iterator();
			while (ruleIterator.hasNext()) {
				CreditLimitRule clr = (CreditLimitRule)ruleIterator.next();
				if (existingClsf.isSameAs(clr.getClassification())) {
					return clr.getCreditUtilizationCalculator();
				}
			}
			log.info("CLAS.getNettingMethodology : No credit limit rule with the clsf=" + existingClsf);		

		} catch (Exception e) {
			log.warn("CLAS.getNettingMethodology : Error getting netting methodology for creditProviderOrg="+creditProviderOrg + ",creditCpty=" + creditCpty, e);
		}
		// Null is returned when there is no active rule, no rule with a matching classification,
		// or an error. A rule that matches but has no calculator also gives null.
		return null;
	}

	@Override
	public void setNettingMethodology(Organization creditProviderOrg, TradingParty creditCpty,
			CreditLimitClassification existingClsf, CreditUtilizationCalculator calc) {

		// if both the calc and clsf are specified, the calc has to match the clsf.
		// if neither the calc nor the clsf is specified, throw error.
		// if the clsf is specified and calc is not, the calculator is set to null.
		
		long t0 = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).
					append("CLAS.setNettingMethodology : Begin. creditProviderOrg=").
					append(creditProviderOrg).
					append(",creditCpty=").append(creditCpty).
					append(",calc=").append(calc).toString());
		}
		
		// At least one of the classification and the calculator is required. When both are given,
		// they must agree. When only the classification is given, the calculator is cleared.
		if (existingClsf == null && calc == null) {
			// invalid argument
			log.warn("CLAS.setNettingMethodology : Parameters not specified.");
			throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
		}
		
		if (existingClsf != null && calc != null) {
			if (! CreditUtilC.validateCreditUtilizationCalculator(calc, existingClsf)) {
				// incompatible 
				log.warn("CLAS.setNettingMethodology : Not a matching calculator. calc=" + calc + ",existingClsf=" + existingClsf);
				throw new CreditLimitException("Credit.Admin.Netting.Calculator.Validation.Error", calc);
			}
		}

		if (! validateCreditCounterparty(creditProviderOrg, creditCpty, "setNettingMethodology")) {
			return;
		}
		
		TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
		IdcTransaction tx = null;
		try {
			// get the active cpty rule.
			CounterpartyCreditLimitRule cptyRule = 
				CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
			if (cptyRule == null) {
				log.warn(new StringBuilder(200).
						append("CLAS.setNettingMethodology : No cpty rule.").
						append(" calc=").append(calc).
						append(",creditProviderOrg=").append(creditProviderOrg.getShortName()).
						append(",creditCpty=").append(creditCpty.getShortName()).
						append(",existingClsf=").append(existingClsf.getShortName()).toString());
				return;
			}

			boolean isDailyNetting = false;
			if (existingClsf.isSameAs(CreditLimitConstants.DAILY_SETTLEMENT_CLASSIFICATION)) {
				isDailyNetting = true;
			}
			boolean isCptyOrgLevel = cptyRule.getTradingParty() == null;
			
			// derive the classification from the calculator
			if (calc != null) {
				// When a calculator is given, its own classification takes the place of the one
				// passed in. The daily-netting flag and the organization-level flag above were
				// already worked out from the caller's classification.
				existingClsf = CreditUtilC.getCreditLimitClassification(calc);
			}
			
			// get the limit rule.
			CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cptyRule, existingClsf);
			if (clr == null) {
				log.warn(new StringBuilder(200).
						append("CLAS.setNettingMethodology : No credit limit rule found in cpty rule=").
						append(cptyRule).
						append(",creditProviderOrg=").append(creditProviderOrg).
						append(",existingClsf=").append(existingClsf).toString());
				return;
			}
			
			CreditUtilizationCalculator existingCalc = clr.getCreditUtilizationCalculator();
			// A request that matches the current state returns early with no transaction. That
			// covers clearing a calculator that is already unset, or setting the same calculator
			// again.
			if ((calc == null && existingCalc == null) || (calc != null && calc.isSameAs(existingCalc))) {
				log.info(new StringBuilder(200).
						append("CLAS.setNettingMethodology : Same as existing calculator.").
						append(" calc=").append(calc).
						append(",creditProviderOrg=").append(creditProviderOrg.getShortName()).
						append(",creditCpty=").append(creditCpty.getShortName()).
						append(",existingClsf=").append(existingClsf.getShortName()).toString());
				return;
			}
			
			tx = CreditUtilC.startTransaction(readOnlyClasses);
			// register the CLR
			addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
			addReadOnlyClass(tx, CreditLimitRuleSetC.class);
			// From here on, changes go to the registered copies of the rule and the calculator,
			// not the cached originals. The unregistered clr is still what the recalculation
			// handler receives further down.
			CreditLimitRule registeredClr = (CreditLimitRule) clr.getRegisteredObject();
			if (calc != null) {
				calc = (CreditUtilizationCalculator) calc.getRegisteredObject();
			}
			
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).
						append("CLAS.setNettingMethodology : ").
						append(" cptyRule=").append(cptyRule).
						append(",creditLimitRule=").append(clr).
						append(",rules=").append(cptyRule.getChildrenRules()).
						append(",new tx=").append(tx != null).toString());
			}
			
			CreditUtilizationCalculator oldCalc = registeredClr.getCreditUtilizationCalculator();
			registeredClr.setCreditUtilizationCalculator(calc);
			// The netting flag is recomputed only when a calculator is given. Clearing the
			// calculator leaves allowNetting at its previous value.
			if (calc != null) {
				registeredClr.setAllowNetting(CreditUtilC.isNettingCalculator(calc));
			}
			
			// audit the change
			if (isDailyNetting) {
				CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelDailyNettingMethodology(creditProviderOrg, isCptyOrgLevel, 
						creditCpty, creditCpty.getLegalEntityOrganization(), existingCalc, calc);
			}
			else {
				CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelAggregateNettingMethodology(creditProviderOrg, isCptyOrgLevel, 
						creditCpty, creditCpty.getLegalEntityOrganization(), existingCalc, calc);
			}
				
			// add the remote notification
			creditWorkflowManager.sendCreditUtilizationUpdate(creditCpty, creditProviderOrg, null, null, CreditMessageEvent.SETCREDITUTILIZATIONCALCULATOR);
			
			
			// add the calculation handler to recalculate the credit utilization
			CreditUtilC.getTransaction().addCommitHandler(new CreditUtilizationRecalculationHandlerC(clr));
			
			// add the remote functor for the credit utilization cache reset
			HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
			propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
			propertiesMap.put("CreditCounterpartyOrganization", cptyRule.getTradingPartyOrganization().getGUID());
			propertiesMap.put("event", CreditMessageEvent.SETCREDITUTILIZATIONCALCULATOR.getName());
			// "NONE" stands for an absent calculator on either side. For example, clearing a
			// calculator gives an OldValue of the old calculator's short name and a NewValue of
			// "NONE".
			propertiesMap.put("OldValue", (oldCalc != null ? oldCalc.getShortName() : "NONE"));
			propertiesMap.put("NewValue", (calc != null ? calc.getShortName() : "NONE"));
			// cpty rule, determine the cpty
			if (cptyRule.getTradingParty() != null) {
				propertiesMap.put("CreditCounterparty", cptyRule.getTradingParty().getGUID());
			}
			CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.
														getName(), propertiesMap);
			
			Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().
			getCreditRemoteTransactionFunctor(CreditMessageEvent.SETCREDITUTILIZATIONCALCULATOR.getName());
			if (remoteFunctor != null) {
				// add the credit counterparty
				propertiesMap.put("CreditCounterparty", creditCpty.getGUID());
				CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
			}
			else {
				log.info("CLAS.setNettingMethodology : No remote notification functor registered. event=" + 
						CreditMessageEvent.SETCREDITUTILIZATIONCALCULATOR.getName());
			}
			
			CreditUtilC.endTransaction(tx);
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).
						append("CLAS.setNettingMethodology : End. creditProviderOrg=").
						append(creditProviderOrg.getShortName()).
						append(",creditCpty=").append(creditCpty.getShortName()).
						append(",existingClsf=").append(existingClsf.getShortName()).
						append(",calc=").append(calc).
						append(" took ms=").append(System.currentTimeMillis() - t0).toString());
			}
		} catch (Exception e) {
			log.warn("CLAS.setNettingMethodology : org=" + creditProviderOrg.getShortName(),e);
			CreditUtilC.releaseTransaction(tx);
		}
	}
	
	@Override
	public CreditUtilizationCalculator getDefaultAggregateNettingMethodology(Organization creditProviderOrg) {
		if (! validateCreditProvider(creditProviderOrg, "getDefaultAggregateNettingMethodology")) {
			return null;
		}
		try {
			// Returns the organization-wide default aggregate calculator. Any lookup failure is
			// logged and turns into a null result.
			return CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg).getDefaultAggregateCreditUtilizationCalculator();
		} catch (Exception e) {
			log.warn("CLAS.getDefaultAggregateNettingMethodology : Error getting default aggregate netting methodology for creditProviderOrg="+creditProviderOrg, e);
		}
		return null;
	}

	@Override
	public void setDefaultAggregateNettingMethodology(Organization creditProviderOrg, CreditUtilizationCalculator nettingCalc) {
		long t0 = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).
					append("CLAS.setDefaultAggregateNettingMethodology : Begin. creditProviderOrg=").
					append(creditProviderOrg).
					append(",nettingCalc=").append(nettingCalc).toString());
		}
		
		// Validations
		if (! validateCreditProvider(creditProviderOrg, "setDefaultAggregateNettingMethodology")) {
			return;
		}

		if (nettingCalc != null) {
			// The default aggregate calculator must be valid for the gross notional
			// classification. A null calculator skips this check and clears the default.
			if (!CreditUtilC.validateCreditUtilizationCalculator(nettingCalc, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION)) {
				// incompatible 
				log.warn("CLAS.setDefaultAggregateNettingMethodology : Not a matching calculator. calc=" + nettingCalc);
				throw new CreditLimitException("Credit.Admin.Netting.Calculator.Validation.Error", nettingCalc);
			}
		}

		// Settings			
		IdcTransaction tx = null;
		try {
			CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg);
			CreditUtilizationCalculator existingAggregateCalc = orgFunc.getDefaultAggregateCreditUtilizationCalculator();
			// The no-change check compares against the organization's current default. Passing
			// null when the default is already null is treated as no change.
			if ((nettingCalc == null && existingAggregateCalc == null) || 
					(existingAggregateCalc != null &&  existingAggregateCalc.isSameAs(nettingCalc))) {
				log.info(new StringBuilder(200).
						append("CLAS.setDefaultAggregateNettingMethodology : Same as existing calculator.").
						append(" calc=").append(nettingCalc).
						append(",creditProviderOrg=").append(creditProviderOrg.getShortName()).
						append(",existingAggregateCalc=").append(existingAggregateCalc).toString());
				return;				
			}
			
			tx = CreditUtilC.startTransaction(readOnlyClasses);
			addReadOnlyClass(tx, CreditLimitRuleSetC.class);
			CreditLimitOrgFunction registeredOrgFunc = (CreditLimitOrgFunction) orgFunc.getRegisteredObject();
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).
						append("CLAS.setDefaultAggregateNettingMethodology : ").
						append(" org=").append(creditProviderOrg.getShortName()).
						append(",nettingCalc=").append(nettingCalc).
						append(",existingAggregate").append(existingAggregateCalc).
						append(",newTx=").append(tx != null).toString());
			}
			// The stored default is the registered copy of the calculator. The audit call below
			// receives the caller's unregistered instance.
			registeredOrgFunc.setDefaultAggregateCreditUtilizationCalculator((nettingCalc != null ? (CreditUtilizationCalculator) nettingCalc.getRegisteredObject() : null));
			CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelAggregateNettingMethodology(creditProviderOrg, existingAggregateCalc, nettingCalc);			
			CreditUtilC.endTransaction(tx);
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(200).
						append("CLAS.setDefaultAggregateNettingMethodology : End. creditProviderOrg=").
						append(creditProviderOrg.getShortName()).
						append(" took ms=").append(System.currentTimeMillis() - t0).toString());					
			}
		} catch (Exception e) {
			log.warn("CLAS.setDefaultAggregateNettingMethodology : org=" + creditProviderOrg.getShortName(),e);
			CreditUtilC.releaseTransaction(tx);
		}
	}

	@Override
	public CreditUtilizationCalculator getDefaultDailyNettingMethodology(Organization creditProviderOrg) {
		if (! validateCreditProvider(creditProviderOrg, "getDefaultDailyNettingMethodology")) {
			return null;
		}
		try {
			// Returns the organization-wide default daily calculator, following the same
			// null-on-failure rule as the aggregate getter.
			return CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg).getDefaultDailyCreditUtilizationCalculator();
		} catch (Exception e) {
			log.warn("CLAS.getDefaultDailyNettingMethodology : Error getting default daily netting methodology for creditProviderOrg="+creditProviderOrg, e);
		}
		return null;
	}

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

    /*
     * Admin service that switches a provider's credit exposure between organization level and legal
     * entity level for a counterparty organization, and sets up the rules for a new credit
     * relationship. Each change runs in one transaction, and utilization work and remote notifications
     * are attached to it so they fire on commit.
     */

    /** {@inheritDoc} */
    public void setOrganizationExposureLevel(Organization creditProviderOrg, Organization creditCptyOrg) {
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : Begin. creditProviderOrg=").append(creditProviderOrg).append(",creditCptyOrg=").append(creditCptyOrg).toString());
        
        if (!validateCreditCounterpartyOrg(creditProviderOrg, creditCptyOrg, "setOrganizationExposureLevel"))
            return;
        
        IdcTransaction tx = null;
        try {
            final LegalEntity creditCptyLe = CreditUtilC.getDefaultlegalEntity(creditCptyOrg);
            TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCptyLe, creditProviderOrg);
            if (creditTp == null) {
                log.warn(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : No credit cpty. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg.getShortName()).toString());
                return;
            }
            
            CounterpartyCreditLimitRule activeCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
            if ((activeCclr != null) && (activeCclr.isActive()) && (activeCclr.isOrgLevel())) {
                log.info(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : Already at org level. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg).toString());
                return;
            }
            
            // Get all existing credit rules for the counterparty organization
            Collection<CounterpartyCreditLimitRule> cptyRules = CreditUtilC.queryAllCounterpartyCreditLimitRulesForCounterpartyOrganization(creditProviderOrg, creditCptyOrg, false);
            if ((cptyRules == null) || (cptyRules.isEmpty()))
                log.info(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : No credit limit rules for creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg).toString());

            // The transaction starts only after the early returns above, so those exits leave no
            // transaction to release. A null or empty rule collection is only logged, and the loop
            // below then reads it anyway. A null collection throws there and is handled by the
            // catch.
            tx = CreditUtilC.startTransaction(readOnlyClasses);
            // CreditLimitOrgFunctionC is marked read-only because the org function is only read by
            // this operation, never changed.
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
            CounterpartyCreditLimitRule orgLevelRule = null;
            // The rule with no trading party is the org-level rule. It becomes active only if the
            // trading party already had an active rule. Every trading-party rule is made inactive,
            // so at most one rule for the counterparty org stays active. All rules are flagged org
            // level.
            for (CounterpartyCreditLimitRule cptyRule : cptyRules) {
                if (cptyRule.getTradingParty() == null) {
                    orgLevelRule = cptyRule;
                    // Changes go to the copy registered in the transaction, not to the queried
                    // object, so they are written out on commit.
                    CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cptyRule.getRegisteredObject();
                    registeredCclr.setOrgLevel(true);
                    registeredCclr.setActive(activeCclr != null);
                } else {
                    CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cptyRule.getRegisteredObject();
                    registeredCclr.setOrgLevel(true);
                    registeredCclr.setActive(false);
                }
            }
            
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : org=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg).append(",new tx=").append(tx != null).toString());
            
            // Recalculate the credit utilization on commit
            CreditUtilC.getTransaction().addCommitHandler(new CreditUtilizationRecalculationHandlerC(orgLevelRule));

            // Audit the change
            CreditLimitAdminAuditManagerC.getInstance().auditOrganizationLevelCreditExposure(creditProviderOrg, null, creditCptyOrg, false);

            // Send a credit utilization update
            creditWorkflowManager.sendCreditUtilizationUpdate(null, creditProviderOrg, creditCptyOrg, null, CreditMessageEvent.SETORGEXPOSURE);

            // The same map is shared by all three remote functors. Each receiver reads the
            // provider and counterparty GUIDs and the event name from it.
            HashMap<String, String> propertiesMap = new HashMap<String, String>(2);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("CreditCounterpartyOrganization", creditCptyOrg.getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETORGEXPOSURE.getName());

            // Add remote functor for the credit enable notification
            CreditUtilC.getTransaction().addRemoteFunctor(CreditEnableNotificationFunctorC.class.getName(), propertiesMap);

            // Add remote functor to reset utilization caches
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);

            // Add the remote notification functor registered for the event, if any
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETORGEXPOSURE.getName());
            if (remoteFunctor != null)
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            else
                log.info("CLAS.setOrganizationExposureLevel : No remote notification functor registered. event=" + CreditMessageEvent.SETORGEXPOSURE.getName());
            
            // Commit the transaction
            CreditUtilC.endTransaction(tx);
            
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : End. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg.getShortName()).append(" took ms=").append(System.currentTimeMillis() - t0).toString());
        } catch (Exception e) {
            log.warn("CLAS.setOrganizationExposureLevel : creditProviderOrg=" + creditProviderOrg.getShortName() + ",creditCptyOrg=" + creditCptyOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

    /** {@inheritDoc} */
    public void setLegalEntityExposureLevel(Organization creditProviderOrg, Organization creditCptyOrg) {
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("CLAS.setLegalEntityExposureLevel : Begin. creditProviderOrg=").append(creditProviderOrg).append(",creditCptyOrg=").append(creditCptyOrg).toString());
        
        if (!validateCreditCounterpartyOrg(creditProviderOrg, creditCptyOrg, "setLegalEntityExposureLevel"))
            return;
        
        IdcTransaction tx = null;
        try {
            final LegalEntity creditCptyLe = CreditUtilC.getDefaultlegalEntity(creditCptyOrg);
            TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCptyLe, creditProviderOrg);
            if (creditTp == null) {
                log.warn(new StringBuilder(200).append("CLAS.setLegalEntityExposureLevel : No credit cpty. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg.getShortName()).toString());
                return;
            }
            
            CounterpartyCreditLimitRule activeCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
            // This mirrors the org-level check. It returns early only when the active rule is
            // already at legal entity level. The info message keeps the
            // setOrganizationExposureLevel prefix.
            if ((activeCclr != null) && (activeCclr.isActive()) && (!activeCclr.isOrgLevel())) {
                log.info(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : Already at legal entity level exposure. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg).toString());
                return;
            }

            // Get all existing credit rules for the counterparty organization
            Collection<CounterpartyCreditLimitRule> cptyRules = CreditUtilC.queryAllCounterpartyCreditLimitRulesForCounterpartyOrganization(creditProviderOrg, creditCptyOrg, false);
            if ((cptyRules == null) || (cptyRules.isEmpty()))
                log.info(new StringBuilder(200).append("CLAS.setLegalEntityExposureLevel : No credit limit rules for creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg).toString());

            tx = CreditUtilC.startTransaction(readOnlyClasses);
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
            // Only trading-party rules are collected, because at legal entity level only those
            // carry utilization to recalculate.
            Collection<CounterpartyCreditLimitRule> tpRules = new HashSet<CounterpartyCreditLimitRule>(cptyRules.size());
            // This is the reverse of the org-level switch. The org rule is always made inactive.
            // Each trading-party rule becomes active only if some rule was active before. All
            // rules are flagged not org level.
            for (CounterpartyCreditLimitRule cptyRule : cptyRules) {
                if (cptyRule.getTradingParty() == null) {
                    CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cptyRule.getRegisteredObject();
                    registeredCclr.setOrgLevel(false);
                    registeredCclr.setActive(false);
                } else {
                    CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cptyRule.getRegisteredObject();
                    registeredCclr.setOrgLevel(false);
                    registeredCclr.setActive(activeCclr != null);
                    tpRules.add(cptyRule);
                }
            }
            
            // Recalculate the credit utilization of the trading party rules on commit
            CreditUtilC.getTransaction().addCommitHandler(new CreditUtilizationRecalculationHandlerC(tpRules, false));

            // Audit the change
            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelCreditExposure(creditProviderOrg, null, creditCptyOrg, false);
            
            // Send a credit utilization update
            creditWorkflowManager.sendCreditUtilizationUpdate(null, creditProviderOrg, creditCptyOrg, null, CreditMessageEvent.SETCOUNTERPARTYEXPOSURE);
            
            HashMap<String, String> propertiesMap = new HashMap<String, String>(2);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("CreditCounterpartyOrganization", creditCptyOrg.getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETCOUNTERPARTYEXPOSURE.getName());

            // Add remote functor for the credit enable notification
            CreditUtilC.getTransaction().addRemoteFunctor(CreditEnableNotificationFunctorC.class.getName(), propertiesMap);

            // Add remote functor to reset utilization caches
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);

            // Add the remote notification functor registered for the event, if any
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETCOUNTERPARTYEXPOSURE.getName());
            if (remoteFunctor != null)
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            else
                log.info("CLAS.setLegalEntityExposureLevel : No remote notification functor registered. event=" + CreditMessageEvent.SETCOUNTERPARTYEXPOSURE.getName());
            
            // Commit the transaction
            CreditUtilC.endTransaction(tx);
            
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200).append("CLAS.setLegalEntityExposureLevel : End. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg.getShortName()).append(" took ms=").append(System.currentTimeMillis() - t0).toString());
        } catch (Exception e) {
            log.warn("CLAS.setLegalEntityExposureLevel : creditProviderOrg=" + creditProviderOrg.getShortName() + ",creditCptyOrg=" + creditCptyOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

    /** {@inheritDoc} */
    public void establishCreditRelationship(Organization creditProviderOrg, TradingParty creditCpty) {
        // Auditing is on by default.
        establishCreditRelationship(creditProviderOrg, creditCpty, true);
    }

    /** {@inheritDoc} */
    public void establishCreditRelationship(Organization creditProviderOrg, TradingParty creditCpty, boolean isAuditEnabled) {
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("CLAS.establishCreditRelationship : Begin. creditProviderOrg=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).toString());

        // Invalid counterparties are logged and skipped without starting a transaction.
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "establishCreditRelationship")) {
            log.info(new StringBuilder(200).append("CLAS.establishCreditRelationship : Invalid counterparty. creditProviderOrg=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).toString());
            return;
        }
        
        // Exclude the organizations from all credit operations
        if (CreditUtilC.excludeOrganizationFromCreditOperations(creditProviderOrg.getShortName()) || CreditUtilC.excludeOrganizationFromCreditOperations(creditCpty.getLegalEntityOrganization().getShortName())) {
            log.info(new StringBuilder(200).append("CLAS.establishCreditRelationship : Exclude credit org from any credit operations. creditProviderOrg=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",creditCptyOrg=").append(creditCpty.getLegalEntityOrganization()).toString());
            return;
        }
        IdcTransaction tx = null;
        try {
            // This resolves the counterparty as seen by the provider organization. creditTp is
            // dereferenced below with no null check, so a null here ends in the catch block.
            TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);

            // This is the provider's default exposure mode. An existing org-level rule overrides
            // it below.
            boolean isOrgLevel = CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg).isOrgLevelCreditExposure();

            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200).append("CLAS.establishCreditRelationship : org=").append(creditProviderOrg.getShortName()).append(",creditTp=").append(creditTp.getShortName()).append(",defaultOrgLevel=").append(isOrgLevel).toString());

            tx = CreditUtilC.startTransaction(readOnlyClasses);
            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).getRegisteredObject();
            // The registered copy of the counterparty org is used so the new rules point to the
            // copy held in this transaction.
            Organization registeredCreditCptyOrg = (Organization) creditTp.getLegalEntityOrganization().getRegisteredObject();

            // Get all existing credit rules 
            Collection<CounterpartyCreditLimitRule> tpRules = CreditUtilC.getAllCounterpartyCreditLimitRulesForTradingPartyFromCreditLimitRuleSet(registeredClrs, registeredCreditCptyOrg, creditTp, false);
            // There are two cases. If rules exist, any missing trading-party rule is filled in and
            // the active flags are realigned. If none exist, both an org rule and a trading-party
            // rule are created. In both cases exactly one of the org rule and the trading-party
            // rule ends up active, chosen by isOrgLevel.
            if ((tpRules != null) && (!tpRules.isEmpty())) {
                CounterpartyCreditLimitRule orgCclr = CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(tpRules);
                CounterpartyCreditLimitRule tpCclr = CreditUtilC.getTradingPartyLevelCounterpartyCreditLimitRule(tpRules);

                // The mode already stored on the existing org rule wins over the provider default,
                // so setting up the relationship again does not reset the exposure level.
                isOrgLevel = orgCclr != null ? orgCclr.isOrgLevel() : isOrgLevel;
                
                // Add the missing tp level rule
                if (tpCclr == null) {
                    tpCclr = createNewCounterpartyCreditLimitRule(creditProviderOrg, creditTp, registeredCreditCptyOrg);
                    tpCclr.setEnabled(registeredClrs.isEnabled());
                    // The new rule is active only when exposure is at legal entity level. It still
                    // takes its org-level flag from the current mode.
                    tpCclr.setActive(!isOrgLevel);
                    tpCclr.setOrgLevel(isOrgLevel);
                }
                
                // With no org-level rule, only the trading-party rule exists and its active flag
                // is left as it is.
                if (orgCclr == null) {
                    log.info(new StringBuilder(200).append("CLAS.establishCreditRelationship : No org level rule. org=").append(creditProviderOrg.getShortName()).append(",creditTp=").append(creditTp.getShortName()).append(",tpRules=").append(tpRules).toString());
                } else if (orgCclr != null && tpCclr != null) {
                    CounterpartyCreditLimitRule registeredOrgCclr = (CounterpartyCreditLimitRule) orgCclr.getRegisteredObject();
                    CounterpartyCreditLimitRule registeredTpCclr = (CounterpartyCreditLimitRule) tpCclr.getRegisteredObject();
                    
                    registeredOrgCclr.setActive(isOrgLevel);
                    registeredTpCclr.setActive(!isOrgLevel);
                }
            } else {
                if (log.isDebugEnabled())
                    log.debug(new StringBuilder(200).append("CLAS.establishCreditRelationship : No existing counterparty credit limit rules. org=").append(creditProviderOrg.getShortName()).append(",creditTp=").append(creditTp.getShortName()).append(",new tx=").append(tx != null).toString());
                
                CounterpartyCreditLimitRule orgCclr = createNewCounterpartyCreditLimitRule(creditProviderOrg, null, registeredCreditCptyOrg);
                CounterpartyCreditLimitRule tpCclr = createNewCounterpartyCreditLimitRule(creditProviderOrg, creditTp, registeredCreditCptyOrg);

                // New rules inherit the enabled state of the provider's rule set.
                orgCclr.setEnabled(registeredClrs.isEnabled());
                tpCclr.setEnabled(registeredClrs.isEnabled());
                
                orgCclr.setActive(isOrgLevel);
                tpCclr.setActive(!isOrgLevel);
                
                orgCclr.setOrgLevel(isOrgLevel);
                tpCclr.setOrgLevel(isOrgLevel);
            }

            // Create the credit utilizations once the transaction commits
            CreditUtilC.getTransaction().addCommitHandler(new CreateCreditUtilizationCommitHandlerC(creditProviderOrg, registeredCreditCptyOrg, creditTp));

            HashMap<String, String> propMap = new HashMap<String, String>(2);
            propMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propMap.put("CreditCounterpartyOrganization", creditTp.getLegalEntityOrganization().getGUID());
            propMap.put("event", CreditMessageEvent.SETCREDITRELATIONSHIP.getName());
            
            // Add remote functor for the credit enable notification
            CreditUtilC.getTransaction().addRemoteFunctor(CreditEnableNotificationFunctorC.class.getName(), propMap);
            
            // Add remote functor to reset utilization caches
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propMap);

            // Send a credit utilization update
            creditWorkflowManager.sendCreditUtilizationUpdate(creditTp, creditProviderOrg, null, null, CreditMessageEvent.SETCREDITRELATIONSHIP);

            // Add the remote notification functor registered for the event, if any
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETCREDITRELATIONSHIP.getName());
            // The functor registered for this event receives the trading-party GUID under
            // "CreditCounterparty" and no event name. This map differs from propMap, which carries
            // the counterparty organization GUID.
            if (remoteFunctor != null) {
                HashMap<String,String> propertiesMap = new HashMap<String,String>(2);
                propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
                propertiesMap.put("CreditCounterparty", creditTp.getGUID());
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            } else {
                log.info("CLAS.establishCreditRelationship : No remote notification functor registered. event=" + CreditMessageEvent.SETCREDITRELATIONSHIP.getName());
            }
            
            // Commit the transaction
            CreditUtilC.endTransaction(tx);
            
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200).append("CLAS.establishCreditRelationship : End. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditTp=").append(creditTp.getShortName()).append(" took ms=").append(System.currentTimeMillis() - t0).toString());
        } catch (Exception e) {
            // As in the other operations, a failure is logged and the transaction is released. The
            // exception is swallowed.
            log.warn("CLAS.establishCreditRelationship : creditProviderOrg=" + creditProviderOrg.getShortName() + ",creditCpty=" + creditCpty.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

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


    @Override
    public void setDailyExposureHorizon(Organization creditProviderOrg, int days) {
        final long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200)
                    .append("CLAS.setDailyExposureHorizon : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",days=").append(days)
                    .toString());
        if (!validateCreditProvider(creditProviderOrg, "setCounterpartyCreditExposureViewDays")) {
            return;
        }
        // An invalid horizon is only logged at info and the call returns silently. The leverage
        // setter throws instead.
        if (!CreditUtilC.validateDailyExposureHorizon(days)) {
            log.info(new StringBuilder(200)
                    .append("CLAS.setDailyExposureHorizon : Invalid value. org=")
                    .append(creditProviderOrg.getShortName()).append(",days=")
                    .append(days).toString());
            return;
        }
        IdcTransaction tx = null;
        try {
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg);
            // The comparison uses the cached org function outside any transaction, so an unchanged
            // value returns early without an audit entry.
            if (orgFunc.getDailyExposureHorizon() == days) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setDailyExposureHorizon : ")
                        .append("Specified value is same as existing. org=")
                        .append(creditProviderOrg.getShortName()).append(",days=")
                        .append(days).append(",existing=")
                        .append(orgFunc.getDailyExposureHorizon()).toString());
                return;
            }
            // The transaction opens only after the no-op check, so setting an unchanged value
            // never starts or releases a transaction.
            tx = CreditUtilC.startTransaction(orgFunctionTransactionReadOnlyClasses);
            CreditLimitOrgFunction registeredOrgFunc =
                    (CreditLimitOrgFunction) orgFunc.getRegisteredObject();
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDailyExposureHorizon : org=")
                        .append(creditProviderOrg.getShortName()).append(",days=")
                        .append(days).append(",existing=")
                        .append(registeredOrgFunc.getDailyExposureHorizon())
                        .append(",newTx=").append(tx != null).toString());
            registeredOrgFunc.setDailyExposureHorizon(days);
            
            // The old value comes from orgFunc, not registeredOrgFunc. setDailyExposureHorizon was
            // called only on the registered object, so orgFunc's getter gives the value before the
            // change. Moving this read onto the registered object would audit the new value twice.
            CreditLimitAdminAuditManagerC.getInstance().
            auditOrgLevelDailyExposureHorizon(creditProviderOrg, orgFunc.getDailyExposureHorizon(), days);
            
            CreditUtilC.endTransaction(tx);
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDailyExposureHorizon : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(" took ms=")
                        .append((System.currentTimeMillis() - t0)).toString());
        } catch (Exception e) {
            // Any failure after validation is logged and swallowed, so callers cannot tell a
            // failed update from a successful one. tx is still null if the lookup or
            // startTransaction failed, and releaseTransaction is called with it anyway.
            log.warn(
                    "CLAS.setDailyExposureHorizon : org=" + creditProviderOrg.getShortName(),
                    e);
            CreditUtilC.releaseTransaction(tx);
        }
        
    }

    @Override
    public void setEnableRejectionEmail(Organization creditProviderOrg, boolean enable) {
        final long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200)
                    .append("CLAS.setEnableRejectionEmail : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",enable=")
                    .append(enable).toString());
        if (!validateCreditProvider(creditProviderOrg, "setEnableRejectionEmail")) {
            return;
        }
        IdcTransaction tx = null;
        try {
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg);
            // Equal values return early without opening a transaction or writing an audit entry.
            if (orgFunc.isEnableRejectionEmail() == enable) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setEnableRejectionEmail : ")
                        .append("Specified value is same as existing. org=")
                        .append(creditProviderOrg.getShortName()).append(",enable=")
                        .append(enable).append(",existing=")
                        .append(orgFunc.isEnableRejectionEmail()).toString());
                return;
            }
            tx = CreditUtilC.startTransaction(orgFunctionTransactionReadOnlyClasses);
            CreditLimitOrgFunction registeredOrgFunc =
                    (CreditLimitOrgFunction) orgFunc.getRegisteredObject();
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setEnableRejectionEmail : org=")
                        .append(creditProviderOrg.getShortName()).append(",enable=")
                        .append(enable).append(",existing=")
                        .append(orgFunc.isEnableRejectionEmail())
                        .append(",newTx=").append(tx!= null).toString());
            registeredOrgFunc.setEnableRejectionEmail(enable);
            
            CreditLimitAdminAuditManagerC.getInstance().
            auditOrgLevelRejectionEmailEnable(creditProviderOrg, enable);
            
            CreditUtilC.endTransaction(tx);
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setEnableRejectionEmail : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(" took ms=")
                        .append((System.currentTimeMillis() - t0)).toString());
        } catch (Exception e) {
            log.warn("CLAS.setEnableRejectionEmail : org=" + creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
        
    }

    @Override
    public void setSenderEmailAddress(Organization creditProviderOrg, String email) {
        final long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200)
                    .append("CLAS.setSenderEmailAddress : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",email=")
                    .append(email).toString());
        if (!validateCreditProvider(creditProviderOrg, "setSenderEmailAddress")) {
            return;
        }
        // A null email is allowed and clears the sender address. A non-null address that fails
        // validation throws CreditLimitException. This check sits before the try, so that
        // exception reaches the caller instead of being swallowed.
        if (email != null && !CreditUtilC.validateEmailIds(email)) {
            log.debug(new StringBuilder(200)
                    .append("CLAS.setSenderEmailAddress : Invalid email ")
                    .append("address=").append(email)
                    .append(",creditProviderOrg=").append(creditProviderOrg)
                    .toString());
            throw new CreditLimitException(
                    "Credit.Admin.Notification.Email.Validation.Error", email);
        }

        IdcTransaction tx = null;
        try {
            CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg);
            // This is a null-safe equality check. Both null, or an equal non-null email, counts as
            // unchanged.
            if ((orgFunc.getSenderEmailAddress() == null && email == null) || 
                    (email != null && email.equals(orgFunc.getSenderEmailAddress()))) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setSenderEmailAddress : ")
                        .append("Specified value is same as existing. org=")
                        .append(creditProviderOrg.getShortName()).append(",email=")
                        .append(email).append(",existing=")
                        .append(orgFunc.getSenderEmailAddress()).toString());
                return;
            }
            tx = CreditUtilC.startTransaction(orgFunctionTransactionReadOnlyClasses);
            CreditLimitOrgFunction registeredOrgFunc =
                    (CreditLimitOrgFunction) orgFunc.getRegisteredObject();
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setSenderEmailAddress : org=")
                        .append(creditProviderOrg.getShortName()).append(",email=")
                        .append(email).append(",existing=")
                        .append(registeredOrgFunc.getSenderEmailAddress())
                        .append(",newTx=").append(tx != null).toString());

            registeredOrgFunc.setSenderEmailAddress(email);
            
            // As with the other setters, orgFunc still gives the old sender address here because
            // only the registered copy was changed. The audit therefore receives the before and
            // after values.
            CreditLimitAdminAuditManagerC.getInstance().
            auditOrgLevelSenderEmailAddress(creditProviderOrg, orgFunc.getSenderEmailAddress(), email);

            CreditUtilC.endTransaction(tx);
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setSenderEmailAddress : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(" took ms=")
                        .append((System.currentTimeMillis() - t0)).toString());
        } catch (Exception e) {
            log.warn("CLAS.setSenderEmailAddress : org=" + creditProviderOrg.getShortName(),
                    e);
            CreditUtilC.releaseTransaction(tx);            
        }

    }

    @Override
    public MarginTemplate getDefaultMarginTemplate(Organization creditProviderOrg) {
        // The getters return null both for an invalid provider and for a lookup failure, so
        // callers cannot tell these apart from an unset value.
        if (!validateCreditProvider(creditProviderOrg, "getDefaultMarginTemplate")) {
            return null;
        }
        MarginTemplate retval = null;
        try {
            retval = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).getMarginTemplate();
        } catch (Exception e) {
            log.warn(
                    "CLAS.getDefaultMarginTemplate : Error getting default margin template for creditProviderOrg="
                            + creditProviderOrg, e);
        }
        return retval;
    }

    @Override
    public void setDefaultMarginTemplate(Organization creditProviderOrg,
            MarginTemplate marginTemplate) {
        final long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200)
                    .append("CLAS.setDefaultMarginTemplate : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",marginTemplate=")
                    .append(marginTemplate).toString());

        if (!validateCreditProvider(creditProviderOrg, "setDefaultMarginTemplate")) {
            return;
        }
        IdcTransaction tx = null;

        try {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
            MarginTemplate existingMarginTemplate = clrs.getMarginTemplate();

            // This is a null-safe comparison. Two nulls, or templates that are equal under equals,
            // skip the update.
            if ((marginTemplate == null && existingMarginTemplate == null) ||
                    (existingMarginTemplate != null && marginTemplate != null &&
                    marginTemplate.equals(existingMarginTemplate))) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setDefaultMarginTemplate : Same as existing")
                        .append(" margin template=").append(marginTemplate)
                        .append(",creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(",existingMarginTemplate=")
                        .append(existingMarginTemplate).toString());
                return;
            }

            // Rule-set changes start from readOnlyClasses and then mark CreditLimitOrgFunctionC as
            // read-only in this transaction. The org-function setters instead use
            // orgFunctionTransactionReadOnlyClasses, because they need that class writable.
            tx = CreditUtilC.startTransaction(readOnlyClasses);
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);

            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject();

            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultMarginTemplate : org=")
                        .append(creditProviderOrg.getShortName()).append(",marginTemplate=")
                        .append(marginTemplate).append(",existingMarginTemplate")
                        .append(existingMarginTemplate).append(",newTx=")
                        .append(tx != null).toString());

            // The template is swapped for its registered counterpart inside this transaction, so
            // the rule set points at the transactional copy and not the caller's instance. A null
            // template clears the default.
            registeredClrs.setMarginTemplate(marginTemplate != null ?
                    (MarginTemplate) marginTemplate.getRegisteredObject() : null);
            
            // Do the utilization recalculation of all rules of this credit provider
            CreditUtilC.getTransaction().addCommitHandler(
                    new CreditUtilizationRecalculationHandlerC(clrs.getRules(), false) );
            
            CreditLimitAdminAuditManagerC.getInstance().
            auditOrgLevelMarginTemplate(creditProviderOrg, existingMarginTemplate, marginTemplate);
            
            //Reset utilization cache
            HashMap<String,String> propertiesMap = new HashMap<>(3);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            // Other nodes are told to reset their utilization cache for this provider, keyed by
            // the organization GUID. Unlike the leverage and P&L setters, no "event" entry is sent
            // here.
            CreditUtilC.getTransaction().addRemoteFunctor(
                            CreditUtilizationCacheResetNotificationFunctorC.class.getName(),
                            propertiesMap);
            
            CreditUtilC.endTransaction(tx);
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultMarginTemplate : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(" took ms=")
                        .append((System.currentTimeMillis() - t0)).toString());
        } catch (Exception e) {
            log.warn("CLAS.setDefaultMarginTemplate : org=" + creditProviderOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);            
        }

    }

    @Override
    public Double getDefaultLeverageFactor(Organization creditProviderOrg) {
        if (!validateCreditProvider(creditProviderOrg, "getDefaultLeverageFactor")) {
            return null;
        }
        Double retval = null;
        try {
            retval = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).getLeverageFactor();
        } catch (Exception e) {
            log.warn(
                    "CLAS.getDefaultLeverageFactor : Error getting default leverage factor for creditProviderOrg="
                            + creditProviderOrg, e);
        }
        return retval;
    }

    @Override
    public void setDefaultLeverageFactor(Organization creditProviderOrg, Double leverageFactor) {
        final long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200)
                    .append("CLAS.setDefaultLeverageFactor : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",leverageFactor=")
                    .append(leverageFactor).toString());

        if (!validateCreditProvider(creditProviderOrg, "setDefaultLeverageFactor")) {
            return;
        }
        // A validation failure throws before any transaction opens, so nothing needs releasing.
        // Whether a null factor passes depends on validateLeverageFactor.
        if (!CreditUtilC.validateLeverageFactor(leverageFactor)) {
            log.warn("CLAS.setDefaultLeverageFactor : Invalid leverage factor="
                    + leverageFactor);
            throw new CreditLimitException("Credit.Admin.Leverage.Factor.Validation.Error",
                    leverageFactor);
        }
        IdcTransaction tx = null;
        try {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
            Double existingFactor = clrs.getLeverageFactor();

            // This is a null-safe comparison using Double.equals, so the comparison is exact, with
            // no tolerance.
            if ((leverageFactor == null && existingFactor == null)
                    || (existingFactor != null
                    && leverageFactor != null && leverageFactor.equals(existingFactor))) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setDefaultLeverageFactor : Same as existing")
                        .append(" leverage factor=").append(leverageFactor)
                        .append(",creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(",existingLeverageFactor=")
                        .append(existingFactor).toString());
                return;
            }

            tx = CreditUtilC.startTransaction(readOnlyClasses);
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);

            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject();

            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultLeverageFactor : org=")
                        .append(creditProviderOrg.getShortName()).append(",leverageFactor=")
                        .append(leverageFactor).append(",existingLeverageFactor")
                        .append(existingFactor).append(",newTx=")
                        .append(tx != null).toString());

            // Only the registered rule set is changed. clrs still gives existingFactor's value for
            // the audit below.
            registeredClrs.setLeverageFactor(leverageFactor);

            // Do the utilization recalculation of all rules of this credit provider
            CreditUtilC.getTransaction().addCommitHandler(
                    new CreditUtilizationRecalculationHandlerC(clrs.getRules(), false) );
            
            CreditLimitAdminAuditManagerC.getInstance().
            auditOrgLevelLeverageFactor(creditProviderOrg, existingFactor, leverageFactor);
            
            //Reset utilization cache
            HashMap<String,String> propertiesMap = new HashMap<>(3);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            // The event tells receivers that the leverage factor changed, in addition to the
            // provider GUID.
            propertiesMap.put("event", CreditMessageEvent.SETLEVERAGEFACTOR.getName());
            CreditUtilC.getTransaction().addRemoteFunctor(
                            CreditUtilizationCacheResetNotificationFunctorC.class.getName(),
                            propertiesMap);

            CreditUtilC.endTransaction(tx);
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultLeverageFactor : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName()).append(" took ms=")
                        .append((System.currentTimeMillis() - t0)).toString());
        } catch (Exception e) {
            log.warn("CLAS.setDefaultLeverageFactor : org=" + creditProviderOrg.getShortName(),
                    e);
            CreditUtilC.releaseTransaction(tx);            
        }

    }

    @Override
    public Boolean isDefaultApplyPandL(Organization creditProviderOrg) {
        if (!validateCreditProvider(creditProviderOrg, "isDefaultApplyPandL")) {
            return null;
        }
        Boolean retval = null;
        try {
            retval = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).isApplyPandL();
        } catch (Exception e) {
            log.warn(
                    "CLAS.isDefaultApplyPandL : Error getting default apply P&L flag for creditProviderOrg="
                            + creditProviderOrg, e);
        }
        return retval;
    }

    @Override
    public void setDefaultApplyPandL(Organization creditProviderOrg, Boolean applyPandL) {
        final long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200)
                    .append("CLAS.setDefaultApplyPandL : Begin. creditProviderOrg=")
                    .append(creditProviderOrg).append(",applyPandL=")
                    .append(applyPandL).toString());

        if (!validateCreditProvider(creditProviderOrg, "setDefaultApplyPandL")) {
            return;
        }
        IdcTransaction tx = null;
        try {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
            Boolean existingApplyPandL = clrs.isApplyPandL();

            // This is a null-safe equality check. null against FALSE counts as a change, even
            // though both produce the same event.
            if ((applyPandL == null && existingApplyPandL == null)
                    || (existingApplyPandL != null
                    && applyPandL != null && existingApplyPandL.equals(applyPandL))) {
                log.info(new StringBuilder(200)
                        .append("CLAS.setDefaultApplyPandL : Same as existing")
                        .append(" apply PandL. applyPandL=").append(applyPandL)
                        .append(",creditProviderOrg=")
                        .append(creditProviderOrg.getShortName())
                        .append(",existingApplyPandL=")
                        .append(existingApplyPandL).toString());
                return;
            }

            tx = CreditUtilC.startTransaction(readOnlyClasses);
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);

            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject();

            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultApplyPandL : org=")
                        .append(creditProviderOrg.getShortName()).append(",applyPandL=")
                        .append(applyPandL).append(",existingApplyPandL")
                        .append(existingApplyPandL).append(",newTx=")
                        .append(tx != null).toString());
            
            // A null applyPandL is stored as null, but it is signalled as DISABLEPANDL, the same
            // as false. Only an explicit TRUE produces ENABLEPANDL.
            String messageEvent = (applyPandL != null && applyPandL.booleanValue()) ? 
                    CreditMessageEvent.ENABLEPANDL.getName() : 
                        CreditMessageEvent.DISABLEPANDL.getName(); 

            // The stored flag may be null, which isDefaultApplyPandL then returns as is.
            registeredClrs.setApplyPandL(applyPandL);

            // Do the utilization recalculation of all rules of this credit provider
            CreditUtilC.getTransaction().addCommitHandler(
                    new CreditUtilizationRecalculationHandlerC(clrs.getRules(), false) );
            
            CreditLimitAdminAuditManagerC.getInstance().
            auditOrgLevelApplyPandL(creditProviderOrg, applyPandL);

            //Reset utilization cache
            HashMap<String,String> propertiesMap = new HashMap<>(3);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("event", messageEvent);
            // The cache-reset functor and the notification functor below share the same
            // propertiesMap, so both receive the GUID and the event. Anything added to the map
            // after this point also reaches both.
            CreditUtilC.getTransaction().addRemoteFunctor(
                            CreditUtilizationCacheResetNotificationFunctorC.class.getName(),
                            propertiesMap);
            
            //Add remote notification functor
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().
                    getCreditRemoteTransactionFunctor(messageEvent);
            // If no functor is registered for the event, only an info line is logged, and the
            // change and the cache reset still commit.
            if (remoteFunctor != null)
                CreditUtilC.getTransaction().addRemoteFunctor(
                        remoteFunctor.getName(), propertiesMap);
            else
                log.info("CLAS.setDefaultApplyPandL : No remote notification functor registered. event=" +
                        messageEvent);
            
            CreditUtilC.endTransaction(tx);
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200)
                        .append("CLAS.setDefaultApplyPandL : End. creditProviderOrg=")
                        .append(creditProviderOrg.getShortName()).append(" took ms=")
                        .append((System.currentTimeMillis() - t0)).toString());
        } catch (Exception e) {
            log.warn("CLAS.setDefaultApplyPandL : org=" + creditProviderOrg.getShortName(),
                    e);
            CreditUtilC.releaseTransaction(tx);            
        }

    }

    /**
     * Gets the margin template for the specified organization, counterparty and classification.
     */
    @Override
    public MarginTemplate getMarginTemplate(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf) {

        // A null classification returns null rather than throwing, unlike the setters, which
        // throw.
        if (clsf == null) {
            // shouldn't happen.
            return null;
        }

        // Validate the counterparty list
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "getMarginTemplate")) {
            return null;
        }

        try {
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
            if (cptyRule == null) {
                log.info("CLAS.getMarginTemplate : No cpty rule for org="  + creditProviderOrg);
                return null;
            }

            //make a copy of the collection to iterate over
            Collection<CreditLimitRule> rules = new ArrayList<CreditLimitRule> (cptyRule.getChildrenRules());
            Iterator ruleIterator = rules.iterator();
            while (ruleIterator.hasNext()) {
                CreditLimitRule clr = (CreditLimitRule) ruleIterator.next();
                // The first child whose classification matches wins. The getters return null when
                // there is no match, when there is no active rule, or on an error.
                if (clsf.isSameAs(clr.getClassification())) {
                    return clr.getMarginTemplate();
                }
            }

            log.info("CLAS.getMarginTemplate : No credit limit rule with the clsf=" + clsf);
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200).append("CLAS.getMarginTemplate : Error getting margin template for creditProviderOrg=").
                    append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString(), e);
        }

        return null;
    }

    /**
     * Sets the margin template for the specified organization, counterparty and classification.
     */
    @Override
    public void setMarginTemplate(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf, MarginTemplate marginTemplate) {
        //capturing time if log is in debug mode 
        long t0 = System.currentTimeMillis();
        // t0 is taken every time, but it is used only in the debug timing at the end.
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append("CLAS.setMarginTemplate : Begin. creditProviderOrg=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString());
        }
        // Checked before counterparty validation. The setter throws here but only returns quietly
        // on a validation failure.
        if (clsf == null) {
            // shouldn't happen.
            log.warn("CLAS.setMarginTemplate : Parameters not specified.");
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
        }

        // Validate the counterparty list
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "setMarginTemplate")) {
            // Invalid counterparty: nothing is changed and nothing is reported back to the caller.
            return;
        }

        TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
        IdcTransaction tx = null;

        try {

            // Unlike the getters, the setter looks up the rule with the trading party resolved for
            // the provider org at line 107, not with creditCpty as given.
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
            if (cptyRule == null) {
                log.warn(new StringBuilder(200).append("CLAS.setMarginTemplate : No cpty rule. margin template=").append(marginTemplate).append(",creditProviderOrg=").
                        append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=").append(clsf.getShortName()).toString());
                // With no active cpty rule there is nothing to update, so the call only logs.
                return;
            }
            CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cptyRule,clsf);
            if (clr == null) {
                log.warn(new StringBuilder(200).append("CLAS.setMarginTemplate : No credit limit rule found in cpty rule=").append(cptyRule).append(",creditProviderOrg=").append(creditProviderOrg).append(",clsf=").append(clsf).toString());
                return;
            }

            MarginTemplate existingMarginTemplate = clr.getMarginTemplate();
            // A null-safe equality check: no transaction, audit or notification happens when
            // nothing changes, so repeated calls with the same value are cheap and leave no audit
            // entry.
            if ((marginTemplate == null && existingMarginTemplate == null) || 
                (marginTemplate != null && existingMarginTemplate != null && marginTemplate.equals(existingMarginTemplate))) {
                //nothing to change
                log.info(new StringBuilder(200).append("CLAS.setMarginTemplate : Same as existing margin template=").append(marginTemplate).append(",creditProviderOrg=").
                        append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=").append(clsf.getShortName()).toString());
                return;
            }

            //Start New Transaction
            tx = CreditUtilC.startTransaction(readOnlyClasses);
            //add class dependency
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
            // Rule sets and org functions are only read in this transaction and are not written.
            addReadOnlyClass(tx, CreditLimitRuleSetC.class);

            // Changes are made on the registered copy of the rule so they commit with the
            // transaction. The unregistered clr is still passed to the recalculation handler
            // below.
            CreditLimitRule registeredClr = (CreditLimitRule)clr.getRegisteredObject();
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(200).append("CLAS.setMarginTemplate : cptyRule=").append(cptyRule).append(",creditLimitRule=").append(clr).
                        append(",rules=").append(cptyRule.getChildrenRules()).append(",new tx=").append((tx != null)).toString());
            }

            // The template is stored as its registered copy so that the rule and its template
            // belong to the same transaction. Null clears the template.
            registeredClr.setMarginTemplate((marginTemplate != null) ? (MarginTemplate)marginTemplate.getRegisteredObject() : null);

            //audit the changes
            boolean isCptyOrgLevel = (cptyRule.getTradingParty() == null);

            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelMarginTemplate(creditProviderOrg, isCptyOrgLevel, creditCpty, creditCpty.getLegalEntityOrganization(),
                                                existingMarginTemplate, marginTemplate);
            //send message to the cache for real time update against credit use
            creditWorkflowManager.sendCreditUtilizationUpdate(creditCpty, creditProviderOrg, null, null,
                    CreditMessageEvent.SETMARGINTEMPLATE);

            //add commit handler for re-calculation of credit utilization for the updated creditLimitRule
            CreditUtilC.getTransaction().addCommitHandler(new CreditUtilizationRecalculationHandlerC(clr));

            //send notification to the event handlers for cache clear up
            HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            // This uses the org of the cpty rule's trading party, which may differ from
            // creditCpty's own org at org-level rules.
            propertiesMap.put("CreditCounterpartyOrganization", cptyRule.getTradingPartyOrganization().getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETMARGINTEMPLATE.getName());
            // The cache-reset notification carries the provider org, the counterparty org and the
            // event name. This call happens before CreditCounterparty is added below.
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);

            // The same map object already handed to the cache-reset functor is changed from here
            // on. Whether that functor sees these added keys depends on whether addRemoteFunctor
            // copied the map.
            if (cptyRule.getTradingParty() != null) {
                propertiesMap.put("CreditCounterparty", cptyRule.getTradingParty().getGUID());
            }

            //add the remote functor for user(client) specific notification 
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETMARGINTEMPLATE.getName());
            if (remoteFunctor != null) {
                // This replaces any CreditCounterparty value put above, so the client functor
                // always gets the counterparty passed in, not the rule's trading party.
                propertiesMap.put("CreditCounterparty", creditCpty.getGUID());

                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            }
            else {
                log.info("CLAS.setMarginTemplate : No remote notification functor registered. event="+CreditMessageEvent.SETMARGINTEMPLATE.getName());
            }

            //commit all the above changes together
            CreditUtilC.endTransaction(tx);
            
            if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append("CLAS.setMarginTemplate : End. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=")
                    .append(clsf.getShortName())
                    .append(",marginTemplate=").append(marginTemplate).append(" took ms=").append(System.currentTimeMillis() - t0).toString());
            }
        }
        catch (Exception e) {
          log.warn("CLAS.setMarginTemplate : org=" + creditProviderOrg.getShortName(), e);
            // On any failure the transaction is released, not committed. The exception is only
            // logged, so the caller sees a normal return. tx may still be null if the failure came
            // before startTransaction.
            CreditUtilC.releaseTransaction(tx);
        }

    }

    /**
     * Gets the leverage factor for the specified organization, counterparty and classification.
     *
     * @param creditProviderOrg The credit provider organization.
     * @param creditCpty the credit counterparty.
     * @param clsf the temporal classification.
     * @return the leverage factor.
     */
    @Override
    public Double getLeverageFactor(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf) {

        if (clsf == null) {
            // shouldn't happen.
            return null;
        }

        // Validate the counterparty list
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "getLeverageFactor")) {
            return null;
        }

        try {
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
            if (cptyRule == null) {
                log.info("CLAS.getLeverageFactor : No cpty rule for org="  + creditProviderOrg);
                return null;
            }

            //make a copy of the collection to iterate over
            Collection<CreditLimitRule> rules = new ArrayList<CreditLimitRule> (cptyRule.getChildrenRules());

            Iterator ruleIterator = rules.iterator();
            while (ruleIterator.hasNext()) {
                CreditLimitRule clr = (CreditLimitRule) ruleIterator.next();
                // Returns the matching rule's factor, which may itself be null when none is set.
                if (clsf.isSameAs(clr.getClassification())) {
                    return clr.getLeverageFactor();
                }
            }

            log.info("CLAS.getLeverageFactor : No credit limit rule with the clsf=" + clsf);
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200).append("CLAS.getLeverageFactor : Error getting leverage factor for creditProviderOrg=").
                    append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString(), e);
        }

        return null;
    }
    /**
     * Sets the leverage factor for the specified organization, counterparty and classification.
     *
     * @param creditProviderOrg the credit provider organization.
     * @param creditCpty the credit counterparty.
     * @param clsf the temporal classification.
     * @param leverageFactor the leverage at which the organization wishes to extend credit against the counterparty.
     */
    @Override
    public void setLeverageFactor(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf, Double leverageFactor) {
        //capturing time if log is in debug mode 
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append("CLAS.setLeverageFactor : Begin. creditProviderOrg=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString());
        }

        if (clsf == null) {
            // shouldn't happen.
            log.warn("CLAS.setLeverageFactor : Parameters not specified.");
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
        }

        // Validate the leverage factor
        if (!CreditUtilC.validateLeverageFactor(leverageFactor)) {
            log.warn("CLAS.setLeverageFactor : Invalid leverage factor. factor="+ leverageFactor + ",clsf=" + clsf);
            throw new CreditLimitException("Credit.Admin.Leverage.Factor.Validation.Error", leverageFactor);
        }

        // Validate the counterparty list
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "setLeverageFactor")) {
            return;
        }
        TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
        IdcTransaction tx = null;

        try {
            // As in setMarginTemplate, the lookup uses the resolved trading party.
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
            if (cptyRule == null) {
                log.warn(new StringBuilder(200).append("CLAS.setLeverageFactor : No cpty rule. factor=").append(leverageFactor).append(",creditProviderOrg=").
                        append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=").append(clsf.getShortName()).toString());
                return;
            }

            CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cptyRule, clsf);
            if (clr == null) {
                log.warn(new StringBuilder(200).append("CLAS.setLeverageFactor : No credit limit rule found in cpty rule=").append(cptyRule).append(",creditProviderOrg=").append(creditProviderOrg).append(",clsf=").append(clsf).toString());
                return;
            }
            Double existingLeverage = clr.getLeverageFactor();
            // Same null-safe no-op check as for margin templates. Double.equals compares bit
            // patterns, so 0.0 and -0.0 count as different, and NaN equals NaN.
            if ((leverageFactor == null && existingLeverage == null) || (leverageFactor != null && existingLeverage != null && leverageFactor.equals(existingLeverage))) {
                //nothing to change
                log.info(new StringBuilder(200).append("CLAS.setLeverageFactor : Same as existing leverage factor=").append(leverageFactor).append(",creditProviderOrg=").
                        append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=").append(clsf.getShortName()).toString());
                return;
            }

            //Start New Transaction
            tx = CreditUtilC.startTransaction(readOnlyClasses);
            //add class dependency
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
            addReadOnlyClass(tx, CreditLimitRuleSetC.class);

            CreditLimitRule registeredClr = (CreditLimitRule)clr.getRegisteredObject();
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(200).append("CLAS.setLeverageFactor : cptyRule=").append(cptyRule).append(",creditLimitRule=").append(clr).
                        append(",rules=").append(cptyRule.getChildrenRules()).append(",new tx=").append((tx != null)).toString());
            }
            // Unlike the template, the Double is stored as given. Null clears the factor.
            registeredClr.setLeverageFactor(leverageFactor);

            //audit the changes
            boolean isCptyOrgLevel = (cptyRule.getTradingParty() == null);
            // Both the old and new factor are audited, scoped to the org level or the trading
            // party level.
            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelLeverageFactor(creditProviderOrg, isCptyOrgLevel, creditCpty, creditCpty.getLegalEntityOrganization(),
                                                existingLeverage, leverageFactor);

            //send message to the cache for real time update against credit use
            creditWorkflowManager.sendCreditUtilizationUpdate(creditCpty, creditProviderOrg, null, null,CreditMessageEvent.SETLEVERAGEFACTOR);

            //add commit handler for re-calculation of credit utilization for the updated creditLimitRule
            CreditUtilC.getTransaction().addCommitHandler(new CreditUtilizationRecalculationHandlerC(clr));

            //send notification to the event handlers for cache clear up
            HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("CreditCounterpartyOrganization", cptyRule.getTradingPartyOrganization().getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETLEVERAGEFACTOR.getName());
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);

            if (cptyRule.getTradingParty() != null) {
                propertiesMap.put("CreditCounterparty", cptyRule.getTradingParty().getGUID());
            }

            //add the remote functor for user(client) specific notification
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETLEVERAGEFACTOR.getName());
            // The client-specific notification is sent only when a functor is registered for this
            // event. Otherwise it is only logged.
            if (remoteFunctor != null) {
                propertiesMap.put("CreditCounterparty", creditCpty.getGUID());

                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            }
            else {
                log.info("CLAS.setLeverageFactor : No remote notification functor registered. event="+CreditMessageEvent.SETLEVERAGEFACTOR.getName());
            }

            //commit all the above changes together
            CreditUtilC.endTransaction(tx);
            
            if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append("CLAS.setLeverageFactor : End. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=")
                    .append(clsf.getShortName())
                    .append(",leverageFactor=").append(leverageFactor).append(" took ms=").append(System.currentTimeMillis() - t0).toString());
              }
        }
        catch (Exception e) {
            log.warn("CLAS.setLeverageFactor : org=" + creditProviderOrg.getShortName(), e);
            // Same as for margin templates: failures are logged and swallowed, and the
            // transaction, possibly null, is released.
            CreditUtilC.releaseTransaction(tx);
        }

    }

    /**
     * Gets the flag that determine whether Profit & Loss will be applied to the specified organization, counterparty and classification.
     *
     * @param creditProviderOrg The credit provider organization.
     * @param creditCpty the credit counterparty.
     * @param clsf the temporal classification.
     * @return Boolean value that determine whether Profit & Loss will be applied to the row.  Null if having an error.
     */
    @Override
    public Boolean isApplyPandL(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf) {
        if (clsf == null) {
            // shouldn't happen.
            return null;
        }

        // Validate the counterparty list
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "isApplyPandL")) {
            return null;
        }

        try {
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
            if (cptyRule == null) {
                log.info("CLAS.isApplyPandL : No cpty rule for org="  + creditProviderOrg);
                return null;
            }

            //make a copy of the collection to iterate over
            Collection<CreditLimitRule> rules = new ArrayList<CreditLimitRule> (cptyRule.getChildrenRules());

            Iterator ruleIterator = rules.iterator();
            while (ruleIterator.hasNext()) {
                CreditLimitRule clr = (CreditLimitRule) ruleIterator.next();
                if (clsf.isSameAs(clr.getClassification())) {

                    // The Boolean comes straight from the rule. Null here means an error, no rule
                    // or no matching classification.
                    return clr.isApplyPandL();
                }
            }

            log.info("CLAS.isApplyPandL : No credit limit rule with the clsf=" + clsf);
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200).append("CLAS.isApplyPandL : Error getting apply PandL for creditProviderOrg=").
                    append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString(), e);
        }

        return null;
    }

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

    /*
     * Reads and updates the minimum and maximum tenor limits, both at the provider's rule-set
     * (default) level and on a single counterparty's active rule. Every setter follows the same steps:
     * validate, skip if unchanged, update inside a transaction, audit, then queue a remote
     * notification. Getters return null on invalid input, on a missing rule, or on any exception.
     */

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

    /*
     * Admin service for the P&L-related credit settings of a credit provider: the org-level defaults
     * for update-balance-with-P&L and daily P&L, the same flag per counterparty rule and
     * classification, and P&L balance updates. The setters log exceptions and release the transaction
     * instead of rethrowing; the getters return null on any failure.
     */

    /**
     * Sets the org-level update-balance-with-P&L default on the provider's rule set. Null is a
     * legal value, distinct from false. No transaction is opened when the value is unchanged, so
     * no audit entry is written then.
     */
    @Override
    public void setDefaultUpdateBalanceWithPL(Organization creditProviderOrg, Boolean updatePL) {    
    	long t0 = System.currentTimeMillis();
    	if( log.isDebugEnabled() ) 
    		log.debug(new StringBuilder(200).append("CLAS.setDefaultUpdateBalanceWithPL : Begin. creditProviderOrg=")
    			.append(creditProviderOrg).append(",updatePL=").append(updatePL).toString());
    	if( !validateCreditProvider(creditProviderOrg, "setDefaultUpdateBalanceWithPL") ) return;
    	
    	IdcTransaction tx = null;
    	try {
    		CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
    		Boolean existingUpdatePL = clrs.isUpdateBalanceWithPL();
    		// Null-safe equality: null matches only null, so changing null to false still counts
    		// as a change.
    		if( (updatePL == null && existingUpdatePL == null) 
    				|| (existingUpdatePL != null && updatePL != null && existingUpdatePL.equals(updatePL)) ) {
    			log.info(new StringBuilder(200).append("CLAS.setDefaultUpdateBalanceWithPL : Same as existing updatePL. ")
    				.append("updatePL=").append(updatePL)
    				.append(",creditProviderOrg=").append(creditProviderOrg.getShortName())
    				.append(",existingUpdatePL=").append(existingUpdatePL).toString());
    			return;
    		}
    		// The transaction must be opened before getRegisteredObject, so that the edit goes to
    		// the transactional copy and is committed by endTransaction.
    		tx = CreditUtilC.startTransaction(readOnlyClasses);
    		addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
    		CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet)clrs.getRegisteredObject();

    		if (log.isDebugEnabled())
    		log.debug(new StringBuilder(200).append("CLAS.setDefaultUpdateBalanceWithPL : org=")
    				.append(creditProviderOrg.getShortName()).append(",updatePL=").append(updatePL)
    				.append(",existingUpdatePL").append(existingUpdatePL)
    				.append(",newTx=").append(tx != null).toString()); 
    		registeredClrs.setUpdateBalanceWithPL(updatePL);
    		// The audit is recorded inside the same transaction, so it commits or rolls back with
    		// the flag change.
    		CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelSetUpdateBalanceWithPL(creditProviderOrg, updatePL);
    	 	CreditUtilC.endTransaction(tx);
    	 	
    		if( log.isDebugEnabled() )
    			log.debug(new StringBuilder(200).append("CLAS.setDefaultUpdateBalanceWithPL : End. creditProviderOrg=")
    				.append(creditProviderOrg.getShortName())
    				.append(" took ms=").append(System.currentTimeMillis()-t0).toString());
    	} catch (Exception e) {
    		log.warn("CLAS.setDefaultUpdateBalanceWithPL : org=" + creditProviderOrg.getShortName(), e);
    		// tx is still null when the failure happens before startTransaction;
    		// releaseTransaction receives that null in that case.
    		CreditUtilC.releaseTransaction(tx);
    	}
    }

    /**
     * @see CreditLimitAdminService#isUpdateBalanceWithPL(Organization, TradingParty, CreditLimitClassification)
     */
    @Override
    public Boolean isUpdateBalanceWithPL(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf) {
    	// Null is returned for a missing classification, a failed validation, a missing
    	// counterparty rule, no child rule with that classification, or any exception. Callers
    	// cannot tell "not set" apart from "not found".
    	if( clsf == null || !validateCreditCounterparty(creditProviderOrg, creditCpty, "isUpdateBalanceWithPL") ) return null;
    	try {
    		CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
	    	if( cptyRule == null ) {
	    		log.info("CLAS.isUpdateBalanceWithPL : No cpty rule for org=" + creditProviderOrg);
	    		return null;
	    	}
	    	// The loop iterates over a copy of the child rules, so the rule's own collection is
	    	// not walked directly.
	    	Collection<CreditLimitRule> rules = new ArrayList<CreditLimitRule>(cptyRule.getChildrenRules());
	    	for(CreditLimitRule clr: rules) {
	    		// The first child rule whose classification isSameAs clsf wins; any later matches
	    		// are ignored.
	    		if( clsf.isSameAs(clr.getClassification()) )
	    			return clr.isUpdateBalanceWithPL();
	    	}
	    	log.info("CLAS.isUpdateBalanceWithPL : No credit limit rule with the clsf="+clsf);
    	} catch (Exception e) {
        	log.warn(new StringBuilder(200).append("CLAS.isUpdateBalanceWithPL : Error getting update balance with P&L flag for creditProviderOrg=")
        		.append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString(), e);
    	}
    	return null;
    }

    /**
     * @see CreditLimitAdminService#setUpdateBalanceWithPL(Organization, TradingParty, CreditLimitClassification, Boolean)
     */
    @Override
    public void setUpdateBalanceWithPL(Organization creditProviderOrg, TradingParty creditCpty, 
    		CreditLimitClassification clsf, Boolean updateBalancePL) {    
    	long t0 = System.currentTimeMillis();
    	if( log.isDebugEnabled() ) 
    		log.debug(new StringBuilder(200).append("CLAS.setUpdateBalanceWithPL : Begin. creditProviderOrg=")
    			.append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString());
    	// A missing classification throws, while an invalid provider or counterparty only returns
    	// after validateCreditCounterparty.
    	if( clsf == null ) {
        	log.warn("CLAS.setUpdateBalanceWithPL : Parameters not specified.");
        	throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
    	}
    	if( !validateCreditCounterparty(creditProviderOrg, creditCpty, "setUpdateBalanceWithPL") ) return;

    	// The active rule is looked up with the resolved trading party of the provider org, not
    	// with the passed creditCpty.
    	TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
    	IdcTransaction tx = null;
    	try {
    		CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg,creditTp);
    		if( cptyRule == null ) {
    			log.warn(new StringBuilder(200).append("CLAS.setUpdateBalanceWithPL : No cpty rule. setUpdateBalanceWithPL=").append(updateBalancePL).append(",creditProviderOrg=")
    				.append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName())
    				.append(",clsf=").append(clsf.getShortName()).toString());
    			return;
    		}
    		CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cptyRule, clsf);
    		if( clr == null ) {
    			log.warn(new StringBuilder(200).append("CLAS.setUpdateBalanceWithPL : No credit limit rule found in cpty rule=").append(cptyRule)
    				.append(",creditProviderOrg=").append(creditProviderOrg).append(",clsf=").append(clsf).toString());
    			return;
    		}
    		Boolean existingUpdateBalanceWithPL = clr.isUpdateBalanceWithPL();
    		if( (updateBalancePL == null && existingUpdateBalanceWithPL == null) 
    				|| (updateBalancePL != null && existingUpdateBalanceWithPL != null && updateBalancePL.equals(existingUpdateBalanceWithPL)) ) {
    			log.info(new StringBuilder(200).append("CLAS.setUpdateBalanceWithPL : Same as existing updateBalancePL=")
    				.append(updateBalancePL).append(",creditProviderOrg=").append(creditProviderOrg.getShortName())
    				.append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=").append(clsf.getShortName()).toString());
    			return;
    		}
    		tx = CreditUtilC.startTransaction(readOnlyClasses);
        	addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
        	// The rule set is also held read-only here, because only the child rule is edited.
        	addReadOnlyClass(tx, CreditLimitRuleSetC.class);
    		CreditLimitRule registeredClr = (CreditLimitRule)clr.getRegisteredObject();
    		if (log.isDebugEnabled())
    		log.debug(new StringBuilder(200).append("CLAS.setUpdateBalanceWithPL : cptyRule=").append(cptyRule)
    				.append(",creditLimitRule=").append(clr).append(",rules=").append(cptyRule.getChildrenRules()).append(",new tx=").append(tx != null).toString()); 
    		registeredClr.setUpdateBalanceWithPL(updateBalancePL);
    		// A counterparty rule without a trading party is treated as an org-level rule for
    		// audit purposes.
    		boolean isCptyOrgLevel = cptyRule.getTradingParty() == null;
    		CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelSetUpdateBalanceWithPL(creditProviderOrg, isCptyOrgLevel, creditCpty, creditCpty.getLegalEntityOrganization(), updateBalancePL);
    	 	CreditUtilC.endTransaction(tx);
    	 	
    		if( log.isDebugEnabled() )
    			log.debug(new StringBuilder(200).append("CLAS.setUpdateBalanceWithPL : End. creditProviderOrg=")
    				.append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName())
    				.append(",clsf=").append(clsf.getShortName()).append(",updateBalancePL=").append(updateBalancePL)
    				.append(" took ms=").append(System.currentTimeMillis()-t0).toString());
    	} catch (Exception e) {
    		log.warn("CLAS.setUpdateBalanceWithPL : org=" + creditProviderOrg.getShortName(), e);
    		CreditUtilC.releaseTransaction(tx);
    	}
    }

    /**
     * @see CreditLimitAdminService#updateCreditBalanceWithProfitAndLoss(Organization, TradingParty, CreditLimitClassification, double, IdcDate)
     */
    @Override
	public void updateCreditBalanceWithProfitAndLoss(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf, double updateAmt, IdcDate settledPositionBaseDate) {
    	long t0 = System.currentTimeMillis();
    	if( log.isDebugEnabled() ) 
    		log.debug(new StringBuilder(200).append("CLAS.updateCreditBalanceWithProfitAndLoss : Begin. creditProviderOrg=")
    			.append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf)
    			.append(",updateLimitAmount=").append(updateAmt).toString());
    	// Unlike setUpdateBalanceWithPL, a null provider org throws here before validation is
    	// reached.
    	if( clsf == null || creditProviderOrg == null ) {
        	log.warn("CLAS.updateCreditBalanceWithProfitAndLoss : Parameters not specified.");
        	throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
    	}
    	if( !validateCreditCounterparty(creditProviderOrg, creditCpty, "updateCreditBalanceWithProfitAndLoss") ) return;

    	TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
    	IdcTransaction tx = null;
    	try {
    		CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
    		if( cclr == null ) {
    			log.warn("CLAS.updateCreditBalanceWithProfitAndLoss : No counterparty rule found for org=" + 
    				creditProviderOrg.getShortName() + ",creditCpty="+creditCpty.getShortName());
    			return;
    		}
    		CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cclr, clsf);
    		if( clr == null ) {
    			log.warn(new StringBuilder(200).append("CLAS.updateCreditBalanceWithProfitAndLoss : No credit limit rule for creditProviderOrg=")
    				.append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",cclr=").append(cclr)
    				.append(",creditRules=").append(cclr.getChildrenRules()).toString());
    			return;
    		}
    		double existingLimit = clr.getLimitAmount();
    		IdcDate currentBusinessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
    		IdcDate lastUpdatedDate = clr.getLastBalanceUpdateWithPLDate();
    		IdcDate lastPositionDate = clr.getPLPositionDate();
			// Guard against applying twice. It skips when the last update was on or after today's
			// trade date, or when the stored P&L position date is already on or after
			// settledPositionBaseDate. Example: with a last update on the current trade date, a
			// second call the same day adds nothing.
			boolean endOfDayAlreadyUpdated = lastUpdatedDate != null && lastUpdatedDate.isLaterThanOrEqualTo(currentBusinessDate);
			// A null settledPositionBaseDate is passed straight to isLaterThanOrEqualTo when a
			// position date is already stored.
			boolean positionDateAlreadyConsidered = lastPositionDate != null && lastPositionDate.isLaterThanOrEqualTo(settledPositionBaseDate);
			if( endOfDayAlreadyUpdated || positionDateAlreadyConsidered ) {
    			log.info(new StringBuilder(200).append("CLAS.updateCreditBalanceWithProfitAndLoss : End of day update already done or position date already considered. org=").append(creditProviderOrg)
    				.append(",tp=").append(creditCpty.getShortName()).append(",updateAmt=").append(updateAmt)
    				.append(",currentBusinessDate=").append(currentBusinessDate)
    				.append(",lastUpdatedDate=").append(lastUpdatedDate)
					.append(",existing=").append(clr.getCurrency()).append(",clsf=").append(clsf.getShortName())
    				.append(",new tx=").append(tx!=null).toString());
    			return;
			}
    		
    		tx = CreditUtilC.startTransaction(readOnlyClasses);
        	addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);

    		CreditLimitRule registeredClr = (CreditLimitRule)clr.getRegisteredObject();
    		if( log.isDebugEnabled() )
    			log.debug(new StringBuilder(200).append("CLAS.updateCreditBalanceWithProfitAndLoss : org=").append(creditProviderOrg)
    				.append(",tp=").append(creditCpty.getShortName()).append(",updateAmt=").append(updateAmt)
    				.append(",currentLimit=").append(existingLimit).append(",ccy=").append(clr.getCurrency())
    				.append(",clsf=").append(clsf.getShortName()).append(",lastUpdated=").append(lastUpdatedDate)
    				.append(",PLPosDate=").append(clr.getPLPositionDate())
    				.append(",new tx=").append(tx!=null).toString());
    		// Example: a limit of 1,000,000 with updateAmt -25,000 becomes 975,000. The two date
    		// stamps below are what make the guard above reject a repeat call.
    		registeredClr.setLimitAmount(existingLimit+updateAmt);
    		registeredClr.setPLPositionDate(settledPositionBaseDate);
    		registeredClr.setLastBalanceUpdateWithPLDate(currentBusinessDate);
    		boolean isCptyOrgLevel = cclr.getTradingParty() == null;
    		CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelCreditBalanceUpdate(creditProviderOrg, isCptyOrgLevel, 
    				creditCpty, creditCpty.getLegalEntityOrganization(), existingLimit, registeredClr.getLimitAmount(), registeredClr.getCreditUtilizationCalculator());
    		// The map is sized 1, but it holds two or three entries; it only grows.
    		HashMap<String,String> propertiesMap = new HashMap<String,String>(1);
    		propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
    		// Send remote notification of the balance update
    		propertiesMap.put("event", CreditMessageEvent.UPDATEBALANCEWITHPL.getName());
    		// The remote notification is optional. When no functor is registered for the event,
    		// the balance change still commits, only without remote notification.
    		Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(
    				CreditMessageEvent.UPDATEBALANCEWITHPL.getName());
    		if(remoteFunctor != null) {
    			// The counterparty GUID is added only when a functor exists, so receivers can
    			// locate the rule that changed.
    			propertiesMap.put("CreditCounterparty", creditCpty.getGUID());
        		// The functor is registered on the current transaction, so it is sent only once
        		// that transaction commits.
        		CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
    		} else {
        		log.info("CLAS.updateCreditBalanceWithProfitAndLoss : No remote notification functor registered. event=" + CreditMessageEvent.UPDATEBALANCEWITHPL.getName());
    		}
    		CreditUtilC.endTransaction(tx);
    		
    		if( log.isDebugEnabled() )
    			log.debug(new StringBuilder(200).append("CLAS.updateCreditBalanceWithProfitAndLoss : End. creditProviderOrg=")
    				.append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName())
    				.append(",clsf=").append(clsf.getShortName()).append(",updateAmt=").append(updateAmt)
    				.append(" took ms=").append(System.currentTimeMillis()-t0).toString());
    	} catch (Exception e) {
    		log.warn("CLAS.updateCreditBalanceWithProfitAndLoss : org=" + creditProviderOrg.getShortName(), e);
    		CreditUtilC.releaseTransaction(tx);
    	}
    }

    /**
     * @see CreditLimitAdminService#isDefaultDailyPL(Organization)
     */
    @Override
	public Boolean isDefaultDailyPL(Organization creditProviderOrg) {
		// Returns null when validation fails or the rule set lookup throws, not false.
		if( !validateCreditProvider(creditProviderOrg, "isDefaultDailyPL") ) return null;
	    try {
    		return CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).isDailyPL();
    	} catch (Exception e) {
    		log.warn("CLAS.isDefaultDailyPL : Error getting default dailyPL flag for creditProviderOrg=" + creditProviderOrg, e);
    	}
    	return null;
	}

    /**
     * @see CreditLimitAdminService#setDefaultDailyPL(Organization, Boolean)
     */
    @Override
    public void setDefaultDailyPL(Organization creditProviderOrg, Boolean dailyPL) {    
    	long t0 = System.currentTimeMillis();
    	if( log.isDebugEnabled() ) 
    		log.debug(new StringBuilder(200).append("CLAS.setDefaultDailyPL : Begin. creditProviderOrg=")
    			.append(creditProviderOrg).append(",dailyPL=").append(dailyPL).toString());
    	if( !validateCreditProvider(creditProviderOrg, "setDefaultDailyPL") ) return;
    	IdcTransaction tx = null;
    	try {
    		CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
    		Boolean existingDailyPL = clrs.isDailyPL();
    		if( (dailyPL == null && existingDailyPL == null) 
    				|| (existingDailyPL != null && dailyPL != null && existingDailyPL.equals(dailyPL)) ) {
    			log.info(new StringBuilder(200).append("CLAS.setDefaultDailyPL : Same as existing dailyPL. ")
    				.append("dailyPL=").append(dailyPL)
    				.append(",creditProviderOrg=").append(creditProviderOrg.getShortName())
    				.append(",existingDailyPL=").append(existingDailyPL).toString());
    			return;
    		}
    		tx = CreditUtilC.startTransaction(readOnlyClasses);
        	addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
    		CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet)clrs.getRegisteredObject();

    		if (log.isDebugEnabled())
    		log.debug(new StringBuilder(200).append("CLAS.setDefaultDailyPL : org=")
    				.append(creditProviderOrg.getShortName()).append(",dailyPL=").append(dailyPL)
    				.append(",existingDailyPL").append(existingDailyPL)
    				.append(",newTx=").append(tx != null).toString()); 

    		// A null dailyPL sends the DISABLEDAILYPL event, while the value stored on the rule
    		// set stays null.
    		String messageEvent = dailyPL != null && dailyPL ? CreditMessageEvent.ENABLEDAILYPL.getName() : CreditMessageEvent.DISABLEDAILYPL.getName(); 
    		registeredClrs.setDailyPL(dailyPL);
    		
    		// Recalculate credit utilization on commit
    		CreditUtilC.getTransaction().addCommitHandler(
    			new CreditUtilizationRecalculationHandlerC(clrs.getRules(), false));
    		
    		CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelSetDailyPL(creditProviderOrg, dailyPL);
    		
    		HashMap<String,String> propertiesMap = new HashMap<String,String>(3);
    		propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
    		// Send remote functor for resetting cache
    		propertiesMap.put("event", messageEvent);
    		// Other servers must drop their cached utilization, or they would keep values based on
    		// the old daily P&L setting.
    		CreditUtilC.getTransaction().addRemoteFunctor(
    			CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);
    		
    		// Send remote message notification
    		Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(messageEvent);
    		if(remoteFunctor != null) {
        		// The same properties map is reused for the second functor, so both functors
        		// receive the same provider GUID and event.
        		CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
    		} else {
        		log.info("CLAS.setDefaultDailyPL : No remote notification functor registered. event=" + messageEvent);
    		}
    		
    	 	// Commits the flag change together with the audit, the commit handler and the remote
    	 	// functors registered above.
    	 	CreditUtilC.endTransaction(tx);
    		if( log.isDebugEnabled() )
    			log.debug(new StringBuilder(200).append("CLAS.setDefaultDailyPL : End. creditProviderOrg=")
    				.append(creditProviderOrg.getShortName())
    				.append(" took ms=").append(System.currentTimeMillis()-t0).toString());
    	} catch (Exception e) {
    		log.warn("CLAS.setDefaultDailyPL : org=" + creditProviderOrg.getShortName(), e);
    		CreditUtilC.releaseTransaction(tx);
    	}
    }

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

    /**
     * Set currency pair group exemption.
     *
     * @param cpo  credit provider org
     * @param cc   credit counterparty
     * @param cpg  currency pair group to exempt
     */
    @Override
    public void setCurrencyPairGroupExemption(Organization cpo, TradingParty cc, CurrencyPairGroup cpg) {
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("CLAS.setCurrencyPairGroupExemption : Begin. cpo=").append(cpo).append(",cc=").append(cc).append(",cpg=").append(cpg).toString());

        // Invalid provider or counterparty returns before the try, so no transaction is created.
        if (!validateCreditCounterparty(cpo, cc, "setCurrencyPairGroupExemption"))
            return;
        
		TradingParty creditTp = CounterpartyUtilC.getTradingParty(cc, cpo);

        IdcTransaction tx = null;
        try {
            // look up cpty level rule
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(cpo, creditTp);
            if (cptyRule == null) {
				log.warn(new StringBuilder(200).append("CLAS.setCurrencyPairGroupExemption : No cpty rule. cpg=").append(cpg).append(",cpo=").append(cpo.getShortName()).append(",cc=").append(cc.getShortName()).toString());
                return;
            }

            // check if same currency pair group
            CurrencyPairGroup existingCpg = cptyRule.getExemptCurrencyPairGroup();
            // Null and non-null differ, and two non-null groups are compared with isSameAs, so a
            // repeated request returns here without opening a transaction, writing audit or
            // sending notifications.
            if ((cpg == null && existingCpg == null) || (existingCpg != null && cpg != null && existingCpg.isSameAs(cpg))) {
				log.info(new StringBuilder(200).append("CLAS.setCurrencyPairGroupExemption : Same as existing ccy pair group=").append(cpg).append(",existing=").append(existingCpg).append(",cpo=").append(cpo.getShortName()).append(",cc=").append(cc.getShortName()).toString());
                return;
            }

            // The transaction starts only after the no-op checks, so the lookup and comparison
            // above read the unregistered rule and all writes below go through the registered
            // copy.
            tx = CreditUtilC.startTransaction(cptyRuleTransactionReadOnlyClasses);

            // update the rule
            CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cptyRule.getRegisteredObject();

            if (log.isDebugEnabled())
				log.debug(new StringBuilder(200).append("CLAS.setCurrencyPairGroupExemption : cptyRule=").append(cptyRule).append(",cpg=").append(cpg).append(",existing=").append(existingCpg).append(",new tx=").append(tx != null).toString());

            // The group is passed as its registered object so the rule refers to the instance held
            // by this transaction; a null group clears the exemption.
            CurrencyPairGroup regCpg = cpg != null ? (CurrencyPairGroup) cpg.getRegisteredObject() : null;
            registeredCclr.setExemptCurrencyPairGroup(regCpg);

            // write audit trail
            boolean isCptyOrgLevel = cptyRule.getTradingParty() == null;
            // The audit records the caller's unregistered cpg and the pre-change existingCpg, not
            // the registered copies.
            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelCurrencyPairGroupExemption(cpo, isCptyOrgLevel, cc, cc.getLegalEntityOrganization(),
                                                                                                        existingCpg, cpg);

            // Set up remote functor data
            HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
            propertiesMap.put("CreditProviderOrganization", cpo.getGUID());
            propertiesMap.put("CreditCounterpartyOrganization", cptyRule.getTradingPartyOrganization().getGUID());
            propertiesMap.put("event", CreditMessageEvent.EXEMPTCURRENCYPAIRGROUP.getName());
            // A rule with no trading party applies at counterparty organization level, so the
            // CreditCounterparty key is left out and receivers see only the organization GUID.
            if (cptyRule.getTradingParty() != null) {
                // cpty level rule
                propertiesMap.put("CreditCounterparty", cptyRule.getTradingParty().getGUID());
            }

            // Add the remote functor to transaction
            CreditUtilC.getTransaction().addRemoteFunctor(CreditCurrencyPairGroupNotificationFunctorC.class.getName(), propertiesMap);

			Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.EXEMPTCURRENCYPAIRGROUP.getName());
            if (remoteFunctor != null) {
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            } else {
                log.info("CLAS.setCurrencyPairGroupExemption : No remote notification functor registered. event=" + CreditMessageEvent.EXEMPTCURRENCYPAIRGROUP.getName());
            }

			// endTransaction runs only after the audit and functors are queued, so they belong to
			// the same transaction as the rule change.
			CreditUtilC.endTransaction(tx);
			if (log.isDebugEnabled())
				log.debug(new StringBuilder(200).append("CLAS.setCurrencyPairGroupExemption : End. cpo=").append(cpo.getShortName()).append(",cc=").append(cc.getShortName()).append(",cpg=").append(cpg).append(" took ms=").append(System.currentTimeMillis() - t0).toString());

        } catch (Exception e) {
            log.warn("CLAS.setCurrencyPairGroupExemption : org=" + cpo.getShortName(), e);
            // The transaction is released only on failure; on success endTransaction has already
            // been called, and the finally block still closes it.
            CreditUtilC.releaseTransaction(tx);
        } finally {
            // closeTransaction runs on every path, including the early returns before
            // startTransaction where tx is still null, so it has to tolerate a null transaction.
            CreditUtilC.closeTransaction(tx);
        }
    }

    /**
     * Set use default exempt currency pair group flag on counterparty level rule.
     *
     * @param cpo             credit provider org
     * @param cc              credit counterparty
     * @param useDefaultExempt whether the default exempt currency pair group is used
     */
    @Override
    public void setUseDefaultExemptCurrencyPairGroup(Organization cpo, TradingParty cc, boolean useDefaultExempt) {
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("CLAS.setUseDefaultExemptCurrencyPairGroup : Begin. cpo=").append(cpo).append(",cc=").append(cc).append(",useDefaultExempt=").append(useDefaultExempt).toString());

        if (!validateCreditCounterparty(cpo, cc, "setUseDefaultExemptCurrencyPairGroup"))
            return;
        	
        TradingParty creditTp = CounterpartyUtilC.getTradingParty(cc, cpo);

        IdcTransaction tx = null;
        try {
            // look up cpty level rule
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(cpo, creditTp);
            if (cptyRule == null) {
				log.warn(new StringBuilder(200).append("CLAS.setUseDefaultExemptCurrencyPairGroup : No cpty rule. useDefaultExempt=").append(useDefaultExempt).append(",cpo=").append(cpo.getShortName()).append(",cc=").append(cc.getShortName()).toString());
                return;
            }

            // check if same params
            boolean existingUseDefault = cptyRule.isUseDefaultExemptCurrencyPairGroup();
            // An unchanged flag returns before any transaction starts, so nothing is audited or
            // notified.
            if (existingUseDefault == useDefaultExempt) {
				log.info(new StringBuilder(200).append("CLAS.setUseDefaultExemptCurrencyPairGroup : Same as existing use default exempt flag=").append(existingUseDefault).append(",new=").append(useDefaultExempt).append(",cpo=").append(cpo.getShortName()).append(",cc=").append(cc.getShortName()).toString());
                return;
            }

            tx = CreditUtilC.startTransaction(cptyRuleTransactionReadOnlyClasses);

            // update the rule
            CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cptyRule.getRegisteredObject();

            if (log.isDebugEnabled())
				log.debug(new StringBuilder(200).append("CLAS.setUseDefaultExemptCurrencyPairGroup : cptyRule=").append(cptyRule).append(",useDefaultExempt=").append(useDefaultExempt).append(",existing=").append(existingUseDefault).append(",new tx=").append(tx != null).toString());

            registeredCclr.setUseDefaultExemptCurrencyPairGroup(useDefaultExempt);

            // write audit trail
            boolean isCptyOrgLevel = cptyRule.getTradingParty() == null;
            // The event name depends on the new flag value: true sends
            // USEDEFAULTEXEMPTCURRENCYPAIRGROUP, false sends USECPTYLEVELEXEMPTCURRENCYPAIRGROUP,
            // and the remote functor is looked up by that name.
            String event = useDefaultExempt ? CreditMessageEvent.USEDEFAULTEXEMPTCURRENCYPAIRGROUP.getName() : CreditMessageEvent.USECPTYLEVELEXEMPTCURRENCYPAIRGROUP.getName();
            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelUseDefaultExemptCurrencyPairGroup(cpo, isCptyOrgLevel, cc,
                                                                                                                cc.getLegalEntityOrganization(), useDefaultExempt);

            // Set up remote functor data
            HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
            propertiesMap.put("CreditProviderOrganization", cpo.getGUID());
            propertiesMap.put("CreditCounterpartyOrganization", cptyRule.getTradingPartyOrganization().getGUID());
            propertiesMap.put("event", event);
            if (cptyRule.getTradingParty() != null) {
                // cpty level rule
                propertiesMap.put("CreditCounterparty", cptyRule.getTradingParty().getGUID());
            }

            // Add the remote functor to transaction
            CreditUtilC.getTransaction().addRemoteFunctor(CreditCurrencyPairGroupNotificationFunctorC.class.getName(), propertiesMap);

			Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(event);
            if (remoteFunctor != null) {
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            } else {
                log.info("CLAS.setUseDefaultExemptCurrencyPairGroup : No remote notification functor registered. event=" + event);
            }

			CreditUtilC.endTransaction(tx);
			if (log.isDebugEnabled())
				log.debug(new StringBuilder(200).append("CLAS.setUseDefaultExemptCurrencyPairGroup : End. cpo=").append(cpo.getShortName()).append(",cc=").append(cc.getShortName()).append(",useDefaultExempt=").append(useDefaultExempt).append(" took ms=").append(System.currentTimeMillis() - t0).toString());

        } catch (Exception e) {
            log.warn("CLAS.setUseDefaultExemptCurrencyPairGroup : org=" + cpo.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        } finally {
            CreditUtilC.closeTransaction(tx);
        }
    }

    /**
     * Sets the default credit tenor profile on the credit provider's rule set.
     *
     * @param cpo the credit provider org
     * @param ctp the credit tenor profile
     */
    @Override
    public void setDefaultCreditTenorProfile(Organization cpo, CreditTenorProfile ctp) {
        IdcTransaction tx = null;
		// Validation runs before the try, so an invalid provider returns without reaching the
		// finally block.
		if (!validateCreditProvider(cpo, "setDefaultCreditTenorProfile"))
			return;
        try {
			CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(cpo);

			CreditTenorProfile existingCtp = clrs.getCreditTenorProfile();
			// Same equality rule as for currency pair groups: both null or isSameAs means no
			// change and an early return.
			if ((ctp == null && existingCtp == null) || (existingCtp != null && ctp != null && existingCtp.isSameAs(ctp))) {
				log.info(new StringBuilder(200).append("CLAS.setCreditTenorProfile : Same as existing tenor profile=").append(ctp).append(",existing=").append(existingCtp).append(",cpo=").append(cpo.getShortName()).toString());
				return;
			}

            tx = CreditUtilC.startTransaction(ruleSetTransactionReadOnlyClasses);
            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) clrs.getRegisteredObject();
            // A null profile clears the rule set's default tenor profile.
            CreditTenorProfile regCtp = ctp != null ? (CreditTenorProfile) ctp.getRegisteredObject() : null;

			registeredClrs.setCreditTenorProfile(regCtp);

            // Write audit trail
			CreditLimitAdminAuditManagerC.getInstance().auditOrgLevelCreditTenorProfile(cpo, existingCtp, ctp);

            // Set up remote functor data
            HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
            // This map keys the provider by short name, while the counterparty level methods key
            // it by GUID, so receivers of SETCREDITTENORPROFILE must accept either form.
            propertiesMap.put("CreditProviderOrganization", cpo.getShortName());
            String eventName = CreditMessageEvent.SETCREDITTENORPROFILE.getName();
			propertiesMap.put("event", eventName);
            // Changing a tenor profile queues a utilization cache reset notification rather than
            // the currency pair group functor.
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);

			Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(eventName);
            if (remoteFunctor != null) {
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            } else {
				log.info("CLAS.setDefaultCreditTenorProfile : No remote notification functor registered. event=" + eventName);
            }

            CreditUtilC.endTransaction(tx);

        } catch (Exception e) {
            // ctp may be null here, so its short name is guarded and NA is logged instead.
            log.warn("CLAS.setDefaultCreditTenorProfile : org=" + cpo.getShortName() + ",tenorProfile=" + (null != ctp ? ctp.getShortName() : "NA"), e);
            CreditUtilC.releaseTransaction(tx);
        } finally {
            CreditUtilC.closeTransaction(tx);
        }
    }

    /**
     * Sets the credit tenor profile on the counterparty level rule.
     *
     * @param cpo the credit provider org
     * @param cc  the credit counterparty
     * @param ctp the credit tenor profile
     */
    @Override
    public void setCreditTenorProfile(Organization cpo, TradingParty cc, CreditTenorProfile ctp) {
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("CLAS.setCreditTenorProfile : Begin. cpo=").append(cpo).append(",cc=").append(cc).append(",tenorProfile=").append(ctp).toString());

        if (!validateCreditCounterparty(cpo, cc, "setCreditTenorProfile"))
            return;
        	
        TradingParty creditTp = CounterpartyUtilC.getTradingParty(cc, cpo);

        IdcTransaction tx = null;
        try {
            // look up cpty level rule
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(cpo, creditTp);
            if (cptyRule == null) {
				log.warn(new StringBuilder(200).append("CLAS.setCreditTenorProfile : No cpty rule. ctp=").append(ctp).append(",cpo=").append(cpo.getShortName()).append(",cc=").append(cc.getShortName()).toString());
                return;
            }

            // check if same tenor profile
            CreditTenorProfile existingCtp = cptyRule.getCreditTenorProfile();
            // An unchanged tenor profile returns before a transaction is opened.
            if ((ctp == null && existingCtp == null) || (existingCtp != null && ctp != null && existingCtp.isSameAs(ctp))) {
				log.info(new StringBuilder(200).append("CLAS.setCreditTenorProfile : Same as existing tenor profile=").append(ctp).append(",existing=").append(existingCtp).append(",cpo=").append(cpo.getShortName()).append(",cc=").append(cc.getShortName()).toString());
                return;
            }

            tx = CreditUtilC.startTransaction(cptyRuleTransactionReadOnlyClasses);

            // update the rule
            CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cptyRule.getRegisteredObject();

            if (log.isDebugEnabled())
				log.debug(new StringBuilder(200).append("CLAS.setCreditTenorProfile : cptyRule=").append(cptyRule).append(",tenorProfile=").append(ctp).append(",existing=").append(existingCtp).append(",new tx=").append(tx != null).toString());

            CreditTenorProfile regCtp = ctp != null ? (CreditTenorProfile) ctp.getRegisteredObject() : null;

			registeredCclr.setCreditTenorProfile(regCtp);

            // write audit trail
			boolean isCptyOrgLevel = cptyRule.getTradingParty() == null;
			CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelCreditTenorProfile(cpo, isCptyOrgLevel, cc, cc.getLegalEntityOrganization(), existingCtp, ctp);

            // Set up remote functor data
            HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
            propertiesMap.put("CreditProviderOrganization", cpo.getGUID());
            propertiesMap.put("CreditCounterpartyOrganization", cptyRule.getTradingPartyOrganization().getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETCREDITTENORPROFILE.getName());
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);

			Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETCREDITTENORPROFILE.getName());
            if (remoteFunctor != null) {
                // CreditCounterparty is added only when a remote functor is registered, and it is
                // put into the same map already handed to the cache reset functor, so that
                // functor's data also gains the key; it holds cc's GUID, not the rule's trading
                // party GUID used by the exemption methods.
                propertiesMap.put("CreditCounterparty", cc.getGUID());
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            } else {
				log.info("CLAS.setCreditTenorProfile : No remote notification functor registered. event=" + CreditMessageEvent.SETCREDITTENORPROFILE.getName());
            }

			CreditUtilC.endTransaction(tx);
			if (log.isDebugEnabled())
				log.debug(new StringBuilder(200).append("CLAS.setCreditTenorProfile : End. cpo=").append(cpo.getShortName()).append(",cc=").append(cc.getShortName()).append(",tenorProfile=").append(ctp).append(" took ms=").append(System.currentTimeMillis() - t0).toString());

        } catch (Exception e) {
            log.warn("CLAS.setCreditTenorProfile : org=" + cpo.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        } finally {
            CreditUtilC.closeTransaction(tx);
        }
    }

	/**
	 * Builds a new active rule set for the provider organization and returns its registered
	 * object; callers must already be inside a transaction for getRegisteredObject to apply. mds
	 * must not be null.
	 */
	private CreditLimitRuleSet createCreditLimitRuleSet(Organization creditProviderOrg, MarketDataSet mds) {
		CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) CreditLimitFactory.newCreditLimitRuleSet().getRegisteredObject();
        registeredClrs.setActive(true);
        registeredClrs.setNamespace(creditProviderOrg.getNamespace());
        registeredClrs.setShortName("CreditLimitRuleSet");
        registeredClrs.setLongName("FI Credit limit Rule Set");
        registeredClrs.setDescription("Financial Institution Credit Limit Rule Set");
        // matchFirst is set to true on every new rule set.
        registeredClrs.setMatchFirst(true);
        MarketDataSet registeredMds = (MarketDataSet) mds.getRegisteredObject();
        registeredClrs.setMarketDataSet(registeredMds);
        addRuleSetIndex(registeredClrs);
        // The notification, warning and suspension percentages and the enabled flag are read from
        // the credit configuration MBean when the set is created, so later changes to that
        // configuration do not affect existing rule sets.
        registeredClrs.setNotificationPercentage(CreditConfigurationFactory.getCreditConfigurationMBean().getDefaultNotificationPercentage());
        registeredClrs.setWarningPercentage(CreditConfigurationFactory.getCreditConfigurationMBean().getDefaultWarningPercentage());
        registeredClrs.setSuspensionPercentage(CreditConfigurationFactory.getCreditConfigurationMBean().getDefaultSuspensionPercentage());
        registeredClrs.setEnabled(CreditConfigurationFactory.getCreditConfigurationMBean().isCreditProviderEnabled());
        registeredClrs.setOrganization(creditProviderOrg);
        // A leverage factor of 1.0 means exposure is taken unscaled.
        registeredClrs.setLeverageFactor(1.0d);
        return registeredClrs;
    } 

    /**
     * Builds and registers the CREDIT org function for the provider and attaches it to the org's
     * function list before the rest is filled in. Any exception is logged and swallowed, so
     * callers receive null instead of a partly built function.
     */
    private CreditLimitOrgFunction createCreditLimitOrgFunction(Organization  creditProviderOrg,
                                                                MarketDataSet mds) {


        CreditLimitOrgFunction creditOrgFunc=null;
        try {
            CreditLimitOrgFunction registeredCreditOrgFunc = (CreditLimitOrgFunction) CreditLimitFactory.newCreditLimitOrgFunction("CREDIT").getRegisteredObject();
            registeredCreditOrgFunc.setOrganization(creditProviderOrg);
            creditProviderOrg.getOrganizationFunctions().add(registeredCreditOrgFunc);
            registeredCreditOrgFunc.setMarketDataSet(mds);
            registeredCreditOrgFunc.setExternalCreditLimitUpdates(false);
            registeredCreditOrgFunc.setAutoAcceptOnLimitCheckResponseExpiry(false);
            registeredCreditOrgFunc.setCreditUtilizationPeriod(CreditUtilC.getCreditUtilizationPeriod(creditProviderOrg));
            for(CreditLimitClassification clsf: CreditUtilC.getConfiguredSupportedCreditLimitClassifications(creditProviderOrg)) {
                registeredCreditOrgFunc.getSupportedCreditLimitClassifications().add(clsf);
            }
            String aggregateCalc = CreditConfigurationFactory.getCreditConfigurationMBean().getDefaultAggregateCreditUtilizationCalculator();
            // The calculator lookup runs twice, once to test and once to use. A configured name
            // with no matching calculator leaves the default unset instead of failing.
            if(aggregateCalc!=null && CreditUtilC.getCreditUtilizationCalculator(aggregateCalc)!=null)
                registeredCreditOrgFunc.setDefaultAggregateCreditUtilizationCalculator(
                                (CreditUtilizationCalculator)(CreditUtilC.getCreditUtilizationCalculator(aggregateCalc).getRegisteredObject()));
            String dailyCalc = CreditConfigurationFactory.getCreditConfigurationMBean().getDefaultDailyCreditUtilizationCalculator();
            if(dailyCalc!=null && CreditUtilC.getCreditUtilizationCalculator(dailyCalc)!=null)
                registeredCreditOrgFunc.setDefaultDailyCreditUtilizationCalculator(
                                (CreditUtilizationCalculator)(CreditUtilC.getCreditUtilizationCalculator(dailyCalc).getRegisteredObject()));
            // The limit currency comes from the provider's reporting currency. If no reporting
            // currency is found, the call throws and the whole method returns null.
            registeredCreditOrgFunc.setCreditLimitCurrency((Currency)(CreditUtilC.getReportingCurrency(creditProviderOrg).getRegisteredObject()));
            registeredCreditOrgFunc.setOrgLevelCreditExposure(CreditConfigurationFactory.getCreditConfigurationMBean().isDefaultOrgLevelExposure());
            registeredCreditOrgFunc.setDailyExposureHorizon(CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean().getCreditAdminDailyExposureHorizon());
            // The local is assigned only after every setter has succeeded, so a failure part way
            // through still returns null.
            creditOrgFunc = registeredCreditOrgFunc;
        }
        catch(Exception e) {
            log.warn("CLAS.createCreditLimitOrgFunction. creditProvider="+creditProviderOrg+",mds="+mds, e);
        }
        return creditOrgFunc;
    }

    /**
     * Adds the two indices only when the rule set has none, so repeated calls never duplicate
     * them. The rule set is marked indexed before the indices are attached.
     */
    private void addRuleSetIndex(CreditLimitRuleSet clrs) {
        if (clrs.getIndicies().isEmpty())
        {
            clrs.setRulesIndexed(true);
            RuleSetIndex rsIndex1 = RuleFactory.newRuleSetIndex();
            rsIndex1 = (RuleSetIndex) rsIndex1.getRegisteredObject();
            // The property paths follow the getters on counterparty rules, tradingParty and
            // tradingPartyOrganization, so rules can be found by short name of either.
            rsIndex1.setPropertyName("tradingParty.shortName");
            rsIndex1.setRuleSet(clrs);
            clrs.getIndicies().add(rsIndex1);
            RuleSetIndex rsIndex2 = RuleFactory.newRuleSetIndex();
            rsIndex2 = (RuleSetIndex) rsIndex2.getRegisteredObject();
            rsIndex2.setPropertyName("tradingPartyOrganization.shortName");
            rsIndex2.setRuleSet(clrs);
            clrs.getIndicies().add(rsIndex2);
            
        }

    }

    /**
     * Creates an active, enabled counterparty rule inside the provider's registered rule set, with
     * links in both directions, then adds one credit limit rule per supported classification. The
     * org link is set only when a counterparty org is given, so a null org leaves it unset.
     */
    private CounterpartyCreditLimitRule createNewCounterpartyCreditLimitRule(Organization  creditProviderOrg,
                                                                             TradingParty creditCpty,
                                                                             Organization creditCptyOrg) {
        CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).getRegisteredObject();
        CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) CreditLimitFactory.newCounterpartyCreditLimitRule().getRegisteredObject();
        registeredCclr.setActive(true);
        registeredCclr.setEnabled(true);
        registeredCclr.setShortName("CounterpartyCreditLimitRule");
        registeredClrs.addRule(registeredCclr);
        registeredCclr.setRuleSet(registeredClrs);
        registeredCclr.setTradingParty(creditCpty);
        if(creditCptyOrg!=null)
            registeredCclr.setTradingPartyOrganization(creditCptyOrg);
        // The rule takes the provider's namespace and not the counterparty's.
        registeredCclr.setNamespace(creditProviderOrg.getNamespace());
        addCreditLimitRules(creditProviderOrg,registeredCclr);
        return registeredCclr;
    }

    /**
     * For each configured classification, the provider's netting calculator is preferred, with the
     * classification default as the fallback. Only the netting calculator, possibly null, is
     * passed to the creation calculator. The fallback is used only to choose which creation
     * calculator to use. A null collection is logged and no rules are added. An empty collection
     * adds nothing and logs nothing.
     */
    private void addCreditLimitRules(Organization creditProviderOrg, CounterpartyCreditLimitRule cclr) {
        Collection<CreditLimitClassification> supportedCreditTypes = CreditUtilC.getConfiguredSupportedCreditLimitClassifications(creditProviderOrg);
        if (supportedCreditTypes != null)
        {
            for (CreditLimitClassification clsf : supportedCreditTypes)
            {
                CreditUtilizationCalculator nettingCalc = CreditUtilC.getDefaultCreditUtilizationCalculator(creditProviderOrg,clsf);
                // if netting calculator is not configured, go ahead with the default.
                CreditUtilizationCalculator defaultCalc = (nettingCalc==null)?
                                CreditUtilC.getDefaultCreditUtilizationCalculator(clsf):nettingCalc;
                CreditLimitRuleCreationCalculatorFactory.getCreditLimitRuleCreationCalculator(defaultCalc).createCreditLimitRule(creditProviderOrg,
                                                                                                                              cclr,
                                                                                                                              clsf,
                                                                                                                              nettingCalc,
                                                                                                                              null);
            }
            
        }
        else
        {
            log.info("CLAS.addCreditLimitRules : No credit types are supported.");
        }
    }

    /**
     * Base set of reference classes marked read-only in admin units of work. The three sets below
     * copy it with addAll, so this must run before any of them.
     */
    private static void setReadOnlyClasses() {
        readOnlyClasses.add(CreditLimitClassificationC.class);
        readOnlyClasses.add(UserC.class);
        readOnlyClasses.add(OrganizationC.class);
        readOnlyClasses.add(NamespaceC.class);
        readOnlyClasses.add(StateC.class);
        readOnlyClasses.add(TradingPartyC.class);
        readOnlyClasses.add(LegalEntityC.class);
        readOnlyClasses.add(CreditUtilizationCalculatorC.class);
        readOnlyClasses.add(CurrencyC.class);
    }

    /**
     * Used when the org function itself is written. Rules, utilizations and events are read-only,
     * and CreditLimitOrgFunctionC stays writable.
     */
    private static void setOrgFunctionTransactionReadOnlyClasses() {
        orgFunctionTransactionReadOnlyClasses.addAll(readOnlyClasses);
        orgFunctionTransactionReadOnlyClasses.add(CounterpartyCreditLimitRuleC.class);
        orgFunctionTransactionReadOnlyClasses.add(CreditLimitRuleC.class);
        orgFunctionTransactionReadOnlyClasses.add(DailyCreditLimitRuleC.class);
        orgFunctionTransactionReadOnlyClasses.add(CreditUtilizationC.class);
        orgFunctionTransactionReadOnlyClasses.add(DailyCreditUtilizationC.class);
        orgFunctionTransactionReadOnlyClasses.add(CreditUtilizationEventC.class);
    }

    /**
     * Used when the rule set is written. The org function, rules, utilizations, events and
     * currency pair groups are read-only, and CreditLimitRuleSetC stays writable.
     */
    private static void setRuleSetTransactionReadOnlyClasses() {
        ruleSetTransactionReadOnlyClasses.addAll(readOnlyClasses);
        ruleSetTransactionReadOnlyClasses.add(CreditLimitOrgFunctionC.class);
        ruleSetTransactionReadOnlyClasses.add(CounterpartyCreditLimitRuleC.class);
        ruleSetTransactionReadOnlyClasses.add(CreditLimitRuleC.class);
        ruleSetTransactionReadOnlyClasses.add(DailyCreditLimitRuleC.class);
        ruleSetTransactionReadOnlyClasses.add(CreditUtilizationC.class);
        ruleSetTransactionReadOnlyClasses.add(DailyCreditUtilizationC.class);
        ruleSetTransactionReadOnlyClasses.add(CreditUtilizationEventC.class);
        ruleSetTransactionReadOnlyClasses.add(CurrencyPairGroupC.class);
    }

    /**
     * Used when counterparty rules are written. The org function, rule set and child rules are
     * read-only. CounterpartyCreditLimitRuleC stays writable.
     */
    private static void setCptyRuleTransactionReadOnlyClasses() {
        cptyRuleTransactionReadOnlyClasses.addAll(readOnlyClasses);
        cptyRuleTransactionReadOnlyClasses.add(CreditLimitOrgFunctionC.class);
        cptyRuleTransactionReadOnlyClasses.add(CreditLimitRuleSetC.class);
        cptyRuleTransactionReadOnlyClasses.add(CreditLimitRuleC.class);
        cptyRuleTransactionReadOnlyClasses.add(DailyCreditLimitRuleC.class);
        cptyRuleTransactionReadOnlyClasses.add(CreditUtilizationC.class);
        cptyRuleTransactionReadOnlyClasses.add(DailyCreditUtilizationC.class);
        cptyRuleTransactionReadOnlyClasses.add(CreditUtilizationEventC.class);
    }

    /**
     * Null transactions are ignored. A failure to mark a class is only logged, so the unit of work
     * carries on with that class still writable.
     */
    private void addReadOnlyClass(IdcTransaction tx,Class roClass) {
        try {
            if(tx!=null)
                tx.getUOW().addReadOnlyClass(roClass);
        }
        catch(Exception e) {
            log.warn("CLAS.addReadOnlyClass : read only class="+roClass, e);
        }
    }

    /**
     * Same handling as addReadOnlyClass. A failure leaves the class read-only, and writes to it
     * may then not be saved.
     */
    private void removeReadOnlyClass(IdcTransaction tx,Class writeableClass) {
        try {
            if(tx!=null)
                tx.getUOW().removeReadOnlyClass(writeableClass);
        }
        catch(Exception e) {
            log.warn("CLAS.removeReadOnlyClass : class="+writeableClass, e);
        }
    }
    
    /**
     * A null provider throws. A provider without both a credit rule set and a credit org function
     * returns false, so callers should skip the operation instead of treating it as an error.
     */
    private boolean validateCreditProvider(Organization creditProviderOrg, String contextInfo) {
        
        if(creditProviderOrg == null) {
            log.warn(new StringBuilder(100).append("CLAS.").append(contextInfo).append(" : Parameters not specified.").toString());
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
        }
        
        CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
        if(clrs==null || CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg)==null) {
            // Unlike the other messages, this prefix has no dot after the class name.
            log.info(new StringBuilder(200).append("CreditLimitAdminServiceC").append(contextInfo).append(" : No credit limit ruleset or org function found for org=")
                            .append(creditProviderOrg.getShortName()).toString());
            return false;
        }

        return true;
    }
    /**
     * Returns false only when the provider check fails. When the provider passes, a null
     * counterparty, one not known to the provider, or one failing the credit check throws instead
     * of returning false.
     */
    private boolean validateCreditCounterparty(Organization creditProviderOrg, TradingParty creditCpty, String contextInfo) {
        boolean valid = validateCreditProvider(creditProviderOrg, contextInfo);
        if(valid && (creditCpty==null || CounterpartyUtilC.getTradingParty(creditCpty,creditProviderOrg)==null || !CreditUtilC.validateCreditCounterparty(creditProviderOrg,creditCpty))) {
            log.warn(new StringBuilder(100).append("CLAS.").append(contextInfo).append(" : Parameters not specified.").toString());
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));            
        }
        return valid;
    }
 
    /**
     * When the provider passes, a null counterparty org, or one that is the provider itself,
     * throws. A provider cannot hold credit limits against itself.
     */
    private boolean validateCreditCounterpartyOrg(Organization creditProviderOrg, Organization creditCptyOrg, String contextInfo) {
        boolean valid = validateCreditProvider(creditProviderOrg, contextInfo);
        if(valid && (creditCptyOrg==null||creditCptyOrg.isSameAs(creditProviderOrg))) {
            log.warn(new StringBuilder(100).append("CLAS.").append(contextInfo).append(" : Parameters not specified.").toString());
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));            
        }
        return valid;
    }

}
