/*
 * Rebuilds a TradeTickEvent from the layout written by TradeTickEvent.serializeToBuffer, reading
 * fields in that order. The pair name is restored from the index through the configuration. An
 * index the configuration cannot map, or an id length that is negative or larger than the bytes
 * remaining, yields null instead of an event.
 */
package com.galtaren.tradeticker;

import com.galtaren.log.LogFactory;
import com.galtaren.ticker.TickEventSerializer;
import com.galtaren.tradeticker.config.TradeTickerConfig;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Byte buffer transport of TradeTickEvents
 */
public class TradeTickEventSerializer implements TickEventSerializer<ByteBuffer, TradeTickEvent>
{
    private static final byte TRUE = 1;
    private static final byte FALSE = 0;

    private TradeTickerConfig config;

    public TradeTickerConfig getConfigHolder()
    {
        return config;
    }

    public TradeTickEventSerializer(TradeTickerConfig config)
    {
        this.config = config;
    }

    @Override
    public ByteBuffer serialize(TradeTickEvent object)
    {
        // Serialization is not implemented; always returns null.
        return null;
    }

    @Override
    public TradeTickEvent deserialize(ByteBuffer buffer)
    {
        TradeTickEvent event = new TradeTickEvent();
        // The index is read first so an unknown pair stops decoding early, leaving the rest of the
        // buffer unread.
        event.setIndex(buffer.getInt());

        // Map index to currency pair
        String bufferKey = config.getBufferKey(event.getIndex());
        if(bufferKey == null)
        {
            LogFactory.getLog(TradeTickEventSerializer.class).
                           warn("TTES.deserialize. Could not map currency Pair index received:" + event.getIndex());
            return null;
        }

        event.setCurrencyPair_(bufferKey);

        event.setRateTraded_(buffer.getDouble());
        // Only the byte 1 means bid; any other value decodes as false.
        event.setBid_(TRUE == buffer.get());
        event.setTimestamp(buffer.getLong());

        int idBytes = buffer.getInt();
        // Checking the length first avoids a negative or oversized array and an underflow on the
        // read below.
        if(idBytes < 0 || idBytes > buffer.remaining())
        {
            LogFactory.getLog(TradeTickEventSerializer.class).
                           warn("TTES.deserialize. Invalid trade id length received:" + idBytes);
            return null;
        }
        byte[] bytes = new byte[idBytes];
        buffer.get(bytes);
        try
        {
            String tradeId = new String(bytes, "UTF-8");
            event.setTradeId(tradeId);
            // The id is recomputed as the trade id's hash, matching what the TradeTickEvent
            // constructor assigns.
            event.setId(tradeId.hashCode());
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeException("UTF-8 Encoding Unsupported", e);
        }

        return event;
    }
}
