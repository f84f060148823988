/*
 * Rebuilds an RFQTickEvent from the binary layout that RFQTickEvent.serializeToBuffer writes,
 * reading each field at the same position. Reading starts at the buffer's current position and
 * moves it past the whole record, so several records can be read back to back from one buffer. The
 * encoding direction is refused with an exception.
 */
package com.galtaren.rfqticker;

import com.galtaren.management.UnSupportedOperationException;
import com.galtaren.rfqticker.config.RFQTickerConfig;
import com.galtaren.ticker.TickEventSerializer;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class RFQTickEventSerializer implements TickEventSerializer<ByteBuffer, RFQTickEvent> {
    private RFQTickerConfig config;
    
    public RFQTickEventSerializer(RFQTickerConfig rfqTickerConfig) {
        this.config = rfqTickerConfig;
    }
    
    @Override
    public ByteBuffer serialize(RFQTickEvent o) {
        // This always throws, so encoding must go through RFQTickEvent.serializeToBuffer.
        throw new UnSupportedOperationException("Serialize Operation not supported.");
    }
    
    // Reads fields in the order written by RFQTickEvent.serializeToBuffer.
    @Override
    public RFQTickEvent deserialize(ByteBuffer buffer) {  
        // The fixed-size getInt, getDouble and getLong reads throw BufferUnderflowException when
        // too few bytes remain. A truncated record therefore fails partway, with the position
        // already moved.
        RFQTickEvent tickEvent = new RFQTickEvent();
        
        tickEvent.setEvntTyp(buffer.getInt());
        
        byte[] nextData = readBytes(buffer);
        tickEvent.setRequestId(getString(nextData, "UTF-8"));
        
        nextData = readBytes(buffer);
        tickEvent.setCurrencyPair_(getString(nextData, "UTF-8"));
        
        tickEvent.setAmount(buffer.getDouble());
         
        nextData = readBytes(buffer);
        tickEvent.setTenor(getString(nextData, "UTF-8"));
        
        nextData = readBytes(buffer);
        tickEvent.setSide(getString(nextData, "UTF-8"));
        
        nextData = readBytes(buffer);
        tickEvent.setDealtCurrency(getString(nextData, "UTF-8"));
        
        tickEvent.setTimestamp(buffer.getLong());
        tickEvent.setExpiryTime(buffer.getLong());
        
        return tickEvent;
    }
    
    private byte[] readBytes(ByteBuffer buffer) {
        int length = buffer.getInt();
        // The length prefix has already been consumed when this check runs. A negative or
        // oversized value, such as 1000000 with 20 bytes left, throws before any array is
        // allocated.
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] data = new byte[length];
        buffer.get(data);
        return data;
    }
    
    private String getString(byte[] bytes, String encoding) {
        try {
            // This decodes as UTF-8 whatever name is passed in encoding. Every caller in this
            // class passes "UTF-8".
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 Encoding Unsupported", e);
        }
    }
}
