/*
 * Recalculates credit utilizations, either for a fixed set of utilizations, for the utilizations
 * behind one or more credit limit rules, or by undoing or redoing single utilization events. Each
 * constructor fills one input, or events plus utilizations in the three-argument form, and
 * `handle` tests those inputs in a fixed order to pick one path. Full recalculation refreshes each
 * utilization from the database, registers it in a new unit of work and lets the rule's calculator
 * recompute it. This runs under the lock of the parent counterparty rule, and a commit that hits
 * an optimistic lock exception is retried up to three attempts. The event path only adjusts
 * reserved amounts or currency positions under the same lock. It then recomputes the used amount
 * from the realtime utilization.
 */
package com.galtaren.finance.creditLimit.handler;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitClassificationC;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.SingleCreditLimitRule;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.Rule;
import com.galtaren.time.IdcDate;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Recalculates credit utilizations.
 */
public class CreditUtilizationRecalculationHandlerC implements MessageHandler {
    /** Logger for this class */
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
    /**
     * Utilizations to recalculate; also the fallback target when events are given but the event
     * name is not one that `handle` reverts.
     */
    private Collection<CreditUtilization> creditUtils;
    /**
     * When not null, this takes precedence over every other input in `handle`.
     */
    private Collection<CreditUtilizationEvent> creditUtilEvents;
    private CreditLimitRule creditLimitRule;
    /**
     * Compared against the names of `CreditMessageEvent.RESERVE`, `USE` and `REMOVE` to choose
     * between event reversal and full recalculation.
     */
    private String event;
    private CounterpartyCreditLimitRule counterpartyCreditLimitRule;
    private Collection<CounterpartyCreditLimitRule> counterpartyCreditLimitRules;
    /**
     * Read only in the branch for a collection of counterparty rules, where a true value makes
     * passive rules be skipped.
     */
    private boolean handleOnlyActiveRules=false;
  
    /**
     * @param utils utils to handle.
     */
    public CreditUtilizationRecalculationHandlerC(final Collection<CreditUtilization> utils) {
        // Chains to the private no-argument constructor so every public constructor starts from
        // the same defaults, with `handleOnlyActiveRules` false.
        this();
        this.creditUtils = utils;
    }
    
    /**
     * @param cues credit utilization events to update the recalculation result.
     * @param utils utilizations to be recalculated.
     * @param evt event added or removed.
     */
    public CreditUtilizationRecalculationHandlerC(final Collection<CreditUtilizationEvent> cues, 
                                         final Collection<CreditUtilization> utils, final String evt) {
        // Reuses the utilization constructor, so an event name that is not handled still leaves
        // utilizations for a full recalculation.
        this(utils);
        this.creditUtilEvents=cues;
        this.event=evt;
    }
    
    /**
     * @param clr credit limit rule.
     */
    public CreditUtilizationRecalculationHandlerC(final CreditLimitRule clr) {
        this();
        this.creditLimitRule = clr;
    }
    
    /**
     * @param cclr counterparty level rule.
     */
    public CreditUtilizationRecalculationHandlerC(final CounterpartyCreditLimitRule cclr) {
        this();
        this.counterpartyCreditLimitRule= cclr;
    }
    
    /**
     * @param cclrs cpty level rules.
     * @param onlyActive do we need to recalculate for active rules only.
     */
    public CreditUtilizationRecalculationHandlerC(final Collection<CounterpartyCreditLimitRule> cclrs,
                                                  final boolean onlyActive) {
        this();
        this.counterpartyCreditLimitRules = cclrs;
        this.handleOnlyActiveRules = onlyActive;
    }
    
    /**
     * Default.
     */
    private CreditUtilizationRecalculationHandlerC() {
        // Private so that a handler always receives at least one input through a public
        // constructor.
        super();
    }

   /**
     * {@inheritDoc}
     */
    @Override
    public Message handle(final Message message) {
        // Any exception is caught and logged, and the same message is returned, so callers of
        // `handle` cannot tell success from failure.
        try {            
            this.log.warn(new StringBuilder(200).append(
              "CreditUtilizationRecalculationHandlerC.handle.INFO : Recalculating credit utilizations. creditUtils=")
              .append(this.creditUtils).append(",clr=").append(this.creditLimitRule)
              .append(",cues=").append(this.creditUtilEvents).append(",event=").append(this.event).toString());
            if (this.creditUtilEvents != null) {
                // Only these three event names take the per-event path; any other name, including
                // null, falls to a full recalculation of `creditUtils`.
                boolean handleEvent = (CreditMessageEvent.RESERVE.getName().equals(this.event) ||
                                      CreditMessageEvent.USE.getName().equals(this.event) ||
                                      CreditMessageEvent.REMOVE.getName().equals(this.event));
                if (handleEvent) {
                    /*
                     *  Revert an already applied reserve/use event, or add back a removed event,
                     *  then refresh the used amount of the utilization.
                     */
                    for (CreditUtilizationEvent cue : this.creditUtilEvents) {
                        // The utilization comes from each event, not from `creditUtils`, so each
                        // event may touch a different utilization and lock.
                        CreditUtilization cu = cue.getCreditUtilization();
                        // parent rule whose lock guards the utilization.
                        CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) 
                                                                           cu.getCreditLimitRule().getParentRule();
                        // an event is applied when it is active and its last action was 'A' or 'E'.
                        boolean isAppliedEvent = cue.isActive() &&
                                      (('A' == cue.getLastAction().charValue()) || 
                                                         ('E' == cue.getLastAction().charValue()));
                        // Set only when an amount or position actually changed, so the used amount
                        // is recomputed only for those utilizations.
                        boolean setRealtimeUsedAmt = false;
                        try { 
                         // lock and get the correct reserved/used amount.
                         cclr.getLock().lock();
                         long t0 = System.currentTimeMillis();
                         if (CreditMessageEvent.RESERVE.getName().equals(this.event)) {
                                if (isAppliedEvent) {
                                    // Takes the smaller of the two reserved amounts so the
                                    // utilization's reserve cannot drop below zero; for example, a
                                    // utilization reserve of 500 and an event reserve of 800 give
                                    // a revert of 500 and a reserve of 0.
                                    double revertAmt =  cu.getReservedAmount() > cue.getReservedAmount()? 
                                                         cue.getReservedAmount(): cu.getReservedAmount();
                                    cu.updateReservedAmount(0.0 - revertAmt);
                                    setRealtimeUsedAmt = true;    
                                }
                            } else if (CreditMessageEvent.USE.getName().equals(this.event)) {
                                if (isAppliedEvent) {
                                    // Position string captured before the removal so the log can
                                    // show it before and after the change.
                                    String ccyPos = cu.getCurrencyPositions().getPositions();
                                    cu.getCurrencyPositions().removeCreditUtilizationEvent(cue);
                                    
                                    this.log.warn(new StringBuilder(200).append("CreditUtilizationRecalculationHandlerC.handle.INFO : Removed an already added event=")
                                                  .append(cue).append(",guid=").append(cue.getGUID()).append(",ccyPosBefore=").append(ccyPos)
                                                  .append(",ccyPosAfter=").append(cu.getCurrencyPositions().getPositions())
                                                  .append(",cu=").append(cu).toString());
                                    setRealtimeUsedAmt = true;
                                }
                            } else if (CreditMessageEvent.REMOVE.getName().equals(this.event) 
                                      && ('R' == cue.getLastAction().charValue())) {
                                // Events whose object id is zero or negative are not added back.
                                if (cue.getObjectID() > 0) {
                                    String ccyPos = cu.getCurrencyPositions().getPositions();                                
                                    cu.getCurrencyPositions().addCreditUtilizationEvent(cue);
                                    this.log.warn(new StringBuilder(200).append("CreditUtilizationRecalculationHandlerC.handle.INFO : Added back the removed event=")
                                                  .append(cue).append(",guid=").append(cue.getGUID()).append(",ccyPosBefore=").append(ccyPos)
                                                  .append(",ccyPosAfter=").append(cu.getCurrencyPositions().getPositions())
                                                  .append(",cu=").append(cu).toString());
                                    setRealtimeUsedAmt = true;
                                }
                            }
                         // Measures only the time spent holding the counterparty rule lock, and
                         // logs it when it exceeds one second.
                         long elapsed = System.currentTimeMillis()-t0;
                         if (elapsed > 1000) {
                            this.log.warn(new StringBuilder(200).append("CreditUtilizationRecalculationHandlerC.handle.INFO : Time taken=")
                                    .append(elapsed).append(",cclr=").append(cclr).toString());   
                         }
                         
                        } finally {
                            // Unlocks in `finally` so an exception inside the event handling
                            // cannot leave the counterparty rule locked.
                            cclr.getLock().unlock();
                        }
                        // The used amount is recomputed after the lock is released, from the
                        // amounts just changed under it.
                        if (setRealtimeUsedAmt) {
                            // recompute the used amount from the realtime utilization.
                            cu.setUsedAmount(cu.getCreditLimitRule().getCreditUtilizationCalculator()
                                                  .getRealtimeUtilizationAmount(cu));
                        }
                    }
                } else {
                    // other events: full recalculation.
                    recalculateCreditUtilizations();
                }
            } else if (this.creditUtils != null) {
                // Reached only when no events were given, so this uses the utilizations from the
                // one-argument constructor.
                recalculateCreditUtilizations();
            } else if (this.creditLimitRule != null) {
                recalculateCreditUtilizations(this.creditLimitRule);
            } else if (this.counterpartyCreditLimitRule != null) {
                // Every child rule is cast to `CreditLimitRule`; each is recalculated in its own
                // unit of work with its own retries.
                Collection<Rule> rules = counterpartyCreditLimitRule.getChildrenRules();
                for (Rule rule : rules) {
                    CreditLimitRule clr = (CreditLimitRule) rule;
                    recalculateCreditUtilizations(clr);
                }
            } else if (this.counterpartyCreditLimitRules != null) {
                for (CounterpartyCreditLimitRule cclr : this.counterpartyCreditLimitRules) {
                    // Passive rules are skipped only when the handler was built with `onlyActive`
                    // true; otherwise every rule in the collection is recalculated.
                    if (this.handleOnlyActiveRules && cclr.isPassive()) {
                        continue;
                    }
                    Collection<Rule> rules = cclr.getChildrenRules();
                    for(Rule rule : rules) {
                        CreditLimitRule clr = (CreditLimitRule) rule;
                        recalculateCreditUtilizations(clr);
                    }
                }
            }            
            this.log.warn(new StringBuilder(200).append(
            "CreditUtilizationRecalculationHandlerC.handle.INFO : Finished recalculating credit utilizations. creditUtils=")
            .append(this.creditUtils).append(",clr=").append(this.creditLimitRule).toString());
        } catch (Exception e) {
            this.log.error(new StringBuilder(200).append(
            "CreditUtilizationRecalculationHandlerC.handle.ERROR : Error recalculating credit utilizations=")
            .append(this.creditUtils).append(",clr=").append(this.creditLimitRule).toString(), e);
        }
        
        
        return message;
    }
    
    /**
     * @throws IdcException IdcException.
     */
    protected void recalculateCreditUtilizations() throws IdcException {
        // Null or empty input returns without opening a session.
        if ((this.creditUtils == null) || this.creditUtils.isEmpty()) {
            this.log.warn("CreditUtilizationRecalculationHandlerC.recalculateCreditUtilizations.WARN : null or empty credit utils. creditUtils="
                    + this.creditUtils);
            return;
        }
        // One session serves every retry; each attempt acquires a fresh unit of work from it.
        final Session session = PersistenceFactory.newSession();
        int retryNum = 0;
        while (true) {
            try {
                // Only the first utilization's parent rule is used, and its lock is held while the
                // whole collection is recalculated.
                CreditUtilization creditUtil = (CreditUtilization) this.creditUtils.toArray()[0];
                // parent rule whose lock guards the utilizations.
                CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) 
                                                                   creditUtil.getCreditLimitRule().getParentRule();
                
                final UnitOfWork uow = session.acquireUnitOfWork();
                // Classes marked read only are not written back at commit, so only the registered
                // utilizations can be changed by this unit of work.
                uow.addReadOnlyClass(CreditLimitRuleSetC.class);
                uow.addReadOnlyClass(FXMarketDataSetC.class);
                uow.addReadOnlyClass(CounterpartyCreditLimitRuleC.class);
                uow.addReadOnlyClass(CreditUtilizationCalculatorC.class);
                uow.addReadOnlyClass(CreditLimitClassificationC.class);
                uow.addReadOnlyClass(CreditLimitRuleC.class);          
                try { 
                    cclr.getLock().lock();
                    
					long t0 = System.currentTimeMillis();					
					for (CreditUtilization cu : this.creditUtils) {
						// Need to refetch the object as the incoming cu might be stale
						cu = (CreditUtilization) session.refreshObject(cu);
						// Changes must be made on the registered clone to be written by
						// `uow.commit()`; changes to the refreshed object itself are not
						// committed.
						final CreditUtilization registeredCu = (CreditUtilization) uow
								.registerObject(cu);
						final CreditUtilizationCalculator calc = registeredCu
								.getCreditLimitRule()
								.getCreditUtilizationCalculator();
						// Without a calculator the utilization is reset to zero used and zero
						// reserved amounts instead of being recalculated.
						if (calc != null) {
							registeredCu.getCreditLimitRule()
									.getCreditUtilizationCalculator().recalculateUtilization(registeredCu);
						} else {
						    log.warn("CreditUtilizationRecalculationHandlerC.recalculateCreditUtilizations.INFO : No credit utilization calculator for cu=" + cu);
						    registeredCu.setUsedAmount(0.0d);
						    registeredCu.setReservedAmount(0.0d);
						}
					}
					
					long elapsed = System.currentTimeMillis()-t0;
					if (elapsed > 1000) {
					   this.log.warn(new StringBuilder(200).append("CreditUtilizationRecalculationHandlerC.recalculateCreditUtilizations.INFO : Time taken=")
					                 .append(elapsed).append(",cclr=").append(cclr).toString());   
					}                    
                } finally {
                    // The lock is released before the commit, so the database write happens
                    // outside the counterparty rule lock.
                    cclr.getLock().unlock();
                }
                uow.commit();
                // Leaves the retry loop only after a successful commit.
                break;
            } catch (final IdcOptimisticLockException e) {
                // The counter goes 1, 2, 3 on successive failures, so there are at most three
                // attempts; the third failure throws `IdcException`. Other exceptions are not
                // caught here and leave the method at once.
                if (++retryNum >= 3) {
                    throw new IdcException();
                }
            }
        }
    }
    

    
    /**
     * @param clr clr to handle.
     * @throws IdcException IdcException.
     */
    protected void recalculateCreditUtilizations(final CreditLimitRule clr) throws IdcException {
        // A null rule is logged at info level and ignored, with no exception.
        if(clr==null){
            if(this.log.isInfoEnabled()){
                this.log.info("CreditUtilizationRecalculationHandlerC.recalculateCreditUtilizations.INFO : " +
        		                "Returning due to null credit limit rule=" + clr);                
            }
            return;
        }
        final Session session = PersistenceFactory.newSession();
        int retryNum = 0;
        while (true) {
            try {
                // A set, so a utilization returned for more than one date is recalculated once; it
                // is rebuilt on every retry so each attempt reloads current utilizations.
                Collection<CreditUtilization> creditUtils = new HashSet<CreditUtilization>();                                              
                // A single rule has exactly one utilization; other rules are expanded into one
                // utilization per event date.
                if(clr instanceof SingleCreditLimitRule) {
                    creditUtils.add(((SingleCreditLimitRule) clr).getCreditUtilization());
                } else {
                    Collection<IdcDate> dates = CreditUtilC.getCreditUtilizationEventDates(clr);
                    // With no event dates there is nothing to recalculate, so the method returns
                    // without opening a unit of work.
                    if (dates == null || dates.isEmpty()) {
                        return; 
                    }
                    Map<IdcDate, CreditUtilization> dateMap = new HashMap<IdcDate, CreditUtilization>();
                    for (IdcDate date : dates) {
                        // Keyed by date, so a repeated date keeps only the utilization from its
                        // last lookup.
                        dateMap.put(date, CreditUtilizationManagerC.getInstance()
                                                      .getCreditUtilizationForDate(clr, date));
                    }
                    if (dateMap.isEmpty() || dateMap.values() == null) {
                        return;
                    }
                    creditUtils.addAll(dateMap.values());
                }
                
                this.log.warn(new StringBuilder(200).append(
                "CreditUtilizationRecalculationHandlerC.recalculateCreditUtilizations.INFO : Recalculating" +
                " credit utils=").append(creditUtils).append(",calc=").append(clr.getCreditUtilizationCalculator())
                .append(",clr=").append(clr).append(",retryNum=").append(retryNum).toString());
                
                final UnitOfWork uow = session.acquireUnitOfWork();
                uow.addReadOnlyClass(CreditLimitRuleSetC.class);
                uow.addReadOnlyClass(FXMarketDataSetC.class);
                uow.addReadOnlyClass(CounterpartyCreditLimitRuleC.class);
                uow.addReadOnlyClass(CreditUtilizationCalculatorC.class);
                uow.addReadOnlyClass(CreditLimitClassificationC.class);
                uow.addReadOnlyClass(CreditLimitRuleC.class);          
                // parent rule whose lock guards the utilizations.
                CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) clr.getParentRule();
                try { 
                    cclr.getLock().lock();
                    
					long t0 = System.currentTimeMillis();					
					for (CreditUtilization cu : creditUtils) {
						// Need to refetch the object as the incoming cu might be stale
						cu = (CreditUtilization) session.refreshObject(cu);
						// Writes go through the registered clone so the commit persists the
						// recalculated amounts.
						final CreditUtilization registeredCu = (CreditUtilization) uow.registerObject(cu);
						final CreditUtilizationCalculator calc = registeredCu
								.getCreditLimitRule()
								.getCreditUtilizationCalculator();
						if (calc != null) {
						    calc.recalculateUtilization(registeredCu);
						} else {
						    log.warn("CreditUtilizationRecalculationHandlerC.recalculateCreditUtilizations.INFO : No credit utilization calculator for cu=" + cu);
						    registeredCu.setUsedAmount(0.0d);
						    registeredCu.setReservedAmount(0.0d);
						}
						// Logs once per utilization, after its recalculation or reset, together
						// with the current attempt number.
						this.log.warn(new StringBuilder(200).append(
		                "CreditUtilizationRecalculationHandlerC.recalculateCreditUtilizations.INFO : Recalculated cu=")
		                .append(cu).append(",calc=").append(calc).append(",clr=").append(clr)
		                .append(",retryNum=").append(retryNum).toString());
					}					
					long elapsed = System.currentTimeMillis()-t0;
		            if (elapsed > 1000) {
		               this.log.warn(new StringBuilder(200).append("CreditUtilizationRecalculationHandlerC." +
		               		        "recalculateCreditUtilizations.INFO : Time taken=")
		                             .append(elapsed).append(",cclr=").append(cclr).toString());   
		            }                    
                } finally {
                    cclr.getLock().unlock();
                }
                // Commits after the lock is released; an optimistic lock failure here leads to
                // another attempt that starts by collecting the utilizations again.
                uow.commit();
                break;
            } catch (final IdcOptimisticLockException e) {
                this.log.warn(new StringBuilder(200).append(
                "CreditUtilizationRecalculationHandlerC.recalculateCreditUtilizations.INFO : Optimistic lock" +
                " exception. clr=").append(clr).append(",retry=").append(retryNum).toString());
                // As in the other overload, the third failure ends the retries with
                // `IdcException`.
                if (++retryNum >= 3) {
                    throw new IdcException();
                }
            } 
        }
    }
}
