/*
 * Base JUnit test case that gives each subclass a logger named for its runtime class and a method
 * that logs at info level.
 */
package com.galtaren.test;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import junit.framework.TestCase;

public abstract class TestCaseC extends TestCase {
    protected Log log = LogFactory.getLog(this.getClass());

    public TestCaseC(String aName) {
        super(aName);
    }

    public void log(String msg) {
        log.info(msg);
    }
}
