/*
 * Runs credit limit workflows for a quote or request carried in a WorkflowMessage. Each run first
 * builds a CreditWorkflowMessage in initializeCreditWorkflow, which resolves the trading party,
 * the organization and that organization's CreditLimitRuleSet, and records any failure by setting
 * the "success" property to "false". executeCredit then executes that message, while removeCredit
 * instead collects the CreditUtilizationEvents of the originating trade. transactCredit commits
 * only while "success" is "true", and postResults copies the status, errors, messages and
 * utilization events back onto the caller's WorkflowMessage and its object. Both entry points keep
 * the order initialize, act, transact, post, because each later step reads what the earlier ones
 * set.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.Message;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Support methods for credit limit workflow handling.
 *
 */
public class CreditLimitServiceC {

    /**
     * postResults matches this anywhere in an error's first parameter, so any string that contains
     * it qualifies; the match is case-sensitive.
     */
    protected static String CREDIT_ERROR_CODE_PREFIX =
            "Credit";

    /** Resource file that holds the message keys for Credit specific error messages. */
    protected static String CREDIT_ERROR_MESSAGES =
            "com.galtaren.directFX.credit.CreditErrorMessages";

    /**
     * initializeCreditWorkflow looks up a RuleSet by this name in the organization's namespace; if
     * it is missing, initialization fails with Credit.Failure.NoRuleSet.
     */
    protected static String CREDIT_LIMIT_RULE_SET =
            "CreditLimitRuleSet";

    /**
     * The logger is created for the runtime class, so subclasses log under their own name.
     */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * execute is called whatever initialization reported; transactCredit reads the "success" flag
     * afterwards and skips the commit when it is "false", and postResults then reports the outcome
     * on the original message.
     */
    protected void executeCredit(WorkflowMessage workflowMessage) {
        CreditWorkflowMessage creditWorkflowMessage =
                initializeCreditWorkflow(workflowMessage);
        creditWorkflowMessage.execute();
        transactCredit(creditWorkflowMessage);
        postResults(creditWorkflowMessage, workflowMessage);
    }

    /**
     * The trade's utilization events are gathered only when initialization succeeded. An
     * IdcException from that lookup leaves this method before transactCredit and postResults run,
     * so in that case the caller's message receives no status or errors from this call.
     */
    protected void removeCredit(WorkflowMessage workflowMessage)
            throws IdcException {
        CreditWorkflowMessage creditWorkflowMessage =
                initializeCreditWorkflow(workflowMessage);
        if (creditWorkflowMessage.getProperty("success").equals("true")) {
            removeCredit(creditWorkflowMessage);
        }
        transactCredit(creditWorkflowMessage);
        postResults(creditWorkflowMessage, workflowMessage);
    }

    /**
     * Accepts only a Quote or a Request: null throws Credit.Failure.NullObject, and any other type
     * throws Credit.Failure.ImproperObject with its class name. The type check also means
     * getOriginalTradeFrom never reaches its null fallback here.
     */
    protected void removeCredit(CreditWorkflowMessage creditWorkflowMessage)
            throws IdcException {
        Object object = creditWorkflowMessage.getObject();

        if (object == null) {
            throw new IdcException("Credit.Failure.NullObject");
        }

        if (!(object instanceof Quote) && !(object instanceof Request)) {
            throw new IdcException("Credit.Failure.ImproperObject",
                                   new Object[] {object.getClass().getName()});
        }

        Trade trade = getOriginalTradeFrom((Entity) object);
        removeCredit(trade, creditWorkflowMessage);
    }

    /**
     * Reads every CreditUtilizationEvent whose trade attribute equals the given trade and appends
     * them to the message. The query runs in the namespace of the organization that initialization
     * set on the message. A missing-object failure is rethrown as Credit.Failure.ReadingCUEs,
     * carrying the trade's object id as text.
     */
    protected void removeCredit(Trade trade, CreditWorkflowMessage msg)
            throws IdcException {
        ExpressionBuilder eb = new ExpressionBuilder();
        Expression exp = eb.get("trade").equal(trade);
        ReadAllQuery query =
                new ReadAllQuery(CreditUtilizationEvent.class, exp);
        // Forces the result into an ArrayList, so the cast to List below holds.
        query.useCollectionClass(ArrayList.class);

        List creditUtilizationEvents = null;

        try {
            Namespace namespace=msg.getOrganization().getNamespace();
            creditUtilizationEvents =
                    (List) QueryFactory.getQueryService().find(namespace, query);
        } catch (IdcNoSuchObjectException nsoe) {
            throw new IdcException("Credit.Failure.ReadingCUEs",
                                   new Object[] {String.valueOf(trade.getObjectId())});
        }

        msg.addCreditUtilizationEvents(creditUtilizationEvents);
    }

    /**
     * A quote reaches its trade through its request; any other entity type yields null.
     */
    protected Trade getOriginalTradeFrom(Entity entity) {

        if (entity instanceof Quote) {
            return ((Quote) entity).getRequest().getTrade();
        } else if (entity instanceof Request) {
            return ((Request) entity).getTrade();
        }

        return null;
    }

    /**
     * Starts out with SUCCESS and "success" set to "true", and lowers both to failure if any step
     * of the resolution throws. The trading party and organization are set before the rule set
     * lookup, so a missing rule set still leaves them on the message; an object that is neither a
     * Quote nor a Request leaves them unset. Exceptions are caught here rather than thrown, so the
     * caller always gets a message back.
     */
    protected CreditWorkflowMessage initializeCreditWorkflow(WorkflowMessage workflowMessage) {
        CreditWorkflowMessage creditWorkflowMessage = new CreditWorkflowMessageC();

        creditWorkflowMessage.setStatus(MessageStatus.SUCCESS);
        creditWorkflowMessage.setProperty("success", "true");

        creditWorkflowMessage.setEvent(workflowMessage.getEvent());
        creditWorkflowMessage.setObject(workflowMessage.getObject());

        try {
            TradingParty tradingParty = null;
            Organization org = null;

            if (workflowMessage.getObject() instanceof Quote) {
                Quote quote = (Quote) workflowMessage.getObject();
                tradingParty = getTradingParty(quote);
                org = getOrganization(quote);
            } else if (workflowMessage.getObject() instanceof Request) {
                Request req = (Request) workflowMessage.getObject();
                tradingParty = getTradingParty(req);
                org = getOrganization(req);
            } else {
                // The enclosing handler below catches this exception, so it ends up as a recorded
                // error rather than leaving the method.
                throw new IdcException("Credit.Failure.NoRequest",
                                       new Object[] {"workflowMessage.object"});
            }
            creditWorkflowMessage.setTradingParty(tradingParty);
            creditWorkflowMessage.setOrganization(org);

            RuleSet rs = null;
            try {
                rs = (RuleSet) QueryFactory.getQueryService().find(org.getNamespace(),
                                                                 RuleSet.class,
                                                                 CREDIT_LIMIT_RULE_SET);
            } catch (IdcNoSuchObjectException nsoe) {
                throw new IdcException("Credit.Failure.NoRuleSet",
                                       new Object[] {CREDIT_LIMIT_RULE_SET, org.getShortName()});
            }

            creditWorkflowMessage.setRuleSet(rs);
        } catch (Exception e) {
            log.error("CreditLimitService: " + e.toString());
            e.printStackTrace();
            creditWorkflowMessage.addError("default", e.toString(), String.valueOf(3), e);
            creditWorkflowMessage.setStatus(MessageStatus.FAILURE);
            creditWorkflowMessage.setProperty("success", "false");
        }

        return creditWorkflowMessage;
    }

    protected Organization getOrganization(Quote quote) {
        Organization org = null;

        if (quote != null) {
            org = quote.getOrganization();
        }

        return org;
    }

    protected Organization getOrganization(Request request) {
        Organization org = null;

        if (request != null) {
            org = request.getOrganization();
        }

        return org;
    }

    /**
     * Treats the request's counterparty as a legal entity and asks it for its trading party
     * relative to the quote's organization; if there is none, Credit.Failure.NoTradingParty is
     * thrown naming both.
     */
    protected TradingParty getTradingParty(Quote quote) throws IdcException {
        Request req = quote.getRequest();

        LegalEntity le = (LegalEntity) req.getCounterparty();

        Organization org = getOrganization(quote);

        TradingParty tradingParty = le.getTradingParty(org);

        if (tradingParty == null) {
            throw new IdcException("Credit.Failure.NoTradingParty",
                                   new Object[] {
                                   le.getShortName(), org.getShortName()
                                   });
        }

        return tradingParty;
    }

    /**
     * Takes only the first organization returned by the request's to-organizations iterator and
     * reads its DirectFX_DefaultDealingEntity custom field as the legal entity. It then resolves
     * that entity's trading party relative to the request's organization. An empty collection
     * throws Credit.Failure.NoToOrganization, a missing custom field throws
     * Credit.Failure.NoOrgLE, and a missing trading party throws Credit.Failure.NoTradingParty.
     */
    protected TradingParty getTradingParty(Request req) throws IdcException {
        Organization org2 = null;

        Iterator i = req.getToOrganizations().iterator();

        if (i.hasNext()) {
            org2 = (Organization) i.next();
        }

        if (org2 == null) {
            throw new IdcException("Credit.Failure.NoToOrganization",
                                   new Object[] {String.valueOf(req.getObjectId())});
        }

        LegalEntity le =
                (LegalEntity) org2.getCustomFieldValue("DirectFX_DefaultDealingEntity");

        if (le == null) {
            throw new IdcException("Credit.Failure.NoOrgLE",
                                   new Object[] {org2.getShortName()});
        }

        Organization org = getOrganization(req);

        TradingParty tradingParty = le.getTradingParty(org);

        if (tradingParty == null) {
            throw new IdcException("Credit.Failure.NoTradingParty",
                                   new Object[] {
                                   le.getShortName(), org.getShortName()
                                   });
        }

        return tradingParty;
    }

    /**
     * Only messages whose "success" property is still "true" are committed. A failed lookup is
     * logged and not rethrown; the message is marked as failed so the caller learns of it.
     */
    protected void transactCredit(CreditWorkflowMessage creditWorkflowMessage) {
        if (creditWorkflowMessage.getProperty("success").equals("true")) {
            try {
                IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
                tx.commit();

            } catch (IdcNoSuchObjectException e) {
                log.error("CreditLimitService: error when transacting credit",
                          e);
                creditWorkflowMessage.setStatus(MessageStatus.FAILURE);
                creditWorkflowMessage.setProperty("success", "false");
            }
        }
    }

    //
    // build up error msgs
    //
    @SuppressWarnings("unchecked")
    protected void postResults(CreditWorkflowMessage creditWorkflowMessage,
                               WorkflowMessage workflowMessage) {
        // The status starts as the credit message's own; the steps below can only lower it to
        // FAILURE and never raise it back to SUCCESS.
        workflowMessage.setStatus(creditWorkflowMessage.getStatus());

        Collection errors = creditWorkflowMessage.getErrors();

        if (errors != null) {
            // For error msgs whose first parameter is a String containing the 'Credit' prefix,
            // take the message key and parameters from the IdcException among the parameters
            // and resolve them against the credit error messages.
            Iterator it = errors.iterator();

            while (it.hasNext()) {
                ErrorMessage em = (ErrorMessage) it.next();

                log.debug("CreditLimitService: start credit workflow message error message generation");

                Object[] parameters = em.getParameters();

                // An error with no parameters, or whose first parameter is not a String, passes
                // through unchanged.
                if (parameters.length > 0) {
                    Object parameter0 = parameters[0];

                    if (parameter0 instanceof String) {
                        String s = (String) parameter0;

                        if ((s != null) &&
                            (s.indexOf(CREDIT_ERROR_CODE_PREFIX) >= 0)) {
                            IdcException e = null;

                            // Uses the first IdcException among the parameters; if there is none,
                            // the error keeps its original code and parameters. Example:
                            // parameters {prefixed string, "x", ex} change the code to
                            // ex.getMessageKey(), the parameters to ex.getMessageParameters() and
                            // the bundle to CREDIT_ERROR_MESSAGES.
                            for (int i = 0; i < parameters.length; i++) {
                                if (parameters[i] instanceof IdcException) {
                                    e = (IdcException) parameters[i];

                                    break;
                                }
                            }

                            if (e != null) {
                                em.setErrorCode(e.getMessageKey());
                                em.setParameters(e.getMessageParameters());
                                em.setResourceBundleName(CREDIT_ERROR_MESSAGES);
                            }
                        }
                    }
                }

                log.error("CreditLimitService: " + em.getUserMessage());

                log.debug("CreditLimitService: end credit workflow message error message generation");

                workflowMessage.addError(em);
            }

            // Any error at all forces FAILURE, even when the credit message itself reported
            // SUCCESS.
            if (errors.size() > 0) {
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }

        Collection messages = creditWorkflowMessage.getMessages();

        if (messages != null) {
            Iterator it = messages.iterator();

            while (it.hasNext()) {
                workflowMessage.addMessage((Message) it.next());
            }
        }

        // The state object is always created but is attached only when a transaction message
        // exists.
        CreditLimitWorkflowState clws = new CreditLimitWorkflowStateC();

        // The transaction message may be null when nothing was executed; in that case no workflow
        // state is set. Otherwise the state with its utilization events is set on the message's
        // object under the trading party's credit workflow state name.
        CreditTransactionMessage ctm = (CreditTransactionMessage) creditWorkflowMessage.getTransactionMessage();

        if (ctm != null) {
            clws.setCreditUtilizationEvents(ctm.getCreditUtilizationEvents());
            clws.setTradingParty(creditWorkflowMessage.getTradingParty());
            // The state name is the shared prefix plus the trading party's GUID, so each trading
            // party's state is stored under its own name on the entity.
            clws.setName(CreditLimitWorkflowStateUtilC.CREDIT_WORKFLOW_STATE_NAME_PREFIX + creditWorkflowMessage.getTradingParty().getGUID());
            ((Entity) workflowMessage.getObject()).setWorkflowState(clws.getName(), clws);

            // Transaction errors are appended as they are, without the resource-bundle rewriting
            // applied to the credit message's errors above.
            errors = ctm.getErrors();

            if (errors != null) {
                Iterator it = errors.iterator();

                while (it.hasNext()) {
                    ErrorMessage em = (ErrorMessage) it.next();
                    log.error("CreditLimitService: " + em.getUserMessage());
                    workflowMessage.addError(em);
                }

                if (errors.size() > 0) {
                    workflowMessage.setStatus(MessageStatus.FAILURE);
                }
            }

            messages = ctm.getMessages();

            if (messages != null) {
                Iterator it = messages.iterator();

                while (it.hasNext()) {
                    workflowMessage.addMessage((Message) it.next());
                }
            }

            // A null status is only logged and leaves the caller's status as it stands; SUCCESS
            // also leaves it unchanged, while FAILURE and any other status set FAILURE.
            if (ctm.getStatus() == null) {
                log.error("CreditLimitService: credit transaction status is null -> transaction must not have completed");
            } else if (ctm.getStatus().equals(MessageStatus.SUCCESS)) {
                log.debug("CreditLimitService: ctm.MessageStatus = SUCCESS");
            } else if (ctm.getStatus().equals(MessageStatus.FAILURE)) {
                log.debug("CreditLimitService: ctm.MessageStatus = FAILURE");

                workflowMessage.setStatus(MessageStatus.FAILURE);
            } else {

                // any other status is treated as a failed credit check
                log.error("CreditLimitService: not prepared to handle message status = " +
                          ctm.getStatus().getName() + ", therefore will set credit check to failed");
                workflowMessage.setStatus(MessageStatus.FAILURE);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("CreditLimitService: postResults: final result = " +
                      workflowMessage.getStatus().getName());
        }
    }
}
