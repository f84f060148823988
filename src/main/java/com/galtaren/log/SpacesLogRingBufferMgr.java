package com.galtaren.log;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.concurrent.ThreadFactory;

/**
 * The LMAX ring buffer through which the gzip file appenders that have LMAX enabled write: the
 * caller publishes the event and one consumer thread appends it to the file. One buffer serves the
 * QuickFIX appenders (appender names containing "quickfix"), another all the others. Each is
 * created by the first appender that uses it; stop drains it and ends its thread.
 */
public class SpacesLogRingBufferMgr {
    /**
     * Both fields are read and written only inside the synchronized static methods.
     */
    private static SpacesLogRingBufferMgr instance;
    private static SpacesLogRingBufferMgr quickFixInstance;

    /**
     * One slot of the ring: the appender and the event it is to write.
     */
    private static final class Slot {
        GZipFileAppender<Object> appender;
        Object event;
    }

    private final Disruptor<Slot> disruptor;
    private volatile boolean stopped;

    @SuppressWarnings("unchecked")
    private SpacesLogRingBufferMgr(final String name, int size) {
        // The disruptor needs a power of two. Example: 1024 stays 1024, 1000 becomes 1024, and any
        // size of 3 or less becomes 4.
        int ringSize = Integer.highestOneBit(Math.max(2, size - 1)) << 1;
        disruptor = new Disruptor<Slot>(Slot::new, ringSize, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                // A daemon thread, so a running ring buffer never keeps the JVM alive.
                t.setDaemon(true);
                return t;
            }
        }, ProducerType.MULTI, new BlockingWaitStrategy());
        disruptor.handleEventsWith(new EventHandler<Slot>() {
            public void onEvent(Slot slot, long sequence, boolean endOfBatch) {
                GZipFileAppender<Object> appender = slot.appender;
                Object event = slot.event;
                // The slot is cleared before the write, so the ring holds no reference to the
                // appender or event once this handler has taken them.
                slot.appender = null;
                slot.event = null;
                appender.appendNow(event);
            }
        });
        // There is one handler, so events are written in the order they were published.
        disruptor.start();
    }

    /**
     * @return the ring buffer of the appenders other than QuickFIX's, or null if none uses one
     */
    public static synchronized SpacesLogRingBufferMgr getInstance() {
        return instance;
    }

    /**
     * @return the ring buffer of the QuickFIX appenders, or null if none uses one
     */
    public static synchronized SpacesLogRingBufferMgr getQuickFixInstance() {
        return quickFixInstance;
    }

    /**
     * @return the ring buffer for the appender, created with the given size (rounded up to a power
     * of two) if there is none running
     */
    static synchronized SpacesLogRingBufferMgr forAppender(GZipFileAppender<?> appender, int size) {
        // The name match ignores case. An unnamed appender uses the general buffer.
        boolean quickFix = appender.getName() != null && appender.getName().toLowerCase().contains("quickfix");
        SpacesLogRingBufferMgr mgr = quickFix ? quickFixInstance : instance;
        // A stopped buffer is replaced, so logging after a shutdown starts a new thread. The size
        // matters only when a buffer is created.
        if (mgr == null || mgr.stopped) {
            mgr = new SpacesLogRingBufferMgr(quickFix ? "QuickFixLogRingBuffer" : "SpacesLogRingBuffer", size);
            if (quickFix) {
                quickFixInstance = mgr;
            } else {
                instance = mgr;
            }
        }
        return mgr;
    }

    /**
     * @return false if the buffer is stopped, and the caller must write the event itself
     */
    @SuppressWarnings("unchecked")
    boolean publish(final GZipFileAppender<?> appender, final Object event) {
        if (stopped) {
            return false;
        }
        disruptor.getRingBuffer().publishEvent((slot, sequence) -> {
            slot.appender = (GZipFileAppender<Object>) appender;
            slot.event = event;
        });
        return true;
    }

    /**
     * Writes out the events in the buffer and ends its thread.
     */
    public void stop() {
        if (!stopped) {
            // The flag is set first, so later publishes return false and the callers write their
            // own events. Disruptor.shutdown waits until the events already published are handled.
            stopped = true;
            disruptor.shutdown();
        }
    }
}
