/*
 * Streams entities of one class for a given list of object IDs without loading them all at once.
 * The IDs are copied and cut into batches of up to 1000; each batch becomes an EclipseLink
 * ReadAllQuery with an IN clause on objectID, read through a cursored stream ordered by objectID.
 * hasNext moves to the next batch when the current cursor is exhausted, and next reads one entity
 * from the current cursor.
 */
package com.galtaren.query;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

public class EntityIteratorC implements EntityIterator {
    private CursoredStream cursor = null;

    /**
     * Counts entities read across all batches; it is never reset between batches.
     */
    private int num = 0;

    protected Log log = LogFactory.getLog(getClass());

    private List queryIds = null;
    private Class queryClass = null;

    public EntityIteratorC(Collection ids, Class entityClass) {
        num = 0;
        // Null or empty ids leave the cursor null, so hasNext returns false and next returns null.
        if (ids != null && ids.size() > 0) {
            queryIds = new ArrayList(ids);
            queryClass = entityClass;
            getNextBatch();
        }
    }

    private void getNextBatch() {
        if (queryIds == null) {
            cursor = null;
        } else {
            try {
                List ids = null;
                // For 2500 IDs the batches are 1000, 1000, then 500; the last batch sets queryIds
                // to null, which ends iteration at the next exhausted cursor.
                if (queryIds.size() <= 1000) {
                    ids = queryIds.subList(0, queryIds.size());
                    queryIds = null;
                } else {
                    ids = queryIds.subList(0, 1000);
                    queryIds = queryIds.subList(1000, queryIds.size());
                }

                if (log.isDebugEnabled()) {
                    log.debug("EntityIteratorC: using iterator range 0..." + ids.size() + ": [" + ids.get(0) + "..." + ids.get(ids.size() - 1) + ']');
                }
                // Each batch runs on a new session from PersistenceFactory.
                Session session = PersistenceFactory.newSession();
                ReadAllQuery raq = new ReadAllQuery();
                raq.setReferenceClass(queryClass);
                // Rows are fetched 500 at a time, both for the first read and for later pages.
                raq.useCursoredStream(500, 500);
                ExpressionBuilder eb = new ExpressionBuilder();
                Expression expr = eb.get("objectID").in(ids.toArray());
                Expression orderExpr = eb.get("objectID");
                raq.setSelectionCriteria(expr);
                raq.addOrdering(orderExpr);
                cursor = (CursoredStream) session.executeQuery(raq);
            } catch (Exception e) {
                log.error("EntityIteratorC: error when constructing iterator set", e);
                // Any failure building or running the batch query surfaces as a RuntimeException,
                // from the constructor or from hasNext.
                throw new RuntimeException("EntityIteratorC: error when constructing iterator set", e);
            }
        }
    }

    public boolean hasNext() {
        if (cursor == null) {
            return false;
        } else {
            if (!cursor.atEnd()) {
                return true;
            } else {

                //everything was read, release the stream and check if there is something else
                cursor.releasePrevious();
                cursor.close();

                //see if we still have ids available to process
                getNextBatch();

                if (cursor != null) {
                    // Recursing checks the new batch's cursor, moving on again if that batch
                    // returned no rows.
                    return hasNext();
                } else {
                    return false;
                }
            }
        }
    }

    public Object next() {
        if (cursor == null) {
            return null;
        }

        Entity entity = (Entity) cursor.read();

        num++;

        // Every 500th read releases rows already read from the cursor, keeping memory bounded
        // during long iterations.
        if (num % 500 == 0) {
            cursor.releasePrevious();
        }

        return entity;
    }

    public void remove() {
    }
}
