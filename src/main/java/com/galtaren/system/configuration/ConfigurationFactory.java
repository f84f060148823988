/*
 * Keeps one shared factory instance, and each static method delegates to a protected instance
 * method on it, so a subclass instance placed in current can change how any object is built. It
 * lazily creates and caches the server, timer, organization and version MBeans. It finds or
 * creates the JMX MBeanServer by asking the server MBean which application server is running, then
 * uses a JNDI lookup, a search of the JVM's MBean servers, a new server, or an mx4j RMI
 * connection. registerMBean puts an IdcMBean into that server under its identifier and attaches
 * the listener classes it names, plus an optional global listener. Most failures are logged rather
 * than thrown, which can leave null results.
 */
package com.galtaren.system.configuration;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.timer.config.Timer;
import com.galtaren.time.IdcDateC;
import com.galtaren.util.Factory;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Manages the creation of concrete instance JMX MBeanServer and/or other resources
 * 
 */
public class ConfigurationFactory extends Factory {
	
	/**
	 * Shared instance behind every static method here; assigning a subclass instance redirects all
	 * of them to its overrides.
	 */
	protected static ConfigurationFactory current = new ConfigurationFactory();
	
	/**
	 * Lazily built singletons; volatile so that the double-checked locking in their getters hands
	 * other threads a fully constructed object.
	 */
	protected volatile ServerMBean serverMBean = null;
    protected volatile VersionMBean versionMBean = null;
    protected volatile Timer timerMBean = null;
    protected volatile OrganizationMBean organizationMBean = null;
    /**
     * Global listener added to each MBean registered while it is non-null; MBeans registered
     * before it is set never receive it.
     */
    protected NotificationListener defaultMBeanListener = null;
    
    /**
     * Cached MBeanServer; once non-null it is returned for local and remote requests alike,
     * without checking the server type again.
     */
    protected MBeanServer server = null;
    /**
     * Used by the static registerMBean; instance methods log through the inherited log field
     * instead.
     */
    protected static Log slog = LogFactory.getLog(ConfigurationFactory.class);

    /**
     * Sockets of the RMI registry and the mx4j adaptor that expose the MBean server: they take
     * connections from this host only, as the remote branch connects to rmi://localhost:1099.
     */
    private static final RMISocketFactory LOCAL_RMI_SOCKET_FACTORY = new RMISocketFactory() {
        @Override
        public Socket createSocket(String host, int port) throws IOException {
            // Outgoing connections are not restricted; only accepted connections are filtered.
            return new Socket(host, port);
        }

        @Override
        public ServerSocket createServerSocket(int port) throws IOException {
            // Anonymous ServerSocket subclass whose accept keeps waiting until a peer on this host
            // connects.
            return new ServerSocket(port) {
                @Override
                public Socket accept() throws IOException {
                    Socket socket = super.accept();
                    // A peer whose address is none of this host's is closed unread.
                    while (NetworkInterface.getByInetAddress(socket.getInetAddress()) == null) {
                        socket.close();
                        socket = super.accept();
                    }
                    // Only a peer whose address belongs to one of this host's network interfaces
                    // reaches the caller.
                    return socket;
                }
            };
        }
    };

    
    /**
     * Protected to ensure singleton
     */
    protected ConfigurationFactory() {
    	super();
    }
    
 
    // MBean Server Factory Methods
    
    protected ServerMBean _newServerMBean() {
        // Override point: a subclass returns its own ServerMBean implementation here.
        return new Server();
    }

    protected static ServerMBean newServerMBean() {
        // Here it is called from _getServerMBean while the factory lock is held, so one instance
        // is created per factory.
        return current._newServerMBean();
    }
    
    /**
     * Retrieve the MBean representing the Application Server.
     * 
     * @return The singleton instance of ServerMBean.
     */
    protected ServerMBean _getServerMBean() {
        // The first check avoids the lock once the MBean exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (serverMBean == null) {
            synchronized (this) {
                if (serverMBean == null) {
                    serverMBean = newServerMBean();
                }
            }
        }
        return serverMBean;
    }

    /**
     * Retrieve an MBean representing the Application Server.
     * 
     * @return The singleton instance of ServerMBean.
     */
    public static ServerMBean getServerMBean() {
        // Goes through current so a subclass override of _getServerMBean applies.
        return current._getServerMBean();
    }
    
    /**
     * Retrieves the Application Server specific MBeanServer.
     * 
     * @return the MBeanServer side single instance, possibly uninitialized.
     */
    public static MBeanServer getMBeanServer() {
        return current._getMBeanServer();
    }

    /**
     * Retrieves the Application Server specific MBeanServer.
     * 
     * @return the MBeanServer side single instance, possibly uninitialized.
     */
    protected MBeanServer _getMBeanServer() {
        // Plain lookups are local; only getRemoteMBeanServer passes true.
        return _getMBeanServer(false);
    }
    
    /**
     * Retrieves the Application Server specific MBeanServer (for remote connections).
     * 
     * @return the MBeanServer side single instance, possibly uninitialized.
     */
    public static MBeanServer getRemoteMBeanServer() {
        return current._getMBeanServer(true);
    }

    /**
     * Retrieves the Application Server specific MBeanServer for local or remote connections.
     * 
     * @return the MBeanServer side single instance, possibly uninitialized.
     */
    protected MBeanServer _getMBeanServer(boolean isRemote) {
    	// After any successful call the cached server is returned for both local and remote
    	// requests.
    	if (server != null) return server;
        
        // The branches are tested in this order and the first true type test wins, so a server
        // reporting several types takes the earliest branch.
        if(getServerMBean().isJBoss40Server()) {

    		/**
    		 * JBoss 4.0: use the MBean server of the 'jboss' domain
    		 */
        	MBeanServer aServer = null;
        	
        	try {
        		// Lists every MBeanServer created in this JVM through MBeanServerFactory.
        		ArrayList serversList = MBeanServerFactory.findMBeanServer(null);
        		
        		// The loop does not stop at a match: the last server whose default domain is
        		// "jboss" is kept, and if none matches, server stays null. aServer only records
        		// the last server inspected, for the error message.
        		for(Iterator i = serversList.iterator(); i.hasNext(); ) {
        			MBeanServer mBeanServer = (MBeanServer)i.next();
        			aServer = mBeanServer;
        			
        			log.info("CF._getMBeanServer : mbean server=" + mBeanServer 
        					+ ",defaultDomain=" 
        					+ (mBeanServer != null ? mBeanServer.getDefaultDomain() : null));
        			
                    if (mBeanServer.getDefaultDomain() != null
    						&& mBeanServer.getDefaultDomain().equals("jboss")) {
    					server = mBeanServer;
    				}
        		} 
           } catch(Exception e) {
               log.error("CF._getMBeanServer : error connecting to JBoss 4.0 MBean server=" + aServer, e);
           }
        } else if (getServerMBean().isOracleServer() || (isRemote && getServerMBean().isStandaloneServer())) {
            // Local Oracle access looks the server up in JNDI, and creates, binds and exposes one
            // over RMI when it is absent. Remote access (a stand-alone server's too) uses the
            // mx4j connector below.
            if (!isRemote) {
                try {
                    final String jndiName = "oracle.management.adminhome";
                    
                    // Both the provider URL and the initial context factory class are supplied by
                    // the server MBean.
                    String appServerURL =  getServerMBean().getApplicationServerURL();
                    String contextClass = getServerMBean().getInitialContextFactoryClassForServer();
                    
                    if (isRemote) {
                        contextClass = "com.evermind.server.rmi.RMIInitialContextFactory";
                    }
        
                    Properties prop = new Properties();
                    prop.put(Context.INITIAL_CONTEXT_FACTORY, contextClass);
                    prop.put(Context.PROVIDER_URL, appServerURL);
                    prop.put(Context.SECURITY_PRINCIPAL, "guest");
                    prop.put(Context.SECURITY_CREDENTIALS, "<credentials>");
                    
                    // If the context cannot be created, control goes to the outer catch and server
                    // stays null.
                    InitialContext ctx = new InitialContext(prop);   
                    try {
                        // A lookup failure is swallowed so that server stays null and a new server
                        // is created below.
                        server = (MBeanServer) ctx.lookup(jndiName);
                    } catch (Exception e) {
                        // swallow - fall through to register server below
                    }
                    
                    if (server == null) {
                        // Need to register server
                        server = MBeanServerFactory.createMBeanServer("Integral5");
                        
                        try {
                            // A bind failure is only logged; the new server is still exposed and
                            // returned.
                            ctx.bind(jndiName, server);
                            
                            log.info("CF._getMBeanServer : registered MBean server in local JNDI under " + jndiName);
                        } catch (Exception e) {
                            log.error("CF._getMBeanServer: error registering MBean server with local JNDI", e);
                        }                   
                        
                        // Expose the MBean server to remote clients through the mx4j JRMP adaptor
                        try {
                            // The adaptor binds under "jrmp" in the registry at this URL, which is
                            // the same name and URL that the remote branch connects to.
                            String remoteUrl = "rmi://localhost:1099";
                            ObjectName naming = new ObjectName("Naming:type=rmiregistry");
                            
                            // Installed JVM-wide before the naming service starts, so the
                            // registry's server socket is created through it. RMISocketFactory
                            // allows this only once per JVM and throws a SocketException
                            // otherwise, which lands in the catch below.
                            RMISocketFactory.setSocketFactory(LOCAL_RMI_SOCKET_FACTORY);
                            // The naming service must be running before the adaptor starts,
                            // because the adaptor binds into the registry at remoteUrl.
                            server.createMBean("mx4j.tools.naming.NamingService", naming);
                            server.invoke(naming, "start", null, null);
                    
                            // mx4j types are reached by reflection, so this code compiles without
                            // mx4j; a missing class gives a ClassNotFoundException, which is
                            // logged below.
                            Class standardMBeanProxy = Class.forName("mx4j.util.StandardMBeanProxy");                        
                            Class[] createParams = new Class[] {Class.class, MBeanServer.class, ObjectName.class};
                            Method createMethod = standardMBeanProxy.getMethod("create", createParams);
                        
                            Class jrmpAdaptorMBean = Class.forName("mx4j.adaptor.rmi.jrmp.JRMPAdaptorMBean");
                            Class[] setJNDINameParams = new Class[] {String.class};
                            Method setJNDIName = jrmpAdaptorMBean.getMethod("setJNDIName", setJNDINameParams);
                                
                            Class[] putJNDIPropertyParams = new Class[] {Object.class, Object.class};
                            Method putJNDIProperty = jrmpAdaptorMBean.getMethod("putJNDIProperty", putJNDIPropertyParams); 
                            
                            Method start = jrmpAdaptorMBean.getMethod("start", null);
                
                            ObjectName adaptor = new ObjectName("Adaptor:protocol=JRMP");
                            
                            server.createMBean("mx4j.adaptor.rmi.jrmp.JRMPAdaptor", adaptor);
                            Object[] createArgs = new Object[] {jrmpAdaptorMBean, server, adaptor};
                            // StandardMBeanProxy.create returns a proxy implementing
                            // JRMPAdaptorMBean that forwards calls to the registered adaptor
                            // through server; the reflected methods are invoked on this proxy.
                            Object mbean = createMethod.invoke(null, createArgs);
                            
                            String jndiName1 = "jrmp";
                            Object[] setJNDINameArgs = new Object[] {jndiName1};
                            // The JNDI name and environment must be set before start, which binds
                            // the adaptor using them.
                            setJNDIName.invoke(mbean, setJNDINameArgs);
                            
                            Object[] putJNDIPropertyArgs1 = new Object[] {
                                    Context.INITIAL_CONTEXT_FACTORY, 
                                    "com.sun.jndi.rmi.registry.RegistryContextFactory"};
                            putJNDIProperty.invoke(mbean, putJNDIPropertyArgs1);
                        
                            Object[] putJNDIPropertyArgs2 = new Object[] {
                                    Context.PROVIDER_URL, 
                                    remoteUrl};
                            putJNDIProperty.invoke(mbean, putJNDIPropertyArgs2);
                        
                            start.invoke(mbean, null);
                            
                            log.info("CF._getMBeanServer : registered MBean server for remote access with mx4j under " + remoteUrl);
                        } catch (Exception e) {
                            log.error("CF._getMBeanServer : error registering MBean server for remote access", e);
                        }
                    }
                } catch (Exception e) {
                    log.error("CF._getMBeanServer : error connecting to Oracle MBean server", e);
                }
            } else {
                // Must be remote - pick up MX4J only
                try {
                    // The keys are the literal values of Context.INITIAL_CONTEXT_FACTORY and
                    // Context.PROVIDER_URL, pointing at the registry the local path starts.
                    Hashtable prop = new Hashtable();
                    prop.put("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");
                    prop.put("java.naming.provider.url", "rmi://localhost:1099");
                    
                    Class clzJRMPConnector = Class.forName("mx4j.connector.rmi.jrmp.JRMPConnector");
                    Object connector = clzJRMPConnector.newInstance();

                    Class[] connectParams = new Class[] {String.class, Hashtable.class};                    
                    Method connect = clzJRMPConnector.getMethod("connect", connectParams);
                    
                    Object[] connectArgs = new Object[] {"jrmp", prop};
                    // Looks up "jrmp" in the registry at localhost:1099, so it reaches only a
                    // server exposed on this host by a local call.
                    connect.invoke(connector, connectArgs);
                    
                    Method getRemoteMBeanServer = clzJRMPConnector.getMethod("getRemoteMBeanServer", null);
                    Object remoteServer = getRemoteMBeanServer.invoke(connector, null);
                    
                    // Wrap proxy into server class and return
                    server = new RemoteMX4JMBeanServer(remoteServer);
                } catch (Exception e) {
                    log.error("CF._getMBeanServer : error connecting to remote Oracle MBean server", e);
                }
            }
        } else if (getServerMBean().isOracle10gServer()) {
            // Unlike the branch above, this one logs in as "admin", creates a server with domain
            // "default", does not expose it over RMI, and treats local and remote calls alike.
            try {
                final String jndiName = "oracle.management.adminhome";
                
                String appServerURL =  getServerMBean().getApplicationServerURL();
                String contextClass = getServerMBean().getInitialContextFactoryClassForServer();

                Properties prop = new Properties();
                prop.put(Context.INITIAL_CONTEXT_FACTORY, contextClass);
                prop.put(Context.PROVIDER_URL, appServerURL);
                prop.put(Context.SECURITY_PRINCIPAL, "admin");
                prop.put(Context.SECURITY_CREDENTIALS, "<credentials>");
                
                InitialContext ctx = new InitialContext(prop);   
                try {
                    // A failure is swallowed so that the code below creates and binds a server.
                    server = (MBeanServer) ctx.lookup(jndiName);
                } catch (Exception e) {
                    // swallow - fall through to register server below
                }
                
                if (server == null) {
                    // Not found in JNDI - create the default MBean server and bind it
                    log.info("CF._getMBeanServer : attempting to create mbean server default");
                    server = MBeanServerFactory.createMBeanServer("default");
                    log.info("CF._getMBeanServer : created mbean server default: " + server);
                    
                    try {
                        ctx.bind(jndiName, server);
                        log.info("CF._getMBeanServer : registered MBean server in local JNDI under " + jndiName);
                    } catch (Exception e) {
                        log.error("CF._getMBeanServer : error registering MBean server with local JNDI", e);
                    }
                }
            } catch (Exception e) {
                log.error("CF._getMBeanServer : error connecting to Oracle MBean server", e);
            }
            
        } else if(getServerMBean().isWeblogicServer()) {
            
    		/**
    		 * WebLogic: obtain the MBean server from the MBeanHome bound in JNDI
    		 */
    		
            try {
                // Local calls use the default InitialContext from the environment; remote calls
                // replace it with a context for appServerURL built with WebLogic's factory.
                Context ctx = new InitialContext();
                
                String appServerURL =  getServerMBean().getApplicationServerURL();
                
                if (isRemote) {
                    Properties prop = new Properties();
                    prop.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
                    prop.put(Context.PROVIDER_URL, appServerURL);
                    prop.put(Context.SECURITY_PRINCIPAL, "system");
                    prop.put(Context.SECURITY_CREDENTIALS, "<credentials>");
                    ctx = new InitialContext(prop);
                }
        
                // getMBeanServer is reflected from MBeanHome and invoked on the object bound at
                // weblogic.management.home.localhome.
                Class homeClass = Class.forName("weblogic.management.MBeanHome");
                Method getMBeanServer = homeClass.getMethod("getMBeanServer", null);
                
                Object home = ctx.lookup("weblogic.management.home.localhome");
                server = (MBeanServer) getMBeanServer.invoke(home, null);
            } catch (Exception e) {
                log.error("CF._getMBeanServer : error connecting to WebLogic MBean server", e);
            }
        } else if(getServerMBean().isJBoss323Server()) {
            /**
             * This is Jboss 3.2.3 only
             */
            try {
                // A match is returned without being stored in server, so each call searches again.
                // With no match the method falls through and returns server, which is null here.
                Iterator i = MBeanServerFactory.findMBeanServer(null).iterator();
                
                while (i.hasNext()) {
                    MBeanServer aServer = (MBeanServer)i.next();
                    if(aServer.getDefaultDomain().equals("jboss")) {
                        return aServer;
                    }
                } 
           
            } catch(Exception e) {
                log.error("CF._getMBeanServer : error connecting to JBoss 3.2.3 MBean server", e);
            }
        } else if (getServerMBean().isStandaloneServer()) {
            /**
             * Create MBeanServer for stand alone servers
             */
            server = MBeanServerFactory.createMBeanServer("Integral5");
            
            // Only the local call creates the server and exposes it over RMI; a remote call
            // connects to an exposed one through the mx4j connector of the Oracle branch above.
            if (!isRemote) {
                // Expose the MBean server to remote clients through the mx4j JRMP adaptor
                try {
                    String remoteUrl = "rmi://localhost:1099";
                    ObjectName naming = new ObjectName("Naming:type=rmiregistry");
                    
                    // Same exposure sequence as in the Oracle branch: socket factory, naming
                    // service, adaptor proxy, JNDI settings, start.
                    RMISocketFactory.setSocketFactory(LOCAL_RMI_SOCKET_FACTORY);
                    server.createMBean("mx4j.tools.naming.NamingService", naming);
                    server.invoke(naming, "start", null, null);
            
                    Class standardMBeanProxy = Class.forName("mx4j.util.StandardMBeanProxy");                        
                    Class[] createParams = new Class[] {Class.class, MBeanServer.class, ObjectName.class};
                    Method createMethod = standardMBeanProxy.getMethod("create", createParams);
                
                    Class jrmpAdaptorMBean = Class.forName("mx4j.adaptor.rmi.jrmp.JRMPAdaptorMBean");
                    Class[] setJNDINameParams = new Class[] {String.class};
                    Method setJNDIName = jrmpAdaptorMBean.getMethod("setJNDIName", setJNDINameParams);
                        
                    Class[] putJNDIPropertyParams = new Class[] {Object.class, Object.class};
                    Method putJNDIProperty = jrmpAdaptorMBean.getMethod("putJNDIProperty", putJNDIPropertyParams); 
                    
                    Method start = jrmpAdaptorMBean.getMethod("start", null);
        
                    ObjectName adaptor = new ObjectName("Adaptor:protocol=JRMP");
                    
                    server.createMBean("mx4j.adaptor.rmi.jrmp.JRMPAdaptor", adaptor);
                    Object[] createArgs = new Object[] {jrmpAdaptorMBean, server, adaptor};
                    Object mbean = createMethod.invoke(null, createArgs);
                    
                    String jndiName1 = "jrmp";
                    Object[] setJNDINameArgs = new Object[] {jndiName1};
                    setJNDIName.invoke(mbean, setJNDINameArgs);
                    
                    Object[] putJNDIPropertyArgs1 = new Object[] {
                            Context.INITIAL_CONTEXT_FACTORY, 
                            "com.sun.jndi.rmi.registry.RegistryContextFactory"};
                    putJNDIProperty.invoke(mbean, putJNDIPropertyArgs1);
                
                    Object[] putJNDIPropertyArgs2 = new Object[] {
                            Context.PROVIDER_URL, 
                            remoteUrl};
                    putJNDIProperty.invoke(mbean, putJNDIPropertyArgs2);
                
                    start.invoke(mbean, null);
                    
                    log.info("CF._getMBeanServer : registered MBean server for remote access with mx4j under " + remoteUrl);
                } catch (Exception e) {
                    log.error("CF._getMBeanServer : error registering MBean server for remote access", e);
                }
            }
        }
        
        // Null when no server type matched or the chosen strategy failed.
        return server;
    }
        
    /**
     * Register this MBean with the Application Server.
     * 
     * @param mbean Register this MBean
     */
    public static void registerMBean(IdcMBean mbean) {
        // May create, look up or connect the server on this call, through the server-type
        // branches.
        MBeanServer server = getMBeanServer();
        
        // Without a server, the MBean is skipped and nothing is thrown.
        if (server == null) {
            // No mbean server
            slog.info("CF.registerMBean : unavailable MBean server - skip registration of MBean " + mbean);
        } else {
            current._registerMBean(server, mbean); 
        }
    }
    
    /**
     * Register this MBean against a specified MBeanServer
     * 
     * @param mbean Register this MBean
     */
    public static void registerMBean(MBeanServer server, IdcMBean mbean) {
        // No null check here; with a null server, each step in _registerMBean fails and is logged.
        current._registerMBean(server, mbean); 
    }

    /**
     * Register this MBean against a specified MBeanServer
     * 
     * @param mbean Register this MBean
     */
    protected void _registerMBean(MBeanServer rmbs, IdcMBean mbean) {
        // 1. Get the MBean name
        String mbeanName = null;
        
        log.info("CF._registerMBean : attempting to register MBean " + mbean);
        
        try {
            ObjectName mbean1 = null;

            try { 
                // The identifier must parse as an ObjectName such as "domain:key=value"; otherwise
                // the error is logged with mbean1 still null.
                mbeanName = mbean.getMBeanIdentifier();
                mbean1 = new ObjectName(mbeanName);
        
                rmbs.registerMBean(mbean, mbean1); 
                log.info("CF._registerMBean : registered MBean " + mbean 
                        + " under name " + mbeanName);
            } catch (Exception e) {
                log.error("CF._registerMBean : error registering MBean " + mbean1, e);                    
            }
        } catch (Exception e) {
            log.error("CF._registerMBean : error registering MBean " + mbean, e);
        }
 
        // Listeners are attached even if registration failed; addNotificationListener then fails
        // for each one and logs it. If mbeanName is null, the ObjectName constructor throws and
        // all listener steps are skipped.
        try {
            ObjectName observedObject = new ObjectName(mbeanName);
            Iterator it = mbean.getListeners().iterator();
            
            while (it.hasNext()) {
                // Listener entries are class names. Each class needs a public no-argument
                // constructor and must implement NotificationListener. A failure skips only that
                // listener.
                String listenerClzName = (String)it.next();
        
                // Instantiate the listener for this MBean
                try { 
                    Class listenerClz = Class.forName(listenerClzName);
                    NotificationListener listener = (NotificationListener) listenerClz.newInstance();
                    
                    rmbs.addNotificationListener(observedObject, listener, null, null);
                    log.info("CF._registerMBean : registered MBean listener " + listener);
                } catch (Exception e) {
                    log.error("CF._registerMBean : error registering MBean listener " + listenerClzName, e);
                }
            } 
        } catch (Exception e) {
            log.error("CF._registerMBean : error registering MBean listener", e);
        }
        
        // Added after the MBean's own listeners, using the global listener current at registration
        // time.
        if (defaultMBeanListener != null) {
            try {
                ObjectName observedObject = new ObjectName(mbeanName);
                try {
                    rmbs.addNotificationListener(observedObject, getDefaultMBeanListener(), null, null);
                    log.info("CF._registerMBean : registered global MBean listener " + getDefaultMBeanListener());
                } catch (Exception e) {
                    log.error("CF._registerMBean : error registering global MBean listener " 
                            + getDefaultMBeanListener().getClass().getName(), e);                
                }
            } catch (Exception e) {
                log.error("CF._registerMBean : error registering global MBean listener", e);
            }
        }
    }
    
    public static NotificationListener getDefaultMBeanListener() {
        return current._getDefaultMBeanListener();
    }
    
    /**
     * Null until _setDefaultMBeanListener succeeds.
     */
    protected NotificationListener _getDefaultMBeanListener() {
        return defaultMBeanListener;
    }
    
    public static void setDefaultMBeanListener(String clzName) {
        current._setDefaultMBeanListener(clzName);
    }
    
    protected void _setDefaultMBeanListener(String clzName) {
        try {
            Class clz = null;
            
            String uriAS = null;
            try {
                // Add specialized listener for a specific app server here
                uriAS = clzName + '_' + getServerMBean().getServerType();
                clz = Class.forName(uriAS);

            } catch (Exception e) {
                // Swallow exception - uriAS may legitimaly not be around
                log.debug("CF._setDefaultMBeanListener : error using app server specific global MBean listener" + uriAS, e);
                // Fallback to the plain class name. If this also fails, the outer catch logs it
                // and the previous global listener stays in place.
                clz = Class.forName(clzName);
            }

            // Create a listener that works for any MBean in the app server/domain
            log.info("CF._setDefaultMBeanListener : using global MBean listener" + clz.getName());
            // Replaces any earlier global listener for future registrations only; MBeans already
            // registered keep the one they received.
            defaultMBeanListener = (NotificationListener) clz.newInstance();
        } catch (Exception e) {
            log.error("CF._setDefaultMBeanListener : error creating global MBean listener" + clzName, e);
        }
    }

    /**
     * Retrieve an MBean representing the Timer subsystem.
     * 
     * @return The singleton instance of Timer.
     */
    public static Timer getTimerMBean() {
        return current._getTimerMBean();
    }
    
    protected Timer _getTimerMBean() {
        if (timerMBean == null) {
            synchronized (this) {
                if (timerMBean == null) {
                    // Built with no arguments, once per factory, under the same double-checked
                    // locking as the server MBean.
                    timerMBean = new com.galtaren.system.timer.config.Timer();
                }
            }
        }
        return timerMBean;
    }
    
    /**
     * Retrieve an MBean representing the current organization
     * 
     * @return The singleton instance of OrganizationMBean, created on first use.
     */
    public static OrganizationMBean getOrganizationMBean() {
        return current._getOrgnaizationMBean();
    }
    
    /**
     * Same double-checked pattern; creates an OrganizationMBeanC on first use.
     */
    protected OrganizationMBean _getOrgnaizationMBean() {
        if (organizationMBean == null) {
            synchronized (this) {
                if (organizationMBean == null) {
                    organizationMBean = new OrganizationMBeanC();
                }
            }
        }
        return organizationMBean;
    }
    
    /**
     * Retrieve an MBean representing the Version subsystem.
     * 
     * @return The singleton instance of VersionMBean.
     */
    public static VersionMBean getVersionMBean() {
        return current._getVersionMBean();
    }
    
    /**
     * Reads the build information once and caches the result, so later changes to the bundle are
     * not seen.
     */
    protected VersionMBean _getVersionMBean() {
        if (versionMBean == null) {
            synchronized (this) {
                if (versionMBean == null) {
                    // Get build information
                    Properties properties = new Properties();
                    try {
                        // Loads the "Version" bundle from the classpath. If it is missing or
                        // unreadable, Throwable is caught, properties stays empty and the defaults
                        // below apply.
                        ResourceBundle rb = PropertyResourceBundle.getBundle("Version"); 
                        Enumeration keys = rb.getKeys();
                        
                        while(keys.hasMoreElements()) {
                            String key = (String)keys.nextElement();
                            properties.put(key, rb.getString(key));
                        }
                    } catch (Throwable e) {
                        log.warn("VersionMBean: error when initializing Version information from Version.properties file", e);    		
                    }
                    
                    // Pattern for date, 24-hour time and time zone name. It is passed to
                    // IdcDateC.flipOverDateFormat before use, as in getDate.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
                    IdcDateC.flipOverDateFormat(df);

                    String shortName = properties.getProperty("Integral.shortName");
                    // Defaults to "Integral5" when the bundle has no shortName.
                    if (shortName == null) shortName = "Integral5";

                    String longName = properties.getProperty("Integral.longName");
                    
                    String dbVersion = properties.getProperty("Integral.dbVersion");
                    // Null when buildTime is missing or does not match the pattern; getDate logs
                    // the failure.
                    Date dateTimeCreated = getDate(properties.getProperty("Integral.buildTime")); 
                    String buildNumber = properties.getProperty("Integral.buildNumber");
                    
                    // Starts as the current time and keeps it when parsing fails. A missing
                    // property makes parse throw a non-ParseException, which is ignored without
                    // logging.
                    Date buildTime = new Date();
                    try {
                        buildTime = df.parse(properties.getProperty("Integral.buildTime"));
                    } catch (ParseException e) {
                        log.warn("VersionMBean: error parsing buildTime " + buildTime, e);
                    } catch (Exception e) {
                    }

                    String buildUUID = properties.getProperty("Integral.buildUUID");
                    // The all-zero UUID is used when the bundle gives none.
                    if (buildUUID == null) buildUUID = "00000000-0000-0000-0000-000000000000";
                    
                    String buildMachine = properties.getProperty("Integral.buildMachine");
                    String buildUser = properties.getProperty("Integral.buildUser");
                    String buildDomain = properties.getProperty("Integral.buildDomain");
                    // String concatenation renders a missing user or domain as "null", for example
                    // "null@null".
                    String creator = buildUser + '@' + buildDomain;

                    // For buildNumber "42", user "u" and domain "d", this gives "Build #42 (" +
                    // buildTime.toString() + ") from u@d".
                    String description = "Build #" + buildNumber + " (" + buildTime + ") from " + creator;
                    
                    versionMBean = new Version(shortName, longName, dbVersion, description, 
                            dateTimeCreated, creator, buildUUID, buildNumber, 
                            buildTime, buildMachine, buildUser, buildDomain);
                }
            }
        }
        return versionMBean;
    }
    
    /**
     * 
     * @param dateStr - Date time expressed as string parsed into a local Date
     * @return the parsed Date, or null if it could not be parsed
     */
    private Date getDate(String dateStr) {
        // A new format is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
        IdcDateC.flipOverDateFormat(df);
        Date aDate = null;
        try {
            // A null dateStr makes parse throw a non-ParseException, which is logged as an error;
            // null is returned.
            aDate = df.parse(dateStr);
        } catch (ParseException e) {
            log.warn("In property " + dateStr, e);
        } catch (Exception e) {
            log.error("Error creating date time", e);
        }
        return aDate;
    }    	
}
