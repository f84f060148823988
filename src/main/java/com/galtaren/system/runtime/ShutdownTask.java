/*
 * A shutdown step, run under a set name, returning a result string.
 */
package com.galtaren.system.runtime;

import java.util.Hashtable;

public interface ShutdownTask {
    public String shutdown(String aName, Hashtable args);
}
