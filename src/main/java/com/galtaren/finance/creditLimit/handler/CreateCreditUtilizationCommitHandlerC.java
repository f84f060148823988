/*
 * Message handler that creates credit utilizations between a provider organization and one
 * counterparty, identified by its organization and trading party. The utilizations belong to the
 * provider's default legal entity and cover a window from today through the provider's configured
 * utilization period. The incoming message is returned unchanged, and failures are logged rather
 * than thrown.
 */
package com.galtaren.finance.creditLimit.handler;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

/**
 * Event handler for creating credit utilizations between a credit provider
 * organization and a credit counterparty.
 *
 */
public class CreateCreditUtilizationCommitHandlerC implements MessageHandler {

	/**
	 * Logs through the credit admin service logger category.
	 */
	protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
	
	private Organization creditProviderOrg;
	private Organization creditCptyOrg;
	private TradingParty creditCpty;
	
	public CreateCreditUtilizationCommitHandlerC(Organization providerOrg, 
			                                     Organization cptyOrg, 
			                                     TradingParty creditTp) {
		this();
		this.creditProviderOrg = providerOrg;
		this.creditCptyOrg = cptyOrg;
		this.creditCpty = creditTp;
	}
	
	/**
	 * Exists only to be chained by the public constructor.
	 */
	@SuppressWarnings("unused")
	private CreateCreditUtilizationCommitHandlerC() {
		//Do nothing
	}
	
	public Message handle(Message message) {
		try {
			log.warn(new StringBuilder(200)
					.append("CreateCreditUtilizationCommitHandlerC.handle.INFO : Creating credit utilizations for creditProviderOrg=").append(creditProviderOrg)
					.append(",creditCptyOrg=").append(creditCptyOrg)
					.append(",creditCpty=").append(creditCpty)
					.toString());

			// Utilizations are created for the provider's default legal entity, not for a legal
			// entity given by the caller.
			LegalEntity le = CreditUtilC.getDefaultlegalEntity(creditProviderOrg);

			// With a 7-day period starting on day D, the window ends on D + 7.
			IdcDate startDate = DateTimeFactory.newDate();
			DatePeriod dp = CreditUtilC.getCreditUtilizationPeriod(creditProviderOrg);
			IdcDate endDate = startDate.addDays(dp.asDays());

			CreditUtilizationManagerC.getInstance().createCreditUtilizations(le, 
					                                  creditCptyOrg, creditCpty, 
					                                  startDate, endDate);               
		} catch (Exception e) {
			// Any failure, including in looking up the legal entity or the period, is logged with
			// the three parties and not rethrown.
			log.error(new StringBuilder(200)
					.append("CreateCreditUtilizationCommitHandlerC.handle.ERROR : Error creating credit utilizations for creditProviderOrg=").append(creditProviderOrg)
					.append(",creditCptyOrg=").append(creditCptyOrg)
					.append(",creditCpty=").append(creditCpty)
					.toString(), e);
		}
		return message;
	}
}
