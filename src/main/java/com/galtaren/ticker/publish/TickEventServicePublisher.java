/*
 * Subscription and start/stop contract for a service pushing ticker views to handlers.
 */
package com.galtaren.ticker.publish;

public interface TickEventServicePublisher
{
    public void subscribe(TickEventViewHandler eventHandler);

    public void unSubscribe(TickEventViewHandler eventHandler);

    public void start();

    public void stop();
}
