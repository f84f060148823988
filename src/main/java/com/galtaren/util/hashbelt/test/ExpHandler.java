/*
 * Drains each value of an expired container by iterating over it, discarding every value and doing
 * no other work.
 */
package com.galtaren.util.hashbelt.test;

import com.galtaren.util.hashbelt.ExpirationHandler;
import com.galtaren.util.hashbelt.HashbeltContainer;

import java.util.Iterator;

public class ExpHandler implements ExpirationHandler
{
	public void handleExpiredContainer(HashbeltContainer expiredContainer) {
		Iterator it = expiredContainer.getValues();
		while(it.hasNext())
		{
			it.next();
		}
	}	
}
