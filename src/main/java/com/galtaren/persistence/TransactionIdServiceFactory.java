package com.galtaren.persistence;

/**
 * Factory class to get references to the transaction ID service without instantiating the concrete classes.
 */
public class TransactionIdServiceFactory { 

	/**
	 * Created once during class initialization. Subclasses may replace current or the service
	 * field, since both are protected.
	 */
	protected static TransactionIdServiceFactory current;
	protected TransactionIdService transactionIdService = new TransactionIdServiceC();

	static {
		current = new TransactionIdServiceFactory();
	}
    
    public static TransactionIdService getTransactionIdService() {
        return current.transactionIdService;
    }
    
}
