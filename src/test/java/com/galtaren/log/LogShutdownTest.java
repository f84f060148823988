package com.galtaren.log;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shutdown tasks drain the LMAX ring buffer and flush the buffered gzip file appenders, so
 * that the events logged before shutdown are in the file.
 */
public class LogShutdownTest {

    @Test
    public void shutdownWritesOutBufferedEvents() throws Exception {
        File dir = Files.createTempDirectory("logshutdown").toFile();
        File file = new File(dir, "app.log");
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%msg%n");
        encoder.start();

        GZipFileAppender<ILoggingEvent> appender = new GZipFileAppender<ILoggingEvent>();
        appender.setContext(context);
        appender.setName("shutdown-test");
        appender.setEncoder(encoder);
        appender.setFile(file.getPath());
        TimeBasedRollingFilePolicy<ILoggingEvent> policy = new TimeBasedRollingFilePolicy<ILoggingEvent>();
        policy.setContext(context);
        policy.setFileNamePattern(file.getPath() + ".'.'yyyy-MM-dd.gz");
        policy.setParent(appender);
        policy.start();
        appender.setRollingPolicy(policy);
        appender.setBufferSize(64 * 1024);
        appender.setLMAXEnabledForGZIP(true);
        appender.start();
        assertTrue(GZipFileAppenderContainer.getList().contains(appender));

        Logger logger = context.getLogger("shutdown.test");
        logger.setAdditive(false);
        logger.addAppender(appender);
        logger.info("event before shutdown");

        assertTrue(new SpacesLogShutdown().shutdown("test", null).contains("shutown"));
        assertFalse(SpacesLogRingBufferMgr.getInstance().publish(appender, null));
        assertNull(new LogbackShutdownTask().shutdown("test", null));

        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("event before shutdown"));
        assertTrue(GZipFileAppenderContainer.getList().isEmpty());
    }
}
