/*
 * Command-line loader that gives each eligible organization a multicast address group. setOptions
 * reads the -excludeOrgs value into a static field, and load, the DataLoader entry point, passes
 * that field to enableMulticastForOrgs. That method reads every Organization in one session. Orgs
 * with related LP_to_FI organizations are only reported. For the rest, it either prints a skip
 * reason or asks MulticastDao to create a group under the org's short name. Failures for a single
 * org are printed and the loop goes on, so the method returns false only when an exception escapes
 * the whole loop.
 */
package com.galtaren.dbms.migration.integral5_3488;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.transport.multicast.MulticastDao;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.persistence.sessions.Session;

public class EnableMulticastForAllOrgs extends FileLoaderC implements DataLoader
{
    /**
     * Set only by setOptions and null when -excludeOrgs is absent, which enableMulticastForOrgs
     * treats the same as an empty list.
     */
    static String excludeOrgList = null;

    /**
     * Creates a multicast address group for every active, non-provider organization
     * that has no LP to FI relations, is not in the exclude list and has no
     * multicast group yet.
     */
    public static void main(String[] args)
    {
        EnableMulticastForAllOrgs loader = new EnableMulticastForAllOrgs();
        loader.setOptions(args);
        loader.run();
    }

    /**
     * Returns true even when some organizations are skipped or fail; it returns false only if
     * opening the session, reading the organizations or walking them throws.
     */
    public static boolean enableMulticastForOrgs(String excludeList)
    {
        if (excludeList == null)
        {
            // An empty string yields a tokenizer with no tokens, so no organization is excluded.
            excludeList = "";
        }
        // comma separated short names of organizations to exclude
        StringTokenizer tokenizer = new StringTokenizer(excludeList, ",");
        // Used as a set, since only the keys are ever checked and every value is null. Tokens are
        // not trimmed, so "A,B" excludes A and B, but "A, B" excludes A and " B". A name listed
        // twice becomes one key.
        Map<String, String> hashMap = new HashMap<String, String>();
        while (tokenizer.hasMoreTokens())
        {
            hashMap.put(tokenizer.nextToken(), null);
        }

        try
        {
            Session session = PersistenceFactory.newSession();
            Collection<Organization> organizations = (Collection<Organization>) session.readAllObjects(Organization.class);
            // Counts only the groups created in this run, because it is incremented after
            // createMulticastAddressGroup returns without throwing.
            int i = 0;
            System.out.println(" total orgs= " + organizations.size());
            Collection<Organization> orgColl = null;
            for (Organization org : organizations)
            {
                System.out.print(" Enabling multicast for org Name " + org.getShortName() + "\t\t\t");
                // A non-empty LP_to_FI collection marks the org as an LP, and such orgs are never
                // given a group here, whatever their other properties are.
                orgColl = org.getRelatedOrganizations("LP_to_FI");
                if (orgColl.size() == 0)
                {
                    // The skip reasons are tested in the order provider, exclude list, inactive,
                    // existing group, and the first match is the one printed. For example, an
                    // inactive org that is also in the exclude list is reported as excluded.
                    if (org.isExternalProvider() || hashMap.containsKey(org.getShortName()) || !org.isActive() || (org.getMulticastGroup() != null))
                    {
                        try
                        {
                            if (org.isExternalProvider())
                            {
                                System.out.println(": Skipping provider org = " + org.getShortName() + " which was not multicast enabled");
                            }
                            else if (hashMap.containsKey(org.getShortName()))
                            {
                                System.out.println(": Skipping org = " + org.getShortName() + " since it was in the exclude list");
                            }
                            else if (!org.isActive())
                            {
                                System.out.println(": Skipping org = " + org.getShortName() + ", Org is INACTIVE");
                            }
                            else if (org.getMulticastGroup() != null)
                            {
                                System.out.println(": Skipping org = " + org.getShortName() + ", Multicast is already enabled on it");
                            }
                            else
                            {
                                System.out.println(": Already Exists!, BaseAddr= " + org.getMulticastGroup().getBaseAddress() + ", All Addr: "
                                        + org.getMulticastGroup().getAddresses());
                            }
                        }
                        catch (Exception e)
                        {
                            System.out.println(" Exception in ELSE condition for org " + org);
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try
                        {
                            // On failure the stack trace is printed and continue moves to the next
                            // org, so neither the counter nor the Enabled message counts a failed
                            // creation.
                            MulticastDao.createMulticastAddressGroup(org.getShortName(), "RoundRobinPort", true, true);
                        }
                        catch (Exception e)
                        {
                            System.out.println(": Exception happened while creating mcast group for org ! " + org.getShortName());
                            e.printStackTrace();
                            continue;
                        }
                        System.out.println(": Enabled !" + ++i);
                    }

                }
                else
                {
                    // Both branches only print, and they differ only in whether the LP org already
                    // has a multicast group.
                    if (org.getMulticastGroup() != null)
                    {
                        System.out.println(": Skipping org = " + org.getShortName() + " is an LP org BUT MCAST ALREADY ENBLED ON IT");

                    }
                    else
                    {
                        System.out.println(": Skipping org = " + org.getShortName() + " Org is an LP org. FIs attached to it= "
                                + orgColl.size());
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void setOptions(String[] args)
    {
        super.setOptions(args);
        // Runs after the base class has handled the arguments. When -excludeOrgs matches (in any
        // case), i++ takes the next argument as the list, so that value is not tested as an option
        // itself.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equalsIgnoreCase("-excludeOrgs"))
            {
                i++;
                excludeOrgList = args[i];
            }
        }
    }

    @Override
    public boolean load(String aFileName)
    {
        boolean passed = true;
        // Because passed starts as true, load's result is exactly the result of
        // enableMulticastForOrgs.
        passed &= enableMulticastForOrgs(excludeOrgList);
        if (passed)
        {
            log.info("Successfully executed VirtualServersJNDIMigrationC");
        }
        else
        {
            log.error("Error in running VirtualServersJNDIMigrationC");
        }
        return passed;
    }
}
