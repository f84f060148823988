/*
 * Keeps two per-thread StringBuilders, one for filter log text and one for rate text, reached
 * through static methods so each thread writes to its own buffer without locking. A thread must
 * call createLocalBuilder before appendFilterLog records anything, and resetLocalRateBuilder
 * before it uses the rate buffer. Reset methods clear a buffer's text but keep its capacity.
 */
package com.galtaren.broker.log;

import com.galtaren.finance.dealing.Quote;

public class BrokerLoggerC  { 
    
    /**
     * Eager singleton that carries no state of its own; all state lives in the static thread
     * locals.
     */
    private static BrokerLoggerC instance = new BrokerLoggerC();
    
    static final ThreadLocal<StringBuilder> localBuilder = new ThreadLocal<>();
    static final ThreadLocal<StringBuilder> localRateBuilder = new ThreadLocal<>();


    public static BrokerLoggerC getInstance() {
    	return instance;
    }

	public static ThreadLocal<StringBuilder> getLocalBuilder() {
    	return localBuilder;
    }

	public static void appendFilterLog(Quote quote, String name ) { 
		StringBuilder sb = localBuilder.get();
		// A null builder means this thread never called createLocalBuilder, so the text is quietly
		// dropped.
		if ( sb != null ) {
			sb	.append(quote.getOrganization().getShortName())
				.append(' ')
				.append(name)
				.append(' ');
		}
	}

    public static void createLocalBuilder(int initialLength) {
        // initialLength only sizes the first builder on a thread; later calls clear the existing
        // one and ignore it.
        if (localBuilder.get() == null) {
            StringBuilder sb = new StringBuilder(initialLength);
            localBuilder.set(sb);
        } else {
            localBuilder.get().setLength(0);
        }
    }

    public static void resetLocalRateBuilder(int initialLength) {
        StringBuilder rateBuilder = localRateBuilder.get();
        if ( rateBuilder == null ) {
            rateBuilder = new StringBuilder(initialLength);
            localRateBuilder.set(rateBuilder);
        } else {
            rateBuilder.setLength(0);
        }
    }

	public static ThreadLocal<StringBuilder> getLocalRateBuilder() {
    	return localRateBuilder;
    }
    
    public static void resetLocalBuilder() {
        // Unlike createLocalBuilder, this never creates a builder, so it does nothing on a thread
        // that has none.
        StringBuilder stringBuilder = localBuilder.get();
        if ( stringBuilder != null ) { 
            stringBuilder.setLength(0);
        }

    }
	
}
