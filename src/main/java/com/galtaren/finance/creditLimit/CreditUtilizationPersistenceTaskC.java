package com.galtaren.finance.creditLimit;

import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.businessCenter.EndOfDayService;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This task periodically persists the buffered credit utilization objects
 * to the database.
 *
 */
public class CreditUtilizationPersistenceTaskC implements Runnable{

    /**
     * Accumulates the credit utilizations for periodic persistence. The counterparty credit limit
     * rules are keys of the hash map and the credit utilizations belonging to them are values of the hash map.
     */
    private final Map<CounterpartyCreditLimitRule, Collection<CreditUtilization>> creditUtilMap = new HashMap<CounterpartyCreditLimitRule, Collection<CreditUtilization>>(20);

    /*
     * Logger
     */
    private static Log log = LogFactory.getLog(CreditUtilizationPersistenceTaskC.class);

    /*
     * Set to true when the task is asked to stop
     */
    private volatile boolean stopped = false;

    /*
     * Set to true for the duration of an update
     */
    private boolean updateInProgress = false;

    /**
     * EndOfDayService handle
     */
    private EndOfDayService endOfDayService = EndOfDayServiceFactory.getEndOfDayService();

    /**
     * Constructor
     */
    public CreditUtilizationPersistenceTaskC() {
    }

    /**
     * Adds credit utilizations to the collection of underlying buffered credit utilizations.
     *
     * @param cclr The credit limit rule the credit utilizations belong to
     * @param creditUtils The collection of credit utilizations
     */
    public void addCreditUtilizations(CounterpartyCreditLimitRule cclr,
    		Collection<CreditUtilization> creditUtils) {
    	// All access to the buffer and every wait/notify on it go through this monitor, so adders,
    	// clear, stop and the run loop never see a half-updated map.
    	synchronized (creditUtilMap) {
    		Collection<CreditUtilization> cclrUtils = creditUtilMap.get(cclr);
    		if (cclrUtils == null) {
    			// A set is used so that the same utilization added twice for one rule is persisted
    			// only once per cycle.
    			cclrUtils = new HashSet<CreditUtilization>();
    		}
    		cclrUtils.addAll(creditUtils);
    		// Putting back an existing collection is harmless; it is only needed when a new set
    		// was created above.
    		creditUtilMap.put(cclr, cclrUtils);
    	}
    }

    /**
     * Signals the task to stop. In case the task is waiting for the data
     * the signal will wake it up so that thread can exit.
     */
    public void stop() {
        synchronized(creditUtilMap) {
            // The flag is set before the notify wakes the run loop out of its timed wait early;
            // the loop then sees stopped and exits instead of sleeping a full period.
            stopped = true;
            creditUtilMap.notify();
        }
    }

    /**
     * Clears the buffer of the credit utilizations accumulated so far.
     */
    public void clear() {
    	synchronized(creditUtilMap) {
    		creditUtilMap.clear();
    	}
    }

    /**
     * Persists any credit utilizations accumulated so far.
     * This is a special method that should be used during the server shutdown
     * so that unsaved credit utilizations are persisted one last time. The
     * rest of the time, the class itself calls the persistence methods internally.
     */
    public void persistCreditUtilizations() {

    	// Acquire the monitor to create an extract of the collection
    	Map<CounterpartyCreditLimitRule, Collection<CreditUtilization>> cuMap;
    	synchronized(creditUtilMap) {
    		log.info("CUPT.persistCreditUtilizations on server shutdown : Utils.size="
    				+ creditUtilMap.size());
    		// A copy is taken under the monitor so the database work below runs without holding
    		// the lock and without racing further adds; the buffer itself is left unchanged here.
    		cuMap = new HashMap<CounterpartyCreditLimitRule, Collection<CreditUtilization>>(creditUtilMap);
    	}

    	updateCreditUtilizations(cuMap);
    }

    /**
     * {@inheritDoc}
     */
    public void run() {

        while (! stopped ) {
            try {
                // Go to sleep and then wake up and process the accumulated credit utilizations
                synchronized(creditUtilMap) {

                	// With an empty buffer the loop sleeps up to one persistence period, or until
                	// stop() or another notify on the map wakes it.
                	if (creditUtilMap.size() == 0) {
                		try {
                			creditUtilMap.wait(CreditLimitConstants.configMBean.
                		            getCreditUtilizationPersistencePeriod());
                		} catch(InterruptedException e) {}
                	}

                	// Still empty after the wait: go back to the loop test so a stop request is
                	// noticed without starting an update.
                	if (creditUtilMap.size() == 0) {
                		continue;
                	}

                	// If the update is already in progress, we continue waiting
                	if (! updateInProgress) {
                		// The pooled executor gets its own copy of the map, so clearing the buffer
                		// on the next line does not affect the batch being written.
                		CreditNotificationManagerC.getInstance().getPooledExecutor().execute(
                				new CreditUtilizationProcessorThread(new HashMap<CounterpartyCreditLimitRule, Collection<CreditUtilization>>(creditUtilMap)));
                		// Clearing happens only when a batch was handed off; while an update is
                		// running, new utilizations keep collecting and go out together in a later
                		// cycle.
                		creditUtilMap.clear();
                	}

                    // Taking a short rest. We will wake up when the new credit utilizations available.
                    creditUtilMap.wait(CreditLimitConstants.configMBean.
                            getCreditUtilizationPersistencePeriod());
                }
            } catch(Throwable e) {
                // Any failure, including one from the executor, is logged and the loop carries on,
                // so a single bad cycle does not end the task.
                log.warn("CUPT.run : Exception: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Updates the credit utilizations passed by calling the corresponding managers.
     *
     * @param utilsMap Contains the map of credit utilizations grouped by the corresponding credit limit rules.
     */
    private void updateCreditUtilizations(Map<CounterpartyCreditLimitRule, Collection<CreditUtilization>> utilsMap) {
    	long t0 = System.currentTimeMillis();
    	// Nothing is written for a null or empty batch, or when periodic persistence is switched
    	// off in configuration; updateInProgress is then left untouched.
    	if (utilsMap == null || utilsMap.isEmpty() ||
    		! CreditConfigurationFactory.getCreditConfigurationMBean().isCreditUtilizationPeriodicPersistenceEnabled()) {
    		return;
    	}

    	// While this flag is true the run loop does not hand off another batch; it is cleared
    	// below even after a failure because the catch sits before it.
    	updateInProgress = true;
		try {
    		if (log.isDebugEnabled()) {
    			log.debug("CUPT.updateCreditUtilizations : creditUtilsMap=" + utilsMap);
    		}

    		// Persist the credit utilization objects rule by rule
    		for (CounterpartyCreditLimitRule cclr : utilsMap.keySet()) {
    			Collection<CreditUtilization> utils = utilsMap.get(cclr);
    			// Each rule is committed in its own unit of work, so a failure on one rule does
    			// not roll back the rules already written.
    			updateCounterpartyCreditLimitRuleCreditUtilizations(cclr, utils);
    		}

    		if (log.isDebugEnabled()) {
    				log.debug("CUPT.updateCreditUtilizations : updated successfully credit utilizations. UtilsMap=" + utilsMap);
    		}
		} catch(Exception e) {
			log.warn("CUPT.updateCreditUtilizations : Exception during periodic persistence task.", e);
		}

		updateInProgress = false;

		if (log.isDebugEnabled()) {
			log.debug("CUPT.updateCreditUtilizations : took ms=" + (System.currentTimeMillis() - t0)
					+ "," + "utilsMapSize=" + utilsMap.size());
		}
	}

    /**
     * Updates credit utilizations for the counter party credit limit rule.
     *
     * @param cclr The counterparty credit limit rule whose credit utilizations need to be refreshed
     * @param utils The list of credit utilizations under the rule
     */
    private void updateCounterpartyCreditLimitRuleCreditUtilizations(
    		CounterpartyCreditLimitRule cclr, Collection<CreditUtilization> utils) {
    	try {
            // Acquire a unit of work
            final UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
            // Utilizations must be writable in this unit of work, while the rule, rule set and
            // calculator objects are marked read-only so registering a utilization does not write
            // them too.
            uow.removeReadOnlyClass(CreditUtilizationC.class);
            uow.addReadOnlyClass(CounterpartyCreditLimitRuleC.class);
            uow.addReadOnlyClass(CreditLimitRuleSetC.class);
            uow.addReadOnlyClass(CreditLimitRuleC.class);
            uow.addReadOnlyClass(CreditUtilizationCalculatorC.class);
            String pos = null;
            String mktRates = null;
    		for (CreditUtilization cu : utils) {
    			double usedAmt = cu.getUsedAmount();
    			// Temporarily shift the values before registering; they are restored on the registered copy
    			cu.updateUsedAmount(1e-05);
    			cu.updateReservedAmount(1e-05);
    			pos = cu.getPositions();
    			cu.setPositions(pos != null ? pos + ' ' : "");
    			mktRates = cu.getMarketRates();
    			cu.setMarketRates(mktRates != null ? mktRates+' ' : "");
    			CreditUtilization registeredCu = (CreditUtilization) uow.registerObject(cu);
    			registeredCu.updateUsedAmount(-1e-05);
    			registeredCu.updateReservedAmount(-1e-05);
    			registeredCu.setPositions(pos);
    			registeredCu.setMarketRates(mktRates);
    			// The positions are stamped with the current trade date from the end-of-day
    			// service.
    			registeredCu.setPositionsDate(endOfDayService.getCurrentTradeDate());

    			registeredCu.update();
    			// A zero used amount is written again and then shifted down by the same amount,
    			// matching the adjust-then-restore pattern above; daily utilizations are excluded
    			// from this step.
    			if(usedAmt == 0.0 && ! (cu instanceof DailyCreditUtilization) ) {
    			   registeredCu.setUsedAmount(usedAmt);
    			   registeredCu.updateUsedAmount(-1e-05);
    			}
    		}

    		uow.commit();

		} catch (PersistenceException pe) {
			log.warn("CUPT.updateCreditUtilizations : getting the persistence session.", pe);
		} catch (IdcOptimisticLockException iole) {
    		// On an optimistic lock conflict the whole batch for this rule is retried one
    		// utilization at a time, each refreshed from the database first.
    		log.info("CUPT.updateCreditUtilizations : Optimistic lock occured");
    		// refresh and update every credit utilization on its own
    		for (CreditUtilization cu : utils) {
    			updateCreditUtilization(cu, true);
    		}
		} catch (IdcDatabaseException dbe) {
			log.error("CUPT.updateCreditUtilizations : database exception", dbe);
		} catch(Exception e) {
			log.warn("CUPT.updateCreditUtilizations : Exception during periodic persistence task.", e);
		}
    }

    /**
     * Updates the credit utilization by pushing the latest amounts to the database.
     *
     * @param cu The credit utilization to update
     * @param doRefresh True if we need to refresh the credit utilization before updating. When set,
     *        the used amount is recalculated from the real-time utilization of the refreshed object.
     */
    private void updateCreditUtilization(CreditUtilization cu, boolean doRefresh) {

    	// Let's put the credit utilizations on the persistence buffer
    	try {
    		UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
    		uow.removeReadOnlyClass(CreditUtilizationC.class);

    		if (doRefresh) {
    			// Refreshing reloads the stored state, so local amounts are replaced; a null
    			// result means there is nothing left to update and the method returns.
    			cu = (CreditUtilization) uow.refreshObject(cu);
    			if (cu == null) {
    				return;
    			}
    		}

    		double usedAmt = cu.getUsedAmount();
    		cu.updateUsedAmount(1e-05);
    		cu.updateReservedAmount(1e-05);
    		String pos = cu.getPositions();
    		cu.setPositions(pos != null ? pos + ' ' : "");
    		String mktRates = cu.getMarketRates();
    		cu.setMarketRates(mktRates != null ? mktRates+' ' : "");
    		CreditUtilization registeredCu = (CreditUtilization) uow.registerObject(cu);
    		if (doRefresh) {
    			// After a refresh the used amount is recalculated from the rule's calculator, so
    			// the value written reflects real-time utilization instead of the stale local
    			// amount.
    			registeredCu.setUsedAmount(registeredCu.getCreditLimitRule().getCreditUtilizationCalculator().
    					getRealtimeUtilizationAmount(registeredCu));
    		}
    		registeredCu.updateUsedAmount(-1e-05);
    		registeredCu.updateReservedAmount(-1e-05);
    		registeredCu.setPositions(pos);
    		registeredCu.setMarketRates(mktRates);

    		registeredCu.update();
    		// Unlike the batch path, this reset of a zero used amount applies to daily
    		// utilizations too.
    		if(usedAmt == 0.0) {
    		   registeredCu.setUsedAmount(usedAmt);
    		   registeredCu.updateUsedAmount(-1e-05);
    		}

    		uow.commit();

    	} catch (Exception e) {
    	    // Failures here are logged only at debug level, so a failed retry of one utilization
    	    // is otherwise silent.
    	    if (log.isDebugEnabled()) {
    	        log.debug("CUPT.updateCreditUtilization : Exception happened.", e);
    	    }
    	}
    }

    /**
     * This class is used to process credit utilizations in a separate thread
     * in order not to hold up CreditUtilizationPersistenceTaskC thread
     *
     */
    private class CreditUtilizationProcessorThread implements Runnable {

    	private Map<CounterpartyCreditLimitRule, Collection<CreditUtilization>> cuMap;

    	/**
    	 * Constructor
    	 *
    	 * @param utilsMap credit utilizations grouped by counterparty credit limit rule
    	 */
    	CreditUtilizationProcessorThread(Map<CounterpartyCreditLimitRule, Collection<CreditUtilization>> utilsMap) {
    		// The map is taken as given; the caller passes a fresh copy so this thread owns it.
    		cuMap = utilsMap;
    	}

    	/**
    	 * {@inheritDoc}
    	 */
    	public void run() {
    		if (log.isDebugEnabled()) {
    			log.debug("CUPT.run : Utils.size=" + cuMap.size());
    		}
			updateCreditUtilizations(cuMap);
    	}
    }
}
