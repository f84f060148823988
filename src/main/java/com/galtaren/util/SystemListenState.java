/*
 * Declares a boolean up-check and a no-argument wait with no result.
 */
package com.galtaren.util;

public interface SystemListenState {
    public abstract boolean isSystemUp();
    public abstract void waitForSystemUp();
   
}
