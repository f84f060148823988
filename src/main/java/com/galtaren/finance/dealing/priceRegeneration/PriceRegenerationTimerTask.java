package com.galtaren.finance.dealing.priceRegeneration;

/**
 * PriceRegenerationTimerTask is the interface for a Runnable task which 
 * triggers price regeneration events asynchronously.
 */

public interface PriceRegenerationTimerTask extends Runnable {
    
    /**
     * Cancels a timer task.  
     */
    public void cancel();
    
    /**
     * False once the task has fired or been cancelled.
     */
    public boolean isActive();
    
}
