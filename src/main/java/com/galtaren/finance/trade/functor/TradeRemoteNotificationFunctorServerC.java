/*
 * Keeps one shared registry of trade notification functors under string names, in two kinds:
 * remote ones stored as Class objects that must be RemoteTransactionNotification types, and local
 * ones stored as MessageHandler instances. Each successful add also makes that entry the fallback
 * default for its kind. A lookup of an unregistered name therefore returns the most recently added
 * entry of that kind, or null if none was ever added. The String overloads load the class by name
 * and then delegate to the typed overloads, so validation and default handling live in one place
 * per kind.
 */
package com.galtaren.finance.trade.functor;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TradeRemoteNotificationFunctorServerC {

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static TradeRemoteNotificationFunctorServerC tradeRemoteNotificationFunctorServer = new TradeRemoteNotificationFunctorServerC();

	/**
	 * ConcurrentHashMap rejects null keys, so registering or looking up a null name throws
	 * NullPointerException.
	 */
	private Map<String, Class> functorClassMap = new ConcurrentHashMap<String, Class>(2);

	private Class defaultTradeRemoteNotificationFunctor = null;

	private Map<String, MessageHandler> localFunctorClassMap = new ConcurrentHashMap<String, MessageHandler>(2);

	private MessageHandler defaultTradeLocalNotificationFunctor = null;

	protected Log log = LogFactory.getLog(getClass());

	private TradeRemoteNotificationFunctorServerC() {
	};

	public static TradeRemoteNotificationFunctorServerC getInstance() {
		return tradeRemoteNotificationFunctorServer;
	}

	public void addTradeRemoteNotificationFunctor(String name, Class functorClass) {
		// isAssignableFrom accepts RemoteTransactionNotification itself or any subtype; a class
		// such as String.class fails and is rejected below.
		if (functorClass != null && RemoteTransactionNotification.class.isAssignableFrom(functorClass)) {
			functorClassMap.put(name, functorClass);
			// The default is simply the last class added, whatever its name: adding "AMEND" and
			// then "CANCEL" makes CANCEL's class the answer for any unknown name.
			defaultTradeRemoteNotificationFunctor = functorClass;
		} else {
			log.error("TradeRemoteNotificationFunctorServerC.addTradeRemoteNotificationFunctor.ERROR : Functor is class null or not a RemoteTransactionNotification.");
			throw new IdcRuntimeException(new IllegalArgumentException("Functor is class null or not a RemoteTransactionNotification"));
		}
	}

	/**
	 * An unknown class name is logged and rejected with an IdcRuntimeException, and nothing is
	 * registered.
	 */
	public void addTradeRemoteNotificationFunctor(String name, String functorClassStr) {
		Class functorClass = null;
		try {
			// Class.forName(String) loads and initializes the class with the caller's loader, so
			// static initializers run here.
			functorClass = Class.forName(functorClassStr);
		} catch (ClassNotFoundException e) {
			log.error("TradeRemoteNotificationFunctorServerC.addTradeRemoteNotificationFunctor.ERROR : Functor class not found : " + functorClassStr);
			throw new IdcRuntimeException(e);
		}
		if (null != functorClass)
			this.addTradeRemoteNotificationFunctor(name, functorClass);
	}

	public void removeTradeFunctor(String name) {
		// Only the named entry goes; the default field is left as it was, so later lookups of this
		// name may still return that class.
		functorClassMap.remove(name);

	}

	@SuppressWarnings("unchecked")
	public Collection<Class> getTradeRemoteTransactionFunctors() {
		// values() of a ConcurrentHashMap is a live view, so later adds and removes show through
		// it.
		return functorClassMap.values();
	}

	public Class getTradeRemoteTransactionFunctor(String name) {
		Class functor = functorClassMap.get(name);
		// Example: with only "MANUAL" registered, a lookup of "AMEND" returns the MANUAL class via
		// the default.
		return (functor != null ? functor : getDefaultTradeRemoteTransactionFunctorClass());
	}

	private Class getDefaultTradeRemoteTransactionFunctorClass() {
		return defaultTradeRemoteNotificationFunctor;
	}

	public void addTradeLocalNotificationFunctor(String name, MessageHandler functorClass) {
		if (functorClass != null) {
			localFunctorClassMap.put(name, functorClass);
			// As for remote functors, the last handler added becomes the fallback for every
			// unregistered name.
			defaultTradeLocalNotificationFunctor = functorClass;
		} else {
			log.error("TradeRemoteNotificationFunctorServerC.addTradeLocalNotificationFunctor.ERROR : Functor is class null ");
			throw new IdcRuntimeException(new IllegalArgumentException("Functor is class null "));
		}
	}

	/**
	 * The class must have an accessible no-arg constructor; an unknown class or a failed
	 * instantiation is logged and rejected with an IdcRuntimeException. An instance that is not a
	 * MessageHandler is not registered.
	 */
	public void addTradeLocalNotificationFunctor(String name, String functorClassStr) {
		Class functorClass = null;
		try {
			functorClass = Class.forName(functorClassStr);
		} catch (ClassNotFoundException e) {
			log.error("TradeRemoteNotificationFunctorServerC.addTradeLocalNotificationFunctor.ERROR : Functor class not found : " + functorClassStr);
			throw new IdcRuntimeException(e);
		}
		if (null != functorClass) {
			Object obj = null;
			try {
				// Class.newInstance runs the public no-arg constructor; a constructor that throws
				// passes its exception straight through rather than through these catch blocks.
				obj = functorClass.newInstance();
			} catch (InstantiationException e) {
				log.error("TradeRemoteNotificationFunctorServerC.addTradeLocalNotificationFunctor.ERROR : Functor class cannot be instantiated : " + functorClassStr);
				throw new IdcRuntimeException(e);
			} catch (IllegalAccessException e) {
				log.error("TradeRemoteNotificationFunctorServerC.addTradeLocalNotificationFunctor.ERROR : Functor class cannot be instantiated : " + functorClassStr);
				throw new IdcRuntimeException(e);
			}
			if (obj instanceof MessageHandler)
				this.addTradeLocalNotificationFunctor(name, (MessageHandler) obj);
		}
	}

	public void removeLocalTradeFunctor(String name) {
		localFunctorClassMap.remove(name);

	}

	@SuppressWarnings("unchecked")
	public Collection<MessageHandler> getTradeLocalTransactionFunctors() {
		return localFunctorClassMap.values();
	}

	public MessageHandler getTradeLocalTransactionFunctor(String name) {
		MessageHandler functor = localFunctorClassMap.get(name);
		// Falls back to the last handler added, or null if no local handler was ever added.
		return (functor != null ? functor : getDefaultTradeLocalTransactionFunctorClass());
	}

	private MessageHandler getDefaultTradeLocalTransactionFunctorClass() {
		return defaultTradeLocalNotificationFunctor;
	}
}
