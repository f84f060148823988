package com.galtaren.system.io;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * CSV rows read into one map per record, a record going on over the rows whose first cell is empty.
 */
public class CSVLoaderTest {

    @Test
    public void continuationRowFillsAColumnTheRecordLeftOut() throws Exception {
        CSVLoaderC loader = new CSVLoaderC();
        ArrayList sheet = loader.loadCSVFile(new ByteArrayInputStream(
                "ShortName,LongName,UserGroup\ndealer4,Dealer Four\n,,Traders\n".getBytes()));
        ArrayList records = loader.getPropertySheet(sheet);
        // The continuation row is merged into the record, not counted as a second one.
        assertEquals(1, records.size());
        assertEquals("Traders", ((HashMap) records.get(0)).get("UserGroup"));
    }
}
