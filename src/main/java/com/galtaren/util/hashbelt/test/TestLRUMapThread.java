/*
 * Worker thread that puts an entry into the shared LRUMap every 50 milliseconds until stopped,
 * then adds its insert count to total1.
 */
package com.galtaren.util.hashbelt.test;

import org.apache.commons.collections.LRUMap;

class TestLRUMapThread extends Thread
 {	
	boolean stopped = false;
	long n = 0;
	int i = 0;
	LRUMap lruMap = null;
	
	public TestLRUMapThread(LRUMap map)
	{
		lruMap = map;
	}

	public void run() {
		while(!stopped)
		{
			i++;
			// n++ runs before the value is read, so each value is one more than its key.
			lruMap.put(new Long(n++), new Long(n));
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException e)
			{
			}
		}
		TestCompareLRUMap.total1 += i;
		System.out.println("LRUMap did inserts : " + i); //$NON-NLS-1$
	}
}
