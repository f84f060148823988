package com.galtaren.finance.creditLimit.handler;

import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditUtilizationPersistenceTaskC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.runtime.ShutdownTask;

import java.util.Hashtable;

/**
 * Handler to implement the shutdown on CreditUtilizations that haven't been persisted
 * 
 *
 */
public class CreditUtilizationPersistenceHandler implements  ShutdownTask {

    private Log log = LogFactory.getLog(this.getClass());


    /**
     * Persists the pending Credit Utilization Objects
     * @param aName Name
     * @param args Properties
     * @return the task name on success, an empty string on failure
     */
    @Override
    public String shutdown(String aName, Hashtable args) {

    	// Success stays true only if persistCreditUtilizations completes without throwing.
    	boolean success = true;

		try {
			log.info("CreditUtilizationPersistenceHandler.shutdown - Persist credit utilization objects");
			// Handle the pending credit utilizations
			CreditUtilizationPersistenceTaskC creditUtilUpdateTask = CreditUtilizationManagerC.getInstance().getCreditUtilizationPersistenceTask();
			// Flushes the utilizations still queued for periodic persistence so they are not lost
			// at shutdown.
			creditUtilUpdateTask.persistCreditUtilizations();
		} catch (Exception e) {
			log.error("CreditUtilizationPersistenceHandler.shutdown. Exception on persistence of CU", e);
			success = false;
		}

		if (success) {
			return "CreditUtilizationPersistenceHandler.shutdown";
        } else {
			// An empty string is the failure signal; any exception has already been logged above.
			return "";
        }
    }




}
