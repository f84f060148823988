package com.galtaren.finance.creditLimit.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowState;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateC;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateUtilC;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditTransactionMessage;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.CreditWorkflowMessageC;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.Message;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.query.QueryFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Message handler that runs credit workflows for dealing workflow messages whose object is a Quote
 * or a Request. Results are written back onto the incoming workflow message, never returned.
 */
public class CreditLimitServiceC
   extends IdcSessionC
   implements MessageHandler {

  /**
   * All of the keys for the error messages in the credit limit system start
   * with this String
   */
  protected static String CREDIT_ERROR_CODE_PREFIX = "Credit";

  /**
   * full path to Credit error message property file
   */
  protected static String CREDIT_ERROR_MESSAGES = "com.galtaren.directFX.credit.CreditErrorMessages";

  /**
   * the space for global credit limit Rule Set
   */
  protected static String CREDIT_LIMIT_RULE_SET = "CreditLimitRuleSet";

  /**
   * Handle all dealing workflow events
   */
  @Override
  public Message handle(Message message) throws IdcException {
    // Null messages, messages that are not workflow messages and messages without an event are
    // ignored. The method always returns null, so callers must read the outcome from the message
    // they passed in.
    if (message != null
        && message instanceof WorkflowMessage
        && message.getEvent() != null) {

      WorkflowMessage workflowMessage = (WorkflowMessage) message;
      MessageEvent event = message.getEvent();

      // RESERVE and USE take the same path. The event is copied onto the credit workflow message,
      // so any difference between them lies in what execute does with that event.
      if (CreditMessageEvent.RESERVE.equals(event)) { // reserve credit
        executeCredit(workflowMessage);
      }
      else if  (CreditMessageEvent.USE.equals(event)) { // use credit
        executeCredit(workflowMessage);
      }
      else if (CreditMessageEvent.REMOVE.equals(event)) { // remove credit
        removeCredit(workflowMessage);
      }
      else if (log.isDebugEnabled()) {
        log.debug("CreditLimitServiceC: does not handle " + event);
      }
    }
    return null;
  }

 /**
  * @param workflowMessage
  */
  protected void executeCredit(WorkflowMessage workflowMessage) {

    // initializeCreditWorkflow never throws. On failure it returns a message whose "success"
    // property is "false"; transactCredit then skips the commit, and postResults still copies the
    // errors back to the caller's message.
    CreditWorkflowMessage creditWorkflowMessage = initializeCreditWorkflow(workflowMessage);
    creditWorkflowMessage.execute();
    transactCredit(creditWorkflowMessage);
    postResults(creditWorkflowMessage, workflowMessage);
  }

  /**
   * @param workflowMessage
   * @throws IdcException
   */
  protected void removeCredit(WorkflowMessage workflowMessage)
      throws IdcException {

    // A message whose initialization failed is posted without reading its events. This overload
    // can still throw when the events cannot be read; then nothing is committed or posted, and the
    // exception leaves handle.
    CreditWorkflowMessage creditWorkflowMessage = initializeCreditWorkflow(workflowMessage);
    if ("true".equals(creditWorkflowMessage.getProperty("success"))) {
      removeCredit(creditWorkflowMessage);
    }
    transactCredit(creditWorkflowMessage);
    postResults(creditWorkflowMessage, workflowMessage);
  }

  /**
   * Retrieves the appropriate credit utilization events and assigns them
   * to the credit workflow message for removal.
   * @param creditWorkflowMessage
   * @throws IdcException
   */
  protected void removeCredit(CreditWorkflowMessage creditWorkflowMessage)
      throws IdcException {

    // Only a Quote or a Request is accepted because getOriginalTradeFrom can resolve a trade only
    // from those two types.
    Object object = creditWorkflowMessage.getObject();
    if (object == null) {
      throw new IdcException(
          "Credit.Failure.NullObject");
    }
    else
    if (!( object instanceof Quote
        ||
        object instanceof Request
        )) {

      throw new IdcException(
          "Credit.Failure.ImproperObject",
          new Object[] {object.getClass().getName()});
    }

    Trade trade = getOriginalTradeFrom((Entity) object);
    removeCredit(trade, creditWorkflowMessage);
  }

  /**
   * Retrieves the appropriate credit utilization events and assigns them
   * to the credit workflow message for removal.
   * @param trade
   * @param msg
   * @throws IdcException
   */
  protected void removeCredit(Trade trade,
                              CreditWorkflowMessage msg)
      throws IdcException {

    // Finds every CreditUtilizationEvent whose trade is this trade, in the namespace of the
    // message's organization. ArrayList is set as the collection class so the cast of the result
    // to List holds.
    ExpressionBuilder eb = new ExpressionBuilder();
    Expression exp = eb.get("trade").equal(trade);
    ReadAllQuery query = new ReadAllQuery(CreditUtilizationEvent.class, exp);
    query.useCollectionClass(ArrayList.class);
    List creditUtilizationEvents = null;
    try {
      Namespace namespace = msg.getOrganization().getNamespace();
      creditUtilizationEvents = (List) QueryFactory.getQueryService().find(namespace, query);
    }
    catch (IdcNoSuchObjectException nsoe){
      // A failed lookup is reported under a credit error key that names the trade id.
      throw new IdcException(
          "Credit.Failure.ReadingCUEs",
          new Object[] {String.valueOf(trade.getObjectId())});
    }
    msg.addCreditUtilizationEvents(creditUtilizationEvents);
  }

  /**
   * Looks at the type of entity passed in, and retrieves the original
   * trade that started that workflow regardless of the number of requests
   * and quotes that have been performed since.
   * @param entity
   * @return Trade
   */
  protected Trade getOriginalTradeFrom(Entity entity) {

    // A Quote reaches its trade through its request, so a quote made in response to a request
    // resolves to the same trade.
    if (entity instanceof Quote) {
      return ((Quote) entity).getRequest().getTrade();
    }
    else
    if (entity instanceof Request) {
      return ((Request) entity).getTrade();
    }
    else {
      // Any other entity type yields null.
      return null;
    }
  }

  /**
   * @param workflowMessage
   * @return CreditWorkflowMessage
   */
  protected CreditWorkflowMessage initializeCreditWorkflow(WorkflowMessage workflowMessage) {
    // The message starts out as success. Every failure below flips both the status and the
    // "success" property together, because transactCredit reads only the property while
    // postResults reads the status.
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
      }
      else
      if (workflowMessage.getObject() instanceof Request) {
        Request req = (Request) workflowMessage.getObject();
        tradingParty = getTradingParty(req);
        org = getOrganization(req);
      }
      else {
        // Objects other than a Quote or a Request fail here, and the failure is caught below like
        // every other one.
        throw new IdcException(
          "Credit.Failure.NoRequest",
          new Object[]{"workflowMessage.object"});
      }
      creditWorkflowMessage.setTradingParty(tradingParty);
      creditWorkflowMessage.setOrganization(org);

      RuleSet rs = null;
      try {
        // The rule set is looked up by a fixed name in the organization's namespace. A missing
        // rule set becomes a credit error that names both the set and the organization.
        rs = (RuleSet) QueryFactory.getQueryService().find(org.getNamespace(), RuleSet.class, CREDIT_LIMIT_RULE_SET);
      }
      catch(IdcNoSuchObjectException nsoe){
        throw new IdcException(
          "Credit.Failure.NoRuleSet",
          new Object[] {CREDIT_LIMIT_RULE_SET, org.getShortName()});
      }
      creditWorkflowMessage.setRuleSet(rs);
    }
    catch (Exception e) {
      log.error("CreditLimitService: " + e.toString());
      e.printStackTrace();
      creditWorkflowMessage.addError("default", e.toString(), String.valueOf(3), e);
      creditWorkflowMessage.setStatus(MessageStatus.FAILURE);
      creditWorkflowMessage.setProperty("success", "false");
    }
    return creditWorkflowMessage;
  }

  /**
   * @param quote
   * @return Organization
   */
  protected Organization getOrganization(Quote quote) {
    Organization org = null;
    if (quote != null) {
      org = quote.getOrganization();
    }
    return org;
  }

  /**
   * @param request
   * @return Organization
   */
  protected Organization getOrganization(Request request) {
    Organization org = null;
    if (request != null) {
      org = request.getOrganization();
    }
    return org;
  }

   /**
   * @param quote
   * @return TradingParty
   * @throws IdcException
   */
  protected TradingParty getTradingParty(Quote quote)
      throws IdcException {

    // The trading party is the request counterparty's legal entity as seen from the quote's
    // organization. A missing trading party is an error.
    final Request req = quote.getRequest();
    final LegalEntity le = (LegalEntity) req.getCounterparty();
    Organization org = getOrganization(quote);
    TradingParty tradingParty = le.getTradingParty(org);
    if (tradingParty == null) {
      throw new IdcException(
        "Credit.Failure.NoTradingParty",
        new Object[] {le.getShortName(), org.getShortName()});
    }
    return tradingParty;
  }

  /**
   * @param req
   * @return TradingParty
   * @throws IdcException
   */
  protected TradingParty getTradingParty(Request req)
      throws IdcException {

    // Only the first to-organization is used, and an empty set is an error.
    Organization org2 = null;
    for (Iterator i = req.getToOrganizations().iterator(); i.hasNext(); ) {
      org2 = (Organization) i.next();
      break;
    }
    if (org2 == null) {
      throw new IdcException(
        "Credit.Failure.NoToOrganization",
        new Object[] {String.valueOf(req.getObjectId())});
    }
    // The chosen organization must have its default dealing entity set in this custom field.
    LegalEntity le = (LegalEntity) org2.getCustomFieldValue("DirectFX_DefaultDealingEntity");
    if (le == null) {
      throw new IdcException(
        "Credit.Failure.NoOrgLE",
        new Object[] {org2.getShortName()});
    }
    Organization org = getOrganization(req);
    TradingParty tradingParty = le.getTradingParty(org);
    if (tradingParty == null) {
      throw new IdcException(
        "Credit.Failure.NoTradingParty",
        new Object[] {le.getShortName(), org.getShortName()});
    }
    return tradingParty;
  }

  /**
   * @param creditWorkflowMessage
   */
  protected void transactCredit(CreditWorkflowMessage creditWorkflowMessage) {
    // The commit happens only when the workflow succeeded. A failure to obtain a transaction is
    // logged and not rethrown; the message is marked as failed so the caller learns of it.
    if (creditWorkflowMessage.getProperty("success").equals("true")) {
      try {
          IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
          tx.commit();
      }
      catch (IdcNoSuchObjectException e) {
        log.error("CreditLimitService: error when transacting credit", e);
        creditWorkflowMessage.setStatus(MessageStatus.FAILURE);
        creditWorkflowMessage.setProperty("success", "false");
      }
    }
  }

  /**
   * @param creditWorkflowMessage
   * @param workflowMessage
   */
  protected void postResults(CreditWorkflowMessage creditWorkflowMessage, WorkflowMessage workflowMessage) {
    // The status starts as the credit workflow's own status and is only ever lowered to FAILURE
    // below.
    workflowMessage.setStatus(creditWorkflowMessage.getStatus());
    Collection errors = creditWorkflowMessage.getErrors();
    if (errors != null) {
      for (Iterator it = errors.iterator(); it.hasNext(); ) {

        ErrorMessage em = (ErrorMessage) it.next();
        log.debug("CreditLimitService: start credit workflow message error message generation");
        Object[] parameters = em.getParameters();
        // An error is rekeyed when its first parameter is a String containing "Credit" and an
        // IdcException is among its parameters. It then takes that exception's key and parameters
        // and is resolved from the credit error bundle. For example, parameters
        // {"Credit.Failure.NoRuleSet", exception} take the exception's key.
        if (parameters.length > 0) {

          Object parameter0 = parameters[0];
          if (parameter0 instanceof String) {

            String s = (String) parameter0;
            if (s != null && s.indexOf(CREDIT_ERROR_CODE_PREFIX) >= 0) {

              IdcException e = null;
              for (int i=0; i<parameters.length; i++) {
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
      // Any error at all marks the workflow message as failed.
      if (errors.size() > 0) {
        workflowMessage.setStatus(MessageStatus.FAILURE);
      }
    }

    Collection messages = creditWorkflowMessage.getMessages();
    if (messages != null) {
      for (Iterator it = messages.iterator(); it.hasNext(); ) {
        workflowMessage.addMessage((Message) it.next());
      }
    }

    CreditLimitWorkflowState clws = new CreditLimitWorkflowStateC();
    CreditTransactionMessage ctm =
        (CreditTransactionMessage) creditWorkflowMessage.getTransactionMessage();
    // When a transaction message exists, it contributes its utilization events, errors, messages
    // and status to the result; the workflow state with its utilization events is set on the
    // message's object under the trading party's credit workflow state name.
    if (ctm != null) {

      clws.setCreditUtilizationEvents(ctm.getCreditUtilizationEvents());
      clws.setTradingParty(creditWorkflowMessage.getTradingParty());
      clws.setName(CreditLimitWorkflowStateUtilC.CREDIT_WORKFLOW_STATE_NAME_PREFIX + creditWorkflowMessage.getTradingParty().getGUID());
      errors = ctm.getErrors();
      if (errors != null) {
        for (Iterator it = errors.iterator(); it.hasNext(); ) {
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
        for (Iterator it = messages.iterator(); it.hasNext(); ) {
          workflowMessage.addMessage((Message) it.next());
        }
      }

        // if the message status is null, the transaction must not have
        // completed
        if (ctm.getStatus() == null) {
            log.error("CreditLimitService: credit transaction status is null -> transaction must not have completed");
        // if the status is 'success', then everything is great
        } else if (ctm.getStatus().equals(MessageStatus.SUCCESS)) {
            log.debug("CreditLimitService: ctm.MessageStatus = SUCCESS");
        // in case of failure, then the initial status must be set to failure
        // for to halt execution
        } else if (ctm.getStatus().equals(MessageStatus.FAILURE)) {
            log.debug("CreditLimitService: ctm.MessageStatus = FAILURE");
            workflowMessage.setStatus(MessageStatus.FAILURE);
        // otherwise, a status has come across that we are not prepared to handle
        } else {
            log.error(
                "CreditLimitService: not prepared to handle message status = " +
                ctm.getStatus().getName() + 
                ", therefore will set credit check to failed");
            workflowMessage.setStatus(MessageStatus.FAILURE);
        }
    }

    if (log.isDebugEnabled()) {
      log.debug(
          "CreditLimitService: postResults: final result = " + workflowMessage.getStatus().getName());
    }
    Entity entity = (Entity) workflowMessage.getObject();
    if (ctm != null) {
      entity.setWorkflowState(clws.getName(), clws);
    }
  }

}
