package com.galtaren.dbms.migration.integral5_5_5__5_5_5SP2;

import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleFunctor;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.User;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Migration step that looks up the weekend credit regeneration schedule event
 * and runs its functor once to regenerate credit limits.
 */

public class CreditLimitRegenerationMigrationC extends FileLoaderC implements DataLoader {

    /**
     * Passed to the superclass as the loader name.
     */
    public static String NAME = "Integral5 CreditLimit Regeneration Migration";
    public final String NAME_KEY = "Name";
    protected static final String WEEKEND_CREDIT_REGENERATION_EVENT = "WeekendCreditRegeneration";

    /**
    * Default constructor which names the loader.
    */
    public CreditLimitRegenerationMigrationC() {
        super(NAME);
    }
    
    /**
     * Main entry point of execution from the command line.
     *
     * @param args    an array of String arguments from the command line.
     */
    public static void main(String[] args) {
        
        CreditLimitRegenerationMigrationC loader = new CreditLimitRegenerationMigrationC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("CreditLimitRegenerationMigrationC.main.ERROR : Error encountered during credit limit migration.", e);
        }
    }
    
    /**
     * Regenerates credit within a transaction.
     * @param aFileName not used
     * @return          true if successful, false otherwise
     */
    @Override
    public boolean load(String aFileName) {
        // initially set pass flag to true
        boolean passed = true;
        // start the transaction.
        startTransaction();
        
        // regenerateCredit reports false only when it caught an exception; a missing event,
        // functor or user is logged but still counts as success, so the transaction commits.
        passed &= regenerateCredit();
        // if errors, roll-back, else commit.
        endTransaction(passed);
        
        return passed;
    }
    
    protected boolean regenerateCredit() {
        // first, lookup the weekend credit event and try to regenerate credit

        // a) log says we're starting regeneration
        log.info("CreditLimitRegenerationMigrationC.regenerateCredit.INFO : Begin credit limit regeneration. RunEmbedded=" + isRunEmbedded() + ",multiAppEnabled=" + PersistenceFactory.getPersistenceMBean().isPersistenceCacheSynchronizationEnabled());
        
        try {
            // b) get weekend credit schedule event
            ScheduleEvent weekendCreditEvent = getWeekendCreditRegenerationScheduleEvent();
            log.info("CreditLimitRegenerationMigrationC.regenerateCredit.INFO : Weekend credit regeneration event=" + weekendCreditEvent);
            if (weekendCreditEvent != null) {
                // The functor is stored as a Class and created by reflection, so it needs an
                // accessible no-arg constructor or an exception is thrown and caught below.
                Class functorClass = weekendCreditEvent.getScheduleEventParameters().getScheduleFunctor();
                log.info("CreditLimitRegenerationMigrationC.regenerateCredit.INFO : functor class=" + functorClass);
                if (functorClass != null) {
                    // c) instantiate functor
                    ScheduleFunctor functor = (ScheduleFunctor)functorClass.newInstance();
                    // newInstance either returns an object or throws, so this else branch cannot
                    // be reached from the shown code.
                    if (functor != null) {
                        // d) use the event user, or the schedule event owner if it is a user
                        User scheduleEventOwner = weekendCreditEvent.getUser();
                        // Falls back to the schedule event owner only when the event has no user
                        // and the owner is a User; any other owner type leaves it null and the
                        // functor is skipped.
                        if (scheduleEventOwner == null && weekendCreditEvent.getScheduleEventOwner() instanceof User) {
                            scheduleEventOwner = (User)weekendCreditEvent.getScheduleEventOwner();
                        }
                        if (scheduleEventOwner != null) {
                            // set it on the session context
                            IdcSessionContext sessContext = IdcSessionManager.getInstance().getSessionContext(scheduleEventOwner);
                            // The functor runs under the owner's session context, so this must be
                            // set before execute is called.
                            IdcSessionManager.getInstance().setSessionContext(sessContext);
                    
                            // e) execute functor
                            functor.execute(MessageFactory.newWorkflowMessage());
                        } else {
                            log.error("CreditLimitRegenerationMigrationC.regenerateCredit.ERROR : No user associated with the schedule event.");
                        }
                    } else {
                        log.error("CreditLimitRegenerationMigrationC.regenerateCredit.ERROR : Could not instantiate functor class=" + functorClass);
                    }
                        
                } else {
                    log.error("CreditLimitRegenerationMigrationC.regenerateCredit.ERROR : No schedule functor for shedule event=" + weekendCreditEvent);
                }
            } else {
                log.error("CreditLimitRegenerationMigrationC.regenerateCredit.ERROR : No schedule event with event name=" + WEEKEND_CREDIT_REGENERATION_EVENT);
            }
            // Reached also when the event, functor or owner was missing and nothing ran; only a
            // thrown exception below yields false.
            return true;
        } catch (Exception e) {
            log.error("CreditLimitMigrationC.regenerateCredit.ERROR - Exception.", e);
        }
        
        return false;
    }

    
    /**
     * Query and return the weekend credit event by schedule event name.
     * 
     * @return the ScheduleEvent with the weekend credit regeneration name, or null.
     */
    private ScheduleEvent getWeekendCreditRegenerationScheduleEvent() {
        ScheduleEvent se = null;
        try {
            ExpressionBuilder eb = new ExpressionBuilder();
            // The event name is held on the schedule event parameters.
            Expression expr = eb.get("scheduleEventParameters").get("eventName").equal(WEEKEND_CREDIT_REGENERATION_EVENT);
            // readObject returns only one match; if several events share the name, which one is
            // used is up to the database.
            se = (ScheduleEvent) getPersistenceSession().readObject(ScheduleEvent.class, expr);
        } catch (Exception e) {
            // Lookup failures are logged and turned into null, so the caller reports them as a
            // missing event rather than an exception.
            log.error("CreditLimitRegenerationMigrationC.getWeekendCreditRegenerationScheduleEvent.ERROR : Exception getting schedule event=" + WEEKEND_CREDIT_REGENERATION_EVENT, e);
        }
        return se;
    }
}
