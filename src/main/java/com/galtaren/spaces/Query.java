package com.galtaren.spaces;

import com.galtaren.spaces.serialize.DefaultSerializationView;
import com.galtaren.spaces.serialize.SerializerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A query on one space; the results are read as objects of the class that each call names.
 */
public class Query<T> {
    protected final Metaspace metaspace;
    protected final String spaceName;
    private final List<Criteria> criteria;
    private final List<Object[]> sortKeys;
    private int numToSkip;
    /**
     * Both default to 0, which means no skip and no limit; results() applies them.
     */
    private int maxResults;

    protected Query(Metaspace metaspace, String spaceName, List<Criteria> criteria, List<Object[]> sortKeys) {
        this.metaspace = metaspace;
        this.spaceName = spaceName;
        this.criteria = criteria;
        this.sortKeys = sortKeys;
    }

    public void setNumToSkip(int numToSkip) {
        this.numToSkip = numToSkip;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * @return the number of documents that meet the criteria, whatever skip and limit say
     */
    public long getCount() {
        // Runs the full match and sort again on every call, so this costs as much as reading the
        // results.
        return matching().size();
    }

    /**
     * @return the first result, or null
     */
    @SuppressWarnings("unchecked")
    public T getSingleResult(Class cls) {
        // Matches, sorts and slices everything, then keeps only the first document.
        List<Map<String, Object>> docs = results();
        return docs.isEmpty() ? null : (T) read(docs.get(0), cls);
    }

    @SuppressWarnings("unchecked")
    public List<T> getResultList(Class cls) {
        List<T> result = new ArrayList<T>();
        for (Map<String, Object> doc : results()) {
            result.add((T) read(doc, cls));
        }
        return result;
    }

    /**
     * @return the first result for each distinct value of the key
     */
    @SuppressWarnings("unchecked")
    public List<T> getDistinctResultList(String key, Class cls) {
        Map<Object, Map<String, Object>> distinct = new LinkedHashMap<Object, Map<String, Object>>();
        for (Map<String, Object> doc : results()) {
            // Values are grouped after normalize, so values that differ only before normalizing
            // count as one. A missing value becomes one more distinct key. The first document in
            // sort order is kept for each.
            Object value = Criteria.normalize(Criteria.valueAt(doc, key));
            if (!distinct.containsKey(value)) {
                distinct.put(value, doc);
            }
        }
        List<T> result = new ArrayList<T>();
        for (Map<String, Object> doc : distinct.values()) {
            result.add((T) read(doc, cls));
        }
        return result;
    }

    public <I extends SpaceIterator> I getIterator(Class cls) {
        return getIterator(cls, 0);
    }

    /**
     * @param batchSize the number of results read at a time (all are read in process)
     */
    @SuppressWarnings("unchecked")
    public <I extends SpaceIterator> I getIterator(final Class cls, int batchSize) {
        // The result list is fixed when the iterator is made, so later space changes are not seen;
        // batchSize is not read.
        final Iterator<Map<String, Object>> docs = results().iterator();
        return (I) new SpaceIterator<Object>() {
            public boolean hasNext() {
                return docs.hasNext();
            }

            public Object next() {
                // Follows the Iterator contract of throwing when nothing is left.
                if (!docs.hasNext()) {
                    throw new NoSuchElementException();
                }
                return read(docs.next(), cls);
            }
        };
    }

    /**
     * @return the matching documents in order
     */
    protected List<Map<String, Object>> matching() {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> doc : metaspace.documents(spaceName)) {
            boolean all = true;
            for (Criteria c : criteria) {
                // A null criterion is skipped and so matches every document; with no criteria
                // every document matches.
                if (c != null && !c.matches(doc)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                result.add(doc);
            }
        }
        if (!sortKeys.isEmpty()) {
            // Collections.sort is stable, so documents equal on every sort key keep the order the
            // space gave them.
            Collections.sort(result, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    for (Object[] key : sortKeys) {
                        int c = Criteria.compare(Criteria.valueAt(a, (String) key[0]), Criteria.valueAt(b, (String) key[0]));
                        if (c != 0) {
                            // key[1] is always a Sort constant (orderBy replaces null with
                            // ASCENDING), so an identity check is enough.
                            return key[1] == QueryBuilder.Sort.DESCENDING ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        return result;
    }

    /**
     * @return the matching documents in order, after skip and limit
     */
    private List<Map<String, Object>> results() {
        List<Map<String, Object>> all = matching();
        // numToSkip must not be negative, or subList throws. For example, with 10 matches, skip 8
        // and limit 5: from 8, to min(10, 13) = 10, giving 2 documents. A skip past the end gives
        // an empty list.
        int from = Math.min(numToSkip, all.size());
        int to = maxResults > 0 ? Math.min(all.size(), from + maxResults) : all.size();
        // A view of the list that matching() has just built, so nothing else shares it.
        return all.subList(from, to);
    }

    /**
     * @throws IllegalStateException if the document cannot be read as an object of the class
     */
    private Object read(Map<String, Object> doc, Class<?> cls) {
        try {
            // Each document is written to JSON and read back as the class, using
            // DefaultSerializationView.
            return SerializerUtil.fromJson(Metaspace.toJson(doc), cls, DefaultSerializationView.class);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + cls.getName() + " from space " + spaceName, e);
        }
    }
}
