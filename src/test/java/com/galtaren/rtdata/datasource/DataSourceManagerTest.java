package com.galtaren.rtdata.datasource;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The manager reads its data sources from DataSourceManager.xml on the class path and starts them.
 */
public class DataSourceManagerTest {

    @Test
    public void aDataSourceWithoutConfigIsCreatedAndStarted() throws Exception {
        assertTrue(((ExternalDataSourceC) new DataSourceManager().getDataSource("Null")).isStarted());
    }
}
