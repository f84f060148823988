/*
 * Updating hashbelt expiration system for messages; its constructors only forward to the
 * superclass, so it differs only in the container type it creates.
 */
package com.galtaren.rtdata.message;

import com.galtaren.util.hashbelt.ExpirationHandler;
import com.galtaren.util.hashbelt.HashbeltContainer;
import com.galtaren.util.hashbelt.UpdatingHashbeltExpirationSystem;
import com.galtaren.util.hashbelt.containers.FastIteratingHashbeltContainer;

public class RTMessageExpirationSystemC extends UpdatingHashbeltExpirationSystem
{
	/**
	 * Supplies a FastIteratingHashbeltContainer whenever the superclass asks this system for a new
	 * container.
	 */
	protected HashbeltContainer getNewContainer()
	{
		return new FastIteratingHashbeltContainer();
	}

	public RTMessageExpirationSystemC()
	{
		super();
	}

	public RTMessageExpirationSystemC(int numberOfContainers, long rotationTime)
	{
		super(numberOfContainers, rotationTime);
	}

	public RTMessageExpirationSystemC(ExpirationHandler handler)
	{
		super(handler);
	}

	public RTMessageExpirationSystemC(int numberOfContainers, long rotationTime, ExpirationHandler expirationHandler)
	{
		super(numberOfContainers, rotationTime, expirationHandler);
	}
}
