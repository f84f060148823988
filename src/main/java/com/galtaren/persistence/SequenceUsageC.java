package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Helper class for retrieving and managing the database sequence usage.
 * 
 */
public class SequenceUsageC
{
    private Properties sequenceUsage;

    /**
     * Used for get logger to log messages
     */
    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Constructor.
     * 
     */
    public SequenceUsageC()
    {
        // Loading happens in the constructor, so every instance re-reads the configuration bundle.
        init();
    }

    /**
     * 
     * Prints out all known table names and sequences. Arguments are ignored.
     */
    public static void main(String[] args)
    {
        SequenceUsageC seq = new SequenceUsageC();
        seq.printSequenceUsage();
    }

    /**
     * Init database sequence mapping.
     */
    private void init()
    {
        sequenceUsage = new Properties();

        String seqFile = PersistenceFactory.getPersistenceMBean()
                .getDatabaseSequenceConfigurationFile();

        try
        {
            // Loads the bundle through ResourceBundle, so seqFile is a base name on the classpath
            // and locale-specific variants may apply.
            ResourceBundle rb = PropertyResourceBundle.getBundle(seqFile);
            Enumeration keys = rb.getKeys();

            while (keys.hasMoreElements())
            {
                String tableName = (String) keys.nextElement();
                String sequenceName = rb.getString(tableName);

                // A value of NULL in any letter case marks a table with no sequence, and such
                // tables are left out of the map.
                if (!sequenceName.equalsIgnoreCase("NULL"))
                {
                    sequenceUsage.put(tableName, sequenceName);
                }
            }
        }
        catch (Exception e)
        {
            // On a load failure the map keeps whatever entries were read before the error,
            // possibly none, and lookups return null.
            log.error(
                    "Persistence: error when reading database sequence configuration file "
                            + seqFile, e);
        }
    }

    /**
     * Get the sequence name configured for the provided table name.
     * 
     * @param tableName a table name
     * @return the sequence name, or null if none is configured
     */
    public String getSequence(String tableName)
    {
        try
        {
            // Returns null for tables that are unknown or mapped to NULL.
            return (String) sequenceUsage.get(tableName);
        }
        catch (Exception e)
        {
            log.error("Persistence: error getting sequence for table " + tableName, e);
            return null;
        }
    }

    /**
     * Print the sequence usage (from the database sequence configuration file)
     */
    private void printSequenceUsage()
    {
        // Keys are copied into a TreeSet so the printout is sorted alphabetically.
        SortedSet keySet = new TreeSet();
        Enumeration keys = sequenceUsage.keys();

        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            keySet.add(key);
        }

        log.info("Persistence: Database sequences");

        for (Iterator i = keySet.iterator(); i.hasNext();)
        {
            String key = (String) i.next();
            String value = sequenceUsage.getProperty(key);

            log.info('\t' + key + " -> " + value);
        }
    }
}
