package com.galtaren.system.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A task started with the default runTask runs as a daemon thread and ends without an error.
 */
public class TaskTest {

    @Test
    public void defaultTaskRunsAsADaemon() throws Exception {
        final List<Throwable> failures = new ArrayList<Throwable>();
        Task task = new Task();
        task.signature = "daemon";
        task.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                failures.add(e);
            }
        });
        task.start();
        task.join();
        assertEquals(new ArrayList<Throwable>(), failures);
        assertTrue(task.isDaemon());
        task.ack();
    }
}
