/*
 * JUnit tests against the shared singleton. One test checks each bean property against its
 * configuration key through the base class helper testProperty. Three others check that the
 * day-order, persistent-order and auto-inclusion flags read false.
 */
package com.galtaren.finance.order.test;

import com.galtaren.finance.order.configuration.OrderServiceMBean;
import com.galtaren.finance.order.configuration.OrderServiceMBeanC;
import com.galtaren.test.MBeanTestCaseC;

public class OrderServiceMBeanCTest extends MBeanTestCaseC {

    private OrderServiceMBeanC orderServiceMBean;

    /**
     * Constructor
     * 
     * @param aName
     *            the name
     */
    public OrderServiceMBeanCTest(String aName) {
        super(aName);
    }

    /**
     * tests the configured properties
     */
    public void testProperties() {
        testProperty(orderServiceMBean, "dayOrderEnabled", OrderServiceMBean.DAY_ORDER_ENABLED, 0);
        testProperty(orderServiceMBean, "persistentOrderEnabled", OrderServiceMBean.PERSISTENT_ORDER_ENABLED, 0);
        // The last argument differs from the other calls because this property is a String and not
        // a boolean.
        testProperty(orderServiceMBean, "persistentOrderRequestClassifications", OrderServiceMBean.PERSISTENT_ORDER_LOAD_REQUEST_CLASSIFICATIONS, 4);
        testProperty(orderServiceMBean, "orderAdaptorAutoRateSubscriptionsEnabled", OrderServiceMBean.ORDER_ADAPTOR_AUTOSUBSCRIPTIONS,0);
        testProperty(orderServiceMBean, "orderAdaptorVWAPEnabled", OrderServiceMBean.ORDER_ADAPTOR_VWAP_ENABLED,0);
        testProperty(orderServiceMBean, "displayOrderProvidersAutoInclusionEnabled", OrderServiceMBean.DISPLAY_ORDER_PROVIDERS_AUTO_INCLUSION,0);
    }

    public void testIsDayOrderDisabledByDefault() throws Exception{
        assertFalse(orderServiceMBean.isDayOrderEnabled());
    }
    public void testIsPersistentOrderEnabledByDefault() throws Exception{
        assertFalse(orderServiceMBean.isPersistentOrderEnabled());
    }
    public void testIsDisplayOrderProviderAutoInclusionEnabledByDefault() throws Exception{
        assertFalse(orderServiceMBean.isDisplayOrderProvidersAutoInclusionEnabled());
    }
        
    protected void setUp() throws Exception {
        super.setUp();
        // Every test receives the same instance, so a property changed by one test stays changed
        // for the tests after it.
        orderServiceMBean = OrderServiceMBeanC.getInstance();
    }    
}
