package com.galtaren.ticker.cache;

import com.galtaren.log.LogFactory;
import com.galtaren.ticker.TickEvent;
import com.galtaren.ticker.config.TickerConfig;
import com.lmax.disruptor.util.PaddedAtomicLong;

/**
 * Event buffer for events of the same type. It is the client's responsibility to ensure all events across the same buffer are of the same type.
 * This buffer is internally thread safe and designed to support one writer and multiple readerStates where each Reader has their own ReaderState
 *
 * @param <T> type of the events held in the buffer
 */
public class TickEventBuffer<T extends TickEvent> {

    /**
     * Both counters start at -1, meaning nothing has been written yet.
     */
    public static final long INITIAL_VALUE = -1L;
    public static final int MAX_REDAER_CATHUP_ATTEMPTS = 100;
    private PaddedAtomicLong writeCounter = new PaddedAtomicLong(INITIAL_VALUE);
    private long counter = INITIAL_VALUE;
    private Object[] tickEvents;
    private final int size;
    private final String name;

    public TickEventBuffer(TickerConfig config, String name) {
        this.name = name;
        this.size = config.getMaxEventsStoredPerBuffer();
        tickEvents = new Object[size];
    }

    /**
     * Single writer only: counter is not atomic. The slot is filled before the lazySet publishes
     * the new counter, so readers that see the counter also see the event.
     */
    public void addEvent(T event) {
        counter++;
        event.setId(counter);
        tickEvents[(int) (counter % size)] = event;
        writeCounter.lazySet(counter);
    }

    /**
     * NOT thread safe on readerState . Each reader must have its own ReaderState
     *
     * @param readerState position of the reader on the buffer
     * @return next event relative to readerState position on the buffer
     */
    public T getNextEvent(TickEventReaderState readerState) {
        T result;
        final long currentCounter = writeCounter.get();
        // Returns null when the reader has caught up with the writer.
        if (readerState.readerCounter < currentCounter) {
            if (readerState.readerCounter > -1) {
                readerState.readerCounter++;
                result = (T) tickEvents[(int) (readerState.readerCounter % size)];
                // A mismatched id means the slot was overwritten after the reader lapsed, so the
                // reader jumps ahead.
                if (result.getId() != readerState.readerCounter) {
                    LogFactory.getLog(TickEventBuffer.class).warn(readerState.getReaderName() + " Reader fell off the Ticker Event Buffer " + name);
                    result = resetReader(readerState, currentCounter);
                }
            } else {
                result = resetReader(readerState, currentCounter);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Moves the reader to the oldest slot still held, for example counter 12 with size 10 gives 3.
     */
    private T resetReader(TickEventReaderState readerState, long currentCounter) {
        readerState.readerCounter = currentCounter - size + 1;

        // Fewer than size events have been written, so the reader restarts at the first one.
        if (readerState.readerCounter < 0) {
            readerState.readerCounter = 0;
            return (T) tickEvents[0];
        }

        long newestSequence = currentCounter;
        T tickEvent;
        int numAttempts = 0;

        while (true) {
            tickEvent = (T) tickEvents[(int) (readerState.readerCounter % size)];
            // An id below the newest sequence seen means this slot was not overwritten during the
            // catch-up.
            if (tickEvent.getId() < newestSequence) {
                return tickEvent;
            }
            if (numAttempts++ < MAX_REDAER_CATHUP_ATTEMPTS) {
                newestSequence = tickEvent.getId();
                readerState.readerCounter++;
            } else {
                LogFactory.getLog(TickEventBuffer.class).warn(readerState.getReaderName() + " Reader is Unable to catch up writer after "
                        + numAttempts + " for Event Buffer" + name + ". Breaking the catch Up and returning current as latest.");
                return tickEvent;
            }
        }
    }

    /**
     * Returns null when the id was never written or has been overwritten.
     */
    public T getEvent(long id) {
        T result = null;
        final long counter = writeCounter.get();
        if (counter > INITIAL_VALUE && id <= counter) {
            result = (T) tickEvents[(int) (id % size)];
            if(result.getId() != id){
                result = null;
            }
        }
        return result;
    }


    public T getLatestEvent() {
        T result = null;
        final long counter = writeCounter.get();
        if (counter > INITIAL_VALUE) {
            result = (T) tickEvents[(int) (counter % size)];
        }
        return result;
    }

    public void cleanUp() {
    }
}
