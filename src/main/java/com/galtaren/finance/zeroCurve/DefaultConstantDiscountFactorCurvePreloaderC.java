/*
 * Startup task that opens a new persistence session and reads an Actual360DayCountC and a
 * SimpleCompoundingCalculatorC through it. main runs the same step outside the startup framework.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.dayCount.Actual360DayCountC;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.interestRate.CompoundingCalculator;
import com.galtaren.finance.interestRate.SimpleCompoundingCalculatorC;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

import org.eclipse.persistence.sessions.Session;

public class DefaultConstantDiscountFactorCurvePreloaderC
        implements StartupTask {
    /**
     * Passes a null name and a null argument table, which startup never reads.
     */
    public static void main(String[] args) {
        DefaultConstantDiscountFactorCurvePreloaderC t = new DefaultConstantDiscountFactorCurvePreloaderC();
        t.startup(null, null);
    }


    /**
     * Both arguments are ignored and the same fixed task name is returned. If opening the session
     * or either read throws PersistenceException, the exception is caught and the name is still
     * returned; the objects read are not kept.
     */
    public String startup(java.lang.String aName, java.util.Hashtable args) {
        try {
            Session session = PersistenceFactory.newSession();
            // Reading these objects loads them into the session
            DayCount aDayCount = (DayCount) session.readObject(Actual360DayCountC.class);
            CompoundingCalculator aCompoundingCalculator = (CompoundingCalculator) session.readObject(SimpleCompoundingCalculatorC.class);
        }
        catch (PersistenceException exception) {
        }
        return "DefaultConstantDiscountFactorCurve Preloader";
    }




}
