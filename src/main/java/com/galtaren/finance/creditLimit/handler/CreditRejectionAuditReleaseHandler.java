/*
 * Records an audit entry for a credit rejection, either as a message handler or as a Runnable. The
 * audit runs under the session context of the given user, or of the provider's default dealing
 * user if none was given, inside a transaction started with a fixed set of read-only classes. The
 * transaction is ended on success and released in the finally block if it was not ended. If
 * neither user exists, nothing is audited.
 */
package com.galtaren.finance.creditLimit.handler;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditLimitClassificationC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.fx.FXLegC;
import com.galtaren.finance.fx.FXPaymentParametersC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.rule.RuleActionC;
import com.galtaren.rule.SendEmailActionC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.workflow.StateC;
import com.galtaren.workflow.WorkflowStateMapC;

import java.util.Vector;

public class CreditRejectionAuditReleaseHandler implements MessageHandler, Runnable {
	
	protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

	/**
	 * Static and shared by all instances; filled once by the static initializer at class load and
	 * passed to every transaction this handler starts.
	 */
	private static Vector readOnlyClasses = new Vector(20);

	Organization creditProvider;
	TradingParty creditCpty;
	Organization creditCptyOrg;
	String tradeDescription;
	User user;

	static {
		setReadOnlyClasses();
	}

	private CreditRejectionAuditReleaseHandler() {
	}
	
	public CreditRejectionAuditReleaseHandler(Organization provider, TradingParty creditCpty, Organization creditCptyOrg,  String tradeDescription, User usr) {
		this();
		this.creditProvider = provider;
		this.creditCpty = creditCpty;
		this.creditCptyOrg = creditCptyOrg;
		this.tradeDescription = tradeDescription;
		this.user = usr;
	}
	
	public Message handle(Message message) throws IdcException {
		IdcTransaction tx = null;
		if (log.isDebugEnabled()) {
			log.debug("CRAR.handle.INFO : Audit credit rejection event. " + this);
		}
		try {
			// The given user wins; otherwise the provider's default dealing user is used, and if
			// both are null the handler returns without auditing.
			User contextUser = (user != null) ? user : creditProvider.getDefaultDealingUser();
			if (contextUser != null) {
				IdcSessionContext sessionContext = IdcSessionManager.getInstance().getSessionContext(contextUser);
				// The session context is set before the transaction starts, so the transaction and
				// audit run for this user.
				IdcSessionManager.getInstance().setSessionContext(sessionContext);			
				tx = CreditUtilC.startTransaction(readOnlyClasses);
				CreditLimitAdminAuditManagerC.getInstance().auditCreditRejection(this.creditProvider, 
																	             this.creditCpty,
																	             this.creditCptyOrg,
																	             this.tradeDescription);
				CreditUtilC.endTransaction(tx);
				// Cleared after a successful end so the finally block releases only a transaction
				// that did not end; if the audit or end throws, tx stays set and is released.
				tx = null;
			}
		}	catch (Exception e) {
			// The exception is logged without its stack trace and not rethrown, and the message is
			// still returned.
			log.error("CRAR.handle.ERROR ; Audit credit rejection event. " + this);
		} finally {
			if (tx != null) {
				tx.release();
			}
		}
		return message;
	}

	public void run() {
		try {
			// Passes a null message; handle does not read it and its result is ignored.
			this.handle(null);
		} catch (Exception e) {
			log.error("CRAR.run : Exception. cpo=" + this.creditProvider + ",cco=" + this.creditCptyOrg + ",cc=" + this.creditCpty, e);
		}
	}
	
	public String toString() {
		return new StringBuilder(100).append("creditProvider=")
		.append(creditProvider)
		.append("cpty=")
		.append(creditCpty)
		.append(",cptyOrg=")
		.append(creditCptyOrg)
		.append(",tradeDescription=")
		.append(tradeDescription)
		.toString();
	}

	/**
	 * Registers the fifteen entity classes treated as read-only in the audit transaction.
	 */
	private static void setReadOnlyClasses() {
		readOnlyClasses.add(CreditLimitRuleSetC.class);
		readOnlyClasses.add(CreditLimitClassificationC.class);
		readOnlyClasses.add(CreditLimitWorkflowStateC.class);
		readOnlyClasses.add(UserC.class);
		readOnlyClasses.add(OrganizationC.class);
		readOnlyClasses.add(NamespaceC.class);
		readOnlyClasses.add(StateC.class);		
		readOnlyClasses.add(TradingPartyC.class);
		readOnlyClasses.add(LegalEntityC.class);
		readOnlyClasses.add(FXPaymentParametersC.class);
		readOnlyClasses.add(FXLegC.class);
		readOnlyClasses.add(WorkflowStateMapC.class);
		readOnlyClasses.add(FXMarketDataSetC.class);
		readOnlyClasses.add(RuleActionC.class);
		readOnlyClasses.add(SendEmailActionC.class);
	}
}
