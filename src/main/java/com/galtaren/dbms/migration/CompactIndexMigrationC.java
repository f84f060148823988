package com.galtaren.dbms.migration;

import com.galtaren.log.Log;
import com.galtaren.persistence.Entity;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

/** Compacts indexes by filling in gaps in the current indexes used by a set of entities
 *
 *  Usually the "Index" is used as a primary key kind of value and a unique index lies on it
 *  in the DB. Hence, only entities whose index lies outside the normal range of indexes from
 *  1 to #Entities are moved into the gaps, so no two entities ever share an index.
 *
 *  Once entities are so moved, we reset the sequence that is used to generate the IDs/Indexes
 *  to # entities + 1 to avoid gaps when the compaction is complete
 *
 */
public class CompactIndexMigrationC {

    /**
     * The session must be able to run the raw UPDATE and sequence SQL used below.
     */
    Session session;            // session to use for the migration
    Class indexClass;           // class of entity containing index to compact
    String tableName;           // the table name against which to run the compaction
    Log log;
    Method indexMethod;         // indexMethod to invoke to get index values
    /**
     * Used with Oracle-style NEXTVAL and ALTER SEQUENCE syntax against DUAL.
     */
    String sequenceName;       // sequence to manipulate to ensure a new index pocket is chosen after compaction
    /**
     * Count of entities read by the last compaction run; resetSequence relies on it, so
     * compactIndexesInternal must run first.
     */
    int numObjs;

    /** Constructor instantiates the class and does necessary setup
     *
     * @param clazz - The class of indexedObjects and from which to obtain the indexMethod via "getIndex()"
     * @param tblName - the name of table against which operations will be performed
     * @param seqName - the name of the sequence generating the indexes
     * @param mgrtnSession - DB Session to use
     * @param compactorLog
     */
    public CompactIndexMigrationC(Class clazz, String tblName, String seqName, Session mgrtnSession, Log compactorLog) throws Exception {
        indexClass = clazz;
        tableName = tblName;
        session = mgrtnSession;
        log = compactorLog;
        sequenceName = seqName;

        // Looked up once here so a class without a public no-arg getIndex() fails at construction,
        // not midway through a run.
        try {
            this.indexMethod = indexClass.getMethod("getIndex", null);
        } catch(Exception e) {
            log.error("Failure in obtaining index method in class " + indexClass.getName(), e);
            throw e;
        }
    }

    /** Get the indexed objects ordered by their current index value */
    private Vector getIndexedObjects() {
        ExpressionBuilder eb = new ExpressionBuilder();
        ReadAllQuery query = new ReadAllQuery(this.indexClass);
        // The gap scan and the move step both need the list ascending by index; the move step
        // takes candidates from the end as the highest indexes.
        query.addAscendingOrdering("index");

        Vector indexedObjs = ((Vector)session.executeQuery(query));
        return indexedObjs;
    }

    /** set index of an entity via writing directly to DB
     *
     * @param indexedObj the entity to move
     * @param idx the new index to move the object to
     */
    private void setIndex(Entity indexedObj, int idx) {
        // Writes straight to the IDX column, bypassing the entity cache, so the loaded objects
        // keep their old index values for the rest of the run.
        String updateQuery = "UPDATE " + tableName + " SET IDX = " + idx + " WHERE ID = " + indexedObj.getObjectID();
        session.executeNonSelectingSQL(updateQuery);
    }

    /** Get the current index for an indexed entity
     *
     * @param obj the entity whose index to get
     * @return the last index obtained from the DB for the entity
     */
    private int getIndex(Entity obj) {
        try {
            // A null or non-Integer return value lands in the catch and yields -1.
            return ((Integer)indexMethod.invoke(obj, null)).intValue();
        } catch(Exception e) {
             log.error("Failure in invoking index method on obj with objectID " + obj.getObjectID(), e);
            // -1 is the failure marker; compactIndexesInternal stops at it without moving
            // anything.
            return -1;
        }
    }

    /** Compact Indexes for a set of entities present in the DB
     *
     *  Fill gaps in current set of Indexes by moving the entities with the highest indexes (those outside the
     *  range from 1 to #entities) into them, taking entities from the end of the ordered list
     *
     *  If any entity was moved, reset the underlying sequence used to generate current index values so
     *  that it continues right after #entities
     */
    public void compactIndexes() {
        // The sequence is reset only when at least one entity moved.
        boolean resetSequence = compactIndexesInternal();
        if (resetSequence) this.resetSequence(this.numObjs + 1);
    }

    /**
     * Returns true if any index was rewritten. Example: indexes 1,2,5,9,10 with 5 entities gives
     * the gap 3-4; the entities at 10 and 9 move to 3 and 4, leaving 1 to 5.
     */
    private boolean compactIndexesInternal() {
        Vector<Entity> indexedObjs = getIndexedObjects();
        Map<Integer, Integer> gaps = new LinkedHashMap<Integer, Integer>();

        // With zero entities the scan loop never runs, no gaps are found and nothing moves.
        this.numObjs  = indexedObjs.size();
        log.info("Number of indexed entities: " + numObjs);

        // Starting at 0 makes a list whose first index is above 1 report a gap from 1.
        int prev = 0;
        for (int i = 1; i <= numObjs; i++) {
            int currIdx = getIndex(indexedObjs.get(i - 1));

            // Aborts the whole compaction on the first unreadable index.
            if (currIdx == -1) return false;

            // Beyond numObjs every further slot is out of range, so a gap that reaches it is
            // capped at numObjs.
            boolean foundIdx = (currIdx > numObjs);

            if (currIdx - prev > 1) {    // we have a gap between previous and current index
                int startGap = prev + 1;
                // Example: prev 2, currIdx 9, numObjs 5 gives the gap 3-5, not 3-8.
                int endGap = foundIdx ? numObjs : currIdx - 1;
                gaps.put(startGap, endGap);
                log.warn("Detected gap in indexes: " + startGap + " - "  + endGap);
            }

            // Once numObjs is reached or passed, all gaps inside 1..numObjs are known.
            if (foundIdx || currIdx == numObjs) break; // don't need to look beyond what we need to count the # entites

            prev = currIdx;
        } // end for loop that checks for gaps in existing indexing scheme

        // ok, we know the gaps that we need to fill, let's go and do that (if we have any gaps)
        int moveObjPos = numObjs; // entities are taken from the end of the ordered list
        boolean done = false;
        int movedCount = 0;
        for (Map.Entry<Integer, Integer> entry : gaps.entrySet()) {
            for (int k = entry.getKey().intValue(); k <= entry.getValue().intValue(); k++) {
                Entity obj = indexedObjs.get(moveObjPos - 1);
                int origIdx = getIndex(obj);

                // Stops as soon as the next candidate already sits inside 1..numObjs; moving it
                // would open a new gap.
                if (origIdx <= numObjs) {
                    done = true;
                    break;
                }
                setIndex(obj, k);
                movedCount ++;
                log.warn("Moved indexed entity ( " + obj.getObjectID() + " ) from index " + origIdx + " to " + k);
                moveObjPos--;
            }

            if (done) break;
        }
        log.info("Finished compaction, moved " + movedCount + " indexed entities.");
        // The LinkedHashMap keeps gaps in ascending order, so the lowest free indexes fill first.
        return (movedCount > 0);
    } // end of compactIndexesInternal method()

    /** Reset the sequence so that new objects needing indexes continue right after the compacted indexes
     *
     * @param newSeqValue the next available index that will always be a contiguous set with what exists in the DB
     */
    private void resetSequence(int newSeqValue) {
        // Reading NEXTVAL consumes a value, so the adjustment below is computed from the value
        // just taken.
        String selectCurrSeqSQL = "SELECT " + sequenceName + ".NEXTVAL FROM DUAL";
        Vector seq = session.executeSQL(selectCurrSeqSQL);
        Record row = (Record)seq.elementAt(0);

        // the row's one column: labelled NEXTVAL by Oracle, by the whole expression by H2
        BigDecimal val = new BigDecimal(String.valueOf(row.values().iterator().next()));
        int currSeqValue = val.intValue();
        // Example: NEXTVAL 120 and a target of 51 give 70; stepping by -70 yields 50, and after
        // the increment returns to 1 the next NEXTVAL is 51.
        int seqDiff = currSeqValue  - newSeqValue + 1; // increment is one off to ensure subsequent nextval will also start with new sequence
        // MINVALUE 1 stops the lowered step from being rejected for falling below the sequence's
        // current minimum.
        session.executeNonSelectingSQL("ALTER SEQUENCE " + sequenceName + " INCREMENT BY -" + seqDiff + " MINVALUE 1");
        // This read applies the negative step; the increment must return to 1 only after it.
        session.executeSQL(selectCurrSeqSQL); // consume the next val
        session.executeNonSelectingSQL("ALTER SEQUENCE " + sequenceName + " INCREMENT BY 1");
    }


} // end of CompactIndexMigrationC
