package com.galtaren.xml.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galtaren.system.configuration.ConfigurationProperty;
import com.galtaren.system.configuration.IdcMBeanC;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XML mapping settings that the main prints: each mapping file is looked for along the
 * mapping paths in their order, the first folder that holds it wins, and one that no folder holds
 * is left out.
 */
public class XMLMappingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mappingIsTakenFromTheFirstPathThatHoldsIt() throws Exception {
        // Settings come only from what this test sets, not from the database.
        IdcMBeanC.setShouldReadFromDB(false);
        // The empty folder comes first in the paths, to show that a folder without the file is
        // passed over.
        File empty = folder.newFolder("empty");
        File first = folder.newFolder("first");
        File second = folder.newFolder("second");
        Files.write(new File(first, "trade.xml").toPath(), "<mapping/>".getBytes("UTF-8"));
        Files.write(new File(second, "trade.xml").toPath(), "<mapping/>".getBytes("UTF-8"));

        XMLMapping mapping = new XMLMapping();
        // Paths are separated by commas and searched in the order given. Both first and second
        // hold trade.xml.
        mapping.setProperty("IDC.XML.Mapping.Paths", empty + "," + first + "," + second, ConfigurationProperty.DYNAMIC_SCOPE, null);
        mapping.setProperty("IDC.XML.MappingFile.Sample", "trade.xml", ConfigurationProperty.DYNAMIC_SCOPE, null);
        mapping.setProperty("IDC.XML.MappingFile.Missing", "missing.xml", ConfigurationProperty.DYNAMIC_SCOPE, null);
        Map mappings = mapping.getMappings();

        // The key is the part of the property name after IDC.XML.MappingFile. The value is the
        // winning folder, a slash, and the file name.
        assertEquals(first + "/trade.xml", mappings.get("Sample"));
        assertFalse(mappings.containsKey("Missing"));
    }
}
