/*
 * Exercises a virtual server's control workflow against a running server: control messages are
 * sent over JMS, and the runtime MBean flags, the LOCAL system properties in the database and the
 * heartbeat text are then checked. Fields resolved when the test is constructed (virtual server
 * name, runtime MBean, entity service) are shared across the tests. testState and fail are shared
 * between the heartbeat test and its JMS listener. Each control round sends a message, waits two
 * seconds, then checks; the heartbeat test changes flags in phases separated by five-second waits.
 * Tests that touch the database acquire their own unit of work and commit at the end.
 */
package com.galtaren.management.virtualServerMsg.test;

import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.jmsx.heartbeats.HeartbeatFactory;
import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.management.util.ManagementMBean;
import com.galtaren.management.util.ManagementUtil;
import com.galtaren.management.virtualServerMsg.VirtualServerControlMessageSenderServiceC;
import com.galtaren.management.virtualServerMsg.VirtualServerMsgJMSListenerC;
import com.galtaren.management.virtualServerMsg.VirtualServerMsgManagerC;
import com.galtaren.management.virtualServerMsg.serverStatus.VirtualServerStatusC;
import com.galtaren.persistence.EntityService;
import com.galtaren.persistence.EntityServiceFactory;
import com.galtaren.persistence.Persistence;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.startup.ServerStartupLogC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.configuration.Server;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.runtime.ServerRuntimeMBean;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.test.PTestCaseC;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Vector;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.UnitOfWork;

public class VirtualServerControlPTestC extends PTestCaseC { 

    public VirtualServerControlPTestC(String name) {
        super(name);
    }

        /**
         * Management MBean supplying the server control topic name that testServerControl listens
         * on.
         */
        ManagementMBean mb = ManagementUtil.getManagementMBean();

        String stringToCheck = "";
        
    /**
     * Runtime MBean whose rates, trades and logins flags are checked after each control message;
     * the heartbeat test also uses it as the monitor that groups each testState change with its
     * flag updates.
     */
    final  ServerRuntimeMBean serverRunTimeMbean = RuntimeFactory.getServerRuntimeMBean();
        /**
         * Name of this server's virtual server; it filters control messages, selects LOCAL
         * properties in the database and identifies the VirtualServerC row read by the persistence
         * tests.
         */
        String vsName =ConfigurationFactory.getServerMBean().getVirtualServerName();
        ServerMBean serverMB = ConfigurationFactory.getServerMBean();
        EntityService es = EntityServiceFactory.getEntityService();
        /**
         * Phase label the heartbeat listener reads to choose the substring the current heartbeat
         * must contain; it starts as "default", so heartbeats before the first change are checked
         * too.
         */
        String testState = "default";
        /**
         * Empty means no heartbeat mismatch so far; the listener overwrites it on each mismatch,
         * so only the latest failure text reaches the final check.
         */
        String fail = "";
       
    /**
     * Builds a status message for this virtual server with fixed ports, user and the rates
     * property type, not persisted and selected; callers override type, persist and select as
     * needed.
     */
    private VirtualServerStatusC getDefaultServer() {
            VirtualServerStatusC vss = new VirtualServerStatusC();
            vss.setVsName(vsName);
            try {
                // Uses the local host's address; if the lookup throws, a fixed literal address is
                // used instead so the message can still be built.
                vss.setIPAddress(InetAddress.getLocalHost().getHostAddress());
            } catch (Exception e) {
                vss.setIPAddress("203.0.113.xxx");
            }
                vss.setPort("8080");
                vss.setJmxPort("1099");
                vss.setType("IDC.SERVER.RATESENABLED");
                vss.setPersist(false);
                vss.setSelect(true);
                vss.setUserName("testUser");
                return vss;
    }

        /**
         * Registers a listener on the control topic, restricted by a selector to this virtual
         * server, then runs the disable/enable round for each of the three properties in turn.
         */
        public void testServerControl() {

            VirtualServerStatusC vss = getDefaultServer();
            stringToCheck = vss.toString();
            try {
                VirtualServerMsgJMSListenerC listener =
                    new VirtualServerMsgJMSListenerC();
                // Example: with vsName "VS1" the selector is vsName = 'VS1', so messages addressed
                // to other virtual servers are not delivered to this listener.
                String selector =
                    new StringBuilder(30).append("vsName = '").append(vsName).append('\'').
                            toString();

                // The status handler is subscribed and the listener registered before any message
                // is sent, so that the messages sent by checkServerControlAction can be received.
                VirtualServerMsgManagerC.getInstance().subscribeVirtualServerStatusHandler();
                HiPerfJMSManager.getInstance().setMessageListenerForDestination(
                        mb.getServerControlMessageTopic(), listener, selector);
                log.debug("VirtualServerMsgStartupC:startup: Control Message workflow handler started!!!");
                 checkServerControlAction("IDC.SERVER.RATESENABLED");
                 checkServerControlAction("IDC.SERVER.TRADESENABLED");
                 checkServerControlAction("IDC.SERVER.LOGINSENABLED");
                
            } catch (Exception e) {
                // A failure during setup or the rounds that surfaces as an Exception is logged
                // here rather than rethrown.
                log.error("Error in initialization. ", e);
            }
        }

    /**
     * One round per property: first a non-persisted message turning it off, then a persisted
     * message turning it on, each followed by a two-second wait before the checks.
     */
    private void checkServerControlAction(String propName){
        boolean select = true;
          VirtualServerStatusC vss = getDefaultServer();
        vss.setType(propName);
        vss.setPersist(false);
        // With select true this sends false, so the first check expects the flag to be disabled.
        vss.setSelect(!select); 
        VirtualServerControlMessageSenderServiceC.getServerControlMessageSender().
                        sendServerControlMessage(vss);

        // Fixed delay; the checks that follow assume the listener side has processed the message
        // within two seconds.
        sleep(2000);
        checkServerPropertiesStatus(propName, (!select));   
        
        // The second message is persisted, so the LOCAL database row and the scoped runtime value
        // are checked as well as the flag.
        vss.setPersist(true);
        vss.setSelect(select);
        VirtualServerControlMessageSenderServiceC.getServerControlMessageSender().
              sendServerControlMessage(vss);

        sleep(2000);
        checkInMemoryPropertyStatusForDatabaseLocalValue(propName, select);                
        checkServerPropertiesStatus(propName, select);

    }
    
    /**
     * Despite its name, checkNegative is the expected flag value: false fails when the flag is on,
     * and true fails when it is off. Example: ("IDC.SERVER.TRADESENABLED", false) with
     * isTradesEnabled() true fails with the Trade message. A property name matching none of the
     * three checks nothing.
     */
    private void checkServerPropertiesStatus(String propName, boolean checkNegative){
                  if (propName.equals("IDC.SERVER.RATESENABLED")){
                      if(!checkNegative){
                          if (serverRunTimeMbean.isRatesEnabled()) {
                              fail("Server status control workflow not working properly - Rate");
                              }
                      }          
                      else if (!serverRunTimeMbean.isRatesEnabled()) {
                              fail("Server status control workflow not working properly - Rate");
                          
                          }
                       }
                       if (propName.equals("IDC.SERVER.LOGINSENABLED")){
                          if(!checkNegative){
                              if (serverRunTimeMbean.isLoginsEnabled()){
                            fail("Server status control workflow not working properly - Login");}
                          }else if (!serverRunTimeMbean.isLoginsEnabled()){
                              fail("Server status control workflow not working properly - Login");
                          }
                       }
                       if (propName.equals("IDC.SERVER.TRADESENABLED")){
                          if(!checkNegative){
                              if (serverRunTimeMbean.isTradesEnabled()){
                            fail("Server status control workflow not working properly - Trade");}
                          }else if (!serverRunTimeMbean.isTradesEnabled()){
                              fail("Server status control workflow not working properly - Trade");
                          } 
                       }     
    
            }
         
    /**
     * Reads LOCAL-scope SystemPropertyC rows matching the property name and this virtual server,
     * then requires both the first row's value and the runtime value for scope argument 1 to equal
     * the text form of select.
     */
    private void checkInMemoryPropertyStatusForDatabaseLocalValue(String propName, boolean select){
        try{

            ExpressionBuilder eb = new ExpressionBuilder();
            UnitOfWork uow = PersistenceFactory.getActiveServerSession().acquireUnitOfWork();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(SystemPropertyC.class);
            Expression exp = 
                eb.get("shortName").equal(propName).and(eb.get("virtualServer").get("shortName").
                                                        equal(vsName)).and(eb.get("scope").equal("LOCAL"));
            raq.setSelectionCriteria(exp); 
                        
            // Only the first matching row is examined; an empty result fails with the "does not
            // exist" message.
            Vector spVect = (Vector)uow.executeQuery(raq); 
            if (spVect.size()==0) { 
              fail(propName+" property does not exist in DB even after persist");
            }
            else{
              SystemPropertyC sp = (SystemPropertyC)spVect.elementAt(0);
              // Compared as text, so with select true the stored value must be exactly "true";
              // "TRUE" or "1" would fail.
              if (!sp.getValue().equals(String.valueOf(select))){
                fail(propName+"'s value "+select+" not updated in database even after persist");
              }
            }
            if (!serverRunTimeMbean.getPropertyForScope(propName, 1).equals(String.valueOf(select))) {
                fail("Server status control workflow not working properly: Database scope property not saved ");
                    }
                    
        }catch(Exception e){
        // Exceptions from the query or from the value comparisons are printed, not rethrown.
        e.printStackTrace();
        }
    }
    
        /**
         * Checks that creating the server control properties changes the scope 0 rates value from
         * "false" to "true"; a null value counts as "false" in both assertions.
         */
        public void testServerControlPropertiesCreation(){        
        try{
            UnitOfWork uow = PersistenceFactory.getActiveServerSession().acquireUnitOfWork();
            ServerRuntimeMBean srm = RuntimeFactory.getServerRuntimeMBean();
            
            assertEquals((srm.getPropertyForScope("IDC.SERVER.RATESENABLED", 0) != null)?srm
                                                                                                                                                                                                        .getPropertyForScope("IDC.SERVER.RATESENABLED", 0):"false","false");
               ServerStartupLogC sslc = new ServerStartupLogC();
               // The VirtualServerC is registered in the same unit of work, so the created
               // properties refer to its working copy.
               sslc.createServerControlSystemProperties(uow, (VirtualServerC) uow.registerObject(es.readObject(VirtualServerC.class, vsName))); 
            // This read happens before uow.commit(), so it expects the new value to be visible
            // before the commit.
            assertEquals((srm.getPropertyForScope("IDC.SERVER.RATESENABLED", 0) != null)?srm.getPropertyForScope("IDC.SERVER.RATESENABLED", 0):"false","true");
            uow.commit();     
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
      /**
       * Thread.sleep wrapper; an interruption is logged and the wait ends early.
       */
      public void sleep(long sleepIntrvl){
            try{
            Thread.sleep(sleepIntrvl);
            }catch(Exception e){
                log.error("Error in sleep.");
            }
        }

    
    /**
     * Requires all three flags enabled, then expects that after the same test property is written
     * twice with the fatal error code property set, logins, trades and rates are all disabled.
     */
    public void testFailureDueToFatalOracleException() {
    	
        Persistence pmb = (Persistence)PersistenceFactory.getPersistenceMBean();
        
        try{ 
			 final ServerRuntimeMBean srt = RuntimeFactory.getServerRuntimeMBean();
			            
			 assertTrue(srt.isLoginsEnabled());
             assertTrue(srt.isTradesEnabled());
             assertTrue(srt.isRatesEnabled());
			
			 
			// Sets the fatal database error codes property to "1" with scope argument 1; the
			// finally block removes it again.
			pmb.setProperty("IDC.Persistence.Database.Fatal.Error.Codes", "1", 1, null);
			
			createTestSystemProperty();
			
			// Second creation of a property with the same short name "MY.TEST.PROP"; after it the
			// three flags are asserted false.
			createTestSystemProperty();
			
			// Boolean.valueOf("false").booleanValue() is simply false.
			assertEquals(srt.isLoginsEnabled(), Boolean.valueOf("false").booleanValue());
            assertEquals(srt.isTradesEnabled(), Boolean.valueOf("false").booleanValue());
            assertEquals(srt.isRatesEnabled(), Boolean.valueOf("false").booleanValue());
    	
                         
        }catch(Exception e){
        } finally{
        	// Cleanup runs whatever happened above: the fatal code list is removed, and the test
        	// property is read by its short name and deleted in its own unit of work.
        	try{
        	pmb.removeProperty("IDC.Persistence.Database.Fatal.Error.Codes", 1);
        	
        	SystemPropertyC sp1 = (SystemPropertyC)es.readObject(SystemPropertyC.class, "MY.TEST.PROP");
        	UnitOfWork uow = PersistenceFactory.getActiveServerSession().acquireUnitOfWork();
        	uow.deleteObject(sp1);
        	uow.commit();        

        	
        	}catch(Exception e){
        	e.printStackTrace();
        	}
        } 
    	
    }
    
    /**
     * Creates a LOCAL SystemPropertyC named MY.TEST.PROP with value "true" for this virtual server
     * and its server group, committing in a new unit of work; database and other exceptions are
     * logged separately and neither is rethrown.
     */
    private void createTestSystemProperty(){
	

	SystemPropertyC sp = new SystemPropertyC();
	try {	
		UnitOfWork uow = PersistenceFactory.getActiveServerSession().acquireUnitOfWork();
		
		// The virtual server is registered in the same unit of work, so the property's reference
		// points at a working copy there.
		VirtualServer vs = (VirtualServerC) uow.registerObject(es.readObject(VirtualServerC.class, vsName));
		
		// Values are set on the working copy returned by registerObject, because EclipseLink
		// commits the changes made to registered clones.
		SystemPropertyC spReg = (SystemPropertyC) uow.registerObject(sp);
		spReg.setShortName("MY.TEST.PROP");
		spReg.setStringValue("true");
		spReg.setVirtualServer( vs );
		spReg.setServerGroup(vs.getServerGroup());
		spReg.setScope("LOCAL");
		spReg.setDescription("Created by TESTCASE");     
		uow.commit();
		
	} catch ( IdcDatabaseException dbe ) { 
		log.error("DatabaseException in createTestSystemProperty(). ", dbe);
	} catch ( Exception e) {
		log.error("Exception in createTestSystemProperty(). ", e);
	} 
}   
    
    /**
     * Drives the runtime flags through six phases and checks the heartbeat text published in each
     * phase against one expected substring.
     */
    public void testHeartBeatComingFromVirtualServer(){
    	 try{
    		
            MessageListener ml = new MessageListener() {
                // Runs on the JMS delivery thread, so a mismatch is recorded in the fail field for
                // the test thread to report at the end instead of failing here.
                public void onMessage(Message m) {
                    try {
                        TextMessage msg = (TextMessage)m;
                        log.info("MESSAGE: " + msg.getText());
                       log.info("testState "+testState);
                        // Each phase requires one fixed substring; a heartbeat lacking the
                        // substring for the current testState marks that phase failed.
                        if(testState.equals("default") && (msg.getText().indexOf("RatesEnbl=110,TradesEnbl=110,LoginsEnbl=110") ==-1)){                        	
                        	fail="Failed in default test case";
                        } 
                        if(testState.equals("firstTest") && (msg.getText().indexOf("RatesEnbl=000,TradesEnbl=011,LoginsEnbl=010") ==-1)){
                        	fail="Failed in first-Test case";
                        } 
                         if(testState.equals("thirdTest") && (msg.getText().indexOf("RatesEnbl=111,TradesEnbl=101,LoginsEnbl=101") ==-1)){
                        	fail="Failed in third-Test case";
                        }  
                        // From secondTest onward the expected text includes the 3000 interval, the
                        // web server URL and the jmx port 9999 that are set as properties below.
                        if(testState.equals("secondTest") && (msg.getText().indexOf("RatesEnbl=111,TradesEnbl=110,LoginsEnbl=110,HBIntr=3000,servURL=http://localServer.example,jmxPort=9999") ==-1)){
                        	fail="Failed in secon-Test case";
                        }  
                        if(testState.equals("42362-Pre-Test") && (msg.getText().indexOf("RatesEnbl=001,TradesEnbl=110,LoginsEnbl=111,HBIntr=3000,servURL=http://localServer.example,jmxPort=9999") ==-1)){
                        	fail="Failed in 42362-Pre-Test case";
                        }
					   if(testState.equals("42362-Post-Test") && (msg.getText().indexOf("RatesEnbl=111,TradesEnbl=110,LoginsEnbl=111,HBIntr=3000,servURL=http://localServer.example,jmxPort=9999") ==-1)){
					   	fail="Failed in 42362-Post-Test case";
					   }  
					   
                    } catch (Exception e) {
					   e.printStackTrace();
                    }
                }
            };
        	// Listens on the heartbeat topic with an empty selector, registered before properties
        	// and flags change so heartbeats from every phase are seen.
        	HiPerfJMSManager.getInstance().setMessageListenerForDestination("TOPIC.HEARTBEAT.SERVICE", ml, "");

    		((Server)serverMB).setProperty("Idc.VirtualServer.Heartbeat.publish.interval", String.valueOf(3000), 0, String.valueOf(5000));
            ((Server)serverMB).setProperty("IDC.APP.WEBSERVER.URL", "http://localServer.example" , 0, null);
            ((Server)serverMB).setProperty("AppServerURL", "jnp://localhost:9999" , 0, null);
            
            // Starting state: all three flags enabled and the manual-disable markers cleared,
            // while testState stays "default".
            synchronized(serverRunTimeMbean) {
                serverRunTimeMbean.setRatesEnabled(true, true,new HashMap<String, String>(2));
                serverRunTimeMbean.setRatesDisabledManually(false);                
                serverRunTimeMbean.setTradesEnabled(true, true,new HashMap<String, String>(2));
                serverRunTimeMbean.setTradesDisabledManually(false);                
                serverRunTimeMbean.setLoginsEnabled(true, true,new HashMap<String, String>(2));
                serverRunTimeMbean.setLoginsDisabledManually(false);                
			 }
            
			// Called only after the interval, the URLs and the flags are in place.
			HeartbeatFactory.getHeartbeatPublisherInstance();
            log.info("~~~~~~~~~~~~~SLEEP: START~~~~~~~~~~~~~~~");
			// Five seconds exceed the 3000 ms publish interval set above, so each phase should see
			// at least one heartbeat.
			Thread.sleep(5000); 
			log.info("~~~~~~~~~~~~~SLEEP: END~~~~~~~~~~~~~~~");
       
            synchronized(serverRunTimeMbean) {
				// testState changes inside the same synchronized block as the flags, grouping the
				// label with the flag state it describes.
				testState = "firstTest";
				serverRunTimeMbean.setRatesEnabled(false, false,new HashMap<String, String>(2));
                serverRunTimeMbean.setTradesEnabled(false, true,new HashMap<String, String>(2));
                serverRunTimeMbean.setTradesDisabledManually(true);                
                serverRunTimeMbean.setLoginsEnabled(false, true,new HashMap<String, String>(2));
			 }
            log.info("~~~~~~~~~~~~~SLEEP: START~~~~~~~~~~~~~~~");
			Thread.sleep(5000);
			log.info("~~~~~~~~~~~~~SLEEP: END~~~~~~~~~~~~~~~");
           
            synchronized(serverRunTimeMbean) {
				testState = "thirdTest";
                serverRunTimeMbean.setRatesEnabled(true, false,new HashMap<String, String>(2));
                serverRunTimeMbean.setRatesDisabledManually(true);
                serverRunTimeMbean.setTradesEnabled(true, false,new HashMap<String, String>(2));
                serverRunTimeMbean.setTradesDisabledManually(true);
                serverRunTimeMbean.setLoginsEnabled(true, false,new HashMap<String, String>(2));
                serverRunTimeMbean.setLoginsDisabledManually(true);
			 }
            log.info("~~~~~~~~~~~~~SLEEP: START~~~~~~~~~~~~~~~");
			Thread.sleep(5000);
			log.info("~~~~~~~~~~~~~SLEEP: END~~~~~~~~~~~~~~~");
			
            synchronized(serverRunTimeMbean) {
				testState = "secondTest";
                serverRunTimeMbean.setRatesEnabled(true, true,new HashMap<String, String>(2));
                serverRunTimeMbean.setTradesEnabled(true, true,new HashMap<String, String>(2));
                serverRunTimeMbean.setTradesDisabledManually(false);
                serverRunTimeMbean.setLoginsEnabled(true, true,new HashMap<String, String>(2));
                serverRunTimeMbean.setLoginsDisabledManually(false);
			 }
            log.info("~~~~~~~~~~~~~SLEEP: START~~~~~~~~~~~~~~~");
			Thread.sleep(5000);
			log.info("~~~~~~~~~~~~~SLEEP: END~~~~~~~~~~~~~~~");
			
            synchronized(serverRunTimeMbean) {
				testState = "42362-Pre-Test";
				serverRunTimeMbean.setRatesEnabled(false, false,new HashMap<String, String>(2));
				serverRunTimeMbean.setRatesDisabledManually(true);
				serverRunTimeMbean.setTradesEnabled(true, false,new HashMap<String, String>(2));
				serverRunTimeMbean.setTradesDisabledManually(false);
				serverRunTimeMbean.setLoginsEnabled(true, false,new HashMap<String, String>(2));
				serverRunTimeMbean.setLoginsDisabledManually(true);
			 }
			log.info("~~~~~~~~~~~~~SLEEP: START~~~~~~~~~~~~~~~");
			Thread.sleep(5000);
			log.info("~~~~~~~~~~~~~SLEEP: END~~~~~~~~~~~~~~~");
            
			// Only rates change here; trades and logins keep their 42362-Pre-Test settings.
			synchronized(serverRunTimeMbean) {
				testState = "42362-Post-Test";				
                serverRunTimeMbean.setRatesEnabled(true, false,new HashMap<String, String>(2));
			 }
			
			log.info("~~~~~~~~~~~~~SLEEP: START~~~~~~~~~~~~~~~");
			Thread.sleep(5000);
			log.info("~~~~~~~~~~~~~SLEEP: END~~~~~~~~~~~~~~~");
            // Reports the last recorded mismatch, if any, once all phases have run.
            if(!"".equals(fail)){
				fail(fail);
			 }
            
    	  } catch ( Exception e ) { 
          // Exceptions, including interruption of the sleeps, are logged and the test returns.
          log.error( "Exception in createTestSystemProperty(). ", e );
	      } 
    }
        

}
