/*
 * Prints the installer's answers. check reads the Installer resource bundle and prints each key
 * whose name contains ".response", together with its value, then always reports success. A missing
 * bundle or a read error is logged through println and does not stop check.
 */
package com.galtaren.system.er;

import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.DiagnosticC;

import java.util.Enumeration;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Prints out the installation parameters in the installer properties file
 * "Installer.properties").
 * 
 */
public class InstallationParametersC
        extends DiagnosticC
        implements Runnable, Diagnostic {

    /** Default constructors. */
    public InstallationParametersC() {
        super("InstallerParametersC",
              "Prints installer properties",
              "Prints all properties written by the Installer program");
    }

    public boolean check() {
        printProperties();
        return true;
    }

    public static void main(String[] args) {
        InstallationParametersC t = new InstallationParametersC();
        t.setArguments(args);
        t.run();
    }

    /**
     * Keys are printed in the bundle's enumeration order, not sorted.
     */
    private void printProperties() {
        try {
            ResourceBundle properties = PropertyResourceBundle
                    .getBundle("Installer");
            Enumeration keys = properties.getKeys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Only keys containing ".response" are printed; every other installer property is
                // skipped.
                if (key.indexOf(".response") != -1) {
                    String value = (String) properties.getObject(key);
                    print(key + ": ");
                    println(value);
                }
            }
        } catch (Exception e) {
            this.println(e);
        }
    }
}
