package com.galtaren.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import org.slf4j.MDC;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A {@link Log} that hands on to a logback logger of the same name. Entities that hold one travel
 * in object messages: it is serialized by name, and read back as the log of that name.
 */
public class LogC implements Log, Serializable {

    /** The key of the user name in the logging context, for the log pattern's %X{userName}. */
    public static final String USER_NAME = "userName";

    /**
     * Not serialized. readResolve swaps the read object for a fresh log, so only the discarded
     * instance ever has this field null.
     */
    final transient Logger logger;
    private final String name;

    LogC(Logger logger) {
        this.logger = logger;
        this.name = logger.getName();
    }

    /**
     * Returns a new LogC over the receiving side's logger of that name. A SpacesLogC comes back as
     * a plain LogC.
     */
    private Object readResolve() {
        return LogFactory.getLog(name);
    }

    public String getName() {
        return logger.getName();
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public void debug(Object message) {
        // String.valueOf turns a null message into "null" instead of throwing.
        logger.debug(String.valueOf(message));
    }

    public void debug(Object message, Throwable t) {
        logger.debug(String.valueOf(message), t);
    }

    public void info(Object message) {
        logger.info(String.valueOf(message));
    }

    public void info(Object message, Throwable t) {
        logger.info(String.valueOf(message), t);
    }

    public void warn(Object message) {
        logger.warn(String.valueOf(message));
    }

    public void warn(Object message, Throwable t) {
        logger.warn(String.valueOf(message), t);
    }

    public void error(Object message) {
        logger.error(String.valueOf(message));
    }

    public void error(Object message, Throwable t) {
        logger.error(String.valueOf(message), t);
    }

    // logback has no fatal level: fatal messages are logged as errors
    public void fatal(Object message) {
        logger.error(String.valueOf(message));
    }

    public void fatal(Object message, Throwable t) {
        logger.error(String.valueOf(message), t);
    }

    public void debugI18N(String key) {
        debug(key);
    }

    public void infoI18N(String key) {
        info(key);
    }

    public void errorI18N(String key) {
        error(key);
    }

    public void errorI18N(String key, Exception e) {
        error(key, e);
    }

    public void errorI18N(String key, Object[] parameters) {
        // Example: key "k" with parameters {1, "a"} logs "k [1, a]". A null array logs "k null".
        error(key + " " + Arrays.toString(parameters));
    }

    public void setUserName(String userName) {
        // The MDC is per thread, so the name appears only on events that this thread logs, until
        // it is changed.
        MDC.put(USER_NAME, userName);
    }

    public void setLevel(int level) {
        // Level.toLevel maps a number it does not know to DEBUG.
        logger.setLevel(Level.toLevel(level));
    }
}
