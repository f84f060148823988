/*
 * Message handler that creates credit utilizations for every child rule of one counterparty credit
 * limit rule. The date window starts today and spans the provider organization's configured
 * utilization period. The incoming message is returned unchanged, and failures are logged rather
 * than thrown.
 */
package com.galtaren.finance.creditLimit.handler;

import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.rule.Rule;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * Event handler for creating the credit utilizations of the child rules
 * of a counterparty credit limit rule.
 *
 */
public class CreateCptyRuleCreditUtilizationCommitHandlerC implements MessageHandler {

	/**
	 * Logs through the credit admin service logger category.
	 */
	protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
	
	private CounterpartyCreditLimitRule cptyRule;
	private Organization creditProviderOrg;
	
	public CreateCptyRuleCreditUtilizationCommitHandlerC(Organization cpo, 
			                                         CounterpartyCreditLimitRule cclr) {
		this();
		this.creditProviderOrg = cpo;
		this.cptyRule = cclr;
	}
	
	/**
	 * Exists only to be chained by the public constructor.
	 */
	@SuppressWarnings("unused")
	private CreateCptyRuleCreditUtilizationCommitHandlerC() {
		//Do nothing
	}
	
	@SuppressWarnings("unchecked")
	public Message handle(Message message) {
		try {
			log.warn(new StringBuilder(200)
				.append("CCUC.handle.INFO : Creating credit utilizations for cclr=")
				.append(cptyRule)
				.toString());
			
			// The window ends the period's day count after today; for example, a 30-day period
			// starting on day D ends on D + 30.
			IdcDate startDate = DateTimeFactory.newDate();
			DatePeriod dp = CreditUtilC.getCreditUtilizationPeriod(creditProviderOrg);
			IdcDate endDate = startDate.addDays(dp.asDays());
			
			Collection<Rule> rules = cptyRule.getChildrenRules();
			// Each child is cast to CreditLimitRule; a child of another type throws, and the catch
			// below skips the remaining children.
			for (Rule rule : rules) {
				CreditUtilizationManagerC.getInstance().createCreditUtilizations((CreditLimitRule)rule, 
						                                        startDate, endDate, creditProviderOrg, true, true);
			}			
		} catch (Exception e) {
			log.error(new StringBuilder(200)
				.append("CCUC.handle : Error creating credit utilizations for cclr=")
				.append(cptyRule)
				.append(",cco=").append(cptyRule.getTradingPartyOrganization())
				.append(",cc=").append(cptyRule.getTradingParty())
				.toString(), e);
		}
		// Returned whether or not creation succeeded.
		return message;
	}
}
