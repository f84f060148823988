/*
 * Startup task that opens a new persistence session and reads every HolidayDateRuleCalendar. It
 * swallows a PersistenceException and returns the task name either way.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

import org.eclipse.persistence.sessions.Session;

public class HolidayCalendarPreloaderC implements StartupTask {

    public static void main(String[] args) {
        HolidayCalendarPreloaderC t = new HolidayCalendarPreloaderC();
        // Runs the same startup with no name or arguments.
        t.startup(null, null);
    }

    /*
        * @see com.galtaren.system.runtime.StartupTask#startup(java.lang.String, java.util.Hashtable)
        */
    public String startup(String aName, Hashtable args) {
        try {
            Session session = PersistenceFactory.newSession();
            // The returned objects are discarded; the read is done only for its loading effect.
            session.readAllObjects(HolidayDateRuleCalendar.class);
        } catch (PersistenceException anException) {
        }
        return "HolidayCalendar Preloader";
    }
}
