package com.galtaren.finance.creditLimit.admin;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditTenorProfile;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.functor.CreditCurrencyPairGroupNotificationFunctorC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheResetNotificationFunctorC;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import java.util.HashMap;
import java.util.Vector;

public class CreditLimitAdminServiceC implements CreditLimitAdminService {
    private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
    /**
     * Read-only class lists passed to startTransaction: one for rule set updates, one for
     * counterparty rule updates. They are static and shared by every instance.
     */
    private static Vector<Class> ruleSetTransactionReadOnlyClasses = new Vector<Class>(25);
    private static Vector<Class> cptyRuleTransactionReadOnlyClasses = new Vector<Class>(25);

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
}
