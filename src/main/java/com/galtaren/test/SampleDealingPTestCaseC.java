/*
 * Minimal dealing test whose only test method is empty.
 */
package com.galtaren.test;

public class SampleDealingPTestCaseC extends DealingPTestCaseC {

    public SampleDealingPTestCaseC(String aName) {
        super(aName);
    }

    public void testSample() {
    }
}
