package com.galtaren.util;

import com.galtaren.system.configuration.ConfigurationFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This class looks up EJB homes and objects through JNDI, using either the server configuration or explicitly
 * specified context properties.
 */
public class EjbProxy {

    public static final String PROXY = "EjbProxy";

    private Properties prop = null;

    /**
     * Default constructor uses context properties from Integral server configuration.
     */
    public EjbProxy() {
        // Get the jndi names and params from server config
        String appServerURL = ConfigurationFactory.getServerMBean().getApplicationServerURL();
        // The default proxy always logs in with the fixed guest principal and credentials set
        // below.
        String contextClass = ConfigurationFactory.getServerMBean().getInitialContextFactoryClassForServer();
        // Set up context properties for guest user
        prop = new Properties();
        prop.put(Context.INITIAL_CONTEXT_FACTORY, contextClass);
        prop.put(Context.PROVIDER_URL, appServerURL);
        prop.put(Context.SECURITY_PRINCIPAL, "guest");
        prop.put(Context.SECURITY_CREDENTIALS, "guest");
    }

    /**
     * Creates the proxy on the specified appserver using the specified contextFactory, without credentials.
     */
    public EjbProxy(String initContextFactory, String providerUrl) {
        setContextProperties(initContextFactory, providerUrl, null, null);
    }

    /**
     * Sets the context properties to the ones specified.
     */
    public void EjbProxy(Properties prop) {
        setContextProperties(prop);
    }

    /**
     * Use this method when you would like to explictly set the jndi params. This
     * entry will replace the default instruction
     *
     * @param  aProp  the context properties to use
     */
    public void setContextProperties(Properties aProp) {
        prop = aProp;
    }

    /**
     * Use this method when you would simple like to use this method to get contextRemote jndi names from
     * 'corbaloc' urls. This method will create a brand new entry
     */
    public void setContextProperties(String initContextFactory, String providerUrl, String user, String password) {
        // Replaces any earlier properties completely, so credentials set before are lost.
        prop = new Properties();
        prop.put(Context.INITIAL_CONTEXT_FACTORY, initContextFactory);
        prop.put(Context.PROVIDER_URL, providerUrl);
        // Credentials are added only when a user is given; a null password is then stored as an
        // empty string.
        if (user != null) {
            prop.put(Context.SECURITY_PRINCIPAL, user);
            if (password == null) {
                password = "";
            }
            prop.put(Context.SECURITY_CREDENTIALS, password);
        }
    }

    /**
     * Use this method when you would like to use a different user name and password for remote lookups
     */
    public void setContextUserParam(String user, String password) {
        // When no properties exist yet, the result holds only credentials, with no factory class
        // or provider url.
        if (prop == null) {
            prop = new Properties();
        }
        prop.put(Context.SECURITY_PRINCIPAL, user);
        prop.put(Context.SECURITY_CREDENTIALS, password);
    }

    /**
     * Get the EJB Home Interface using the specified JNDI name.
     *
     * @param  beanJndiLookupName  name of the bean as registered in the application server
     *
     * @return EJB Home Interface
     */
    public EJBHome getHome(String beanJndiLookupName) throws EJBException {
        try {
            InitialContext ctx = null;
            // Null properties fall back to the default InitialContext environment.
            if (prop != null) {
                ctx = new InitialContext(prop);
            }
            else {
                ctx = new InitialContext();
            }
            Object home = ctx.lookup(beanJndiLookupName);
            // Narrowing is needed for homes that come over RMI-IIOP, where a plain cast can fail.
            EJBHome obHome = (EJBHome) PortableRemoteObject.narrow(home, EJBHome.class);
            return obHome;
        }
        catch (NamingException ne) {
            throw new EJBException(ne);
        }
    }

    /**
     * Get the EJBObject using the specified JNDI name
     *
     * @param  beanJndiLookupName  name of the bean as registered in the application server
     *
     * @return EJB Object
     */
    public Object getObject(String beanJndiLookupName) throws EJBException {
        try {
            EJBHome obHome = getHome(beanJndiLookupName);
            // Unlike EjbFactory, nothing is cached here; every call does a new JNDI lookup and a
            // new reflective lookup.
            Method method = obHome.getClass().getDeclaredMethod("create");
            Object obj = method.invoke(obHome);
            return obj;
        }
        catch (NoSuchMethodException ne) {
            throw new EJBException(ne);
        }
        catch (InvocationTargetException ie) {
            throw new EJBException(ie);
        }
        catch (IllegalAccessException iae) {
            throw new EJBException(iae);
        }

    }
}
