/*
 * Creates or updates organization functions from file records, matching them to existing functions
 * by a composite key of organization short name and function name. load opens one transaction,
 * maps stored organizations by short name and stored functions by that key, then passes the file
 * to loadNewObjects with the name of loadOrgFunction. Each processed function is written back into
 * the function map, so a later record with the same key updates it instead of creating another.
 */
package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationFunction;
import com.galtaren.user.UserFactory;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loads organization functions from a specified file.
 *
 */
public class OrganizationFunctionLoaderC extends FileLoaderC implements DataLoader {
    public static final String NAME = "Integral5 Organization Function Loader";
    public static final String NAME_KEY = "Name";
    public static final String ORGANIZATION_KEY = "Organization";

    private HashMap orgs;
    /**
     * Stored functions keyed as organization short name, a hyphen and function name, or NULL, a
     * hyphen and the name when no organization is set.
     */
    private HashMap orgFuncs;

    public OrganizationFunctionLoaderC() {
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
        passed &= loadOrganizations();
        passed &= loadOrganizationFunctions();
        passed &= loadOrgFunctions4_0(aFileName);
        endTransaction(passed);

        return passed;
    }

    protected boolean loadOrganizations() {
        orgs = new HashMap();
        Vector objs = getTransaction().readAllObjects(Organization.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            orgs.put(ne.getShortName(), ne);
        }

        return true;
    }

    protected boolean loadOrganizationFunctions() {
        orgFuncs = new HashMap();
        Vector objs = getTransaction().readAllObjects(OrganizationFunction.class);
        for (int i = 0; i < objs.size(); i++) {
            OrganizationFunction ne = (OrganizationFunction) objs.elementAt(i);
            orgFuncs.put(getOrganizationFunctionName(ne), ne);
        }

        return true;
    }

    /**
     * Builds the key from a stored function; for a function named Trading under organization ORG1
     * the key is ORG1-Trading, and with no organization it is NULL-Trading.
     */
    private String getOrganizationFunctionName(OrganizationFunction of) {
        String name = null;
        Organization org = of.getOrganization();
        if (org == null)
            name = "NULL-" + of.getName();
        else
            name = org.getShortName() + '-' + of.getName();

        return name;
    }

    /**
     * Builds the same key shape from raw record values, so file records match keys made from
     * stored functions.
     */
    private String getOrganizationFunctionName(String of, String org) {
        String name = null;

        if (org == null)
            name = "NULL-" + of;
        else
            name = org + '-' + of;

        return name;
    }


    public Object loadOrgFunction(HashMap props) {
        OrganizationFunction orgFunc = null;
        String shortName = (String)props.get(NAME_KEY);
        String organization = (String)props.get(ORGANIZATION_KEY);

        try {
            if (shortName != null) {
                // get existing object
                String ofName = getOrganizationFunctionName(shortName, orgs.get(organization) != null ? organization : null);
                orgFunc = (OrganizationFunction) orgFuncs.get(ofName);
                if (orgFunc == null) {
                    orgFunc = UserFactory.newOrganizationFunction(shortName);
                }

                orgFunc = (OrganizationFunction) getTransaction().registerObject(orgFunc);
                // Only entity attributes are set here, not named-entity ones; the short name is
                // given to the factory when a new function is created.
                setEntityAttributes(orgFunc, props);

                orgFuncs.put(ofName, orgFunc);

                // get the organization
                Organization org1 = (Organization) orgs.get(organization);
                // The key holds the organization name only when it is known; an unknown organization is
                // only warned about and the function is still saved without a link.
                if (org1 != null) {
                    orgFunc.setOrganization(org1);
                }
                else
                    log.warn("OrganizationFunctionLoaderC: error linking up org function " + shortName + " to unknown organization " + organization);

                // update is called after the organization link step, whether or not the link
                // succeeded.
                orgFunc.update();
            }
        }
        catch (Exception e) {
            logError("Error processing OrganizationFunction " + shortName, e);
            orgFunc = null;
        }

        return orgFunc;
    }

    public boolean loadOrgFunctions4_0(String aFileName) {
        return loadNewObjects("OrganizationFunction", aFileName, "loadOrgFunction");
    }

    public static void main(String[] args) {
        OrganizationFunctionLoaderC loader = new OrganizationFunctionLoaderC();

        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading organization functions", e);
        }
    }
}
