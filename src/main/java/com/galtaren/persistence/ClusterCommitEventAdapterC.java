package com.galtaren.persistence;

import com.galtaren.jmsx.IJMSManager;
import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.RemoteTransactionNotification;
import com.galtaren.system.configuration.ConfigRemoteNotificationFunctorC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.notification.configuration.NotificationConfigurationFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.ObjectMessage;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionEvent;
import org.eclipse.persistence.sessions.SessionEventAdapter;

/**
 * PURPOSE: This class handles session events fired after a unit of work
 *          has been committed.
 *
 *          The class sends entity cache update messages for the new, modified
 *          and deleted entities and executes the RemoteTransactionNotification
 *          handlers registered for the transaction.
 *
 */

public class ClusterCommitEventAdapterC extends SessionEventAdapter {
  protected Log log = LogFactory.getLog(getClass());
  
  public static String ENTITY_TOPIC = "TOPIC.ENTITYCACHE";
  public static String REFERENCEDATA_ENTITY_TOPIC = "TOPIC.REFERENCEDATA.ENTITYCACHE";
  static String SOURCEVM = ConfigurationFactory.getServerMBean().getSourceVMID();
  public static String SOURCE_VM_PROPERTY = "SOURCEVM";
  public static String SOURCE_VS_PROPERTY = "SOURCEVS";

  static ServerMBean serverMBean = ConfigurationFactory.getServerMBean();
  static String VMID = serverMBean.getSourceVMID();
  static String VS = serverMBean.getVirtualServerName();

  public static String MULTI_APP = "MultiApp";
  public static String MULTI_APP_DISABLED = "NoMultiApp";
  public static String MULTI_APP_ENABLED = "MultiAppEnabled";

  public static String TOPIC_ENTITY_CONFIG = "TOPIC.ENTITY.CONFIG";

  /**
   * Runs after each unit of work commits. It groups the new, modified and deleted entities by
   * class and publishes them with the remote functor list as one JMS message. Afterwards it runs
   * the local functors. Any exception is logged and swallowed, so a failed broadcast never reaches
   * the committed transaction.
   */
  public void postCommitUnitOfWork(SessionEvent event) {
    if (log.isDebugEnabled()) {
      log.debug("ClusterCommitEventAdapterC: sending cache notifications after commit.");
    }

    long t0 = System.currentTimeMillis();
    Session sessionFromEvent = event.getSession();
    ArrayList ao = (ArrayList) sessionFromEvent.getProperty("IDC_NEW_OBJECTS");
    HashMap iMap = processEntities(ao);

    ao = (ArrayList) sessionFromEvent.getProperty("IDC_MOD_OBJECTS");
    HashMap mMap = processEntities(ao);

    ao = (ArrayList) sessionFromEvent.getProperty("IDC_DEL_OBJECTS");
    HashMap delMap = processEntities(ao);

    ArrayList functorsMap = (ArrayList) sessionFromEvent.getProperty("IDC_REMOTE_FUNCTOR_NAMES");
    if (functorsMap == null) {
      functorsMap = new ArrayList(1);
    }
    if (log.isDebugEnabled()) {
      log.debug("ClusterCommitEventAdapterC: sending " + iMap.size() + '/' + mMap.size() + '/' + delMap.size() + '/' + functorsMap.size()
          + " inserts/modifications/deletions/functors");
    }

    // Nothing is published or executed when all four collections are empty. A single pending
    // functor is enough to send the message.
    if ((mMap.size() > 0) || (iMap.size() > 0) || (delMap.size() > 0) || (functorsMap.size() > 0)) {
      try {

        String multiapp = (String) sessionFromEvent.getProperty(MULTI_APP);
        // Only the exact value "NoMultiApp" suppresses the broadcast. A missing property or any
        // other value still publishes. Local functors run either way.
        if (null == multiapp || !MULTI_APP_DISABLED.equals(multiapp)) {

          // The topic is chosen from the class names across inserts, updates and deletes together,
          // so one dealing class anywhere routes the whole commit to the dealing topic.
          Set<String> allModifiedClasses = new HashSet<String>(iMap.keySet());
          allModifiedClasses.addAll(mMap.keySet());
          allModifiedClasses.addAll(delMap.keySet());

          boolean isDealingTxn = isDealingTransaction(allModifiedClasses);

          IJMSManager mgr = JMSManagerFactory.getNonTransactionalJMSManager();
          ObjectMessage msg;
          // if the transaction is not a dealing transaction, we should send the JMS message to RefData topic instead of the dealing topic
          if (isDealingTxn) {
            msg = mgr.createObjectMessage(ENTITY_TOPIC);
          }
          else {
            msg = mgr.createObjectMessage(REFERENCEDATA_ENTITY_TOPIC);
          }

          // Receivers read this list by position: index 0 is inserts, 1 is modifications, 2 is
          // deletions and 3 is functors. Reordering these adds breaks every consumer.
          ArrayList changes = new ArrayList(4); // create lightweight collection
          changes.add(iMap); // all new objects
          changes.add(mMap); // all modified objects
          changes.add(delMap);// all deleted objects
          changes.add(functorsMap);
          // The source VM and virtual server properties let receivers recognise messages that this
          // server sent itself.
          msg.setStringProperty(SOURCE_VM_PROPERTY, VMID);
          msg.setStringProperty(SOURCE_VS_PROPERTY, VS);
          msg.setStringProperty("event", "entitycache");
          msg.setObject(changes);

          if (log.isDebugEnabled()) {
            log.debug("CCEA.postCommitUnitOfWork : Publishing entity update msg. of type "+(isDealingTxn?"Dealing":"ReferenceData"));
          }
          if (isDealingTxn) {
            mgr.sendMessage(ENTITY_TOPIC, msg);
          }
          else {
            //at Ref data now
            mgr.sendMessage(REFERENCEDATA_ENTITY_TOPIC, msg);

            if (NotificationConfigurationFactory.getNotificationConfigurationMBean().isConfigNotificationEnabled()) {
              Boolean sendConfigMsg = (Boolean) sessionFromEvent.getProperty("IDC_SEND_CONFIG_MSG");
              // This is a reference comparison, so only the canonical Boolean.TRUE instance
              // counts. A Boolean created some other way with the value true does not trigger the
              // config message.
              if ((sendConfigMsg == Boolean.TRUE)) { //only send to the config topic when the session asks for it
                for (Object next : functorsMap) {
                  HashMap funTemp = (HashMap) next;
                  String fname = (String) funTemp.get("IDC_REMOTE_FUNCTOR_NAME");
                  // Only the first config notification functor is forwarded to the config topic.
                  // It is sent as its own message, carrying that functor's property map alone.
                  if (fname.equals(ConfigRemoteNotificationFunctorC.class.getName())) {
                    msg = mgr.createObjectMessage(TOPIC_ENTITY_CONFIG);
                    msg.setObject(funTemp);
                    mgr.sendMessage(TOPIC_ENTITY_CONFIG, msg);
                    break;
                  }
                }
              }
            }
          }

          long timeInterval = System.currentTimeMillis() - t0;
          // The recorded interval runs from the start of the method, so it includes building the
          // per-class maps as well as the JMS send.
          PersistenceFactory.getPersistenceClusterRuntimeMBean().recordSentClusterNotification(t0, timeInterval);
          if (timeInterval > 500) {
            log.warn("CCEA.postCommitUnitOfWork : Time taken sending multiapp JMS message=" + timeInterval);
          }
        }
        // Functors run after publishing. If creating or sending the message throws, the catch
        // below skips them as well.
        t0 = System.currentTimeMillis();
        processFunctors(functorsMap);
        long dt = (System.currentTimeMillis() - t0);
        if (dt > 1000) {
          log.warn("CCEA.postCommitUnitOfWork : Time taken for RemoteTransactionNotification handlers=" + dt);
        }

      }
      catch (Exception jmse) {
        log.warn("CCEA.postCommitUnitOfWork : error when broadcasting changes after commit", jmse);
      }
    }
  }

  /**
   * The result does not depend on iteration order over the unordered HashSet. Any dealing class in
   * the change set makes it a dealing transaction, so a mixed change set always counts as dealing.
   */
  private boolean isDealingTransaction( Set<String> changeSet) {
    // a change set holding only audit events counts as a dealing transaction
    if (changeSet.size() == 1 && changeSet.contains("com.galtaren.audit.AuditEventC")) {
      return true;
    } 
    try {
      for (String aChangeSet : changeSet) {
        
        Class changedClass = Class.forName(aChangeSet);
        if (PersistenceFactory.getPersistenceMBean().isDealingTxnClass(changedClass))
          return true;

      }
    }catch (ClassNotFoundException e){
      log.warn("CCEA.isDealingTransaction : error cannot load changed class "+changeSet,e);
      //return false at the end..
    }
    return false;
  }


  /**
   * Maps each entity class name to a list of [objectId, version] pairs. For example, two new
   * trades give "TradeC" -> [[7,1],[8,1]]. A null list yields an empty map.
   */
  private HashMap processEntities(List objects) {
    HashMap result = null;
    try {
      // Add Objects to HashMap based on entity Class names
      if (objects != null) {
        Iterator iter = objects.iterator();
        result = new HashMap(objects.size());
        while (iter.hasNext()) {
          Entity dobj = (Entity) iter.next();
          List tupel = new ArrayList(2);
          tupel.add(new Long(dobj.getObjectId()));
          tupel.add(new Long(dobj.getVersion()));
          List classChanges = (List)result.get(dobj.getClass().getName());
          if(classChanges==null){
            classChanges=new ArrayList();
            result.put(dobj.getClass().getName(),classChanges);
          }
          classChanges.add(tupel);
        }
      }
      else {
        result = new HashMap(1);
      }
    }
    catch (Exception e) {
      log.warn("CCEA.processEntities : error when collecting changes after commit", e);
    }
    return result;
  }

  /**
   * Execute the functors specified for the current transaction. If functors are specified to be executed remotely only, they are skipped.
   *
   * @param functorNames ArrayList
   */
  private void processFunctors(ArrayList functorNames) {
    try {
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200).append("CCEA.processFunctors").append(" : ").append("Start processing functors").append("=").append(
                  functorNames).toString());
      }
      // we traverse the list and get hold of the functors by name
      Iterator iter = functorNames.iterator();
      while (iter.hasNext()) {
        HashMap map = (HashMap) iter.next();
        String onlyRemoteFlag = (String) map.get("idc_handler_remote_only");
        // Entries flagged "1" are executed only by receivers of the JMS message, never on the
        // committing server.
        if ("1".equals(onlyRemoteFlag)) {
          //it's a remote functor and we only have to handle jms notifications
          continue;
        }
        String name = (String) map.get("IDC_REMOTE_FUNCTOR_NAME");
        // This removes the name from the shared map, and that map is also inside the already sent
        // message object. Listeners' onCommit receives the properties without the name.
        map.remove("IDC_REMOTE_FUNCTOR_NAME");
        executeFunctor(name, map);

      }

    }
    catch (Exception ex) {
      log.warn("CCEA.processFunctors : error when processing functors", ex);
    }
  }

  private void executeFunctor(String functorName, Map functorProps) {
    try {
      // The functor needs a public no-argument constructor and a public onCommit(HashMap). A
      // missing class is logged at debug level only and skipped silently.
      Class rtnhClass = Class.forName(functorName);
      Class[] params = { HashMap.class };
      Method m = rtnhClass.getMethod("onCommit", params);
      // A fresh instance is created per invocation, so handlers cannot keep state between commits.
      RemoteTransactionNotification h = (RemoteTransactionNotification) rtnhClass.newInstance();
      HashMap map = (HashMap) functorProps;
      Object[] funargs = {map};
      m.invoke(h, funargs);//invoke on instance
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200).append("CCEA.executeFunctor").append(" : ").append("Executed functor").append("=").append(
            functorName).append(",functorProps=").append(functorProps).toString());
      }
    }
    catch (ClassNotFoundException e) {
      if (log.isDebugEnabled()) {
        log.debug("CCEA.executeFunctor : can't find the functor class: " + functorName);
      }
    }
    catch (Exception e) {
      log.warn("CCEA.executeFunctor : error when executing functor " + functorName,e);
    }
  }

}
