package com.galtaren.util;

import com.galtaren.system.configuration.ConfigurationFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;

/**
 * This class instantiates EJBs using the Factory's <code>getObject</code> method.
 */
public class EjbFactory extends Factory {

    /**
     * Number of attempts the remote getObject makes before giving up; a value of 3 means up to
     * three create() calls with a fresh home lookup between them.
     */
    public static final int NUM_RETRIES = 3;   // number of times to re-try looking up server EJB

    /**
     * Shared instance used by the static getObject methods; subclasses may swap it to change
     * lookup behaviour.
     */
    protected static EjbFactory current = new EjbFactory();

    protected HashMap homeInterfaces;      // the EJB home interfaces has for the local server to be instantiated
    protected HashMap createMethods;       // the create methods has for the local server to be executed
    protected HashMap remoteHomeInterfaces;   // the remote EJB home interfaces has
    protected HashMap remoteCreateMethods;    // the remote create methods has
    /**
     * Empty argument array reused for every reflective create() call.
     */
    private Object[] nullArg = new Object[0];

    /**
     * Get an instance of an object for <code>beanJndiLookupName</code> on this server
     *
     * @param  beanJndiLookupName  the JNDI name for the given bean.
     *
     * @return The instantiated object, otherwise null
     */
    public static Object getObject(String beanJndiLookupName) throws EJBException {
        return current._getObject(beanJndiLookupName);
    }

    /**
     * Get an instance of an object for <code>beanJndiLookupName</code> on the remote server.
     *
     * @param  url                 the provider URL
     * @param  beanJndiLookupName  the JNDI name for the given bean
     *
     * @return The instantiated object, otherwise null
     */
    public static Object getObject(String url, String beanJndiLookupName) throws EJBException {
        // A null type makes the remote lookup use the server's own initial context factory class.
        return current._getObject(url, null, beanJndiLookupName);
    }

    /**
     * Get an instance of an object for <code>beanJndiLookupName</code> on the remote server.
     *
     * @param  url                 the provider URL
     * @param  type                the provider server type
     * @param  beanJndiLookupName  the JNDI name for the given bean
     *
     * @return The instantiated object, otherwise null
     */
    public static Object getObject(String url, String type, String beanJndiLookupName) throws EJBException {
        return current._getObject(url, type, beanJndiLookupName);
    }

    protected EjbFactory() {
        homeInterfaces = new HashMap(50);
        createMethods = new HashMap(50);
        remoteHomeInterfaces = new HashMap(50);
        remoteCreateMethods = new HashMap(50);
    }

    protected Object _getObject(String beanJndiLookupName) throws EJBException {
        // This method stores EJBHome and the create() Method for reuse.
        Object result = null;
        // The home is cached under the JNDI name for the life of this factory; nothing in the
        // local path ever evicts it. A failed create() here is wrapped and thrown without any
        // retry.
        EJBHome obHome;
        synchronized (homeInterfaces) {
            obHome = (EJBHome) homeInterfaces.get(beanJndiLookupName);
        }
        if (obHome == null) {
            EjbProxy proxy = new EjbProxy();
            obHome = proxy.getHome(beanJndiLookupName);
            synchronized (homeInterfaces) {
                homeInterfaces.put(beanJndiLookupName, obHome);
            }
        }
        if (obHome != null) {
            try {
                // Keyed by the home's runtime class, since getDeclaredMethod is resolved on that
                // class and not on the EJBHome interface.
                Method method;
                synchronized (createMethods) {
                    method = (Method) createMethods.get(obHome.getClass());
                }
                if (method == null) {
                    // Only a no-argument create() declared directly on the home class is found;
                    // one that is only inherited raises NoSuchMethodException.
                    method = obHome.getClass().getDeclaredMethod("create");
                    synchronized (createMethods) {
                        createMethods.put(obHome.getClass(), method);
                    }
                }
                if (method != null) {
                    result = method.invoke(obHome, nullArg);
                }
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
        return result;
    }

    protected Object _getObject(String url, String type, String beanJndiLookupName) throws EJBException {
        return _getObject(url, type, beanJndiLookupName, NUM_RETRIES, null);
    }

    /**
     * Retries by recursion: each failure of create() drops the whole home cache for this url and
     * calls again with one fewer retry. With NUM_RETRIES of 3 a bean gets three attempts; once the
     * count reaches zero the last wrapped exception is rethrown, or null is returned if there was
     * none.
     */
    protected Object _getObject(String url, String type, String beanJndiLookupName, int numRetries,
                                EJBException previousException) throws EJBException {
        // This method stores EJBHome and the create() Method for reuse.
        Object result = null;
        // Zero or negative retries end the recursion here. A caller that passes 0 with no previous
        // exception gets null back without any lookup.
        if (0 >= numRetries) {
            if (null != previousException) {
                throw previousException;
            }
            return result;
        }
        // Homes are cached per provider url, then per JNDI name, so the same name on two servers
        // yields two separate homes.
        HashMap ejbHomes;
        synchronized (remoteHomeInterfaces) {
            ejbHomes = (HashMap) remoteHomeInterfaces.get(url);
            if (ejbHomes == null) {
                ejbHomes = new HashMap(50);
                remoteHomeInterfaces.put(url, ejbHomes);
            }
        }
        EJBHome obHome;
        synchronized (ejbHomes) {
            obHome = (EJBHome) ejbHomes.get(beanJndiLookupName);
        }
        if (obHome == null) {
            String contextClass;
            if (type == null) {
                contextClass = ConfigurationFactory.getServerMBean().getInitialContextFactoryClassForServer();
            }
            else {
                contextClass = ConfigurationFactory.getServerMBean().getInitialContextFactoryClassForClient(type);
                // An unknown server type returns null instead of throwing, and nothing is cached
                // for it.
                if (contextClass == null) {
                    log.error("EjbFactory: unknown server type " + type + " specified");
                    return null;
                }
            }
            EjbProxy proxy = new EjbProxy(contextClass, url);
            // If getHome throws EJBException, nothing is cached and no retry happens; only
            // failures of create() below are retried.
            obHome = proxy.getHome(beanJndiLookupName);
            synchronized (ejbHomes) {
                ejbHomes.put(beanJndiLookupName, obHome);
            }
        }
        if (obHome != null) {
            try {
                // Create methods are cached per url and keyed by the home's class, so homes of one
                // class share a single reflected create().
                HashMap createUrls;
                synchronized (remoteCreateMethods) {
                    createUrls = (HashMap) remoteCreateMethods.get(url);
                    if (createUrls == null) {
                        createUrls = new HashMap(50);
                        remoteCreateMethods.put(url, createUrls);
                    }
                }
                Method method;
                synchronized (createUrls) {
                    method = (Method) createUrls.get(obHome.getClass());
                }
                if (method == null) {
                    method = obHome.getClass().getDeclaredMethod("create");
                    synchronized (createUrls) {
                        createUrls.put(obHome.getClass(), method);
                    }
                }
                if (method != null) {
                    result = method.invoke(obHome, nullArg);
                }
            }
            catch (NoSuchMethodException ne) {
                // Removing the url entry forces a fresh JNDI lookup of every bean on that server
                // on the next attempt, not just this one. The cached create methods stay.
                synchronized (remoteHomeInterfaces) {
                    remoteHomeInterfaces.remove(url);
                }
                EJBException ejbe = new EJBException(ne);
                numRetries--;
                result = _getObject(url, type, beanJndiLookupName, numRetries, ejbe);
            }
            catch (InvocationTargetException ie) {
                synchronized (remoteHomeInterfaces) {
                    remoteHomeInterfaces.remove(url);
                }
                EJBException ejbe = new EJBException(ie);
                numRetries--;
                result = _getObject(url, type, beanJndiLookupName, numRetries, ejbe);
            }
            catch (IllegalAccessException iae) {
                synchronized (remoteHomeInterfaces) {
                    remoteHomeInterfaces.remove(url);
                }
                EJBException ejbe = new EJBException(iae);
                numRetries = numRetries - 1;
                result = _getObject(url, type, beanJndiLookupName, numRetries, ejbe);
            }
        }
        return result;
    }
}
