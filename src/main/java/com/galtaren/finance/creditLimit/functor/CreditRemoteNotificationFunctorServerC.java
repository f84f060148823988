package com.galtaren.finance.creditLimit.functor;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton registry mapping an application name to the notification functor class used for it.
 */
public class CreditRemoteNotificationFunctorServerC {

    private static CreditRemoteNotificationFunctorServerC creditRemoteNotificationFunctorServer = 
        new CreditRemoteNotificationFunctorServerC();

    /**
     * Concurrent map so registration, removal and lookup may happen from different threads without
     * external locking.
     */
    private Map<String, Class> functorClassMap = new ConcurrentHashMap<String, Class>(2);

    /**
     * Not volatile; it holds the class from the most recent successful add and is not cleared by
     * removal.
     */
    private Class defaultCreditRemoteNotificationFunctor = null;
    
    protected Log log = LogFactory.getLog(getClass());
    
    private CreditRemoteNotificationFunctorServerC() {
    	
    }
    
    public static CreditRemoteNotificationFunctorServerC getInstance() {
    	return creditRemoteNotificationFunctorServer;
    }
    
    
    /**
     * Adds a new remote transaction notification functor
     * to the server.
     * 
     * @param name name of the application to link it with the functor
     * @param functorClass the implementation class of {@code RemoteTransactionNotification}
     * 
     * @throws IdcRuntimeException if functor is class <code>null</code> or
     * functor class is not an instance of <code>RemoteTransactionNotification</code>.
     */
    public void addCreditRemoteNotificationFunctor(String name, Class functorClass) {
        // A class that does not implement RemoteTransactionNotification is rejected before
        // anything is stored, so the map and default stay unchanged.
        if (functorClass == null
                || !RemoteTransactionNotification.class.isAssignableFrom(functorClass)) {
        	
            log.error("CreditRemoteNotificationFunctorServerC.addCreditRemoteNotificationFunctor.ERROR : Functor is class null or not a RemoteTransactionNotification.");
            throw new IdcRuntimeException(new IllegalArgumentException(
                    "Functor is class null or not a RemoteTransactionNotification"));
        
        }
        
        functorClassMap.put(name, functorClass);
        // Every add replaces the default, so a lookup of an unknown name returns whichever class
        // was registered last.
        defaultCreditRemoteNotificationFunctor = functorClass;
    }

    /**
     * Removes a functor from the server.
     * 
     * @param name The name of the remote application/functor name to
     * remove
     */
    public void removeCreditFunctor(String name) {
        // Removing a name leaves the default pointing at its class if it was the last added.
        functorClassMap.remove(name);
    }

    /**
     * @return all functor class implementations known to the engine.
     */
    public Collection<Class> getCreditRemoteTransactionFunctors() {
        // The returned collection is a live view of the map values.
        return functorClassMap.values();
    }

    /**
     * Looks up and returns the functor implementation class associated
     * with a specific application. If not specified, the latest added
     * class is returned.
     * 
     * @param name the name of the application whose functor
     * we want to get.
     * 
     * @return the functor class
     */
    public Class getCreditRemoteTransactionFunctor(String name) {
        Class functor = functorClassMap.get(name);
        // Returns null only when nothing has ever been added.
        return functor != null ? functor
                : getDefaultCreditRemoteTransactionFunctorClass();
    }

    /**
     * Returns the default functor to use. Currently
     * defaults to the latest functor class that was
     * added to the engine.
     * 
     * @return the default functor implementation
     */
    private Class getDefaultCreditRemoteTransactionFunctorClass() {
        return defaultCreditRemoteNotificationFunctor;
    }

}
