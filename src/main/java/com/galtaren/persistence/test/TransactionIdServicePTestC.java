/*
 * Runs longer tests of the transaction ID service for schema IS. They check that order IDs and
 * transaction IDs are non-null and unique, and that consecutive calls give numbers exactly one
 * apart. Some tests first advance a database sequence directly with a NEXTVAL query, so the
 * service's output is checked while values are also taken from the sequence outside it.
 * Transaction IDs pass through getTransactionIdNumber, which drops the configured prefix before
 * they are compared as numbers.
 */
package com.galtaren.persistence.test;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.TransactionIdService;
import com.galtaren.persistence.TransactionIdServiceFactory;
import com.galtaren.persistence.configuration.EntityServiceConfigurationFactory;
import com.galtaren.test.PTestCaseC;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

/**
 * Longer running tests of the transaction ID and order ID generation.
 */
public class TransactionIdServicePTestC
  extends PTestCaseC
{
  //--------------------------------------------------------------------------
  public TransactionIdServicePTestC(String aName)
  //--------------------------------------------------------------------------
  {
    super(aName);
  }

  //--------------------------------------------------------------------------
  public void testTransactionIdAndOrderId()
  //--------------------------------------------------------------------------
  {
    try {
      // advance the database sequence a random number of times
      int randomNum = 5 + (int)(Math.random() * 10);
      // randomNum runs from 5 to 14: Math.random() lies in [0, 1), so (int)(Math.random() * 10) is
      // 0 to 9.
      for (int i = 0; i < randomNum; i++){
        getNextValueOfSequence("IDCTRANSACTIONID_IS_SEQ");
      }

      TransactionIdService ts = TransactionIdServiceFactory.getTransactionIdService();

      String oid1 = ts.getOrderID("IS");
      assertNotNull(oid1);
      // Order IDs are parsed directly as longs, so they are expected to carry no prefix;
      // transaction IDs go through getTransactionIdNumber instead.
      long orderId1 = Long.parseLong(oid1);

      String tid1 = ts.getID("IS");
      assertNotNull(tid1);
      long txId1 = getTransactionIdNumber(tid1);

      log("oid1=" + oid1 + ",tid1=" + tid1);

      String tid2 = ts.getID("IS");
      String oid2 = ts.getOrderID("IS");

      log("oid2=" + oid2 + ",tid2=" + tid2);

      long orderId2 = Long.parseLong(oid2);
      long txId2 = getTransactionIdNumber(tid2);

      // Consecutive calls for one schema must differ by exactly one, e.g. 1005 then 1006; any
      // other gap fails the test.
      assertTrue(txId2 - txId1 == 1);
      assertTrue(orderId2 - orderId1 == 1);

      String tid3 = ts.getID("IS");
      String oid3 = ts.getOrderID("IS");

      log("oid3=" + oid3 + ",tid3=" + tid3);

      long orderId3 = Long.parseLong(oid3);
      long txId3 = getTransactionIdNumber(tid3);

      assertTrue(txId3 - txId2 == 1);
      assertTrue(orderId3 - orderId2 == 1);

      long initialTid = txId3;
      long initialOid = orderId3;
      // Each new pair is compared with the previous pair, which then replaces it; after 500
      // iterations every pass sleeps 10 ms, so the 10000 calls are spread out in time.
      for (int i=0; i<10000; i++){
        if (i>500) {
          Thread.sleep(10);
        }
        String tid = ts.getID("IS");
        String oid = ts.getOrderID("IS");

        log("oid=" + oid + ",tid=" + tid);

        long orderId = Long.parseLong(oid);
        long txId = getTransactionIdNumber(tid);

        assertTrue(txId - initialTid == 1);
        assertTrue(orderId - initialOid == 1);

        initialOid = orderId;
        initialTid = txId;
      }
    }catch(Exception e){
      fail("testTransactionIdAndOrderId", e);
    }
  }

  //--------------------------------------------------------------------------
  public void testTransactionId()
  //--------------------------------------------------------------------------
  {
    try{
      TransactionIdService ts = TransactionIdServiceFactory.getTransactionIdService();
      String tid = ts.getID("IS");
      log(tid);
      assertNotNull(tid);
      String tid1 = ts.getID("IS");
      log(tid1);
      assertNotNull(tid1);
    }catch(Exception e) {
      fail("testTransactionId", e);
    }
  }
  
  //--------------------------------------------------------------------------
  public void testOrderId()
  //--------------------------------------------------------------------------
  {
    try{
      TransactionIdService ts = TransactionIdServiceFactory.getTransactionIdService();
      String oid = ts.getOrderID("IS");
      log(oid);
      assertNotNull(oid);
      String oid1 = ts.getOrderID("IS");
      log(oid1);

      assertNotNull(oid1);
    }catch(Exception e) {
      fail("testOrderId", e);
    }    
  }
  
  //--------------------------------------------------------------------------
  public void testTransactionIdAsyncPreFetch()
  //--------------------------------------------------------------------------
  {
      try {
          TransactionIdService ts = TransactionIdServiceFactory.getTransactionIdService();
          // Every ID is kept in a set, and a repeat of any earlier ID fails the test.
          Collection<String> tids = new HashSet(300);
          String tid0 = ts.getID("IS");
          log(tid0);
          tids.add(tid0);
      // Advances the transaction ID sequence directly after the first ID is taken, and every later
      // ID must still differ from all earlier ones.
      getNextValueOfSequence("IDCTRANSACTIONID_IS_SEQ");
          for (int i=0; i<3000; i++){
              String tid = ts.getID("IS");
              log(tid);
              assertNotNull(tid);
              if (i>500) {
                  Thread.sleep(10);
              }
              assertFalse(tids.contains(tid));
              tids.add(tid);
          }
      } catch(Exception e) {
        fail("testTransactionIdAsyncPreFetch", e);
      }
  }

  //--------------------------------------------------------------------------
  public void testOrderIdAsyncPreFetch()
  //--------------------------------------------------------------------------
  {
      try {
          TransactionIdService ts = TransactionIdServiceFactory.getTransactionIdService();
          Collection<String> oids = new HashSet(300);
          String oid0 = ts.getOrderID("IS");
          log(oid0);
          oids.add(oid0);
      // Same as in the transaction ID test, but advances the order ID sequence.
      getNextValueOfSequence("IDCFXIORDERID_IS_SEQ");
          for (int i=0; i<3000; i++){
              String oid = ts.getOrderID("IS");
              log(oid);
              assertNotNull(oid);
              if (i>500) {
                  Thread.sleep(10);
              }
              assertFalse(oids.contains(oid));
              oids.add(oid);
          }
      } catch(Exception e) {
        fail("testOrderIdAsyncPreFetch", e);
      }    
  }

  //--------------------------------------------------------------------------
  private void getNextValueOfSequence(String sequenceName)
  //--------------------------------------------------------------------------
  {
    try {
      // Builds, for example, SELECT IDCTRANSACTIONID_IS_SEQ.NEXTVAL from DUAL; the fetched value
      // is only logged.
      String sql = new StringBuilder("SELECT ").append(sequenceName).append(".NEXTVAL from DUAL").toString();
      Session session = PersistenceFactory.newSession();
      Vector resultSet = session.executeSQL(sql);
      Record row = (Record)resultSet.elementAt(0);
      // Reads the column labelled NEXTVAL and casts it to BigDecimal; a missing column or another
      // type ends in the catch below.
      BigDecimal val = (BigDecimal)row.get("NEXTVAL");
      log.info(new StringBuilder(200).append("getNextValueOfSequence : executing sql=").append(sql)
        .append(",newValue=").append(val).toString());
    }catch(Exception e) {
      // Errors are only logged, so the calling test goes on even when the sequence was not
      // advanced.
      log.error("getNextValueOfSequence", e);
    }
  }

  /**
   * Helper method that takes a transaction ID string as input and returns just the
   * numeric part from it. This ensures that when calculating the gap between consecutive
   * transaction ids the prefix does not end up getting compared accidentally.
   *
   * @param txIdStr String containing a transaction ID.
   *
   * @return The numberic part of the transaction ID.
   */
  //--------------------------------------------------------------------------
  private long getTransactionIdNumber(String txIdStr)
  //--------------------------------------------------------------------------
  {
    long txId = 0;

    String transactionIdPrefix = EntityServiceConfigurationFactory.getEntityServiceConfigurationMBean().getTransactionIdPrefix();
    // Only an ID that starts with the prefix is stripped, and replace removes every occurrence of
    // the prefix, not just the leading one; e.g. prefix TX and TX1005 give 1005.
    if (txIdStr.startsWith(transactionIdPrefix)){
      // remove the prefix part first and parse just the numeric part.
      txIdStr = txIdStr.replace(transactionIdPrefix, "");
      txId = Long.parseLong(txIdStr);
    }

    // Parses again whether or not the prefix was removed, so an ID without the prefix is parsed
    // whole, and one that is not numeric throws NumberFormatException.
    txId = Long.parseLong(txIdStr);
    return txId;
  }
}
