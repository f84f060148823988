/*
 * Indexes an organization's streams by name in a HashMap and keeps one optional default stream,
 * which Stream.setDefault maintains.
 */
package com.galtaren.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Storage for stream objects that a organization provides.
 * 
 */
public class StreamCollection extends BaseModel {

    public final Organization organization;
    
    private final Map<String, Stream> streamMap;
    
    private Stream defaultStream;
    
    public StreamCollection(Organization organization) {
        this.organization = organization;
        streamMap = new HashMap<String, Stream>();
    }
    
    public void add(Stream stream) {
        // Unlike LegalEntityCollection.add, this does not check the stream's owning organization;
        // a stream whose name is already present replaces the old entry.
        streamMap.put(stream.name, stream);
    }
    
    public void remove(Stream stream) {
        streamMap.remove(stream.name);
    }

    public Stream getStream(String streamName) {
        return streamMap.get(streamName);
    }

    public Collection<Stream> getAll() {
        // Returns the map's live values view, which reflects later adds and removes.
        return streamMap.values();
    }

    public void setDefaultStream(Stream stream) {
        defaultStream = stream;
    }

    public Stream getDefaultStream() {
        return defaultStream;
    }
}
