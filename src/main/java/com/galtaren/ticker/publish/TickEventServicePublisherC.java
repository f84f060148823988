/*
 * On a single scheduler thread, periodically takes a snapshot from the cache and hands it to every
 * subscribed handler. start launches the schedule and stop shuts it down. The handler list, config
 * and logger come from the base class.
 */
package com.galtaren.ticker.publish;

import com.galtaren.ticker.TickEvent;
import com.galtaren.ticker.cache.SnapshotBasedTickEventCacheC;
import com.galtaren.ticker.cache.TickEventCache;
import com.galtaren.ticker.cache.TickerSnapshot;
import com.galtaren.ticker.config.TickerConfig;
import com.galtaren.tradeticker.publish.BaseTradeTickerServicePublisherC;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TickEventServicePublisherC<T extends TickEvent> extends BaseTradeTickerServicePublisherC
{
    private final TickEventCache<T> cache;
    private TickerSnapshot<T> lastPublishedSnapshot;
    private final ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();

    public TickEventServicePublisherC(TickEventCache<T> cache, TickerConfig config)
    {
        super(config);
        this.cache = cache;
    }

    @Override
    public void start()
    {
        super.start();
        long publishIntervalMillis = this.config.getTickerPublishIntervalMillis();
        // The first run waits one full interval and then repeats at that fixed rate; with 250 ms,
        // runs fall at 250, 500, 750 ms and so on.
        service.scheduleAtFixedRate(new TradeTickerPublishTask(), publishIntervalMillis,
                                    publishIntervalMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stop()
    {
        // Shutting the executor first stops new publish runs before the base class stops; a run
        // already in progress may finish.
        service.shutdown();
        super.stop();
    }

    public TickerSnapshot<T> getLastPublishedSnapshot()
    {
        return lastPublishedSnapshot;
    }

    private class TradeTickerPublishTask implements Runnable
    {
        @Override
        public void run()
        {
            // With no subscribers no snapshot is taken, so the cache is untouched and the last
            // published snapshot keeps its old value.
            if(handlers.isEmpty() == false)
            {
                // The cache must be a SnapshotBasedTickEventCacheC or this cast throws.
                lastPublishedSnapshot = ((SnapshotBasedTickEventCacheC<T>)cache).publishSnapshot();
                for(TickEventViewHandler handler: handlers)
                {
                    // Catching here keeps one failing handler from skipping the rest; an exception
                    // escaping run would end all later scheduled runs.
                    try
                    {
                        handler.viewUpdated(lastPublishedSnapshot);
                    }
                    catch(Exception ex)
                    {
                        log.error("Error updating snapshot view:" + ex);
                    }
                }
            }
        }
    }
}
