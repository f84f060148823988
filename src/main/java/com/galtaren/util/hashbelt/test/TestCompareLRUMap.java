/*
 * Compares insert counts for a shared LRUMap against the expiration system under the same load.
 * Ten daemon threads write to the map for a minute and are then stopped. Then ten more threads
 * write to the expiration system for a minute. Each thread adds its count to a static total, and
 * the test prints both totals.
 */
package com.galtaren.util.hashbelt.test;

import com.galtaren.util.hashbelt.ExpirationSystem;

import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.TestCase;

import org.apache.commons.collections.LRUMap;

public class TestCompareLRUMap extends TestCase
{
	LRUMap map = new LRUMap(1000);
	/**
	 * Three containers with a rotation time of 1000; expired containers go to ExpHandler.
	 */
	ExpirationSystem es = new ExpSystem(3, 1000);
	public static long total1 = 0;
	public static long total2 = 0;
	
	public void testCompare() throws InterruptedException
	{
		ArrayList lruThreads = new ArrayList();
		for(int i = 0; i<10; i++)
		{
			TestLRUMapThread t = new TestLRUMapThread(map);
			t.setDaemon(true);
			// Gives each thread its own starting key, for example thread 3 starts at 30000, so the
			// key ranges do not overlap early on.
			t.n = 10000*i;
			lruThreads.add(t);
		}
		for(Iterator it = lruThreads.iterator(); it.hasNext(); )
		{
			TestLRUMapThread lruMapThread = (TestLRUMapThread)it.next();
			lruMapThread.setDaemon(true);
			lruMapThread.start();
		}
		Thread.sleep(60000);
		for(Iterator it = lruThreads.iterator(); it.hasNext(); )
		{
			TestLRUMapThread lruMapThread = (TestLRUMapThread)it.next();
			lruMapThread.stopped = true;
		}
		// Lets stopped threads finish their last sleep and add to total1 before the second phase
		// starts.
		Thread.sleep(30000);

		ArrayList expThreads = new ArrayList();
		for(int i = 0; i<10; i++)
		{
			TestExpirationThread t = new TestExpirationThread(map, es);
			t.setDaemon(true);
			t.n = 10000*i;
			expThreads.add(t);
		}
		for(Iterator it = expThreads.iterator(); it.hasNext(); )
		{
			TestExpirationThread t = (TestExpirationThread)it.next();
			t.start();
		}
		Thread.sleep(60000);
		for(Iterator it = expThreads.iterator(); it.hasNext(); )
		{
			TestExpirationThread t = (TestExpirationThread)it.next();
			t.stopped = true;
		}
		try
		{
			Thread.sleep(15000);
		} catch(InterruptedException e){}
		System.out.println("Total1=" + total1);
		System.out.println("Total2=" + total2);
	}
}
