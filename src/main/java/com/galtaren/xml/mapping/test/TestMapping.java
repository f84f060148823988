package com.galtaren.xml.mapping.test;

import java.io.File;
import java.io.OutputStreamWriter;

import org.apache.xerces.dom.DocumentImpl;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;

/**
 * Tests loading of a Castor mapping file and setting up a marshaller with it.
 * 
 */
public class TestMapping {
    /**
     * Loads the mapping file given as first argument, sets up a marshaller
     * writing to standard output and resolves the XML class descriptors.
     * 
     * @param args
     *            command line arguments
     */
    public void execute(String[] args) {
        // Any failure, including a missing first argument, is printed rather than rethrown, so the
        // program still exits normally.
        try {
            // Create the new Mapping.
            Mapping mapping = new Mapping();
            System.out.println("Mapping file is " + args[0]);
            // loadMapping here is given a URL string built from the local file path, so a relative
            // path resolves against the working directory.
            mapping.loadMapping(new File(args[0]).toURL().toExternalForm());
            System.out.println("Done loading mapping file.");

            System.out.println("Setting up marshaller...");
            DocumentImpl docimpl = null;
            // Nothing is marshalled, so the writer is never flushed and produces no output.
            Marshaller marshaller = new Marshaller(new OutputStreamWriter(System.out));
            marshaller.setMapping(mapping);

            System.out.println("Creating class and field descriptors...");
            // Resolving the XML descriptors is what surfaces mapping errors; the loaded mapping
            // alone does not build them.
            mapping.getResolver(Mapping.XML);
            System.out.println("Done setting up marshaller.");
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Main entry point.
     * 
     * @param args
     *            command line arguments
     */
    public static void main(String[] args) {
        TestMapping test = new TestMapping();
        test.execute(args);
    }
}
