package com.galtaren.dbms.migration.integral5_8;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * THis is the class used to migrate the old Traian RTNS pluging to new one (FinXML51V25). In new pluging, Custom field form 'DirectFX Trade Download Format'
 * will be used to get the format and trading party level fields will be used to get the queue names and formats . This program expects following system property -
 * Traiana.RTNS.Queues=&lt;comma separated queue names&gt;
 * 
 */
public class TraianaRTNSFinxml51v25MigrationC extends FileLoaderC implements DataLoader {

    /**
     * Method to execute this jar.
     * 
     * @param args
     *            String[] value
     */
    public static void main(String[] args) {
        TraianaRTNSFinxml51v25MigrationC loader = new TraianaRTNSFinxml51v25MigrationC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("TraianaRTNSFinxml51v25MigrationC.main.ERROR : Error encountered during Traiana RTNS stp download  migration.", e);
        }
    }

    /**
     * updates all the organization and trading parties with old queues to use new format - FinXML51v25 and keeps the existing queue values same.
     * 
     * @param aFileName
     *            String value.
     * @return boolean value.
     */
    @Override
    public boolean load(String aFileName) {
        boolean passed = true;
        // This transaction does not hold the migration's changes; executeMigration commits through
        // its own unit of work.
        startTransaction();
        passed &= executeMigration();
        endTransaction(passed);

        return passed;
    }

    /**
     * This method updates the records in DB. Expects the queues in the system property Traiana.RTNS.Queues.
     * <p>
     * if organization level is used then queue will be specified on the Custom field and format would be FinXML51v25. if TP level is used then queue will be
     * specified on the trading party and format would be FinXML51v25.
     * 
     * @return boolean value
     */
    public boolean executeMigration() {
        // Changes are made only when a queue appears in Traiana.RTNS.Queues and the format is not
        // already FinXML51v25, so running it again does nothing. Returns false if the property is
        // missing or blank, or if anything throws.
        try {
            String traianaRTNSQueues = System.getProperty("Traiana.RTNS.Queues");
            System.out.println("Queues specified " + traianaRTNSQueues);

            // returning if no system property specified
            if (traianaRTNSQueues == null || traianaRTNSQueues.trim().length() == 0) {
                System.out.println("Please specify the queues using system property Traiana.RTNS.Queues. Returning the migraiton");
                return false;
            }

            // lowercase for all validation below is performed in lowercase
            traianaRTNSQueues = traianaRTNSQueues.toLowerCase();

            // Get a session and UOW to commit changes in the DB
            Session sessForCommit = PersistenceFactory.newSession();
            UnitOfWork uow = sessForCommit.acquireUnitOfWork();

            // Removing the "isReadOnly" classes so that the changes made to the any RO class can be committed
            uow.removeAllReadOnlyClasses();

            Collection organizations = Arrays.asList(ReferenceDataCacheC.getInstance().getOrgs());

            // looping through all the orgs from the cache
            for (Iterator orgsIt = organizations.iterator(); orgsIt.hasNext();) {
                Organization organization = (Organization) orgsIt.next();
                // validation for null
                if (organization != null) {
                    // Both values become "" when the org has no download external system, and then
                    // the queue check below skips the org.
                    String format = organization.getCustomFieldValue("DirectFX_DownloadExtSys") == null ? "" : (String) ((Entity) organization
                            .getCustomFieldValue("DirectFX_DownloadExtSys")).getCustomFieldValue("DirectFX_TradeDownloadFormat");
                    String queue = organization.getCustomFieldValue("DirectFX_DownloadExtSys") == null ? "" : ((ExternalSystem) organization
                            .getCustomFieldValue("DirectFX_DownloadExtSys")).getInDestination();

                    // if organization has queue listed in the system property RTNS queue list
                    if (queue.trim().length() > 0 && isListedQueue(traianaRTNSQueues, queue)
                    // and format is already not set to FinXML51v25 then changing it
                            && !"FinXML51v25".equalsIgnoreCase(format)) {
                        System.out.println("Changing format for  org " + organization.getShortName() + ", existing queue is " + queue
                                + ", existing format is " + format);

                        Organization registeredOrganization = (Organization) uow.registerObject(organization);
                        // The custom-field entity has to be registered on its own for the new
                        // format to be tracked.
                        Entity registeredEntity = (Entity) uow.registerObject((Entity) registeredOrganization
                                .getCustomFieldValue("DirectFX_DownloadExtSys"));
                        // updating the organization with FinXML51v25
                        registeredEntity.putCustomField("DirectFX_TradeDownloadFormat", "FinXML51v25");

                    }

                    // now looping through all the trading parties of the organization.
                    for (Iterator tpIterator = organization.getTradingParties().iterator(); tpIterator.hasNext();) {
                        TradingParty tp = (TradingParty) tpIterator.next();

                        String formatTP = tp.getStpDownloadFormat();
                        String queueTP = tp.getStpDownloadQueue();
                        // if trading party has queue listed in the system property RTNS queue list
                        if (queueTP != null && queueTP.trim().length() > 0 && isListedQueue(traianaRTNSQueues, queueTP)
                        // and format is already not set to FinXML51v25 then changing it
                                && !"FinXML51v25".equalsIgnoreCase(formatTP)) {
                            System.out.println("Changing format for  org " + organization.getShortName() + ", tp = " + tp + " existing queue is " + queueTP
                                    + ", existing format is " + formatTP);

                            TradingParty registeredTP = (TradingParty) uow.registerObject(tp);
                            // setLongName below keeps the trading party's existing
                            // long name.
                            registeredTP.setStpDownloadFormat("FinXML51v25");
                            // doing this to make sure trading party is marked as dirty. so that changes can be updated with saveToDB.
                            registeredTP.setLongName(registeredTP.getLongName());
                        }

                    }
                }
            }

            System.out.println("Committing the transaction ");
            // commiting all the changes to the DB
            uow.commit();
            return true;
        }
        catch (Exception e) { // if any exception happens while processing
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isListedQueue(String queues, String queue) {
        String[] names = queues.split(",");
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().equalsIgnoreCase(queue.trim())) {
                return true;
            }
        }
        return false;
    }
}
