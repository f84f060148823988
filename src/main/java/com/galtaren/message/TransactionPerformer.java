package com.galtaren.message;

/**
 * an interface for performing the transaction on the
 * {@link #perform} call. The interface allows one
 * to wrap the code in a method.
 */
public interface TransactionPerformer {
    /**
     * Runs inside the active transaction of TransactionMessageC.perform.
     */
    public void perform();
}
