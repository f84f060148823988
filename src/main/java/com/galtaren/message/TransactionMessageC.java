/*
 * Runs a TransactionPerformer inside the current IdcTransaction from IdcSessionManager and records
 * the outcome on the message. perform resets status and errors, requires an active transaction,
 * then calls doPerform, which subclasses may override. Any failure is logged, added as an error,
 * marks the status FAILURE and is rethrown as IdcRuntimeException. registerObject lets subclasses
 * obtain the unit-of-work copy of an entity.
 */
package com.galtaren.message;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;

/**
 * A class to execute the block of code passed to it within a single transaction. The implementation
 * also provides a convenience method to register an object with the unit of work of the
 * current transaction.
 */
public class TransactionMessageC extends MessageC implements TransactionMessage
{
   /**
    * Must be set before perform when doPerform is not overridden; if it is null, the resulting
    * NullPointerException is caught by the general handler and rethrown wrapped.
    */
   TransactionPerformer transactionPerformer;

   public TransactionMessageC()
   {
      super();
   }

    public TransactionPerformer getTransactionPerformer()
    {
        return this.transactionPerformer;
    }

   public void setTransactionPerformer(TransactionPerformer tp)
   {
       this.transactionPerformer = tp;
   }

    protected IdcTransaction getTransaction()
	{
		return IdcSessionManager.getInstance().getTransaction();
	}

	/**
	 * Returns the unit-of-work copy only when the transaction is active and o is an Entity but not
	 * a Dependent; otherwise, or if registration throws, it logs as needed and returns o itself.
	 */
	protected Object registerObject(Object o)
	{
		IdcTransaction tx = getTransaction();
		Object ro = o;
		if (tx != null && tx.isActive() && o instanceof Entity && !(o instanceof Dependent)) {
            try {
                ro = tx.getUOW().registerObject(o);
            }
            catch (Exception e) {
                log.error("TransactionMessage: error when registering object " + o, e);
            }
		}
		return ro;
	}

    public void perform()
    {
        // Reset first so a reused message does not keep the result of an earlier run.
        setStatus(MessageStatus.SUCCESS);
        clearErrors();

        try
        {
            IdcTransaction transaction = IdcSessionManager.getInstance().getTransaction();
            // A null transaction throws NullPointerException here, which the second handler wraps.
            if ( !transaction.isActive() )
            {
                log.error("TransactionMessage: no active transaction");
                addError("NoTransaction");
                // This exception reaches the first handler, so the message ends with two errors:
                // the "NoTransaction" string and the exception itself.
                throw new IdcRuntimeException("NoTransaction");
            }

            doPerform();
        }
        catch (IdcRuntimeException re)
        {
            log.error("TransactionMessage: runtime exception during perform", re);
            addError(re);
            setStatus(MessageStatus.FAILURE);
            // Rethrows the same instance, so the caller sees the original exception rather than a
            // wrapper.
            throw re;
        }
        catch (Exception e)
        {
            log.error("TransactionMessage: exeception during perform", e);
            addError(e);
            setStatus(MessageStatus.FAILURE);
            throw new IdcRuntimeException(e);
        }
    }
    
    /**
     * Hook that subclasses override to run their own work inside the checked transaction.
     */
    protected void doPerform()
    {
    	getTransactionPerformer().perform();
    }
}
