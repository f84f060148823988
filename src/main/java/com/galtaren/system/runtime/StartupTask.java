/*
 * A startup step, run under a set name, returning a result string.
 */
package com.galtaren.system.runtime;

import java.util.Hashtable;

public interface StartupTask {
    public String startup(String aName, Hashtable args);
}
