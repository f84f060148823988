package com.galtaren.persistence.util;

import static org.junit.Assert.assertTrue;

import com.galtaren.persistence.PersistenceTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * The mapping printer, run as its main runs it, behind the licence check: it reads the mapping
 * project of the database session and writes, to the file of its -output option, a row a field of
 * each mapped class with its mapping and columns. The Java-to-database documentation tools write,
 * into the folder of their -dir option, a page a mapped class (Java2DatabaseDocC), one HTML page
 * (Java2DatabaseDocAsHtmlC) or one Forrest document (Java2DatabaseDocForForrestC) of each mapped
 * field with its columns: a many-to-many mapping with its relation table's keys, a one-to-one
 * mapping with its foreign key, each with the column that it refers to.
 */
public class MappingPrinterTest {

    @Test
    public void printerWritesEachMappedFieldWithItsColumns() throws Exception {
        PersistenceTestSupport.beginBehindLicenceCheck();
        // Each test writes into its own new temporary folder.
        Path folder = Files.createTempDirectory("doc");
        MappingPrinterC.main(new String[] {"-output", folder.resolve("mappings.csv").toString()});

        String mappings = new String(Files.readAllBytes(folder.resolve("mappings.csv")));
        // The leading newline ties the match to the start of a row. The field is declared in
        // NamedEntityC and mapped straight to IDCNAMESPACE.shortName.
        assertTrue(mappings.contains("\ncom.galtaren.persistence.NamespaceC,shortName,java.lang.String,false,false,false,"
                + "com.galtaren.persistence.NamedEntityC,true,DirectToFieldMapping,shortName,,,false,,,\"[IDCNAMESPACE.shortName]\""));
    }

    @Test
    public void documentationToolsWriteEachMappingWithTheKeysOfItsTables() throws Exception {
        PersistenceTestSupport.beginBehindLicenceCheck();
        Path folder = Files.createTempDirectory("doc");
        for (String tool : new String[] {"pages", "html", "forrest"}) {
            // The tools write into these folders, so they must exist before the tools run.
            Files.createDirectory(folder.resolve(tool));
        }
        Java2DatabaseDocC.main(new String[] {"-dir", folder.resolve("pages") + "/"});
        Java2DatabaseDocAsHtmlC.main(new String[] {"-dir", folder.resolve("html") + "/"});
        Java2DatabaseDocForForrestC.main(new String[] {"-dir", folder.resolve("forrest").toString()});

        String page = new String(Files.readAllBytes(folder.resolve("pages/com.galtaren.user.UserGroupC.htm")));
        // UserGroupC's many-to-many mapping shows its relation table keys: ownerId refers to
        // IDCUSERGROUP.id and id refers to IDCUSERROLE.id.
        assertTrue(page.contains(">IDCUSERGROUPROLES</A>.ownerId("));
        assertTrue(page.contains(">IDCUSERROLE</A>.id)"));
        String html = new String(Files.readAllBytes(folder.resolve("html/java2db.html")));
        assertTrue(html.contains("IDCUSERGROUPROLES.ownerId("));
        String forrest = new String(Files.readAllBytes(folder.resolve("forrest/java2db.xml")));
        assertTrue(forrest.contains("IDCUSERGROUPROLES.ownerId( -- IDCUSERGROUP.id)\n       AND IDCUSERGROUPROLES.id( -- IDCUSERROLE.id)"));
        // This is a one-to-one foreign key: IDCUSERROLE.namespaceId refers to IDCNAMESPACE.id.
        assertTrue(forrest.contains("IDCUSERROLE.namespaceId( -- IDCNAMESPACE.id)"));
    }
}
