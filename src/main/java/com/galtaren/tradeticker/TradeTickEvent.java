/*
 * Models one traded rate for a currency pair and turns it into a binary multicast layout, two JSON
 * array shapes, two list shapes and CSV. The pair's numeric index comes from the trade ticker
 * configuration, fetched once when the class loads. The event id is the trade id's hash code.
 * Binary output carries only the index, not the pair name, so the reading side must map it back
 * through the same configuration. Equality and hashing depend only on the trade id.
 */
package com.galtaren.tradeticker;

import com.galtaren.ticker.TickEvent;
import com.galtaren.ticker.TickerFactory;
import com.galtaren.tradeticker.config.TradeTickerConfig;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The TradeTickEvent represents a Trade indication or a Trade that would be streamed
 * via an appropriate transport medium.
 */
public class TradeTickEvent extends TickEvent
{
    /**
     * Resolved during class initialization, so the class cannot load unless the factory has a
     * service for TradeTickEvent whose configuration is a TradeTickerConfig.
     */
    private static final TradeTickerConfig config = (TradeTickerConfig) TickerFactory.getInstance().
            getTickerService(TradeTickEvent.class).getConfiguration();

    private static final byte TRUE = 1;
    private static final byte FALSE = 0;

    private String currencyPair_;
    private double rateTraded_;
    private boolean isBid_;
    private String tradeId;

    public void setTradeId(String tradeId)
    {
        this.tradeId = tradeId;
    }

    public void setCurrencyPair_(String currencyPair_)
    {
        this.currencyPair_ = currencyPair_;
    }

    public void setRateTraded_(double rateTraded_)
    {
        this.rateTraded_ = rateTraded_;
    }

    public void setBid_(boolean bid_)
    {
        isBid_ = bid_;
    }


    public TradeTickEvent(String currencyPair, double rate, boolean isBid,
                          long timestamp, String tradeId)
    {
        // A null trade id throws a NullPointerException here before any field is set.
        super(tradeId.hashCode(), config.getBufferKeyIndex(currencyPair), timestamp);
        currencyPair_ = currencyPair;
        rateTraded_ = rate;
        isBid_ = isBid;
        this.tradeId = tradeId;
    }

    // Needed by deserialization.
    public TradeTickEvent()
    {
        
    }

    public String getCurrencyPair()
    {
        return currencyPair_;
    }

    public double getRateTraded()
    {
        return rateTraded_;
    }

    public boolean isBid()
    {
        return isBid_;
    }

    public String getTradeId()
    {
        return tradeId;
    }

    @Override
    public ByteBuffer serializeToBuffer(ByteBuffer buffer)
    {
        // Layout is a 4-byte index, 8-byte rate, 1-byte bid flag, 8-byte timestamp, 4-byte id
        // length, then the UTF-8 id. For trade id "T1" that is 21 + 4 + 2 = 27 bytes.
        // TradeTickEventSerializer.deserialize reads the same order, so both must change together.
        buffer.putInt(getIndex());
        buffer.putDouble(rateTraded_);
        buffer.put(isBid_ ? TRUE:FALSE);
        buffer.putLong(getTimestamp());

        byte[] idBytes;
        try
        {
            idBytes = tradeId.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeException("UTF-8 Encoding Unsupported", e);
        }

        // The prefix counts encoded bytes, not characters, so a non-ASCII id takes more than one
        // byte per character.
        buffer.putInt(idBytes.length);
        buffer.put(idBytes);

        return buffer;
    }

    @Override
    public JSONStringer serializeToJSon(JSONStringer jsonStr) throws JSONException
    {
        // Version one array holds pair, rate, bid flag and timestamp.
        jsonStr.array();
        jsonStr.value(currencyPair_);
        jsonStr.value(rateTraded_);
        jsonStr.value(isBid_);
        jsonStr.value(getTimestamp());
        jsonStr.endArray();
        return jsonStr;
    }

    @Override
    public JSONStringer serializeToJSonV2(JSONStringer jsonStr) throws JSONException
    {
        // Version two drops the pair and keeps rate, bid flag and timestamp.
        jsonStr.array();
        jsonStr.value(rateTraded_);
        jsonStr.value(isBid_);
        jsonStr.value(getTimestamp());
        jsonStr.endArray();
        return jsonStr;
    }

    @Override
    public List serializeToList(List list)
    {
        // Appends to a list the caller passes in, so several events can be gathered into one; null
        // starts a new list.
        if(list == null)
        {
            list = new ArrayList(10);
        }
        list.add(currencyPair_);
        list.add(rateTraded_);
        list.add(isBid_);
        list.add(getTimestamp());
        return list;
    }

    @Override
    public List serializeToListV2(List list)
    {
        if(list == null)
        {
            list = new ArrayList(10);
        }
        list.add(rateTraded_);
        list.add(isBid_);
        list.add(getTimestamp());
        return list;
    }

    @Override
    public String toString()
    {
        return "TradeTickEvent{" +
               "currencyPair_='" + currencyPair_ + '\'' +
               ", currencyPairIndex=" + getIndex() +
               ", rateTraded_=" + rateTraded_ +
               ", isBid_=" + isBid_ +
               ", timestamp_=" + getTimestamp() +
               ", tradeId='" + tradeId + '\'' +
               '}';
    }

    @Override
    public String getCSV()
    {
        return currencyPair_ + "," +
                getIndex() + "," +
                rateTraded_ + "," +
                isBid_ + "," +
                getTimestamp() + "," +
                tradeId;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        TradeTickEvent that = (TradeTickEvent) o;

        // Events with the same trade id are equal whatever their rate, pair or timestamp; two null
        // ids also count as equal.
        if(tradeId != null ? !tradeId.equals(that.tradeId) : that.tradeId != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        return tradeId != null ? tradeId.hashCode() : 0;
    }
}
