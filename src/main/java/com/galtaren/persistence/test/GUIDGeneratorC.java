/*
 * Measures the time taken to advance a static counter, shared by all instances, to 100,000,000
 * under a lock, formatting each value as hex along the way.
 */
package com.galtaren.persistence.test;

class GUIDGeneratorC implements Runnable {

	public static int GUID_COUNTER = 0;

	static final Integer object = 1;
	
	public GUIDGeneratorC() {
	}

	@Override
	public void run() {
		int num = 0;
		long start = System.currentTimeMillis();
		while (num < 100000000) {
			synchronized (object) {
				num = ++GUID_COUNTER;
			}
			Integer.toHexString(num);
		}
		long end = System.currentTimeMillis();
		System.out.println("time = " + (end - start) + "msec");
	}
}
