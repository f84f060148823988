/*
 * Base type for ticker events that holds an id, an index, a timestamp and an expiry time, each
 * with a plain getter and setter, and declares hooks for writing the event to a byte buffer, JSON,
 * a list or CSV. In this class every hook ignores its argument and returns null, or, for the list
 * forms, an empty list from Collections.emptyList().
 */
package com.galtaren.ticker;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public abstract class TickEvent {
    

    private long id;
    private int index;
    private long timestamp_;  
    /**
     * Neither constructor sets this, so it stays 0 until setExpiryTime is called.
     */
    private long expiryTime;
 
    public TickEvent() {
    }
    
    public TickEvent(long id, int index, long timestamp_) {
        this.id = id;
        this.index = index;
        this.timestamp_ = timestamp_;
    }
    
    public long getTimestamp() {
        return timestamp_;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp_ = timestamp;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
           
    public ByteBuffer serializeToBuffer(ByteBuffer bb) {    
        return null;
    }
    
    public JSONStringer serializeToJSon(JSONStringer jsons) throws JSONException {
        return null;
    }
    
    public JSONStringer serializeToJSonV2(JSONStringer jsons) throws JSONException {
        return null;
    }
    public long getExpiryTime() {
        return expiryTime;
    }
    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }
    
    /**
     * The list returned here is immutable, so callers must not add to it.
     */
    public List serializeToList(List l) {
        return Collections.emptyList();
    }
    
    public List serializeToListV2(List l) {
        return Collections.emptyList();
    }
    
    public String getCSV() {
        return null;
    }
}
