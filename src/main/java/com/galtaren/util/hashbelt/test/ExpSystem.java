/*
 * Sets up the standard expiration system so that it builds fast-iterating containers and, through
 * the two-argument constructor, passes expired containers to ExpHandler.
 */
package com.galtaren.util.hashbelt.test;

import com.galtaren.util.hashbelt.HashbeltContainer;
import com.galtaren.util.hashbelt.StandardHashbeltExpirationSystem;
import com.galtaren.util.hashbelt.containers.FastIteratingHashbeltContainer;

public class ExpSystem extends StandardHashbeltExpirationSystem
{
	/**
	 * Overrides the container factory so each new container is a FastIteratingHashbeltContainer.
	 */
	protected HashbeltContainer getNewContainer() {
		return new FastIteratingHashbeltContainer();
	}

	public ExpSystem()
	{
		super();
	}

	public ExpSystem(int numberOfContainers, long rotationTime)
	{
		super(numberOfContainers, rotationTime, new ExpHandler());
	}	
}
