/*
 * Describes the bookkeeping for processing one item of the asynchronous database queue as a
 * persisted entity. The stored values are transaction and peer server names, file and seek
 * position, thread number, transaction id and correlation id, plus a one-string form of them.
 */
package com.galtaren.transaction;

import com.galtaren.persistence.Entity;

/**
 * Information kept for the processing of the AsyncDB Queue
 */
public interface AsyncDBMetaInfo extends Entity {
	
	public String getTxnServerVirtualServer();
	
	public void setTxnServerVirtualServer(String txServer);
	
	public String getPeerVirtualServer();
	
	public void setPeerVirtualServer(String virtualServerName);
	
	public String getTxFileName();

	public void setTxFileName(String txFileName);

	public long getSeekPtr();

	public void setSeekPtr(long seekPtr);
	
	public void setThreadNum(int threadNum);

	public int getThreadNum();

	public long getTransactionId();

	public void setTransactionId(long transactionId);
	
	public String getCorelationId();
	
	public void setCorelationId(String corelationId);


	/**
	 * The implementation in this package leaves the transaction server name out of this string.
	 */
	public String serializeToString();

	
}
