package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.configuration.EntityServiceConfigurationFactory;
import com.galtaren.persistence.configuration.EntityServiceConfigurationMBean;
import com.galtaren.util.IdcUtilC;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.sessions.Record;

/**
 * Implementation of TransactionIdService that generates IDs from preallocated blocks of database sequences.
 */
public class TransactionIdServiceC implements TransactionIdService {
    /** Class variables. */
    private static Map<String, SequenceHolderC> sequences = new ConcurrentHashMap<String, SequenceHolderC>(5);
    /**
     * Prefix lookups read this configuration on every call, so prefix changes take effect on the
     * next ID.
     */
    private static EntityServiceConfigurationMBean entityServiceMBean =
            EntityServiceConfigurationFactory.getEntityServiceConfigurationMBean();

    private Log log = LogFactory.getLog(this.getClass());

    /**
     * Gets and returns TransactionID in specified <codeschema</code> with prefix. The prefix is retrieved from the global parameters.
     * @param aSchema the name of the schema in which the ID is desired.
     * @return a transaction ID.
     */
    @Override
    public String getID(String aSchema) {
    	String transactionIdPrefix = entityServiceMBean.getTransactionIdPrefix();
    	if ((transactionIdPrefix == null) || (transactionIdPrefix.equals(""))) {
    		// With no prefix, the ID is the bare number, for example "1042".
    		return String.valueOf(nextNum(aSchema, true));
    	} else {
    		return transactionIdPrefix + nextNum(aSchema, true);
    	}
    }
    
    /**
     * Gets and returns TransactionID in specified <codeschema</code> with a specific prefix.
     * @param aSchema the name of the schema in which the ID is desired.
     * @param prefix the prefix as provided by the calling application.
     * @return a transaction ID.
     */
    @Override
        public String getIDWithPrefix(String aSchema, String prefix) {
		    // A null or empty caller prefix falls back to the global prefix. The result can still
		    // be empty, which yields an unprefixed number.
		    String transactionIdPrefix = (IdcUtilC.isNullOrEmptyString(prefix)) 
		    		? entityServiceMBean.getTransactionIdPrefix()
		    		: prefix; 
			
    	if ((transactionIdPrefix == null) || (transactionIdPrefix.equals(""))) {
    		return String.valueOf(nextNum(aSchema, true));
    	} else {
    		return transactionIdPrefix + nextNum(aSchema, true);
    	}
    }

    /**
     * Gets and returns TransactionID in specified <codeschema</code> with prefix from channel.
     * @param aSchema the name of the schema in which the ID is desired.
     * @return a transaction ID.
     */
    @Override
        public String getID(String aSchema, String channel) {
        String transactionIdPrefix = entityServiceMBean.getTransactionIdPrefix(channel);
        if ((transactionIdPrefix == null) || (transactionIdPrefix.equals(""))) {
            return String.valueOf(nextNum(aSchema, true));
        } else {
            return transactionIdPrefix + nextNum(aSchema, true);
        }
    }

    /**
     * Gets and returns TransactionID in specified <codeschema</code> with specified prefix or prefix from channel if not specified.
     * 
     * @param aSchema the name of the schema in which the ID is desired.
     * @param channel the channel that is used to get configuration information
     * @param prefix the prefix as provided
     * @return a transaction ID.
     */
    @Override
        public String getIDWithPrefix(String aSchema, String channel, String prefix) {
		    // The caller prefix overrides the channel-specific configuration only when it is
		    // non-empty.
		    String transactionIdPrefix = (IdcUtilC.isNullOrEmptyString(prefix)) 
		    		? entityServiceMBean.getTransactionIdPrefix(channel)
		    		: prefix; 
			
        if ((transactionIdPrefix == null) || (transactionIdPrefix.equals(""))) {
            return String.valueOf(nextNum(aSchema, true));
        } else {
            return transactionIdPrefix + nextNum(aSchema, true);
        }
    }

    
    /**
     * Gets and returns OrderID in specified <codeschema</code>.
     * @param aSchema the name of the schema in which the ID is desired.
     * @return an order ID.
     */
    @Override
    public String getOrderID(String aSchema) {
        // Order IDs are never prefixed and use a separate sequence family and lock from
        // transaction IDs.
        return String.valueOf(nextNum(aSchema, false));
    }

    /** Returns unmodifiable sequences map for monitoring */
    public Map<String, SequenceHolderC> getSequenceMap() {
        return Collections.unmodifiableMap(sequences);
    }

    /**
     * Holder class containing all information needed to generate next number. Variables are package visible for use by
     * TransactionIdServiceC class only.
     */
    private class SequenceHolderC {
        /** Name of database sequence. */
        String name = null;
        /** Size of sequence left. */
        int count = 0;
        /**
         * Starting sequence value.
         */
        long value = -1;
        /**
         * Start value of the next block delivered by the asynchronous fetch. Any value <= 0 means
         * no block is waiting.
         */
        long nextStartValue = -1;
        boolean tid;

        /**
         * Creates SequenceHolder object with given sequence name, value and size.
         * @param aName the name of the sequence identifier.
         * @param aValue the value of the sequence identifier.
         * @param aCount the size of the sequence identifier.
         * @param txId if transaction Id sequence
         */
        SequenceHolderC(
        String aName,
        long aValue,
        int aCount,
        boolean txId) {
            name = aName;
            count = aCount;
            value = aValue;
            tid = txId;
        }

        private void updateNextStartValue(long value) {
            // Uses the same lock as nextNum for this kind of ID, so the async writer and the
            // consumer never interleave.
            Object lock = tid ? tidLock : orderIdLock;
            synchronized (lock) {
                nextStartValue = value;
            }
        }

        private String startNextSequence() {
            String before = this.toString();
            Object lock = tid ? tidLock : orderIdLock;
            synchronized (lock) {
                // If the prefetch has not arrived, the holder is left unchanged and the caller
                // falls back to a synchronous fetch.
                if(nextStartValue > 0){
                    value = nextStartValue;
                    // Assumes each database NEXTVAL reserves a whole block of
                    // SEQUENCE_PREALLOCATION_SIZE numbers. If the database sequence increment is
                    // smaller, IDs would collide across JVMs.
                    count = SEQUENCE_PREALLOCATION_SIZE;
                    nextStartValue = -1;
                }
                return new StringBuilder(128).append("TIS.startNextSequence : start using new sequence. before=")
                        .append(before).append(",after=").append(this.toString()).toString();
            }
        }
        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(64);
            sb.append(name).append(this.tid ? "TxId" : "OrderId").append(':').append(count).append(':');
            sb.append(this.value).append(':').append(this.nextStartValue);
            return sb.toString();
        }
    }// End of SequenceHolder Class

    /** Lock object for transaction ID synchronization */
    private static final Object tidLock = new Object();

    /** Lock object for order ID synchronization */
    private static final Object orderIdLock = new Object();

    /**
     * Prefix of database sequence for generating ID's for transaction IDs. <b>DO NOT CHANGE. Must reflect prefix of
     * database sequence name.</b>
     */
    private static String TRANSACTIONID_SEQUENCE_PREFIX = "IDCTRANSACTIONID_";

    /**
     * Prefix of sequence for generating order IDs. <b>DO NOT CHANGE. Must reflect prefix of database
     * sequence name.</b>
     */
    private static String ORDERID_SEQUENCE_PREFIX = "IDCFXIORDERID_";

    /**
     * The preallocated size of each database sequence identifier. Increasing this value helps keep more data in memory
     * so that the need to poll the database for the sequence identifier is reduced.
     */
    public static final int SEQUENCE_PREALLOCATION_SIZE = 1000;

	/**
     * For Sequences with minimum percentage balance, next sequence from the database will be fetch asychronously for a) transaction ID and b) order ID sequences.
     */
    private static final int SEQUENCE_PREFETCH_PERCENT = 10;

    /**
     * For sequences at the specified count, do the next sequence from the database called to ensure sequence always has a value.
     */
    private static final int SEQUENCE_PREFETCH_AT_BALANCE_COUNT =
    		SEQUENCE_PREALLOCATION_SIZE * (100 - SEQUENCE_PREFETCH_PERCENT) / 100;

    /**
     * Get the next sequence number from database.
     * @param aName the name of the sequence, appended to the prefix.
     * @param sequencePrefix the name of the first part of the database sequence identifier
     * @return new sequence number.
     */
    private long nextDatabaseSequence(
        String aName,
        String sequencePrefix)
        throws IllegalArgumentException {
        long t0 = System.currentTimeMillis();
        // The sequence name is built from the schema string, so aName must match an existing
        // <prefix><name>_SEQ database object.
        StringBuilder sql =
            new StringBuilder(64).append("SELECT ").append(sequencePrefix).append(aName).append("_SEQ.NEXTVAL FROM DUAL");
        BigDecimal val = null;
        try {
            Vector<Record> resultSet = PersistenceFactory.newSession().executeSQL(sql.toString());
            Record row = resultSet.elementAt(0);
            // the row's one column: labelled NEXTVAL by Oracle, by the whole expression by H2
            val = new BigDecimal(String.valueOf(row.values().iterator().next()));
        } catch (Exception e) {
            log.error("TIS.nextDatabaseSequence : Error when retrieving next sequence number from DB", e);
            // Any failure, including a missing sequence or a missing NEXTVAL column, is reported
            // as an unknown sequence.
            throw new IllegalArgumentException("Unknown database sequence "+sequencePrefix+aName+"_SEQ requested.");
        }
        log.warn(new StringBuilder(200).append("TIS.nextDatabaseSequence : executing sql=").append(sql)
                .append(",newValue=").append(val).append(",timeTaken=")
                .append((System.currentTimeMillis() - t0)).toString());
        return val.longValue();
    }

    /**
     * Returns the next number of the in-memory block for the given sequence, fetching a new block from the
     * database when needed.
     * @param aName the name of the sequence holder.
     * @param tid if transaction Id sequence
     * @return value of sequence holder.
     */
    private long nextNum(
        String aName,
        boolean tid)
        throws IllegalArgumentException {
        long result = -1;

        String sequencePrefix = (tid) ? TRANSACTIONID_SEQUENCE_PREFIX : ORDERID_SEQUENCE_PREFIX;
        
        String sequenceName = sequencePrefix+aName;
        Object lock = tid ? tidLock : orderIdLock;
        String logStr = null;
        // The database call on first use or on exhaustion happens while holding the lock, which
        // stalls every other caller of the same ID kind.
        synchronized (lock) {
            // Keyed by prefix plus name, so the transaction and order sequences for the same
            // schema are separate holders.
            SequenceHolderC nextVal = sequences.get(sequenceName);
            if (nextVal == null) {
                long val = nextDatabaseSequence(aName, sequencePrefix);
                nextVal = new SequenceHolderC(aName, val, SEQUENCE_PREALLOCATION_SIZE, tid);
                sequences.put(sequenceName, nextVal);
            }
            // The block is exhausted. Prefer the prefetched block; fall back to a blocking fetch
            // only if none has arrived.
            if (nextVal.count <= 0) {
                logStr = nextVal.startNextSequence();
                if(nextVal.count <= 0){
                    // this case should not occur but maybe its possible if preallocation async db fetch isn't working!
                    nextVal.value = nextDatabaseSequence(aName, sequencePrefix);
                    nextVal.count = SEQUENCE_PREALLOCATION_SIZE;
                }
            } else if (nextVal.count == SEQUENCE_PREFETCH_AT_BALANCE_COUNT) {
                fetchNextSequenceAsync(nextVal, aName, sequencePrefix);
            }
            // Example: value 5000 with count 1000 hands out 5000 through 5999.
            result = nextVal.value;
            nextVal.value++;
            nextVal.count--;
        }
        if (logStr != null)
            log.warn(logStr);
        return result;
    }
    
    private class FetchNextSequence implements Runnable {

        private SequenceHolderC seqHolder;
        private String sequenceName;
        private String sequencePrefix;

        public FetchNextSequence(SequenceHolderC sh, String seqName, String seqPrefix) {
            this.seqHolder = sh;
            this.sequenceName = seqName;
            this.sequencePrefix = seqPrefix;
        }

        @Override
        public void run() {
            try {
                if(seqHolder == null || sequenceName == null || sequencePrefix == null) {
                    log.warn("TIS.FetchNextSequence.run : Insufficient params. seqHolder="
                            +seqHolder+",seqName="+sequenceName+",seqPrefix="+sequencePrefix);
                    return;
                }
                long nextVal = nextDatabaseSequence(sequenceName, sequencePrefix);
                // A non-positive value is ignored, because 0 or less marks "no next block" in the
                // holder.
                if(nextVal > 0) {
                    String before = seqHolder.toString();
                    seqHolder.updateNextStartValue(nextVal);
                    log.warn(new StringBuilder(200)
                            .append("TIS.FetchNextSequence.run : updated next start sequence from ")
                            .append(before).append(" to ").append(seqHolder.toString()).toString());
                }
            } catch (Exception e) {
                log.error(
                        "TIS.FetchNextSequence.run : Error when replenishing next sequence number from DB", e);
            }
        }

    }// End of FetchNextSequence Class

    private void fetchNextSequenceAsync(SequenceHolderC sh, String seqName, String sequencePrefix) {
        try{
            // Runs on the shared reference data pool. If the task is rejected, this block gets no
            // prefetch.
            ReferenceDataUpdateHandlerThreadPoolFactory
                .getInstance().getReferenceDataUpdateHandlerExecutorPool().execute(new FetchNextSequence(sh, seqName, sequencePrefix));
        } catch (Exception e) {
            log.error("TIS.fetchNextSequenceAsync : Error when replenishing next sequence number from DB", e);
        }
    }
}
