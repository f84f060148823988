/*
 * Worker thread that puts an entry into the expiration system every 50 milliseconds until its
 * stopped flag is set, then adds its insert count to total2.
 */
package com.galtaren.util.hashbelt.test;

import com.galtaren.util.hashbelt.ExpirationSystem;

import org.apache.commons.collections.LRUMap;

class TestExpirationThread extends Thread
{
	long n = 0;
	int i = 0;
	boolean stopped = false;
	ExpirationSystem es = null;
	LRUMap lruMap = null;
	
	public TestExpirationThread(LRUMap map, ExpirationSystem expSys)
	{
		lruMap = map;
		es = expSys;
	}

	public void run() {
		while(!stopped)
		{
			i++;
			// The key is n before the increment and the value is n after it, so key 5 maps to
			// value 6.
			es.put(new Long(n++), new Long(n));
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException e)
			{
			}
		}
		TestCompareLRUMap.total2 += i;
		System.out.println("Expiration did inserts : " + i); //$NON-NLS-1$
	}
}
