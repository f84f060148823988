package com.galtaren.persistence.ejb;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.ejb.IdcSessionC;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.SessionBean;

import org.eclipse.persistence.sessions.Record;

/**
 * This is a session bean that provides a mechanism to retrieve unique IDs.
 */
public class TransactionIdServiceC extends IdcSessionC implements SessionBean 
{
  /**
   * One holder per schema name, shared by every bean instance in the JVM; the map makes lookups
   * thread-safe, and updates to a holder's fields are synchronized on the holder.
   */
  private static Map<String, SequenceHolderC> sequences = new ConcurrentHashMap<String, SequenceHolderC>(5);
  private static Map<String, String> transactionIdPrefixes = new ConcurrentHashMap<String, String>(5);

  /**
   * Read once at class load, so later changes to the configured prefix are not seen by
   * getID(String).
   */
  private static final String transactionIdPrefix = PersistenceFactory.getPersistenceMBean().getTransactionIdPrefix();

  /**
   * Numbers handed out locally per database sequence fetch; the sequence is expected to step by at
   * least this much, or IDs would repeat across fetches.
   */
  public static final int SEQUENCE_PREALLOCATION_SIZE = 1_000;

  //--------------------------------------------------------------------------
  public String getID(String aSchema)
  //--------------------------------------------------------------------------
  {
    // With no prefix configured the ID is just the decimal number, for example "4711".
    if (transactionIdPrefix == null)
      return String.valueOf(nextNum(aSchema));

    return transactionIdPrefix + nextNum(aSchema);
  }

  //--------------------------------------------------------------------------
  public String getID(String aSchema, String channel)
  //--------------------------------------------------------------------------
  {
    // This local hides the static prefix, so the per-channel setting applies here and the global
    // one does not.
    String transactionIdPrefix = getTransactionIdPrefix(channel);
    if (transactionIdPrefix == null)
      return String.valueOf(nextNum(aSchema));

    return transactionIdPrefix + nextNum(aSchema);
  }

  //--------------------------------------------------------------------------
  private String getTransactionIdPrefix(String channel)
  //--------------------------------------------------------------------------
  {
    // first check for it in the cache.
    String prefix = transactionIdPrefixes.get(channel);
    // Only non-null prefixes are cached, so a channel with no prefix goes back to configuration on
    // every call.
    if (prefix != null) return prefix;

    // if not found then retrieve from configuration and put in cache
    String transID = PersistenceFactory.getPersistenceMBean().getTransactionIdPrefix(channel);
    if (null != transID)
      transactionIdPrefixes.put(channel, transID);
    return transID;
  }

  /**
   * Object used to hold a sequence name of a database sequence, along with
   * the block of numbers preallocated for this sequence and the amount of
   * unused number in that block.
   */
  //--------------------------------------------------------------------------
  private class SequenceHolderC
  //--------------------------------------------------------------------------
  {
    /**
     * Name of the schema whose database sequence feeds this block.
     */
    String name = null;
    /**
     * Numbers left in the current block; zero means the next call fetches from the database.
     */
    int count = 0;
    /**
     * Next number to hand out from the current block.
     */
    long value = -1;
  
    //------------------------------------------------------------------------
    SequenceHolderC(String aName, long aValue, int aCount)
    //------------------------------------------------------------------------
    {
      name = aName;
      count = aCount;
      value = aValue;
    }
  }

  //--------------------------------------------------------------------------
  private long nextNum(String aName)
    throws IllegalArgumentException
  //--------------------------------------------------------------------------
  {
    long result = -1;
    SequenceHolderC nextVal = sequences.get(aName);

    // Two threads can both see null here and each fetch a block; the later put replaces the
    // earlier holder and its unused numbers are lost.
    if (nextVal == null)
    { 
      long val = nextDatabaseSequence(aName);
      nextVal = new SequenceHolderC(aName, val, SEQUENCE_PREALLOCATION_SIZE);
      sequences.put(aName, nextVal);
    }

    // Block used up: take a fresh start value from the database and reset the count. For example,
    // a start of 5000 yields 5000 to 5999 before the next fetch.
    synchronized (nextVal)
    {
    if (nextVal.count <= 0)
    {
      nextVal.value = nextDatabaseSequence(aName);

      nextVal.count = SEQUENCE_PREALLOCATION_SIZE;
    }

    // The value is returned before the increment, so the first ID of a block is the sequence value
    // itself.
    result = nextVal.value;
    nextVal.value++;
    nextVal.count--;
    }
  
    return result;
  }
  
  //----------------------------------------------------------------------------
  private long nextDatabaseSequence(String aName)
    throws IllegalArgumentException
  //----------------------------------------------------------------------------
  {
    long t0 = System.currentTimeMillis();
    // The sequence name is built as IDCTRANSACTIONID_<schema>_SEQ, so the schema must match an
    // existing database sequence.
    StringBuilder sql = new StringBuilder("SELECT IDCTRANSACTIONID_");
    sql.append(aName);
    sql.append("_SEQ.NEXTVAL FROM DUAL");

    if (log.isDebugEnabled())
      log.debug("executing sql " + sql);

    BigDecimal val = null;
    try {
      Vector resultSet = PersistenceFactory.newSession().executeSQL(sql.toString());
      Record row = (Record) resultSet.elementAt(0);
      // the row's one column: labelled NEXTVAL by Oracle, by the whole expression by H2
      val = new BigDecimal(String.valueOf(row.values().iterator().next()));
      // Logged at warn level so each block fetch shows up in production logs with its timing.
      log.warn(new StringBuilder(200).append("TIS.nextDatabaseSequence : executing sql=")
          .append(sql).append(",newValue=").append(val).append(",timeTaken=")
          .append(System.currentTimeMillis() - t0).toString());
    }
    catch (Exception e) {
      log.error("Error when retrieving next sequence number from DB", e);
        // Any failure, including a missing sequence or a bad row, is reported as an unknown
        // sequence.
        throw new IllegalArgumentException("Unknown database sequence IDCTRANSACTIONID_" + aName + "_SEQ requested.");
    }
    return val.longValue();
  }
  
}
