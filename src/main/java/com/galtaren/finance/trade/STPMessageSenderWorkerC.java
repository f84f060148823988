/*
 * Carries the six arguments of one STP send, and run passes them unchanged to
 * TradeDownloadServiceC's sendMessage, so the send can run on another thread. The constructor
 * keeps the caller's properties map reference.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.trade.ejb.TradeDownloadServiceC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Map;

/**
 * <code>STPMessageSenderWorkerC</code>
 *
 * Worker for sending an STP message in a separate thread
 */

public class STPMessageSenderWorkerC implements Runnable {
    private static Log log = LogFactory.getLog(STPMessageSenderWorkerC.class);
    String jndi;
    String message;
    Map<String, String> properties;
    String tid;
    String org;
    String stylesheet;
    public STPMessageSenderWorkerC(String jndi, String message, Map<String, String> properties,
                                   String tid, String org, String stylesheet) {
        this.jndi = jndi;
        this.message = message;
        this.properties = properties;
        this.tid = tid;
        this.org = org;
        this.stylesheet = stylesheet;
    }

    /**
     * Nothing is caught here, so any exception from sendMessage ends run on the executing thread.
     */
    public void run() {
        TradeDownloadServiceC.getInstance().sendMessage(jndi, message, properties, tid, org, stylesheet);
    }
}
