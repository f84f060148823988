package com.galtaren.spaces;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.spaces.aggregation.AggregatedQueryBuilder;
import com.galtaren.spaces.concurrent.Future;
import com.galtaren.spaces.serialize.DefaultSerializationView;
import com.galtaren.spaces.serialize.SerializationView;
import com.galtaren.spaces.serialize.SerializerUtil;
import com.galtaren.spaces.spi.CriteriaSet;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named store of spaces, held in process. A space holds the JSON documents of its entities by
 * document id. A save in the default view replaces the document, a save in another view updates
 * the fields of that view; a save whose version is not above the stored one is refused.
 * The namespace names the tenant of a query; the documents carry their own namespace (nssh), so
 * all namespaces share the spaces of a metaspace.
 */
public class Metaspace {
    private static final Log log = LogFactory.getLog(Metaspace.class);
    /**
     * Whole numbers parse as Long, not Integer, matching the stored form in Criteria.normalize and
     * the Number read of "vId".
     */
    private static final ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);
    private static final String VERSION_FIELD = "vId";

    private final String name;
    /**
     * Only the outer map is concurrent; each space is a LinkedHashMap read and written only while
     * holding its own lock.
     */
    private final Map<String, Map<String, Map<String, Object>>> spaces = new ConcurrentHashMap<String, Map<String, Map<String, Object>>>();
    private volatile boolean stopped;

    Metaspace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Only writes are refused after this; documents still reads.
     */
    void stop() {
        stopped = true;
    }

    public CriteriaSet defaultCriteriaSet() {
        return new CriteriaSet();
    }

    public <T> QueryBuilder<T> createNewQueryBuilder(String namespace, String spaceName) {
        return new QueryBuilder<T>(this, namespace, spaceName);
    }

    public AggregatedQueryBuilder createNewAggregatedQueryBuilder(String namespace, String spaceName) {
        return new AggregatedQueryBuilder(this, namespace, spaceName);
    }

    /**
     * The future is already complete; a failed write throws from save itself, not through the
     * future.
     */
    public Future<Void> save(ApplicationSpaceEvent event, String correlationId) {
        write(event, correlationId);
        Future<Void> future = new Future<Void>();
        future.complete(null);
        return future;
    }

    /**
     * Saves the events in order; the first that fails stops the rest.
     */
    public Future<Void> save(List<ApplicationSpaceEvent> events, String correlationId) {
        // Events written before a failure stay written.
        for (ApplicationSpaceEvent event : events) {
            write(event, correlationId);
        }
        Future<Void> future = new Future<Void>();
        future.complete(null);
        return future;
    }

    /**
     * @throws IllegalStateException if the metaspace is stopped or the entity cannot be written
     * @throws java.util.ConcurrentModificationException if the stored version is not below the event's
     */
    private void write(ApplicationSpaceEvent event, String correlationId) {
        if (stopped) {
            throw new IllegalStateException("Metaspace " + name + " is stopped");
        }
        SpaceEntity entity = event.getEntity();
        String id = entity.get_id();
        if (id == null) {
            throw new IllegalArgumentException("No _id for " + entity.getClass().getName() + " (correlationId " + correlationId + ")");
        }
        Class<? extends SerializationView> view = event.getSerializationView() == null
                ? DefaultSerializationView.class : event.getSerializationView();
        Map<String, Object> doc;
        try {
            // Serialized outside the lock, so a slow toJson does not hold up other writers to the
            // space.
            doc = parse(SerializerUtil.toJson(entity, view));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + entity.getClass().getName() + " " + id, e);
        }
        Map<String, Map<String, Object>> space = space(event.getSpaceName());
        synchronized (space) {
            Map<String, Object> existing = space.get(id);
            // A stored document without a numeric "vId" takes any version. Example: stored 5,
            // event version 5 is refused and 6 is stored. The event's version is checked, not the
            // "vId" inside doc.
            if (existing != null && existing.get(VERSION_FIELD) instanceof Number
                    && event.getObjectVersion() <= ((Number) existing.get(VERSION_FIELD)).longValue()) {
                throw new ConcurrentModificationException("Version " + event.getObjectVersion() + " of " + id + " in "
                        + name + "." + event.getSpaceName() + " is not above the stored " + existing.get(VERSION_FIELD));
            }
            if (existing != null && view != DefaultSerializationView.class) {
                // A new map is built, so a stored document is never changed in place and snapshots
                // from documents stay as they were.
                Map<String, Object> merged = new LinkedHashMap<String, Object>(existing);
                merged.putAll(doc);
                doc = merged;
            }
            space.put(id, doc);
        }
        if (log.isDebugEnabled()) {
            log.debug("Metaspace " + name + " saved " + event + " id=" + id + " cId=" + correlationId);
        }
    }

    private Map<String, Map<String, Object>> space(String spaceName) {
        Map<String, Map<String, Object>> space = spaces.get(spaceName);
        if (space == null) {
            // putIfAbsent, then get, so threads racing on a new space all end up with the same
            // map.
            spaces.putIfAbsent(spaceName, new LinkedHashMap<String, Map<String, Object>>());
            space = spaces.get(spaceName);
        }
        return space;
    }

    /**
     * @return a snapshot of the documents of the space
     */
    List<Map<String, Object>> documents(String spaceName) {
        Map<String, Map<String, Object>> space = space(spaceName);
        synchronized (space) {
            // The list is copied under the lock; the document maps in it are shared but never
            // changed after being stored.
            return new ArrayList<Map<String, Object>>(space.values());
        }
    }

    static Map<String, Object> parse(String json) throws Exception {
        return mapper.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {
        });
    }

    static String toJson(Map<String, Object> document) throws Exception {
        return mapper.writeValueAsString(document);
    }
}
