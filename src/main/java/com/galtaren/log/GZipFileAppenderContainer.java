package com.galtaren.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The started gzip file appenders, so that the Log MBean can change their settings and the
 * shutdown can flush and close them.
 */
public class GZipFileAppenderContainer {
    private static final List<GZipFileAppender> appenders = new CopyOnWriteArrayList<GZipFileAppender>();

    private GZipFileAppenderContainer() {
    }

    static void add(GZipFileAppender appender) {
        // The check keeps an appender that is started twice from being flushed and stopped twice.
        if (!appenders.contains(appender)) {
            appenders.add(appender);
        }
    }

    static void remove(GZipFileAppender appender) {
        appenders.remove(appender);
    }

    public static List<GZipFileAppender> getList() {
        return appenders;
    }

    /**
     * Drains the ring buffers, then flushes and stops every appender.
     */
    public static void flushAndShutdownAppenders() {
        // Ring buffers stop first, so the events they still hold are written before the appenders
        // are flushed and stopped.
        SpacesLogRingBufferMgr mgr = SpacesLogRingBufferMgr.getInstance();
        if (mgr != null) {
            mgr.stop();
        }
        SpacesLogRingBufferMgr qfixMgr = SpacesLogRingBufferMgr.getQuickFixInstance();
        if (qfixMgr != null) {
            qfixMgr.stop();
        }
        // The timer stops first, so it never flushes an appender that this loop is stopping.
        GZipFileAppender.stopTimer();
        for (GZipFileAppender appender : appenders) {
            appender.flush();
            appender.stop();
        }
    }
}
