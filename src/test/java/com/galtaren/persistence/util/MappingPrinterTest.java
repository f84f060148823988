package com.galtaren.persistence.util;

import static org.junit.Assert.assertTrue;

import com.galtaren.persistence.PersistenceTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * The mapping printer, run as its main runs it, behind the licence check: it reads the mapping
 * project of the database session and writes, to the file of its -output option, a row a field of
 * each mapped class with its mapping and columns.
 */
public class MappingPrinterTest {

    @Test
    public void printerWritesEachMappedFieldWithItsColumns() throws Exception {
        PersistenceTestSupport.beginBehindLicenceCheck();
        Path folder = Files.createTempDirectory("doc");
        MappingPrinterC.main(new String[] {"-output", folder.resolve("mappings.csv").toString()});

        String mappings = new String(Files.readAllBytes(folder.resolve("mappings.csv")));
        assertTrue(mappings.contains("\ncom.galtaren.persistence.NamespaceC,shortName,java.lang.String,false,false,false,"
                + "com.galtaren.persistence.NamedEntityC,true,DirectToFieldMapping,shortName,,,false,,,\"[IDCNAMESPACE.shortName]\""));
    }
}
