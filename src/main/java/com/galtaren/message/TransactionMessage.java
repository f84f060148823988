package com.galtaren.message;

/**
 * An interface for representing the transaction message, message that must be performed in a transaction
 * context.
 */
public interface TransactionMessage extends Message
{
   /**
    * Supplies the code that perform runs inside the current transaction.
    */
   public TransactionPerformer getTransactionPerformer();
   public void setTransactionPerformer(TransactionPerformer tp);
   public void perform();
}
