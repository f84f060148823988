/*
 * Turns a trade workflow message into a straight-through-processing download message and delivers
 * it over JMS, through one static shared instance. send copies the incoming message into a fresh
 * one, then sends test downloads to doTestDownload and every other event to doAutoDownload, which
 * calls the trade state facade's setDownloaded (except on RESEND), may stamp a clearing time, and
 * calls sendDownloadMessage. That method resolves the format, stylesheet and destination for the
 * receiving organization and trading party, builds the XML with a format-specific builder, then
 * sends RESEND at once and queues other events on a shared thread pool. A failed JMS send is
 * retried after a connection reset only when the exception's codes match configured patterns.
 */
package com.galtaren.finance.trade.ejb;

import com.galtaren.SEF.SEFMBeanC;
import com.galtaren.SEF.SEFUtilC;
import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcMissingArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.STPMessageSenderWorkerC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeUtilsC;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilder;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationMBean;
import com.galtaren.finance.trade.configuration.TradeDownloadServiceConfiguration;
import com.galtaren.finance.trade.configuration.TradeServiceConstants;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.jmsx.IJMSManager;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.jmsx.er.MQSeriesUtils;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.ParameterReference;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityService;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.GUIDFactory;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.Triplet;
import com.galtaren.util.backport.JDK5HashMap;
import com.galtaren.xml.XMLConvertorFactory;
import com.galtaren.xml.mapping.XMLException;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

public class TradeDownloadServiceC
{
 protected Log log = LogFactory.getLog ( getClass ( ) ) ;

 /**
  * Separate logger that receives the transaction id, organization and full message text after each
  * successful JMS send, but only when STP message logging is enabled in config.
  */
 protected static Log stpMessagesLog = LogFactory.getLog ( "com.galtaren.stp.messages" ) ;

 /**
  * Per-instance download configuration; it supplies retry counts, retry code patterns,
  * stylesheets, builder names and the MDB destination.
  */
 private TradeDownloadServiceConfiguration config= TradeConfigurationFactory.getTradeDownloadServiceConfigurationMBean ( ) ;

 private static TradeConfigurationMBean tradeConfig = TradeConfigurationFactory.getTradeConfigurationMBean ( ) ;

 private EntityService entityService = EntityServiceFactory.getEntityService ( );

 /**
  * One pool shared by the whole class; each non-RESEND download is queued on it as a sender
  * worker.
  */
 private static ThreadPoolExecutor executor ;

 private static TradeDownloadServiceC instance ;

 /**
  * tradeConfig is declared above this block, so it is already set when the pool is sized. Because
  * the work queue is an unbounded LinkedBlockingQueue, a ThreadPoolExecutor queues tasks once its
  * core threads are busy instead of adding threads, so the configured core size is the working
  * pool size.
  */
 static
 {
  instance = new TradeDownloadServiceC ( ) ;
  executor = new ThreadPoolExecutor ( tradeConfig.getStpSenderPoolSize ( ) , Integer.MAX_VALUE , tradeConfig.getSTPSenderPoolKeepAliveTime ( ) , TimeUnit.SECONDS , new LinkedBlockingQueue ( ) ) ;
  if ( tradeConfig.isSTPSenderPoolPreStarted ( ) )
  {
   // Starts every core thread now, not on the first execute call.
   executor.prestartAllCoreThreads ( ) ;
  }
 }

 public TradeDownloadServiceConfiguration getConfig ( )
 {
  return config ;
 }

 public static TradeDownloadServiceC getInstance ( )
 {
  return instance ;
 }

 /**
  * Which path runs depends on the incoming msg's event and topic, not on the copy. The copy is
  * always returned. Exceptions from either path are logged and turn its status to FAILURE instead
  * of propagating, but anything thrown while building the copy is not caught here.
  */
 public WorkflowMessage send ( WorkflowMessage msg )
 {
  WorkflowMessage workflowMessage = initializeWorkflowMessage ( msg ) ;

  try
  {
   if ( "TEST_DOWNLOAD".equals ( msg.getEventName ( ) ) &&
         "TRADE".equals ( msg.getTopic ( ) ) )
   {
    doTestDownload ( workflowMessage ) ;
   }
   else
   {
    doAutoDownload ( workflowMessage ) ;
   }
  }
  catch ( Exception e )
  {
   log.error ( "Error executing TradeDownloadServiceC.send ( WorkflowMessage msg )" , e ) ;
   if ( workflowMessage != null )
   {
    workflowMessage.setStatus ( MessageStatus.FAILURE ) ;
   }
  }
  return workflowMessage ;
 }


 /**
  * Starts the copy at SUCCESS so later steps only ever lower it to FAILURE. The object, three
  * properties and the listed parameters are copied; the topic is forced to TRADE and the channel
  * is set to the organization. msg must hold a Trade and an organization property, because the
  * downloadFormat property is computed from both here.
  */
 private WorkflowMessage initializeWorkflowMessage ( WorkflowMessage msg )
 {
  WorkflowMessage workflowMessage = MessageFactory.newWorkflowMessage ( ) ;

  // An empty parameter map is installed before any setParamValue call writes into it.
  workflowMessage.setParametersMap ( new JDK5HashMap ( ) ) ;
  workflowMessage.setStatus ( MessageStatus.SUCCESS ) ;
  workflowMessage.setObject ( msg.getObject ( ) ) ;
  Organization organization = ( Organization ) msg.getProperty ( "organization" ) ;
  workflowMessage.setProperty ( "organization" , organization ) ;
  workflowMessage.setProperty ( "organizationTo" , msg.getProperty ( "organizationTo" ) ) ;
  workflowMessage.setProperty ( "counterparty" , msg.getProperty ( "counterparty" ) ) ;
  workflowMessage.setProperty ( "downloadFormat" , getDownloadFormat ( organization , ( Trade ) msg.getObject ( ) ) ) ;

  workflowMessage.setEvent ( msg.getEvent ( ) ) ;
  workflowMessage.setTopic ( "TRADE" ) ;
  workflowMessage.setToChannel ( organization ) ;
  workflowMessage.setDateTime ( msg.getDateTime ( ) ) ;
  workflowMessage.setSender ( msg.getSender ( ) ) ;
  setParamValue ( msg , workflowMessage , "TradeRequestID" ) ;
  setParamValue ( msg , workflowMessage , "counterpartyA" ) ;
  setParamValue ( msg , workflowMessage , "counterpartyB" ) ;
  setParamValue ( msg , workflowMessage , "cptyTrade.legalEntity" ) ;
  setParamValue ( msg , workflowMessage , "cptyTrade.tradingParty" ) ;
  // The parameter is copied only when the incoming message carried one. buildMessage reads this
  // parameter first and computes the format only when it is absent, unlike the downloadFormat
  // property set above, which is always computed.
  setParamValue ( msg , workflowMessage , "downloadFormat" ) ;
  setParamValue ( msg , workflowMessage , "cvrTrdMkrIds" ) ;
  setParamValue ( msg , workflowMessage , "OXOCoverTradeCptyA" ) ;
  setParamValue ( msg , workflowMessage , "OXOCoverTradeCptyC" ) ;
  setParamValue ( msg , workflowMessage , "OXOCoverTradeTID" ) ;
  setParamValue ( msg , workflowMessage , "coveredTradeLE" ) ;
  setParamValue ( msg , workflowMessage , "coveredTradeUser" ) ;
  setParamValue ( msg , workflowMessage , "PostTradeNetTrade" ) ;

  return workflowMessage ;
 }
 /**
  * Null values are never copied, so a key absent on the incoming message stays absent, and later
  * null checks, such as the one on PostTradeNetTrade, treat it as unset.
  */
 private void setParamValue( WorkflowMessage incomingWflMsg , WorkflowMessage outgoing , String key )
 {
  if(  incomingWflMsg.getParameterValue ( key ) != null )
  {
   outgoing.setParameterValue ( key , incomingWflMsg.getParameterValue ( key ) ) ;
  }
 }

 /**
  * The facade is created for the message's trade, and setDownloaded receives the counterparty
  * property copied in initializeWorkflowMessage.
  */
 private void doTradeDownloadStateTransition ( WorkflowMessage msg )
 {
  TradeStateFacade tradeFacade = ( TradeStateFacade ) FacadeFactory.newEntityFacade ( "TradeStateFacade" , ( Trade ) msg.getObject ( ) ) ;
  tradeFacade.setDownloaded ( ( Counterparty ) msg.getProperty ( "counterparty" ) ) ;
 }


 /**
  * Only IdcException is caught here, and it sets FAILURE. Other exceptions propagate to send,
  * which also sets FAILURE. The entity update runs only when sendDownloadMessage returned
  * normally, because that is the only way the status stays SUCCESS.
  */
 private void doAutoDownload ( WorkflowMessage msg )
 {
  try
  {
   // The state transition is skipped for RESEND. For a RESEND, the clearing-house check reads
   // organizationTo instead of organization.
   if ( !"RESEND".equals ( msg.getEventName ( ) ) )
   {
    doTradeDownloadStateTransition ( msg ) ;

    Organization organization = ( Organization ) msg.getProperty ( "organization" ) ;
    if ( organization.isClearingHouse ( ) )
    {
     ( ( Trade ) msg.getObject ( ) ).setClearingTime ( new Timestamp ( System.currentTimeMillis ( ) ) ) ;
    }

   }
   else
   {
    //for RESEND
    Organization resendOrganization = ( Organization ) msg.getProperty ( "organizationTo" ) ;
    if ( resendOrganization.isClearingHouse ( ) )
    {
     ( ( Trade ) msg.getObject ( ) ).setClearingTime ( new Timestamp ( System.currentTimeMillis ( ) ) ) ;
    }
   }

   sendDownloadMessage ( msg ) ;

   // The status is compared by name with SUCCESS, so any failure recorded earlier in this call
   // suppresses the entity update.
   if ( tradeConfig.isTradeEntityServiceUpdateEnabled ( ) && MessageStatus.SUCCESS.getName ( ).equals ( msg.getStatusName ( ) ) )
   {
    sendEntityUpdate ( ( Entity ) msg.getObject ( ) , msg , "DOWNLOAD" ) ;
   }
  }
  catch ( IdcException exc )
  {
   log.error ( "Exception encountered in TradeDownloadService.sendDownloadMessage()" , exc ) ;
   msg.setStatus ( MessageStatus.FAILURE ) ;
  }

 }


 /**
  * Build the appropriate download message and send to the receiving party.
  * RESEND messages are sent synchronously; other messages are handed to the
  * STP sender pool.
  *
  * @param wm Trade download message.
  */
 protected void sendDownloadMessage ( WorkflowMessage wm ) throws IdcException
 {
  // t0, t1 and t2 feed the timing warning at the end of the asynchronous path.
  long t0 = System.currentTimeMillis ( ) ;

  Organization organization = ( Organization ) wm.getProperty ( "organization" ) ;
  // The message id is set before the build, so builders can read it.
  setMessageId ( wm , organization ) ;

  // the properties to be set on the JMS message
  Map<String , String> properties = new HashMap<String , String> ( 14 ) ;
  // Holds the short name only until just before dispatch. The debug log below shows the short
  // name, and the value is then replaced by the organization's STPOrgName external value.
  properties.put ( "organization" , organization.getShortName ( ) ) ;

  Trade trd = ( Trade ) wm.getObject ( ) ;

  // The format is computed again here for routing rather than read from the message's
  // downloadFormat parameter, which is what buildMessage uses to pick the builder. The two differ
  // only when the incoming message carried a parameter that disagrees.
  String downloadFormat = getDownloadFormat ( organization , trd ) ;

  // May be null when the format has no stylesheet; the HashMap stores the null and sendMessage
  // then sends the XML untransformed.
  String styleSheet = getStylesheet ( organization , trd ) ;
  properties.put ( "stylesheet" , styleSheet ) ;

  String finalDestination = getDownloadDestination ( organization , trd ) ;
  properties.put ( "destination" , finalDestination ) ;

  // Requires a session context with a User; its full name goes on the JMS message.
  properties.put ( "user" , ( ( User ) IdcSessionManager.getInstance ( ).getSessionContext ( ).getUser ( ) ).getFullName ( ) ) ;
  properties.put ( "com_galtaren_message_event" , wm.getEventName ( ) ) ;
  properties.put ( "com_galtaren_message_topic" , "TRADE" ) ;

	// The JMS messageId property is the trade's transaction id, not the workflow message id set by
	// setMessageId.
	String txId = trd.getTransactionID ( );

	properties.put ( "com_galtaren_message_messageId" , txId ) ;
  properties.put ( "com_galtaren_message_guid" , trd.getGUID ( ) ) ;
  properties.put ( "com_galtaren_message_to_shortName" , organization.getShortName ( ) ) ;
  properties.put ( "com_galtaren_message_trade_channel" , trd.getChannel ( ) ) ;
  properties.put ( "downloadFormat" , downloadFormat ) ;

  // Warm-up trades or messages are marked on the properties and are still built, but they are
  // never dispatched.
  if ( IdcUtilC.isWarmUpObject ( trd ) || IdcUtilC.isWarmUpObject ( wm ) )
  {
   properties.put ( "WARM_UP" , Boolean.TRUE.toString ( ) ) ;
  }
  if ( log.isDebugEnabled ( ) )
  {
   log.debug ( "TradeDownloadServiceC.sendDownloadMessage: JMS message properties=[" + properties + ']' ) ;
  }

	// When a trade has both a covered-trade tx id and a net trade id, the net id is written into
	// all four places that hold the covered id (cpty trade, trade, the "CoveredTrade" external id,
	// and request attributes). The message is built in that state, and the original id is restored
	// right after. The build must stay between the swap and the restore, or the message will carry
	// the wrong id or the trade will keep the net id. The restore also runs if buildMessage
	// throws.
	String netTradeId = trd.getCoveredTradesNetTradeId ( );
	String coveredTradeTxId = trd.getCoveredTradeTxId ( );
	// Records whether the swap happened, so the finally block restores only what was changed.
	boolean isModifiedCoveredTradeId = false;
	if ( ( coveredTradeTxId != null ) && ( netTradeId != null ) )
	{
		isModifiedCoveredTradeId = true;
		if ( trd.getCptyTrade ( ) != null )
			trd.getCptyTrade ( ).setCoveredTradeTxId ( netTradeId );
		trd.setCoveredTradeTxId ( netTradeId );
		ExternalSystemId extSysId = trd.getExternalSystemId ( "CoveredTrade" );
		if ( extSysId != null ) extSysId.setSystemId ( netTradeId );
		// getRequest() is used without a null check here and in the restore, so a trade carrying
		// both ids must have a request.
		trd.getRequest ( ).getRequestAttributes ( ).setCoveredTradeId ( netTradeId );
	}

  long t1 = System.currentTimeMillis ( ) ;

  String message ;
  long t2 ;
  try
  {
  // No stylesheet is passed, so the builder output is raw. The transform happens later in
  // sendMessage, on a local copy only.
  message = buildMessage ( wm , null ) ;

  t2 = System.currentTimeMillis ( ) ;
  }
  finally
  {
	if ( isModifiedCoveredTradeId )
	{
		if ( trd.getCptyTrade ( ) != null )
			trd.getCptyTrade ( ).setCoveredTradeTxId ( coveredTradeTxId );
		trd.setCoveredTradeTxId ( coveredTradeTxId );
		ExternalSystemId extSysId = trd.getExternalSystemId ( "CoveredTrade" );
		if ( extSysId != null ) extSysId.setSystemId ( coveredTradeTxId );
		trd.getRequest ( ).getRequestAttributes ( ).setCoveredTradeId ( coveredTradeTxId );
	}
  }

  // buildMessage returns null when the builder failed on all its attempts. This turns that into an
  // IdcException, which doAutoDownload converts to FAILURE. A missing builder has already thrown
  // IdcNoSuchObjectException after the restore ran.
  if ( message == null )
  {
   throw new IdcException ( "STP download message could not be built for " + trd.getTransactionID ( ) ) ;
  }

	// Worked cases: format FIX with the internal-queue flag on goes to the fixed internal FIX
	// queue name; FIX with the flag off, or any other format such as FinXML51v25, goes to the
	// resolved destination.
	String jndiName = finalDestination;

	if ( downloadFormat != null && downloadFormat.equals ( "FIX" ) )
	{
  if(TradeConfigurationFactory.getTradeConfigurationMBean().isUseInternalQueueForFIXSTP()){
    jndiName = "Integral_STP_DOWNLOAD_FIX";
  }
  else
  {    
	  jndiName = finalDestination;
  }
	}

  // The destination property keeps the resolved destination even when the message is routed to the
  // internal FIX queue.
  properties.put ( "organization" , IdcUtilC.getExternalSystemValue ( organization , "STPOrgName" ) ) ;

  // Warm-up messages end here without a send and without storing the downloaded message on the
  // counterparty trade.
  if ( IdcUtilC.isWarmUpObject ( trd ) ||
        IdcUtilC.isWarmUpObject ( wm ) )
  {
   // warm-up messages are built but not sent
  }
  else
  {

   if ( log.isDebugEnabled ( ) )
   {
    log.debug ( "TradeDownloadServiceC.sendDownloadMessage: About to send message for tid " + trd.getTransactionID ( ) + ",to org" + organization.getShortName ( ) ) ;
   }
   // Virtual server properties are added after the warm-up check, so only messages that are really
   // sent get them.
   SEFUtilC.addSTPVirtualServer ( trd , properties ) ;

   // RESEND is sent on the calling thread, and a failed send throws. doAutoDownload then marks the
   // message FAILURE and skips the entity update.
   if ( wm.getEventName ( ).equals ( "RESEND" ) )
   {
    if ( !sendMessage ( jndiName , message , properties , trd.getTransactionID ( ) , organization.getShortName ( ) , styleSheet ) )
    {
     throw new IdcException ( "STP RESEND failed for " + trd.getTransactionID ( ) + " on jndi " + jndiName ) ;
    }
    if ( trd.getCptyTrade ( ) != null )
    {
     trd.getCptyTrade ( ).setDownloadedMessage ( message ) ;
    }
   }
   else
   {
    // The pooled send runs later and its result is not seen here, so the status stays SUCCESS even
    // if that send fails. The stored downloaded message is the untransformed XML, because
    // sendMessage applies the stylesheet to its own local copy.
    executor.execute ( new STPMessageSenderWorkerC ( jndiName , message , properties , trd.getTransactionID ( ) , organization.getShortName ( ) , styleSheet ) ) ;
    if ( trd.getCptyTrade ( ) != null )
    {
     trd.getCptyTrade ( ).setDownloadedMessage ( message ) ;
    }
    long t3 = System.currentTimeMillis ( ) ;

    // Example: t0=1000, t1=1010, t2=1060, t3=1062 gives 62 ms in total, above 50, so the warning
    // logs initialize=10, buildMsg=50 and dispatch=2. Dispatch covers only the queueing, not the
    // JMS send.
    if ( ( t3 - t0 ) > 50 )
    {
     log.warn ( new StringBuilder ( 200 )
           .append ( "TradeDownloadServiceC.sendDownloadMessage.INFO : Time taken for initialize=" )
           .append ( t1 - t0 )
           .append ( ",buildMsg=" )
           .append ( t2 - t1 )
           .append ( ",dispatch=" )
           .append ( t3 - t2 )
           .toString ( ) ) ;
    }

   }

  }
 }

 /**
  * Applies the stylesheet transform when one is given, then sends the message. Returns false on
  * any exception, whether from the transform or the send, including a JMSException that is not
  * retried or has used up its retries.
  */
 public boolean sendMessage ( String jndiName , String message , Map<String , String> properties , String tid , String org , String stylesheet )
 {
  // The manager is fetched on each call and passed down through every retry.
  IJMSManager jmsManager = JMSManagerFactory.getJMSManager ( ) ;
  try
  {

   if ( stylesheet != null )
   {
    // The transformed text replaces only this local variable; the caller's string is unchanged.
    Reader xmlReader = new StringReader ( message ) ;
    StringWriter writer = new StringWriter ( ) ;
    XMLConvertorFactory.getXMLConvertor ( ).transformXML ( xmlReader , writer , stylesheet ) ;
    message = writer.toString ( ) ;
   }

   if ( log.isDebugEnabled ( ) )
   {
    log.debug ( "TradeDownloadServiceC.sendMessage: xml message=" + message ) ;
   }

   // Retries start at zero. When the configured retry count is zero or less, sendJMSMessage throws
   // at once without trying to send.
   sendJMSMessage ( jndiName , message , properties , tid , org , jmsManager , 0 ) ;
   return true ;
  }
  catch ( XMLException xe )
  {
   log.error ( "TradeDownloadServiceC.sendDownloadMessage() - xml exception when sending download message" , xe ) ;
   log.error ( new StringBuilder ( 75 ).append ( "STP download failed: " ).append ( jndiName ).append ( ',' ).append ( tid ).append ( ',' ).append ( org ).toString ( ) ) ;
  }
  catch ( Exception e )
  {
   log.error ( "TradeDownloadServiceC.sendDownloadMessage() - exception when sending download message = " + message , e ) ;
   log.error ( new StringBuilder ( 75 ).append ( "STP download failed: " ).append ( jndiName ).append ( ',' ).append ( tid ).append ( ',' ).append ( org ).toString ( ) ) ;
  }

  return false ;
 }

 /**
  * Recursive retry loop that allows at most N sends, where N is the configured retry count.
  * Example with N=3: sends are tried at counts 0, 1 and 2, and a call at count 3 throws
  * JMSException. A JMSException whose codes do not match the patterns is rethrown at once, with no
  * retry.
  */
 private void sendJMSMessage ( String jndiName , String message , Map<String , String> properties , String tid , String org , IJMSManager jmsManager , int retryCount ) throws JMSException
 {
  if ( retryCount < config.getRetryCountsOnFailure ( ) )
  {
   try
   {
    log.info ( "TradeDownloadServiceC.sendDownloadMessage(WorkflowMessage): Sending trade " + tid + " to destination " + jndiName ) ;

    // Sent with persistent delivery; the two numbers after it are passed straight to the manager.
    jmsManager.sendMessage ( jndiName , message , properties , DeliveryMode.PERSISTENT , 4 , 0 ) ;

    if ( config.isSTPMessagesLoggingEnabled ( ) )
    {
     stpMessagesLog.info ( new StringBuilder ( message.length ( ) + 50 ).append ( tid ).append ( ' ' ).append ( org ).append ( ' ' ).append ( message ).toString ( ) ) ;
    }

    log.warn ( "TradeDownloadServiceC.sendDownloadMessage(WorkflowMessage): SENT trade " + tid + " to destination " + jndiName + ", org is " + org ) ;
   }
   catch ( JMSException je )
   {
    log.warn ( "TradeDownloadServiceC.sendDownloadMessage() - Unable to send message to " + jndiName + " ." ) ;

    // Both the error code (first) and the reason code (third) must be non-null. Each must fully
    // match its configured regex, the reason code after conversion to a String. Either mismatch
    // ends the retries.
    Triplet<String , String , Integer> reasonCodes = MQSeriesUtils.getExceptionReason ( je ) ;
    if ( reasonCodes != null && reasonCodes.first != null && reasonCodes.third != null &&
          reasonCodes.first.matches ( config.getStpFailureRetryErrorCodePattern ( ) ) && String.valueOf ( reasonCodes.third ).matches ( config.getStpFailureRetryReasonCodePattern ( ) ) )
    {
     log.info ( "TradeDownloadServiceC.sendDownloadMessage() - Retrying after resetConnection. " + retryCount ) ;
     // Connections for the destination are reset before the retry, so the next attempt does not
     // reuse them.
     MQSeriesUtils.resetMQSeriesConnections ( jndiName , "Unable to send Queue Message. Hence resetting queueConnections." ) ;
     retryCount++ ;
     sendJMSMessage ( jndiName , message , properties , tid , org , jmsManager , retryCount ) ;
    }
    else
    {
     log.error ( "TradeDownloadServiceC.sendDownloadMessage() - jms exception when sending download message = " + message ) ;
     log.error ( "TradeDownloadServiceC.sendDownloadMessage() - Unable to perform retry. ErrorCodes returned from Exception does not match with error codes mentioned in STP retry properties." ) ;
     log.error ( new StringBuilder ( 75 ).append ( "STP download failed: " ).append ( jndiName ).append ( ',' ).append ( tid ).append ( ',' ).append ( org ).toString ( ) ) ;
     throw je ;
    }
   }
  }
  else
  {
   log.error ( "TradeDownloadServiceC.sendDownloadMessage() - jms exception when sending download message = " + message ) ;
   log.error ( new StringBuilder ( 75 ).append ( "STP download failed: " ).append ( jndiName ).append ( ',' ).append ( tid ).append ( ',' ).append ( org ).toString ( ) ) ;
   throw new JMSException ( "STP download failed for " + tid + " on " + jndiName ) ;
  }
 }

 /**
  * The event name passed to update is always DOWNLOAD. The workflowStateProp argument is passed
  * through, the topic comes from msg, and the user comes from the session. Failures are only
  * logged, so the message status is not changed.
  */
 protected void sendEntityUpdate ( Entity entity , WorkflowMessage msg , String workflowStateProp )
 {
  try
  {
   entityService.update ( msg.getTopic ( ) ,
         "DOWNLOAD" ,
         entity , workflowStateProp ,
         ( User ) IdcSessionManager.getInstance ( ).getSessionContext ( ).getUser ( ) , null ) ;
  }
  catch ( IdcException e )
  {
   log.error ( "TDS.sendEntityUpdate() - Failed to send Entity Update" , e ) ;
  }
 }

 /**
  * Format precedence: the STP trading party's format, then the organization's format, then a fixed
  * complex format for warm-up trades only. A blank value counts as missing at each step. The
  * result can be null when nothing is configured for a trade that is not a warm-up. Every caller
  * computes it afresh from the same inputs.
  */
 protected String getDownloadFormat ( Organization organization , Trade trd )
 {
  TradingParty tradingParty = CounterpartyUtilC.getTradingPartyForSTP ( trd , organization ) ;
  String downloadFormat = CounterpartyUtilC.getTradingPartySTPDownloadFormat ( tradingParty ) ;

  if ( ( downloadFormat == null ) || ( downloadFormat.length ( ) == 0 ) )
  {
   downloadFormat = CounterpartyUtilC.getDownloadFormat ( organization ) ;
  }
  if ( downloadFormat == null || downloadFormat.length ( ) == 0 )
  {
   log.warn ( new StringBuilder ( 200 )
         .append ( "TDS.getDownloadFormat : Download format is not specified for organization " )
         .append ( organization.getShortName ( ) )
         .toString ( ) ) ;
   if ( IdcUtilC.isWarmUpObject ( trd ) )
   {
    downloadFormat = "FinXML51v20_Complex_New" ;
   }
  }

  // The trade classification must be non-null.
  String trdClsf = trd.getTradeClassification ( ).getShortName ( ) ;
  if ( log.isDebugEnabled ( ) )
  {
   log.debug ( "TDS.getDownloadFormat : downloadFormat is " + downloadFormat + ", trdClsf is " + trdClsf ) ;
  }
  // Example: an organization set to FpML30 gets FpML30 for an FXSpot trade, but any other
  // classification is switched to FinXML51v20_Complex_New. The same applies to both Simple
  // formats.
  if ( !"FXSpot".equals ( trdClsf ) && downloadFormat != null &&
          ( downloadFormat.equals ( "FinXML51_Simple_Old" ) || downloadFormat.equals ( "FinXML51_Simple_New" ) || downloadFormat.equals ( "FpML30" ) ) )
  {
   downloadFormat = "FinXML51v20_Complex_New" ;
  }

  return downloadFormat ;
 }

 /**
  * Return the destination to the download message.  By default use the receiving organizations download setting;
  * however if there is a custom download setting at the trading party level this setting will be used
  *
  * @param organization receiving organization
  * @param trd The trade object
  * @return the download destination
  */
 public String getDownloadDestination ( Organization organization , Trade trd )
 {
  TradingParty tradingParty = CounterpartyUtilC.getTradingPartyForSTP ( trd , organization ) ;
  String destination = CounterpartyUtilC.getTradingPartySTPDownloadDestination ( tradingParty ) ;

  // Example: a trading-party destination of "" or null falls back to the organization's
  // destination; any non-empty value wins.
  return ( destination != null && destination.length ( ) > 0 ) ? destination : CounterpartyUtilC.getDownloadDestination ( organization ) ;
 }

 /**
  * Maps the resolved format to a configured stylesheet. The four v20-family formats share one
  * stylesheet. Any format not listed, such as FIX, gives null. FpML30 reaches its branch only for
  * FXSpot trades, because getDownloadFormat remaps it for every other classification.
  */
 protected String getStylesheet ( Organization organization , Trade trd )
 {
  String downloadFormat = getDownloadFormat ( organization , trd ) ;

  String stylesheet = null ;

  if ( downloadFormat.equals ( "FinXML51" ) )
  {
   stylesheet = config.getStylesheet_FinXML51 ( ) ;
  }
  else if ( downloadFormat.equals ( "FinXML51_Complex_Old" ) )
  {
   stylesheet = config.getStylesheet_FinXML51_Complex_Old ( ) ;
  }
  else if ( downloadFormat.equals ( "FinXML51v20_Complex_New" ) || downloadFormat.equals ( "FinXML51v20" ) ||
        downloadFormat.equals ( "FinXML51v25" ) || downloadFormat.equals ( "FinXML51v21" ) )
  {
   stylesheet = config.getStylesheet_FinXML51v20_Complex_New ( ) ;
  }
  else if ( downloadFormat.equals ( "FpML30" ) )
  {
   stylesheet = config.getStylesheet_FpML30 ( ) ;
  }

  return stylesheet ;
 }

 /**
  * The receiving organization is overwritten with the trade's own organization, so the download
  * goes back to the trade's owner.
  */
 protected void doTestDownload ( WorkflowMessage msg ) throws Exception
 {
  Organization organization = ( ( Trade ) msg.getObject ( ) ).getOrganization ( ) ;
  msg.setProperty ( "organization" , organization ) ;
  MessageEvent oldEvent = msg.getEvent ( ) ;
  msg.setEvent ( TradeServiceConstants.MSG_EVT_TEST_EVENT ) ;
  sendDownloadMessage ( msg ) ;
  // Runs only when sendDownloadMessage returns normally; if it throws, the message keeps the test
  // event.
  msg.setEvent ( oldEvent ) ;
 }


 /**
  * Builds a key/value map and returns its HashMap toString form, such as {Taker=..., Maker=...},
  * in no fixed order, with null values printed as null. buildMessage calls it only for FinXML51v25
  * and only for messages that are not warm-ups. It can change the trade: when the trade has no
  * counterparty trade, one is chosen and set on it.
  */
 public String getTraianaRTNSKey ( Trade trd , Organization downloadingToOrg , WorkflowMessage wm )
 {
  if ( log.isDebugEnabled ( ) )
  {
   StringBuilder sb = new StringBuilder ( 128 ) ;
   sb.append ( "TradeDownloadServiceC.getTraianaRTNSKey Input is " ).append ( trd ).append ( ",downloadingToOrg= " ).append ( downloadingToOrg.getShortName ( ) ) ;

   for ( Object param : wm.getParameters ( ) )
   {
    ParameterReference parameter = ( ParameterReference ) param ;
    sb.append ( parameter.getKey ( ) ).append ( '=' ).append ( parameter.getValue ( ) ) ;
   }

   log.debug ( sb.toString ( ) ) ;
  }

  TradingParty tpInDownloadingToOrgNamespace = CounterpartyUtilC.getTradingPartyForSTP ( trd , downloadingToOrg ) ;

  // Counterparties A and B are looked up in the downloading organization's namespace, falling back
  // to the trade's own parties when there is no mapping.
  Counterparty cptyA = CounterpartyUtilC.getTradingParty ( trd.getCounterpartyA ( ) , downloadingToOrg ) ;
  if ( cptyA == null )
  {
   cptyA = trd.getCounterpartyA ( ) ;
  }
  Counterparty cptyB = CounterpartyUtilC.getTradingParty ( trd.getCounterpartyB ( ) , downloadingToOrg ) ;
  if ( cptyB == null )
  {
   cptyB = trd.getCounterpartyB ( ) ;
  }

  Counterparty taker = cptyA ;
  Counterparty maker = cptyB ;
  boolean flipFlag = false ;
  // perspective 1 on cpty A or 2 on cpty B swaps taker and maker
  if ( cptyA.getSTPDownloadPerspective ( ) == 1 || cptyB.getSTPDownloadPerspective ( ) == 2 )
  {
   taker = cptyB ;
   maker = cptyA ;
   flipFlag = true ;
  }

	FXPaymentParameters nearLeg = TradeUtilsC.getFXPayment ( trd , true ) ;
	boolean buyingCcy1 = nearLeg.isBuyingCurrency1 ( ) ;
  boolean dealtCcy1 = nearLeg.isDealtCurrency1 ( ) ;
  String buyOrSell = "" ;

  // Traced: buying and dealt both currency 1 (or both not) gives SELL, or BUY when flipped; buying
  // currency 1 while dealt is currency 2 gives BUY, or SELL when flipped.
  if ( ( buyingCcy1 && dealtCcy1 ) || ( !buyingCcy1 && !dealtCcy1 ) )
  {
   buyOrSell = ( flipFlag ) ? "BUY" : "SELL" ;
  }
  else
  {
   buyOrSell = ( flipFlag ) ? "SELL" : "BUY" ;
  }

  // Defaults to 'A' and is replaced by the counterparty trade's own reference when one exists.
  char owningCptyRef = 'A' ;

  if ( trd.getCptyTrade ( ) != null )
  {
   owningCptyRef = trd.getCptyTrade ( ).getOwningCptyRef ( ) ;
  }
  else
	{
   log.warn ( new StringBuilder ( 200 ).append ( "TDS.getTraianaRTNSKey cptytrade is null for " ).append ( trd.getTransactionID ( ) ).append ( ", downloadingToOrg is " ).append ( downloadingToOrg.getShortName ( ) ).toString ( ) ) ;

   // Namespaces are matched in the order C, D, A, B and the first match wins. With no match the
   // reference stays 'A'.
   if ( ( trd.getCounterpartyC ( ) != null ) && ( ( ( TradingParty ) trd.getCounterpartyC ( ) ).getLegalEntity ( ).getNamespace ( ).getShortName ( ).equals ( downloadingToOrg.getNamespace ( ).getShortName ( ) ) ) )
   {
    owningCptyRef = 'C' ;
   }
	 else if ( ( trd.getCounterpartyD ( ) != null ) && ( ( ( TradingParty ) trd.getCounterpartyD ( ) ).getLegalEntity ( ).getNamespace ( ).getShortName ( ).equals ( downloadingToOrg.getNamespace ( ).getShortName ( ) ) ) )
	 {
		 owningCptyRef = 'D' ;
	 }
	 else if ( trd.getCounterpartyA ( ).getNamespace ( ).getShortName ( ).equals ( downloadingToOrg.getNamespace ( ).getShortName ( ) ) )
	 {
    owningCptyRef = 'A' ;
   }
   else if ( trd.getCounterpartyB ( ).getNamespace ( ).getShortName ( ).equals ( downloadingToOrg.getNamespace ( ).getShortName ( ) ) )
   {
    owningCptyRef = 'B' ;
   }
   // Stores the chosen counterparty trade on the trade. Every later getCptyTrade() call in this
   // method depends on it, so getCptyTrade(char) must return non-null here.
   trd.setCptyTrade ( trd.getCptyTrade ( owningCptyRef ) ) ;
  }

  String takerRefId = null ;
  String makerRefId ;

  // Three cases: a plain trade (a taker without a covered trade id, or a maker without cover trade
  // ids), a taker with a covered trade, and a maker with cover trades.
  if ( ( ( ( trd.getCptyTrade ( ).isTaker ( ) ) && ( trd.getCoveredTradeTxId ( ) == null ) ) ||
        ( ( !trd.getCptyTrade ( ).isTaker ( ) ) && ( trd.getCoverTradeTxIds ( ) == null ) ) ) )
  {
   makerRefId = trd.getMakerReferenceId ( ) ;

   if ( trd.getRequest ( ) != null && trd.getCptyTrade ( ).isTaker ( ) )
   {
    // An external request id that is null or blank falls back to the request's order id.
    takerRefId = ( trd.getRequest ( ).getExternalRequestId ( ) == null || trd.getRequest ( ).getExternalRequestId ( ).trim ( ).length ( ) == 0 ) ?
          trd.getRequest ( ).getOrderId ( ) : trd.getRequest ( ).getExternalRequestId ( ) ;
   }
   else
   {
    takerRefId = trd.getTakerReferenceId ( ) ;
   }

  }
  else if ( trd.getCptyTrade ( ).isTaker ( ) )
  {
   if ( trd.getRequest ( ) != null )
   {
    takerRefId = trd.getRequest ( ).getTakerReferenceId ( ) ;
   }
   makerRefId = trd.getMakerReferenceId ( ) ;

   // For a transaction id ending in C, the covered trade is fetched from the trade cache. Its
   // taker reference, or failing that its request's external id or order id, replaces the one read
   // above. A cache miss keeps the earlier value.
   if ( trd.getTransactionID ( ).endsWith ( "C" ) )
   {
     Trade extraTrade = TradeCacheC.getInstance ( ).get ( trd.getCoveredTradeTxId ( ).trim ( ) , null ) ;

    if ( extraTrade != null )
    {
     takerRefId = extraTrade.getTakerReferenceId ( ) ;
     if ( ( extraTrade.getRequest ( ) != null ) &&
           ( ( takerRefId == null ) || ( takerRefId.trim ( ).length ( ) == 0 ) ) )
     {
      takerRefId = ( extraTrade.getRequest ( ).getExternalRequestId ( ) == null || extraTrade.getRequest ( ).getExternalRequestId ( ).trim ( ).length ( ) == 0 ) ?
            extraTrade.getRequest ( ).getOrderId ( ) : extraTrade.getRequest ( ).getExternalRequestId ( ) ;
     }
    }
   }
  }
  else
  {

   takerRefId = trd.getTakerReferenceId ( ) ;

   // A message parameter overrides the trade's own cover-trade maker ids.
   makerRefId = ( String ) wm.getParameterValue ( "cvrTrdMkrIds" ) ;
   if ( makerRefId == null )
   {
    makerRefId = trd.getCoverTrdMkrIds ( ) ;
   }

   // When the cover ids end in C and the cache holds that trade, its maker reference replaces the
   // value above, even when it is null.
   if ( ( trd.getCoverTradeTxIds ( ) != null ) && ( trd.getCoverTradeTxIds ( ).endsWith ( "C" ) ) )
   {
	   Trade extraTrade = TradeCacheC.getInstance ( ).get ( trd.getCoverTradeTxIds ( ).trim ( ) , null ) ;

    if ( extraTrade != null )
    {
     makerRefId = extraTrade.getMakerReferenceId ( ) ;
    }

   }

  }

  // 'A' or 'S' uses C, falling back to A; 'B' or 'M' uses D, falling back to B. 'C' or 'D' uses
  // that party's legal entity. Any other reference leaves it null.
  Counterparty primeBrokerCpty = null ;
  if ( owningCptyRef == 'A' || owningCptyRef == 'S' )
  {
   primeBrokerCpty = ( trd.getCounterpartyC ( ) == null ) ? trd.getCounterpartyA ( ) : trd.getCounterpartyC ( ) ;
  }
  else if ( owningCptyRef == 'B' || owningCptyRef == 'M' )
  {
   primeBrokerCpty = ( trd.getCounterpartyD ( ) == null ) ? trd.getCounterpartyB ( ) : trd.getCounterpartyD ( ) ;
  }
  else if ( owningCptyRef == 'C' )
  {
   primeBrokerCpty = ( ( TradingParty ) trd.getCounterpartyC ( ) ).getLegalEntity ( ) ;
  }
	if ( owningCptyRef == 'D' )
	{
		primeBrokerCpty = ( ( TradingParty ) trd.getCounterpartyD ( ) ).getLegalEntity ( ) ;
	}
	String primeBroker = IdcUtilC.getExternalSystemValue ( primeBrokerCpty , "SettlementCode" ) ;

  // Example: taker T1 and maker M1 give "T1-M1"; if either is null or blank, the value is "".
  String reportingParty = "" ;
  if ( takerRefId != null && makerRefId != null && makerRefId.trim ( ).length ( ) > 0 && takerRefId.trim ( ).length ( ) > 0 )
  {
   reportingParty = takerRefId + '-' + makerRefId ;
  }

  Map<String , String> keyValues = new HashMap<String , String> ( 16 ) ;
  keyValues.put ( "Taker" , IdcUtilC.getExternalSystemValue ( taker , "SettlementCode" ) ) ;
  keyValues.put ( "Maker" , IdcUtilC.getExternalSystemValue ( maker , "SettlementCode" ) ) ;
  keyValues.put ( "owningCptyRef" , owningCptyRef + "" ) ;
  keyValues.put ( "reportingParty" , reportingParty ) ;
  keyValues.put ( "PrimeBroker" , primeBroker ) ;
  keyValues.put ( "BuyOrSell" , buyOrSell ) ;
  keyValues.put ( "BuyOrSellFlip" , flipFlag + "" ) ;
  keyValues.put ( "DisplayOrder" , CounterpartyUtilC.isDisplayOrderFlipNeeded ( trd ) + "" ) ;
  // These lines require the counterparty trade to have a user and a legal entity.
  keyValues.put ( "OrgUserName" , trd.getCptyTrade ( ).getUser ( ).getSTPMappingExternalName ( ) ) ;
  keyValues.put ( "OrgUserFullName" , trd.getCptyTrade ( ).getUser ( ).getSTPMappingExternalFullName ( ) ) ;
  keyValues.put ( "OrgUserEmail" , trd.getCptyTrade ( ).getUser ( ).getSTPMappingExternalEmailAddress ( ) ) ;
  keyValues.put ( "LEName" , trd.getCptyTrade ( ).getLegalEntity ( ).getSTPMappingExternalName ( ) ) ;
  keyValues.put ( "LEFullName" , trd.getCptyTrade ( ).getLegalEntity ( ).getSTPMappingExternalFullName ( ) ) ;
  String otherLEName , otherLEFullName ;
  // For intra-floor trades the other legal entity is B's when the owning reference is 'A', and A's
  // for any other reference.
  if ( CounterpartyUtilC.isIntraFloorTrade ( trd ) )
  {
   otherLEName = ( trd.getCptyTrade ( ).getOwningCptyRef ( ) == 'A' ) ? CounterpartyUtilC.getLegalEntity ( trd.getCounterpartyB ( ) ).getSTPMappingExternalName ( ) : CounterpartyUtilC.getLegalEntity ( trd.getCounterpartyA ( ) ).getSTPMappingExternalName ( ) ;
   otherLEFullName = ( trd.getCptyTrade ( ).getOwningCptyRef ( ) == 'A' ) ? CounterpartyUtilC.getLegalEntity ( trd.getCounterpartyB ( ) ).getSTPMappingExternalFullName ( ) : CounterpartyUtilC.getLegalEntity ( trd.getCounterpartyA ( ) ).getSTPMappingExternalFullName ( ) ;
  }
  else
  {
   // The trading party's own STP name is used when it is non-blank. Otherwise its legal entity's
   // name is used, or null when there is no trading party.
   otherLEName = ( ( trd.getCptyTrade ( ).getTradingParty ( ) != null ) && ( trd.getCptyTrade ( ).getTradingParty ( ).getSTPMappingExternalName ( ) != null ) && ( trd.getCptyTrade ( ).getTradingParty ( ).getSTPMappingExternalName ( ).trim ( ).length ( ) != 0 ) ) ?
         trd.getCptyTrade ( ).getTradingParty ( ).getSTPMappingExternalName ( ) : ( trd.getCptyTrade ( ).getTradingParty ( ) != null ? trd.getCptyTrade ( ).getTradingParty ( ).getLegalEntity ( ).getSTPMappingExternalName ( ) : null ) ;
   otherLEFullName = ( ( trd.getCptyTrade ( ).getTradingParty ( ) != null ) && ( trd.getCptyTrade ( ).getTradingParty ( ).getSTPMappingExternalFullName ( ) != null ) && ( trd.getCptyTrade ( ).getTradingParty ( ).getSTPMappingExternalFullName ( ).trim ( ).length ( ) != 0 ) ) ?
         trd.getCptyTrade ( ).getTradingParty ( ).getSTPMappingExternalFullName ( ) : ( trd.getCptyTrade ( ).getTradingParty ( ) != null ? trd.getCptyTrade ( ).getTradingParty ( ).getLegalEntity ( ).getSTPMappingExternalFullName ( ) : null ) ;
  }

  keyValues.put ( "OtherLEName" , otherLEName ) ;
  keyValues.put ( "OtherLEFullName" , otherLEFullName ) ;
  // The billing value is looked up by counterparty A's organization short name.
  keyValues.put ( "UBSPerMillion" , config.getUBSBillingPerMillion ( trd.getCounterpartyA ( ).getOrganization ( ).getShortName ( ) ) ) ;
  log.info ( new StringBuilder ( 300 ).append ( "TDS.getTraianaRTNSKey. trd is " ).append ( trd.getTransactionID ( ) ).append ( ", cptyTrade is " ).append ( trd.getCptyTrade ( ).getObjectId ( ) ).append ( ", le is " ).append ( trd.getCptyTrade ( ).getLegalEntity ( ).getShortName ( ) ).append ( ", tp's le is " ).append ( trd.getCptyTrade ( ).getTradingParty ( ) != null ? trd.getCptyTrade ( ).getTradingParty ( ).getLegalEntity ( ).getShortName ( ) : null ).toString ( ) ) ;

  // OXO data is added only when counterparty B's OXO external id is "true" (any case) and the
  // cover trade ids are non-blank and contain no '-'.
  if ( ( trd.getCounterpartyB ( ).getExternalSystemId ( "OXO" ) != null ) &&
        ( trd.getCounterpartyB ( ).getExternalSystemId ( "OXO" ).getSystemId ( ).equalsIgnoreCase ( "true" ) ) &&
        ( trd.getCoverTradeTxIds ( ) != null ) && ( trd.getCoverTradeTxIds ( ).trim ( ).length ( ) > 0 )
        && ( trd.getCoverTradeTxIds ( ).indexOf ( '-' ) == -1 ) )
  {
   keyValues.put ( "OXO" , "true" ) ;

   // Cover-trade details are added only when downloading for counterparty B.
   if ( owningCptyRef == 'B' )
   {
    String oxoCoverCptyA = ( String ) wm.getParameterValue ( "OXOCoverTradeCptyA" ) ;
    String oxoCoverCptyC = ( String ) wm.getParameterValue ( "OXOCoverTradeCptyC" ) ;
    String oxoCoverTxId = ( String ) wm.getParameterValue ( "OXOCoverTradeTID" ) ;

    String coverTradePB = "";

    if ( oxoCoverCptyA != null && oxoCoverCptyA.trim ( ).length ( ) > 0 )
    {
     // The parameter holds an object id, so a non-numeric value throws NumberFormatException.
     // buildMessage catches that and returns null, so the send fails with an IdcException.
     Counterparty oxoCptyA = ( Counterparty ) ReferenceDataCacheC.getInstance ( )
           .getEntityByObjectId ( Long.parseLong ( oxoCoverCptyA ) , CounterpartyC.class ) ;
     String oxoCptyAWithSC = IdcUtilC.getExternalSystemValue ( oxoCptyA , "SettlementCode" ) ;
     keyValues.put ( "OXOCoverTradeCptyA" , oxoCptyAWithSC ) ;
     coverTradePB =    oxoCptyAWithSC;
    }

    // C's settlement code, when given, replaces A's as the cover trade's prime broker; with
    // neither present it stays "".
    if ( oxoCoverCptyC != null && oxoCoverCptyC.trim ( ).length ( ) > 0 )
    {//User may have selected a cpty C
     Counterparty oxoCptyC = ( Counterparty ) ReferenceDataCacheC.getInstance ( )
           .getEntityByObjectId ( Long.parseLong ( oxoCoverCptyC ) , CounterpartyC.class ) ;
     coverTradePB = IdcUtilC.getExternalSystemValue ( oxoCptyC , "SettlementCode" ) ;

    }
    keyValues.put ( "OXOCoverTradeTID" , oxoCoverTxId ) ;
    keyValues.put ( "OXOTakerTradeCptyB" , IdcUtilC.getExternalSystemValue ( trd.getCounterpartyB ( ) , "SettlementCode" ) ) ;
    keyValues.put ( "OXOCoverTradePB" ,  coverTradePB);
		}
	}

	// Proxy names come from the STP trading party in the downloading organization's namespace.
	// Values are trimmed, and blank ones are skipped.
	if ( tpInDownloadingToOrgNamespace != null )
	{

    ExternalSystemId name =
          tpInDownloadingToOrgNamespace.getExternalSystemId ( "RTNS_PROXY_NAME" ) ;
    if ( name != null && name.getSystemId ( ) != null && name.getSystemId ( ).trim ( ).length ( ) > 0 )
    {
     keyValues.put ( "RTNS_PROXY_NAME" , name.getSystemId ( ).trim ( ) ) ;
    }

    ExternalSystemId longName =
          tpInDownloadingToOrgNamespace.getExternalSystemId ( "RTNS_PROXY_FULLNAME" ) ;
    if ( longName != null && longName.getSystemId ( ) != null && longName.getSystemId ( ).trim ( ).length ( ) > 0 )
    {
     keyValues.put ( "RTNS_PROXY_FULLNAME" , longName.getSystemId ( ).trim ( ) ) ;
    }
  }

	addSEFMappings ( keyValues , trd , downloadingToOrg ) ;

  return keyValues.toString ( ) ;
 }

	/**
	 * Adds the SEF-related entries only when the organization shows SEF and the trade is either
	 * SEF or not spot. The clearing house entry is added only for SEF trades that have one; both
	 * USI prefixes are always added inside the branch.
	 */
	private static void addSEFMappings ( Map<String , String> keyValues , Trade trd , Organization downloadingToOrg )
	{
		if ( downloadingToOrg.isShowSEF ( ) && ( trd.isSEF ( ) || !SEFUtilC.isSpot ( trd ) ) )
		{
			if ( trd.isSEF ( ) && trd.getClearingHouse ( ) != null )
				keyValues.put ( "CH" , getExternalName( trd.getClearingHouse ( ).getDefaultDealingEntity ( ) ) );
			if ( trd.getSEFOrg ( ) != null ) keyValues.put( "SEFOrg" , getExternalName ( trd.getSEFOrg ( ).getDefaultDealingEntity( ) ) );
			if ( trd.getSDR ( ) != null )
				keyValues.put( "SDR", getExternalName( trd.getSDR ( ).getDefaultDealingEntity( ) ) );
			keyValues.put( "SEFUSIPrefix", SEFMBeanC.getInstance( ).getSEFUSIPrefix( ) );
			keyValues.put( "SDRUSIPrefix", SEFMBeanC.getInstance( ).getSDRUSIConfig( ).getUSIPrefix( ) );
		}
	}

	/**
	 * Returns null for a null legal entity, so missing parties become null entries.
	 */
	private static String getExternalName( LegalEntity le )
	{
		return le != null ? le.getSTPMappingExternalName( ) : null;
	}

  /**
   * This method builds the entire download message
   *
   * @param wm    The workflow message to send
   * @return The XML String representing the download message
   */
  protected String buildMessage ( WorkflowMessage wm , String stylesheet ) throws IdcNoSuchObjectException
  {
	  // A computed format is written back to the message, so later reads of the parameter skip the
	  // lookup.
	  String downloadFormat = ( String ) wm.getParameterValue ( "downloadFormat" ) ;
	  if ( downloadFormat == null )
    {
     downloadFormat = getDownloadFormat ( ( Organization ) wm.getProperty ( "organization" ) , ( Trade ) wm.getObject ( ) ) ;
     wm.setParameterValue ( "downloadFormat" , downloadFormat ) ;
    }

    // The null check on the builder comes after addOriginatingCptyProperty and the
    // tradeClassification parameter, so those changes to wm stay even when no builder is found.
    TradeDownloadMessageBuilder tradeDownloadMessageBuilder = getTradeDownloadMessageBuilder ( wm.getObject ( ) , ( Organization ) wm.getProperty ( "organization" ) , downloadFormat ) ;

    // Originating counterparty and user parameters are skipped for TEST and TEST_DOWNLOAD events.
    if ( !wm.getEventName ( ).equals ( "TEST" ) && !wm.getEventName ( ).equals ( "TEST_DOWNLOAD" ) )
    {
     addOriginatingCptyProperty ( wm ) ;
    }
    wm.setParameterValue ( "tradeClassification" , ( ( Trade ) wm.getObject ( ) ).getTradeClassification ( ).getShortName ( ) ) ;

	  // The flag is captured and the parameter removed before the build, so the builder never sees
	  // it. Afterwards every TSNET in the output becomes TSVERIFIED; for example, a status of
	  // TSNET is sent as TSVERIFIED.
	  boolean isReplaceTSNetByTSVerified = wm.getParameterValue ( "PostTradeNetTrade" ) != null;
	  wm.removeParameterValue ( "PostTradeNetTrade" );

    String message = null ;

    if ( tradeDownloadMessageBuilder == null )
    {
     throw new IdcNoSuchObjectException ( "TradeDownloadServiceC.buildMessage.ERROR::Unable to locate a message builder - " + tradeDownloadMessageBuilder ) ;
    }
    try
    {
     // Both keys are computed before the OXO parameters are removed below, because
     // getTraianaRTNSKey reads those parameters.
     if ( "FinXML51v25".equals ( downloadFormat ) && !IdcUtilC.isWarmUpObject ( wm.getObject ( ) ) && !IdcUtilC.isWarmUpObject ( wm ) )
     {
      wm.setParameterValue ( "TraianaRTNSKey" , getTraianaRTNSKey ( ( Trade ) wm.getObject ( ) , ( Organization ) wm.getProperty ( "organization" ) , wm ) ) ;
     }
     if ( "FinXML51v21".equals ( downloadFormat ) && !IdcUtilC.isWarmUpObject ( wm.getObject ( ) ) && !IdcUtilC.isWarmUpObject ( wm ) )
     {
      wm.setParameterValue ( "LegalEntityRole" , getLERole ( ( Trade ) wm.getObject ( ) ) ) ;
     }
     wm.setProperty ( TradeDownloadServiceC.class.getName ( ) , "true" ) ;
     wm.removeParameterValue ( "OXOCoverTradeCptyA" ) ;
     wm.removeParameterValue ( "OXOCoverTradeCptyC" ) ;
     wm.removeParameterValue ( "OXOCoverTradeTID" ) ;

     // The helper allows up to four build attempts before the exception reaches the catch below.
     message = buildMessageHelper ( wm , stylesheet , tradeDownloadMessageBuilder , 0 ) ;

		  if ( isReplaceTSNetByTSVerified ) message = message.replaceAll ( "TSNET", "TSVERIFIED" );
    }
    catch ( Exception exc )
    {
     // Any failure is logged and null is returned. sendDownloadMessage turns the null into an
     // IdcException; generateMessage stores it as the generated XML.
     log.error ( new StringBuilder ( 128 )
           .append ( "TradeDownloadServiceC.buildMessage.ERROR:: unable to build a download message , event=" )
           .append ( wm.getEventName ( ) )
           .append ( ",trade tx id=" )
           .append ( ( ( Trade ) wm.getObject ( ) ).getTransactionID ( ) )
           .append ( ",DownloadOrg=" )
           .append ( wm.getProperty ( "organization" ) )
           .toString ( ) , exc ) ;
    }
    return message ;
  }


 
 /**
  * Traced: taker without flip gives Taker, taker with flip gives Maker, maker without flip gives
  * Maker, and maker with flip gives Taker.
  */
 private String getLERole(Trade trd)
 {
	 boolean isFlipNeeded = CounterpartyUtilC.isDisplayOrderFlipNeeded ( trd ) ;
	 if(trd.getCptyTrade ( ).isTaker())
   {
    return  ((isFlipNeeded)? "Maker":"Taker") ;
   }
   return  ((isFlipNeeded)? "Taker":"Maker");
  }


 /**
  * Recursive retry with no delay: it tries at counters 0, 1, 2 and 3, four attempts in all, then
  * rethrows the last exception.
  */
 private String buildMessageHelper ( WorkflowMessage wm , String stylesheet , TradeDownloadMessageBuilder tradeDownloadMessageBuilder , int counter ) throws Exception
 {
  try
  {
   return tradeDownloadMessageBuilder.buildDownloadMessage ( wm , stylesheet ) ;
  }
  catch ( Exception exc )
  {
   log.warn ( new StringBuilder ( 128 )
         .append ( "TradeDownloadServiceC.buildMessageHelper.ERROR:: unable to build a download message , event=" )
         .append ( wm.getEventName ( ) )
         .append ( ",trade tx id=" )
         .append ( ( ( Trade ) wm.getObject ( ) ).getTransactionID ( ) )
         .append ( ",DownloadOrg=" )
         .append ( wm.getProperty ( "organization" ) )
         .append ( ",counter = " )
         .append ( counter )
         .toString ( ) , exc ) ;
   if ( counter < 3 )
   {
    counter++ ;
    return buildMessageHelper ( wm , stylesheet , tradeDownloadMessageBuilder , counter ) ;
   }
   else
   {
    throw exc ;
   }

  }
 }

 /**
  * A counterparty setting of 0 defers to its organization's flag, 1 hides the originating details,
  * and any other value shows them.
  */
 private boolean showOriginatingCpty ( Counterparty cpty )
 {
  if ( cpty.getShowOrigCptyUserInSTP ( ) == 0 )
  {
   return cpty.getOrganization ( ).isShowOrigCptyUserInSTP ( ) ;
  }
  else
  {
   return cpty.getShowOrigCptyUserInSTP ( ) != 1 ;
  }
 }

 /**
  * Always writes the originatingCounterparty and originatingUser parameters, as "" when no case
  * applies. It then removes the covered-trade parameters, so they are used only here and in the
  * log line.
  */
 public void addOriginatingCptyProperty ( WorkflowMessage wm )
 {
  Trade trd = ( Trade ) wm.getObject ( ) ;
  Organization downloadingToOrg = ( Organization ) wm.getProperty ( "organization" ) ;
  String orignatingCptyStr = "" ;
  String orignatingUserStr = "" ;

  TradingParty tradingParty = CounterpartyUtilC.getTradingPartyForSTP ( trd , downloadingToOrg ) ;

  CptyTrade cptyTrade = trd.getCptyTrade ( ) ;
  boolean displayOrder = CounterpartyUtilC.isDisplayOrderFlipNeeded ( trd ) ;
  // Intra-floor trades get originating details only when the counterparty trade is owned by 'A';
  // for any other owner both values stay "".
  if ( CounterpartyUtilC.isIntraFloorTrade ( trd ) )
  {
   if ( cptyTrade.getOwningCptyRef ( ) == 'A' )
   {
     // Case 0 uses the defaults, case 1 the counterparty trade's legal entity and user, case 2
     // counterparty B and the trading-party user, and case 3 the covered trade's counterparty and
     // user, each falling back to the default.
     switch(downloadingToOrg.getSTPOriginatingDetails()){
      case 0:
       orignatingCptyStr = getDefaultOriginatingCpty ( trd , displayOrder ) ;
       orignatingUserStr = getDefaultOriginatingUser ( trd , displayOrder ) ;
       break;
      case 1:
       orignatingCptyStr = cptyTrade.getLegalEntity ( ).getShortName ( ) ;
      orignatingUserStr = ( cptyTrade.getUser ( ) == null )? "":cptyTrade.getUser ( ).getShortName ( ) ;
       break;
      case 2:
       orignatingCptyStr = trd.getCounterpartyB ( ).getShortName ( ) ;
      orignatingUserStr = ( cptyTrade.getTradingPartyUser ( ) == null )? "":cptyTrade.getTradingPartyUser ( ).getShortName ( );
       break;
      case 3:
       orignatingCptyStr = ( trd.getCoveredTradeCounterparty ( ) == null )?
             getDefaultOriginatingCpty ( trd , displayOrder ) :
             trd.getCoveredTradeCounterparty ( ).getShortName ( ) ;
       orignatingUserStr = ( trd.getCoveredTradeUser ( ) == null )?
             getDefaultOriginatingUser ( trd , displayOrder ) :
             trd.getCoveredTradeUser ( ).getShortName ( ) ;
       break;
      default:
       break;
    }
   }
  }
  else
  {
   // Other trades need an STP trading party whose showOriginatingCpty check passes; otherwise both
   // values stay "".
   if ( tradingParty != null && showOriginatingCpty ( tradingParty ) )
   {
    // A trading-party setting of 0 takes the originating-details choice from the trading party's
    // organization; any other value uses the trading party's own choice.
    switch ( tradingParty.getShowOrigCptyUserInSTP ( ) == 0 ? tradingParty.getOrganization ( ).getSTPOriginatingDetails ( ) : tradingParty.getSTPOriginatingDetails ( ) )
    {
     case 0:
      orignatingCptyStr = getDefaultOriginatingCpty ( trd , displayOrder ) ;
      orignatingUserStr = getDefaultOriginatingUser ( trd , displayOrder ) ;
      break;
     case 1:
      orignatingCptyStr = cptyTrade.getLegalEntity ( ).getShortName ( ) ;
      orignatingUserStr = ( cptyTrade.getUser ( ) == null )? "":cptyTrade.getUser ( ).getShortName ( ) ;
      break;
     case 2:
      orignatingCptyStr = cptyTrade.getTradingParty ( ).getShortName ( ) ;
      orignatingUserStr = ( cptyTrade.getTradingPartyUser ( ) == null )? "":cptyTrade.getTradingPartyUser ( ).getShortName ( );
      break;
     case 3:
      // Case 3 uses covered-trade details only for the taker side; the maker side reports its
      // trading party and trading-party user, as in case 2.
      if ( cptyTrade.isTaker ( ) )
      {
       orignatingCptyStr = ( trd.getCoveredTradeCounterparty ( ) == null )?
             getDefaultOriginatingCpty ( trd , displayOrder ) :
             trd.getCoveredTradeCounterparty ( ).getShortName ( ) ;
       orignatingUserStr = ( trd.getCoveredTradeUser ( ) == null )?
             getDefaultOriginatingUser ( trd , displayOrder ):
             trd.getCoveredTradeUser ( ).getShortName ( ) ;
      }
      else
      {
       orignatingCptyStr = cptyTrade.getTradingParty ( ).getShortName ( ) ;
       orignatingUserStr = ( cptyTrade.getTradingPartyUser ( ) == null )? "":cptyTrade.getTradingPartyUser ( ).getShortName ( );
      }
      break;
     default:
      break;
    }
   }
  }

  // The format is computed again; details are logged at info level for FIX downloads, or for any
  // format when debug is on.
  if ( getDownloadFormat ( downloadingToOrg , trd ).equals ( "FIX" ) || log.isDebugEnabled ( ) )
  {
   String logStr = MessageFormat.format ( new StringBuilder ( 200 )
         .append ( "TDS.addOriginatingCptyProperty:: orignatingCptyStr = {0}," )
         .append ( "orignatingUserStr = {1},incoming param cpty = {2}, user {3}, tp is {4}" )
         .toString ( )
         , orignatingCptyStr
         , orignatingUserStr
         , wm.getParameterValue ( "coveredTradeLE" )
         , wm.getParameterValue ( "coveredTradeUser" )
         , tradingParty ) ;

   // The organization shown in the log is the trading party's, falling back to the downloading
   // organization.
   Organization org = ( tradingParty != null ) ? tradingParty.getOrganization ( ) : downloadingToOrg ;
   log.info ( new StringBuilder ( 500 ).append ( logStr )
         .append ( ", displayFlag " ).append ( displayOrder )
         .append ( ", trade is " ).append ( trd.getTransactionID ( ) )
         .append ( ", downloading org is " ).append ( downloadingToOrg )
         .append ( ", cptyTrade is " ).append ( trd.getCptyTrade ( ) )
         .append ( tradingParty == null ? "NULL" : ( ", tp flag = " + tradingParty.getShowOrigCptyUserInSTP ( ) ) )
         .append ( ", org flag " ).append ( org.isShowOrigCptyUserInSTP ( ) )
         .append ( ", orig details " ).append ( org.getSTPOriginatingDetails ( ) )
         .append ( ", orig details at tp " ).append ( tradingParty != null ? tradingParty.getSTPOriginatingDetails ( ) : "NULL" )
         .toString ( ) ) ;
  }

  wm.setParameterValue ( "originatingCounterparty" , orignatingCptyStr ) ;
  wm.setParameterValue ( "originatingUser" , orignatingUserStr ) ;
  wm.removeParameterValue ( "coveredTradeLE" ) ;
  wm.removeParameterValue ( "coveredTradeUser" ) ;
 }

 /**
  * With the display-order flip the maker user is reported, otherwise the originating user; "" when
  * that user is null.
  */
 private String getDefaultOriginatingUser ( Trade trd , boolean displayOrder )
 {
  return  ( displayOrder )?  ((trd.getMakerUser ( ) == null )? "":trd.getMakerUser ( ).getShortName ( )) :
       ( (trd.getOriginatingUser ( ) == null)?"":trd.getOriginatingUser ( ).getShortName ( ));
 }

 /**
  * With the display-order flip counterparty B is reported, otherwise the originating counterparty;
  * "" when it is null.
  */
 private String getDefaultOriginatingCpty ( Trade trd , boolean displayOrder )
 {
  Counterparty origCpty = ( displayOrder ) ? trd.getCounterpartyB ( ) : trd.getOriginatingCounterparty ( ) ;
  String orignatingCptyStr ;

  if ( origCpty != null )
  {
   // A non-blank OriginatingCode external id takes priority over the short name.
   if ( origCpty.getExternalSystemId ( "OriginatingCode" ) != null &&
         origCpty.getExternalSystemId ( "OriginatingCode" ).getSystemId ( ) != null &&
         origCpty.getExternalSystemId ( "OriginatingCode" ).getSystemId ( ).trim ( ).length ( ) != 0 )
   {
    orignatingCptyStr = origCpty.getExternalSystemId ( "OriginatingCode" ).getSystemId ( ) ;
   }
   else
   {
    orignatingCptyStr = origCpty.getShortName ( ) ;
   }
  }
  else
  {
   orignatingCptyStr = "" ;
  }
  return orignatingCptyStr;
 }

 protected String getMdbJndiName ( ) throws IdcException
 {
  String jndiName = config.getMdbDownloadDestination ( ) ;

  // Only null is rejected; an empty name passes.
  if ( jndiName == null )
  {
   throw new IdcMissingArgumentException ( "The jndi name for the trade download mdb queue has not been defined in the deployment descriptor." ) ;
  }

  return jndiName ;
 }

 /**
  * Builds the download XML without sending it and stores it under GENERATE_DOWNLOAD_XML. No state
  * transition or entity update happens here. Unlike sendDownloadMessage, the stylesheet is handed
  * to buildMessage. Returns null if the copy cannot be built, and the stylesheet lookup runs
  * outside the try, so its exceptions reach the caller.
  */
 public WorkflowMessage generateMessage ( WorkflowMessage msg )
 {
  Organization organization = ( Organization ) msg.getProperty ( "organization" ) ;
  String stylesheet = getStylesheet ( organization , ( Trade ) msg.getObject ( ) ) ;
  WorkflowMessage responseMessage = null ;
  try
  {
   responseMessage = initializeWorkflowMessage ( msg ) ;
   String downloadXML = buildMessage ( responseMessage , stylesheet ) ;
   responseMessage.setProperty ( "GENERATE_DOWNLOAD_XML" , downloadXML ) ;
  }
  catch ( Exception exc )
  {
   log.error ( "Error encountered in TradeDownloadService.generateMessage()" , exc ) ;
  }
  return responseMessage ;
 }


 protected TradeDownloadMessageBuilder getTradeDownloadMessageBuilder ( Object obj , Organization organization , String format )
 {
  String downloadFormat = ( format == null ) ? getDownloadFormat ( organization , ( Trade ) obj ) : format ;

  String calculatorName = config.getDownloadMessageBuilder ( downloadFormat ) ;
  // When the configuration has no builder name, only FinXML51v20_Complex_New gets a fallback;
  // other formats keep null.
  if ( calculatorName == null )
  {
   calculatorName = downloadFormat.equals ( "FinXML51v20_Complex_New" ) ?
         "downloadMessageBuilder_FinXML51v20_Complex_New" :
         null ;
  }
  // FIX always uses its fixed builder name, even when the configuration names another.
  if ( downloadFormat.equals ( "FIX" ) )
  {
   calculatorName = "TradeDownloadMessageBuilder_FIX" ;
  }

  TradeDownloadMessageBuilder tradeDownloadMessageBuilder = ( TradeDownloadMessageBuilder ) CalculatorFactory.getCalculator ( calculatorName , obj ) ;

  if ( tradeDownloadMessageBuilder == null )
  {
   log.warn ( "TradeDownloadServiceC::getTradeDowloadMessageBuilder - unable to locate message builder for: " + calculatorName + ", downloadFormat = " + downloadFormat ) ;
  }
  return tradeDownloadMessageBuilder ;
 }

 /**
  * Source 1 sets a numeric id from System.nanoTime, source 2 sets a GUID through setMessageID, and
  * any other value leaves the message id unchanged.
  */
 protected void setMessageId ( WorkflowMessage wm , Organization org )
 {
  int msgIdSource = tradeConfig.getSTPMessageIdGenerationSource ( org ) ;
  switch ( msgIdSource )
  {
   case 1:
    wm.setMessageId ( System.nanoTime ( ) ) ;
    break ;
   case 2:
    wm.setMessageID ( GUIDFactory.nextGUID ( ) ) ;
    break ;
   default:
    break ;
  }
 }
}
