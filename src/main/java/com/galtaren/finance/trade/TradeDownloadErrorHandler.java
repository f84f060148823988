/*
 * Single-method callback receiving a JNDI name, tid, message and error text.
 */
package com.galtaren.finance.trade;

public interface TradeDownloadErrorHandler {
    public void handle(String jndiName, String tid, String message, String errMessage);
}
