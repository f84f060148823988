package com.galtaren.test;

import static org.junit.Assert.fail;

import com.galtaren.system.configuration.IdcMBeanC;

import java.util.ListResourceBundle;

import junit.framework.AssertionFailedError;

import org.junit.Test;

/**
 * The MBean property checks fail for a bean that keeps its first value when the property is set.
 */
public class MBeanTestCaseCTest {

    /**
     * Reads its rate once, when it is made, and never again.
     */
    public static class RateMBeanC extends IdcMBeanC {
        private final double rate;

        public RateMBeanC() {
            super(new ListResourceBundle() {
                protected Object[][] getContents() {
                    return new Object[][] { { "TEST.RATE", "1.5" } };
                }
            });
            rate = getDoubleProperty("TEST.RATE", 0);
        }

        protected boolean shouldReadPropertiesFromDB() {
            return false;
        }

        public double getRate() {
            return rate;
        }
    }

    @Test
    public void aDoublePropertyThatIgnoresANewValueFails() {
        try {
            new MBeanTestCaseC("rate").testDoubleProperty(new RateMBeanC(), "rate", "TEST.RATE");
        } catch (AssertionFailedError expected) {
            return;
        }
        fail("the unchanged rate passed");
    }

    @Test
    public void aDoubleObjectPropertyThatIgnoresANewValueFails() {
        try {
            new MBeanTestCaseC("rate").testDoubleObjectProperty(new RateMBeanC(), "rate", "TEST.RATE");
        } catch (AssertionFailedError expected) {
            return;
        }
        fail("the unchanged rate passed");
    }
}
