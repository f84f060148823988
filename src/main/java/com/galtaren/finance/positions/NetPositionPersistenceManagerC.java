package com.galtaren.finance.positions;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * 
 * This manager keeps a singleton instance of the thread handling the 
 * persistence of the net positions in the database. This is all that
 * is needed to activate the persistence mode of the positions.
 * 
 */
public class NetPositionPersistenceManagerC{
	protected Log log = LogFactory.getLog(this.getClass());
	
	/**The task responsible to handle the net position persistence.*/
	private NetPositionPersistenceTaskC netPositionPersistenceTask = null;
	
	private Thread netPositionPersistenceThread = null;

	/**Track if the persistence task was already initialized.*/
	private boolean persistenceTaskInitialized = false;
	
	/**
	 * Created eagerly at class load; the task and thread are created only by
	 * initializeNetPositionPersistenceTask.
	 */
	private static NetPositionPersistenceManagerC _netPositionPersistenceManager = new NetPositionPersistenceManagerC();
	
	private NetPositionPersistenceManagerC() {
	}
	
	/**Return the singleton net position persistence manager instance.*/
	public static NetPositionPersistenceManagerC getInstance() {
		return _netPositionPersistenceManager;
	}
	
	/**Return the task persisting the cpty trades in another thread.*/
	public NetPositionPersistenceTaskC getNetPositionPersistenceTask() {
		return netPositionPersistenceTask;
	}
	
	/**Initialize the thread that handles the asynchronous persistence of the net positions.*/
	public synchronized void initializeNetPositionPersistenceTask() {
		try {
			// The flag is set only after the thread starts, so a failure in the task constructor
			// leaves it false and a later call tries again.
			if (!persistenceTaskInitialized) {
				netPositionPersistenceTask = new NetPositionPersistenceTaskC();
				netPositionPersistenceThread = new Thread(netPositionPersistenceTask);
				// Daemon so the persistence thread never keeps the JVM alive on shutdown; queued
				// trades not yet committed are lost then.
				netPositionPersistenceThread.setDaemon(true);
				netPositionPersistenceThread.start();
				persistenceTaskInitialized = true;
			} else {
				log.warn("NetPositionPersistenceManagerC.initializeNetPositionPersistenceTask.INFO : persistence task is already initialized.");
			}
		} catch (Exception e) {
			// Errors are logged, not rethrown, so callers cannot tell that persistence did not
			// start; the getters then return null.
			log.error("NetPositionPersistenceManagerC.initializeNetPositionPersistenceTask.ERROR : Error initializing the net persistence task", e);
		}
	}

	/**Returns the background net position persistence manager thread.*/
	public Thread getNetPositionPersistenceThread() {
		return netPositionPersistenceThread;
	}

}
