/*
 * Starts ten threads with empty run methods, then sleeps ten seconds (size times 1000 ms) without
 * joining them; an exception fails the test through the logging fail overload.
 */
package com.galtaren.test;

public class SampleMultipleThreadPTestCaseC extends PTestCaseC {
    public SampleMultipleThreadPTestCaseC(String aName) {
        super(aName);
    }

    public void testSample() {
        try {
            int size = 10;
            for (int i = 0; i < size; i++) {
                Thread testThread = new TestThread();
                testThread.start();
            }

            Thread.sleep(size * 1000);
        } catch (Exception e) {
            fail("testSample", e);
        }
    }

    private class TestThread extends Thread {
        public TestThread() {
        }

        public void run() {
        }
    }
}
