/*
 * Translates entity display keys to localized display names and display names back to their short
 * names, loading one resource bundle per locale on first use. initLocale fills a forward map and a
 * reverse map for a locale together; getDisplayNames and getReverseDisplayNames call it lazily;
 * the public lookups build keys and read from those maps. Every read and write of the static maps
 * happens inside synchronized static methods on the class lock.
 */
package com.galtaren.persistence;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class DisplayNameUtilC
{

    //
    // Implementation
    //

    private static String DISPLAY_NAME_FILE = "IdcDisplayNames";

    /**
     * Plain HashMaps, read and written only while holding the class lock.
     */
    private static HashMap DISPLAY_NAMES = new HashMap();
    private static HashMap REVERSE_DISPLAY_NAMES = new HashMap();

    /**
     * Constructor for DisplayNameUtilC.
     */
    private DisplayNameUtilC() {}

    protected static synchronized void initLocale(Locale aLocale)
    {
        Properties props = (Properties)DISPLAY_NAMES.get(aLocale);
        // A locale is loaded only once: even if reading the bundle fails partway, both maps are
        // still stored, possibly empty, so later calls for that locale never retry.
        if (props == null)
        {
            props = new Properties();
            Properties reverse_props = new Properties();

            try
            {
                ResourceBundle rb = PropertyResourceBundle.getBundle(DISPLAY_NAME_FILE, aLocale);
                Enumeration keys = rb.getKeys();

                while (keys.hasMoreElements())
                {
                    String key = (String) keys.nextElement();
                    String dn = rb.getString(key);
                    props.put(key, dn);

                    // Keys without a dot get a forward entry but no reverse entry.
                    int pos = key.lastIndexOf('.');
                    // DO NOT assume that positon never will be -1
                    if (pos > -1)
                    {
                        // Example: key "a.Foo.MAIN.X" with display name "Ex" yields reverse key
                        // "a.Foo.MAIN.Ex" mapped to short name "X", which is the form getObject
                        // rebuilds.
                        String reverse_sn = key.substring(pos + 1);
                        String reverse_key = key.substring(0, pos + 1) + dn;

                        reverse_props.put(reverse_key, reverse_sn);
                    }
                }
            }
            catch (Exception e)
            {
                // DO NOT allow an exception to exit this method
            }

            DISPLAY_NAMES.put(aLocale, props);
            REVERSE_DISPLAY_NAMES.put(aLocale, reverse_props);
        }
    }

    protected static synchronized Properties getDisplayNames(Locale aLocale)
    {
        Properties props = (Properties)DISPLAY_NAMES.get(aLocale);
        if (props == null)
        {
            // Re-reads the map after initLocale, which always stores an entry, so the result is
            // non-null.
            initLocale(aLocale);
            props = (Properties)DISPLAY_NAMES.get(aLocale);
        }
        return props;
    }

    protected static synchronized Properties getReverseDisplayNames(Locale aLocale)
    {
        Properties props = (Properties)REVERSE_DISPLAY_NAMES.get(aLocale);
        if (props == null)
        {
            initLocale(aLocale);
            props = (Properties)REVERSE_DISPLAY_NAMES.get(aLocale);
        }
        return props;
    }

    public static String getDisplayName(Entity anEntity)
    {
        return getDisplayName(anEntity, Locale.getDefault());
    }

    public static String getDisplayName(Entity anEntity,
                                        Locale aLocale)
    {
        String key = anEntity.getDisplayKey();
        // Returns null when the key is not in the bundle; anEntity must be non-null.
        return (String) getDisplayNames(aLocale).get(key);
    }

    public static String getObject(Class aClass,
                                   String aDisplayName,
                                   Namespace aNamespace)
    {
        return getObject(aClass, aDisplayName, aNamespace,
                         Locale.getDefault());
    }

    public static String getObject(Class aClass,
                                   String aDisplayName)
    {
        return getObject(aClass, aDisplayName, null,
                         Locale.getDefault());
    }

    public static String getObject(Class aClass,
                                   String aDisplayName,
                                   Locale aLocale)
    {
        return getObject(aClass, aDisplayName, null, aLocale);
    }

    public static String getObject(Class aClass,
                                   String aDisplayName,
                                   Namespace aNamespace,
                                   Locale aLocale)
    {
        // Builds class name, then namespace short name or MAIN, then the display name, joined by
        // dots, e.g. "a.Foo.MAIN.Ex", and returns the stored short name or null.
        StringBuilder key = new StringBuilder(aClass.getName());
        if (aNamespace != null)
        {
            key.append('.');
            key.append(aNamespace.getShortName());
            key.append('.');
        }
        else
        {
            key.append(".MAIN.");
        }
        key.append(aDisplayName);

        return (String) getReverseDisplayNames(aLocale).get(key.toString());
    }
}
