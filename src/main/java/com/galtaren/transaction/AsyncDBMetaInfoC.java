/*
 * Holds the queue values in plain fields and converts them to and from a pipe-delimited string.
 * serializeToString writes six fields in a fixed order and deserializeFromString reads them back
 * by position, so the two must change together. The transaction server name is not written, so a
 * deserialized object has it null.
 */
package com.galtaren.transaction;

import com.galtaren.persistence.EntityC;

public class AsyncDBMetaInfoC extends EntityC implements AsyncDBMetaInfo {
	/**
	 * Field values must not contain this character, or the token count changes and
	 * deserializeFromString returns null.
	 */
	private static final String PIPE = "|";
	String txnServerVirtualServer;
	String peerVirtualServer;
	int threadNum;
	String txFileName;
	long seekPtr;
	long transactionId;
	String corelationId;
	
	
	public AsyncDBMetaInfoC() {
		super();
	}

	public String getTxnServerVirtualServer() {
		return txnServerVirtualServer;
	}

	public void setTxnServerVirtualServer(String txnServerVirtualServer) {
		this.txnServerVirtualServer = txnServerVirtualServer;
	}
	

	public int getThreadNum() {
		return threadNum;
	}

	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}

	public String getPeerVirtualServer() {
		return peerVirtualServer;
	}

	public void setPeerVirtualServer(String virtualServer) {
		peerVirtualServer = virtualServer;
	}

	public String getTxFileName() {
		return txFileName;
	}

	public void setTxFileName(String txFileName) {
		this.txFileName = txFileName;
	}

	public long getSeekPtr() {
		return seekPtr;
	}

	public void setSeekPtr(long seekPtr) {
		this.seekPtr = seekPtr;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}
	
	
	
	public String getCorelationId() {
		return corelationId;
	}

	public void setCorelationId(String corelationId) {
		this.corelationId = corelationId;
	}

	public String serializeToString() {
		StringBuilder result = new StringBuilder();
		// A null string is written as the text "null", which deserializeFromString maps back to
		// null; for example peer "VS1", thread 2, file null, seek 40, transaction 7, correlation
		// "c9" gives "VS1|2|null|40|7|c9".
		result.append(peerVirtualServer)
			.append(PIPE)
			.append(threadNum)
			.append(PIPE)
			.append(txFileName)
			.append(PIPE)
			.append(seekPtr)
			.append(PIPE)
			.append(transactionId)
			.append(PIPE)
			.append(corelationId);

		return result.toString();
	}

	public static AsyncDBMetaInfo deserializeFromString(String metaInfo) {

		AsyncDBMetaInfo result = null;
		// The pipe is escaped because split takes a regular expression; split also drops trailing
		// empty tokens, so an empty correlation id yields five tokens and a null result.
		String[] tokens = metaInfo.split("\\|");

		for (int i = 0; i < tokens.length; i++) {
			// A field whose real text is "null" also comes back as null.
			if ("null".equals(tokens[i])) {
				tokens[i] = null;
			}
		}
		// sanity check
		if (tokens.length == 6) {
			// Any count other than six returns null instead of throwing, but a non-numeric thread,
			// seek or transaction token throws NumberFormatException.
			result = new AsyncDBMetaInfoC();
			result.setPeerVirtualServer(tokens[0]);
			result.setThreadNum(Integer.parseInt(tokens[1]));
			result.setTxFileName(tokens[2]);
			result.setSeekPtr(Long.parseLong(tokens[3]));
			result.setTransactionId(Long.parseLong(tokens[4]));
			result.setCorelationId(tokens[5]);
		}

		return result;

	}
}
