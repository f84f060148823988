package com.galtaren.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The string form of the JMS broker and JNDI entry properties.
 */
public class PropertyMapTest {

    @Test
    public void readsAndWritesTheStringForm() {
        PropertyMap map = new PropertyMap();
        // Entries split on ';', then at the first '=': the url keeps its "=2", the space after ';'
        // is dropped, and "flag" gets an empty value.
        map.setProperties("targetClient=0; url=tcp://h:1=2;flag");
        assertEquals("0", map.getProperty("targetClient"));
        assertEquals("tcp://h:1=2", map.getProperty("url"));
        // The written form ends every entry with ';' and keeps the order of reading.
        assertEquals("targetClient=0;url=tcp://h:1=2;flag=;", map.toString());
    }
}
