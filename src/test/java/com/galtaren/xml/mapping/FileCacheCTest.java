package com.galtaren.xml.mapping;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A file read through the cache with a loader is read again once it is removed from the cache.
 */
public class FileCacheCTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFileRemovedFromTheCacheIsReadAgain() throws Exception {
        File file = folder.newFile("rules.xml");
        ClassLoader loader = getClass().getClassLoader();
        Files.write(file.toPath(), "<first/>".getBytes("UTF-8"));
        FileCacheC.getReaderForFile(file.getPath(), loader);
        Files.write(file.toPath(), "<second/>".getBytes("UTF-8"));

        FileCacheC.removeFileFromCache(file.getPath());

        assertEquals("<second/>", new BufferedReader(FileCacheC.getReaderForFile(file.getPath(), loader)).readLine());
    }
}
