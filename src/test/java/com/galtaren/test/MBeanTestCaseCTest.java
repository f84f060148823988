package com.galtaren.test;

import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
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

    /**
     * Ignores every setting of its properties, and makes its lists anew from them at each call.
     */
    public static class ListsMBeanC extends IdcMBeanC {
        public ListsMBeanC() {
            super(new ListResourceBundle() {
                protected Object[][] getContents() {
                    return new Object[][] { { "TEST.NAMES", "a,b" }, { "TEST.IDS", "1,2" } };
                }
            });
        }

        protected boolean shouldReadPropertiesFromDB() {
            return false;
        }

        public void setProperty(String key, String aValue, int scope, String oldValue) {
        }

        public Collection getNames() {
            return IdcUtilC.arrayAsArrayList(getArrayProperty("TEST.NAMES", null));
        }

        public Collection getIds() {
            Collection ids = new ArrayList();
            for (String id : getArrayProperty("TEST.IDS", null)) {
                ids.add(Integer.valueOf(id));
            }
            return ids;
        }
    }

    @Test(expected = AssertionFailedError.class)
    public void aDoublePropertyThatIgnoresANewValueFails() {
        new MBeanTestCaseC("rate").testDoubleProperty(new RateMBeanC(), "rate", "TEST.RATE");
    }

    @Test(expected = AssertionFailedError.class)
    public void aDoubleObjectPropertyThatIgnoresANewValueFails() {
        new MBeanTestCaseC("rate").testDoubleObjectProperty(new RateMBeanC(), "rate", "TEST.RATE");
    }

    @Test(expected = AssertionFailedError.class)
    public void aStringCollectionPropertyThatIgnoresANewValueFails() {
        new MBeanTestCaseC("names").testCollectionStringProperty(new ListsMBeanC(), "names", "TEST.NAMES");
    }

    @Test(expected = AssertionFailedError.class)
    public void anIntegerCollectionPropertyThatIgnoresANewValueFails() {
        new MBeanTestCaseC("ids").testCollectionIntegerProperty(new ListsMBeanC(), "ids", "TEST.IDS");
    }
}
