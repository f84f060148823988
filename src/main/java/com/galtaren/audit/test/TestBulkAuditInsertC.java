/*
 * Load-test worker for concurrent audit inserts. prepare registers NUM audit events in a fresh
 * unit of work, and run blocks on the shared monitor until another thread notifies it, then calls
 * commit. commit times the unit-of-work commit with a stopwatch. prepare must run before run or
 * commit, because both the unit of work and the watch are set there.
 */
package com.galtaren.audit.test;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.util.StopWatchC;

import org.eclipse.persistence.sessions.UnitOfWork;

class TestBulkAuditInsertC implements Runnable {
    private UnitOfWork uow = null;
    
    private StopWatchC watch = null;
    
    private String name = null;
    
    private Object monitor;
    
    int NUM = 100;
    
    int num = 0;
    
    Log log = LogFactory.getLog(getClass());
    
    public TestBulkAuditInsertC(int n, Object m) {
	num = n;
	monitor = m;
    }
    
    public void prepare() {		
	try {
	    name = "#" + num + ": PARALLEL BULK LOAD " + NUM + " items";
	    
	    uow = PersistenceFactory.newSession().acquireUnitOfWork();						
	    watch = LogFactory.getStopWatch(getClass(), name);	    
	    // One timestamp is shared by the batch and the loop index is appended, giving components
	    // TEST-<now>-0 through TEST-<now>-99 for NUM of 100.
	    long now = System.currentTimeMillis();
	    
	    for(int i=0; i<NUM; i++) {						
		AuditEvent event = new AuditEventC();
		event.setStatus('T');
		event.setComponent("TEST-" + now + '-' + i);
		event.setAction("BULK TEST");															
		
		uow.registerObject(event);
	    }											
	} 
	catch(Exception e) {
	    e.printStackTrace();
	}		
    }

    public void run() {
	try {
	    synchronized(monitor) {
		log.debug(name + " - waiting");
		// wait releases the monitor until a notify on the same object; a notify sent before this
		// thread starts waiting is not seen, and the thread keeps waiting.
		monitor.wait();
		log.debug(name + " - wait over");
	    }
	    
	    commit();
	} 
	catch(Exception e) {
	    log.debug(name +  " - wait error", e);
	}		
    }
    
    public void commit() {
	watch.start();
	
	uow.commit();
	
	watch.stopAndLog();		
    }
}
