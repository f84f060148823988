package com.galtaren.message.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.startup.PreloadDataC;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.util.EjbFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The namespace bean behind the licence check, over the namespaces that the namespace loader
 * writes and the start's preloader indexes: a path is resolved one namespace at a time from MAIN.
 */
public class NamespaceServiceTest {

    private static NamespaceService service;

    @BeforeClass
    public static void loadNamespaces() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        Path folder = Files.createTempDirectory("namespaces");
        Files.write(folder.resolve("manifest.txt"), "Namespace\n".getBytes());
        Files.write(folder.resolve("Namespace.csv"), "ShortName,LongName,Description\nFI1,Bank One,A bank\nLP1,Provider One,A provider\n".getBytes());
        PackageLoaderC.main(new String[] {"-standalone", "-d", folder.toString()});
        // the start's preloader builds the short name index that the bean looks namespaces up in
        new PreloadDataC().startup("PreloadDataC", new Hashtable());
        service = (NamespaceService) EjbFactory.getObject(NamespaceService.JNDI_NAME);
    }

    @Test
    public void pathsResolveToTheLoadedNamespaces() throws Exception {
        assertEquals("Bank One", service.findNamespaceFromPath("MAIN.FI1").getLongName());
        assertEquals("Provider One", service.findNamespaceFromPath("LP1").getLongName());
        assertEquals("MAIN", service.findNamespaceFromPath("").getShortName());
    }

    @Test
    public void aPathWithAnUnknownNamespaceIsNotFound() throws Exception {
        assertNull(service.findNamespaceFromPath("MAIN.NOSUCH"));
    }
}
