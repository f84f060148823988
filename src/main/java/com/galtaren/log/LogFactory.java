package com.galtaren.log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import com.galtaren.util.StopWatchC;
import org.slf4j.LoggerFactory;

import java.net.URL;

/**
 * Hands out the {@link Log}s of the platform, each over the logback logger of the same name, and
 * the timing logs and stop watches that measure how long work takes. Timing of a class is on when
 * its timing log, named {@value #TIMING_CATEGORY} plus the class name, logs at info.
 */
public class LogFactory {

    public static final String TIMING_CATEGORY = "timing";

    private static final LogFactory instance = new LogFactory();

    public static LogFactory getInstance() {
        return instance;
    }

    public static Log getLog(Class aClass) {
        return getLog(aClass.getName());
    }

    public static Log getLog(String name) {
        // Makes a new LogC on each call. Logback returns the same logger for a name, so logs with
        // the same name share a level.
        return new LogC(context().getLogger(name));
    }

    public static Log getTimingLog() {
        return getLog(TIMING_CATEGORY);
    }

    public static Log getTimingLog(Class aClass) {
        // Example: class com.x.Foo gets "timing.com.x.Foo", a child of "timing". Setting "timing"
        // to info enables all classes whose own timing logs set no level.
        return getLog(TIMING_CATEGORY + "." + aClass.getName());
    }

    public static boolean isTimingEnabled(Class aClass) {
        return getTimingLog(aClass).isInfoEnabled();
    }

    /**
     * @return a stop watch whose message is given when it is started
     */
    public static StopWatchC getStopWatch(Class aClass) {
        return new StopWatchC(aClass, aClass.getName());
    }

    public static StopWatchC getStopWatch(Class aClass, String message) {
        return new StopWatchC(aClass, message);
    }

    /**
     * Reads logback.xml from the classpath again, so that changed log levels take effect.
     */
    public void updateLogLevels() throws Exception {
        URL url = LogFactory.class.getResource("/logback.xml");
        // With no logback.xml on the classpath, the running configuration stays as it is.
        if (url == null) {
            return;
        }
        LoggerContext context = context();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        // The reset stops every appender before the file is read again. This takes the gzip
        // appenders out of the container, and the new configuration makes new ones.
        context.reset();
        configurator.doConfigure(url);
    }

    private static LoggerContext context() {
        // The cast holds only while logback is the SLF4J binding.
        return (LoggerContext) LoggerFactory.getILoggerFactory();
    }
}
