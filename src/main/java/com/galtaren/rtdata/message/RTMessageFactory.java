/*
 * Process-wide message factory. borrowMessage builds a new RTMessageC on each call, update passes
 * a message to a hashbelt expiration system, and returnMessage gives a message's payload to the
 * pool registered for that payload's class. The expiration handler closes the loop by calling
 * returnMessage for messages that expire.
 */
package com.galtaren.rtdata.message;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.rtdata.RTMessage;
import com.galtaren.util.hashbelt.ExpirationHandler;
import com.galtaren.util.hashbelt.ExpirationSystem;

import java.util.Hashtable;

import org.apache.commons.pool.ObjectPool;

public class RTMessageFactory
{
	protected Log log = LogFactory.getLog(this.getClass());

	private static RTMessageFactory singleton = new RTMessageFactory();
	private Hashtable _objectPoolMap = new Hashtable();
	private ExpirationHandler _expirationHandler = new RTMessageExpirationHandlerC();
	private ExpirationSystem _expirationSystem = null;

	public RTMessageFactory()
	{
		// Three containers with a 1000 ms rotation time, handled by RTMessageExpirationHandlerC.
		_expirationSystem = new RTMessageExpirationSystemC(3, 1000L, _expirationHandler);
	}

	public static RTMessageFactory getInstance()
	{
		return singleton;
	}

	public RTMessage borrowMessage()
	{
		try
		{
			RTMessage msg = new RTMessageC();

			return msg;
		}
		catch (Exception e)
		{
			log.error("Exception: ", e);
		}

		return null;
	}

	public void update(RTMessage msg)
	{
		_expirationSystem.get(msg);
	}

	/**
	 * objectClass is not used; the result is the same as from borrowMessage().
	 */
	public RTMessage borrowMessage(Class objectClass)
	{
		RTMessage msg = borrowMessage();

		return msg;
	}

	/**
	 * Errors are caught and logged, not thrown, including a null payload or a payload class with
	 * no registered pool.
	 */
	public void returnMessage(RTMessage msg)
	{
		try
		{
			Class objectClas = msg.getObject().getClass();
			ObjectPool pool = (ObjectPool)_objectPoolMap.get(objectClas);
			pool.returnObject(msg.getObject());
		}
		catch (Exception e)
		{
			log.error("Exception: ", e);
		}
	}

	//============================================
	// Object pools, keyed by the class of object they hold
	//============================================
	public void registerObjectPool(Class clas, ObjectPool pool)
	{
		_objectPoolMap.put(clas, pool);
	}

	public ObjectPool getObjectPool(Class clas)
	{
		return (ObjectPool)_objectPoolMap.get(clas);
	}

}
