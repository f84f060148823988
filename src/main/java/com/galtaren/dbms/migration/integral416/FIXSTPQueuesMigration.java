package com.galtaren.dbms.migration.integral416;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.jmsx.JMSBroker;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.jmsx.er.CreateSonicQueuesC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.configuration.XMLConfigLoader;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.user.Organization;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Creates the Sonic Queues required for the FIX STP Feature
 *
 */
public class FIXSTPQueuesMigration extends FileLoaderC implements DataLoader {

  /**
   * Broker short name looked up in the JMS broker table; replaced by "-broker" and shared by every
   * instance because it is static.
   */
  static String sonicBroker = "Sonic";

  public static final String DOWNLOAD_FORMAT_FIX = "FIX";
  public static final String DOWNLOAD_FIX_JNDI_NAME_KEY = "Integral_STP_DOWNLOAD_FIX";

  /**
   * The partition in which the download queues will be created.
   */
  public String view = "/Brokers/Broker1";

  /**
   * Copied onto CreateSonicQueuesC before the queues are created; set by the "-test" flag.
   */
  public boolean testMode = false;

  public static void main(String[] args) {
    FIXSTPQueuesMigration loader = new FIXSTPQueuesMigration();
    try {
      loader.setOptions(args);
      loader.run();
    } catch(IllegalStateException e) {
      throw e;

    } catch(Exception e) {
      loader.logError("FIXSTPQueuesMigration.main.ERROR : Error encountered during FIX STP Queues migration.", e);
    }
  }

  /**
   * Options are matched case-insensitively; "-view" and "-broker" take the next argument, which
   * must be present or the array index goes out of bounds.
   */
  public void setOptions(String[] args) {
    super.setOptions(args);
    for(int i=0; i<args.length; i++) {
      if (args[i].equalsIgnoreCase("-test")) {
        testMode = true;
      } else if (args[i].equalsIgnoreCase("-view")) {
        view = args[++i];
      } else if (args[i].equalsIgnoreCase("-broker")) {
        sonicBroker = args[++i];
      }
    }
  }

  /**
   * The file name is ignored; the whole run is done by updateQueues.
   */
  public boolean load(String aFileName) {
    boolean passed = true;
    passed &= updateQueues();
    if(passed) {
      log.info("Successfully executed FIXSTPQueuesMigration");
    } else {
      log.error("Error in running FIXSTPQueuesMigration");
    }
    return passed;
  }

  /**
   * We need to get all the orgs and for the ones with download format FIX
   * <ol>
   * <li> Create the queue name as follows. DOWNLOAD_FIX_JNDI_NAME_KEY + "." + org
   * <li> set this queue name as the in destination of the org's download external system
   * <li> for all tps of the org with download format FIX, create the queue name as follows. DOWNLOAD_FIX_JNDI_NAME_KEY + "." + org + "." + tp
   * <li> Add this queue name to the  tp object.
   * <li> Add the queue to the queue set for later creation in the jndi table.
   * </ol>
   * @return true if the queues were updated and created, false otherwise
   */
  private boolean updateQueues() {
    // Any failure is logged and reported as false; the entries saved before the failure stay
    // saved.
    try {
      JMSBroker broker = getJMSBroker(sonicBroker);
      if(broker == null) {
        log.error("FIXSTPQueuesMigration.updateQueues Broker not found " + sonicBroker);
        return false;
      }

      ExpressionBuilder eb = new ExpressionBuilder();
      Expression mainNameSpaceExpr = eb.get("shortName").equal("MAIN");
      // The MAIN namespace is read from its own session and shared by every JNDI entry created
      // below; it may be null if no MAIN row exists.
      NamespaceC namespace = (NamespaceC)PersistenceFactory.newSession().readObject(NamespaceC.class, mainNameSpaceExpr);

      UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
      // Clears the session's read-only classes so that the organizations, external systems and
      // trading parties registered below can be written.
      uow.removeAllReadOnlyClasses();
      // A set, so a queue name reached twice gets one JNDI entry and is passed to queue creation
      // once.
      Set queues = new HashSet(16);
      for(Organization org : ReferenceDataCacheC.getInstance().getOrgs()) {
        if(org == null) {
          continue;
        }
        String downloadFormat =
            (org.getCustomFieldValue("DirectFX_DownloadExtSys") == null) ? null :
                (String)((Entity)org.getCustomFieldValue("DirectFX_DownloadExtSys")).getCustomFieldValue("DirectFX_TradeDownloadFormat");

        // For example, org "ABC" gives "Integral_STP_DOWNLOAD_FIX.ABC"; the name is built for
        // every org, because the trading-party queues below use it as a prefix.
        String queueJNDIName = DOWNLOAD_FIX_JNDI_NAME_KEY + '.' + org.getShortName();
        
        //for FI
        if (downloadFormat != null && downloadFormat.equals(DOWNLOAD_FORMAT_FIX)) {
          //registered object should be used for writing
          org = (Organization)uow.registerObject(org);
          // The format was read from this same custom field, so it is non-null on this branch and
          // this creation path does not run here.
          if (org.getCustomFieldValue("DirectFX_DownloadExtSys") == null) {
            createSTPDownloadExtSysForFI(org);
            log.warn("FIXSTPQueuesMigration.updateQueues. Created CF DirectFX_DownloadExtSys for org " + org.getShortName());
          }
          ExternalSystem externalSystem = (ExternalSystem)org.getCustomFieldValue("DirectFX_DownloadExtSys");
          if(externalSystem != null) {
            // Registered so the in-destination change is written when the unit of work commits.
            externalSystem = (ExternalSystem)uow.registerObject(externalSystem);
            //set the in destination on the ext system
            externalSystem.setInDestination(queueJNDIName);
            queues.add(queueJNDIName);
            log.info("FIXSTPQueuesMigration.updateQueues. Updated org " + org.getShortName() + ", with queue " + queueJNDIName);
          } else {
            log.error("FIXSTPQueuesMigration.updateQueues - Unable to get Download ExternalSystem for org : " + org.getShortName());
          }
        }

        //now for the customers for this fi
        for(Object tpObject : org.getTradingParties()) {
          TradingParty tp = (TradingParty)tpObject;
          if (tp.getStpDownloadFormat() != null && tp.getStpDownloadFormat().equals(DOWNLOAD_FORMAT_FIX)) {
            tp = (TradingParty)uow.registerObject(tp);
            // For example, trading party "C1" of org "ABC" gives
            // "Integral_STP_DOWNLOAD_FIX.ABC.C1".
            String tempQueueJNDIName = queueJNDIName + '.' + tp.getShortName();
            tp.setStpDownloadQueue(tempQueueJNDIName);
            queues.add(tempQueueJNDIName);
            log.info("FIXSTPQueuesMigration.updateQueues. Updated tp " + tp + ", with queue " + tempQueueJNDIName);
          }
        }
      }

      // Each JNDI entry is saved in its own unit of work, so the entries are written before the
      // org and trading-party changes are committed below.
      for(Object queuesObject : queues) {
        String queueJNDIName = (String)queuesObject;
        createJNDIEntry(queueJNDIName,
            queueJNDIName,
            broker,
            (VirtualServer)ReferenceDataCacheC.getInstance().getEntityByShortName("GLOBALVS", VirtualServerC.class, null, 'A'),
            namespace);
      }
      uow.commit();
      //now that the jdni entries are created lets create the persistent queues
      //on the sonic server.
      CreateSonicQueuesC createSonicQueues = new CreateSonicQueuesC();
      createSonicQueues.testMode = testMode; // keep the test mode in sync.
      String bURL = XMLConfigLoader.getInstance().resolveReferences(broker.getBeanProperty("brokerURL"));
      String hostNameURL = "";
      if (bURL != null) {
        hostNameURL = bURL.substring(6);
      }
      String user = broker.getBeanProperty("brokerAdminUserName");
      String password = broker.getBeanProperty("brokerAdminUserPassword");
      String domainName = broker.getBeanProperty("brokerDomain");
      createSonicQueues.createQueues(hostNameURL, user, password, view, domainName, queues);
      return true;
    } catch (Exception e) {
      log.error("Error in FIXSTPQueuesMigration.updateQueues", e);
      return false;
    }
  }

  private JMSBroker getJMSBroker(String name) {
    try {
      ExpressionBuilder eb = new ExpressionBuilder();
      Expression expr = eb.get("shortName").equal(name);
      return (JMSBroker)(PersistenceFactory.newSession()).readObject(JMSBrokerC.class, expr);
    }
    catch (Exception e) {
      log.error("FIXSTPQueuesMigration.getJMSBroker.ERROR : Error while retrieving JMS brokers." + name, e);
      return null;
    }
  }

  /**
   * Method to create a JNDIEntry for the given JNDIName
   */
  private boolean createJNDIEntry(String jndiName, String jmsName, JMSBroker broker, VirtualServer vs, Namespace namespace) {
    //query the jndi table first
    if(queryJNDIEntry(jndiName, vs.getShortName()) != null) {
      return true;
    }
    JNDIEntry jndiEntry = null;
    try {
      Session session = PersistenceFactory.newSession();
      UnitOfWork uow = session.acquireUnitOfWork();
      uow.removeAllReadOnlyClasses();
      // The broker, virtual server and namespace are only referenced, not changed, so marking them
      // read-only stops the commit from writing them.
      uow.addReadOnlyClass(JMSBrokerC.class);
      uow.addReadOnlyClass(VirtualServerC.class);
      uow.addReadOnlyClass(NamespaceC.class);
      JNDIEntryC registeredJNDIEntry = (JNDIEntryC)uow.registerObject(new JNDIEntryC());
      registeredJNDIEntry.setJmsBroker(broker);
      registeredJNDIEntry.setJndiName(jndiName);
      registeredJNDIEntry.setJmsName(jmsName);
      registeredJNDIEntry.setQueueEntry(true);
      registeredJNDIEntry.setScope("GLOBAL");
      registeredJNDIEntry.setServerGroup(vs.getServerGroup());
      // A time-to-live of 0 means messages do not expire under the JMS convention.
      registeredJNDIEntry.setTimeToLive(0);
      registeredJNDIEntry.setPriority(4);
      registeredJNDIEntry.setDeliveryMode(1);
      registeredJNDIEntry.setDiscardable(false);
      registeredJNDIEntry.setVirtualServer(vs);
      registeredJNDIEntry.setNamespace(namespace);
      uow.commit();
      log.warn("FIXSTPQueuesMigration.createJNDIEntry.INFO : Created a new JNDI entry for broker=" + broker +",jndiName=" + jndiName);
    } catch (Exception e) {
      // A failed commit still counts as success if the entry can now be found, for example when
      // another writer saved it first.
      jndiEntry = queryJNDIEntry(jndiName, vs.getShortName());
      if (jndiEntry == null) {
        log.error("FIXSTPQueuesMigration.createJNDIEntry : Error creating JNDIEntry ", e);
        return false;
      }
    } finally {
      // The result of this lookup is not used in the return value.
      jndiEntry = queryJNDIEntry(jndiName, vs.getShortName()) ;
    }

    return true;
  }

  /**
   * Private Method to look up the JNDI entry for a given JNDI name on the given virtualServer.
   *
   * @param jndiName    : The jndiEntry's jndiName.
   * @param virtualServerName : Virtual server on which the jndiEntry is deployed.
   * @return the existing JNDIEntry, or null if none is found or the query fails.
   */
  private JNDIEntry queryJNDIEntry(String jndiName, String virtualServerName)  {
    JNDIEntry jndiEntry = null;
    try {
      ExpressionBuilder eb = new ExpressionBuilder();
      Expression expr = eb.get("jndiName").equal(jndiName)
          .and(eb.get("virtualServer").get("shortName").equal(virtualServerName));
      jndiEntry = (JNDIEntry)(PersistenceFactory.newSession()).readObject(JNDIEntryC.class, expr);
    } catch (Exception e) {
      log.error("FIXSTPQueuesMigration.queryJNDIEntry.ERROR : Exception while querying the JNDI Entry for " + jndiName, e);
    }
    return jndiEntry;
  }

  /**
   * Create the DirectFX_DownloadExtSys custom field on the give org
   * @param org the organization to add the download external system to
   */
  public void createSTPDownloadExtSysForFI(Organization org)
  {
    try
    {
      ExternalSystem extSys = ExternalSystemFactory.newExternalSystem("DOWNLOAD");
      // The new system and the org's namespace are registered so that their changes join the
      // caller's unit of work.
      extSys = (ExternalSystem)extSys.getRegisteredObject();
      Namespace namespace = org.getNamespace();
      namespace = (Namespace)namespace.getRegisteredObject();
      extSys.setNamespace(namespace);
      extSys.putCustomField("DirectFX_TradeDownloadMode","No Download");
      // The new system gets format FinXML51, not FIX.
      extSys.putCustomField("DirectFX_TradeDownloadFormat","FinXML51");
      extSys.putCustomField("DirectFX_BrokerReference","");
      extSys.putCustomField("DirectFX_Vendor","");
      org.putCustomField("DirectFX_DownloadExtSys",extSys);
      org.putCustomField("DirectFX_DownloadWithoutCustomer",new Boolean(true));
    }
    catch(Exception e)
    {
      // Errors are only logged, so the caller then finds the custom field still null.
      log.error("FIXSTPQueuesMigration.createSTPDownloadExtSysForFI: Error creating STP Download External System.", e);
    }
  }
}
