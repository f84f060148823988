/*
 * Creates or updates namespaces from file records inside one transaction. load starts the
 * transaction, calls the inherited loadNamespaces, hands the file to loadNewObjects with the name
 * of loadNamespace, and closes with endTransaction(passed). loadNamespace uses the inherited
 * namespaces map to find existing namespaces by short name and groups by name, and stores each
 * registered namespace back in it.
 */
package com.galtaren.dbms.loader;

import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceGroup;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * Loads namespaces from a specified file.
 *
 */
public class NamespaceLoaderC extends FileLoaderC implements DataLoader {
    public static final String NAME = "Integral5 Namespace Loader";
    public static final String NAMESPACEGROUP_KEY = "NamespaceGroup";

    public NamespaceLoaderC() {
        super(NAME);
    }

    /**
     * Loads data from a file
     *
     * @param aFileName the file to load data from
     */
    public boolean load(String aFileName) {
        boolean passed = true;

        startTransaction();
        // Its return value is ignored, so only the file step decides passed.
        loadNamespaces();
        passed &= loadNamespaces4_0(aFileName);
        endTransaction(passed);

        return passed;
    }

    public Object loadNamespace(HashMap props) {
        Namespace namespace = null;
        String shortName = (String)props.get("ShortName");

        try {
            if (shortName != null) {
                // get existing object
                namespace = (Namespace) namespaces.get(shortName);
                if (namespace == null) {
                    namespace = EntityFactory.newNamespace();
                }

                namespace = (Namespace) getTransaction().registerObject(namespace);
                // The registered copy replaces the map entry, so later records with the same short
                // name update it.
                namespaces.put(shortName, namespace);
                setNamedEntityAttributes(namespace, props);
                // MAIN in any letter case, such as main, makes the namespace its own namespace.
                if("MAIN".equalsIgnoreCase(shortName)) {
                    log.info("\t setting namespace to MAIN for namespace " + namespace);
                    namespace.setNamespace(namespace);
                }
                // link to namespace group
                String groupName = (String) props.get(NAMESPACEGROUP_KEY);
                // Groups come from the same map, keyed by the NamespaceGroup value; a name not in
                // the map sets a null group.
                NamespaceGroup nsg = (NamespaceGroup) namespaces.get(groupName);
                namespace.setNamespaceGroup(nsg);
            }
        }
        catch (Exception e) {
            logError("Error processing Namespace " + shortName, e);
            namespace = null;
        }

        return namespace;
    }

    public boolean loadNamespaces4_0(String aFileName) {
        return loadNewObjects("Namespaces", aFileName, "loadNamespace");
    }

    public static void main(String[] args) {
        NamespaceLoaderC loader = new NamespaceLoaderC();

        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading namespaces", e);
        }
    }
}
