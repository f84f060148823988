package com.galtaren.log;

import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.util.FileSize;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A rolling file appender that writes through a buffer, flushed by a timer that all these
 * appenders share, and whose rolled files are gzipped when gzip is on (the rolling policy's file
 * name then ends in ".gz"). With LMAX enabled, events are handed to a ring buffer
 * (SpacesLogRingBufferMgr) whose thread writes them, instead of being written by the caller.
 */
public class GZipFileAppender<E> extends RollingFileAppender<E> {
    public static final long DEFAULT_FLUSH_INTERVAL = 1000L;
    public static final int DEFAULT_NO_OF_STREAMS = 1024;

    /**
     * Shared by every instance. Only the synchronized static methods below create, replace or
     * clear it.
     */
    private static Timer flushTimer;

    protected int bufferSize;
    protected boolean gzip;
    protected boolean updateAllowed = true;
    protected boolean baseAppender;
    private volatile boolean lmaxEnabled;
    private int noOfStreams = DEFAULT_NO_OF_STREAMS;
    private volatile SpacesLogRingBufferMgr ringBuffer;

    public GZipFileAppender() {
        // Each new appender makes sure the shared timer runs, so a timer cleared by stopTimer
        // comes back when an appender is created again.
        restartTimerIfNone();
    }

    /**
     * @param bufferSize the size of the write buffer in bytes; 0 writes each event at once
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
        if (bufferSize > 0) {
            super.setBufferSize(new FileSize(bufferSize));
        }
        // A size of 0 or less turns on immediate flush, so each event reaches the file at once.
        // Above 0 the shared timer does the flushing.
        setImmediateFlush(bufferSize <= 0);
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public void setLMAXEnabledForGZIP(boolean enabled) {
        this.lmaxEnabled = enabled;
    }

    /**
     * @param noOfStreams the number of events the ring buffer holds
     */
    public void setNoOfStreams(int noOfStreams) {
        this.noOfStreams = noOfStreams;
    }

    public void start() {
        // Applies the size again because specialized copies set the field directly, bypassing
        // setBufferSize and its FileSize and immediate-flush settings.
        if (bufferSize > 0) {
            setBufferSize(bufferSize);
        }
        super.start();
        // Only a started appender joins the container, so the timer and the shutdown flush only
        // appenders that actually started.
        if (isStarted()) {
            GZipFileAppenderContainer.add(this);
        }
    }

    public void stop() {
        GZipFileAppenderContainer.remove(this);
        super.stop();
    }

    protected void append(E event) {
        if (lmaxEnabled && isStarted()) {
            // The volatile field is read once. Two threads that both see null get the same running
            // buffer from forAppender, which is synchronized.
            SpacesLogRingBufferMgr rb = ringBuffer;
            if (rb == null) {
                rb = SpacesLogRingBufferMgr.forAppender(this, noOfStreams);
                ringBuffer = rb;
            }
            // False means the buffer is stopped, and the event falls through to be written on this
            // thread.
            if (rb.publish(this, event)) {
                return;
            }
        }
        super.append(event);
    }

    /**
     * Writes the event on the calling thread (the ring buffer's consumer).
     */
    void appendNow(E event) {
        // An event still in the ring when the appender stops is dropped here.
        if (isStarted()) {
            super.append(event);
        }
    }

    /**
     * Writes out what the buffer holds.
     */
    public void flush() {
        // Takes the lock that logback's writes use, so a flush never runs in the middle of an
        // event being written.
        streamWriteLock.lock();
        try {
            OutputStream out = getOutputStream();
            if (out != null) {
                out.flush();
            }
        } catch (IOException e) {
            addError("Cannot flush " + getFile(), e);
        } finally {
            streamWriteLock.unlock();
        }
    }

    private static synchronized void restartTimerIfNone() {
        if (flushTimer == null) {
            restartTimer(DEFAULT_FLUSH_INTERVAL);
        }
    }

    /**
     * Flushes all the appenders every interval milliseconds from now on.
     */
    public static synchronized void restartTimer(long interval) {
        stopTimer();
        // A daemon thread, so the flush timer never keeps the JVM alive.
        flushTimer = new Timer("GZipFileAppenderFlush", true);
        flushTimer.schedule(new TimerTask() {
            public void run() {
                // The copy-on-write list lets appenders be added or removed while this loop runs.
                for (GZipFileAppender appender : GZipFileAppenderContainer.getList()) {
                    appender.flush();
                }
            }
        }, interval, interval);
    }

    static synchronized void stopTimer() {
        if (flushTimer != null) {
            flushTimer.cancel();
            flushTimer = null;
        }
    }
}
