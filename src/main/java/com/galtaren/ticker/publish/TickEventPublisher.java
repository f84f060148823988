/*
 * Contract for sending one tick event, which may fail with I/O.
 */
package com.galtaren.ticker.publish;

import java.io.IOException;

public interface TickEventPublisher<T>
{
    public void publishEvent(T tickEvent) throws IOException;
}
