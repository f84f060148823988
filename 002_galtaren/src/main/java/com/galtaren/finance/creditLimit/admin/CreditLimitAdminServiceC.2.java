package com.galtaren.finance.creditLimit.admin;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitException;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunctionC;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditWorkflowManagerC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.functor.CreditEnableNotificationFunctorC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheResetNotificationFunctorC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationRecalculationHandlerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageEvent;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This is the main class that gives all the credit administration 
 * related functionality. 
 * 
 */
public class CreditLimitAdminServiceC implements CreditLimitAdminService {

	private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
	/**
	 * Shared, static base lists of read-only classes passed when a transaction is started. The
	 * counterparty-rule list is used only when enabling or disabling credit.
	 */
	private static Vector<Class> readOnlyClasses = new Vector<Class>(16);
	private static Vector<Class> cptyRuleTransactionReadOnlyClasses = new Vector<Class>(25);

	protected CreditWorkflowManagerC creditWorkflowManager = new CreditWorkflowManagerC();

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

}
