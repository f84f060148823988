/*
 * Marks chosen virtual servers for JNDI migration. main parses the -vs option, a comma-separated
 * list of server short names, before calling run. load then reads the servers with those names and
 * sets their JNDI migration flag in a single transaction.
 */
package com.galtaren.dbms.migration.integral5_7_7;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.server.VirtualServer;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Class to run VirtualServersJNDIMigration.
 * 
 */
public class VirtualServersJNDIMigrationC extends FileLoaderC implements DataLoader {

    /**
     * Stays an empty array unless a -vs value is parsed in setOptions.
     */
    private String[] virtualServerNames = new String[] {};

    /**
     * Method to execute this jar.
     * 
     * @param args
     *            a <code>String[]</code> value
     */
    public static void main(String[] args) {
        VirtualServersJNDIMigrationC loader = new VirtualServersJNDIMigrationC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            loader.logError("VirtualServersJNDIMigrationC.main.ERROR : Error encountered during DirectOA JNDI migration.", e);
        }
    }

    /**
     * Method to set program options
     * 
     * @param args
     *            a <code>String[]</code> value
     */
    @Override
    protected void setOptions(String[] args) {
        super.setOptions(args);

        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-vs")) {
                // The index is moved onto the value that follows -vs. When -vs is the last
                // argument, reading args[i] throws, and the catch logs and exits the process with
                // status 0.
                i++;

                try {
                    // The names are split on commas and not trimmed. For example, "OA1, OA2"
                    // yields OA1 and " OA2", and the second, with its leading space, is matched as
                    // written.
                    virtualServerNames = args[i].split(",");

                    log.info("These Virtual Servers are mentioned through -vs argument - ");
                    for (String serverName : virtualServerNames) {
                        log.info("VirtualServer : " + serverName);
                    }
                } catch (Exception e) {
                    log.error("VirtualServersJNDIMigrationC.setOptions.ERROR : VirtualServerNames are not specified properly. Please make sure you have passed -vs with proper comma seperated virtual server list.");
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Marks the virtual servers given through -vs for JNDI migration.
     * 
     * @param aFileName
     *            a <code>String</code> value.
     * @return a <code>boolean</code> value.
     */
    @Override
    public boolean load(String aFileName) {

        boolean passed = true;
        passed &= updateVirtualServerForMigration();

        if (passed) {
            log.info("Successfully executed VirtualServersJNDIMigrationC");
        } else {
            log.error("Error in running VirtualServersJNDIMigrationC");
        }

        return passed;
    }

    private boolean updateVirtualServerForMigration() {
        try {
            startTransaction();
            // Matches servers whose short name is in the -vs list. Names that match no server are
            // skipped without a message.
            Expression exp = new ExpressionBuilder().get("shortName").in(Arrays.asList(virtualServerNames));

            Collection<VirtualServer> servers = PersistenceFactory.newSession().readAllObjects(VirtualServer.class, exp);

            for (VirtualServer server : servers) {
                log.info("Marking VirtualServer " + server.getShortName() + " for JNDI Migration.");
                // The flag is set on the object returned by registerObject, not on the one read
                // from the separate session, so that the transaction's copy carries the change. On
                // an exception, endTransaction is not reached and the method returns false.
                server = (VirtualServer) getTransaction().registerObject(server);
                server.setJNDIMigration(true);
            }

            endTransaction(true);

            return true;
        } catch (Exception e) {
            log.error("Error in VirtualServersJNDIMigrationC.updateVirtualServerForMigration");
        }
        return false;
    }

}
