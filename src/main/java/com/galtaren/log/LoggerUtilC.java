/*
 * Singleton helper that derives a child log from an existing one. It copies the parent logback
 * logger's additivity to the child and clones the parent's rolling file appenders for it. Only
 * LogC and SpacesLogC results are adjusted; any other log type is returned unchanged.
 */
package com.galtaren.log;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;

import java.util.Iterator;

public class LoggerUtilC  {
    
    private static LoggerUtilC instance = new LoggerUtilC(); 
    
    public static LoggerUtilC getInstance() {
        return instance;
    }

    public Log createSpecializedLog(Log log, String spec) {
        return createSpecializedLog(log, spec, false);
    }
    
    public Log createSpecializedLog(Log log, String spec, boolean gzip) {
        // Example: a log named a.b with spec quotes yields the child log a.b.quotes.
        Log specializedLog = LogFactory.getLog(log.getName()+"."+spec);
        boolean isLogC = specializedLog instanceof LogC;
        boolean isSpacesLogC = specializedLog instanceof SpacesLogC;
        
        if(isLogC || isSpacesLogC) {
            Logger specializedLogger = null;
            Logger logger = null;
            
            if(isLogC) {
                specializedLogger = ((LogC)specializedLog).logger;
            }
            else {
                specializedLogger = ((SpacesLogC)specializedLog).logger;
            }
            
            if(log instanceof LogC) {
                logger = ((LogC)log).logger;
            }
            else if(log instanceof SpacesLogC) {
                logger = ((SpacesLogC)log).logger;
            } 
            specializedLogger.setAdditive(logger.isAdditive());
            
            // Appenders are copied only when the child has none, so repeated calls for the same
            // spec do not attach duplicates.
            if(!specializedLogger.iteratorForAppenders().hasNext()) {
                Iterator<Appender<ILoggingEvent>> ae = logger.iteratorForAppenders();
                while(ae.hasNext()) {
                    Object aee = ae.next();
                    // Only XRollingFileAppender instances are cloned with the spec and gzip flag;
                    // other appender types are not attached to the child.
                    if(aee instanceof XRollingFileAppender) {
                        XRollingFileAppender xrfa = (XRollingFileAppender)aee;
                        try {
                            specializedLogger.addAppender(xrfa.specializedClone(spec, gzip));
                        } 
                        catch (Exception e) {
                            // A failed clone prints its stack trace, and the loop moves on to the
                            // remaining appenders.
                            e.printStackTrace();
                        } 
                    }
                }
            }            
        }
        
        return specializedLog;
    }

}
