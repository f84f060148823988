/*
 * Task type whose handleRejected PooledExecutor's default handler calls on rejection.
 */
package com.galtaren.broker.executor;

public interface PooledExecutorRunnable extends Runnable {
    public void handleRejected();
}
