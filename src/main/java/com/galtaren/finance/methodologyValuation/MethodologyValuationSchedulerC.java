/*
 * Queues valuation requests and runs them on a daemon reader thread that starts once the scheduler
 * is built from the database. add persists a request, appends it to the queue and wakes the
 * reader. The reader takes requests in arrival order but waits whenever the running count equals
 * the configured maximum. valuationComplete or valuationFailed deletes the request and lowers the
 * count, which wakes a reader blocked on that limit. Two locks split the work: one guards queue
 * arrival, the other the running count.
 */
package com.galtaren.finance.methodologyValuation;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.SystemFactory;

import java.util.Vector;

import javax.naming.Context;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class MethodologyValuationSchedulerC extends NamedEntityC implements MethodologyValuationScheduler, Runnable 
{
	
	private Vector valuationRequestQueue;
	protected transient Session databaseSession;
	private transient ThreadGroup valuationThreadGroup;
	/**
	 * Defaults to one, so only a single valuation runs until a completion or failure lowers the
	 * count.
	 */
	private transient int maximumNumberOfValuationThreads = 1;
	/**
	 * Monitor the reader waits on while the queue is empty; add notifies it after each append.
	 */
	private transient Object requestAdditionLock = new Object();
	/**
	 * Guards numberOfValuationsRunning; runValuation waits on it and privateRemoveRequest notifies
	 * it.
	 */
	private transient Object maxValuationRunLock = new Object();
	private transient int numberOfValuationsRunning = 0;
	private transient Context ejbNamingContext;
	private int maximumNumberOfRequestsPerUser = 0;

public MethodologyValuationSchedulerC() {
	super();
	valuationThreadGroup = new ThreadGroup(MethodologyValuationScheduler.THREAD_GROUP_NAME);
	
	valuationRequestQueue = new Vector();
	
}
public boolean add(MethodologyValuationRequest aRequest)
{	
	// Persisting first means the queued request already has its scheduler and "In Queue" status
	// stored before the reader can see it; the registered copy that persist returns is not what
	// gets queued.
	persist(aRequest);
	
	log.info("Adding Request for:\n" + aRequest);		
	
	synchronized (requestAdditionLock)
	{
		valuationRequestQueue.addElement(aRequest);
		// Wakes one thread waiting on this lock, such as the reader in run.
		requestAdditionLock.notify();
	}
	
	return true;	
}
private void delete(MethodologyValuationRequest aRequest)
{
	UnitOfWork uow = getDatabaseSession().acquireUnitOfWork();
	uow.deleteObject(aRequest);
	uow.commit();
}
protected Session getDatabaseSession() {
	
	if (databaseSession == null)
		initializeDatabaseSession();
		
	return databaseSession;
}
protected Context getEjbNamingContext() {
	
	if (ejbNamingContext == null)
		initializeEjbNamingContext();
		
	return ejbNamingContext;
}
public int getMaximumNumberOfRequestsPerUser() {
	
	return maximumNumberOfRequestsPerUser;
}
public int getMaximumNumberOfValuationThreads()
{
	return maximumNumberOfValuationThreads;
}
protected Object getMaxValuationRunLock() {
	return maxValuationRunLock;
}
public int getNumberOfValuationsRunning() {
	return numberOfValuationsRunning;
}
protected Object getRequestAdditionLock() {
	return requestAdditionLock;
}
public Vector getValuationRequestQueue() {
	return valuationRequestQueue;
}
protected ThreadGroup getValuationThreadGroup() {
	return valuationThreadGroup;
}
protected void initializeDatabaseSession() {
	try {
		databaseSession = PersistenceFactory.newSession();
	}
	catch (PersistenceException exc) {
		throw new IdcRuntimeException(exc);
	}
}
protected void initializeEjbNamingContext() {
		
	try {
		// The naming context is built lazily from the server address in the finance configuration;
		// any failure is rethrown as IdcRuntimeException.
		String appServerURL = FinanceConfigurationFactory.getFinanceMBean().getMonteCarloServer();
		
		ejbNamingContext = SystemFactory.getInitialContext(null,null,appServerURL);
		
	} 
	catch (Exception exc) {
		throw new IdcRuntimeException(exc);
	}
}
protected MethodologyValuationRequest persist(
MethodologyValuationRequest aRequest) {
	UnitOfWork uow = getDatabaseSession().acquireUnitOfWork();
	// Scheduler and status are set before registering so that the commit writes them.
	aRequest.setScheduler(this);
	aRequest.setRequestStatus("In Queue");
	MethodologyValuationRequest regRequest = (MethodologyValuationRequest) uow.registerObject(aRequest);			
	uow.commit();
	return regRequest;
}
/**
 * EclipseLink calls this after building the object from the database, so loading a scheduler
 * starts its reader thread.
 */
public void postBuild(DescriptorEvent anEvent)
{
	startQueueReadingThread();
}
protected void privateRemoveRequest(MethodologyValuationRequest aRequest) {

	synchronized (maxValuationRunLock)
	{
		// The delete commits while the lock is held, so the reader stays blocked until the row is
		// gone.
		delete(aRequest);
		
		numberOfValuationsRunning--;
		maxValuationRunLock.notify();
	}
}
public void run()
{	
	log.info("MethodologyValuationScheduler - Started with max number of runs " + getMaximumNumberOfValuationThreads());
	
	// Runs for the life of the process; an interrupt is ignored and the loop simply checks the
	// queue again.
	while (true) 
	{
		if (!valuationRequestQueue.isEmpty()) {
			runValuation();
		}
		else {
			try
			{
				synchronized (requestAdditionLock)
				{
					// Re-check under the lock so a request added meanwhile is not missed.
					if (valuationRequestQueue.isEmpty())
					{
						log.info("MethodologyValuationScheduler - Valuation Queue is Empty waiting for Requests");
						requestAdditionLock.wait();
					}
				}
			}
			catch (InterruptedException exc)
			{
			}
		}
	}
}
protected void runValuation() {
	
	synchronized (maxValuationRunLock)
	{
		// Example: with a maximum of 2 and two valuations running, the reader waits here until a
		// completion or failure drops the count to 1.
		while (numberOfValuationsRunning == maximumNumberOfValuationThreads)
		{
			try
			{
				log.info("MethodologyValuationScheduler - Maximum Valuations Running wait for Spare Resource");
				maxValuationRunLock.wait();
			}
			catch (InterruptedException exc)
			{
			}
		}

		spawnValuation();
	}
}
public void setMaximumNumberOfRequestsPerUser(int newMaximumNumberOfRequestsPerUser)
{
	maximumNumberOfRequestsPerUser = newMaximumNumberOfRequestsPerUser;
}
public void setMaximumNumberOfValuationThreads(int newValue)
{
	maximumNumberOfValuationThreads = newValue;
}
public void setValuationRequestQueue(Vector newQueue) {
	valuationRequestQueue = newQueue;
}
/**
 * Called only while holding maxValuationRunLock, so the increment and the removal of the queue
 * head happen together; the head is the oldest request.
 */
private void spawnValuation() {
	numberOfValuationsRunning++;
	
	MethodologyValuationRequest aRequest = (MethodologyValuationRequest) valuationRequestQueue.firstElement(); 
	valuationRequestQueue.removeElement(aRequest);
	
	log.info("About to Run Valuation\n" + aRequest);
	
	log.info("NOT IMPLEMENTED");
}
protected void startQueueReadingThread()
{
	//The queue reader runs this object's "run" method on its own daemon thread.
	Thread mainThread = new Thread(this, MethodologyValuationScheduler.THREAD_NAME);
	mainThread.setDaemon(true);
	
	mainThread.start();
}
public void valuationComplete(MethodologyValuationRequest aRequest)
{
	log.info("Valuation Complete for:\n" + aRequest);
	
	privateRemoveRequest(aRequest);
}
public void valuationFailed(MethodologyValuationRequest aRequest)
{

	log.info("Valuation Failed for Request:\n" + aRequest + "\nSee Error Log");
	
	privateRemoveRequest(aRequest);
}
}
