/*
 * Builds or updates the gross-notional single credit limit rule that sits under a counterparty
 * credit limit rule. With no existing rule, a new rule and its empty credit utilization are
 * created. An existing daily rule is deactivated and replaced by a new rule that takes over its
 * limit amount, currency and still-valid events. Any other existing rule keeps its identity and
 * only gets the new calculator and netting flag. All changes go through registered objects of the
 * current CreditUtilC transaction, and follow-up work (recalculation or rule replacement) is added
 * as commit handlers on that transaction.
 */
package com.galtaren.finance.creditLimit.calculator;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.DailyCreditLimitRule;
import com.galtaren.finance.creditLimit.SingleCreditLimitRule;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationRecalculationHandlerC;
import com.galtaren.finance.creditLimit.handler.ReplaceCreditLimitRuleCommitHandlerC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Iterator;

public class SingleCreditLimitRuleCreationCalculatorC extends
		CreditLimitRuleCreationCalculatorC {

	/**
	 * The clsf argument is only logged; new rules always get the gross-notional classification.
	 */
	@Override
	public CreditLimitRule createCreditLimitRule(Organization creditProviderOrg,
			CounterpartyCreditLimitRule cclr, CreditLimitClassification clsf, CreditUtilizationCalculator calc, CreditLimitRule existingClr) {
		try {
			log.warn(new StringBuilder(200) 	
		    .append("SingleCreditLimitRuleCreationCalculatorC.createCreditLimitRule.INFO : ")
			.append("creditProviderOrg=").append(creditProviderOrg)
			.append(",calc=").append(calc)
			.append(",clsf=").append(clsf)
		    .append(",existingClr=").append(existingClr)
			.toString());

			if (existingClr == null){
				return createSingleCreditLimitRule(creditProviderOrg, cclr, calc);
			}
			
			// A daily rule is not reused: its registered copy is switched off and a new single
			// rule takes its place.
			if (existingClr instanceof DailyCreditLimitRule){
				CreditLimitRule registeredDclr = (CreditLimitRule) existingClr.getRegisteredObject();
				registeredDclr.setActive(false);
				
				SingleCreditLimitRule newClr = createSingleCreditLimitRule(creditProviderOrg, cclr, calc);
				convertToSingleCreditLimitRule(creditProviderOrg, registeredDclr, newClr);
				
				return newClr;
			}
			
			// The netting flag is derived from the calculator so the two settings stay in step;
			// utilization is recomputed by a commit handler rather than here.
			CreditLimitRule registeredSclr = (CreditLimitRule) existingClr.getRegisteredObject();
			registeredSclr.setCreditUtilizationCalculator(calc);
			registeredSclr.setAllowNetting(CreditUtilC.isNettingCalculator(calc));
			//Recalculate the credit utilization.
			CreditUtilC.getTransaction().addCommitHandler(new CreditUtilizationRecalculationHandlerC(existingClr));
			return registeredSclr;
		} catch (Exception e) {
			log.error("SingleCreditLimitRuleCreationCalculatorC.createCreditLimitRule.ERROR : Error creating single credit limit rule." +
					 " creditProviderOrg=" + creditProviderOrg +
					 ",cclr=" + cclr , e);
			return null;
		} 
	}
		
	/**
	 * Links the new rule both ways to its parent (setParentRule plus addChildRule) and to one
	 * fresh credit utilization, which starts with no events.
	 */
	private SingleCreditLimitRule createSingleCreditLimitRule(
			Organization creditProviderOrg, CounterpartyCreditLimitRule cclr, CreditUtilizationCalculator calc) {
		SingleCreditLimitRule registeredSclr = (SingleCreditLimitRule) CreditLimitFactory
				.newSingleCreditLimitRule().getRegisteredObject();
		registeredSclr.setNamespace(creditProviderOrg.getNamespace());
		registeredSclr.setShortName("GrossNotional");
		registeredSclr.setClassification((CreditLimitClassification) CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION.getRegisteredObject());
		registeredSclr.setCreditUtilizationCalculator(calc);
		registeredSclr.setAllowNetting(CreditUtilC.isNettingCalculator(calc));
		registeredSclr.setParentRule(cclr);
		// This currency is a default; when a daily rule is converted it is overwritten with the
		// old rule's currency.
		registeredSclr.setCurrency(
				CreditUtilC.getCounterpartyCreditLimitCurrency(
				creditProviderOrg, cclr.getTradingPartyOrganization(), cclr.getTradingParty()));
		
		cclr.addChildRule(registeredSclr);
		
		CreditUtilization registeredCu = (CreditUtilization) CreditLimitFactory.newCreditUtilization().getRegisteredObject(); 			
		registeredCu.setNamespace(creditProviderOrg.getNamespace());
		registeredCu.setCreditLimitRule(registeredSclr);
		registeredSclr.setCreditUtilization(registeredCu);
		return registeredSclr;
	}

	private void convertToSingleCreditLimitRule(Organization creditProviderOrg, 
			CreditLimitRule existingClr, SingleCreditLimitRule newSclr)throws IdcException{
		// The current trade date decides which of the old rule's events are still valid.
		IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate(); 
		newSclr.setLimitAmount(existingClr.getLimitAmount());
		newSclr.setCurrency(existingClr.getCurrency());

		
		CreditUtilization newCu = newSclr.getCreditUtilization();
		Collection<CreditUtilizationEvent> cues = CreditUtilC.getCreditUtilizationEvents(existingClr);
		if (cues != null && !cues.isEmpty()){
			log.warn(new StringBuilder(100) 
				.append("SingleCreditLimitRuleCreationCalculatorC.convertToSingleCreditLimitRule.INFO : ")
				.append("events size=").append(cues.size())
				.toString());

			CreditUtilizationEvent registeredCue; 
			for(Iterator iter = cues.iterator(); iter.hasNext();){
				CreditUtilizationEvent cue = (CreditUtilizationEvent)iter.next();
				registeredCue = (CreditUtilizationEvent) cue.getRegisteredObject();
				// Each event is either deleted or moved to the new utilization, so none stays
				// attached to the daily rule.
				if (!CreditUtilC.isValidCreditUtilizationEvent(registeredCue,businessDate)){
					//Delete all the expired events
					CreditUtilC.getTransaction().getUOW().deleteObject(registeredCue);	
				} else {
					registeredCue.setCreditUtilization(newCu);
				}
			}
		}
		// Registered even when there are no events, so every successful conversion adds the
		// handler that replaces the daily rule with the new one.
		CreditUtilC.getTransaction().addCommitHandler(new ReplaceCreditLimitRuleCommitHandlerC(creditProviderOrg,existingClr, newSclr));
	}
	
}
