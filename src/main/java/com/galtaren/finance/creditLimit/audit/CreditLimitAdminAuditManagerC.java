package com.galtaren.finance.creditLimit.audit;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditFactory;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditTenorProfile;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.MarginTemplate;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

import java.util.Collection;

/**
 * Records credit limit administration changes as audit events.
 */
public class CreditLimitAdminAuditManagerC {

    /**
     * Logging utility
     */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * The single instance is created eagerly when the class loads. The class keeps no per-call
     * state, so every caller shares it.
     */
    private static CreditLimitAdminAuditManagerC _creditAdminAuditManager = new CreditLimitAdminAuditManagerC();

    /**
     * The constructor is private, so getInstance is the only way to obtain the manager.
     */
    private CreditLimitAdminAuditManagerC() {

    }

    /**
     * Gets the instance.
     * 
     * @return Returns the instance of CreditLimitAuditManager
     */
    public static CreditLimitAdminAuditManagerC getInstance() {
        return _creditAdminAuditManager;
    }

    /**
     * Stores Counterparty Credit Limit Rules status in Audit Event
     * 
     * @param cclrs the counterparty credit limit rule collection
     * @param status the activated / enabled status
     */
    public void auditCounterpartyCreditLimitRules(Collection<CounterpartyCreditLimitRule> cclrs, Character status) {
        try {
            // Each rule yields one audit event. Any exception stops the remaining rules from being
            // audited, and the whole batch is logged once. A null collection fails here and is
            // only logged. An empty collection records nothing.
            for (CounterpartyCreditLimitRule cclr : cclrs) {                
                // The provider organization is reached through the rule's rule set. The cast
                // assumes every rule belongs to a CreditLimitRuleSet. Any other kind of rule set
                // throws a ClassCastException, which ends the loop.
                Organization providerOrg = ((CreditLimitRuleSet) cclr.getRuleSet()).getOrganization();
                Organization creditCptyOrg = cclr.getTradingPartyOrganization();                
                // A rule with no trading party applies to the whole counterparty organization.
                boolean isCptyOrgLevel = (cclr.getTradingParty() == null);
                auditCounterpartyLevelCreditActivation(providerOrg, isCptyOrgLevel, 
                	cclr.getTradingParty(), creditCptyOrg, status);
            }
        } catch (Exception e) {
            // The collection is logged whole, so the entry shows every rule in the batch,
            // including those already audited.
            log.error("CLAAM.auditCounterpartyCreditLimitRuleList : cclrs=" + cclrs, e);
        }
    }
    
    /**
     * Stores Counterparty Credit Limit Rule status in Audit Event
     * 
     * @param cclr  the counterparty credit limit rule
     * @param status the activated / enabled status
     */
    public void auditCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cclr, Character status) {
        try {
        	// A null rule, or a rule set of another type, throws here. The exception is caught
        	// below, so the caller never sees the failure.
        	Organization providerOrg = ((CreditLimitRuleSet) cclr.getRuleSet()).getOrganization();
            Organization creditCptyOrg = cclr.getTradingPartyOrganization();                
            boolean isCptyOrgLevel = (cclr.getTradingParty() == null);
            auditCounterpartyLevelCreditActivation(providerOrg, isCptyOrgLevel, 
            	cclr.getTradingParty(), creditCptyOrg, status);
        } catch (Exception e) {
            log.error("CLAAM.auditCounterpartyCreditLimitRuleList : cclr=" + cclr, e);
        }
    }

    /**
     * Stores credit activation information for the counterparty in Audit
     * 
     * @param creditProviderOrg   the credit provider organization
     * @param isCptyOrgLevel 	true if the activation is at cpty org level, should be false if activation is at counterparty level.
     * @param creditCpty       the counterparty
     * @param creditCptyOrg    the counterparty organization
     * @param status     the activated / enabled status
     */
    public void auditCounterpartyLevelCreditActivation(Organization creditProviderOrg, boolean isCptyOrgLevel, TradingParty creditCpty, 
    		Organization creditCptyOrg, Character status) {
        try {
        	// Only the character 'A' counts as activation. Any other character is recorded as
        	// inactivation. A null status throws here, and the exception is caught and logged
        	// below.
        	String action = status.equals(Character.valueOf('A')) ? 
        			CreditMessageEvent.ACTIVATECREDIT.getName() : CreditMessageEvent.INACTIVATECREDIT.getName();
        	// The level is "CptyOrgLevel" when the change applies to the whole counterparty
        	// organization, and "CptyLevel" for a single trading party. The same rule is used in
        	// every counterparty-level method in this class.
        	String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);
            // The level is written both as the event type in init and as the facade action level,
            // and the two must stay equal.
            auditFacade.setActionLevel(actionLevel);
        } catch (Exception e) {
            log.error("CLAAM.auditCounterpartyLevelCreditEnable : org=" + creditProviderOrg, e);
        }
    }
    
    /**
     * Stores organization level credit enable / disable information  in Audit
     * 
     * @param creditProviderOrg   the credit provider organization
     * @param enable 	true if the credit is enabled at org level, should be false if disabled
     */
    public void auditOrgLevelCreditEnable(Organization creditProviderOrg, boolean enable) {        
        try {        
        	// Enabling at organization level involves no counterparty, so init receives nulls for
        	// both counterparty arguments.
        	String action = enable ? 
        			CreditMessageEvent.ENABLECREDIT.getName() : CreditMessageEvent.DISABLECREDIT.getName();
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, 
            		null, null);
            // "OrgLevel" events carry no counterparty, so init records only the provider
            // organization and limit currency.
            auditFacade.setActionLevel("OrgLevel");
        } catch (Exception e) {
        	log.error("CLAAM.auditCreditEnableAtOrgLevel : org=" + creditProviderOrg, e);
        }        
    }
    
    /**
     * Stores credit enable / disable information for the counterparty in Audit 
     * 
     * @param creditProviderOrg   the credit provider organization
     * @param isCptyOrgLevel 	true if the credit enablement is at cpty org level, should be false if at cpty level only
     * @param creditCpty       the counterparty
     * @param creditCptyOrg    the counterparty organization
     * @param enable 	true if the credit is enabled at cplty level, should be false if disabled
     */
    public void auditCounterpartyLevelCreditEnable(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, boolean enable) {
        try {        
        	// True records an enable and false records a disable, using the same level rule as
        	// activation.
        	String action = enable ? 
        			CreditMessageEvent.ENABLECREDIT.getName() : CreditMessageEvent.DISABLECREDIT.getName();
        	String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelCreditEnable : org=" + creditProviderOrg, e);
        }        
    }

    /**
     * Stores Daily Netting Methodology information at Organization Level in Audit
     * 
     * @param creditProviderOrg the credit provider organization
     * @param oldCalc     the existing daily calculator
     * @param newCalc     the new daily calculator
     */
    public void auditOrgLevelDailyNettingMethodology(Organization creditProviderOrg, CreditUtilizationCalculator oldCalc, CreditUtilizationCalculator newCalc) {
        try {
            String action = CreditMessageEvent.SETCREDITUTILIZATIONDAILYCALCULATOR.getName();
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, null, null);
            // Each side of the change is recorded only when present. On a first assignment, for
            // example, only the new methodology appears.
            if (oldCalc != null) {
                auditFacade.setExistingNettingMethodology(oldCalc);
            }
            if (newCalc != null) {
                auditFacade.setNewNettingMethodology(newCalc);
            }
            auditFacade.setActionLevel("OrgLevel");
        } catch (Exception e) {
            log.error("CLAAM.auditOrgLevelDailyNettingMethodology : org=" + creditProviderOrg, e);
        }
    }

    /**
     * Stores Aggregate Netting Methodology information at Organization Level in Audit
     * 
     * @param creditProviderOrg  the credit provider organization
     * @param oldCalc      the old aggregate calculator
     * @param newCalc      the new aggregate calculator
     */
    public void auditOrgLevelAggregateNettingMethodology(Organization creditProviderOrg, CreditUtilizationCalculator oldCalc,
            CreditUtilizationCalculator newCalc) {
        try {
            String action = CreditMessageEvent.SETCREDITUTILIZATIONAGGREGATECALCULATOR.getName();            
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, null, null);
            // Null calculators leave the matching field unset.
            if (oldCalc != null) {
                auditFacade.setExistingNettingMethodology(oldCalc);
            }
            if (newCalc != null) {
                auditFacade.setNewNettingMethodology(newCalc);
            }
            auditFacade.setActionLevel("OrgLevel");
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelAggregateNettingMethodology : org=" + creditProviderOrg, e);
        }
    }

    /**
     * Stores the Daily Netting Methodology information for the counterparty in Audit
     * 
     * @param creditProviderOrg the credit provider organization
     * @param isCptyOrgLevel 	true if the netting calc set is at cpty org level, should be false if at cpty level only
     * @param creditCpty       the credit counterparty 
     * @param creditCptyOrg		the credit counterparty organization
     * @param oldCalc     the old daily netting calculator
     * @param newCalc     the new daily netting calculator
     */
    public void auditCounterpartyLevelDailyNettingMethodology(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, CreditUtilizationCalculator oldCalc, 
            CreditUtilizationCalculator newCalc) {
        try {            
        	String action = CreditMessageEvent.SETCREDITUTILIZATIONDAILYCALCULATOR.getName();
        	String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);        	
            // Null calculators leave the matching field unset.
            if (oldCalc != null) {
                auditFacade.setExistingNettingMethodology(oldCalc);
            }
            if (newCalc != null) {
                auditFacade.setNewNettingMethodology(newCalc);
            }
            auditFacade.setActionLevel(actionLevel);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelDailyNettingMethodology : org=" + creditProviderOrg, e);
        }
    }

    /**
     * Stores the Aggregate Netting Methodology information for the counterparty in Audit
     * 
     * @param creditProviderOrg the credit provider organization
     * @param isCptyOrgLevel 	true if the netting calc set is at cpty org level, should be false if at cpty level only
     * @param creditCpty       the credit counterparty 
     * @param creditCptyOrg		the credit counterparty organization
     * @param oldCalc     the old aggregate calculator
     * @param newCalc     the new aggregate calculator
     */
    public void auditCounterpartyLevelAggregateNettingMethodology(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, CreditUtilizationCalculator oldCalc, 
            CreditUtilizationCalculator newCalc) {
        try {
        	String action = CreditMessageEvent.SETCREDITUTILIZATIONAGGREGATECALCULATOR.getName();
        	String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);
            // Null calculators leave the matching field unset.
            if (oldCalc != null) {
                auditFacade.setExistingNettingMethodology(oldCalc);
            }
            if (newCalc != null) {
                auditFacade.setNewNettingMethodology(newCalc);
            }
            auditFacade.setActionLevel(actionLevel);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelAggregateNettingMethodology : org=" + creditProviderOrg, e);
        }
    }

    /**
     * Stores Notification percentage information in Audit
     * 
     * @param creditProviderOrg the credit provider organization
     * @param existingPercentage the existing notification percentage
     * @param newPercentage the new notification percentage
     */
    public void auditOrgLevelNotificationPercentage(Organization creditProviderOrg, Double existingPercentage, Double newPercentage) {
        try {
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETNOTIFICATIONPERCENTAGE.getName(), "OrgLevel", 
            		creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
            // The percentages are boxed and are passed through without a null check.
            auditFacade.setExistingNotificationPercentage(existingPercentage);
            auditFacade.setNewNotificationPercentage(newPercentage);
        } catch (Exception e) {
        	log.error("CLAAM.auditCreditEnableAtOrgLevel : org=" + creditProviderOrg, e);
        }
    }
    
    /**
     * Stores set rejection email at org level information in Audit
     * 
     * @param creditProviderOrg   the credit provider organization
     * @param enable 	true if the rejection email is enabled at org level, should be false if disabled
     */
    public void auditOrgLevelRejectionEmailEnable(Organization creditProviderOrg, boolean enable) {        
        try {        
        	// The rejection email setting applies only at organization level.
        	String action = enable ? 
        			CreditMessageEvent.ENABLEREJECTIONEMAIL.getName() : CreditMessageEvent.DISABLEREJECTIONEMAIL.getName();
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, 
            		null, null);
            auditFacade.setActionLevel("OrgLevel");
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelRejectionEmail : org=" + creditProviderOrg, e);
        }        
    }
    
    /**
     * Stores LimitCurrency information in Audit
     * 
     * @param creditProviderOrg   the credit provider organization
     * @param existingLimitCurrency the existing limit currency
     * @param newLimitCurrency the new limit currency set
     */
    public void auditOrgLevelLimitCurrency(Organization creditProviderOrg, Currency existingLimitCurrency, Currency newLimitCurrency) {        
        try {                    	
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETDEFAULTLIMITCURRENCY.getName(), "OrgLevel", 
            		creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
            auditFacade.setExistingLimitCurrency(existingLimitCurrency);
            // The new currency is written after init, replacing any limit currency that init
            // resolved from the organization.
            auditFacade.setLimitCurrency(newLimitCurrency);
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelLimitCurrency : org=" + creditProviderOrg, e);
        }        
    }

    /**
     * Stores DailyExposureHorizon information in Audit
     * 
     * @param creditProviderOrg   the credit provider organization
     * @param existingDailyExposureHorizon the existing daily exposure horizon
     * @param newDailyExposureHorizon the new daily exposure horizon
     */
    public void auditOrgLevelDailyExposureHorizon(Organization creditProviderOrg, int existingDailyExposureHorizon, int newDailyExposureHorizon) {        
        try {                    	
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETDAILYEXPOSUREHORIZON.getName(), "OrgLevel", 
            		creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
            // The horizons are primitive ints, so both values are always present.
            auditFacade.setExistingDailyExposureHorizon(existingDailyExposureHorizon);
            auditFacade.setNewDailyExposureHorizon(newDailyExposureHorizon);
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelDailyExposureHorizon : org=" + creditProviderOrg, e);
        }        
    }
    
    /**
     * Stores credit SenderEmailAddress information in Audit
     * 
     * @param creditProviderOrg   the credit provider organization
     * @param existingSenderEmail the existing sender email
     * @param newSenderEmail the new sender's email
     */
    public void auditOrgLevelSenderEmailAddress(Organization creditProviderOrg, String existingSenderEmail, String newSenderEmail) {        
        try {                    	
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETSENDEREMAILADDRESS.getName(), "OrgLevel", 
            		creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
            // The addresses are stored as given, and null values are not replaced.
            auditFacade.setExistingSenderEmailAddress(existingSenderEmail);
            auditFacade.setNewSenderEmailAddress(newSenderEmail);
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelSenderEmailAddress : org=" + creditProviderOrg, e);
        }        
    }
    
    /**
     * Stores credit client reinitialize information in Audit
     * 
     * @param creditProviderOrg   the credit provider organization
     */
    public void auditOrgLevelClientReinitialize(Organization creditProviderOrg) {        
        try {                    	
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETCLIENTREINITIALIZE.getName(), "OrgLevel", 
            		creditProviderOrg, null, null);
            // This event records only that a client reinitialize took place. It carries no values.
            auditFacade.setActionLevel("OrgLevel");
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelClientReinitialize : org=" + creditProviderOrg, e);
        }        
    }

    /**
     * Stores credit default credit exposure information in Audit
     * 
     * @param creditProviderOrg   the credit provider organization
     * @param isOrgLevel 	true if the default exposure is set at org level, should be false if at cty level
     */
    public void auditOrgLevelDefaultCreditExposure(Organization creditProviderOrg, boolean isOrgLevel) {        
        try {        
        	// The event is always recorded at "OrgLevel". The flag chooses only whether
        	// organization or counterparty exposure is the default.
        	String action = isOrgLevel ? 
        			CreditMessageEvent.SETDEFAULTORGEXPOSURE.getName() : CreditMessageEvent.SETDEFAULTCOUNTERPARTYEXPOSURE.getName();
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, 
            		null, null);
            auditFacade.setActionLevel("OrgLevel");
        } catch (Exception e) {
        	log.error("CLAAM.auditDefaultCreditExposure : org=" + creditProviderOrg, e);
        }        
    }

    /**
     * Stores Warning Percentage information in Audit
     * 
     * @param creditProviderOrg the credit provider organization
     * @param existingPercentage the existing warning percentage
     * @param newPercentage the new warning percentage
     */
    public void auditOrgLevelWarningPercentage(Organization creditProviderOrg, Double existingPercentage, Double newPercentage) {
        try {
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETWARNINGPERCENTAGE.getName(), "OrgLevel", 
            		creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
            auditFacade.setExistingWarningPercentage(existingPercentage);
            auditFacade.setNewWarningPercentage(newPercentage);
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelWarningPercentage : org=" + creditProviderOrg, e);
        }
    }
    
    /**
     * Stores Suspension Percentage information in Audit
     * 
     * @param creditProviderOrg the credit provider organization
     * @param existingPercentage the existing suspension percentage
     * @param newPercentage the new suspension percentage
     */
    public void auditOrgLevelSuspensionPercentage(Organization creditProviderOrg, Double existingPercentage, Double newPercentage) {
        try {
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETSUSPENSIONPERCENTAGE.getName(), "OrgLevel", 
            		creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
            auditFacade.setExistingSuspensionPercentage(existingPercentage);
            auditFacade.setNewSuspensionPercentage(newPercentage);
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelSuspensionPercentage : org=" + creditProviderOrg, e);
        }
    }

    /**
     * Stores Notification percentage information in Audit for the counterparty
     * 
     * @param creditProviderOrg the credit provider organization
     * @param isCptyOrgLevel 	true if the percentages is at cpty org level, should be false if at cpty level only
     * @param creditCpty       the credit counterparty 
     * @param creditCptyOrg		the credit counterparty organization
     * @param existingPercentage the existing notification percentage
     * @param newPercentage the new notification percentage
     */
    public void auditCounterpartyLevelNotificationPercentage(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, Double existingPercentage, Double newPercentage) {
        try {
        	String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETNOTIFICATIONPERCENTAGE.getName(), 
            		actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
            auditFacade.setExistingNotificationPercentage(existingPercentage);
            auditFacade.setNewNotificationPercentage(newPercentage);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelNotificationPercentage : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }

    /**
     * Stores Warning Percentage information in Audit for the counterparty
     * 
     * @param creditProviderOrg the credit provider organization
     * @param isCptyOrgLevel 	true if the percentages is at cpty org level, should be false if at cpty level only
     * @param creditCpty       the credit counterparty 
     * @param creditCptyOrg		the credit counterparty organization
     * @param existingPercentage the existing warning percentage
     * @param newPercentage the new warning percentage
     */
    public void auditCounterpartyLevelWarningPercentage(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, Double existingPercentage, Double newPercentage) {
        try {
        	String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETWARNINGPERCENTAGE.getName(), actionLevel, 
            		creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
            auditFacade.setExistingWarningPercentage(existingPercentage);
            auditFacade.setNewWarningPercentage(newPercentage);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelWarningPercentage : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }
    
    /**
     * Stores Suspension Percentage information in Audit for the counterparty
     * 
     * @param creditProviderOrg the credit provider organization
     * @param isCptyOrgLevel 	true if the percentages is at cpty org level, should be false if at cpty level only
     * @param creditCpty       the credit counterparty 
     * @param creditCptyOrg		the credit counterparty organization
     * @param existingPercentage the existing suspension percentage
     * @param newPercentage the new suspension percentage
     */
    public void auditCounterpartyLevelSuspensionPercentage(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, Double existingPercentage, Double newPercentage) {
        try {
        	String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETSUSPENSIONPERCENTAGE.getName(), actionLevel, 
            		creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
            auditFacade.setExistingSuspensionPercentage(existingPercentage);
            auditFacade.setNewSuspensionPercentage(newPercentage);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelSuspensionPercentage : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }
    
    /**
     * Stores Notification Email Address information in Audit
     * 
     * @param creditProviderOrg the credit provider organization
     * @param existingEmail the existing notification email address
     * @param newEmail the new notification email address
     */
    public void auditOrgLevelNotificationEmailAddress(Organization creditProviderOrg, String existingEmail, String newEmail) {
        try {
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETNOTIFICATIONEMAILADDRESS.getName(), "OrgLevel", 
            		creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
            // Null addresses are passed through unchanged.
            auditFacade.setExistingEmailAddress(existingEmail);
            auditFacade.setNewEmailAddress(newEmail);
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelNotificationEmailAddress : org=" + creditProviderOrg, e);
        }
    }
    
    
    /**
     * Stores  Notification Email Address information in Audit for the counterparty
     * 
     * @param creditProviderOrg the credit provider organization
     * @param isCptyOrgLevel 	true if the email address is at cpty org level, should be false if at cpty level only
     * @param creditCpty       the credit counterparty 
     * @param creditCptyOrg		the credit counterparty organization
     * @param existingEmail the existing notification email address
     * @param newEmail the new notification email address
     */
    public void auditCounterpartyLevelNotificationEmailAddress(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, String existingEmail, String newEmail) {
        try {
        	String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETNOTIFICATIONEMAILADDRESS.getName(), actionLevel, 
            		creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
            auditFacade.setExistingEmailAddress(existingEmail);
            auditFacade.setNewEmailAddress(newEmail);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelNotificationEmailAddress : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }
    
    /**
     * Stores eligible credit limit set at Counterparty level in Audit
     * 
     * @param creditProviderOrg   the credit provider organization
     * @param isCptyOrgLevel 	true if the credit limit is set at cpty org level, should be false if at cpty level only
     * @param creditCpty        the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param existingLimit  the existing limit amount
     * @param newLimit    the new limit amount
     * @param calc        the calculator
     */
    public void auditCounterpartyLevelCreditLimit(Organization creditProviderOrg, boolean isCptyOrgLevel, TradingParty creditCpty, 
    		Organization creditCptyOrg, double existingLimit, double newLimit, CreditUtilizationCalculator calc) {
        try {
            String action = CreditMessageEvent.UPDATELIMIT.getName();                        
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");            
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
            auditFacade.setExistingLimitAmount(existingLimit);
            auditFacade.setNewLimitAmount(newLimit);
            // The calculator is stored as the existing netting methodology. It is the methodology
            // in force for this limit, not a change of methodology.
            if (calc != null) {
                auditFacade.setExistingNettingMethodology(calc);
            }
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelCreditLimit : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }

    /**
     * Stores credit limit on any specified settlement date for counterparty level credit utilizer in Audit
     * 
     * @param creditProviderOrg   the credit provider organization
     * @param isCptyOrgLevel 	true if the credit limit is set at cpty org level, should be false if at cpty level only
     * @param creditCpty        the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param existingLimit  the existing limit amount
     * @param newLimit    the new limit amount
     * @param valueDate   the value date
     */
    public void auditCounterpartyLevelCreditLimitOnDate(Organization creditProviderOrg, boolean isCptyOrgLevel, TradingParty creditCpty, 
    		Organization creditCptyOrg, Double existingLimit, Double newLimit, IdcDate valueDate) {
        try {
            String action = CreditMessageEvent.UPDATELIMITDAILY.getName();                        
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");            
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
            // The boxed amounts are handed over as they are. How a null value is stored depends on
            // the facade.
            auditFacade.setExistingLimitAmount(existingLimit);
            auditFacade.setNewLimitAmount(newLimit);
            // The value date ties this limit change to one settlement date. The existing and new
            // amounts may be null and are passed through unchanged.
            auditFacade.setSettlementDate(valueDate);            
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelCreditLimitOnDate : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }

    }

    

    /**
     * Stores credit exposure set at Organization level in Audit
     * 
     * @param creditProviderOrg the credit provider org 
     * @param creditCpty the counterparty
     * @param creditCptyOrg the counterparty org
     * @param initial true for initial setting of credit exposure
     */
    public void auditOrganizationLevelCreditExposure(Organization creditProviderOrg, TradingParty creditCpty, 
    		Organization creditCptyOrg, boolean initial) {
        try {
            // The action is the exposure event name with an add or update suffix appended. For
            // example, SETORGEXPOSURE joined with ADD gives a single action string made of both
            // names.
            String action = CreditMessageEvent.SETORGEXPOSURE.getName() + 
            	(initial ? CreditMessageEvent.ADD.getName() : CreditMessageEvent.UPDATE.getName());            
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "CptyLevel", creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel("CptyLevel");
            // On the first setting there is no prior exposure level, so the existing level is
            // null. On an update the previous level is taken to be the counterparty exposure,
            // because this method switches to organization exposure.
            auditFacade.setExistingCreditExposureLevel(initial ? null : "CounterpartyCreditExposure");
            auditFacade.setNewCreditExposureLevel("OrganizationCreditExposure");
        } catch (Exception e) {
        	log.error("CLAAM.auditOrganizationLevelCreditExposure : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }


    /**
     * Stores credit exposure set at Counterparty level in Audit
     * 
     * @param creditProviderOrg the credit provider org
     * @param creditCpty the counterparty
     * @param creditCptyOrg the counterparty org
     * @param initial true for initial setting of credit exposure
     */
    public void auditCounterpartyLevelCreditExposure(Organization creditProviderOrg, TradingParty creditCpty, 
    		Organization creditCptyOrg, boolean initial) {
        try {
            String action = CreditMessageEvent.SETCOUNTERPARTYEXPOSURE.getName() + 
            	(initial ? CreditMessageEvent.ADD.getName() : CreditMessageEvent.UPDATE.getName());            
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "CptyLevel", creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel("CptyLevel");
            // The mirror of the organization case. On an update the previous level is taken to be
            // organization exposure, and null is used on the first setting.
            auditFacade.setExistingCreditExposureLevel(initial ? null : "OrganizationCreditExposure");
            auditFacade.setNewCreditExposureLevel("CounterpartyCreditExposure");
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelCreditExposure : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }


    /**
     * Stores credit relationship establishment in Audit
     * 
     * @param creditProviderOrg the credit provider org
     * @param creditCpty the counterparty
     * @param creditCptyOrg the counterparty org
     * @param initial true for initial setting of credit exposure
     * @param orgLevel false for counterparty level credit relationship 
     */
    public void auditEstablishCreditRelationship(Organization creditProviderOrg, TradingParty creditCpty, 
    		Organization creditCptyOrg, boolean initial, boolean orgLevel) {
        try {
            // The add or update suffix follows the same scheme as the exposure events.
            String action = CreditMessageEvent.SETCREDITRELATIONSHIP.getName() + 
            	(initial ? CreditMessageEvent.ADD.getName() : CreditMessageEvent.UPDATE.getName());            
            // The event type follows orgLevel, while the action level stored below is always
            // "CptyLevel". The new exposure level follows orgLevel.
            CreditLimitAdminAuditEventFacade auditFacade = init(action, (orgLevel ? "OrgLevel" : "CptyLevel"), creditProviderOrg, creditCpty, 
            		creditCptyOrg);
            auditFacade.setActionLevel("CptyLevel");            
            auditFacade.setNewCreditExposureLevel((orgLevel ? "OrganizationCreditExposure" : "CounterpartyCreditExposure"));
        } catch (Exception e) {
        	log.error("CLAAM.auditEstablishCreditRelationship : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }


    /**
     * Stores credit rejection information in Audit
     * 
     * @param creditProviderOrg  the credit provider organization
     * @param creditCpty       the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param tradeDescription  the trade description
     */
    public void auditCreditRejection(Organization creditProviderOrg, TradingParty creditCpty, Organization creditCptyOrg, 
    		String tradeDescription) {
        try {
            // The rejection is recorded under the literal action "CREDITREJECTION" with an empty
            // type. No action level is set on this event.
            CreditLimitAdminAuditEventFacade auditFacade = init("CREDITREJECTION", "", creditProviderOrg, creditCpty, creditCptyOrg);            
            // The trade description is stored as given, and a null description is kept as null.
            auditFacade.setTradeDescription(tradeDescription);
        } catch (Exception e) {
        	log.error("CLAAM.auditCreditRejection : org=" + creditProviderOrg, e);
        }
    }


    /**
     * Stores utilization percentage breach information audit for counterparty level credit utilizer
     * 
     * @param creditProviderOrg   the credit provider organization
     * @param creditCpty        the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param utilizationPercent    the utilization percentage
     * @param notificationLevel The level of notification. 100-"Notification", 200-"Warning", 300-"Suspension".
     * @param percentageLimit   the percentage limit
     */
    public void auditUtilizationPercentageBreach(Organization creditProviderOrg, TradingParty creditCpty, Organization creditCptyOrg, 
    		double utilizationPercent, int notificationLevel, double percentageLimit) {
        try {
            String action = null;
            // The notification level codes map as follows: 100 gives a notification breach, 200 a
            // warning breach, and 300 a suspension breach. Any other value leaves the action null,
            // and null is passed on to init as is.
            switch (notificationLevel) {
                case (100):
                    action = "NOTIFICATIONPERCENTAGEBREACH";
                    break;
                case (200):
                    action = "WARNINGPERCENTAGEBREACH";
                    break;
                case (300):
                    action = "SUSPENSIONPERCENTAGEBREACH";
                    break;
                default:
                    break;
            }
            // The event type is passed as an empty string here, and the action level is then set
            // separately to "CptyLevel".
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "", creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel("CptyLevel");
            // The utilization percent is stored as given. The percentage limit parameter is not
            // recorded on the event.
            auditFacade.setUtilizationPercentage(utilizationPercent);
        } catch (Exception e) {
        	log.error("CLAAM.auditUtilizationPercentageBreach : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }        
    }
    
    /**
     * Stores Margin Template information at organization level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param oldTemplate the old margin template
     * @param newTemplate the new margin template set
     */
    public void auditOrgLevelMarginTemplate(Organization creditProviderOrg, MarginTemplate oldTemplate, MarginTemplate newTemplate) {
        try {
            String action = CreditMessageEvent.SETMARGINTEMPLATE.getName();
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, null, null);
            if (oldTemplate != null) {
                // Only the template's short name is stored. A null template leaves the field
                // unset, so the event shows no old or new value for that side.
                auditFacade.setExistingMarginTemplate(oldTemplate.getShortName());
            }
            if (newTemplate != null) {
                auditFacade.setNewMarginTemplate(newTemplate.getShortName());
            }
            auditFacade.setActionLevel("OrgLevel");
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelMarginTemplate : org=" + creditProviderOrg, e);
        }
    }

    /**
     * Stores Margin Template information at counterparty level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param	isCptyOrgLevel 	true if the MT is at cpty org level, should be false if at cpty level 
     * @param creditCpty       the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param oldTemplate the old margin template
     * @param newTemplate the new margin template set
     */
    public void auditCounterpartyLevelMarginTemplate(Organization creditProviderOrg, boolean isCptyOrgLevel, TradingParty creditCpty, 
    		Organization creditCptyOrg, MarginTemplate oldTemplate, MarginTemplate newTemplate) {
        try {
            String action = CreditMessageEvent.SETMARGINTEMPLATE.getName();
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);
            if (oldTemplate != null) {
                // Null templates leave the matching field unset.
                auditFacade.setExistingMarginTemplate(oldTemplate.getShortName());
            }
            if (newTemplate != null) {
                auditFacade.setNewMarginTemplate(newTemplate.getShortName());
            }
            auditFacade.setActionLevel(actionLevel);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelMarginTemplate : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }
    
    /**
     * Stores Leverage Factor information at organization level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param oldFactor the old leverage factor
     * @param newFactor the new leverage factor
     */
    public void auditOrgLevelLeverageFactor(Organization creditProviderOrg, Double oldFactor, Double newFactor) {
        try {
            String action = CreditMessageEvent.SETLEVERAGEFACTOR.getName();
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, null, null);
            // A null factor is skipped, and is not stored as an empty value.
            if (oldFactor != null) {
                auditFacade.setExistingLeverageFactor(oldFactor);
            }
            if (newFactor != null) {
                auditFacade.setNewLeverageFactor(newFactor);
            }
            auditFacade.setActionLevel("OrgLevel");
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelLeverageFactor : org=" + creditProviderOrg, e);
        }
    }

    /**
     * Stores Leverage Factor information at counterparty level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param	isCptyOrgLevel 	true if the LF is at cpty org level, should be false if at cpty level 
     * @param creditCpty       the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param oldFactor the old leverage factor
     * @param newFactor the new leverage factor
     */
    public void auditCounterpartyLevelLeverageFactor(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, Double oldFactor, Double newFactor) {
        try {
            String action = CreditMessageEvent.SETLEVERAGEFACTOR.getName();
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);
            // A null factor is skipped.
            if (oldFactor != null) {
                auditFacade.setExistingLeverageFactor(oldFactor);
            }
            if (newFactor != null) {
                auditFacade.setNewLeverageFactor(newFactor);
            }
            auditFacade.setActionLevel(actionLevel);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelLeverageFactor : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }
    
    /**
     * Stores Apply P&L flag at Organization level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param newApplyPandL  true if ApplyP&L is being set 
     */
    public void auditOrgLevelApplyPandL(Organization creditProviderOrg, Boolean newApplyPandL) {
        try {
            // A null flag throws on unboxing. The exception is caught and logged, and the event
            // stays without an action level.
            String action = newApplyPandL.booleanValue() ? CreditMessageEvent.ENABLEPANDL.getName() : CreditMessageEvent.DISABLEPANDL.getName();
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelApplyPandL : org=" + creditProviderOrg, e);
        }
    }

    /**
     * Stores Apply P&L flag at counterparty level in Audit 
     * @param creditProviderOrg the providing organization
     * @param	isCptyOrgLevel 	true if the P&L is at cpty org level, should be false if at cpty level
     * @param creditCpty       the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param newApplyPandL the apply P&L flag
     */
    public void auditCounterpartyLevelApplyPandL(Organization creditProviderOrg, boolean isCptyOrgLevel, TradingParty creditCpty, 
    		Organization creditCptyOrg, Boolean newApplyPandL) {
        try {
            // A null flag throws on unboxing, and only a log entry results.
            String action = newApplyPandL.booleanValue() ? 
            		CreditMessageEvent.ENABLEPANDL.getName() : CreditMessageEvent.DISABLEPANDL.getName();
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelApplyPandL : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }

    /**
     * Stores Ignore Current Date Positions flag at Organization level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param newIgnoreCurrDatePositions true if IgnoreCurrentDatePositions is being set
     */
    public void auditOrgLevelIgnoreCurrentDatePositions(Organization creditProviderOrg, Boolean newIgnoreCurrDatePositions) {
        try {
            // A null flag throws on unboxing. The exception is caught and logged, and the event
            // stays without an action level.
            String action = newIgnoreCurrDatePositions.booleanValue() ? 
            		CreditMessageEvent.ENABLEIGNORECURRENTDATEPOSITIONS.getName() : CreditMessageEvent.DISABLEIGNORECURRENTDATEPOSITIONS.getName();
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelIgnoreCurrentDatePositions : org=" + creditProviderOrg, e);
        }
    }

    /**
     * Stores Ignore Current Date Positions flag at counterparty level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param	isCptyOrgLevel 	true if the IgnoreCurrentDatePositions flag is at cpty org level, should be false if at cpty level
     * @param creditCpty       the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param newIgnoreCurrDatePositions the Ignore Current Date Positions flag
     */
    public void auditCounterpartyLevelIgnoreCurrentDatePositions(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, Boolean newIgnoreCurrDatePositions) {
        try {
            // A null flag throws on unboxing, and only a log entry results.
            String action = newIgnoreCurrDatePositions.booleanValue() ? 
            		CreditMessageEvent.ENABLEIGNORECURRENTDATEPOSITIONS.getName() : CreditMessageEvent.DISABLEIGNORECURRENTDATEPOSITIONS.getName();
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelIgnoreCurrentDatePositions : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }

    
	/**
     * Stores Maximum Tenor information at Organization level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param existingMaximumTenor the existing maximum tenor
     * @param newMaximumTenor the new maximum tenor set
     */
    public void auditOrgLevelMaximumTenor(Organization creditProviderOrg, Tenor existingMaximumTenor, Tenor newMaximumTenor) {
        try {            
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETMAXIMUMTENOR.getName(), "OrgLevel", 
            		creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
            // Tenors are stored in their toString form. A missing tenor is stored as null and not
            // as a placeholder.
            auditFacade.setExistingMaximumTenor(existingMaximumTenor != null ? existingMaximumTenor.toString() : null);
            auditFacade.setNewMaximumTenor(newMaximumTenor != null ? newMaximumTenor.toString() : null);            
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelMaximumTenor : org=" + creditProviderOrg, e);
        }
    }

    /**
     * Stores Maximum Tenor information at counterparty level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param	isCptyOrgLevel 	true if the Maximum Tenor is at cpty org level, should be false if at cpty level
     * @param creditCpty       the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param existingMaximumTenor the existing maximum tenor
     * @param newMaximumTenor the new maximum tenor set
     */
    public void auditCounterpartyLevelMaximumTenor(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, Tenor existingMaximumTenor, Tenor newMaximumTenor) {
        try {
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETMAXIMUMTENOR.getName(), actionLevel, creditProviderOrg, 
            		creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
            // Tenors are stored as text. A null tenor stays null.
            auditFacade.setExistingMaximumTenor(existingMaximumTenor != null ? existingMaximumTenor.toString() : null);
            auditFacade.setNewMaximumTenor(newMaximumTenor != null ? newMaximumTenor.toString() : null);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelMaximumTenor : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }

    /**
     * Stores Minimum Tenor information at Organization level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param existingMinimumTenor the existing minimum tenor
     * @param newMinimumTenor the new minimum tenor set
     */
    public void auditOrgLevelMinimumTenor(Organization creditProviderOrg, Tenor existingMinimumTenor, Tenor newMinimumTenor) {
        try {            
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETMINIMUMTENOR.getName(), "OrgLevel", 
            		creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
            // The minimum tenor is handled like the maximum tenor: text form, with null kept as
            // null.
            auditFacade.setExistingMinimumTenor(existingMinimumTenor != null ? existingMinimumTenor.toString() : null);
            auditFacade.setNewMinimumTenor(newMinimumTenor != null ? newMinimumTenor.toString() : null);
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelMinimumTenor : org=" + creditProviderOrg, e);
        }
    }

    /**
     * Stores Minimum Tenor information at counterparty level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param	isCptyOrgLevel 	true if the Minimum Tenor is at cpty org level, should be false if at cpty level
     * @param creditCpty       the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param existingMinimumTenor the existing minimum tenor
     * @param newMinimumTenor the new minimum tenor set
     */
    public void auditCounterpartyLevelMinimumTenor(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, Tenor existingMinimumTenor, Tenor newMinimumTenor) {
        try {
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(CreditMessageEvent.SETMINIMUMTENOR.getName(), actionLevel, 
            		creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
            // Tenors are stored as text. A null tenor stays null.
            auditFacade.setExistingMinimumTenor(existingMinimumTenor != null ? existingMinimumTenor.toString() : null);
            auditFacade.setNewMinimumTenor(newMinimumTenor != null ? newMinimumTenor.toString() : null);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelMinimumTenor : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }

    /**
     * Stores End of Day Credit Balance Update flag at Organization level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param newUpdatePL  true if Balance update with P&L
     */
    public void auditOrgLevelSetUpdateBalanceWithPL(Organization creditProviderOrg, Boolean newUpdatePL) {
        try {
            // A null flag throws on unboxing, and only a log entry results.
            String action = newUpdatePL.booleanValue() ? CreditMessageEvent.ENABLEUPDATEBALANCEWITHPL.getName()
            		: CreditMessageEvent.DISABLEUPDATEBALANCEWITHPL.getName();
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelUpdatePL : org=" + creditProviderOrg, e);
        }
    }
    
    /**
     * Stores End of Day Credit Balance Update flag at counterparty level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param	isCptyOrgLevel 	true if the update Balance with PL flag is at cpty org level, should be false if at cpty level
     * @param creditCpty       the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param newUpdateBalanceWithPL the update balance with P&L flag
     */
    public void auditCounterpartyLevelSetUpdateBalanceWithPL(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, Boolean newUpdateBalanceWithPL) {
        try {
            // A null flag throws on unboxing, and only a log entry results.
            String action = newUpdateBalanceWithPL.booleanValue() ? 
            		CreditMessageEvent.ENABLEUPDATEBALANCEWITHPL.getName() : CreditMessageEvent.DISABLEUPDATEBALANCEWITHPL.getName();
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelSetUpdateBalanceWithPL : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }

    /**
     * Stores credit balance update information audit for counterparty level credit utilizer at end of day balance update
     * 
     * @param creditProviderOrg   the credit provider organization
     * @param 	isCptyOrgLevel 	true if the updation is at cpty org level, should be false if at cpty level
     * @param creditCpty        the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param existingLimit  the existing limit amount
     * @param newLimit    the new limit amount
     * @param calc        the calculator
     */
    public void auditCounterpartyLevelCreditBalanceUpdate(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, double existingLimit, double newLimit, 
            CreditUtilizationCalculator calc) {
        try {
            String action = CreditMessageEvent.UPDATEBALANCEWITHPL.getName();
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            
            //Use the user which has been configured
            User usr = null;
            // The end-of-day P&L update user comes from the credit admin configuration. When it is
            // configured and resolves to a user, that user is recorded on the event. Otherwise the
            // session user is used, because these updates may run where no interactive user is
            // logged in.
            String pLUpdateUser = CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean().getCreditEndOfDayPLUpdateUser();
            if (pLUpdateUser != null) {
            	// The configured name is resolved on each call. If it resolves to no user, the
            	// session user is used.
            	usr = UserFactory.getUser(pLUpdateUser);
            }
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, 
            		creditCptyOrg, (usr!=null?usr:this.getUser()));         
            auditFacade.setActionLevel(actionLevel);
            auditFacade.setExistingLimitAmount(existingLimit);
            auditFacade.setNewLimitAmount(newLimit);
            // As in the limit update, the calculator is recorded as the existing methodology.
            if (calc != null) {
                auditFacade.setExistingNettingMethodology(calc);
            }            
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelCreditLimit : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }
    
	
	

    /**
     * Stores Daily PL flag at Organization level in Audit
     * 
     * @param creditProviderOrg the providing organization
     * @param dailyPL  true if DailyPL being set
     */
    public void auditOrgLevelSetDailyPL(Organization creditProviderOrg, Boolean dailyPL) {
        try {
            // A null flag is treated as false and recorded as a disable. This is unlike the P&L
            // and current-date-position methods, which throw on null and only log the failure.
            String action = (dailyPL != null && dailyPL.booleanValue() ? CreditMessageEvent.ENABLEDAILYPL.getName() : CreditMessageEvent.DISABLEDAILYPL.getName());
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, null, null);
            auditFacade.setActionLevel("OrgLevel");
        } catch (Exception e) {
            log.error("CLAAM.auditOrgLevelSetDailyPL : org=" + creditProviderOrg, e);
        }
    }


    /**
     * Stores Daily PL flag at counterparty level in Audit 
     * @param creditProviderOrg the providing organization
     * @param	isCptyOrgLevel 	true if the Daily PL flag is at cpty org level, should be false if at cpty level
     * @param creditCpty       the counterparty
     * @param creditCptyOrg		the counterparty organization
     * @param newDailyPL the Daily PL flag
     */
    public void auditCounterpartyLevelSetDailyPL(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, Boolean newDailyPL) {
        try {
            // A null flag is recorded as a disable, as in the organization-level method.
            String action = (newDailyPL != null && newDailyPL.booleanValue() ? 
                            CreditMessageEvent.ENABLEDAILYPL.getName() : CreditMessageEvent.DISABLEDAILYPL.getName());
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelSetDailyPL : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }
	
    
    /**
     * Create an audit event
     * 
     * @param action the action
     * @param type the target
     * @param creditProviderOrg the credit provider org
     * @param creditCpty the counterparty
     * @param creditCptyOrg the counterparty org
     * @param user the user recorded on the event; the logged in user is used if null
     * @return The register Credit limit admin AuditEventFacade
     */
    private CreditLimitAdminAuditEventFacade init(String action, String type, Organization creditProviderOrg, 
    		TradingParty creditCpty, Organization creditCptyOrg, User user) {
        // Builds a new audit event under the "CREDITADMIN" category, with the given action and
        // type. The type string is the same level label that callers later pass to setActionLevel.
        AuditEvent newAuditEvent = AuditFactory.newAuditEvent("CREDITADMIN", action, type);
        // All further changes go to the registered copy of the event. Setters applied to
        // newAuditEvent itself would not be the ones recorded.
        AuditEvent registeredEvent = (AuditEvent) newAuditEvent.getRegisteredObject();
        // The event is placed in the provider organization's namespace, using the registered copy
        // of that namespace. This runs before the null check on creditProviderOrg below. A null
        // provider organization therefore fails here, and the calling audit method catches and
        // logs the exception.
        registeredEvent.setNamespace((Namespace) creditProviderOrg.getNamespace().getRegisteredObject());
        
        // The credit-admin facade is looked up by name on the registered event. Every setter used
        // in this class acts on the event through this facade.
        CreditLimitAdminAuditEventFacade auditFacade = (CreditLimitAdminAuditEventFacade) 
        	registeredEvent.getFacade("CREDIT_LIMIT_ADMIN_AUDIT_EVENT_FACADE");
        // The facade's concrete class name is stored on the event so the same facade type can be
        // rebuilt when the event is read back.
        registeredEvent.setFacadeName(auditFacade.getClass().getName());
        // An explicit user takes precedence. Otherwise the session user is used. getUser() returns
        // null when the session cannot supply a user, and the getRegisteredObject call then
        // throws. The caller catches that, and no event details are set.
        if (user != null) {
          	auditFacade.setUser((User) user.getRegisteredObject());        					
        }
        else {
            auditFacade.setUser((User) getUser().getRegisteredObject());
        }
        
        // The limit currency is resolved from the provider organization, the counterparty
        // organization and the counterparty together. It is recorded only when the lookup returns
        // a value. Methods that also call setLimitCurrency afterwards overwrite this value.
        if (creditProviderOrg != null) {
            auditFacade.setCreditProviderOrganization(creditProviderOrg);
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(creditProviderOrg, creditCptyOrg, creditCpty);
            if (limitCcy != null) {
            	auditFacade.setLimitCurrency(limitCcy);
            }            
        }        
        // A trading party's short name is preferred as the counterparty short name on the event.
        if (creditCpty !=  null) {
            auditFacade.setCreditCounterparty(creditCpty);
            auditFacade.setCreditCounterpartyShortName(creditCpty.getShortName());
        }
        if (creditCptyOrg != null) {
            auditFacade.setCreditCounterpartyOrganization(creditCptyOrg);
            // The organization's short name is used only when no trading party was given. This
            // keeps the trading party's name when both are supplied.
            if (creditCpty == null) {
                auditFacade.setCreditCounterpartyShortName(creditCptyOrg.getShortName());
            }
        }
        return auditFacade;
    }

    /**
     * Create an audit event
     * 
     * @param action the action
     * @param type the target
     * @param creditProviderOrg the credit provider org
     * @param creditCpty the counterparty
     * @param creditCptyOrg the counterparty org
     * @return The register Credit limit admin AuditEventFacade
     */
    private CreditLimitAdminAuditEventFacade init(String action, String type, Organization creditProviderOrg, 
    		TradingParty creditCpty, Organization creditCptyOrg) {
        // The session user is resolved here, before the call. The six-argument init also resolves
        // it again when this returns null.
        return init(action, type, creditProviderOrg, creditCpty, creditCptyOrg, this.getUser());
    }
    

    /**
     * Gets the logged in user from the session
     * 
     * @return the logged in user, or null if it could not be obtained
     */
    private User getUser() {        
        try {
            // Any failure to reach the session or its user is logged, and null is returned instead
            // of being thrown.
            return (User) IdcSessionManager.getInstance().getSessionContext().getUser();
        } catch (Exception e) {
        	log.error("CLAAM.getUser : Error while getting the logged in user.", e);
        	return null;
        }
    }

    /**
     * Stores credit status information in Audit for the counterparty
     * 
     * @param creditProviderOrg the credit provider organization
     * @param isCptyOrgLevel 	true if the credit status is at cpty org level, should be false if at cpty level only
     * @param creditCpty       the counterparty 
     * @param creditCptyOrg		the counterparty organization
     * @param existingCreditStatus the existing credit status
     * @param newCreditStatus the new credit status
     */
    public void auditCounterpartyLevelCreditStatus(Organization creditProviderOrg, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, String existingCreditStatus, String newCreditStatus) {
        try {
            String action = CreditMessageEvent.SETCREDITSTATUS.getName();
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, creditProviderOrg, creditCpty, 
            		creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
            // Statuses are free text and are stored exactly as given.
            auditFacade.setExistingCreditStatus(existingCreditStatus);
            auditFacade.setNewCreditStatus(newCreditStatus);
        } catch (Exception e) {
        	log.error("CLAAM.auditCounterpartyLevelTradingSuspended : org=" + creditProviderOrg + ",cpty=" + creditCpty, e);
        }
    }

    /**
     * Stores credit status for the Credit Provider Org in Audit 
     * @param creditProviderOrg   the credit provider organization
     * @param existingCreditStatus the existing credit status
     * @param newCreditStatus the new credit status
     */
    public void auditOrgLevelCreditStatus(Organization creditProviderOrg, String existingCreditStatus, 
    		String newCreditStatus) {        
        try {        
        	String action = CreditMessageEvent.SETCREDITSTATUS.getName();
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, 
            		null, null);
            auditFacade.setActionLevel("OrgLevel");
            // Statuses are free text and are stored exactly as given.
            auditFacade.setExistingCreditStatus(existingCreditStatus);
            auditFacade.setNewCreditStatus(newCreditStatus);
        } catch (Exception e) {
        	log.error("CLAAM.auditCreditProviderOrgCreditStatus : org=" + creditProviderOrg, e);
        }          
    }
    
    /**
     * Stores information regarding Currency Pair Group Exemption at Org level
     * @param creditProviderOrg   the credit provider organization
     * @param existingCpg Existing CurrencyPairGroup of this Organization
     * @param newCpg New CurrencyPairGroup of this Organization
     */
    public void auditCurrencyPairGroupExemption(Organization creditProviderOrg, CurrencyPairGroup existingCpg, CurrencyPairGroup newCpg) {        
        try {        
        	String action = CreditMessageEvent.EXEMPTCURRENCYPAIRGROUP.getName();
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", creditProviderOrg, 
            		null, null);
            auditFacade.setActionLevel("OrgLevel");
            // A missing currency pair group is recorded as "-" so that both sides of the change
            // always have a value.
            auditFacade.setExistingCurrencyPairGroupExemption(null!=existingCpg ? existingCpg.getShortName() : "-");
            auditFacade.setNewCurrencyPairGroupExemption(null!=newCpg ? newCpg.getShortName() : "-");
        } catch (Exception e) {
        	// The failure is logged with the provider organization only.
        	log.error("CLAAM.auditCurrencyPairGroupExemption : org=" + creditProviderOrg, e);
        }        
    }

    /**
     * Stores information regarding Currency Pair Group Exemption at Counterparty level
     * @param cpo Credit provider organization
     * @param isCptyOrgLevel is Counterparty organisation level?
     * @param creditCpty Counterparty
     * @param creditCptyOrg Counterparty organisation
     * @param existingCpg Existing CurrencyPairGroup of this Organization
     * @param newCpg New CurrencyPairGroup of this Organization
     */
    public void auditCounterpartyLevelCurrencyPairGroupExemption(Organization cpo, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, CurrencyPairGroup existingCpg, CurrencyPairGroup newCpg) {        
        try {        
        	String action = CreditMessageEvent.EXEMPTCURRENCYPAIRGROUP.getName();
            String actionLevel = isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel";
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, cpo, 
            		creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
            // A null group is recorded as "-", the same as at organization level.
            auditFacade.setExistingCurrencyPairGroupExemption(null!=existingCpg ? existingCpg.getShortName() : "-");
            auditFacade.setNewCurrencyPairGroupExemption(null!=newCpg ? newCpg.getShortName() : "-");
        } catch (Exception e) {
        	// Only the provider organization is logged. The counterparty is not included in this
        	// entry.
        	log.error("CLAAM.auditCounterpartyLevelCurrencyPairGroupExemption : org=" + cpo, e);
        }        
    }

    /**
     * Stores information regarding Currency Pair Group Exemption at Counterparty level
     * @param cpo Credit provider organization
     * @param isCptyOrgLevel is Counterparty organisation level?
     * @param creditCpty Counterparty
     * @param creditCptyOrg Counterparty organisation
     * @param useDefaultExempt is Default exempted ChooseExemptCurrencyPairGroup selected as filter for 
     * Counterparty.True if stored filter is DEFAULT else false. 
     */
    public void auditCounterpartyLevelUseDefaultExemptCurrencyPairGroup(Organization cpo, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, boolean useDefaultExempt) {        
        try {        
        	// True records the use of the default exemption group. False records a
        	// counterparty-level exemption group.
        	String action = useDefaultExempt ? CreditMessageEvent.USEDEFAULTEXEMPTCURRENCYPAIRGROUP.getName() 
        			: CreditMessageEvent.USECPTYLEVELEXEMPTCURRENCYPAIRGROUP.getName();
        	String actionLevel = isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel";
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, cpo, 
            		creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
        } catch (Exception e) {
        	// Only the provider organization is logged for this failure.
        	log.error("CLAAM.auditCounterpartyLevelUseDefaultExemptCurrencyPairGroup : org=" + cpo, e);
        }        
    }
    
    /**
     * Stores Credit Tenor Profile information at organization level in Audit
     * 
     * @param cpo the providing organization
     * @param existingCtp the old credit tenor profile
     * @param newCtp the new credit tenor profile set
     */
    public void auditOrgLevelCreditTenorProfile(Organization cpo, CreditTenorProfile existingCtp, 
    		CreditTenorProfile newCtp) {
        try {
            String action = CreditMessageEvent.SETCREDITTENORPROFILE.getName();
            CreditLimitAdminAuditEventFacade auditFacade = init(action, "OrgLevel", cpo, null, null);
            // The tenor profile change is recorded at organization level with no counterparty.
            auditFacade.setActionLevel("OrgLevel");
            // A missing tenor profile is recorded as "-", the same as currency pair group
            // exemptions.
            auditFacade.setExistingTenorProfile(null!=existingCtp ? existingCtp.getShortName() : "-");
            auditFacade.setNewTenorProfile(null!=newCtp ? newCtp.getShortName() : "-");
        } catch (Exception e) {
        	log.error("CLAAM.auditOrgLevelCreditTenorProfile : org=" + cpo, e);
        }
    }
    
    /**
     * Stores Credit Tenor Profile information at counterparty level in Audit
     * 
     * @param cpo the providing organization
     * @param	isCptyOrgLevel 	true if the credit tenor profile is at cpty org level, should be false if at cpty level 
     * @param creditCpty       the counterparty
     * @param creditCptyOrg the counterparty organization
     * @param existingCtp the old credit tenor profile
     * @param newCtp the new credit tenor profile set
     */
    public void auditCounterpartyLevelCreditTenorProfile(Organization cpo, boolean isCptyOrgLevel, 
    		TradingParty creditCpty, Organization creditCptyOrg, CreditTenorProfile existingCtp, CreditTenorProfile newCtp) {
        try {
            String action = CreditMessageEvent.SETCREDITTENORPROFILE.getName();
            String actionLevel = (isCptyOrgLevel ? "CptyOrgLevel" : "CptyLevel");
            // The counterparty and its organization are both passed on. init uses the trading
            // party's short name when one is present.
            CreditLimitAdminAuditEventFacade auditFacade = init(action, actionLevel, cpo, creditCpty, creditCptyOrg);
            auditFacade.setActionLevel(actionLevel);
            // A null profile is recorded as "-".
            auditFacade.setExistingTenorProfile(null!=existingCtp ? existingCtp.getShortName() : "-");
            auditFacade.setNewTenorProfile(null!=newCtp ? newCtp.getShortName() : "-");
        } catch (Exception e) {
        	// Only the provider organization is logged for this failure.
        	log.error("CLAAM.auditCounterpartyLevelCreditTenorProfile : org=" + cpo, e);
        }
    }
}
