package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.sessions.Project;

/**
 * Implementation of a Persistence cache policy descriptor.
 * This implementation reads the policy from a resource file, named by the
 * persistence MBean, with lines of the following syntax:
 * <pre>
 * fully.qualified.class.name[=:]attributes
 * </pre>
 * If the attributes contain c, the class is preloaded into the cache
 * (when data preload is enabled). If they don't contain w, the class
 * is read-only by default. Lines starting with # are ignored.
 * Make sure that the classes that are going to be cached actually exist.
 *
 */
public class CachePolicyC implements CachePolicy
{
    private Collection cachedClasses;
    private Map cachedClassesAttributes;
    private Collection defaultReadOnlyClasses;
    private Collection cachedInterfaces;

    /**
     * Initialised before the constructor body runs, so init() can log from the constructor.
     */
    protected Log log = LogFactory.getLog(getClass());

    public CachePolicyC()
    {
        init();
    }

    /**
     * Used in case there is a need to test the parsing of the
     * policy file without server intervention.
     * @param args not used
     */
    public static void main(String[] args)
    {
        CachePolicyC policy = new CachePolicyC();
        policy.printCacheUsage();
    }

    /**
     * Leaves cachedInterfaces null until setCachedInterfaces or clear runs, so isCached on an
     * interface before then throws NullPointerException.
     */
    protected void init()
    {
        cachedClasses = new ArrayList();
        cachedClassesAttributes = new HashMap();
        defaultReadOnlyClasses = new HashSet();
        BufferedReader inStream;
        String cacheFile = PersistenceFactory.getPersistenceMBean().
            getPersistenceCachePolicyConfigurationFile();
        InputStream is = getClass().getClassLoader().
            getResourceAsStream(cacheFile);
        // A missing policy file leaves all collections empty: nothing is preloaded and no class is
        // read-only by default.
        if( is == null )
        {
            log.error("\tPersistence: could not find cache policy file " + cacheFile);
            return;
        }
        else
            inStream = new BufferedReader(new InputStreamReader(is));
        
        String line, className;
        Class aClass;
        PersistenceMBean mbean = PersistenceFactory.getPersistenceMBean();
        try
        {
            while ((line = inStream.readLine()) != null)
            {
                line = line.trim();
                if (line.length() > 0 && line.charAt(0) != '#')
                {
                    // Both '=' and ':' separate the class name from its attributes, so "a.B=cw"
                    // and "a.B:cw" parse the same way.
                    StringTokenizer st = new StringTokenizer(line, "=:");
                    className = st.nextToken();
                    try
                    {
                        aClass = Class.forName(className);
                        // A line with a class name but no attributes is read as having empty
                        // attributes.
                        String attributes = st.hasMoreTokens() ? st.nextToken() : "";
                        // Attribute letters are case-insensitive, so "C" and "c" both mark a class
                        // for preloading.
                        if (attributes.toLowerCase().indexOf('c') >= 0)
                        {
                            // Without data preload enabled, a class marked 'c' is neither
                            // preloaded nor reported by isCached.
                            if (mbean.isPersistenceCacheEnableDataPreload())
                            {
                                cachedClasses.add(aClass);
                                cachedClassesAttributes.put(aClass, attributes);
                            }
                        }

                        // This is independent of the 'c' check: a class marked "c" alone is both
                        // preloaded and read-only, and one marked "w" alone is neither.
                        if (attributes.toLowerCase().indexOf('w') < 0)
                            defaultReadOnlyClasses.add(aClass);
                    }
                    catch (ClassNotFoundException e)
                    {
                        log.error("Persistence: cannot load cache policy for class " +
                                className, e);
                    }
                }
            }
        }
        catch (IOException fnfex)
        {
            // The reader is not closed on this path or on the normal path.
            log.error("Persistence: could not find cache policy file " +
                    cacheFile + ": " + fnfex);
        }
    }

    public Collection getClassesToCache()
    {
        return cachedClasses;
    }

    public Collection getDefaultReadOnlyClasses()
    {
        return defaultReadOnlyClasses;
    }

    /**
     * Must run after init, and before isCached is asked about interfaces.
     */
    public void setCachedInterfaces(Project project)
    {
        Map descriptors = project.getDescriptors();

        cachedInterfaces = new HashSet(descriptors.size());

        HashSet notCachedInterfaces = new HashSet();

        for (Iterator it = descriptors.values().iterator(); it.hasNext();)
        {
            ClassDescriptor desc = (ClassDescriptor)it.next();

            Class cl = desc.getJavaClass();

            // Interface descriptors are skipped here; interfaces listed in the policy file are
            // added at the end instead.
            if (!cl.isInterface())
            {
                // determine the list of all implemented interfaces for a cached class
                if (isCached(cl))
                {
                    List  interfaces =
                            desc.getInterfacePolicy().getParentInterfaces();

                    cachedInterfaces.addAll(Arrays.asList(interfaces.toArray()));
                }
                else
                {
                    // the class is not cached,
                    // add its interfaces to notCachedInterfaces
                    List interfaces =
                            desc.getInterfacePolicy().getParentInterfaces();

                    notCachedInterfaces.addAll(Arrays.asList(interfaces.toArray()));
                }
            }
        }
        for (Iterator j = notCachedInterfaces.iterator(); j.hasNext();)
        {
            Class anInterface = (Class)j.next();
            if (cachedInterfaces.contains(anInterface))
                log.debug("Interface uncached:" + anInterface.getName());
        }
        cachedInterfaces.removeAll(notCachedInterfaces);

        // interfaces listed directly in the policy are cached as well
        for (Iterator i = cachedClasses.iterator(); i.hasNext();)
        {
            Class cachedClass = (Class)i.next();
            if (cachedClass.isInterface())
                cachedInterfaces.add(cachedClass);
        }
    }

    public boolean isCached(Class aClass)
    {
        if (aClass == null)
            return false;

        return aClass.isInterface() ? cachedInterfaces.contains(aClass) :
                cachedClasses.contains(aClass);
    }

    public Collection getInterfacesToCache()
    {
        return cachedInterfaces;
    }

    /**
     * Leaves the policy empty but not null, so isCached keeps working and returns false
     * afterwards.
     */
    public void clear()
    {
        cachedClasses = new ArrayList();
        cachedClassesAttributes = new HashMap();
        defaultReadOnlyClasses = new HashSet();
        cachedInterfaces = new HashSet();
    }

    /**
     * Helper method to print in log
     * how the cache is being used.
     */
    private void printCacheUsage()
    {
        log.info("Persistence: Cache policy");

        Iterator keys = cachedClasses.iterator();
        int i = 0;
        Class c;
        String value;

        log.info("\t Preloaded classes");
        while (keys.hasNext())
        {
            c = (Class)keys.next();
            value = (String)cachedClassesAttributes.get(c);
            log.info("\t" + i + ":\t" + c + " -> " + value);
            i++;
        }

        log.info("\t Read-Only classes");
        i = 0;
        keys = defaultReadOnlyClasses.iterator();
        while (keys.hasNext())
        {
            c = (Class)keys.next();
            log.info("\t" + i + ":\t" + c);
            i++;
        }
    }    
}
