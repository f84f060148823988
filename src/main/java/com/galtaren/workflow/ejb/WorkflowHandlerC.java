/*
 * Receives JMS messages as a message-driven bean, turns each one into a WorkflowMessage, and runs
 * it through the RuleEngine with the RuleSet of the receiving entity's organization. Three inputs
 * are accepted: an ObjectMessage holding a WorkflowMessage, an ObjectMessage holding a Map of
 * class names and ids, or a TextMessage whose body is XML and whose JMS properties name the sender
 * and receiver entities. On the text path, sender and receiver are resolved first, falling back to
 * JNDI-configured defaults, then the acting user is chosen and the XML is converted. An optional
 * ACK or an ERROR reply is sent back as XML text. Configuration comes from java:comp/env entries,
 * most of it cached lazily in instance fields. After the rule engine runs, any transaction still
 * on the thread is released.
 */
package com.galtaren.workflow.ejb;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReferenceC;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.XMLTransactionMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.ejb.RuleEngine;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;
import com.galtaren.util.EjbFactory;
import com.galtaren.util.StopWatchC;
import com.galtaren.xml.XMLConvertor;
import com.galtaren.xml.XMLConvertorFactory;
import com.galtaren.xml.mapping.XMLException;

import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * <p> The <code>WorkflowHandlerC</code> is an MDB (message driven bean) that is used to receive an
 * WorkflowMessage object in the form of a JMS ObjectMessage.  The payload object
 * is extracted from the ObjectMessage and inspected to determine which RuleSet it must
 * be processed with.  The RuleEngine is invoked by this bean to secquence the work for
 * the message.  The to channel of the WorkflowMessage is used to set the User on the session
 * in which the message is processed.</p>
 */

public class WorkflowHandlerC extends IdcSessionC
   implements MessageDrivenBean, MessageListener  {

  /**
   * JNDI env entry naming the destination for replies when the reply's target is not an
   * ExternalSystem with its own out destination.
   */
  private static final String REPLY_DESTINATION_PROP = "default_reply_destination";
  /**
   * With no configured entry the reply destination is null, and sendMessage then sends nothing.
   */
  private static final String REPLY_DESTINATION_DEFAULT = null;
  /**
   * JNDI env entry expected to hold a Boolean; if it is missing or of another type, ACK replies
   * stay off.
   */
  private static final String SEND_ACK_MESSAGE = "send_ack_message";

  /**
   * Literal tag text that getElementValue searches for in the raw XML body, so error replies can
   * carry the reference id without parsing the document.
   */
  private static final String REFID_START = "<referenceId>";
  private static final String REFID_END = "</referenceId>";

  /**
   * Same plain-text search is used to copy the topic into error replies.
   */
  private static final String TOPIC_START = "<topic>";
  private static final String TOPIC_END = "</topic>";

  /**
   * Same plain-text search is used to copy the event name into error replies.
   */
  private static final String EVENT_START = "<event>";
  private static final String EVENT_END = "</event>";



  private MessageDrivenContext m_context;
  private Log log = LogFactory.getLog(this.getClass());

  /**
   * Each Initialized flag is paired with its cached value, so a lookup that ended in null is still
   * not repeated; once set, the value lasts for the life of the bean instance.
   */
  private boolean defaultFromEntityInitialized = false;
  private boolean defaultToEntityInitialized = false;
  private Entity defaultFromEntity = null;
  private Entity defaultToEntity = null;

  /**
   * Filled on the first reply send by getDefaultReplyDestination and reused afterwards.
   */
  private boolean defaultReplyDestinationInitialized = false;
  private String defaultReplyDestination;


  /**
   * Filled on the first ACK attempt by doSendAckMessage and reused afterwards.
   */
  private boolean sendAckMessageInitialized = false;
  private boolean sendAckMessage = false;

  /**
   * Mapping used to convert incoming XML; "IFS" is also the fallback when the JNDI entry is
   * missing. Replies in sendMessage are written with the fixed mapping "IFS", not with this field.
   */
  private String mappingName = "IFS";
  /**
   * Null means incoming XML is converted with the mapping alone; a non-null value selects the
   * convertFromXML overload that also applies this stylesheet.
   */
  private String stylesheetName = null;

  @Override
  public void ejbCreate() {
    if (log.isDebugEnabled()) {
      log.debug("WorkflowHandler: ejbCreate()");
    }
    // Mapping and stylesheet are read from JNDI here and again in ejbActivate, unlike the other
    // settings, which are read once on first use.
    initializeMappingName();
    initializeStylesheetName();

  }

  /**
   * Activate bean from pool
   */
  @Override
  public void ejbActivate() {
    if (log.isDebugEnabled()) {
      log.debug("WorkflowHandler: ejbActivate()");
    }
    initializeMappingName();
    initializeStylesheetName();
  }
  /**
   * This is invoked when an object is being removed from service by the
   * container.
   */
  @Override
  public void ejbRemove() {
    if (log.isDebugEnabled()) {
      log.debug("WorkflowHandler: ejbRemove ()");
    }
  }
  /**
   * This is invoked when an object is being removed from memory and will
   * no longer be used - note that ejbActivate will be called to reuse
   * this object.
   */
  @Override
  public void ejbPassivate() {
    if (log.isDebugEnabled()) {
      log.debug("WorkflowHandler: ejbPassivate()");
    }
  }
   public void setMessageDrivenContext(MessageDrivenContext ctx) {
    if (log.isDebugEnabled()) {
      log.debug("WorkflowHandler: setMessageDrivenContext()");
    }
    this.m_context = ctx;
  }

  /**
   * NUM is shared by every instance of this class; each onMessage copies it into num and then
   * increments it, so the first message handled is logged as #0. The numbers only correlate log
   * lines.
   */
  private static long NUM = 0;
  private long num = 0;
  /**
   * @param aMessage - JMS message carrying a WorkflowMessage or a Map as object payload, or XML text.
   */
  public void onMessage(javax.jms.Message aMessage) {
    // Post-increment: if NUM is 5 on entry, this message is #5 and NUM becomes 6.
    num = NUM++;

    if (log.isDebugEnabled()) {
      log.debug("WorkflowHandler: onMessage(" + aMessage + ") #" + num);
    }

    StopWatchC watch = null;
    // The timing log and stopwatch exist only when timing is enabled for this class; otherwise
    // watch stays null, and the check at the end relies on that.
    if (com.galtaren.log.LogFactory.isTimingEnabled(this.getClass())) {
      com.galtaren.log.LogFactory.getTimingLog(this.getClass()).info("WorkflowHandler: received JMS message #" + num);

      //we also want to find out what number (if any) this message was traced as, so that we can
      //be more confident of our correlation
      try {
        // PERF_TRACE is an optional long property; if it is absent or cannot be read as a long,
        // the exception is swallowed and only the first timing line is written.
        long traceNum = aMessage.getLongProperty("PERF_TRACE");
        com.galtaren.log.LogFactory.getTimingLog(this.getClass()).info("WorkflowHandler: received JMS message #" + num + " traced to #" + traceNum);
      }catch(Exception e) {}

      // The stopwatch runs over the whole dispatch below and is stopped after it, whether or not
      // processing failed.
      watch = com.galtaren.log.LogFactory.getStopWatch(this.getClass(),"WorkflowHandler: processing JMS message #" + num);
    }

    // ObjectMessage payloads are tested as WorkflowMessage first, then as Map; any other payload
    // or message type is logged and dropped. Every Exception from processing is caught here, so
    // none leaves onMessage.
    try {
      if ( aMessage instanceof ObjectMessage ) {
        ObjectMessage om = (ObjectMessage) aMessage;
        if ( om.getObject() instanceof WorkflowMessage ) {
          processWorkflowMessage( (WorkflowMessage) om.getObject() );
        } else if ( om.getObject() instanceof Map ) {
          processWorkflowMessage( (Map) om.getObject() );
        } else {
          log.error("WorkflowHandler: onMessage(): expected WorkflowMessage as payload, but got " + om.getObject());
        }
      } else if ( aMessage instanceof TextMessage ) {
        processWorkflowMessage( (TextMessage) aMessage );
      } else {
        log.error("WorkflowHandler: onMessage(): expected ObjectMessage or TextMessage, but received "
          + aMessage.getClass().getName() + ": " + aMessage);
      }
    } catch(Exception e) {
      // With debug enabled the full stack trace is logged; otherwise only the exception's string
      // form is.
      if (log.isDebugEnabled()) {
        log.error("WorkflowHandler: onMessage(): exception ", e);
      } else {
        log.error("WorkflowHandler: onMessage(): exception " + e);
      }
    }

    if (watch != null) {
      watch.stopAndLog();
    }

  }
  /**
   * Process the workflow message.
   *
   * @param, textMsg, xml message content
   */
  private void processWorkflowMessage(TextMessage textMsg) throws Exception {
    // Logs the message first, then resolves sender and receiver from JMS properties or configured
    // defaults, picks the user to act as, and hands off to the four-argument overload.
    logMessage(textMsg);
    // The service user is looked up once by a fixed short name and kept in a static field shared
    // by all instances; while that lookup returns null, it is tried again on every text message.
    if(userIntegral == null ) {
      Session session = PersistenceFactory.newSession();
      ExpressionBuilder eb = new ExpressionBuilder();
      Expression expr = eb.get("shortName").equal("Integral");
      userIntegral = (User) session.readObject(User.class, expr);
    }
    if(userIntegral != null ) {
      // The session is set to the service user first, so the entity lookups below run under it;
      // the receiving user replaces it in the next step.
      IdcSessionManager mgr = IdcSessionManager.getInstance();
      IdcSessionContext ctxt = mgr.getSessionContext(userIntegral);
      mgr.setSessionContext(ctxt);

      //first attempt to get the from entity from JMS properties, if unable to do so use default
      Entity fromEntity = getEntity(textMsg, "com_galtaren_message_from_className",
        "com_galtaren_message_from_namespace", "com_galtaren_message_from_shortName",
        null);
      // The sender lookup passes no error holder, so a failed lookup adds no error entry; the JNDI
      // default sender is used instead, and it may also be null.
      if( fromEntity == null) {
        fromEntity = getDefaultFromEntity();
      }

      //now attempt to get to entity from JMS properties, if unable to do so use default
      User toUser = null;
      // Collects receiver lookup failures; getEntity adds ENTITY_REFERENCE_LOOKUP_FAILED when the
      // properties named a class and short name but no entity matched.
      com.galtaren.message.Message errorMsgHolder = MessageFactory.newMessage();
      Entity toEntity = getEntity(textMsg, "com_galtaren_message_to_className",
        "com_galtaren_message_to_namespace", "com_galtaren_message_to_shortName",
        errorMsgHolder);
      // The default receiver is used both when the properties are absent and when they named no
      // existing entity.
      if( toEntity == null) {
        toEntity = getDefaultToEntity();
        if(log.isDebugEnabled())
           log.debug("WorkflowHandler: use default receiver entity "
               + toEntity + " for workflow message <" + textMsg.getText() + ">");

      }

      // An error reply needs a sender to go back to, so without a resolved sender the failure is
      // only logged.
      if(toEntity == null) { //if we still can't get a ToChannel entity, stop processing and return.
        log.error("WorkflowHandler: cannot find receiver entity for workflow message <"
          + textMsg.getText() + ">");

        if(fromEntity != null) {
          sendErrorMessage(textMsg, fromEntity, toEntity, errorMsgHolder);
        }
        return;
      } else {
        //get the User for the given toEntity
        if(toEntity instanceof User) {
          // The receiver's type picks the acting user: a User acts as itself, and an Organization
          // or LegalEntity uses its default dealing user.
          toUser = (User) toEntity;
        } else if (toEntity instanceof Organization) {
          toUser = this.getDefaultDealingUser((Organization) toEntity);
        } else if(toEntity instanceof LegalEntity) {
          toUser = getDefaultDealingUser((LegalEntity) toEntity);
        } else {
          // For any other entity type an INVALID_TOCHANNEL_OBJECT reply is sent when a sender is
          // known; without a sender, execution reaches the processing call below with toUser still
          // null.
          log.error("WorkflowHandler: expected object of type user,"
            + " organization, or legal entity. Found object of type ."
            + toEntity.getClass().getName());

          if( null != fromEntity ) {
            ErrorMessage emsg = MessageFactory.newErrorMessage();
            emsg.setResourceBundleName("com.galtaren.xml.handler.messages");
            emsg.setCode("INVALID_TOCHANNEL_OBJECT") ;
            // Parameter order for the resource bundle text: class name, object id, short name
            // (null for entities that are not NamedEntity), namespace path.
            Object[] params =
              new Object[] {toEntity.getClass().getName(),
                new Long(toEntity.getObjectID()),
                toEntity instanceof NamedEntity ? ((NamedEntity)toEntity).getShortName() : null,
                toEntity.getNamespace().getPath()
              };
            emsg.setParameters(params);
            errorMsgHolder.addError(emsg);
            sendErrorMessage(textMsg, fromEntity, toEntity, errorMsgHolder);
            return;
          }
        }
        processWorkflowMessage(textMsg, toUser, toEntity, fromEntity);
      }

    } else {
      log.error("WorkflowHandler: processWorkflowMessage() cannot find workflow MDB user - Integral.");
    }
  }
  /**
   * Process the workflow message after getting the reference to the parmeters needed
   * to process the message via the rule engine.
   *
   * @param textMsg
   * @param user
   * @param toEntity
   * @param fromEntity
   * @throws javax.jms.JMSException
   */
  private void processWorkflowMessage(TextMessage textMsg, User user,
    Entity toEntity, Entity fromEntity) throws JMSException, RemoteException  {
    // A null or empty body gets an XML_PROCESSING_ERROR reply to the sender and is not processed
    // further.
    String wfMsgStr = textMsg.getText();
    textMsg.getStringProperty("com_galtaren_message_referenceId");

    if( null == wfMsgStr || wfMsgStr.length() < 1 ) {
      log.error("WorkflowHandler: onMessage(): xml string is null or empty.");

      sendXMLError(textMsg, fromEntity, toEntity, "Null or empty xml received");
      return;
    }

    // Conversion and everything after it run in the session context of the acting receiving user.
    IdcSessionManager mgr = IdcSessionManager.getInstance();
    IdcSessionContext ctxt = mgr.getSessionContext(user);
    mgr.setSessionContext(ctxt);

    // Get XMLConvertor from the EjbFactory
    Object convObj = EjbFactory.getObject("XMLConvertor");

    // This convertor comes from EjbFactory under the name "XMLConvertor"; sendMessage uses a
    // different one, from XMLConvertorFactory, to write replies.
    com.galtaren.xml.ejb.XMLConvertor conv = (com.galtaren.xml.ejb.XMLConvertor) convObj;

    try {
      // To avoid loading transaction object, we pull it out of the xml, if any..
      ArrayList removedXMLList = new ArrayList(2);
      // Elements named "transaction" are cut out of the XML before conversion and their text is
      // collected in removedXMLList, so the converted message does not build the transaction
      // object itself.
      String prunedXML = conv.removeElements(wfMsgStr, "transaction", false, removedXMLList);
      StringReader reader = new StringReader(prunedXML);
      // Conversion problems that do not throw are recorded here; a non-empty list leads to an
      // error reply instead of rule processing.
      com.galtaren.message.Message errorMessageHolder = com.galtaren.message.MessageFactory.newMessage();

      Object obj = null;

      if(null == stylesheetName) {
        if( log.isDebugEnabled() ) {
          log.debug("WorkflowHandler: processWorkflowMessage(): applying mapping " + mappingName);
        }
        obj = conv.convertFromXML(reader, mappingName, errorMessageHolder);
      } else {
        if( log.isDebugEnabled() ) {
          log.debug("WorkflowHandler: processWorkflowMessage(): applying stylesheet " + stylesheetName
            + ", mapping " + mappingName);
        }
        obj = conv.convertFromXML(reader, stylesheetName, mappingName, errorMessageHolder);
      }
      // A null result or an object of the wrong type is logged and dropped, and no reply is sent.
      if(null == obj) {
        // something is not right here, we should have either gotten an exception or a
        // valid xml object.
        log.error("WorkflowHandler: processWorkflowMessage(): got null object after converting xml to object.");
        return;
      }

      if( !(obj instanceof WorkflowMessage) ) {
        log.error("WorkflowHandler: processWorkflowMessage(): expected WorkflowMessage, but received "
          + obj.getClass().getName());
        return;
      }
      WorkflowMessage wfmsg = (WorkflowMessage) obj;

      //Now, if there was/were transaction elements present in the xml, lets reset it/them to the workflow message.
      if( removedXMLList.size() > 0 ) {
        XMLTransactionMessage transactionMsg = MessageFactory.newXMLTransactionMessage();
        transactionMsg.setContent( (String) removedXMLList.get(0));
        transactionMsg.setMappingName( this.mappingName );
        wfmsg.setTransactionMessage(transactionMsg);
      }


      // The ACK goes out before rule processing, so the sender gets it even if the rule engine
      // later fails.
      if( null == errorMessageHolder.getErrors() || errorMessageHolder.getErrors().size() <= 0 ) {
        sendAckMessage(wfmsg);
        processWorkflowMessage(wfmsg);
      } else {
        sendErrorMessage(wfmsg, errorMessageHolder );
      }
    } catch (XMLException xmle) {
      log.error("WorkflowHandler: processWorkflowMessage(): exception in converting xml to object.", xmle);
      String errorStr = null;
      // The reply text prefers the nested exception's message; for example, a parser error wrapped
      // in the XMLException supplies its own message, and the brief message is used only when
      // nothing is nested.
      Exception ne = xmle.getNestedException();
      if (null != ne) {
        errorStr = ne.getMessage();
      } else {
        errorStr = xmle.getBriefMessage();
      }
      sendXMLError(textMsg, fromEntity, toEntity, errorStr);
      return;
    }
  }
  /**
   * Process workflow message content given as a map object, as opposed to either a
   * TextMessage or ObjectMessage (WorkflowMessage object).

   * The map must have the following properties:
   *  <li>toClassName - the full java class name of the receiver Entity</li>
   *  <li>toObjectId - the object id value of the receiver Entity</li>
   *  <li>replyToClassName - the full java class name of the replyToChannel Entity that
   *      is used for sending a response</li>
   *  <li>replyToObjectId - the object id of the replyToChannel Entity</li>
   *  <li>objectClassName - the full java class name of the object Entity</li>
   *  <li>objectObjectId - the object id of the object Entity</li>
   *  <li>topic - the topic used for storing state for the sender</li>
   *  <li>event - the event that is fired to the work flow state machine</li>
   *
   * @param map a map of String keys and Long or String values, which is used to define input
   * entities to the workflow message that ensues
   */
  private void processWorkflowMessage(Map map) {
    // Builds a WorkflowMessage from map keys; toChannel and object are required, replyToChannel is
    // optional. This path sends no ACK or error replies, and every Exception, including a
    // non-String event value that fails its cast, is caught and logged.
    try {
      WorkflowMessage wfMsg = MessageFactory.newWorkflowMessage();

      // Each entity is found by class name together with an object id or a guid; see
      // getEntity(Map) for the accepted value types.
      Entity toChannel = getEntity(map, "toClassName",
        "toObjectId", "toGuid");
      if( null == toChannel ) {
        log.error("WorkflowHandler: processWorkflowMessage(Map): cannot find message toChannel");
        return;
      }
      wfMsg.setToChannel(toChannel);

      Entity replyToChannel = getEntity(map, "replyToClassName",
        "replyToObjectId", "replyToGuid");
      if( null != replyToChannel ) {
        wfMsg.setReplyToChannel(replyToChannel);
      } else {
        log.info("WorkflowHandler: processWorkflowMessage(Map): cannot find message replyToChannel");
      }

      Entity msgObject = getEntity(map, "objectClassName",
        "objectObjectId", "objectGuid");
      if( null != msgObject ) {
        wfMsg.setObject( msgObject);
      } else {
        log.error("WorkflowHandler: processWorkflowMessage(Map): cannot find message object");
        return;
      }

      // Missing keys give null event, topic and status names.
      wfMsg.setEventName((String) map.get("event"));
      wfMsg.setTopic((String) map.get("topic"));
      wfMsg.setStatusName((String) map.get("status"));

      processWorkflowMessage(wfMsg);

    } catch(Exception e) {
      log.error("WorkflowHandler: processWorkflowMessage(Map): exception in converting Map to WorkflowMessage object.", e);
    }

  }

  /**
   * Process the workflow message everything is in place to do it.
   *
   * @param wfMsg
   */
  protected void processWorkflowMessage(WorkflowMessage wfMsg) {

    // Final step shared by all three input kinds: choose the acting user, set its session context,
    // find the RuleSet and run the RuleEngine.
    RuleSet ruleSet = null;

    // Look for the rule set to process and the entity implied by the message
    try {
      if (log.isDebugEnabled()) {
        log.debug("WorkflowHandler: processWorkflowMessage(): processing workflow message " + wfMsg);
        log.debug("WorkflowHandler: processWorkflowMessage():   ID = " + wfMsg.getId());
        log.debug("WorkflowHandler: processWorkflowMessage():   note = " + wfMsg.getNote());
        log.debug("WorkflowHandler: processWorkflowMessage():   toChannel = " + wfMsg.getToChannel());
        log.debug("WorkflowHandler: processWorkflowMessage():   ruleSet = " + wfMsg.getRuleSet());
      }
      // Uses the same type rules as the text path: User as itself, and Organization or LegalEntity
      // through its default dealing user; other types give null.
      User user = getUser(wfMsg);
      if( null != user ) {
        if( log.isDebugEnabled() ) {
          log.debug("WorkflowHandler: processWorkflowMessage(): processing workflow message as user " + user);
        }
        // Format a session management context object
        IdcSessionContext sessionContext = IdcSessionManager.getInstance().getSessionContext(user);
        // Make the session context available to the object swarm
        IdcSessionManager.getInstance().setSessionContext(sessionContext);

        // Runs after the session context is set, because the rule set is reached through the
        // receiver's organization.
        ruleSet = getRuleSet(wfMsg);
        if (ruleSet != null)  {
          if( log.isDebugEnabled() ) {
            log.debug("WorkflowHandler: processWorkflowMessage(): processing workflow message via rule set " + ruleSet);
          }
          // The RuleEngine is fetched from EjbFactory for each message.
          RuleEngine re = (RuleEngine) EjbFactory.getObject("RuleEngine");
          re.execute(ruleSet, wfMsg);
        } else {
          log.error("WorkflowHandler: processWorkflowMessage(): no rule set found to process the workflow message.");
        }
      }else {
        log.error("WorkflowHandler: processWorkflowMessage(): unable to start wrokflow since user context cannot be determined");
      }
    } catch(Exception e2) {
      log.error("WorkflowHandler: processWorkflowMessage(): exception ",e2);
    }

    //if this thread's transaction wasn't automatically committed or released, we'll do it here.
    IdcTransaction threadTransaction = IdcSessionManager.getInstance().getTransaction();
    // Runs after success or failure. A transaction still on the thread means rule processing
    // neither committed nor released it: an active one is released, otherwise the thread's slot is
    // cleared, so the next message on this thread does not start with a leftover transaction.
    if ( threadTransaction != null) {
      log.warn("WorkflowHandler: onMessage(): this thread's transaction "
        + "using ruleset " + ruleSet
        + " was neither committed nor released - releasing transaction...");
      if (threadTransaction.isActive()) {
        threadTransaction.release();
      } else {
        IdcSessionManager.getInstance().setTransaction(null);
      }
    }

  }


  /**
   * We assumed that this method is executed within a transaction, so
   * we just get the RuleSet through the reference chain.
   *
   * @param wfMessage WorkflowMessage
   * @return RuleSet the rule set
   */
  private RuleSet getRuleSet(WorkflowMessage wfMessage) {
    // A User and a LegalEntity reach the rule set through getOrganization, which must not be null
    // or the NullPointerException is caught and logged by the caller; any other channel type,
    // including null, gives a null rule set.
    RuleSet ruleSet = null;
    Object channel = wfMessage.getToChannel();
    if ( channel instanceof User) {
      User user = (User) channel;
      ruleSet = user.getOrganization().getRuleSet();
    } else if ( channel instanceof Organization ) {
      Organization org = (Organization) channel;
      ruleSet = org.getRuleSet();
    } else if ( channel instanceof LegalEntity ) {
      LegalEntity le = (LegalEntity) channel;
      ruleSet = le.getOrganization().getRuleSet();
    }
    return ruleSet;
  }

  /**
   * We assumed that this method is executed within a transaction, so
   * we just get the user through the reference chain.
   *
   * @param wfMessage WorkflowMessage
   * @return User the user
   */
  private User getUser(WorkflowMessage wfMessage) {
    // Returns null after logging when the channel is null or of an unexpected type; the caller
    // then logs the failure and skips the rule engine.
    User user = null;
    Object channel = wfMessage.getToChannel();
    if ( channel instanceof User)  {
      user = (User) channel;
    } else if (channel instanceof Organization) {
      user = getDefaultDealingUser((Organization) channel);
    } else if (channel instanceof LegalEntity) {
      user = getDefaultDealingUser((LegalEntity) channel );
    } else if (channel == null) {
      log.error("WorkflowHandler: onMessage(): ToChannel is null");
    } else {
      log.error("WorkflowHandler: onMessage(): ToChannel is set to an instance of "
        + channel.getClass().getName() + ": " + channel);
    }
    return user;
  }

  /**
   * Returns the default dealing user of the legal entity's organization.
   *
   * @param le LegalEntity
   * @return User the user
   */
  private User getDefaultDealingUser(LegalEntity le) {
    // A null legal entity, or one without an organization, gives null.
    User user = null;
    if( le != null) {
      Organization org = le.getOrganization();
      if( org != null ) {
        user = getDefaultDealingUser(org);
      }

    }
    return user;
  }



  /**
   * Returns the organization's default dealing user; if none is configured, its
   * WORKFLOW_DAEMON user, which is created when missing.
   *
   * @param org Organization
   * @return User the user
   */
  private User getDefaultDealingUser(Organization org) {
    // Three steps: the organization's custom field for the default dealing user; else a user among
    // its users named WORKFLOW_DAEMON; else a newly created user with that name.
    User user = (User)
      org.getCustomFieldValue("DirectFX_DefaultDealingUser");

    if( user == null ){
      // The name check ignores case, so "workflow_daemon" also matches, and the first match in
      // iteration order wins.
      Iterator users = org.getUsers().iterator();
      while(users.hasNext()){
        User candidate = (User) users.next();
        if(candidate.getShortName().equalsIgnoreCase("WORKFLOW_DAEMON")){
          user = candidate;
          break;
        }
      }

      if(user == null){
        if(log.isInfoEnabled()){
          log.info("WorkflowHandler: creating daemon user for organization " + org);
        }
        try{
          // Creation uses its own unit of work on a new session; clearing the read-only classes
          // and then marking only NamespaceC read-only lets the organization and the new user be
          // written while namespaces reached from them are not.
          Session aSession = PersistenceFactory.newSession();
          UnitOfWork uow = aSession.acquireUnitOfWork();
          uow.removeAllReadOnlyClasses();
          uow.addReadOnlyClass(NamespaceC.class);

          // Changes are made on the registered copies newOrg and daemon, and commit writes them;
          // the org parameter itself is not changed here.
          Organization newOrg = (Organization) uow.registerObject(org);
          User daemon = (User) uow.registerObject(UserFactory.newUser("WORKFLOW_DAEMON"));
          daemon.setNamespace(org.getNamespace());
          daemon.setOrganization(newOrg);
          newOrg.addUser(daemon);
          uow.commit();

          if(log.isInfoEnabled()){
            log.info("WorkflowHandler: commited creating daemon user for organization " + org);
          }

          // After commit the returned user is whatever this second search of org's users finds; if
          // that collection does not contain the new user, null is returned.
          Iterator users2 = org.getUsers().iterator();
          while(users2.hasNext()){
            User candidate = (User) users2.next();
            if(candidate.getShortName().equalsIgnoreCase("WORKFLOW_DAEMON")){
              if(log.isInfoEnabled()){
                log.info("WorkflowHandler: found newly created daemon user for organization " + org);
              }
              user = candidate;
              break;
            }
          }
        }catch(Exception ue){
          // A creation failure is logged at info level, and null is returned.
          log.info("WorkflowHandler: error creating daemon user for organization " + org + ": " + ue);
        }
      }
    }

    return user;


  }


  /** Send workflow message in response to workflow message received.
   *
   * @param wfmsg WorkflowMessage
   */
  protected void sendAckMessage(WorkflowMessage wfmsg) {
    // An ACK needs the JNDI flag to be on and a non-null from on the received message; the reply
    // carries status ACK, the same topic and event, and no object.
    if( !doSendAckMessage() ) {
      log.debug("WorkflowHandler: ack message sending is disabled.");
      return;
    }
    if( null == wfmsg.getFrom() ) {
      log.info("WorkflowHandler: from channel object is null, not sending ack message");
      return;
    }
    log.info("WorkflowHandler: Sending ack message...");
    WorkflowMessage replyMsg = MessageFactory.newWorkflowMessage();

    // The reply's addressing is set by calling createReplyTo on the received message before the
    // other fields are overwritten.
    wfmsg.createReplyTo(replyMsg);
    replyMsg.setTopic( wfmsg.getTopic());
    replyMsg.setEventName( wfmsg.getEventName());
    replyMsg.setStatusName("ACK");
    replyMsg.setObject(null);

    sendMessage(replyMsg);
  }
  /** Send workflow message in response to workflow message received.
   *
   * @param wfmsg WorkflowMessage
   */
  protected void sendErrorMessage(WorkflowMessage wfmsg, com.galtaren.message.Message errorMsg ) {
    // Builds a reply with status ERROR, copies every error from errorMsg into it and sends it.
    log.info("WorkflowHandler: failed to convert xml without any error. Sending error message...");
    WorkflowMessage replyMsg = MessageFactory.newWorkflowMessage();

    wfmsg.createReplyTo(replyMsg);
    replyMsg.setTopic( wfmsg.getTopic());
    replyMsg.setEventName( wfmsg.getEventName());
    replyMsg.setStatusName("ERROR");
    replyMsg.setObject(null);
    // The defaults are swapped on purpose, because the reply runs back: a missing target becomes
    // the configured sender and a missing source becomes the configured receiver. For example,
    // when no receiver was found for a text message, the reply's from channel is filled from
    // getDefaultToEntity.
    if(null == replyMsg.getToChannel() ) {
      replyMsg.setToChannel(getDefaultFromEntity());
    }
    if(null == replyMsg.getFromChannel() ) {
      replyMsg.setFromChannel(getDefaultToEntity());
    }
    java.lang.String value = replyMsg.getTopic();
    // An empty or null topic, and likewise an event name, is replaced by "ERROR" so the reply
    // always carries both.
    if( null == value || value.length() == 0 ) {
      replyMsg.setTopic("ERROR");
    }
    value = replyMsg.getEventName();

    if( null == value || value.length() == 0 ) {
      replyMsg.setEventName("ERROR");
    }

    Collection coll = errorMsg.getErrors();
    Iterator iter = coll.iterator();
    while(iter.hasNext()) {
      replyMsg.addError( (ErrorMessage) iter.next() );
    }

    sendMessage(replyMsg);
  }
  private void sendErrorMessage(TextMessage textMsg, Entity fromEntity, Entity toEntity,
    com.galtaren.message.Message errorMsgHolder) {
    // The XML may never have been converted, so the reference id, event and topic are taken from
    // the raw text by string search; each is null when its tags are not found.
    WorkflowMessage msg = MessageFactory.newWorkflowMessage();
    msg.setFromChannel(fromEntity);
    msg.setToChannel(toEntity);
    msg.setReferenceId(getElementValue(textMsg, REFID_START, REFID_END));
    msg.setEventName(getElementValue(textMsg, EVENT_START, EVENT_END));
    msg.setTopic(getElementValue(textMsg, TOPIC_START, TOPIC_END));
    sendErrorMessage(msg, errorMsgHolder);
  }
  private void sendXMLError(TextMessage textMsg, Entity fromEntity, Entity toEntity,
    String errmsg) {
    // Wraps a single text in an error with code XML_PROCESSING_ERROR and sends it through the same
    // error-reply path.
    ErrorMessage emsg = MessageFactory.newErrorMessage();
    emsg.setResourceBundleName("com.galtaren.xml.handler.messages");
    emsg.setCode("XML_PROCESSING_ERROR") ;
    Object[] params =
      new Object[] {errmsg};
    emsg.setParameters(params);
    com.galtaren.message.Message errorMsgHolder = MessageFactory.newMessage();
    errorMsgHolder.addError(emsg);
    sendErrorMessage(textMsg, fromEntity, toEntity, errorMsgHolder);
  }
  /**
   * Send workflow message
   *
   * @param msg
   */
  private void sendMessage(WorkflowMessage msg) {
    // Destination order: the out destination of an ExternalSystem target, else the JNDI default;
    // when both are null nothing is sent. Every failure is logged, not thrown.
    String destination = null;

    try {
      Object toObj = msg.getTo();
      if( toObj instanceof ExternalSystem ) {
        destination = ((ExternalSystem)toObj).getOutDestination();
      }

      if( null == destination  ) {
        destination = getDefaultReplyDestination();
      }
      if(destination == null) {
        if( log.isDebugEnabled() ) {
          log.debug("WorkflowHandler: skipped sending message to NULL default reply destination");
        }
        return;
      }
      // The JMS message is created for the destination before the body is built; if conversion
      // then fails, it is not sent.
      TextMessage textMessage = JMSManager.getInstance().createTextMessage(destination);

      StringWriter writer = new StringWriter(1024);
      try {
        XMLConvertor conv = XMLConvertorFactory.getXMLConvertor();
        // Replies are always written with the "IFS" mapping.
        conv.convertToXML(writer, msg, "IFS"); 
      } catch (Exception e ) {
        log.error("WorkflowHandler: xml conversion error while sending message.",e);
        return;
      }

      if(log.isDebugEnabled()) {
        log.debug("WorkflowHandler: converted XML for Message\n"+ writer.toString() +'\n');
      }
      textMessage.setText(writer.toString());
      JMSManager.getInstance().sendMessage(destination, textMessage);
      if(log.isDebugEnabled()) {
        log.debug("WorkflowHandler: Sent message to " + textMessage.getJMSDestination());
      }
    } catch(Exception e) {
      log.error("WorkflowHandler: error while sending message to " + destination, e );
    }
  }

  /**
   * Return an entity from the specified Map parameter.
   *
   * @param map
   * @param classNameKey
   * @param objectIdKey
   * @param guidKey
   * @return
   */
  private Entity getEntity(Map map, String classNameKey,
    String objectIdKey, String guidKey) {

    // A null map gives null. The class name counts only if it is a String, and the guid likewise;
    // the object id may be a Long or a numeric String, so {"toObjectId":"42"} becomes 42L. A
    // non-numeric String throws NumberFormatException to the caller. No short name or namespace is
    // passed.
    Entity entity = null;

    if( map != null ) {
      Object classNameValue = map.get(classNameKey);
      Object objectIdValue = map.get(objectIdKey);
      Object guidValue = map.get(guidKey);

      if(log.isDebugEnabled()) {
        log.debug("WorkflowHandlerC.getEntity(Map): using map = " + map);
        log.debug("\tclass name key = " + classNameKey + ", \tclass name value = " + classNameValue);
        log.debug("\tobject id key = " + objectIdKey + ", \tobject id value = " + objectIdValue);
        log.debug("\tguid key = " + guidKey + ", \tguid value = " + guidValue);
      }

      String className = null;
      Long objectId = null;
      String guid = null;

      if( classNameValue instanceof String ) {
        className = (String) classNameValue;
      }

      if( objectIdValue instanceof Long ) {
        objectId = (Long) objectIdValue;
      } else if( objectIdValue instanceof String ) {
        objectId = new Long((String) objectIdValue);
      }

      if( guidValue instanceof String ) {
        guid = (String) guidValue;
      }

      entity = getEntity(className, null, null, objectId, guid);

    }
    return entity;
  }

  /**
   *
   * @param msg
   * @param classNameProp
   * @param namespaceProp
   * @param shortNameProp
   * @param errorMsgHolder
   * @return
   */
  protected Entity getEntity(Message msg, String classNameProp,
    String namespaceProp, String shortNameProp,
    com.galtaren.message.Message errorMsgHolder) {

    // Reads three string properties from the JMS message; class name and short name are required,
    // while the namespace may be null and is passed on as is.
    String className = null;
    String namespace = null;
    String shortName = null;

    try {
      className = msg.getStringProperty(classNameProp);
      namespace = msg.getStringProperty(namespaceProp);
      shortName = msg.getStringProperty(shortNameProp);

      if(log.isDebugEnabled()) {
        log.debug("WorkflowHandler: attempting to find entity - " +
        " class name = " + className +
        " namespace = " + namespace +
        " short name = " + shortName);
      }

      if( null == className || null == shortName ) {
        //shortname is mandatory for entity lookup
        return null;
      }

      Object obj = getEntity(className, shortName, namespace, null ,null);
      // Without an error holder, a missing entity is returned as null with no error entry, which
      // is how the sender lookup behaves.
      if( null == obj  && null != errorMsgHolder) {
        // We have failed to find the object referenced
        addErrorMessage(errorMsgHolder, className, namespace, shortName);
        return null;
      }

      Entity entity = (Entity) obj;

      if(log.isDebugEnabled()) {
        // get the details from the entity reference starting with it's class name
        String lineSeparator = " ";
        StringBuilder buff = new StringBuilder( 512 );
        buff.append("WorkflowHandler: getEntity(): Found object of type - ");
        buff.append(obj.getClass().getName());
        buff.append(lineSeparator);
        buff.append("Object id is - ");
        buff.append(((com.galtaren.persistence.Entity) obj).getObjectID());
        buff.append(lineSeparator);

        buff.append("Namespace is - ");
        buff.append(((com.galtaren.persistence.Entity) obj).getNamespace().getPath());
        buff.append(lineSeparator);

        if( obj instanceof NamedEntity ) {
          buff.append("\nShort name is - ");
          buff.append(((com.galtaren.persistence.NamedEntity) obj).getShortName());
        }

        log.debug(buff.toString());
      }
      return entity;
    } catch(Exception e) {
      // Any exception, including a failure to read a JMS property, gives null.
      log.error("WorkflowHandler: error finding entity - "
        + " class name = " + className
        + " namespace = " + namespace
        + " short name = " + shortName, e);
      return null;
    }
  }
  /**
   *
   * @param errorMsgHolder
   * @param className
   * @param namespace
   * @param shortName
   */
  private void addErrorMessage(com.galtaren.message.Message errorMsgHolder,
    String className, String namespace, String shortName) {

    //error handling
    ErrorMessage emsg = MessageFactory.newErrorMessage();

    // Uses the same bundle as the other error replies in this class.
    emsg.setResourceBundleName("com.galtaren.xml.handler.messages");

    emsg.setCode("ENTITY_REFERENCE_LOOKUP_FAILED") ;

    // Same parameter order as INVALID_TOCHANNEL_OBJECT; the object id is 0 because no object was
    // found.
    Object[] params =
      new Object[] {className, new Long(0),
        shortName, namespace};

    emsg.setParameters(params);
    errorMsgHolder.addError(emsg);
  }

  /**
   * Body and every property are written at info level only, each property read as a string.
   */
  private void logMessage(TextMessage textMsg) {
    if ( log.isInfoEnabled()) {
      try{
        log.info("WorkflowHandler: received JMS message  -");
        log.info("WorkflowHandler:   JMS header properties -");
        for (Enumeration e = textMsg.getPropertyNames(); e.hasMoreElements();) {
          String name = (String) e.nextElement();
          log.info("WorkflowHandler: " + name + "   " + textMsg.getStringProperty(name));
        }

        log.info("WorkflowHandler:   JMS body -");
        log.info("WorkflowHandler: " + textMsg.getText());
      }catch(JMSException jmse) {
        log.error("WorkflowHandler: caught jms exception while logging JMS message details.",jmse);
      }

    }
  }

  private Entity getDefaultFromEntity() {
    // Computed once per instance from three JNDI entries; a missing entry becomes null.
    if (defaultFromEntityInitialized ) {
      return defaultFromEntity;
    }

    String className = null;
    String namespace = null;
    String shortName = null;
    try {
      InitialContext ejbJndiContext = new InitialContext();
      try{
        className =
          (String) ejbJndiContext.lookup("java:comp/env/com_galtaren_message_from_className");
      }catch(Exception e) {
        className = null;
      }
      try{
        shortName =
          (String) ejbJndiContext.lookup("java:comp/env/com_galtaren_message_from_shortName");
      }catch(Exception e) {
        shortName = null;
      }
      try{
        namespace =
          (String) ejbJndiContext.lookup("java:comp/env/com_galtaren_message_from_namespace");
      }catch(Exception e) {
        namespace = null;
      }

      // This return is inside the try, so the finally block still marks the value initialized and
      // missing entries are not looked up again.
      if( null == className || null == shortName ) {
        //shortname is mandatory for entity lookup
        return null;
      }

      // A null namespace is allowed and left to EntityReferenceC to handle.
      defaultFromEntity = getEntity(className, shortName, namespace, null, null);
      if(defaultFromEntity == null) {
        log.error("WorkflowHandler: cannot find default from channel entity - "
          + " class name = " + className
          + " namespace = " + namespace
          + " short name = " + shortName);
      } else if( log.isInfoEnabled() ) {
        log.info("WorkflowHandler: use default to channel entity - "
          + defaultFromEntity );
      }
    } catch(Exception e) {
      log.error("WorkflowHandler: error finding default from channel entity - "
        + " class name = " + className
        + " namespace = " + namespace
        + " short name = " + shortName);
      defaultFromEntity = null;
    } finally {
      // Set on every exit, including after an exception, so a failed lookup is cached as null.
      defaultFromEntityInitialized = true;
    }

    return defaultFromEntity;
  }
  /**
   * Same lazy, cached lookup as getDefaultFromEntity, using the "to" JNDI entries.
   */
  private Entity getDefaultToEntity() {
    if (defaultToEntityInitialized ) {
      return defaultToEntity;
    }

    String className = null;
    String namespace = null;
    String shortName = null;
    try {
      InitialContext ejbJndiContext = new InitialContext();
      try{
        className =
          (String) ejbJndiContext.lookup("java:comp/env/com_galtaren_message_to_className");
      }catch(Exception e) {
        className = null;
      }

      try{
        shortName =
          (String) ejbJndiContext.lookup("java:comp/env/com_galtaren_message_to_shortName");
      }catch(Exception e) {
        shortName = null;
      }

      try{
        namespace =
          (String) ejbJndiContext.lookup("java:comp/env/com_galtaren_message_to_namespace");
      }catch(Exception e) {
        namespace = null;
      }


      // Returning here still runs the finally block, so a missing class name or short name is
      // cached as a null default.
      if( null == className || null == shortName ) {
        //shortname is mandatory for entity lookup
        return null;
      }

      defaultToEntity = getEntity(className, shortName, namespace, null, null);
      if(defaultToEntity == null) {
        log.error("WorkflowHandler: cannot find default to channel entity - "
          + " class name = " + className
          + " namespace = " + namespace
          + " short name = " + shortName);
      } else   if( log.isInfoEnabled() ) {
        log.info("WorkflowHandler: use default to channel entity - "
          + defaultToEntity );
      }
    } catch(Exception e) {
      log.error("WorkflowHandler: error finding default to channel entity - "
        + " class name = " + className
        + " namespace = " + namespace
        + " short name = " + shortName, e);
      defaultToEntity = null;
    } finally {
      defaultToEntityInitialized = true;
    }

    return defaultToEntity;
  }

  /**
   *
   * @param className
   * @param shortName
   * @param namespace
   * @param objectId
   * @param guid
   * @return
   */
  protected Entity getEntity( String className, String shortName,
    String namespace, Long objectId,
    String guid) {

    // Every lookup in this class ends here: the supplied fields are set on an EntityReferenceC,
    // which resolves the object; the object id is set only when non-null. Any exception is logged
    // and gives null.
    Entity entity = null;

    try {
      EntityReferenceC eRef =
        new EntityReferenceC();

      eRef.setClassName(className);
      eRef.setShortName(shortName);
      eRef.setNamespacePath(namespace);
      eRef.setGuid(guid);

      if( objectId != null )
        eRef.setObjectId(objectId);

      entity = (Entity) eRef.getObject();

      if(log.isDebugEnabled()) {
        if( entity != null ) {
          log.debug("WorkflowHandlerC.getEntity(): found entity " + entity);
          log.debug("\tclass name = " + className);
          log.debug("\tnamespace = " + namespace);
          log.debug("\tshort name = " + shortName);
          log.debug("\tobjectId = " + objectId);
          log.debug("\tguid = " + guid);
        } else {
          log.debug("WorkflowHandlerC.getEntity(): unable to find entity - ");
          log.debug("\tclass name = " + className);
          log.debug("\tnamespace = " + namespace);
          log.debug("\tshort name = " + shortName);
          log.debug("\tobjectId = " + objectId);
          log.debug("\tguid = " + guid);
        }

      }

    } catch(Exception e) {
      log.error("WorkflowHandlerC.getEntity(): error finding entity - ",e);
      log.error("\tclass name = " + className);
      log.error("\tnamespace = " + namespace);
      log.error("\tshort name = " + shortName);
      log.error("\tobjectId = " + objectId);
      log.error("\tguid = " + guid);
    }

    return entity;
  }

  /**
   * Looked up once; a missing entry, or one that is not a String (its ClassCastException is
   * caught), leaves the destination at REPLY_DESTINATION_DEFAULT.
   */
  private String getDefaultReplyDestination() {
    if (defaultReplyDestinationInitialized ) {
      return defaultReplyDestination;
    }

    String configured;
    try {
      InitialContext ejbJndiContext = new InitialContext();
      configured = (String) ejbJndiContext.lookup("java:comp/env/"
        + REPLY_DESTINATION_PROP);
    } catch (Exception e) {
      configured = null;
    }
    if( null == configured ) {
      defaultReplyDestination = REPLY_DESTINATION_DEFAULT;
    } else {
      defaultReplyDestination = configured;
    }
    defaultReplyDestinationInitialized = true;

    return defaultReplyDestination;
  }

  /**
   * A missing entry or a non-Boolean value is caught and turns ACKs off; the result is cached for
   * this instance.
   */
  private boolean doSendAckMessage() {
    if (sendAckMessageInitialized ) {
      return sendAckMessage;
    }

    try {
      InitialContext ejbJndiContext = new InitialContext();
      Boolean ackFlag = (Boolean) ejbJndiContext.lookup("java:comp/env/"
        + SEND_ACK_MESSAGE);

      sendAckMessage = ackFlag.booleanValue();
    } catch (Exception e) {
      sendAckMessage = false;
    }
    sendAckMessageInitialized = true;

    return sendAckMessage;
  }



  /**
   * Called from ejbCreate and ejbActivate; on any lookup failure the mapping falls back to "IFS".
   */
  private void initializeMappingName() {
    try {
      InitialContext ejbJndiContext = new InitialContext();
      mappingName =
        (String) ejbJndiContext.lookup("java:comp/env/com_galtaren_message_xml_mappingName");
    } catch (Exception e) {
      mappingName = "IFS";
    }

  }
  /**
   * On any lookup failure there is no stylesheet, and conversion uses the mapping alone.
   */
  private void initializeStylesheetName() {
    try {
      InitialContext ejbJndiContext = new InitialContext();
      stylesheetName =
        (String) ejbJndiContext.lookup("java:comp/env/com_galtaren_message_xml_styleSheet");
    } catch (Exception e) {
      stylesheetName = null;
    }

  }
  /**
   * Static, so one cached service user serves every instance; it is set by the first successful
   * lookup in processWorkflowMessage(TextMessage).
   */
  static private User userIntegral = null;
  /**
   * Returns the text between the first occurrence of elemStart and the first occurrence of
   * elemEnd; with "<wf><topic>FX</topic></wf>", "<topic>" is at 4, startIdx is 11, "</topic>" is
   * at 13, and the result is "FX". The start tag must begin after position 0.
   */
  private String getElementValue(TextMessage textMsg, String elemStart, String elemEnd) {
      try {
        String text = textMsg.getText();

        int idx = text.indexOf(elemStart);
        if (idx > 0) {

          int startIdx = idx + elemStart.length();
          // Find the terminating element
          idx = text.indexOf(elemEnd);          

          if (idx > 0) {
            return text.substring(startIdx, idx);
          }
        }
      } catch ( Exception e) {
      }
      // Reached when either tag is missing or any exception occurred, for example an end tag that
      // appears before the start tag, which makes substring throw.
      if ( log.isInfoEnabled()) {
        log.info("WorkflowHandler: could not find "+elemStart+"..."+elemEnd+" in the message. Returning null.");
      }
      return null;

    }

}
